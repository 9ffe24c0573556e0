/*
 * String keys for buttons, dotted like the action and type keys.
 */
package com.atlassian.manager.ui;

public class Buttons {
	public static final String OK = "button.ok";
	public static final String CONFIGURE = "button.configure";
}
