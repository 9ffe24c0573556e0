package com.atlassian.manager.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.apache.log4j.Logger;

/**
 * Proxy handler over a Context. It resolves Reference results through an ObjectFactory bound in
 * the same context.
 */
public class JNDIContextHandler implements InvocationHandler
{


    private static Logger log = Logger.getLogger(JNDIContextHandler.class);

    private Context delegate;

    public JNDIContextHandler(Context delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Processes a method invocation on a proxy instance and returns
     * the result.  This method will be invoked on an invocation handler
     * when a method is invoked on a proxy instance that it is
     * associated with.
     *
     * @param proxy  the proxy instance that the method was invoked on
     * @param method the <code>Method</code> instance corresponding to
     *               the interface method invoked on the proxy instance.  The declaring
     *               class of the <code>Method</code> object will be the interface that
     *               the method was declared in, which may be a superinterface of the
     *               proxy interface that the proxy class inherits the method through.
     * @param args   an array of objects containing the values of the
     *               arguments passed in the method invocation on the proxy instance,
     *               or <code>null</code> if interface method takes no arguments.
     *               Arguments of primitive types are wrapped in instances of the
     *               appropriate primitive wrapper class, such as
     *               <code>java.lang.Integer</code> or <code>java.lang.Boolean</code>.
     * @return the value to return from the method invocation on the
     * proxy instance.  If the declared return type of the interface
     * method is a primitive type, then the value returned by
     * this method must be an instance of the corresponding primitive
     * wrapper class; otherwise, it must be a type assignable to the
     * declared return type.  If the value returned by this method is
     * <code>null</code> and the interface method's return type is
     * primitive, then a <code>NullPointerException</code> will be
     * thrown by the method invocation on the proxy instance.  If the
     * value returned by this method is otherwise not compatible with
     * the interface method's declared return type as described above,
     * a <code>ClassCastException</code> will be thrown by the method
     * invocation on the proxy instance.
     * @throws Throwable the exception to throw from the method
     *                   invocation on the proxy instance.  The exception's type must be
     *                   assignable either to any of the exception types declared in the
     *                   <code>throws</code> clause of the interface method or to the
     *                   unchecked exception types <code>java.lang.RuntimeException</code>
     *                   or <code>java.lang.Error</code>.  If a checked exception is
     *                   thrown by this method that is not assignable to any of the
     *                   exception types declared in the <code>throws</code> clause of
     *                   the interface method, then an
     *                   {@link java.lang.reflect.UndeclaredThrowableException} containing the
     *                   exception that was thrown by this method will be thrown by the
     *                   method invocation on the proxy instance.
     * @see java.lang.reflect.UndeclaredThrowableException
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // The cast lets the Reference factory lookup below go through the proxy, and so through
        // this handler.
        Context contextProxy = (Context) proxy;
        String methodName = method.getName();
        // Argument text is built only when debug logging is on.
        if (log.isDebugEnabled())
        {
            log.debug("invoking [ " + methodName + "(" + argsString(args) + ") ] on [ " + delegate + " ]");
        }
        if ("createSubcontext".equals(methodName))
        {
            Context context = (Context) method.invoke(delegate, args);
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Context.class}, new JNDIContextHandler(context));
        }
        else
        {
            Object result = method.invoke(delegate, args);
            if (result instanceof Reference)
            {
                Reference ref = (Reference) result;
                // The reference's factory class location is used as a JNDI name. An ObjectFactory
                // must be bound under that exact string. If nothing is bound there, lookup throws;
                // if something else is bound, the cast throws ClassCastException.
                ObjectFactory f = (ObjectFactory) contextProxy.lookup(ref.getFactoryClassLocation());
                // The name, context and environment are passed as null, so the factory must build
                // the object from the Reference alone.
                Object res = f.getObjectInstance(ref, null, null, null);
                System.out.println(res);
                return res;
            }
            else
            {
                return result;
            }
        }
    }

    /**
     * Joins arguments with ", ", so ["a", 1] gives "a, 1". Null elements print as "null".
     */
    private String argsString(Object[] args)
    {
        // no-argument methods are invoked with a null array
        if (args == null)
        {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < args.length; i++)
        {
            buf.append(String.valueOf(args[i]));
            if (i < args.length - 1)
            {
                buf.append(", ");
            }
        }
        return buf.toString();
    }
}
