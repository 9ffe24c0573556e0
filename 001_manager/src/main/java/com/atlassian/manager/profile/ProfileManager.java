package com.atlassian.manager.profile;

import java.util.List;

/**
 * Profiles are identified by name. Implementations report additions and removals to the registered
 * listeners.
 */
public interface ProfileManager {

    /**
     * Returns the Profile with the given name or null if the profile does not exist.
     */
    Profile getProfile(String name);

    /**
     * Adds the profile into the profile storage.
     */
    Profile addProfile(Profile profile);

    /**
     * Removes the profile with the given name. No action if no such profile exists.
     */
    void deleteProfile(String name);


    /**
     * Returns all profiles currently known to the profile manager in no particular order.
     */
    List<Profile> getProfiles();

    /**
     * Adds a listener to ProfileManager events.
     */
    void addListener(ProfileManagerListener listener);

    /**
     * Removes a listener from ProfileManager events.
     */
    void removeListener(ProfileManagerListener listener);

}
