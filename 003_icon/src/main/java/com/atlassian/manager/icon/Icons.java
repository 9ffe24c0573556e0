/*
 * Process-wide access point holding one shared DefaultIconManager and the key strings for common
 * icons; getIcon returns null for a key until a mapping for it is added to that instance.
 */
package com.atlassian.manager.icon;

import javax.swing.Icon;

public class Icons {

    private static final IconManager singleton = new DefaultIconManager();

    public static final String SERVER_ADD = "icons.server.add";
    public static final String SERVER_DELETE = "icons.server.delete";

    public static final String ENABLED = "icons.enabled";
    public static final String DISABLED = "icons.disabled";

    public static IconManager getInstance() {
        return singleton;
    }

    public static Icon getIcon(String key) {
        return getInstance().getIcon(key);
    }
}
