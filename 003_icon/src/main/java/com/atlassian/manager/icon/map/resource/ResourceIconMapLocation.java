/*
 * Location naming one image resource by its path relative to a resource map's base.
 */
package com.atlassian.manager.icon.map.resource;

import com.atlassian.manager.icon.map.IconMapLocation;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ResourceIconMapLocation implements IconMapLocation {

    private final String resource;

    public ResourceIconMapLocation(String resource) {
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceIconMapLocation)) {
            return false;
        }

        ResourceIconMapLocation l = (ResourceIconMapLocation) o;

        // Equality and hash use only the resource string, so two locations with the same path
        // share one cached icon; two null resources count as equal.
        return new EqualsBuilder().append(resource, l.resource).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(resource).toHashCode();
    }
}
