/*
 * Shows the connection, profile and application tree backed by ProfileManagerModel in a scroll
 * pane, with a right-click pop-up. Insert events from the model expand the parent and select the
 * first inserted child, so new connections and profiles become the selection. createAction wraps
 * shared ActionManager actions so that, when performed, they receive a context derived from the
 * current selection by getContext. The pop-up and the menu bar both use these actions. Connections
 * enter through addConnection, and getConnections hands the list back for saving.
 */
package com.atlassian.manager.ui.manager;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.icon.SizeIconManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.ActionManager;
import com.atlassian.manager.ui.DefaultAction;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.TypeRenderer;
import com.atlassian.manager.ui.actions.DeleteProfileContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NavigatorPanel extends JPanel
{
    private final JTree tree;
    private final JPopupMenu popup;
    private ProfileManagerModel model;
    private final TypeRenderer renderer;

    private final Log log = LogFactory.getLog(NavigatorPanel.class);

    public NavigatorPanel()
    {


        model = new ProfileManagerModel();

        // The pop-up actions read tree only when performed, so they can be built before tree is
        // assigned.
        this.popup = createPopup();
        this.tree = new JTree(model);
        this.model.addTreeModelListener(new TreeModelAdapter()
        {
            public void treeNodesInserted(TreeModelEvent e)
            {
                TreePath tp = e.getTreePath();
                tree.expandPath(tp);
                // Selecting the first inserted child also fires MainPanel's selection listener,
                // which shows that child's card.
                if (e.getChildren() != null && e.getChildren().length > 0)
                    tree.setSelectionPath(tp.pathByAddingChild(e.getChildren()[0]));
            }
        });

        // Tree icons are scaled to 16 by 16 pixels.
        this.renderer = new TypeRenderer(new SizeIconManager(16, 16, Icons.getInstance()));
        tree.setCellRenderer(new DefaultTreeCellRenderer()
        {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                // The default renderer sets selection colours and focus state on this label first;
                // then TypeRenderer receives the label, and its return value is what gets drawn.
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                return renderer.render(this, value);

            }
        });
        tree.addMouseListener(new MouseAdapter()
        {
            // Checked on both press and release because Swing reports the pop-up trigger on press
            // on some platforms and on release on others.
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    // Selects the node under the pointer first so the actions apply to it. A click
                    // on empty space yields a null path and keeps the selection, whose card is shown.
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (path != null)
                        tree.setSelectionPath(path);
                    popup.show(e.getComponent(),
                            e.getX(), e.getY());
                }
            }
        });
        tree.setBorder(new EmptyBorder(2, 2, 2, 2));

        JScrollPane s = new JScrollPane(tree);
        this.setLayout(new BorderLayout());
        this.add(s, BorderLayout.CENTER);

        // Keeps the split divider from squeezing the tree below 125 by 100 pixels.
        setMinimumSize(new Dimension(125, 100));
    }

    private JPopupMenu createPopup()
    {
        JPopupMenu popup = new JPopupMenu();

        // The ".popup" suffix selects pop-up labels, for example "action.profile.add.popup".
        popup.add(createAction("action.profile.add", ".popup"));
        popup.add(createAction("action.profile.delete", ".popup"));

        popup.addSeparator();

        popup.add(createAction("action.connection.add", ".popup"));
        popup.add(createAction("action.connection.delete", ".popup"));

        return popup;
    }

    /**
     * An action for the key that hands its callback the context of the tree's selection; the pop-up
     * and the menu bar share it. The label comes from the key plus the suffix, for example
     * "action.profile.add.popup".
     */
    public Action createAction(final String key, String nameSuffix)
    {
        // The context is resolved when the action fires, not when it is created, so one action
        // instance follows whatever is selected at click time.
        Action action = new DefaultAction(ActionManager.getAction(key))
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                actionPerformed(actionEvent, getContext(key));
            }
        };
        action.putValue(Action.NAME, Resources.getString(key + nameSuffix));
        return action;
    }

    /**
     * Maps the selection to the object an action needs; the action needs a selection to exist,
     * since tp is dereferenced.
     */
    private Object getContext(String key)
    {
        TreePath tp = tree.getSelectionPath();
        Object item = tp.getLastPathComponent();
        if ("action.profile.delete".equals(key))
        {
            // Profile deletion needs the owning connection too; the selected node must be a
            // Profile whose parent is a Connection, or the casts throw ClassCastException.
            Connection connection = (Connection) tp.getParentPath().getLastPathComponent();
            return new DeleteProfileContext((Profile) item, connection);
        }
        if ("action.connection.add".equals(key) && item instanceof Connection)
        {
            // For the path [root, connection], the count is 2 and index 0 is the root
            // ConnectionList, so the new connection goes under the root, as if the root were
            // selected.
            return tp.getPathComponent(tp.getPathCount() - 2); // use the parent of the connection instead
        }
        // Every other case acts on the selected node itself.
        return item;
    }

    public JTree getTree()
    {
        return tree;
    }

    public void addConnection(Connection connection)
    {
        // The model's insert event already reaches the listener above before the explicit expand
        // and select below.
        model.addConnection(connection);
        // now select the connection...
        TreePath path1 = new TreePath(new Object[]{model.getRoot()});
        // Expanding the root makes the connection row visible so that it can be selected.
        TreePath path2 = new TreePath(new Object[]{model.getRoot(), connection});
        tree.expandPath(path1);
        tree.setSelectionPath(path2);
    }

    public List<Connection> getConnections()
    {
        return model.getConnections().getConnections();
    }
}
