package com.atlassian.manager.icon.map;

/**
 * a location where an icon is located within the icon map.
 */
public interface IconMapLocation {

}
