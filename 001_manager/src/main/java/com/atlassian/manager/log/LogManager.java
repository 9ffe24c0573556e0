/*
 * Routes all log output through one process-wide OutputStream that passes each write and flush to
 * every per-profile MultipleOutputStream, or to System.out while no profile stream is registered.
 * LogAppender takes the wrapper once at activation, so profile streams can be added and removed
 * later without reconfiguring log4j. The map is concurrent, so writes may iterate it while streams
 * are added or removed.
 */
package com.atlassian.manager.log;

import com.atlassian.manager.profile.Profile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogManager {

    private static final LogManager singleton = new LogManager();

    public static LogManager getInstance() {
        return singleton;
    }

    /**
     * Handed out by getOutputStream; it keeps no state of its own and reads the streams map on
     * every call.
     */
    private OutputStream streamWrapper = new OutStreamWrapper();

    private OutputStream defaultOut = System.out;
    private final Map<Profile,MultipleOutputStream> streams = new ConcurrentHashMap<Profile,MultipleOutputStream>();

    private LogManager() {
    }

    /**
     * Synchronized so that two callers cannot both create a MultipleOutputStream for one profile
     * and lose a stream; a second stream for the same profile is appended, not substituted.
     */
    public synchronized void addStreamForProfile(Profile p, OutputStream s) {
        if(!streams.containsKey(p)) {
            streams.put(p, new MultipleOutputStream());
        }
        streams.get(p).addOutputStream(s);
    }

    public synchronized void removeStreamForProfile(Profile p) {
        // Drops every stream of that profile at once; if it was the last profile, output falls
        // back to System.out.
        streams.remove(p);
    }

    public OutputStream getOutputStream() {
        return streamWrapper;
    }

    private class OutStreamWrapper extends OutputStream {
        /**
         * Close does nothing, so closing the writer built on this stream leaves the profile
         * streams and System.out open.
         */
        public void close() { }
        public void flush() throws IOException {
            if(streams.size() == 0) {
                defaultOut.flush();
            }
            for(OutputStream s : streams.values()) {
                s.flush();
            }
        }

        public void write(byte b[]) throws IOException {
            if(streams.size() == 0) {
                defaultOut.write(b);
            }
            for(OutputStream s : streams.values()) {
                s.write(b);
            }
            
        }

        public void write(byte b[], int off, int len) throws IOException {
            if(streams.size() == 0) {
                defaultOut.write(b, off, len);
            }
            for(OutputStream s : streams.values()) {
                s.write(b,off,len);
                
            }
        }

        public void write(int b) throws IOException {
            if(streams.size() == 0) {
                defaultOut.write(b);
            }
            for(OutputStream s : streams.values()) {
                s.write(b);
            }

        }
    }
}
