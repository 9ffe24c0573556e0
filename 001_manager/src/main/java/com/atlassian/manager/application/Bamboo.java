/*
 * Describes Bamboo to the manager by reading its version and home from profile properties and
 * building the web-app artifact from the version. Before the container starts, it publishes the
 * home, resolved under the profile's work directory, as the bamboo.home system property.
 */
package com.atlassian.manager.application;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.resolver.Artifact;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class Bamboo extends Application
{

    public Bamboo(Profile profile)
    {
        super(profile, "bamboo");
    }

    public String getBambooVersion()
    {
        return profile.getPropertyString("bamboo.version");
    }

    public String getBambooHome()
    {
        return profile.getPropertyString("bamboo.home");
    }

    protected String getHome()
    {
        return getBambooHome();
    }

    public boolean isEnabled()
    {
        // The application counts as enabled when the version is non-blank, even if the home is
        // blank.
        return StringUtils.isNotBlank(getBambooVersion());
    }

    public Artifact getArtifact()
    {
        return new Artifact("com.atlassian.bamboo", "atlassian-bamboo-web-app", getBambooVersion());
    }

    public void beforeStartContainer(String context, File deploymentDir, String workDir)
    {
        System.setProperty("bamboo.home", profile.getWorkDir() + "/" + getBambooHome());
    }
}
