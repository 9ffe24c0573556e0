/*
 * Chooses the panel factory for a connection from its current state, through one shared instance
 * that holds a fixed state-to-factory map. The static helpers read the connection's state when
 * called and delegate to the chosen factory, so the text and panel they return follow the
 * connection as its state moves.
 */
package com.atlassian.manager.ui.states;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionState;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class ConnectionStateFactoryManager
{
    private static final ConnectionStateFactoryManager singleton = new ConnectionStateFactoryManager();

    public static ConnectionStateFactoryManager getInstance()
    {
        return singleton;
    }

    public static String getDescription(Connection connection)
    {
        return getInstance().getFactory(connection.getConnectionState()).getDescription(connection);
    }

    public static JPanel getPanel(Connection connection)
    {
        return getInstance().getFactory(connection.getConnectionState()).getPanel(connection);
    }

    private final Map<ConnectionState, ConnectionStatePanelFactory> factories = new HashMap<ConnectionState, ConnectionStatePanelFactory>();
    
    /**
     * STARTING, RUNNING and STOPPING each get a separate RunningStatePanelFactory instance, so the
     * text area field each one keeps is not shared between those states.
     */
    public ConnectionStateFactoryManager()
    {
        factories.put(ConnectionState.STOPPED, new NotRunningStatePanelFactory());
        factories.put(ConnectionState.STARTING, new RunningStatePanelFactory());
        factories.put(ConnectionState.RUNNING, new RunningStatePanelFactory());
        factories.put(ConnectionState.STOPPING, new RunningStatePanelFactory());
    }

    /**
     * Returns null for any state that was not put into the map in the constructor.
     */
    public ConnectionStatePanelFactory getFactory(ConnectionState state)
    {
        return factories.get(state);
    }
}
