/*
 * A card-layout panel that shows a detail view for whichever node is selected in the navigator
 * tree. Each supported node class maps to a Layer, which pairs a card name with a PanelWrapper. On
 * each selection, setLayerForType looks up the layer by the item's exact class, rebuilds that
 * wrapper's content (a heading plus the Panel's component), adds it again under its key and shows
 * that card. When a Connection is selected, refreshListener is attached to it and detached again
 * on the next selection, so that connection starting runs the same refresh.
 */
package com.atlassian.manager.ui.manager;

import com.atlassian.manager.application.Bamboo;
import com.atlassian.manager.application.Confluence;
import com.atlassian.manager.application.Crowd;
import com.atlassian.manager.application.JIRA;
import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionAdapter;
import com.atlassian.manager.connection.ConnectionListener;
import com.atlassian.manager.connection.LocalConnection;
import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.ConnectionList;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.TypeActions;
import com.atlassian.manager.ui.panels.ConnectionPanel;
import com.atlassian.manager.ui.panels.ConnectionsPanel;
import com.atlassian.manager.ui.panels.ProfilePanel;
import com.atlassian.manager.ui.panels.applications.BambooPanel;
import com.atlassian.manager.ui.panels.applications.ConfluencePanel;
import com.atlassian.manager.ui.panels.applications.CrowdPanel;
import com.atlassian.manager.ui.panels.applications.JIRAPanel;
import com.atlassian.manager.util.Named;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class MainPanel extends JPanel implements TreeSelectionListener
{
    /**
     * The layout of this panel; show() picks a card by the string key that each wrapper was added
     * under.
     */
    private final CardLayout cardLayout = new CardLayout();
    /**
     * Looked up with item.getClass(), so only these exact classes match; a subclass of any of them
     * finds no layer.
     */
    private Map<Class, Layer> layers = new HashMap<Class, Layer>();
    /**
     * The connection that refreshListener is attached to, or null when the last selected item was
     * not a Connection.
     */
    private Connection currentConnection = null;
    // shows the layer of a connection again when it is starting
    private final ConnectionListener refreshListener;


    private class Layer
    {
        // key to reference item
        public String key;
        // wrapping panel
        public PanelWrapper wrapper;

        /**
         * Builds its own wrapper with the same key, so one string is the card name, the resource
         * key for the heading and the icon key.
         */
        private Layer(String key, Panel panel)
        {
            this(key, new PanelWrapper(key, panel));
        }

        private Layer(String key, PanelWrapper wrapper)
        {
            this.key = key;
            this.wrapper = wrapper;
        }
    }

    /**
     * The component that sits in the card layout; its content is thrown away and rebuilt on each
     * setData call.
     */
    private class PanelWrapper extends JPanel
    {
        private String key;
        public Panel panel;

        public PanelWrapper(String key, Panel panel)
        {
            this.key = key;
            this.panel = panel;
        }

        /**
         * The heading is the localized text for key, or the item's own name when it is Named; for
         * example, an unnamed JIRA item is headed with the "type.jira" resource text.
         */
        public void setData(Object item)
        {
            String name = Resources.getString(key);

            if (item instanceof Named)
            {
                name = ((Named) item).getName();
            }

            JPanel sub = new JPanel();
            sub.setLayout(new BorderLayout());
            JLabel label = new JLabel(name);
            label.setIcon(Icons.getIcon(key));

            // Derives a bold 16-point font from the look and feel's label font, so the heading
            // follows the current theme.
            Font f = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16f);

            label.setFont(f);

            sub.add(label, BorderLayout.NORTH);

            JPanel sub2 = new JPanel();
            sub2.setLayout(new BorderLayout());
            // Panel is used raw, so the item is passed unchecked; the layer map sends each panel
            // only items of the class it was registered for.
            sub2.add(panel.getPanel(item), BorderLayout.CENTER);

            sub.add(sub2, BorderLayout.CENTER);
            // Puts a 15-pixel margin on every side of the heading and content.
            sub.setBorder(new EmptyBorder(15, 15, 15, 15));

            // clear self
            this.removeAll();
            // JPanel starts with FlowLayout, so BorderLayout is set here before the content is
            // added.
            this.setLayout(new BorderLayout());
            this.add(sub, BorderLayout.CENTER);
        }
    }

    public MainPanel(NavigatorPanel navigatorPanel)
    {
        ConnectionPanel connectionPanel = new ConnectionPanel();

        // Keys double as card names, resource keys and icon keys; ConnectionPanel is registered
        // for LocalConnection only.
        layers.put(LocalConnection.class, new Layer("type.local", connectionPanel));
        layers.put(Profile.class, new Layer("type.profile", new ProfilePanel()));
        layers.put(ConnectionList.class, new Layer("type.connections", new ConnectionsPanel()));

        layers.put(Confluence.class, new Layer("type.confluence", new ConfluencePanel()));
        layers.put(JIRA.class, new Layer("type.jira", new JIRAPanel()));
        layers.put(Crowd.class, new Layer("type.crowd", new CrowdPanel()));
        layers.put(Bamboo.class, new Layer("type.bamboo", new BambooPanel()));

        // CardLayout needs string constraints, so it is installed before the wrappers are added
        // under their keys.
        setLayout(cardLayout);
        // add all the layers...
        for (Map.Entry<Class, Layer> e : layers.entrySet())
        {
            // Each wrapper stays empty until its first setData call; which card shows before any
            // selection depends on the HashMap's iteration order.
            add(e.getValue().wrapper, e.getValue().key);
        }

        // Every selection change in the navigator now calls valueChanged.
        navigatorPanel.getTree().addTreeSelectionListener(this);

        this.refreshListener = new ConnectionAdapter()
        {
            // Re-running setLayerForType with the same connection detaches and re-attaches this
            // listener and rebuilds the connection's card.
            public void connectionStarting(Profile profile, Connection connection)
            {
                System.out.println("starting");
                MainPanel.this.setLayerForType(connection);
            }

            @Override
            public void connectionStarted(Connection connection)
            {
                System.out.println("started");
            }
        };

    }

    /**
     * The last path component is the newly selected node.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        setLayerForType(e.getPath().getLastPathComponent());
    }

    public void setLayerForType(Object item)
    {
        // Detaching first keeps refreshListener on at most one connection, and clearing the field
        // leaves none when the new item is not a Connection.
        if (currentConnection != null)
        {
            System.out.println("cleared from connection [ " + currentConnection + " ]");
            currentConnection.removeListener(refreshListener);
            currentConnection = null;

        }
        System.out.println("set type [ " + item + " ]");

        if (item instanceof Connection)
        {
            currentConnection = (Connection) item;
            currentConnection.addListener(refreshListener);
            System.out.println("added to connection [ " + currentConnection + " ]");
        }

        // Items whose class has no layer leave the shown card and the type actions unchanged.
        Class itemClass = item.getClass();
        Layer layer = layers.get(itemClass);

        if (layer != null)
        {
            // remove and re-add the wrapper so the card shows the new content
            remove(layer.wrapper);
            layer.wrapper.setData(item);
            add(layer.wrapper, layer.key);

            cardLayout.show(this, layer.key);

            // TypeActions' shared instance receives the exact class, and only when a layer was
            // found.
            TypeActions.getInstance().setActionsForClass(itemClass);
        }
    }
}
