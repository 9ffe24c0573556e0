/*
 * Wraps another class loader and hands each lookup straight to it, logging class and resource
 * lookups at debug level with a tag naming this loader. Assertion settings are forwarded without
 * logging.
 */
package com.atlassian.manager.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple debug class loader
 */
public class DebugClassLoader extends ClassLoader
{
    private static final Log log = LogFactory.getLog(DebugClassLoader.class);

    private final ClassLoader delegate;
    private final String prefix;

    /**
     * Shared across instances; the one-argument constructor takes its current value and then
     * increments it, giving tags unnamed1, unnamed2 and so on.
     */
    private static int count = 1;

    public DebugClassLoader(ClassLoader delegate)
    {
        this.delegate = delegate;
        this.prefix = "unnamed" + count++;
    }

    /**
     * Passing a prefix does not advance the unnamed counter.
     */
    public DebugClassLoader(String prefix, ClassLoader delegate)
    {
        this.prefix = prefix;
        this.delegate = delegate;
    }

    /**
     * Only the delegate is consulted here, never the parent of this ClassLoader.
     */
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException
    {
        // The check skips building the message string when debug logging is off.
        if(log.isDebugEnabled())
        {
            log("loadClass [ " + className + " ]");
        }

        return delegate.loadClass(className);
    }

    @Override
    public URL getResource(String resourceName)
    {
        if(log.isDebugEnabled())
        {
            log("getResource [ " + resourceName + " ]");
        }
        return delegate.getResource(resourceName);
    }

    @Override
    public Enumeration<URL> getResources(String resourceName) throws IOException
    {
        if(log.isDebugEnabled())
        {
            log("getResources [ " + resourceName + " ]");
        }
        return delegate.getResources(resourceName);
    }

    @Override
    public InputStream getResourceAsStream(String resourceName)
    {
        if(log.isDebugEnabled())
        {
            log("getResourceAsStream [ " + resourceName + " ]");
        }
        return delegate.getResourceAsStream(resourceName);
    }

    @Override
    public void setDefaultAssertionStatus(boolean enabled)
    {
        delegate.setDefaultAssertionStatus(enabled);
    }

    @Override
    public void setPackageAssertionStatus(String packageName, boolean enabled)
    {
        delegate.setPackageAssertionStatus(packageName, enabled);
    }

    @Override
    public void setClassAssertionStatus(String className, boolean enabled)
    {
        delegate.setClassAssertionStatus(className, enabled);
    }

    @Override
    public void clearAssertionStatus()
    {
        delegate.clearAssertionStatus();
    }

    private void log(String message)
    {
        // Tags each message with the prefix, e.g. "[unnamed1] loadClass [ java.lang.String ]".
        log.debug("[" + prefix + "] " + message);
    }
}
