/*
 * Holds one name and value pair as a JAXB bean: the no-argument constructor and the setters let
 * JAXB build it when reading, and the two @XmlAttribute getters write both fields as attributes.
 */
package com.atlassian.manager.profile;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One name and value of a profile, written as &lt;property name="..." value="..."/&gt;.
 */
public class ProfileProperty {

    private String name;
    private String value;

    public ProfileProperty() {
    }

    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Equal only when both name and value match, so two properties with one name but different
     * values differ; lists of them compare by content.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileProperty p = (ProfileProperty) o;

        return new EqualsBuilder()
            .append(name, p.name)
            .append(value, p.value)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
            .append(name)
            .append(value)
            .toHashCode();
    }
}
