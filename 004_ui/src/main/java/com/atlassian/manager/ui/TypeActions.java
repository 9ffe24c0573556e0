/*
 * Decides which actions are enabled for the type of the selected item. Each registered class lists
 * action keys. setActionsForClass gathers the lists of every registered class that the given class
 * is or extends, and passes them to ActionManager, which disables the rest.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.profile.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeActions {
	private static final TypeActions singleton = new TypeActions();
	
	public static TypeActions getInstance() {return singleton;}
	
	private final Map<Class, String[]> actions = new HashMap<Class, String[]>();
	
	public TypeActions() {
		actions.put(ConnectionList.class, new String[]{"action.connection.add",   "action.exit"});
		actions.put(Connection.class,     new String[]{"action.connection.delete", 	"action.profile.add", 	"action.exit"});
		actions.put(Profile.class,        new String[]{"action.profile.delete", "action.exit"});
	}
	
	public void setActionsForClass(Class c) {
		// A null class leaves every action as it was, and a class matching no entry disables them
		// all. Matching several entries can repeat keys, which enableActions tolerates.
		if (c != null) {
			List<String> actionsToEnable = new ArrayList<String>();
			for (Map.Entry<Class, String[]> e : actions.entrySet()) {
				Class cc = e.getKey();
				String[] val = e.getValue();
				// True when c is cc or a subtype of it. For example, any Connection subtype
				// enables connection delete, profile add and exit, and disables the other three.
				if (cc.isAssignableFrom(c)) {
					actionsToEnable.addAll(Arrays.asList(val));
				}
			}
			ActionManager.enableActions(actionsToEnable.toArray(new String[actionsToEnable.size()]));
		}
	}
}
