/*
 * Pairs one operating system's properties file with its default work directory;
 * getPlatformProperties reads the file again on each call.
 */
package com.atlassian.manager.ui.eval;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Platform {

    private final Log log = LogFactory.getLog(Platform.class);
    private final File propertiesFile;
    private final File defaultWorkDir;

    public Platform(File propertiesFile, File defaultWorkDir) {
        this.propertiesFile = propertiesFile;
        this.defaultWorkDir = defaultWorkDir;
    }

    public File getDefaultWorkDir() {
        return defaultWorkDir;
    }

    public File getPropertiesFile() {
        return propertiesFile;
    }

    /**
     * A missing or unreadable file is logged as a warning and returns an empty Properties, or one
     * holding whatever loaded before the error.
     */
    public Properties getPlatformProperties() {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(getPropertiesFile())) {
            props.load(in);
        } catch (IOException e) {
            log.warn("Could not read platform properties file: " + e);
        }
        return props;
    }
}
