/*
 * Copies an input stream to an optional output stream in 40960-byte chunks. Listeners get progress
 * calls at most every 500 ms and one finish call after end of stream. Access to the listener list
 * is synchronized, so listeners can be added from another thread while a copy runs.
 */
package com.atlassian.manager.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Copies streams from one to the other. Also will invoke listeners as the copy
 * progresses...
 */
public class StreamCopier
{
    private static final int BUF_SIZE = 40960;
    private final List<StreamCopyListener> listeners = new LinkedList<StreamCopyListener>();

    public void addListener(StreamCopyListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void copyStreams(InputStream in, OutputStream out, long size) throws IOException
    {
        byte[] buf = new byte[BUF_SIZE];
        int totalRead = 0;

        long startTime = System.currentTimeMillis();
        long updateTime = startTime;
        int read;

        while ((read = in.read(buf, 0, buf.length)) != -1)
        {
            // With a null out the bytes are still read and counted, but discarded.
            if (out != null)
            {
                out.write(buf, 0, read);
            }
            totalRead += read;
            // size is the expected total; a size of 0 makes this float division give Infinity
            // rather than throw.
            float perc = ((float) totalRead / size);

            if ((System.currentTimeMillis() - updateTime) >= 500)
            {
                // only invoke listeners if a while has gone by
                long elapsed = System.currentTimeMillis() - startTime;
                synchronized (listeners)
                {
                    for (StreamCopyListener listener : listeners)
                    {
                        // Listeners get the live read buffer, which the next read overwrites.
                        listener.progress(elapsed, totalRead, perc, size, buf);
                    }
                }

                // reset update system
                updateTime = System.currentTimeMillis();
            }
        }
        long elapsed = System.currentTimeMillis() - startTime;
        synchronized (listeners)
        {
            for (StreamCopyListener listener : listeners)
            {
                // Runs only after end of stream; an IOException from read or write skips it.
                listener.finish(elapsed, totalRead, size);
            }
        }
    }
}
