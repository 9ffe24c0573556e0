/*
 * Holds the property key that getWorkDir reads to find the work directory.
 */
package com.atlassian.manager.deployment;

public class SystemPropertySet
{
    public static final String PROP_TEMP_DIR = "temp.dir";
}
