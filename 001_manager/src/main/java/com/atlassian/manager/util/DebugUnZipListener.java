/*
 * Unzip listener that logs each directory made and each file extracted, plus a start line and a
 * finish line.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Simple DebugPrinter to print messages as you unzip a zip file
 */
public class DebugUnZipListener implements UnZipListener
{
    private static final NumberFormat formatter = new DecimalFormat("0.00");
    private static Logger log = Logger.getLogger(DebugUnZipListener.class);

    /**
     * Holds the last formatted percentage; only extract writes it.
     */
    private String percentageString;

    public void mkdir(int entry, int totalEntries, String name)
    {
        log.info("mkdir [ " + entry + " ][ " + totalEntries + " ][ " + name + " ]");
    }

    public void extract(int entry, int totalEntries, String name)
    {
        // Entry number over total as a percentage: entry 3 of 12 formats as "25.00".
        double perc = ( ((double)entry) / totalEntries );
        percentageString = formatter.format(perc * 100d);
        log.info("[ " + percentageString + " ]" + " extract file [ " + entry + " ][ " + totalEntries + " ][ " + name + " ]");
    }

    public void start(ZipFile zipFile, File file, File targetDir)
    {
        // zipFile.size() is the number of entries in the archive, directories included.
        log.info("extract [ " + zipFile.size() + " ] entries from [ " + file.getAbsolutePath() + " ] to [ " + targetDir.getAbsolutePath() + " ]");
    }

    public void finish(File zipFile)
    {
        log.info("finished extracting [ " + zipFile.getAbsolutePath() + " ]");
    }
}
