/*
 * Base for resolvers that keeps their properties and derives the absolute work directory and
 * artifact file names.
 */
package com.atlassian.manager.resolver;

import com.atlassian.manager.deployment.ManagedProperties;

import java.io.File;

public abstract class AbstractResolver implements ArtifactResolver {

    protected ManagedProperties properties;

    protected AbstractResolver(ManagedProperties properties) {
        this.properties = properties;
    }

    protected String getWorkDir() {
        return new File(properties.getPropertyString("work.dir")).getAbsolutePath();
    }

    protected String getFilename(Artifact artifact) {
        return getFilename(artifact, artifact.getVersion());
    }

    protected String getFilename(Artifact artifact, String version) {
        // For example, artifactId app, version 1.0 and type war give app-1.0.war.
        return artifact.getArtifactId() +"-"+ version +"."+ artifact.getType();
    }
}
