/*
 * Checks the project's JNDI: bindings put through JNDIContextFactory are seen by each new
 * InitialContext built with that factory, a bound Reference is turned into an object by the
 * ObjectFactory its factory location names, and SingleMemoryContextFactory gives a context that
 * binds and looks up.
 */
package com.atlassian.manager.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import org.junit.Test;

public class JNDITest
{
	@Test
	public void everyNewContextHoldsTheGlobalBindingsAndResolvesReferences() throws Exception
	{
		Object value = new Object();
		JNDIContextFactory.put("java:comp/env/test/value", value);
		JNDIContextFactory.put("factories/upper", (ObjectFactory) (ref, name, context, environment) ->
				((String) ((Reference) ref).get("text").getContent()).toUpperCase());
		// The factory class name is unused; the factory location is looked up as a JNDI name, here
		// the ObjectFactory bound above, which upper-cases the text address.
		Reference reference = new Reference(String.class.getName(), "unused", "factories/upper");
		reference.add(new StringRefAddr("text", "made by the factory"));
		JNDIContextFactory.put("test/reference", reference);
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, JNDIContextFactory.class.getName());

		InitialContext context = new InitialContext(environment);

		assertSame(value, context.lookup("java:comp/env/test/value"));
		assertEquals("MADE BY THE FACTORY", context.lookup("test/reference"));
		assertSame(value, new InitialContext(environment).lookup("java:comp/env/test/value"));
		Context sub = context.createSubcontext("sub");
		sub.bind("upper", context.lookup("factories/upper"));
		// The location upper is found relative to the subcontext, where the factory was bound just
		// above.
		sub.bind("reference", new Reference(String.class.getName(), new StringRefAddr("text", "in a subcontext"), "unused", "upper"));
		assertEquals("IN A SUBCONTEXT", sub.lookup("reference"));
	}

	@Test
	public void singleMemoryContextFactoryBindsAndLooksUp() throws Exception
	{
		Context context = new SingleMemoryContextFactory().getInitialContext(new Hashtable<String, String>());
		context.bind("name", "value");
		assertEquals("value", context.lookup("name"));
	}
}
