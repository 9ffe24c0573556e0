/*
 * Downloads a URL over HTTP into a directory, naming the file after the URL path's last segment.
 * download snapshots the class-wide listener list, sends start to each DownloadListener, sends a
 * GET that must return 200, then streams the body to disk through a StreamCopier given the same
 * listeners.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class URLDownloader {

	/**
	 * Shared by every instance; add and remove lock the list itself, as does the copy that
	 * download takes.
	 */
	private static final List<StreamCopyListener> staticListeners = new LinkedList<StreamCopyListener>();

	public static void addStaticListener( StreamCopyListener listener ) {
		synchronized (staticListeners) {
			staticListeners.add( listener );
		}
	}

	public static void removeStaticListener( StreamCopyListener listener ) {
		synchronized (staticListeners) {
			staticListeners.remove( listener );
		}
	}

	public static List<StreamCopyListener> getStaticListeners() {
		return staticListeners;
	}

	private static Logger log = Logger.getLogger( URLDownloader.class );

	public File download( URL url, File targetDir, boolean overwrite ) throws IOException {

		// Copying under the lock means listeners added or removed mid-download do not affect this
		// call.
		List<StreamCopyListener> listeners = new LinkedList<StreamCopyListener>();
		synchronized (staticListeners) {
			listeners.addAll( staticListeners );
		}

		log.info( "download [ " + url + " ] to [ " + targetDir.getCanonicalPath() + " ]" );

		// Only the last path segment names the file, e.g. /dist/tool-1.zip gives tool-1.zip.
		String urlFile = new File( url.getFile() ).getName();
		File targetFile = new File( targetDir + "/" + urlFile );
		// With overwrite false an existing file is returned untouched, with no request and no
		// listener calls.
		if ( targetFile.exists() && !overwrite ) {

			log.info( "file exists, not downloading" );

		} else if ( !targetFile.exists() || overwrite ) {

			for ( StreamCopyListener listener : listeners ) {

				if ( listener instanceof DownloadListener ) {
					DownloadListener downloadListener = ( DownloadListener ) listener;
					downloadListener.start( url, targetFile );
				}
			}

			// first lets retrieve the headers
			HttpResponse response;
			HttpClient client = new DefaultHttpClient();

			try
			{
				HttpGet get = new HttpGet(url.toExternalForm());
				response = client.execute(get);
				// Any status other than 200 fails the download before the target file is touched.
				if (response.getStatusLine().getStatusCode() != 200) {
					client.getConnectionManager().shutdown();
					throw new RuntimeException("could not download [ " + url + " ]: " + response.getStatusLine().getReasonPhrase());
				}

			}
			catch (RuntimeException e) {
				throw e;
			}
			catch (Exception e)
			{
				// Other failures, such as an IOException from execute, become a RuntimeException
				// carrying only the message.
				throw new RuntimeException("could not download [ " + url + " ]: " + e.getMessage());
			}

			// The size comes from the Content-Length header, -1 without one, and is also passed to
			// the copier.
			long size = response.getEntity().getContentLength();
			if ( log.isDebugEnabled() ) log.debug( "downloading [ " + size + " ] bytes" );
			if ( targetFile.length() != size ) {
				log.info( "partially downloaded file deleted" );
				targetFile.delete();
			}

			// Any existing file is removed here, so the copy starts from an empty file.
			if ( targetFile.exists() ) targetFile.delete();
			log.info( "creating file [ " + targetFile.getAbsolutePath() + " ]" );
			targetFile.getParentFile().mkdirs();

			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream( targetFile );
			try {

				StreamCopier copier = new StreamCopier();
				for ( StreamCopyListener listener : listeners ) copier.addListener( listener );
				// The copier gets the announced size, which is -1 when the header is absent.
				copier.copyStreams( in, out, size );

			} finally {
				in.close();
				out.close();
				client.getConnectionManager().shutdown();
			}

		}

		return targetFile;

	}

}
