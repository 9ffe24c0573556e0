/*
 * Describes the window MainFrame builds: title, size, resizability, a key prefixing its stored
 * properties, its content, and extra properties to store at shutdown.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.deployment.ManagedProperties;

import java.awt.Container;
import java.awt.Dimension;

public interface MainFrameFactory {
	public String getKey();

	public void addComponents(Container container, ManagedProperties properties);
	
	public void updateProperties(ManagedProperties properties);
	
	public Dimension getSize();
	
	public boolean isResizable();
	
	public String getTitle();
}
