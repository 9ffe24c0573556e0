/*
 * Tries each resolver in turn and returns the first non-null file.
 */
package com.atlassian.manager.resolver;

import com.atlassian.manager.deployment.ManagedProperties;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResolverList implements ArtifactResolver {

    private static final Log log = LogFactory.getLog(ResolverList.class);

    private List<ArtifactResolver> resolvers = new LinkedList<ArtifactResolver>();

    public ResolverList(ManagedProperties properties) {
        // Order matters: a resource bundled on the class path is used before any download is
        // attempted.
        resolvers.add(new ClasspathResolver(properties));
        resolvers.add(new DownloadResolver(properties));
    }

    /**
     * Returns null only if every resolver returns null; DownloadResolver returns a file or throws,
     * so its failure reaches the caller as a RuntimeException.
     */
    public File resolve(Artifact artifact) {

        for(ArtifactResolver r : resolvers) {
            log.info("trying resolver [ "+ r.getClass().getName() +" ]");
            File file = r.resolve(artifact);
            if(file != null) {
                log.info("found file [ "+ file.getAbsolutePath() +" ]");
                return file;
            }
        }
        return null;
    }
}
