package com.atlassian.manager.system;

import java.io.IOException;

/**
 * Provides callbacks for when a system command is started, has output and
 * completes. The output callback will be called repeatedly
 * (although not guaranteed to be) while the thread is running. So its
 * slightly possible for waiting threads to wake up before the last output
 * callback is given. If this is a problem, then use the finished callback.
 */
public interface SystemCommandListener
{
    public void started(SystemCommand cmd);

    /**
     * Each call carries only the bytes read in one pass, so one command's output may be split
     * across many calls, delivered in read order.
     */
    public void output(SystemCommand cmd, byte[] data) throws IOException;

    /**
     * called when the current program has triggered its last output event. at
     * this point, all data has been dumped and it is safe to access whatever
     * you have output.
     *
     * @param cmd current system command.
     */
    public void finished(SystemCommand cmd);
}
