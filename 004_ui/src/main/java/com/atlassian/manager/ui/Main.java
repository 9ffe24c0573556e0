/*
 * Starts the application: it registers a download listener, tries the Plastic3D look and feel, and
 * opens the main frame with a connection factory. That factory always yields one local connection
 * whose profiles come from a file under the user's home directory. On save, it writes that
 * connection's profiles back to the same file.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.LocalConnection;
import com.atlassian.manager.profile.xml.XMLProfileManager;
import com.atlassian.manager.ui.manager.ManagerMainFrameFactory;
import com.atlassian.manager.util.DebugDownloadListener;
import com.atlassian.manager.util.URLDownloader;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

public class Main {
	private static final String CONNECTIONS_FILE = SystemUtils.USER_HOME+"/.aam/connections.xml";
	private static final String PROFILES_FILE = SystemUtils.USER_HOME+"/.aam/profiles.xml";
	private static final String LOCAL_CONNECTION = "Local Connection";
	
	public static void main(String[] args) {
		URLDownloader.addStaticListener(new DebugDownloadListener());
		try {
			UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		} catch (Exception e) {
			// don't need to do anything as it will fallback to default
		}
		ManagerMainFrameFactory factory = new ManagerMainFrameFactory(new ConnectionFactory() {
			public List<Connection> getConnections() {
				List<Connection> connections = new ArrayList<Connection>();
				File profilesFile = new File(PROFILES_FILE);
				try {
					// Without the file, an empty XMLProfileManager stands in, so a first run still
					// gets a local connection.
					connections.add(new LocalConnection(LOCAL_CONNECTION, new XMLProfileManager(new FileInputStream(profilesFile))));
				} catch (FileNotFoundException e) {
					connections.add(new LocalConnection(LOCAL_CONNECTION, new XMLProfileManager()));
				}
				return connections;
			}
			public void saveConnections(List<Connection> connections) {
				Connection localConnection = null;
				// Only the first connection named LOCAL_CONNECTION is saved; if none exists,
				// nothing is written.
				for (Connection c : connections) {
					if (c.getName().equals(LOCAL_CONNECTION)) {
						localConnection = c;
						break;
					}
				}
				if (localConnection != null) {
					File profilesFile = new File(PROFILES_FILE);
					// The cast requires that connection's profile manager to be an
					// XMLProfileManager.
					XMLProfileManager xml = (XMLProfileManager)localConnection.getProfileManager();
					try {
						// on a first run ~/.aam does not exist yet
						profilesFile.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(profilesFile);
						xml.save(out);
						out.close();
					} catch (IOException e) {
						// A write failure is only reported on standard error, and the caller
						// carries on.
						System.err.println("Could not save local profiles [ "+PROFILES_FILE+" ]");
					}
				}
			}
		});
		// Blocks until the frame is built on the event dispatch thread, then shows it.
		MainFrame.createInstance(factory).setVisible(true);
	}
}
