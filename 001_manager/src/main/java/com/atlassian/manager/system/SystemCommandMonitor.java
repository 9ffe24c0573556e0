package com.atlassian.manager.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The monitor for a single system command. This will pass the output of the
 * system command on to its listeners.
 */
public class SystemCommandMonitor
{
    private static Logger log = Logger.getLogger(SystemCommandMonitor.class);
    private final SystemCommand systemCommand;

    private final Process process;

    private final List<SystemCommandListener> listeners;

    private Thread monitorThread;

    /**
     * listeners is the command's own list, shared rather than copied; every notification here
     * locks on it.
     */
    public SystemCommandMonitor(SystemCommand systemCommand, Process process, List<SystemCommandListener> listeners)
    {
        this.systemCommand = systemCommand;
        this.process = process;
        this.listeners = listeners;
    }

    /**
     * Start a new thread to monitor this
     */
    public void start()
    {
        monitorThread = new Thread(new Runnable()
        {
            public void run()
            {
                System.out.println("starting monitor");
                InputStream in = process.getInputStream();
                try
                {
                    // Polls every 500 ms, draining whatever bytes are available, until exitValue
                    // stops throwing.
                    while(isRunning(process))
                    {
                        notifyMoreData(in);
                        Thread.sleep(500);
                    }
                    systemCommand.setRunning(false);

                    if (log.isDebugEnabled())
                    {
                        log.debug("process finished [ " + process + " ]");
                    }
                }
                catch (IOException e)
                {
                    // monitoring ends here, so the command no longer counts as running
                    log.error("could not read the output of [ " + process + " ]", e);
                    systemCommand.setRunning(false);
                }
                catch (InterruptedException e)
                {
                    // probably time to quit....
                }
                finally
                {
                    // Runs on every exit path, including an interrupt from stop, so bytes produced
                    // just before the process ended still reach listeners before finished.
                    try
                    {
                        notifyMoreData(in);
                    }
                    catch (IOException e)
                    {
                        // ignore, we're dead anyway
                    }
                    // finished is sent once per monitor thread, after the final drain.
                    synchronized (listeners)
                    {
                        for (SystemCommandListener listener : listeners)
                        {
                            listener.finished(systemCommand);
                        }
                    }
                    System.out.println("stopping monitor");
                }
            }

            // exitValue throws IllegalThreadStateException while the process is alive; any
            // exception is taken to mean it is still running.
            private boolean isRunning(Process process)
            {
                try
                {
                    process.exitValue();
                    return false;
                }
                catch (Exception e)
                {
                    return true;
                }
            }
        }, "monitor thread");
        monitorThread.start();
    }

    /**
     * Checks to see if any more data is available for reading on the
     * specified input stream and notifies listeners if so.
     *
     * @param in stream to read from
     * @throws IOException if the stream can't be read
     */
    private void notifyMoreData(InputStream in) throws IOException
    {
        // first find out if it is ready...
        int d = in.available();
        // Loops until available reports zero, so one call passes on everything that was buffered
        // at that moment.
        while (d > 0)
        {
            byte[] data = new byte[d];
            int read = in.read(data, 0, d);
            notifyListenerData(read == d ? data : Arrays.copyOf(data, read));

            // check for more data
            d = in.available();
        }
    }

    /**
     * Interrupts the sleep; the thread then runs its finally block and sends finished, while the
     * process keeps running.
     */
    public void stop()
    {
        monitorThread.interrupt();
    }

    private void notifyListenerStarted() throws IOException
    {
        synchronized (listeners)
        {
            for (SystemCommandListener listener : listeners)
            {
                listener.started(systemCommand);
            }
        }
    }

    private void notifyListenerFinished() throws IOException
    {
        synchronized (listeners)
        {
            for (SystemCommandListener listener : listeners)
            {
                listener.finished(systemCommand);
            }
        }
    }

    private void notifyListenerData(byte[] data) throws IOException
    {
        synchronized (listeners)
        {
            for (SystemCommandListener listener : listeners)
            {
                // Every listener receives the same array instance.
                listener.output(systemCommand, data);
            }
        }
    }
}
