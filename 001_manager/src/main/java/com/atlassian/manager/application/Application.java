package com.atlassian.manager.application;

import com.atlassian.manager.DatabaseSettings;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.resolver.Artifact;

import java.io.File;

/**
 * Base for each deployable web application. The prefix keys its profile properties, e.g. prefix
 * "crowd" reads "crowd.context".
 */
public abstract class Application
{
    protected final Profile profile;
    private String prefix;

    public Application(Profile profile, String prefix)
    {
        this.profile = profile;
        this.prefix = prefix;
    }

    public DatabaseSettings getDatabaseSettings()
    {
        // The home is resolved under the profile work dir, e.g. work dir "/w" and home "h" give
        // "/w/h".
        return new DatabaseSettings(prefix, profile, profile.getWorkDir() + "/" + getHome());
    }

    protected abstract String getHome();

    public String getContext()
    {
        // Falls back to the prefix itself when no "<prefix>.context" property is set.
        return profile.getPropertyString(prefix + ".context", prefix);
    }

    public abstract boolean isEnabled();

    /**
     * context: the context
     * deploymentDir: the directory where the war is deployed
     * workDir: the working directory
     */
    public void beforeStartContainer(String context, File deploymentDir, String workDir)
    {
        // subclass to implement tasks to do just before starting the container
    }

    /**
     * context: the context
     * deploymentDir: the directory where the war is deployed
     * workDir: the working directory
     */
    public void afterDeployWar(String context, File deploymentDir, String workDir)
    {
        // subclass to implement tasks to do after deploying the war
    }

    public abstract Artifact getArtifact();
}
