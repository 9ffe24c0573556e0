/*
 * Deleting a connection only shows a confirm dialog over the main frame, naming the context by its
 * string form; the answer is ignored and nothing is removed.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * <p/>
 * Action callback for deleting a connection
 */
public class ConnectionDeleteCallback extends AbstractActionCallback
{

    public void actionPerformed(ActionEvent event, Object context)
    {
        JOptionPane.showConfirmDialog(MainFrame.getInstance(), "Delete Connection: " + context);
    }

}
