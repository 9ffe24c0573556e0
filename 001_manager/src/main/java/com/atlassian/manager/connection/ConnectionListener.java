package com.atlassian.manager.connection;

import com.atlassian.manager.profile.Profile;

/**
 * Callbacks for a connection's lifecycle. Only the starting event also receives the profile,
 * because the connection may not expose it yet.
 */
public interface ConnectionListener
{
    void connectionStarting(Profile profile, Connection connection);

    void connectionStarted(Connection connection);

    void connectionStopping(Connection connection);

    void connectionStopped(Connection connection);
}
