/*
 * Fetches an artifact from a Maven-layout HTTP repository into the work directory, building URLs
 * from patterns whose placeholders are host, group path, artifactId, version and file name. For a
 * -SNAPSHOT version it first downloads maven-metadata.xml, reads the timestamp and build number
 * with SAX, and puts them in place of SNAPSHOT in the file name. A class-path resource with the
 * final file name is copied instead of downloading. I/O and parse failures become
 * RuntimeExceptions, so resolve returns a file or throws, never null.
 */
package com.atlassian.manager.resolver;

import com.atlassian.manager.deployment.ManagedProperties;
import com.atlassian.manager.util.URLDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DownloadResolver extends AbstractResolver {

    private static final Log log = LogFactory.getLog(DownloadResolver.class);

    private String urlPattern;
    private String snapshotUrlPattern;
    private String metadataUrlPattern;
    private String host;
    /**
     * Passed to URLDownloader for the artifact itself; the metadata download always passes true
     * instead.
     */
    private boolean overwrite;

    public DownloadResolver(ManagedProperties properties) {
        super(properties);
        host = properties.getPropertyString("download.host", "m2proxy.example");
        urlPattern = properties.getPropertyString("download.url", "https://{0}/repository/public/{1}/{2}/{3}/{4}");
        snapshotUrlPattern = properties.getPropertyString("download.url", "https://{0}/repository/public/{1}/{2}/{3}/{4}");
        metadataUrlPattern = properties.getPropertyString("download.metadata.url", "https://{0}/repository/public/{1}/{2}/{3}/maven-metadata.xml");
        // Any text other than true, ignoring case, gives false.
        overwrite = Boolean.parseBoolean(properties.getPropertyString("download.overwrite", "false"));
    }

    private String getUrl(Artifact artifact, String filename) {
        // Group dots become slashes: group org.example, artifact app, version 1.0 and file
        // app-1.0.war fill the placeholders from {1} to {4} as org/example, app, 1.0 and
        // app-1.0.war.
        return MessageFormat.format(urlPattern, host, artifact.getGroupId().replace(".","/"), artifact.getArtifactId(), artifact.getVersion(), filename);
    }

    private String getSnapshotUrl(Artifact artifact, String filename) {
        return MessageFormat.format(snapshotUrlPattern, host, artifact.getGroupId().replace(".","/"), artifact.getArtifactId(), artifact.getVersion(), filename);
    }

    private String getMetadataUrl(Artifact artifact) {
        // Uses only the placeholders up to {3}, so the version path segment keeps the -SNAPSHOT
        // form.
        return MessageFormat.format(metadataUrlPattern, host, artifact.getGroupId().replace(".","/"), artifact.getArtifactId(), artifact.getVersion());
    }

    public File resolve(Artifact artifact) {
        URLDownloader downloader = new URLDownloader();
        try {

            String version = artifact.getVersion();
            String filename = artifact.getArtifactId() + "-"+ artifact.getVersion() + "." + artifact.getType();
            File targetDir = new File(getWorkDir());
            URL warURL = new URL(getUrl(artifact, filename));

            // Only snapshot versions read metadata; other versions keep the URL built above.
            if(version.endsWith("-SNAPSHOT")) {
                log.info("resolving snapshot for [ "+ artifact +" ]");
                URL metadataURL = new URL(getMetadataUrl(artifact));
                log.info("metadata located at [ "+ metadataURL +" ]");
                File metadataFile = downloader.download(metadataURL, targetDir, true);
                // For example, 1.0-SNAPSHOT with timestamp T and build 7 becomes 1.0-T-7, and the
                // file name becomes app-1.0-T-7.war.
                String latestVersion = version.replaceFirst("SNAPSHOT", getLatestVersion(metadataFile));
                filename = getFilename(artifact, latestVersion);
                warURL = new URL(getSnapshotUrl(artifact, filename));
            }

            // For snapshots this checks the timestamped name, so a class-path resource named with
            // -SNAPSHOT does not match here.
            InputStream in = getClass().getClassLoader().getResourceAsStream(filename);
            File targetFile = new File(getWorkDir(), filename);
            if(in != null) {
                log.info("file [ "+ filename +" ] found in classpath, skipping download");
                FileUtils.copyInputStreamToFile(in, targetFile);
            }
            else {
                log.info("file [ "+ filename +" ] not found in classpath, downloading");
                // The result of download is not used; the file returned is the work-directory path
                // computed above.
                downloader.download(warURL, targetDir, overwrite);
            }
            return targetFile;

        } catch(IOException e) {
            throw new RuntimeException("Could not download [ " + artifact + " ]:", e);
        }

    }

    private String getLatestVersion(File metadataFile) {

        try {
            //Construct the necessary SAX Parser..
            XMLReader xr = XMLReaderFactory.createXMLReader();
            // The metadata is downloaded, so external entities are not resolved
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Handler h = new Handler();
            xr.setContentHandler(h);
            try (FileInputStream in = new FileInputStream(metadataFile)) {
                xr.parse(new InputSource(in));
            }

            log.info("timestamp [ "+ h.getTimestamp() +" ] build [ "+ h.getBuild() +" ]");

            // A timestamp or buildNumber element missing from the metadata shows up as the text
            // null in the version.
            return h.getTimestamp() +"-"+ h.getBuild();
        } catch(IOException e) {
            throw new RuntimeException(e);
        } catch(SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * SAX handler that gathers element text and keeps the last timestamp and buildNumber values
     * seen, matching elements by qualified name anywhere in the document.
     */
    private class Handler extends DefaultHandler {
        private String timestamp;
        private String build;
        private StringBuffer buf = new StringBuffer();

        public void startElement(String uri, String name, String qName, Attributes atts) {
            // Clearing at each start tag discards whitespace and parent text, so a leaf element's
            // own text is what remains at its end tag.
            buf.setLength(0);
        }

        public void endElement(String uri, String name, String qName) {
            if("timestamp".equals(qName)) {
                timestamp = buf.toString();
            }
            if("buildNumber".equals(qName)) {
                build = buf.toString();
            }
            // Clearing again after every end tag keeps text that follows a child from joining the
            // parent's value.
            buf.setLength(0);
        }

        public void characters(char ch[], int start, int length) {
           buf.append(ch, start, length);
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getBuild() {
            return build;
        }
    }
}
