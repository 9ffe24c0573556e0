/*
 * Writes a directory tree into a new ZIP file, naming entries relative to the root and ending
 * directory entries with /. execute stores the output stream in zout, visitFiles walks the tree
 * depth first, and visit writes one entry per file or directory into zout, so visit works only
 * during execute.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class Zipper {

	private static Logger log = Logger.getLogger( Zipper.class );

	protected ZipOutputStream zout;

	public void execute( File root, File zipFile ) throws IOException {

		log.info( "compress [ " + root + " ] into + [ " + zipFile + " ]" );

		FileOutputStream fout = new FileOutputStream( zipFile );
		zout = new ZipOutputStream( fout );

		try {
			visitFiles( root, root );

			// complete the ZIP file
			zout.finish();
		} finally {
			zout.close();

			fout.close();
		}

	}

	private void visitFiles( File root, File file ) throws IOException {

		// The root gets no entry of its own, so a root holding only a.txt yields just a.txt.
		if ( !root.equals( file ) ) visit( root, file );

		if ( file.isDirectory() ) {
			File[] files = file.listFiles();
			if ( files == null ) throw new IOException( "could not list [ " + file + " ]" );
			for ( File f : files ) {
				visitFiles( root, f );
			}
		}

	}

	private void visit( File root, File file ) throws IOException {

		// Strips the root path and one separator, e.g. root /data and file /data/sub/a.txt give
		// sub/a.txt.
		String f = file.toString().substring( root.toString().length() + 1 );
		if ( file.isDirectory() ) f += "/";
		if ( log.isDebugEnabled() ) log.debug( "add [ " + f + " ]" );

		ZipEntry entry = new ZipEntry( f );
		zout.putNextEntry( entry );

		if ( !file.isDirectory() ) {

			// copy the file to the ZIP stream
			StreamCopier copier = new StreamCopier();
			FileInputStream in = new FileInputStream( file );
			try {
				copier.copyStreams( in, zout, file.length() );
			} finally {
				in.close();
			}

		}

		zout.closeEntry();

	}

}
