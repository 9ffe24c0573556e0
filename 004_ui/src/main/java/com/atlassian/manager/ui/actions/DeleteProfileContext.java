/*
 * Holds, in final fields, the profile to delete and the connection whose profile manager it is
 * removed from; ProfileDeleteCallback casts its context object to this type and reads both.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.profile.Profile;

/**
 * <p/>
 * A simple bean that holds the context for profile deletion
 */
public class DeleteProfileContext
{

    private final Profile profile;

    private final Connection connection;

    public DeleteProfileContext(Profile profile, Connection connection)
    {
        this.profile = profile;
        this.connection = connection;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public Connection getConnection()
    {
        return connection;
    }
}
