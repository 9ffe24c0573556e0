/*
 * Deletes a profile after a yes/no dialog: the context must be a DeleteProfileContext, whose
 * profile and connection names fill in the localized message, and on Yes the profile is removed by
 * its name through the connection's profile manager.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.ui.MainFrame;
import com.atlassian.manager.ui.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * <p/>
 * Action callback for profile deletion
 */
public class ProfileDeleteCallback extends AbstractActionCallback
{

    public void actionPerformed(ActionEvent event, Object context)
    {
        DeleteProfileContext ctx = (DeleteProfileContext) context;
        if (JOptionPane.showConfirmDialog(MainFrame.getInstance(), Resources.getString("delete.profile.confirm", ctx.getProfile().getName(), ctx.getConnection().getName()), Resources.getString("delete.profile.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            ctx.getConnection().getProfileManager().deleteProfile(ctx.getProfile().getName());
        }
    }
}
