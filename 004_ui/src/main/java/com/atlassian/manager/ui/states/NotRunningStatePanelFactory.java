/*
 * Builds the panel for a stopped connection: a labelled combo box of the connection's profiles
 * beside a start button. Pressing the button starts the connection with the selected profile's
 * name and sends its output to standard output. Each getPanel call builds new components, and the
 * start button is tied to the combo box made in that same call.
 */
package com.atlassian.manager.ui.states;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.SetWidthJLabel;
import com.atlassian.manager.ui.UIConstants;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class NotRunningStatePanelFactory implements ConnectionStatePanelFactory
{
    private static final String PROFILES = "notrunning.profiles";
    private static final String START = "notrunning.start";

    /**
     * Holds the combo box from the most recent getPanel call. Each start button reads its own
     * panel's.
     */
    private JComboBox profileList;

    public String getDescription(Connection connection)
    {
        return Resources.getString("connection.state.notrunning");
    }

    public JPanel getPanel(final Connection c)
    {
        JPanel panel = new JPanel(new GridBagLayout());

        List<Profile> profiles = c.getProfileManager().getProfiles();

        // The box holds the profiles as listed at this call, so profiles added later appear only
        // when a new panel is built.
        this.profileList = new JComboBox(profiles.toArray());
        // Shows each profile by its name. A null value, as in an empty box, keeps the text the
        // default renderer already set.
        this.profileList.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null)
                {
                    setText(((Profile)value).getName());
                }
                return this;
            }
        });

        GridBagHelper h = new GridBagHelper();

        h.c.fill = GridBagConstraints.NONE;
        h.c.anchor = GridBagConstraints.WEST;
        h.c.insets = new Insets(0, 5, 0, 5);

        panel.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(PROFILES), JLabel.RIGHT), h.xywx(1, 1, 0.0));

        JPanel subpanel = new JPanel();
        subpanel.add(this.profileList);
        subpanel.add(createStartButton(c, this.profileList));
        // The insets go back to zero before the subpanel is added, so only the label gets the
        // 5-pixel side padding.
        h.c.insets = new Insets(0, 0, 0, 0);
        panel.add(subpanel, h.xywx(2, 1, 1.0));

        return panel;
    }

    private JButton createStartButton(final Connection c, final JComboBox profiles)
    {
        JButton button = new JButton(Resources.getString(START));
        // The selection is read when the button is clicked, not when it is built, and start
        // receives the profile's name rather than the Profile object.
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The combo box is empty when the profile manager has none, and then nothing starts.
                if (profiles.getSelectedItem() != null)
                    c.start(((Profile)profiles.getSelectedItem()).getName(), System.out);
            }
        });
        return button;
    }
}
