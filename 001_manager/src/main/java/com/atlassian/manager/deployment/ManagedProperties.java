/*
 * Named-key property store with string, int and boolean accessors. AbstractManagedProperties
 * derives the typed accessors from the string ones, and DefaultProperties backs them with
 * java.util.Properties.
 */
package com.atlassian.manager.deployment;

import java.util.List;

public interface ManagedProperties
{
    List<String> getPropertyNames();

    public String getPropertyString(String key, String defaultValue);

    public String getPropertyString(String key);

    public void setPropertyString(String key, String value);

    void setPropertyInt(String key, int value);

    /**
     * Throws when a stored value is not integer text.
     */
    Integer getPropertyInt(String key, int defaultValue) throws NumberFormatException;

    Integer getPropertyInt(String key) throws NumberFormatException;

    Boolean getPropertyBoolean(String key, boolean defaultValue);

    Boolean getPropertyBoolean(String key);

    void setPropertyBoolean(String key, boolean value);

}
