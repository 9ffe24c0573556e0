/*
 * Behaviour behind an action key, run with an optional user object, with an enabled flag that
 * listeners follow.
 */
package com.atlassian.manager.ui;

import java.awt.event.ActionEvent;

public interface ActionCallback {
	public void actionPerformed(ActionEvent event, Object userObject);
	
	public boolean isEnabled();
	
	public void setEnabled(boolean b);
	
	public void addActionCallbackListener(ActionCallbackListener l);
}
