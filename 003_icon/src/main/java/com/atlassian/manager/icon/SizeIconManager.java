package com.atlassian.manager.icon;

import com.atlassian.manager.icon.map.IconMap;
import com.atlassian.manager.icon.map.IconMapLocation;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * this class delegates its processing to another icon manager but will filter the result images
 * in order to make sure that they are a certain size.
 *
 */
public class SizeIconManager implements IconManager {

    public final int width;
    public final int height;
    private IconManager delegate;

    public SizeIconManager(int width, int height, IconManager delegate) {
        this.width = width;
        this.height = height;
        this.delegate = delegate;
    }

    public Icon getIcon(String key) {
        Icon icon = delegate.getIcon(key);
        return filter(icon);
    }

    private Icon filter(Icon icon) {
        // A key the delegate does not know stays null, as the delegate returns it.
        if (icon == null) {
            return null;
        }
        // Icons already at the target size are returned as they are.
        boolean needsScale = (icon.getIconHeight() != height) || (icon.getIconWidth() != width);
        if (!needsScale) {
            return icon;
        }

        // The icon is painted at its own size into an ARGB image, which keeps transparency, and
        // only then scaled.
        BufferedImage iconImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, iconImage.getGraphics(), 0, 0);

        // A new scaled icon is built on every call, since nothing is cached at this level.
        icon = new ImageIcon(iconImage.getScaledInstance(width, height, Image.SCALE_SMOOTH));

        return icon;
    }

    /**
     * Registration and clearing go straight to the delegate, so they change what the delegate
     * itself serves.
     */
    public void clear() {
        delegate.clear();
    }

    public void addIconMap(String key, IconMap<? extends IconMapLocation> iconMap) {
        delegate.addIconMap(key, iconMap);
    }

    public void addIconMapping(String key, IconMapping mapping) {
        delegate.addIconMapping(key, mapping);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
