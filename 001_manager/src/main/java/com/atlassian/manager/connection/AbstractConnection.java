/*
 * Shared base for connections: it keeps the name, the profile manager and a listener list. It
 * gives subclasses notify methods that send each lifecycle event to every registered listener in
 * registration order.
 */
package com.atlassian.manager.connection;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.profile.ProfileManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public abstract class AbstractConnection implements Connection
{
    protected final ProfileManager profileManager;
    protected final String name;
    /**
     * The list is copy-on-write, so listeners can be added or removed from other threads, or from
     * inside a callback, while a notification is running. The running loop keeps seeing the list
     * as it was when the loop began.
     */
    private final List<ConnectionListener> listeners;

    public AbstractConnection(String name, ProfileManager profileManager)
    {
        this.listeners = new CopyOnWriteArrayList<ConnectionListener>();
        this.name = name;
        this.profileManager = profileManager;
    }

    public void addListener(ConnectionListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener)
    {
        // This removes one occurrence, so a listener that was added twice is still called once per
        // event afterwards.
        listeners.remove(listener);
    }

    /**
     * The starting event carries the profile that is being started.
     */
    protected void notifyConnectionStarting(Profile profile)
    {
        // Listeners run on the calling thread, and an exception thrown by one of them stops the
        // remaining listeners from being told.
        for (ConnectionListener listener : listeners)
        {
            listener.connectionStarting(profile, this);
        }
    }

    protected void notifyConnectionStarted()
    {
        for (ConnectionListener listener : listeners)
        {
            listener.connectionStarted(this);
        }
    }

    protected void notifyConnectionStopping()
    {
        for (ConnectionListener listener : listeners)
        {
            listener.connectionStopping(this);
        }
    }

    protected void notifyConnectionStopped()
    {
        for (ConnectionListener listener : listeners)
        {
            listener.connectionStopped(this);
        }
    }

    public ProfileManager getProfileManager()
    {
        return profileManager;
    }

    public String getName()
    {
        return name;
    }
}
