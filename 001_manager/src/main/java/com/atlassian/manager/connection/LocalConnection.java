/*
 * Runs a profile inside this JVM and tracks its lifecycle. start resolves the profile, optionally
 * routes the profile's log output to the given stream, and launches the runner on a background
 * thread. stop hands the shutdown to a second thread, which first waits for any startup still in
 * progress. The lock guards the runner, both thread fields and most state changes, and the runner
 * field decides whether start and stop accept a call.
 */
package com.atlassian.manager.connection;

import com.atlassian.manager.ProfileRunner;
import com.atlassian.manager.ProfileRunnerWrapper;
import com.atlassian.manager.log.LogManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.profile.ProfileManager;

import java.io.OutputStream;

import org.apache.log4j.Logger;

public class LocalConnection extends AbstractConnection
{
    private final Logger log = Logger.getLogger(LocalConnection.class);
    /**
     * A private monitor is used so that outside code synchronizing on this object cannot block the
     * start and stop bookkeeping.
     */
    private final Object lock;
    /**
     * Assigned by an accepted start and cleared, under the lock, either by a finished stop or by a
     * failed start.
     */
    private ProfileRunner profileRunner;
    private Thread startupThread;
    private Thread shutdownThread;
    private ConnectionState state;
    private Profile profile;

    public LocalConnection(String name, ProfileManager profileManager)
    {
        super(name, profileManager);
        lock = new Object();
        this.state = ConnectionState.STOPPED;
    }

    public ConnectionState getConnectionState()
    {
        // The state is read without the lock, so it may briefly lag behind changes made on the
        // worker threads.
        return state;
    }

    public void start(final String profileName, OutputStream out)
    {
        final Profile profile = profileManager.getProfile(profileName);
        synchronized (lock)
        {
            if (profileRunner != null)
            {
                throw new IllegalStateException("already running profile [ " + profileRunner.getProfile().getName() + " ]");
            }

            log.info("starting profile [ " + profile + " ]");
            // Set before the listeners hear of it, so the state never reads STOPPED between
            // accepting a start and running, and the starting profile can be shown.
            state = ConnectionState.STARTING;
            this.profile = profile;
            notifyConnectionStarting(profile);

            // A null stream simply means no extra output is attached for this profile.
            if (out != null)
                LogManager.getInstance().addStreamForProfile(profile, out);

            profileRunner = new ProfileRunnerWrapper(profile);
            startupThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        profileRunner.start();
                        // The field is cleared before the state becomes RUNNING, so a stop that
                        // reads it afterwards skips the join.
                        startupThread = null;
                        state = ConnectionState.RUNNING;
                        notifyConnectionStarted();
                    }
                    catch (Exception e)
                    {
                        log.error("could not start profile [ " + profileRunner + " ]", e);
                        // On failure, the log stream, runner and state are reset under the lock. A
                        // later start is then accepted, and a pending stop sees the null runner
                        // and exits.
                        synchronized (lock)
                        {
                            LogManager.getInstance().removeStreamForProfile(profile);
                            profileRunner = null;
                            state = ConnectionState.STOPPED;
                        }
                        // Listeners hear stopped here without ever hearing started or stopping.
                        notifyConnectionStopped();
                    }
                }
            };
            startupThread.start();
        }
    }

    public Profile getProfile()
    {
        return profile;
    }

    public void stop()
    {
        synchronized (lock)
        {
            if (profileRunner == null)
            {
                throw new IllegalStateException("not running any profile");
            }

            final String profileName = profileRunner.getProfile().getName();                

            // A second stop while one is already pending is ignored, not queued.
            if (shutdownThread != null)
            {
                log.info("profile [ " + profileName + " ] is already marked to stop (waiting to finish startup)");
                return;
            }

            shutdownThread = new Thread()
            {
                public void run()
                {
                    state = ConnectionState.STOPPING;
                    log.info("stopping profile [ " + profileName + " ]");
                    // A stop during startup waits for startup to finish instead of interrupting
                    // it. Read once, as the startup thread clears the field when it is done.
                    Thread startup = startupThread;
                    if (startup != null)
                    {
                        try
                        {
                            log.info("waiting for profile [ " + profileName + " ] to finish starting...");
                            startup.join();
                        }
                        catch (InterruptedException e)
                        {
                            log.error("startup thread has been interupted");
                            // The interrupt flag is restored, and the stop carries on without
                            // waiting any longer.
                            Thread.currentThread().interrupt();
                        }
                    }

                    synchronized (lock)
                    {
                        // A start that failed meanwhile has already stopped and told the listeners.
                        if (profileRunner == null)
                        {
                            shutdownThread = null;
                            state = ConnectionState.STOPPED;
                            return;
                        }
                    }
                    LocalConnection.this.notifyConnectionStopping();
                    // The runner is stopped outside the lock. Meanwhile start still sees the
                    // runner and throws, and stop sees the pending thread and returns.
                    profileRunner.stop();
                    synchronized (lock)
                    {
                        LogManager.getInstance().removeStreamForProfile(profileRunner.getProfile());
                        profileRunner = null;
                        // Cleared with the runner, so a second stop sees either both or neither.
                        shutdownThread = null;
                        state = ConnectionState.STOPPED;
                    }

                    LocalConnection.this.notifyConnectionStopped();
                }
            };
            shutdownThread.start();
        }
    }

    public String toString()
    {
        // The connection name is prefixed to the default identity string.
        return name + "@" + super.toString();
    }
}
