package com.atlassian.manager.util;

/**
 * Listen to a stream being copied
 */
public interface StreamCopyListener
{
    /**
     * Called to indicate copy progress
     *
     * @param elapsed
     *            copy time so far
     * @param totalRead
     *            totalRead
     * @param perc
     *            perc of operation complete
     * @param size
     *            size of stream
     * @param buf
     *            last bit of buffer read
     */
    void progress(long elapsed, int totalRead, float perc, long size, byte[] buf);

    /**
     * Called once after the stream ends; totalRead counts bytes actually copied, which may differ
     * from size.
     */
    void finish(long elapsed, int totalRead, long size);
}
