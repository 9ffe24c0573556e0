/*
 * Supplies the DataSource members other than getConnection, so a subclass only has to open
 * connections. The log writer and login timeout are only stored and handed back, and nothing here
 * reads them. Unwrapping succeeds only when this object already is an instance of the requested
 * interface.
 */
package com.atlassian.manager.jndi;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The DataSource members other than getConnection: a log writer, a login timeout and no wrapping.
 */
public abstract class AbstractDataSource implements DataSource
{

    private PrintWriter logWriter;
    private int loginTimeout;

    public PrintWriter getLogWriter() throws SQLException
    {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException
    {
        this.logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException
    {
        this.loginTimeout = seconds;
    }

    public int getLoginTimeout() throws SQLException
    {
        return loginTimeout;
    }

    /**
     * Throws on every call, since no java.util.logging parent logger is kept.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
