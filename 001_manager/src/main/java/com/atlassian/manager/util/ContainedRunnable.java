/*
 * Runs doRun with the given loader installed as the current thread's context class loader, then
 * puts back the previous one.
 */
package com.atlassian.manager.util;

/**
 * Runnable that is run with a specific classloader
 */
public abstract class ContainedRunnable implements Runnable
{
    private ClassLoader classLoader;

    public ContainedRunnable(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    public final void run()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(classLoader);
            doRun();
        }
        finally
        {
            // Runs in finally, so the thread gets its old loader back even if doRun throws.
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    protected abstract void doRun();
}
