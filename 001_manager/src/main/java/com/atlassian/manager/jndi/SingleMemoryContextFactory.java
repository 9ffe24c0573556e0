/*
 * Supplies JNDI initial contexts backed by in-memory Simple-JNDI contexts that share one
 * namespace, and logs every subcontext creation, lookup and bind made through the Name overloads.
 */
package com.atlassian.manager.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osjava.sj.memory.MemoryContext;

public class SingleMemoryContextFactory implements InitialContextFactory
{
    private static final Log log = LogFactory.getLog(SingleMemoryContextFactory.class);


    public Context getInitialContext(Hashtable env)
            throws NamingException
    {
        // Marks memory contexts as shared, so each context created here sees the same bindings.
        // The caller's Hashtable is changed in place.
        env.put("org.osjava.sj.jndi.shared", "true");
        // The anonymous subclass only logs at info level, then delegates. Only the Name overloads
        // are overridden.
        return new MemoryContext(env)
        {
            public Context createSubcontext(Name name) throws NamingException
            {
                log.info("create subContext [ " + name + " ]");
                return super.createSubcontext(name);
            }

            public Object lookup(Name name) throws NamingException
            {
                log.info("lookup [ " + name + " ]");
                return super.lookup(name);
            }

            public void bind(Name name, Object object) throws NamingException
            {
                log.info("bind [ " + name + "," + object + " ]");
                super.bind(name, object);
            }


        };

    }
}
