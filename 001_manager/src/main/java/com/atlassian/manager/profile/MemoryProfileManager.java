/*
 * Keeps profiles in memory keyed by name in insertion order, and tells registered listeners after
 * each add and after each delete that removed something.
 */
package com.atlassian.manager.profile;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemoryProfileManager implements ProfileManager {

    protected final Map<String,Profile> profiles = new LinkedHashMap<String,Profile>();
    protected final List<ProfileManagerListener> listeners = new LinkedList<ProfileManagerListener>();

    public Profile getProfile(String name) {
        return profiles.get(name);
    }

    public Profile addProfile(Profile profile) {
        // A profile with the same name is replaced and returned; listeners still get profileAdded,
        // but never profileRemoved for the replaced one.
        Profile result = profiles.put(profile.getName(), profile);
        for(ProfileManagerListener l : listeners) {
            l.profileAdded(profile);
        }
        return result;
    }

    public void deleteProfile(String name) {
        // An unknown name removes nothing and notifies no listener.
        Profile profile = profiles.remove(name);
        if(profile != null) {
            for(ProfileManagerListener l : listeners) {
                l.profileRemoved(profile);
            }
        }
    }

    public List<Profile> getProfiles() {
        // A copy in insertion order, so callers can change the list without touching the map.
        return new LinkedList<Profile>(profiles.values());
    }

    public void addListener(ProfileManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProfileManagerListener listener) {
        listeners.remove(listener);
    }
}
