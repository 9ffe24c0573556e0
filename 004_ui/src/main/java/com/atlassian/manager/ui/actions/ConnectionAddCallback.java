/*
 * Adding a connection only shows a confirm dialog over the main frame, naming the context by its
 * string form; the user's answer is ignored.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * <p/>
 * Action callback for adding a connection
 */
public class ConnectionAddCallback extends AbstractActionCallback
{

    public void actionPerformed(ActionEvent event, Object context)
    {
        JOptionPane.showConfirmDialog(MainFrame.getInstance(), "Add Connection: " + context);
    }

}
