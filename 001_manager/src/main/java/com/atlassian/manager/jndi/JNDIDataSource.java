/*
 * Opens JDBC connections through DriverManager for one configured URL and registers the driver on
 * the first request. The driver class is loaded and instantiated through the class loader passed
 * in, then registered wrapped in a JNDIDriverWrapper. Connections use the stored credentials
 * unless others are passed.
 */
package com.atlassian.manager.jndi;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JNDIDataSource extends AbstractDataSource
{

    private String url;
    private String username;
    private String password;
    private ClassLoader classLoader;
    private String driver;

    /**
     * Becomes true only after registration succeeds, so a driver that failed to load is tried
     * again on the next request.
     */
    private boolean registered = false;


    public JNDIDataSource(String driver, String url, String username, String password, ClassLoader classLoader)
    {
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;
        this.classLoader = classLoader;
    }

    /**
     * Attempt to establish a database connection.
     */

    public Connection getConnection() throws SQLException
    {
        return getConnection(username, password);
    }

    /**
     * Attempt to establish a database connection.
     *
     * @param username the database user on whose behalf the connection is
     *                 being made
     * @param password the user's password
     */

    public Connection getConnection(String username, String password)
            throws SQLException
    {
        registerDriver();
        // If either credential is null, both are dropped and only the URL is passed, so any user
        // and password must come from the URL or the driver's defaults.
        if (username == null || password == null)
        {
            return DriverManager.getConnection(url);
        }
        else
        {
            return DriverManager.getConnection(url, username, password);
        }
    }

    private void registerDriver() throws SQLException
    {
        if (!registered)
        {
            try
            {
                // load the driver through the given class loader and register it wrapped
                Class driverClass = Class.forName(driver, true, classLoader);
                // Needs an accessible no-argument constructor. A missing class or failed
                // instantiation becomes an SQLException that names the driver class but carries no
                // cause.
                Driver d = (Driver) driverClass.newInstance();
                DriverManager.registerDriver(new JNDIDriverWrapper(d));
                registered = true;
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("could not find driver " + driver);
            }
            catch (IllegalAccessException e)
            {
                throw new SQLException("could not create driver " + driver);
            }
            catch (InstantiationException e)
            {
                throw new SQLException("could not create driver " + driver);
            }
        }
    }
}
