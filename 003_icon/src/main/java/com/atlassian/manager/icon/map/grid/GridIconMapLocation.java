package com.atlassian.manager.icon.map.grid;

import com.atlassian.manager.icon.map.IconMapLocation;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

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
        return new EqualsBuilder().append(x, l.x).append(y, l.y).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(x).append(y).toHashCode();
    }
}
