/*
 * Maps each supported operating system to a Platform whose files sit under the user's home or
 * application-data folder. The map is built once, in a single class-wide instance created at class
 * load. getPlatform detects the current system and returns its entry, throwing
 * IllegalStateException when there is none.
 */
package com.atlassian.manager.ui.eval;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.SystemUtils;

public class PlatformManager {

    private static PlatformManager singleton = new PlatformManager();


    public static Platform getPlatform() {
        return singleton.getPlatform(getSystemName());
    }

    private static String getSystemName() {
        // Mac is tested first because SystemUtils also counts Mac OS X as Unix.
        if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
            return "mac";
        } else if (SystemUtils.IS_OS_UNIX) {
            return "unix";
        } else if (SystemUtils.IS_OS_WINDOWS) {
            return "windows";
        }
        // There is no entry under "unknown", so getPlatform throws for such systems.
        return "unknown";
    }


    private final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public PlatformManager() {
        File homeDir = SystemUtils.getUserHome();
        String propertiesFileName = "evaluator.properties";
        // The leading slash is still resolved under the home directory.
        platforms.put("mac", new Platform(new File(homeDir, "/Library/Application Support/Atlassian Evaluation/" + propertiesFileName),
                new File(homeDir, "/Library/Application Support/Atlassian Evaluation/work")));
        platforms.put("unix", new Platform(new File(homeDir, ".atlassian-evaluation/" + propertiesFileName),
                new File(homeDir, ".atlassian-evaluation/work")));

        String localAppData = System.getenv("LOCALAPPDATA");
        if (localAppData != null) {
            File localAppDataDir = new File(localAppData);
            platforms.put("windows", new Platform(new File(localAppDataDir, "Atlassian Evaluation/" + propertiesFileName),
                    new File(localAppDataDir, "Atlassian Evaluation/work")));
        }
        // When both variables are set, the APPDATA entry replaces the LOCALAPPDATA one; with
        // neither set, there is no Windows entry.
        String appData = System.getenv("APPDATA");
        if (appData != null) {
            File appDataDir = new File(appData);
            platforms.put("windows", new Platform(new File(appDataDir, "Atlassian Evaluation/" + propertiesFileName),
                    new File(appDataDir, "Atlassian Evaluation/work")));
        }

    }

    private Platform getPlatform(String platform) {
        if (!platforms.containsKey(platform)) {
            throw new IllegalStateException("unknown platform [ " + platform + " ]");
        }
        return platforms.get(platform);
    }

}
