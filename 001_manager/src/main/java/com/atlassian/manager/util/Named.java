package com.atlassian.manager.util;

/**
 * Has a name
 */
public interface Named
{
    String getName();
}
