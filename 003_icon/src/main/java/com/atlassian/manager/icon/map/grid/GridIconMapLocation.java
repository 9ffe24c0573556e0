package com.atlassian.manager.icon.map.grid;

import com.atlassian.manager.icon.map.IconMapLocation;

/**
 * A cell of a grid icon map: column x and row y, both from 0.
 */
public class GridIconMapLocation implements IconMapLocation {

    public final int x;
    public final int y;

    public GridIconMapLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Equal by both coordinates, so a cell's icon is cached once.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GridIconMapLocation)) {
            return false;
        }
        GridIconMapLocation l = (GridIconMapLocation) o;
        return x == l.x && y == l.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
