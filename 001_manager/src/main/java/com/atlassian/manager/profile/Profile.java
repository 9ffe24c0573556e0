/*
 * Holds a named, ordered list of string properties plus four application objects, and binds to XML
 * as a profile element with a name attribute and property children. Lookups scan the list by name;
 * setting a key updates the first match or appends, and both setProperties(Properties) and
 * loadProperties merge into the list. Each profile builds its applications at construction,
 * passing itself to them, and getEnabledApplications filters them by isEnabled.
 */
package com.atlassian.manager.profile;

import com.atlassian.manager.application.Application;
import com.atlassian.manager.application.Bamboo;
import com.atlassian.manager.application.Confluence;
import com.atlassian.manager.application.Crowd;
import com.atlassian.manager.application.JIRA;
import com.atlassian.manager.deployment.AbstractManagedProperties;
import com.atlassian.manager.util.Named;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement(name="profile")
public class Profile extends AbstractManagedProperties implements Named {

    private static final Log log = LogFactory.getLog(Profile.class);

    private String name;
    /**
     * Kept in first-insertion order; setting an existing key again keeps its position, and lookups
     * return the first entry whose name matches.
     */
    private List<ProfileProperty> properties = new LinkedList<ProfileProperty>();

    private List<Application> applications = new LinkedList<Application>();

    /**
     * A no-argument constructor is needed for XML unmarshalling; the name is then set from the
     * attribute.
     */
    public Profile() {
        this(null);
    }

    /**
     * Every profile, including one read from XML, gets the same four applications in this order,
     * each given this profile before the name is assigned.
     */
    public Profile(String name) {
        applications.add(new Confluence(this));
        applications.add(new Crowd(this));
        applications.add(new Bamboo(this));
        applications.add(new JIRA(this));
        this.name = name;
    }


    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name="property")
    public List<ProfileProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<ProfileProperty> properties) {
        this.properties = properties;
    }

    /**
     * Linear scan comparing names exactly; null when no property matches.
     */
    public ProfileProperty getProperty(String key) {
        for(ProfileProperty property : properties) {
            if(property.getName().equals(key)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Updates the first property with this name in place, otherwise appends, so setting a, then b,
     * then a again leaves the order a, b.
     */
    private ProfileProperty setProperty(String key, String value) {
        for(ProfileProperty property : properties) {
            if(property.getName().equals(key)) {
                property.setValue(value);
                return property;
            }
        }
        ProfileProperty pp = new ProfileProperty(key, value);
        properties.add(pp);
        return pp;
    }

    /**
     * Merges rather than replaces, so keys absent from the given Properties keep their values;
     * keys are cast to String, and values pass through String.valueOf, so a non-string value is
     * stored as its text.
     */
    public void setProperties(Properties properties) {
        for(Object o : properties.keySet()) {
            String key = (String)o;
            setProperty(key, String.valueOf(properties.get(key)));
        }
    }


    public List<Application> getApplications() {
        // A copy of the list; the Application objects themselves are shared.
        return new LinkedList<Application>(applications);
    }

    public List<Application> getEnabledApplications() {
        List<Application> list = new LinkedList<Application>();
        for(Application a : applications) {
            if(a.isEnabled()) {
                list.add(a);
            }
        }
        return list;
    }

    public List<File> getExtraClasspath() {
        List<File> list = new LinkedList<File>();
        int i = 0;
        File file;
        // Asks findClasspathFile for index 0, 1, 2 and so on until the first null, so a gap in the
        // numbering ends the list.
        do {
            file = findClasspathFile(i);
            if(file != null) {
                log.debug("add extra classpath [ "+ file.getAbsolutePath() +" ]");
                list.add(file);
            }
            i++;
        } while(file != null);
        return list;
    }

    // No extra classpath entries are looked up; always ends the search.
    private File findClasspathFile(int i) {
        return null;
    }

    public List<String> getPropertyNames() {
        List<String> names = new ArrayList<String>();
        for(ProfileProperty property : properties) {
            names.add(property.getName());
        }
        return names;
    }

    /**
     * A missing key gives defaultValue, but a property present with a null value returns null, not
     * the default.
     */
    public String getPropertyString(String key, String defaultValue) {
        ProfileProperty pp = getProperty(key);
        if(pp == null) {
            return defaultValue;
        }
        return pp.getValue();
    }

    public String getPropertyString(String key) {
        return getPropertyString(key, null);
    }

    public void setPropertyString(String key, String value) {
        setProperty(key, value);
    }

    /**
     * A relative work.dir resolves against the process working directory, so "work" becomes
     * <cwd>/work. An unset work.dir, as in a profile just added, gives null.
     */
    public String getWorkDir() {
        String workDir = getPropertyString("work.dir");
        return workDir == null ? null : new File(workDir).getAbsolutePath();
    }

    public void loadProperties(String filename) {
        File file = new File(filename);
        // A missing or unreadable file leaves the properties unchanged, and an I/O error while
        // loading applies nothing from the file, because setProperties runs only after load
        // completes.
        if(file.exists() && file.canRead()) {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
                setProperties(properties);
            } catch(IOException e) {

            }
        }
    }

    public String toString() {
        return name + "@" + super.toString();
    }

    /**
     * Equality covers the name, the properties in list order, and the applications, so the same
     * properties in another order differ. hashCode uses only the applications, which never change,
     * so a profile keeps its hash as LogManager's key while its name or properties change.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
            
        Profile p = (Profile) o;

        return new EqualsBuilder()
            .append(name, p.name)
            .append(properties, p.properties)
            .append(applications, p.applications)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
            .append(applications)
            .toHashCode();
    }
}
