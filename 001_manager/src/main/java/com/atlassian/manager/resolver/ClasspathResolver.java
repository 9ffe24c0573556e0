/*
 * Looks up the artifact's file name as a class-path resource and copies it into the work
 * directory, returning null when it is absent or the copy fails so that another resolver can be
 * tried.
 */
package com.atlassian.manager.resolver;

import com.atlassian.manager.deployment.ManagedProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClasspathResolver extends AbstractResolver {

    private static final Log log = LogFactory.getLog(ClasspathResolver.class);

    public ClasspathResolver(ManagedProperties properties) {
        super(properties);
    }

    public File resolve(Artifact artifact) {
        String resourceName = getFilename(artifact);
        // The name carries no directory part, so only a resource at the class-path root matches.
        InputStream in = getClass().getClassLoader().getResourceAsStream(resourceName);
        File f = null;
        if(in != null) {
            f = new File(getWorkDir(), resourceName);
            // Creates the work directory if needed before copying.
            f.getParentFile().mkdirs();
            try {
                FileUtils.copyInputStreamToFile(in, f);
                log.info("found resource [ "+ resourceName +" ] in classpath");
            } catch(IOException e) {
                f = null;
            }
        }
        else {
            log.info("resource [ "+ resourceName +" ] not found in classpath");
        }
        return f;
    }
}
