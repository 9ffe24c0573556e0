package com.atlassian.manager.connection;

/**
 * These are the states a connection reports; LocalConnection uses every one except DISCONNECTED.
 */
public enum ConnectionState
{
    STOPPED, STARTING, RUNNING, STOPPING, DISCONNECTED;
}
