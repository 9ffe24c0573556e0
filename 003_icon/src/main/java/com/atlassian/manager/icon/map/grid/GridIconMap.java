/*
 * Cuts equal-sized icons from a single sheet laid out as a grid, where a location's column and row
 * index pick the cell; results are cached by the base class.
 */
package com.atlassian.manager.icon.map.grid;

import com.atlassian.manager.icon.map.AbstractIconMap;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GridIconMap extends AbstractIconMap<GridIconMapLocation> {

    private int spacingX;
    private int spacingY;

    private int offsetX;
    private int offsetY;

    private int sizeX;
    private int sizeY;

    public GridIconMap(int spacingX, int spacingY, int offsetX, int offsetY, int sizeX, int sizeY, String name) {
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;

        // The sheet is read from the class path once at construction; a read failure becomes an
        // unchecked exception.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            loadImage(in);
        } catch (IOException e) {
            throw new RuntimeException("could not load icon resource", e);
        }
    }

    public GridIconMap(int offset, int size, int spacing) {
        offsetX = offset;
        offsetY = offset;

        sizeX = size;
        sizeY = size;

        spacingX = spacing;
        spacingY = spacing;
    }

    @Override
    public Icon loadIcon(GridIconMapLocation l) {
        Icon icon = icons.get(l);

        if (icon == null) {
            // Each earlier cell adds its size plus the gap: with offset 2, size 16, spacing 1 and
            // column 3, x is 2 + 48 + 3 = 53.
            int x = offsetX + (l.x * sizeX) + (l.x * spacingX);
            int y = offsetY + (l.y * sizeY) + (l.y * spacingY);

            icon = new ImageIcon(image.getSubimage(x, y, sizeX, sizeY));
            icons.put(l, icon);
        }

        return icon;
    }
}
