/*
 * Notified when an ActionCallback's enabled state changes; DefaultAction implements it.
 */
package com.atlassian.manager.ui;

public interface ActionCallbackListener {
	public void setEnabled(boolean b);
}
