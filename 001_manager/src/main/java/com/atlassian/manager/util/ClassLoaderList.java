/*
 * Combines several class loaders into one, searching them in the order they were added and using
 * the first that finds a class or resource. A map remembers which loader answered each class name
 * or resource name, so later lookups for that name go straight to that loader. getResources
 * instead gathers matches from every loader and is never cached. Assertion settings are passed on
 * to every loader currently in the list.
 */
package com.atlassian.manager.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A classloader that contains a list of classloaders
 */
public class ClassLoaderList extends ClassLoader
{
    private final List<ClassLoader> classLoaders = new ArrayList<ClassLoader>();

    private final Map<String, ClassLoader> cache = new HashMap<String, ClassLoader>();

    /**
     * Add a classloader to the list of classloaders to check for classes.
     * 
     * @param classLoader
     *            classloader
     */
    public void addClassLoader(ClassLoader classLoader)
    {
        // Order matters: a loader added earlier wins when two loaders can supply the same name.
        classLoaders.add(classLoader);
    }

    /**
     * Overriding the public entry point means the parent of this ClassLoader is never asked; only
     * the listed loaders are searched.
     */
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException
    {
        // check cache first, if its there, use that as a starting point...
        if (cache.containsKey(className))
        {
            // On a cache hit only the remembered loader is asked, and if it now fails its
            // ClassNotFoundException propagates without trying the others.
            return cache.get(className).loadClass(className);
        }

        for (ClassLoader loader : classLoaders)
        {
            try
            {
                return addClassToCache(loader, loader.loadClass(className));
            }
            catch (ClassNotFoundException e)
            {
                // try next one in list if there is one
            }
        }
        // Reached when the list is empty or every loader threw ClassNotFoundException.
        throw new ClassNotFoundException(className);
    }

    private Class<?> addClassToCache(ClassLoader loader, Class<?> clazz)
    {
        cache.put(clazz.getName(), loader);
        return clazz;
    }

    @Override
    public URL getResource(String resourceName)
    {
        // check cache first
        if (cache.containsKey(resourceName))
        {
            // Returns whatever the remembered loader gives, possibly null, with no fallback to the
            // other loaders.
            return cache.get(resourceName).getResource(resourceName);
        }

        for (ClassLoader loader : classLoaders)
        {
            URL url = loader.getResource(resourceName);
            if (url != null)
            {
                addResourceToCache(loader, resourceName);
                return url;
            }
        }
        // Null when no loader has the resource; misses are not cached, so each retry searches
        // again.
        return null;
    }

    private void addResourceToCache(ClassLoader loader, String resourceName)
    {
        cache.put(resourceName, loader);
    }

    @Override
    public Enumeration<URL> getResources(String resourceName) throws IOException
    {
        // don't cache these guys as we don't want to mangle state by iterating
        // their enums and then caching them...
        final Vector<URL> urls = new Vector<URL>();
        // Results are concatenated in list order, so with two loaders each holding one copy, the
        // first loader's URL comes first.
        for (ClassLoader loader : classLoaders)
        {
            Enumeration<URL> resources = loader.getResources(resourceName);
            while (resources.hasMoreElements())
            {
                urls.add(resources.nextElement());
            }
        }
        return urls.elements();
    }

    @Override
    public InputStream getResourceAsStream(String resourceName)
    {
        // check cache first
        if (cache.containsKey(resourceName))
        {
            // This shares the map with getResource, so a resource found by either method is served
            // by the same loader here.
            return cache.get(resourceName).getResourceAsStream(resourceName);
        }

        for (ClassLoader loader : classLoaders)
        {
            InputStream in = loader.getResourceAsStream(resourceName);
            if (in != null)
            {
                addResourceToCache(loader, resourceName);
                return in;
            }
        }
        return null;
    }

    @Override
    public void setDefaultAssertionStatus(boolean enabled)
    {
        // Loaders added after this call do not receive the setting.
        for (ClassLoader loader : classLoaders)
        {
            loader.setDefaultAssertionStatus(enabled);
        }
    }

    @Override
    public void setPackageAssertionStatus(String packageName, boolean enabled)
    {
        for (ClassLoader loader : classLoaders)
        {
            loader.setPackageAssertionStatus(packageName, enabled);
        }

    }

    @Override
    public void setClassAssertionStatus(String className, boolean enabled)
    {
        for (ClassLoader loader : classLoaders)
        {
            loader.setClassAssertionStatus(className, enabled);
        }
    }

    @Override
    public void clearAssertionStatus()
    {
        for (ClassLoader loader : classLoaders)
        {
            loader.clearAssertionStatus();
        }
    }
}
