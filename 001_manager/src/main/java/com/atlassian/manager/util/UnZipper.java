/*
 * Extracts every entry of a ZIP file under a target directory and rejects any entry that would
 * resolve outside it. It reports progress to two listener lists, one per instance and one shared
 * by the class. The public execute opens the archive and sends start to instance listeners, then
 * to static ones. It then extracts through the private execute, closes the archive and sends
 * finish in the same order.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class UnZipper {

	private static final List<UnZipListener> staticListeners = new LinkedList<UnZipListener>();

	public static void addStaticListener( UnZipListener listener ) {
		synchronized (staticListeners) {
			staticListeners.add( listener );
		}
	}

	public static void removeStaticListener( UnZipListener listener ) {
		synchronized (staticListeners) {
			staticListeners.remove( listener );
		}
	}

	private static Logger log = Logger.getLogger( UnZipper.class );

	private final List<UnZipListener> listeners = new LinkedList<UnZipListener>();

	public void execute( File file, File targetDir ) throws IOException {

		// Opening first means an unreadable archive fails before any listener hears start.
		ZipFile zipFile = new ZipFile( file );

		log.info( "expand [ " + file + " ] to [ " + targetDir + " ]" );

		synchronized (listeners) {
			for ( UnZipListener listener : listeners ) listener.start( zipFile, file, targetDir );
		}

		synchronized (staticListeners) {
			for ( UnZipListener listener : staticListeners ) listener.start( zipFile, file, targetDir );
		}

		// The archive is closed even if extraction fails, but finish is then never sent, so
		// listeners see start without finish.
		try {
			execute( zipFile, targetDir );
		} finally {
			zipFile.close();
		}

		synchronized (listeners) {
			for ( UnZipListener listener : listeners ) listener.finish( file );
		}

		synchronized (staticListeners) {
			for ( UnZipListener listener : staticListeners ) listener.finish( file );
		}

	}

	private void execute( ZipFile zipFile, File targetDir ) throws IOException {

		Enumeration<?> e = zipFile.entries();
		// totalEntries comes from size() up front and entryNum starts at 0, so in a 3-entry
		// archive the last entry reports 2 of 3.
		int entryNum = 0, totalEntries = zipFile.size();
		while ( e.hasMoreElements() ) {

			ZipEntry entry = ( ZipEntry ) e.nextElement();
			if ( entry.isDirectory() ) {

				File mkdir = new File( targetDir.getAbsoluteFile() + "/" + entry.getName() );
				// Checked before mkdirs, so an entry such as ../x/ throws IOException and creates
				// nothing; entries extracted earlier stay on disk.
				checkInside( targetDir, mkdir );
				if ( log.isDebugEnabled() ) log.debug( "creating [ " + mkdir.getAbsoluteFile() + " ]" );
				mkdir.mkdirs();

				synchronized (listeners) {
					for ( UnZipListener listener : listeners ) listener.mkdir( entryNum, totalEntries, entry.getName() );
				}

				synchronized (staticListeners) {
					for ( UnZipListener listener : staticListeners ) listener.mkdir( entryNum, totalEntries, entry.getName() );
				}

			} else {

				// The parent directory is made here too, as an archive need not hold an entry for
				// it.
				File targetFile = new File( targetDir.getAbsoluteFile() + "/" + entry.getName() );
				checkInside( targetDir, targetFile );
				targetFile.getParentFile().mkdirs();
				if ( log.isDebugEnabled() ) log.debug( "extract [ " + entry.getName() + " ]" );
				if ( log.isDebugEnabled() ) log.debug( "to [ " + targetFile + " ]" );

				StreamCopier copier = new StreamCopier();
				FileOutputStream out = new FileOutputStream( targetFile );

				synchronized (listeners) {
					for ( UnZipListener listener : listeners ) listener.extract( entryNum, totalEntries, entry.getName() );
				}

				synchronized (staticListeners) {
					for ( UnZipListener listener : staticListeners ) listener.extract( entryNum, totalEntries, entry.getName() );
				}

				InputStream in = zipFile.getInputStream( entry );
				try {
					// getSize() is -1 when the archive does not record the size; the copier gets
					// that value unchanged.
					copier.copyStreams( in, out, entry.getSize() );
				} finally {
					in.close();
					out.close();
				}

			}

			// Counts directory and file entries alike, so the index follows the archive's entry
			// order.
			entryNum++;

		}

	}

	// rejects entries whose names would resolve outside the target directory
	private static void checkInside( File targetDir, File target ) throws IOException {
		// The trailing separator on both sides stops a sibling such as /out-old from passing as
		// inside /out. An entry resolving to the target directory itself, such as ./, still
		// passes.
		String dir = targetDir.getCanonicalPath() + File.separator;
		if ( !( target.getCanonicalPath() + File.separator ).startsWith( dir ) ) {
			throw new IOException( "zip entry outside target directory [ " + target + " ]" );
		}
	}

	public void addListener( UnZipListener listener ) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener( UnZipListener listener ) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

}
