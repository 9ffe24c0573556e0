package com.atlassian.manager.jndi;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Hands every call to the wrapped driver. DriverManager only serves drivers whose class its caller
 * can see, so a driver loaded through another class loader is registered through this wrapper.
 */
public class JNDIDriverWrapper implements Driver
{

    private final Driver driver;

    public JNDIDriverWrapper(Driver driver)
    {
        this.driver = driver;
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        return driver.connect(url, info);
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        return driver.acceptsURL(url);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return driver.getPropertyInfo(url, info);
    }

    public int getMajorVersion()
    {
        return driver.getMajorVersion();
    }

    public int getMinorVersion()
    {
        return driver.getMinorVersion();
    }

    public boolean jdbcCompliant()
    {
        return driver.jdbcCompliant();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return driver.getParentLogger();
    }
}
