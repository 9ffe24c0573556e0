package com.atlassian.manager;

import com.atlassian.manager.jndi.JNDIDataSource;
import com.atlassian.manager.profile.Profile;

/**
 * Database of one application, read from the profile's "<prefix>.db.*" properties. Unset values
 * give an HSQLDB file database under the application's home, e.g. prefix "jira" and home "/w/h" give
 * "jdbc:hsqldb:file:/w/h/database/jira" bound at "java:comp/env/jdbc/jira".
 */
public class DatabaseSettings
{
	private final String jndiName;
	private final String type;
	private final String driver;
	private final String url;
	private final String username;
	private final String password;

	public DatabaseSettings(String prefix, Profile profile, String home)
	{
		this.jndiName = profile.getPropertyString(prefix + ".db.jndi", "java:comp/env/jdbc/" + prefix);
		this.type = profile.getPropertyString(prefix + ".db.type", "hsql");
		this.driver = profile.getPropertyString(prefix + ".db.driver", "org.hsqldb.jdbc.JDBCDriver");
		this.url = profile.getPropertyString(prefix + ".db.url", "jdbc:hsqldb:file:" + home + "/database/" + prefix);
		this.username = profile.getPropertyString(prefix + ".db.username", "sa");
		this.password = profile.getPropertyString(prefix + ".db.password", "");
	}

	/**
	 * The driver is loaded through the given class loader when the first connection is made.
	 */
	public JNDIDataSource getDataSource(ClassLoader classLoader)
	{
		return new JNDIDataSource(driver, url, username, password, classLoader);
	}

	public String getJndiName()
	{
		return jndiName;
	}

	public String getType()
	{
		return type;
	}

	public String getDriver()
	{
		return driver;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
