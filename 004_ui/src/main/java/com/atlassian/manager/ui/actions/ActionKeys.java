/*
 * String keys naming the application's actions; each value is its constant's name in lower case
 * with underscores turned into dots, e.g. ACTION_PROFILE_ADD gives "action.profile.add".
 */
package com.atlassian.manager.ui.actions;

public class ActionKeys
{

    public static final String ACTION_EXIT = "action.exit";

    public static final String ACTION_CONNECT = "action.connect";

    public static final String ACTION_PROFILE_ADD = "action.profile.add";

    public static final String ACTION_PROFILE_DELETE = "action.profile.delete";

    public static final String ACTION_CONNECTION_ADD = "action.connection.add";

    public static final String ACTION_CONNECTION_DELETE = "action.connection.delete";

}
