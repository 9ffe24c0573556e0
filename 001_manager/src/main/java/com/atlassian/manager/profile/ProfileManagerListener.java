/*
 * Callbacks a ProfileManager sends after profiles are added or removed.
 */
package com.atlassian.manager.profile;

public interface ProfileManagerListener {

    public void profileAdded(Profile profile);

    public void profileRemoved(Profile profile);

}
