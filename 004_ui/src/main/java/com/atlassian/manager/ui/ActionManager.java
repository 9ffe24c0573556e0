/*
 * Maps action keys to shared callbacks and hands out Swing actions for them. The one instance
 * registers six callbacks. getAction wraps a callback in a fresh DefaultAction. enableActions
 * switches callbacks on or off, and that change reaches every action made from them through their
 * listener registration.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.ui.actions.ConnectCallback;
import com.atlassian.manager.ui.actions.ConnectionAddCallback;
import com.atlassian.manager.ui.actions.ConnectionDeleteCallback;
import com.atlassian.manager.ui.actions.ExitCallback;
import com.atlassian.manager.ui.actions.ProfileAddCallback;
import com.atlassian.manager.ui.actions.ProfileDeleteCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

public class ActionManager {
	/**
	 * Created when the class loads, so all six callbacks exist before any action is requested.
	 */
	private static ActionManager singleton = new ActionManager();
	
	public static ActionManager getInstance() {return singleton;}
	
	/**
	 * Returns null for an unregistered key. Each call makes a new DefaultAction, so several menu
	 * or toolbar items share one callback and its enabled state.
	 */
	public static Action getAction(String key) {
		ActionCallback callback = singleton.actions.get(key);
		return callback == null ? null : new DefaultAction(key, callback);
	}
	
	/**
	 * Every registered callback is set, not only the ones named. For example, {"action.exit"}
	 * enables exit and disables the other five. Names with no callback are ignored.
	 */
	public static void enableActions(String[] actions) {
		List<String> list = Arrays.asList(actions);
		for (Map.Entry<String, ActionCallback> e : singleton.actions.entrySet()) {
			if (list.contains(e.getKey())) e.getValue().setEnabled(true);
			else															  e.getValue().setEnabled(false);
		}
	}
	
	private final Map<String, ActionCallback> actions = new HashMap<String, ActionCallback>();
	
	private ActionManager() {
		putAction("action.connect",						new ConnectCallback());
		putAction("action.exit",							new ExitCallback());
		putAction("action.connection.add",		new ConnectionAddCallback());
		putAction("action.connection.delete",	new ConnectionDeleteCallback());
		putAction("action.profile.add",				new ProfileAddCallback());
		putAction("action.profile.delete",		new ProfileDeleteCallback());
	}
	
	private void putAction(String key, ActionCallback callback) {
		actions.put(key, callback);
	}
}
