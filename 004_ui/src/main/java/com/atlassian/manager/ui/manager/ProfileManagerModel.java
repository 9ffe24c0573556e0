/*
 * Presents connections and their profiles to Swing as a TreeModel rooted at a ConnectionList. The
 * hierarchy has three levels: connections, each connection's profiles kept in profileMap, and each
 * profile's applications read directly from the Profile. addConnection registers a
 * ProfileManagerListener on the connection, so later profile additions and removals update
 * profileMap and fire insert or remove events to the tree listeners. getChild, getChildCount and
 * getIndexOfChild throw RuntimeException for any other node type. valueForPathChanged does
 * nothing, so nodes cannot be edited in place.
 */
package com.atlassian.manager.ui.manager;

import com.atlassian.manager.application.Application;
import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.profile.ProfileManagerListener;
import com.atlassian.manager.ui.ConnectionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * the ProfileManager maps onto this
 */
public class ProfileManagerModel implements TreeModel
{
    /**
     * The copy-on-write list lets listeners be added or removed during a notification, since each
     * loop iterates a snapshot.
     */
    final private Collection<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();

    private final ConnectionList connections = new ConnectionList();
    /**
     * The root is the ConnectionList itself, so the methods below recognise it by identity.
     */
    private final Object root = connections;
    /**
     * A connection has an entry only while it has at least one profile; a missing key reads as
     * zero children.
     */
    private final Map<Connection, List<Profile>> profileMap = new HashMap<Connection, List<Profile>>();

    public ProfileManagerModel()
    {
    }

    public Object getRoot()
    {
        return root;
    }

    public Object getChild(Object parent, int index)
    {
        // Negative indexes give null; an index past the end throws IndexOutOfBoundsException from
        // List.get.
        if (index < 0)
        {
            return null;
        }

        if (parent == root)
        {
            return connections.getElementAt(index);
        }

        if (parent instanceof Connection)
        {
            return profileMap.get(parent) == null ? null : profileMap.get(parent).get(index);
        }
        else if (parent instanceof Profile)
        {
            return ((Profile) parent).getApplications().get(index);
        }
        else
        {
            throw new RuntimeException("unknown parent [ " + parent + " ]");
        }
    }

    public int getChildCount(Object parent)
    {
        if (parent == root)
        {
            return connections.getSize();
        }

        if (parent instanceof Connection)
        {
            return profileMap.get(parent) == null ? 0 : profileMap.get(parent).size();
        }
        else if (parent instanceof Profile)
        {
            return ((Profile) parent).getApplications().size();
        }
        else if (parent instanceof Application)
        {
            // Applications are always leaves.
            return 0;
        }
        else
        {
            throw new RuntimeException("unknown parent [ " + parent + " ]");
        }
    }

    public boolean isLeaf(Object parent)
    {
        // Derived from the count, so a connection or profile with no children draws as a leaf, and
        // an unknown node type throws.
        return getChildCount(parent) == 0;
    }

    public void valueForPathChanged(TreePath treePath, Object newValue)
    {

    }

    public int getIndexOfChild(Object parent, Object child)
    {
        if (parent == root)
        {
            // At the root, the child must be a Connection or the cast throws.
            return connections.indexOf((Connection) child);
        }

        if (parent instanceof Connection && child instanceof Profile)
        {
            // Returns -1 for a connection that has no profiles yet.
            return profileMap.get(parent) == null ? -1 : profileMap.get(parent).indexOf(child);
        }
        else if (parent instanceof Profile && child instanceof Application)
        {
            return ((Profile) parent).getApplications().indexOf(child);
        }
        else
        {
            throw new RuntimeException("unknown parent [ " + parent + " ] for child [ " + child + " ]");
        }
    }

    public void addTreeModelListener(TreeModelListener treeModelListener)
    {
        listeners.add(treeModelListener);
    }

    public void removeTreeModelListener(TreeModelListener treeModelListener)
    {
        listeners.remove(treeModelListener);
    }

    private void notifyTreeNodeInserted(TreePath path, int[] childIdx, Object[] children)
    {
        // One event object is shared by every listener.
        TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
        for (TreeModelListener listener : listeners)
        {
            listener.treeNodesInserted(tme);
        }
    }

    private void notifyTreeNodeRemoved(TreePath path, int[] childIdx, Object[] children)
    {
        TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
        for (TreeModelListener listener : listeners)
        {
            listener.treeNodesRemoved(tme);
        }
    }

    public ConnectionList getConnections()
    {
        return connections;
    }

    public void addConnection(final Connection connection)
    {
        synchronized (connections)
        {
            connections.add(connection);

            // add a local ProfileManagerListener that will notify TreeModelListeners
            // when elements are added/removed
            ProfileManagerListener listener = new ProfileManagerListener()
            {
                public void profileAdded(Profile profile)
                {
                    addProfile(connection, profile);
                    // The index is read after the profile is appended, so it is its position at
                    // the list's end; for example, a list of 2 gives index 2.
                    int index = getIndexOfChild(connection, profile);

                    notifyTreeNodeInserted(new TreePath(new Object[]{getRoot(), connection}), new int[]{index}, new Object[]{profile});
                }

                public void profileRemoved(Profile profile)
                {
                    // Holds the removed profile's former index, or null when the connection had no
                    // profile list.
                    int[] childidx = removeProfile(connection, profile);

                    notifyTreeNodeRemoved(new TreePath(new Object[]{getRoot(), connection}), childidx, new Object[]{profile});

                    profileMap.remove(profile);
                }
            };
            // The listener is registered before the existing profiles are copied in below.
            connection.getProfileManager().addListener(listener);

            // notify the TreeModel listeners the connection was inserted under the root
            notifyTreeNodeInserted(new TreePath(new Object[]{root}), new int[]{getIndexOfChild(root, connection)}, new Object[]{connection});

            // now try and add all the existing profiles for this connection (the connection
            // may already have existing Profiles)
            List<Profile> list = connection.getProfileManager().getProfiles();
            for (Profile p : list)
            {
                addProfile(connection, p);
            }
        }
    }

    private void addProfile(Connection connection, Profile p)
    {
        // The list is created on the first profile and put back into the map on every call.
        List<Profile> list = profileMap.get(connection);
        if (list == null)
        {
            list = new ArrayList<Profile>();
        }
        // Nothing checks for duplicates, so a profile added twice appears twice.
        list.add(p);
        profileMap.put(connection, list);
    }

    private int[] removeProfile(Connection connection, Profile p)
    {
        List<Profile> list = profileMap.get(connection);
        if (list != null)
        {
            // removed
            int index = list.indexOf(p);
            list.remove(p);

            // Removing the last profile drops the key, so the connection counts zero children
            // again.
            if (list.isEmpty())
            {
                profileMap.remove(connection);
            }
            else
            {
                profileMap.put(connection, list);
            }
            return new int[]{index};
        }
        else return null;
    }

}
