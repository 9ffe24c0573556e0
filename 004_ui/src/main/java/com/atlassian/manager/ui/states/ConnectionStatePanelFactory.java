/*
 * Gives, for one connection state, the text describing a connection and the Swing panel shown for
 * it.
 */
package com.atlassian.manager.ui.states;

import com.atlassian.manager.connection.Connection;

import javax.swing.JPanel;

public interface ConnectionStatePanelFactory
{
    String getDescription(Connection connection);

    JPanel getPanel(Connection connection);
}
