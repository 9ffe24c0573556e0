/*
 * Describes JIRA to the manager: the version and home come from profile properties, and the
 * version selects the web-app artifact. Before the container starts, it publishes the home and two
 * container-wide system properties. After the war is deployed, it rebuilds
 * WEB-INF/classes/entityengine.xml from a classpath template, filling @name@ placeholders with the
 * profile's database settings. If that file cannot be written, it fails with a RuntimeException.
 */
package com.atlassian.manager.application;

import com.atlassian.manager.DatabaseSettings;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.resolver.Artifact;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JIRA extends Application
{
    private final Log log = LogFactory.getLog(JIRA.class);

    public JIRA(Profile profile)
    {
        super(profile, "jira");
    }

    public String getJIRAVersion()
    {
        return profile.getPropertyString("jira.version");
    }

    public String getJIRAHome()
    {
        return profile.getPropertyString("jira.home");
    }

    protected String getHome()
    {
        return getJIRAHome();
    }

    public boolean isEnabled()
    {
        // Only the version is checked, so a blank home still counts as enabled.
        return StringUtils.isNotBlank(getJIRAVersion());
    }

    public Artifact getArtifact()
    {
        return new Artifact("com.atlassian.jira", "atlassian-jira-webapp", getJIRAVersion());
    }

    public void beforeStartContainer(String context, File deploymentDir, String workDir)
    {
        System.setProperty("jira.home", profile.getWorkDir() + "/" + getJIRAHome());

        // System properties are JVM-wide, so these settings affect every application running in
        // the same container, not only JIRA.
        System.setProperty("mail.mime.decodeparameters", "true");
        System.setProperty("org.apache.jasper.runtime.BodyContentImpl.LIMIT_BUFFER", "true");
    }

    public void afterDeployWar(String context, File deploymentDir, String workDir)
    {
        // rewrite the entityengine to set the schema name
        File targetEntityFile = new File(deploymentDir.getAbsolutePath() + "/WEB-INF/classes/entityengine.xml");
        HashMap<String, Object> templateContext = new HashMap<String, Object>();
        DatabaseSettings dbSettings = getDatabaseSettings();
        // The schema name differs only in case: hsql gets PUBLIC, and any other database type gets
        // public.
        templateContext.put("schemaName", dbSettings.getType().equals("hsql") ? "PUBLIC" : "public");
        templateContext.put("fieldTypeName", dbSettings.getType());
        templateContext.put("jndiName", dbSettings.getJndiName());
        templateContext.put("driver", dbSettings.getDriver());
        templateContext.put("url", dbSettings.getUrl());
        templateContext.put("username", dbSettings.getUsername());
        templateContext.put("password", dbSettings.getPassword());
        // Each key is matched together with its @ delimiters, so the unordered map matters only
        // when a value itself contains another key's @key@ text.
        String rendered = getRenderedContent("/com/atlassian/manager/jira/entityengine.xml.template", templateContext);
        try
        {
            FileUtils.writeStringToFile(targetEntityFile, rendered);
        }
        catch (IOException e)
        {
            throw new RuntimeException("could not write entityengine xml file", e);
        }
    }

    private String getRenderedContent(String resource, Map<String,Object> context)
    {
        try
        {
            // The template is read with the platform default charset, so any non-ASCII template
            // text depends on the JVM's setting.
            String content = IOUtils.toString(this.getClass().getResource(resource), Charset.defaultCharset());
            for (Map.Entry<String, Object> e : context.entrySet())
            {
                // For example, the key url replaces every occurrence of @url@, and a null value is
                // written as the text null through String.valueOf.
                content = content.replace("@" + e.getKey() + "@", String.valueOf(e.getValue()));
            }
            return content;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not parse [ " + resource + " ]", e);
        }
    }
}
