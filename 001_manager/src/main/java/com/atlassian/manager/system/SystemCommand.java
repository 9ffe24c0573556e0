package com.atlassian.manager.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Abstraction for sending a system command and monitoring its output. This can
 * be used as a convenience to run a command rather than interacting directly
 * with Process.
 */
public class SystemCommand
{
    private static Logger log = Logger.getLogger(SystemCommand.class);

    /**
     * Convenience function to run a command in a specific directory and dump
     * its output to an output stream.
     *
     * @param dir dir to run command in
     * @param out output stream to dump output from command too
     * @param args command arguments
     * @return SystemCommand created to execute command
     */
    public static SystemCommand runCommand(File dir, PrintStream out,
        String... args)
    {
        // The listener is added before start so the monitor thread cannot read output before
        // anyone is listening.
        SystemCommand cmd = new SystemCommand();
        cmd.addListener(new OutputStreamCommandListener(out));
        cmd.start(dir, args);
        return cmd;
    }

    private SystemCommandMonitor monitor;
    private Thread outputReader;

    private final Map<String, String> environment = new HashMap<String, String>();

    // it's actually set by the SystemCommandMonitor in the setRunning method
    private volatile boolean running = false;

    private final List<SystemCommandListener> listeners = new LinkedList<SystemCommandListener>();

    public SystemCommand()
    {
    }

    /**
     * Entries are copied into this command's own map and are applied to the process only when
     * start is called.
     */
    public SystemCommand(Map<String, String> env)
    {
        for (Map.Entry<String, String> entry : env.entrySet())
        {
            environment.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Start the system command.
     * @param dir working directory
     * @param args arguments of command
     */
    public void start(File dir, String... args)
    {
        // The first element is the program to run; a null or empty array is rejected before any
        // process is created.
        if (args == null || args.length == 0)
        {
            throw new IllegalArgumentException("Args should contain at least " + "one element which is the command to execute");
        }
        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("executing [ " + Arrays.toString(args) + " ] " + "in [ " + dir.getAbsolutePath() + " ]");
            }

            ProcessBuilder builder = new ProcessBuilder(args);
            // important to set the env *on the ProcessBuilder's environment
            // object*!
            for (Map.Entry<String, String> e : environment.entrySet())
            {
                builder.environment().put(e.getKey(), e.getValue());
            }
            builder.directory(dir);
            // Merging stderr into stdout lets the monitor read one stream, so listeners see both
            // outputs interleaved.
            builder.redirectErrorStream(true);
            Process process = builder.start();
            // The monitor gets this command's own listener list, not a copy, so listeners added
            // after start are also notified. Both sides lock on that list.
            monitor = new SystemCommandMonitor(this, process, listeners);
            // Set before the monitor starts, since the monitor clears it when the process ends.
            running = true;
            monitor.start();
        }
        catch (Exception e)
        {
            // Any launch failure, including an IOException from ProcessBuilder.start, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }

    }

    /**
     * dump the output of the buffer to the listeners *and* reset the buffer
     *
     * @param buf output buffer
     * @throws IOException exception thrown if we can't read output
     */
    private void dumpBuffer(ByteArrayOutputStream buf) throws IOException
    {
        synchronized (listeners)
        {
            for (SystemCommandListener listener : listeners)
            {
                listener.output(this, buf.toByteArray());
            }
        }
        buf.reset();
    }

    /**
     * Stop the running command.
     */
    public void stop()
    {
        // Must follow start, because monitor is only set there. This interrupts the monitor
        // thread; the process itself is not destroyed here.
        monitor.stop();
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * Package-private so SystemCommandMonitor can clear the flag once the process has exited.
     */
    void setRunning(boolean running)
    {
        this.running = running;
    }

    /**
     * Locked because the monitor thread iterates this list while it notifies.
     */
    public void addListener(SystemCommandListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }
}
