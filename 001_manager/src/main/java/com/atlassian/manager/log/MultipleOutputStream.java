/*
 * Fans each write and flush out to every added stream, in order of addition; an IOException from
 * one stream ends the loop, so streams after it miss that call.
 */
package com.atlassian.manager.log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes and flushes every call to all the streams added, in the order they were added.
 */
public class MultipleOutputStream extends OutputStream {

    /**
     * Copy-on-write, so a stream can be added while another thread writes; each loop runs over the
     * list as it stood when the loop began.
     */
    private final List<OutputStream> streams = new CopyOnWriteArrayList<OutputStream>();

    public void addOutputStream(OutputStream out) {
        streams.add(out);
    }

    public void write(int b) throws IOException {
        for(OutputStream s : streams) {
            s.write(b);
        }
    }

    public void write(byte b[], int off, int len) throws IOException {
        for(OutputStream s : streams) {
            s.write(b, off, len);
        }
    }

    public void flush() throws IOException {
        for(OutputStream s : streams) {
            s.flush();
        }
    }
}
