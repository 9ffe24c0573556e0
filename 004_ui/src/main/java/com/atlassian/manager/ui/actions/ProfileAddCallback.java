/*
 * Asks the user for a profile name and adds a new profile with that name to the connection passed
 * in as the context.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * <p/>
 * Action callback for adding a profile to a connection
 */
public class ProfileAddCallback extends AbstractActionCallback
{

    public void actionPerformed(ActionEvent event, Object context)
    {

        // The context must be a Connection, or the cast fails with ClassCastException.
        final Connection connection = (Connection) context;
        String profileName = JOptionPane.showInputDialog(MainFrame.getInstance(), "Add Connection to " + connection.getName() + "\nName:", "New Profile", JOptionPane.PLAIN_MESSAGE);
        // A cancelled dialog gives null, and isNotBlank also rejects empty or whitespace-only
        // names, so nothing is added in those cases.
        if (StringUtils.isNotBlank(profileName))
        {
            connection.getProfileManager().addProfile(new Profile(profileName));
        }

    }

}
