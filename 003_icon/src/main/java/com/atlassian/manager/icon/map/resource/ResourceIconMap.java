package com.atlassian.manager.icon.map.resource;

import com.atlassian.manager.icon.map.AbstractIconMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * this icon map implementation assumes that every icon is stored in a separate image and that
 * all the images are stored in a common resource root.
 */
public class ResourceIconMap extends AbstractIconMap<ResourceIconMapLocation> {

    private final String resourceBase;

    public ResourceIconMap(String resourceBase) {
        this.resourceBase = resourceBase;
    }

    @Override
    public Icon loadIcon(ResourceIconMapLocation l) {
        // Example: base "icons" and resource "add.png" give "icons/add.png" on the class path.
        String path = resourceBase + "/" + l.getResource();

        try {
            // Any failure, including a missing resource, becomes a RuntimeException that names the
            // path.
            return new ImageIcon(ImageIO.read(getClass().getClassLoader().getResource(path)));
        } catch (Exception e) {
            throw new RuntimeException("could not load image from resource [ " + path + " ]");
        }
    }
}
