/*
 * Fills the "manager" main window with a menu bar, a horizontal split of navigator tree and detail
 * panel, and a status bar, stacked in a grid bag. The navigator is filled from the
 * ConnectionFactory's connections. Every tree model event writes the navigator's full connection
 * list back through the factory. The divider position is read from the "main.split" property
 * (default 150) and saved by updateProperties, which reads splitPane and so must only run after
 * addComponents.
 */
package com.atlassian.manager.ui.manager;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.deployment.ManagedProperties;
import com.atlassian.manager.ui.ConnectionFactory;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.MainFrameFactory;
import com.atlassian.manager.ui.StatusBar;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeModelEvent;

public class ManagerMainFrameFactory implements MainFrameFactory
{
    private ConnectionFactory connectionFactory;
    private JSplitPane splitPane;
    private JPanel menuBar;
    private MainPanel mainPanel;

    public ManagerMainFrameFactory(ConnectionFactory connectionFactory)
    {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Identifies this frame layout among MainFrameFactory implementations.
     */
    public String getKey()
    {
        return "manager";
    }

    public void addComponents(Container container, ManagedProperties managedProperties)
    {

        final NavigatorPanel navigatorPanel = new NavigatorPanel();
        menuBar = new ManagerMenuBar(navigatorPanel);
        // Registered before the saved connections are loaded, so each loaded connection fires an
        // insert event and triggers a save of the list as it grows.
        navigatorPanel.getTree().getModel().addTreeModelListener(new TreeModelAdapter()
        {
            public void treeNodesChanged(TreeModelEvent treeModelEvent)
            {
                connectionFactory.saveConnections(navigatorPanel.getConnections());
            }

            public void treeNodesInserted(TreeModelEvent treeModelEvent)
            {
                connectionFactory.saveConnections(navigatorPanel.getConnections());
            }

            public void treeNodesRemoved(TreeModelEvent treeModelEvent)
            {
                connectionFactory.saveConnections(navigatorPanel.getConnections());
            }

            public void treeStructureChanged(TreeModelEvent treeModelEvent)
            {
                connectionFactory.saveConnections(navigatorPanel.getConnections());
            }
        });
        // Created before the connections are added so its selection listener is in place; each
        // addConnection selects the new connection, so the last one loaded ends up shown.
        mainPanel = new MainPanel(navigatorPanel);
        List<Connection> list = connectionFactory.getConnections();
        for (Connection connection : list)
        {
            navigatorPanel.addConnection(connection);
        }


        StatusBar statusBar = new StatusBar();

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigatorPanel, mainPanel);
        // Falls back to 150 pixels when the property is not set.
        splitPane.setDividerLocation(managedProperties.getPropertyInt("main.split", 150));


        container.setLayout(new GridBagLayout());

        GridBagHelper helper = new GridBagHelper();
        // The fill is set on the helper's shared constraints before each add; only the split pane
        // fills in both directions.
        helper.c.fill = GridBagConstraints.HORIZONTAL;
        container.add(menuBar, helper.xywxwy(0, 0, 1.0, 0.0));
        helper.c.fill = GridBagConstraints.BOTH;
        container.add(splitPane, helper.xywxwy(0, 1, 1.0, 1.0));
        helper.c.fill = GridBagConstraints.HORIZONTAL;
        container.add(statusBar, helper.xywxwy(0, 2, 0.0, 0.0));

        statusBar.setMessage("Initialized.");
    }

    public void updateProperties(ManagedProperties mp)
    {
        // Saves the divider position that the user left, so the next addComponents restores it.
        mp.setPropertyInt("main.split", splitPane.getDividerLocation());
    }

    public Dimension getSize()
    {
        // Fixed initial window size of 450 by 450 pixels.
        return new Dimension(450, 450);
    }

    public boolean isResizable()
    {
        return true;
    }

    public String getTitle()
    {
        return "Manager";
    }
}
