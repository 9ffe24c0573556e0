/*
 * Resolves a key to an icon in two steps: the key picks an IconMapping, whose own key picks a
 * registered IconMap that is asked for the icon at the mapping's location. One lock guards both
 * tables.
 */
package com.atlassian.manager.icon;

import com.atlassian.manager.icon.map.IconMap;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class DefaultIconManager implements IconManager {

    private final Object lock = new Object();

    private final Map<String, IconMap> maps = new HashMap();

    private final Map<String, IconMapping> mappings = new HashMap();

    public Icon getIcon(String key) {
        synchronized (lock) {
            Icon result = null;
            // Unknown keys give null; the map is found only here, so it may be added after the
            // mapping but must be present by this call.
            IconMapping mapping = mappings.get(key);
            if (mapping != null) {
                result = maps.get(mapping.getKey()).getIcon(mapping.getLocation());
            }

            return result;
        }
    }

    public IconMap getMap(String key) {
        synchronized (lock) {
            return maps.get(key);
        }
    }

    public void addIconMap(String key, IconMap map) {
        synchronized (lock) {
            maps.put(key, map);
        }
    }

    public void addIconMapping(String key, IconMapping mapping) {
        synchronized (lock) {
            mappings.put(key, mapping);
        }
    }

    public void clear() {
        synchronized (lock) {
            maps.clear();
            mappings.clear();
        }
    }
}
