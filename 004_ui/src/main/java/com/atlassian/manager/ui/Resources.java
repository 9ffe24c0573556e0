package com.atlassian.manager.ui;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of both programs, from the bundle com/atlassian/manager/ui/messages.properties.
 */
public class Resources {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.atlassian.manager.ui.messages");
	
	public static String getString(String key) {
		return bundle.getString(key);
	}
	
	/**
	 * Fills {0}, {1}... of the text with the arguments, as MessageFormat does.
	 */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
	
	private Resources() {}
}
