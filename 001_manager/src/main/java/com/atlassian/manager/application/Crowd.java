/*
 * Describes Crowd to the manager: the version and home come from profile properties, and the
 * version selects the web-app artifact. Before the container starts, the home, resolved under the
 * profile's work directory, is published as the crowd.home system property.
 */
package com.atlassian.manager.application;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.resolver.Artifact;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class Crowd extends Application
{
    public Crowd(Profile profile)
    {
        super(profile, "crowd");
    }

    public String getCrowdVersion()
    {
        return profile.getPropertyString("crowd.version");
    }

    public String getCrowdHome()
    {
        return profile.getPropertyString("crowd.home");
    }

    protected String getHome()
    {
        return getCrowdHome();
    }

    public boolean isEnabled()
    {
        // The application is enabled only when both the version and the home are non-blank.
        return StringUtils.isNotBlank(getCrowdVersion()) && StringUtils.isNotBlank(getCrowdHome());
    }

    public Artifact getArtifact()
    {
        return new Artifact("com.atlassian.crowd", "crowd-web-app", getCrowdVersion());
    }

    public void beforeStartContainer(String context, File deploymentDir, String workDir)
    {
        System.setProperty("crowd.home", profile.getWorkDir() + "/" + getCrowdHome());
    }
}
