/*
 * Builds the panel for a starting, running or stopping connection. The top row holds the profile
 * text and a stop button, and below it a log text area sits in a scroll pane that takes the
 * remaining space. A one-shot listener swaps the label's starting text for the running text when
 * the connection reports it has started. Each getPanel call creates a new text area and puts it in
 * the field.
 */
package com.atlassian.manager.ui.states;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionAdapter;
import com.atlassian.manager.connection.ConnectionState;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.SetWidthJLabel;
import com.atlassian.manager.ui.UIConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RunningStatePanelFactory implements ConnectionStatePanelFactory
{
    private static final String PROFILES = "running.profile";
    private static final String STOP = "running.stop";
    private static final String LOG = "running.log";

    /**
     * The text area of the newest panel; each panel gets its own, as a Swing component has one
     * parent.
     */
    private JTextArea logArea = new JTextArea();

    public String getDescription(Connection connection)
    {
        // Formats the running text with the active profile's name, so the connection must have a
        // profile whenever this factory is asked.
        return Resources.getString("connection.state.running", connection.getProfile().getName());
    }

    public JPanel getPanel(final Connection connection)
    {
        JPanel p = new JPanel(new GridBagLayout());
        logArea = new JTextArea();

        GridBagHelper h = new GridBagHelper();

        h.c.fill = GridBagConstraints.NONE;
        h.c.anchor = GridBagConstraints.WEST;
        h.c.insets = new Insets(0, 5, 0, 5);

        p.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(PROFILES), JLabel.RIGHT), h.xywx(1, 1, 0.0));

        JPanel subpanel = new JPanel();

        // Shows the running text once running, else the starting text until connectionStarted
        // replaces it.
        final JLabel descriptionLabel = new JLabel(Resources.getString(connection.getConnectionState() == ConnectionState.RUNNING ? "connection.state.running" : "connection.state.starting", connection.getProfile().getName()));
        
        subpanel.add(descriptionLabel);
        // A new listener is added on every getPanel call and removes itself at the next start.
        connection.addListener(new ConnectionAdapter()
        {
            // The new text is built from the connection captured when the panel was built, not
            // from the event's argument.
            public void connectionStarted(Connection c)
            {
                descriptionLabel.setText(Resources.getString("connection.state.running", connection.getProfile().getName()));    
                // Because the listener is gone after this, a later stop and restart does not
                // update this label again. A panel built afterwards registers its own listener.
                c.removeListener(this);
            }
        });
        subpanel.add(createStopButton(connection));
        h.c.insets = new Insets(0, 0, 0, 0);
        p.add(subpanel, h.xywx(2, 1, 1.0));

        // The log row brings back the side insets and fills in both directions. The label is
        // top-aligned so it stays level with the first log line as the area grows.
        h.c.insets = new Insets(0, 5, 0, 5);
        h.c.fill = GridBagConstraints.BOTH;

        SetWidthJLabel label = new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(LOG), JLabel.RIGHT);
        label.setVerticalAlignment(JLabel.TOP);

        p.add(label, h.xywxwy(1, 2, 0.0, 0.0));
        p.add(new JScrollPane(logArea), h.xywxwy(2, 2, 1.0, 1.0));

        return p;
    }

    private JButton createStopButton(final Connection c)
    {
        // Every click calls stop, whatever state the connection is in at that moment.
        JButton button = new JButton(Resources.getString(STOP));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                c.stop();
            }
        });
        return button;
    }

    /**
     * Returns BOTH, the same fill the log row of this panel uses.
     */
    public int getPanelFill()
    {
        return GridBagConstraints.BOTH;
    }
}
