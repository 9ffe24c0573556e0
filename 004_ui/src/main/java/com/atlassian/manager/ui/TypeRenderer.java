/*
 * Fills a JLabel with the text and icon for a value: a connection list, connection, profile or
 * application. Text comes from Resources or the value's name, and icons come from the IconManager
 * under Types keys.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.application.Application;
import com.atlassian.manager.application.Bamboo;
import com.atlassian.manager.application.Confluence;
import com.atlassian.manager.application.Crowd;
import com.atlassian.manager.application.JIRA;
import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.LocalConnection;
import com.atlassian.manager.icon.IconManager;
import com.atlassian.manager.profile.Profile;

import javax.swing.JLabel;

public class TypeRenderer {
	private IconManager iconManager;
	
	public TypeRenderer(IconManager iconManager) {
		this.iconManager = iconManager;
	}
	
	public JLabel render(JLabel l, Object value) {
		
		// The checks are separate ifs, not a chain, so a value of several matching types takes the
		// text and icon of the last match. A value matching none leaves the label untouched.
		if (value instanceof Profile) {
			Profile p = (Profile)value;
			l.setText(p.getName());
			l.setIcon(iconManager.getIcon(Types.TYPE_PROFILE));
		}
		if (value instanceof ConnectionList) {
			l.setText(Resources.getString("tree.connections"));
			l.setIcon(iconManager.getIcon(Types.TYPE_CONNECTIONS));
		}
		if (value instanceof Connection) {
			Connection c = (Connection)value;
			l.setText(c.getName());
			// Local connections get the home icon key; all other connections get the server key.
			if (value instanceof LocalConnection) {
				l.setIcon(iconManager.getIcon(Types.TYPE_LOCAL));
			} else {
				l.setIcon(iconManager.getIcon(Types.TYPE_SERVER));
			}
		}
		
		if (value instanceof Application) {
			Application a = (Application)value;
			// A disabled application shows a disabled label, with its text and icon still set
			// below.
			l.setEnabled(a.isEnabled());
		}
		
		if (value instanceof Confluence) {
			l.setText(Resources.getString(Types.TYPE_CONFLUENCE));
			l.setIcon(iconManager.getIcon(Types.TYPE_CONFLUENCE));
		}
		if (value instanceof JIRA) {
			l.setText(Resources.getString(Types.TYPE_JIRA));
			l.setIcon(iconManager.getIcon(Types.TYPE_JIRA));
		}
		if (value instanceof Crowd) {
			l.setText(Resources.getString(Types.TYPE_CROWD));
			l.setIcon(iconManager.getIcon(Types.TYPE_CROWD));
		}
		if (value instanceof Bamboo) {
			l.setText(Resources.getString(Types.TYPE_BAMBOO));
			l.setIcon(iconManager.getIcon(Types.TYPE_BAMBOO));
		}
		return l;
	}
}
