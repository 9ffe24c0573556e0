package com.atlassian.manager.connection;

import com.atlassian.manager.profile.Profile;

/**
 * Every listener callback is a no-op here, so a listener can extend this class and override only
 * the events it needs.
 */
public class ConnectionAdapter implements ConnectionListener
{
    public void connectionStarting(Profile profile, Connection connection)
    {
    }

    public void connectionStarted(Connection connection)
    {
    }

    public void connectionStopping(Connection connection)
    {
    }

    public void connectionStopped(Connection connection)
    {
    }
}
