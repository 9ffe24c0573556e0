/*
 * Builds repository URLs from configurable MessageFormat patterns and fetches an application's war
 * into a work directory. For a -SNAPSHOT version it first downloads the repository metadata, reads
 * the timestamp and build number with a SAX handler, and rewrites the filename to that timestamped
 * version. A war found on the classpath under the computed filename is copied instead of
 * downloaded.
 */
package com.atlassian.manager;

import com.atlassian.manager.deployment.ManagedProperties;
import com.atlassian.manager.util.URLDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DownloadSettings
{
	private final Log log = LogFactory.getLog(DownloadSettings.class);

	private String urlPattern;
	private String metadataUrlPattern;
	private String snapshotUrlPattern;
	private String filenamePattern;
	private String host;
	private boolean overwrite;
	
	/**
	 * Pattern arguments are positional: {0} host, {1} name, {2} artifact, {3} version, {4}
	 * filename. The filename pattern takes {0} artifact and {1} version, so app and 1.0 give
	 * app-1.0.war. Every argument is a String, so MessageFormat applies no number formatting.
	 */
	public DownloadSettings(ManagedProperties properties)
	{
		this.host = properties.getPropertyString("download.host", "m2proxy.example");
		this.urlPattern = properties.getPropertyString("download.url", "https://{0}/repository/public/com/atlassian/{1}/{2}/{3}/{4}");
		this.snapshotUrlPattern = properties.getPropertyString("download.url", "https://{0}/repository/internal/com/atlassian/{1}/{2}/{3}/{4}");
		this.metadataUrlPattern = properties.getPropertyString("download.metadata.url", "https://{0}/repository/internal/com/atlassian/{1}/{2}/{3}/maven-metadata.xml");
		this.filenamePattern = properties.getPropertyString("download.filename", "{0}-{1}.war");
		// Any value other than true, ignoring case, leaves overwrite false.
		this.overwrite = Boolean.parseBoolean(properties.getPropertyString("download.overwrite", "false"));
	}
	
	private String getUrl(String name, String artifact, String version, String filename)
	{
		return MessageFormat.format(urlPattern, host, name, artifact, version, filename);  
	}
	
	private String getSnapshotUrl(String name, String artifact, String version, String filename)
	{
		return MessageFormat.format(snapshotUrlPattern, host, name, artifact, version, filename);  
	}
	
	private String getMetadataUrl(String name, String artifact, String version)
	{
		return MessageFormat.format(metadataUrlPattern, host, name, artifact, version);  
	}
	
	private String getFilename(String artifact, String version)
	{
		return MessageFormat.format(filenamePattern, artifact, version);  
	}
	
	public File download(String workDir, String name, String artifactName, String version)
	{
		URLDownloader downloader = new URLDownloader();
		
		try
		{
			File targetDir = new File(workDir);
			String filename = getFilename(artifactName, version);
			URL warURL = new URL(getUrl(name, artifactName, version, filename));
			
			// Example: version 1.0-SNAPSHOT with metadata timestamp T and buildNumber 7 becomes
			// 1.0-T-7, so the file is app-1.0-T-7.war, while the version folder in the URL stays
			// 1.0-SNAPSHOT.
			if (version.endsWith("-SNAPSHOT"))
			{
				log.info("resolving snapshot for [ " + artifactName + " ]");
				URL metadataURL = new URL(getMetadataUrl(name, artifactName, version));
				log.info("metadata located at [ " + metadataURL + " ]");
				// The metadata is always fetched with overwrite true, so the newest build is seen
				// whatever the overwrite setting is.
				File metadataFile = downloader.download(metadataURL, targetDir, true);
				String latestVersion = version.replaceFirst("SNAPSHOT", getLatestVersion(metadataFile));
				filename = getFilename(artifactName, latestVersion);				
				warURL = new URL(getSnapshotUrl(name, artifactName, version, filename));
			}
			
			// The classpath lookup uses the final filename, so for a snapshot a bundled war must
			// carry the timestamped name.
			InputStream in = getClass().getClassLoader().getResourceAsStream(filename);
			File targetFile = new File(workDir, filename);
			if (in != null)
			{
				log.info("file [ " + filename + " ] found in classpath, skipping download");
				FileUtils.copyInputStreamToFile(in, targetFile);
			}
			else
			{
				log.info("file [ " + filename + " ] not found in classpath, downloading");				
				downloader.download(warURL, targetDir, overwrite);
			}
			
			// The returned file is workDir/filename whichever branch ran.
			return targetFile;
		}
		catch (IOException e)
		{
			// MalformedURLException from a bad pattern result is an IOException too, so it is
			// wrapped here as well.
			throw new RuntimeException ("Could not download [ " + artifactName + " ]:", e);
		}
	}

	private String getLatestVersion(File metadataFile)
	{
		try
		{
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// never resolve external entities from the downloaded metadata
			xr.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
    	Handler h = new Handler();
    	xr.setContentHandler(h);
    	try (FileInputStream in = new FileInputStream(metadataFile)) {
    	  xr.parse(new InputSource(in));
    	}
      log.info("timestamp [ " + h.getTimestamp() + " ] build [ " + h.getBuild() + " ]");
      // Joined as timestamp-build, the form that download substitutes for SNAPSHOT.
      return h.getTimestamp() + "-" + h.getBuild();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (SAXException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Collects the text of the most recent element. buf is cleared at each start and end tag, so
	 * only text directly inside an element survives to its end tag, and a repeated timestamp or
	 * buildNumber element leaves the last value.
	 */
	private class Handler extends DefaultHandler
	{
		private String timestamp;
		private String build;
		private StringBuffer buf = new StringBuffer();
		
		public void startElement(String uri, String name, String qName, Attributes atts)
		  {
		    buf.setLength(0);
		  }

		  public void endElement(String uri, String name, String qName)
		  {
		    if ("timestamp".equals(qName))
		      timestamp = buf.toString();

		    if ("buildNumber".equals(qName))
		      build = buf.toString();

		    buf.setLength(0);
		  }

		  public void characters(char[] ch, int start, int length) {
		    buf.append(ch, start, length);
		  }

	  public String getTimestamp()
		{
			return timestamp;
		}
	  
	  public String getBuild()
		{
			return build;
		}
	}
}
