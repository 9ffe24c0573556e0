/*
 * Exits the application: with the confirm-close setting off, shutdown runs at once and no dialog
 * appears; otherwise a yes/no dialog is shown and only a Yes answer shuts the main frame down.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.ui.MainFrame;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.Settings;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * <p/>
 * The exit action callback
 */
public class ExitCallback extends AbstractActionCallback
{

    public void actionPerformed(ActionEvent event, Object context)
    {
        if (!Settings.getInstance().isConfirmClose() || JOptionPane.showConfirmDialog(MainFrame.getInstance(), Resources.getString("question.exit"), Resources.getString("question.exit.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            MainFrame.getInstance().shutdown();
        }
    }

}
