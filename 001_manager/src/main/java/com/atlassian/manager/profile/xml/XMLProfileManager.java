/*
 * Adds XML loading and saving to the in-memory profile manager: the stream constructor reads a
 * Profiles document and adds each profile, and save writes all current profiles back.
 */
package com.atlassian.manager.profile.xml;

import com.atlassian.manager.profile.MemoryProfileManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.profile.remote.Profiles;

import java.io.InputStream;
import java.io.OutputStream;

public class XMLProfileManager extends MemoryProfileManager {

    private final XMLMarshaller marshaller = new XMLMarshaller();

    public XMLProfileManager(InputStream in) {
        super();
        Profiles profiles = (Profiles)marshaller.unmarshal(in);
        for(Profile p : profiles.getProfiles()) {
            // Goes through addProfile, so a later profile with a repeated name replaces the
            // earlier one.
            addProfile(p);
        }
    }

    public XMLProfileManager() {
        super();
    }

    public void save(OutputStream out) {
        Profiles profiles = new Profiles(getProfiles());
        marshaller.marshal(profiles, out);
    }

    
}
