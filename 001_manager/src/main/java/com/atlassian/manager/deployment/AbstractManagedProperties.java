/*
 * Builds the int and boolean accessors from three abstract string accessors, so a subclass only
 * supplies string get and set. Each typed value is stored as its String.valueOf text and parsed
 * back when read.
 */
package com.atlassian.manager.deployment;

public abstract class AbstractManagedProperties implements ManagedProperties
{


    public abstract String getPropertyString(String key, String defaultValue);

    public abstract String getPropertyString(String key);

    public abstract void setPropertyString(String key, String value);

    public void setPropertyInt(String key, int value)
    {
        setPropertyString(key, String.valueOf(value));
    }

    public Integer getPropertyInt(String key, int defaultValue)
    {
        // The default is turned into text and goes through the string lookup. A stored value that
        // is not numeric makes parseInt throw NumberFormatException.
        String value = getPropertyString(key, String.valueOf(defaultValue));
        return Integer.parseInt(value);
    }

    public Integer getPropertyInt(String key)
    {
        String value = getPropertyString(key);
        return value == null ? null : Integer.parseInt(value);
    }

    public Boolean getPropertyBoolean(String key, boolean defaultValue)
    {
        String value = getPropertyString(key, String.valueOf(defaultValue));
        return Boolean.parseBoolean(value);
    }

    public Boolean getPropertyBoolean(String key)
    {
        String value = getPropertyString(key);
        // A missing key gives FALSE rather than null, and any text other than a case-insensitive
        // true also reads as false.
        return value == null ? Boolean.FALSE : Boolean.parseBoolean(value);
    }

    public void setPropertyBoolean(String key, boolean value)
    {
        setPropertyString(key, String.valueOf(value));
    }


}
