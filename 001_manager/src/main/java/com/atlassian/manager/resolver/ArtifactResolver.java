package com.atlassian.manager.resolver;

import java.io.File;

/**
 * Strategy that turns an artifact into a local file.
 */
public interface ArtifactResolver {

    File resolve(Artifact artifact);

}
