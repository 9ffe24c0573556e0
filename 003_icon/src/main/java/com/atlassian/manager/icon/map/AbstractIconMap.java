/*
 * Builds icons lazily: getIcon checks a location-keyed cache under its lock and calls the
 * subclass's loadIcon only on a miss; sheet-based maps read their image first via loadImage.
 */
package com.atlassian.manager.icon.map;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * this implementation maps icon locations to an icon.
 */
public abstract class AbstractIconMap<T extends IconMapLocation> implements IconMap<T> {

    protected BufferedImage image;

    /**
     * Location types must define equals and hashCode so equal locations share one cache entry.
     */
    protected final Map<T, Icon> icons = new HashMap();

    public void loadImage(InputStream in) throws IOException {
        image = ImageIO.read(in);
    }

    public final Icon getIcon(T l) {
        synchronized (icons) {
            Icon icon = icons.get(l);

            if (icon == null) {
                icon = loadIcon(l);
                icons.put(l, icon);
            }

            return icon;
        }
    }

    protected abstract Icon loadIcon(T l);
}
