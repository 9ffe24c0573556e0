/*
 * Holds user preferences for the whole program in one instance. Only confirmClose is stored and
 * restored through properties. saveSettings lives in memory and starts true, and MainFrame checks
 * it before loading or saving.
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.deployment.ManagedProperties;

public class Settings {
	private static final Settings singleton = new Settings();
	
	public static Settings getInstance() {return singleton;}
	
	
	/**
	 * Not written by save, so it resets to true on each start.
	 */
	private boolean saveSettings = true;
	private boolean confirmClose = true;
	
	
	public boolean isSaveSettings() {
		return saveSettings;
	}
	
	public void setSaveSettings(boolean saveSettings) {
		this.saveSettings = saveSettings;
	}
	
	public boolean isConfirmClose() {
		return confirmClose;
	}
	
	public void setConfirmClose(boolean confirmClose) {
		this.confirmClose = confirmClose;
	}
	
	public void load(ManagedProperties properties) {
		confirmClose = properties.getPropertyBoolean("settings.confirmclose");
	}
	
	public void save(ManagedProperties properties) {
		properties.setPropertyBoolean("settings.confirmclose", confirmClose);
	}
}
