package com.atlassian.manager.connection;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.profile.ProfileManager;
import com.atlassian.manager.util.Named;

import java.io.OutputStream;

/**
 * Contract for a named connection: it starts a profile by name with an optional output stream,
 * stops it, reports its state and current profile, and lets listeners follow the lifecycle.
 */
public interface Connection extends Named
{
    ConnectionState getConnectionState();

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);

    void start(String profile, OutputStream out);

    Profile getProfile();

    ProfileManager getProfileManager();

    void stop();

    String getName();
}
