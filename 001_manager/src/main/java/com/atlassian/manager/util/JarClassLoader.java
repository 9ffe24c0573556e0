package com.atlassian.manager.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Extends URLClassLoader to create a classloader that will load classes and
 * resources from the specified jar url.
 */
public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader(URL jar)
    {
        // This URLClassLoader constructor makes the system class loader the parent.
        super(new URL[] { jar });
    }
}
