/*
 * Describes Confluence to the manager: the version, home, license and admin credentials come from
 * profile properties, and the version selects the web-app artifact. Before the container starts,
 * it publishes the home under the profile's work directory as confluence.home. It also attaches a
 * log file in that home's logs directory to the profile's log streams. After the war is deployed,
 * one specific version has its bundled package scanner jars swapped for a downloaded jar, and then
 * the base hook runs.
 */
package com.atlassian.manager.application;

import com.atlassian.manager.log.LogManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.resolver.Artifact;
import com.atlassian.manager.util.URLDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Confluence extends Application
{
    private final Log log = LogFactory.getLog(Confluence.class);
    private static final String PKGSCANNER_URL = "https://twdata-m2-repository.googlecode.com/svn/org/twdata/pkgscanner/package-scanner/0.7.8/package-scanner-0.7.8.jar";

    public Confluence(Profile profile)
    {
        super(profile, "confluence");
    }

    public String getConfluenceVersion()
    {
        return profile.getPropertyString("confluence.version");
    }

    public String getConfluenceHome()
    {
        return profile.getPropertyString("confluence.home");
    }

    public String getConfluenceLicense()
    {
        return profile.getPropertyString("confluence.license");
    }

    protected String getHome()
    {
        return getConfluenceHome();
    }

    public boolean isEnabled()
    {
        // Both the home and the version must be non-blank, whereas Bamboo and JIRA check only the
        // version.
        return StringUtils.isNotBlank(getConfluenceHome()) && StringUtils.isNotBlank(getConfluenceVersion());
    }

    public Artifact getArtifact()
    {
        return new Artifact("com.atlassian.confluence", "confluence-webapp", getConfluenceVersion());
    }

    public void beforeStartContainer(String context, File deploymentDir, String workDir)
    {
        System.setProperty("confluence.home", profile.getWorkDir() + "/" + getConfluenceHome());

        File applicationLog = new File(profile.getWorkDir() + "/" + getConfluenceHome() + "/logs/output.log");
        
        // A directory named output.log would stop the file stream below from opening. Deleting it
        // succeeds only when the directory is empty; otherwise the fallback name output2.log is
        // used.
        if (applicationLog.exists() && applicationLog.isDirectory())
        {
            if (!applicationLog.delete())
            {
                log.error("could not delete empty output.log directory. Will try to use output2.log instead.");
                applicationLog = new File(profile.getWorkDir() + "/" + getConfluenceHome() + "/logs/output2.log");
            }
        }

        try
        {
            // This creates the logs directory when it is missing so that the stream can open the
            // file. If the directory still cannot be made, the error surfaces as the
            // FileNotFoundException below.
            if (!applicationLog.getAbsoluteFile().getParentFile().exists())
                applicationLog.getAbsoluteFile().getParentFile().mkdirs();
            // The stream is handed to LogManager for this profile and is not closed here.
            LogManager.getInstance().addStreamForProfile(profile, new FileOutputStream(applicationLog));
        }
        catch (FileNotFoundException e)
        {
            // If the log file cannot be opened, only an error is logged, and the container startup
            // goes on without the file.
            log.error("could not create application log [ " + applicationLog.getAbsolutePath() + " ]: " + e.getMessage());
        }
    }

    public String getConfluenceAdminUsername()
    {
        return profile.getPropertyString("confluence.admin.username");
    }

    public String getConfluenceAdminPassword()
    {
        return profile.getPropertyString("confluence.admin.password");
    }

    public void afterDeployWar(String context, File deploymentDir, String workDir)
    {
        // Only this exact version string triggers the jar replacement; every other version goes
        // straight to the base hook.
        if ("3.0.0_01".equals(getConfluenceVersion()))
        {
            // replace the bundled package scanner jar for this version
            URLDownloader downloader = new URLDownloader();
            try
            {
                // The jar is downloaded into the work directory, and the returned file's name is
                // the name the copy below gives it inside WEB-INF/lib.
                File replacement = downloader.download(new URL(PKGSCANNER_URL), new File(workDir), false);
                final File webLibDir = new File(deploymentDir, "WEB-INF/lib");
                File[] files = webLibDir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name)
                    {
                        return name.startsWith("package-scanner");
                    }
                });
                // For every jar whose name starts with package-scanner the downloaded jar is copied
                // into the same directory first, and then that jar is deleted unless the copy took
                // its name, so a failed copy leaves it in place. If nothing matches, nothing is copied.
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    log.info("replacing [ " + file.getName() + " ]");
                    FileUtils.copyFileToDirectory(replacement, webLibDir);
                    if (!file.getName().equals(replacement.getName())) file.delete();
                }
            }
            catch (IOException e)
            {
                log.error("could not download or copy replacement package scanner jar [ " + PKGSCANNER_URL + " ]", e);
            }
        }
        // The base hook runs for every version, after any replacement has finished or failed.
        super.afterDeployWar(context, deploymentDir, workDir);
    }
}
