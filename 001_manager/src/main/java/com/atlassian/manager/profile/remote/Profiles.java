/*
 * Wraps a list of profiles as one XML root, with each entry written as a profile element, so a
 * whole set is marshalled at once.
 */
package com.atlassian.manager.profile.remote;

import com.atlassian.manager.profile.Profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Profiles {

    @XmlElement(name="profile")
    private final List<Profile> list = new ArrayList<Profile>();

    public Profiles() {
    }

    public Profiles(List<Profile> profiles) {
        // Copies the given list, so later changes to the caller's list are not seen.
        list.addAll(profiles);
    }

    public List<Profile> getProfiles() {
        return list;
    }
}
