/*
 * Contract for registering icon maps and key-to-location mappings, looking icons up by key, and
 * dropping all registrations.
 */
package com.atlassian.manager.icon;

import com.atlassian.manager.icon.map.IconMap;
import com.atlassian.manager.icon.map.IconMapLocation;

import javax.swing.Icon;

public interface IconManager {

    Icon getIcon(String key);

    void clear();

    void addIconMap(String key, IconMap<? extends IconMapLocation> iconMap);

    void addIconMapping(String key, IconMapping mapping);

}
