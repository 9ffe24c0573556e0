/*
 * Describes a connection as not connected, using the resource strings, and offers no panel:
 * getPanel returns null instead.
 */
package com.atlassian.manager.ui.states;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.ui.Resources;

import javax.swing.JPanel;

public class NotConnectedStatePanelFactory implements ConnectionStatePanelFactory
{
    public String getDescription(Connection connection)
    {
        return Resources.getString("connection.state.notconnected");
    }

    public JPanel getPanel(Connection data)
    {
        return null;
    }
}
