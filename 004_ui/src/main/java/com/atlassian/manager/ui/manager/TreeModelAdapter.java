/*
 * Implements all four TreeModelListener callbacks as empty methods, so an extending listener need
 * override only the tree events it reacts to.
 */
package com.atlassian.manager.ui.manager;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class TreeModelAdapter implements TreeModelListener
{
    public void treeNodesChanged(TreeModelEvent e)
    {
    }

    public void treeNodesInserted(TreeModelEvent e)
    {
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
    }

    /**
     * Swing sends this when a whole subtree is replaced; it is ignored like the other events.
     */
    public void treeStructureChanged(TreeModelEvent e)
    {
    }
}
