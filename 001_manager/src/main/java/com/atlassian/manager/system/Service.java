package com.atlassian.manager.system;

/**
 * A service known to a ServiceManager: its name and its home folder.
 */
public class Service
{
    private final String name;
    private final String home;

    public Service(String name, String home)
    {
        this.name = name;
        this.home = home;
    }

    public String getName()
    {
        return name;
    }

    public String getHome()
    {
        return home;
    }
}
