/*
 * Type keys used both as icon mapping keys in MainFrame and as resource keys for labels in
 * TypeRenderer.
 */
package com.atlassian.manager.ui;

public class Types {
	public static final String TYPE_SERVER = "type.server";
	public static final String TYPE_PROFILE = "type.profile";
	public static final String TYPE_LOCAL = "type.local";
	public static final String TYPE_CONNECTIONS = "type.connections";
	public static final String TYPE_CONFLUENCE = "type.confluence";
	public static final String TYPE_JIRA = "type.jira";
	public static final String TYPE_CROWD = "type.crowd";
	public static final String TYPE_BAMBOO = "type.bamboo";
	public static final String TYPE_UNKNOWN = "type.unknown";
	
	/**
	 * Private, since the class only holds constants.
	 */
	private Types() {}
}
