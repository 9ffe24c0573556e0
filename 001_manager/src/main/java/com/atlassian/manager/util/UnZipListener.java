/*
 * Callbacks UnZipper sends: start and finish per archive, and mkdir or extract per entry with its
 * index and total.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.util.zip.ZipFile;

public interface UnZipListener {

	public void start( ZipFile zip, File zipFile, File outputDir );

	public void finish( File zipFile );

	public void mkdir( int num, int total, String dirName );

	public void extract( int num, int total, String fileName );

}
