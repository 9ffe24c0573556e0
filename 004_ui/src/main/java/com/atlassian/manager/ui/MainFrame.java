/*
 * The single application window, whose title, size, content and stored settings come from a
 * MainFrameFactory. createInstance builds it on the event dispatch thread. The constructor
 * restores size and position from properties stored under the factory's key, registers icons, adds
 * the factory's content and loads Settings. Closing the window runs the exit action, and shutdown
 * writes settings, geometry and factory properties back before ending the JVM.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.deployment.DefaultProperties;
import com.atlassian.manager.icon.IconManager;
import com.atlassian.manager.icon.IconMapping;
import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.icon.map.grid.GridIconMap;
import com.atlassian.manager.icon.map.resource.ResourceIconMap;
import com.atlassian.manager.icon.map.resource.ResourceIconMapLocation;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame {
	private static MainFrame singleton = null;
	
	/**
	 * Must not be called on the event dispatch thread, because invokeAndWait refuses that. If the
	 * wait is interrupted, the flag is restored and the returned value may still be null.
	 */
	public static MainFrame createInstance(final MainFrameFactory factory) {
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					singleton = new MainFrame(factory);
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// A failure in the constructor surfaces as a RuntimeException carrying its cause.
			throw new RuntimeException(e.getCause());
		}
		return singleton;
	}
	
	public static MainFrame getInstance() {
		return singleton;
	}
	
	private DefaultProperties properties;
	private MainFrameFactory factory; 
	
	private MainFrame(MainFrameFactory factory) throws HeadlessException {
		super(factory.getTitle());
		this.factory = factory;
		Dimension size = factory.getSize();
		setMinimumSize(size);
		setResizable(factory.isResizable());
		properties = new DefaultProperties(factory.getKey());
		properties.load();
		if (factory.isResizable()) {
			// Only a resizable window reuses a stored size. For example, key "main" reads
			// main.width and main.height and falls back to the factory size; a fixed window always
			// takes the factory size.
			setSize(properties.getPropertyInt(factory.getKey()+".width", (int)size.getWidth()), properties.getPropertyInt(factory.getKey()+".height", (int)size.getHeight()));
		} else {
			setSize(factory.getSize());
		}
		// Position is restored whether or not the window is resizable.
		setLocation(properties.getPropertyInt(factory.getKey()+".x", 15), properties.getPropertyInt(factory.getKey()+".y", 15));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				ActionManager.getAction("action.exit").actionPerformed(null);
			}
		});
		// Swing itself does nothing on close, so the exit action, run with a null event, alone
		// decides what closing does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addComponents();
		// Loaded after the components are added, and only when saving is on; otherwise Settings
		// keeps its built-in defaults.
		if (Settings.getInstance().isSaveSettings()) Settings.getInstance().load(properties);
	}
	
	/**
	 * Order matters: all values, including the factory's own, are written into properties before
	 * the single save. Then the window is disposed and the JVM exits with status 0, so no code
	 * after this call runs.
	 */
	public void shutdown() {
		if (Settings.getInstance().isSaveSettings()) Settings.getInstance().save(properties);
		properties.setPropertyInt(factory.getKey()+".width",  getWidth());
		properties.setPropertyInt(factory.getKey()+".height", getHeight());
		properties.setPropertyInt(factory.getKey()+".x",      getLocation().x);
		properties.setPropertyInt(factory.getKey()+".y",      getLocation().y);
		factory.updateProperties(properties);
		properties.save();
		dispose();
		System.exit(0);
	}
	
	private void addComponents() {
		setupIconManager();
		factory.addComponents(getContentPane(), properties);
	}
	
	/**
	 * Registers icon maps and the mappings that point into them by map name. "shadow" serves type
	 * and toolbar icons and "applications" serves the application logos. Each mapping key is a
	 * Types constant or an icons.* key.
	 */
	private IconManager setupIconManager() {
		IconManager manager = Icons.getInstance();
		manager.addIconMap("grid1", new GridIconMap(4, 0, 4, 4, 32, 32, "icons2.jpg"));
		manager.addIconMap("shadow", new ResourceIconMap("shadow"));
		manager.addIconMapping(Types.TYPE_SERVER,      new IconMapping("shadow", new ResourceIconMapLocation("server_connection.jpg")));
		manager.addIconMapping(Types.TYPE_CONNECTIONS, new IconMapping("shadow", new ResourceIconMapLocation("earth.png")));
		manager.addIconMapping(Types.TYPE_UNKNOWN,     new IconMapping("shadow", new ResourceIconMapLocation("unknown.png")));
		manager.addIconMapping(Types.TYPE_PROFILE,     new IconMapping("shadow", new ResourceIconMapLocation("cabinet.png")));
		manager.addIconMapping(Types.TYPE_LOCAL,     		 new IconMapping("shadow", new ResourceIconMapLocation("home.png")));
		manager.addIconMapping("icons.server.add",     new IconMapping("shadow", new ResourceIconMapLocation("server_add.png")));
		manager.addIconMapping("icons.server.delete",  new IconMapping("shadow", new ResourceIconMapLocation("server_delete.png")));
		manager.addIconMapping("icons.enabled",        new IconMapping("shadow", new ResourceIconMapLocation("bullet_ball_green.png")));
		manager.addIconMapping("icons.disabled",       new IconMapping("shadow", new ResourceIconMapLocation("bullet_ball_grey.png")));
		manager.addIconMap("applications", new ResourceIconMap("applications"));
		manager.addIconMapping(Types.TYPE_CONFLUENCE,  new IconMapping("applications", new ResourceIconMapLocation("logo_confluence_white.png")));
		manager.addIconMapping(Types.TYPE_BAMBOO,      new IconMapping("applications", new ResourceIconMapLocation("logo_bamboo_white.png")));
		manager.addIconMapping(Types.TYPE_CROWD,       new IconMapping("applications", new ResourceIconMapLocation("logo_crowd_white.png")));
		manager.addIconMapping(Types.TYPE_JIRA,        new IconMapping("applications", new ResourceIconMapLocation("logo_jira_white.png")));
		return manager;
	}
}
