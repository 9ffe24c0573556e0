/*
 * Source of icons addressed by a location type particular to each map.
 */
package com.atlassian.manager.icon.map;

import javax.swing.Icon;

public interface IconMap<T extends IconMapLocation> {

    Icon getIcon(T loc);
}
