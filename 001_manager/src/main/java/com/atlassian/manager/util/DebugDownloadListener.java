/*
 * Download listener that turns progress callbacks into a log line with percentage, speed, elapsed,
 * remaining and estimated total time. Each progress call recomputes the formatted strings in the
 * protected fields, but a line is logged at most once every two seconds.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Dump out info on downloads.
 */
public class DebugDownloadListener implements DownloadListener
{
    private static Logger log = Logger.getLogger(DebugDownloadListener.class);


    private static final NumberFormat formatter = new DecimalFormat("0.00");

    private static final long MS_SECOND = 1000;
    private static final long MS_MINUTE = 60000;
    private static final long MS_HOUR = 3600000;
    private static final long MS_DAY = 86400000;

    /**
     * Zero at start, so the first progress call always logs.
     */
    private long lastUpdate = 0;

    protected String percentageString;
    protected String downloadSpeedString;
    protected String remainingTimeString;
    protected String elapsedTimeString;
    protected String estimatedTimeString;

    public void start(URL url, File targetDir)
    {
    }

    public void progress(long elapsed, int totalRead, float perc, long size, byte[] buf)
    {
        float totalReadK = totalRead / 1024.0f;
        float elapsedS = elapsed / 1000.0f;

        percentageString = formatter.format(perc * 100.0f);
        String message = "copied " + percentageString + "%";

        // Time per percent point drives the estimates: with elapsed 10000 ms and perc 0.25,
        // onePerc is 400 ms, remaining is 75 × 400 = 30000 ms ("30s") and total is 100 × 400 =
        // 40000 ms ("40s").
        if(elapsed > 0)
        {
            // if elapsed is 0, we don't care about doing this...
            float onePerc = elapsed / (perc * 100.0f);
            float remainPerc = 1 - perc;
            float remainTime = (remainPerc * 100f) * onePerc;
            float totalTime = 100f * onePerc;

            // Speed in KB per second: 512000 bytes read in 10 s gives "50.00k/s".
            downloadSpeedString = formatter.format(totalReadK / elapsedS) + "k/s";
            elapsedTimeString = formatTime(elapsed);
            message += " at " + downloadSpeedString + " in " + elapsedTimeString;

            remainingTimeString = formatTime((long) remainTime);
            message += " remaining " + remainingTimeString;

            estimatedTimeString = formatTime((long) totalTime);
            message += " total " + estimatedTimeString;
        }


        // The fields above change on every call, even when this throttle skips the log line.
        if((System.currentTimeMillis() - lastUpdate) > 2000)
        {
            log.info(message);
            lastUpdate = System.currentTimeMillis();
        }

    }

    /**
     * Format a ms time to human readable.
     * 
     * @param ms
     *            ms
     * @return human readable string in format d h m s
     */
    public static String formatTime(long ms)
    {
        // Units are taken largest first and subtracted, so 3723000 ms gives "1h2m3s". Units with a
        // zero count are left out, and any remainder under a second is dropped, so values below
        // 1000 give no text.
        long tmp = ms;
        StringBuilder buf = new StringBuilder();

        long[] scales = { MS_DAY, MS_HOUR, MS_MINUTE, MS_SECOND };
        String[] labels = { "d", "h", "m", "s" };
        for(int i = 0; i < scales.length; i++)
        {
            long scale = scales[i];
            String label = labels[i];
            if(tmp >= scale)
            {
                int val = (int) (tmp / scale);
                buf.append(val).append(label);
                tmp -= val * scale;
            }
        }
        return buf.toString();
    }

    public void finish(long elapsed, int totalRead, long size)
    {
        float totalReadK = totalRead / 1024.0f;
        float elapsedS = elapsed / 1000.0f;
        // Reports the size argument rather than totalRead, along with the average speed over the
        // whole copy.
        log.info("copied " + size + " bytes " + "at " + formatter.format(totalReadK / elapsedS) + "k/s");
    }
}
