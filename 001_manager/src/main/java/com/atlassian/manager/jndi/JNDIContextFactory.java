package com.atlassian.manager.jndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.memory.MemoryContextFactory;

/**
 * Initial context factory that binds all global bindings into each new memory context
 * and wraps it in a {@link JNDIContextHandler} proxy.
 */
public class JNDIContextFactory extends MemoryContextFactory
{


    /**
     * A separate MemoryContextFactory builds the underlying context. This class only adds the
     * global bindings and the proxy.
     */
    private static final InitialContextFactory contextFactory = new MemoryContextFactory();

    /**
     * Static, so the bindings are shared by every factory instance and apply to contexts created
     * after put.
     */
    private static Map<String, Object> globalBindings = new ConcurrentHashMap<String, Object>();

    public static void put(String key, Object object)
    {
        // A null key or object throws NullPointerException. A repeated key replaces the earlier
        // object.
        globalBindings.put(key, object);
    }


    public synchronized Context getInitialContext(Hashtable environment) throws NamingException
    {
        // copy the global bindings into the new context
        Context context = contextFactory.getInitialContext(environment);

        for (Map.Entry<String, Object> entry : globalBindings.entrySet())
        {
            // Uses bind, not rebind, so a name already present in the context throws
            // NameAlreadyBoundException.
            context.bind(entry.getKey(), entry.getValue());
        }
        return (Context) Proxy.newProxyInstance
                (getClass().getClassLoader(),
                 new Class[]{Context.class},
                 new JNDIContextHandler(context));
    }
}
