/*
 * Loads and saves the connection list; Main supplies the implementation backed by a profiles file.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.connection.Connection;

import java.util.List;

public interface ConnectionFactory {
	public List<Connection> getConnections();
	
	public void saveConnections(List<Connection> connections);
}
