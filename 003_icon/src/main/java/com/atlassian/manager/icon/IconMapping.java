/*
 * Immutable pair naming a registered icon map by key and the location of one icon within that map,
 * used to resolve a lookup key.
 */
package com.atlassian.manager.icon;

import com.atlassian.manager.icon.map.IconMapLocation;

public class IconMapping {

    private final String key;

    private final IconMapLocation location;

    public IconMapping(String key, IconMapLocation location) {
        this.key = key;
        this.location = location;
    }

    public String getKey() {
        return key;
    }

    public IconMapLocation getLocation() {
        return location;
    }
}
