/*
 * Builds the profile editor in two stacked titled sections. The general section has text fields
 * for name and work directory, filled from the profile, two empty port fields, and an OK button.
 * The applications section has one row per application in the profile. Each row pairs a type label
 * with an enabled or disabled icon, and a disabled application also gets a configure button. Type
 * labels come from resources through a map keyed by each application's exact runtime class, which
 * the constructor fills.
 */
package com.atlassian.manager.ui.panels;

import com.atlassian.manager.application.Application;
import com.atlassian.manager.application.Bamboo;
import com.atlassian.manager.application.Confluence;
import com.atlassian.manager.application.Crowd;
import com.atlassian.manager.application.JIRA;
import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.SetWidthJButton;
import com.atlassian.manager.ui.SetWidthJLabel;
import com.atlassian.manager.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ProfilePanel extends AbstractPanel<Profile> {
    private static final String SECTION_GENERAL = "profile.section.general";
    private static final String SECTION_APPLICATIONS = "profile.section.applications";
    private static final String NAME = "profile.name";
    private static final String WORKDIR = "profile.workdir";
    private static final String HTTPPORT = "profile.httpport";
    private static final String AJPPORT = "profile.ajpport";

    /**
     * Keys are exact classes; the lookup below uses getClass, so a subclass or any other
     * Application type gets a null resource key.
     */
    private Map<Class<? extends Application>, String> names = new HashMap<Class<? extends Application>, String>();


    /**
     * Fills the class to resource key map once per panel instance, before any getPanel call.
     */
    public ProfilePanel() {
        names.put(Confluence.class, "type.confluence");
        names.put(Crowd.class, "type.crowd");
        names.put(Bamboo.class, "type.bamboo");
        names.put(JIRA.class, "type.jira");
    }

    @Override
    public JPanel getPanel(Profile profile) {
        GridBagHelper h = new GridBagHelper();
        h.c.fill = GridBagConstraints.BOTH;
        h.c.anchor = GridBagConstraints.NORTHWEST;
        h.c.insets = new Insets(5, 5, 5, 5);

        JPanel p = new JPanel(new GridBagLayout());

        JPanel generalSection = new JPanel(new GridBagLayout());
        generalSection.setBorder(BorderFactory.createTitledBorder(Resources.getString(SECTION_GENERAL)));
        generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(NAME), SwingConstants.RIGHT), h.xywx(1, 1, 0F));
        // Set directly because xyw takes no weight argument; this value stays in effect for the
        // name and workdir fields.
        h.c.weightx = 1F;
        // A width of 3 spans columns 2 to 4, so this field lines up with the HTTP field, AJP label
        // and AJP field in row 3.
        generalSection.add(new JTextField(profile.getName()), h.xyw(2, 1, 3));
        generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(WORKDIR), SwingConstants.RIGHT), h.xywx(1, 2, 0F));
        generalSection.add(new JTextField(profile.getWorkDir()), h.xyw(2, 2, 3));
        generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(HTTPPORT), SwingConstants.RIGHT), h.xywx(1, 3, 0F));
        // The port fields start empty and are not filled from the profile; each field gets half
        // the row's extra width.
        generalSection.add(new JTextField(), h.xywx(2, 3, 0.5F));
        generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(AJPPORT), SwingConstants.RIGHT), h.xywx(3, 3, 0F));
        generalSection.add(new JTextField(), h.xywx(4, 3, 0.5F));

        JButton okButton = new SetWidthJButton(UIConstants.WIDTH_BUTTON, Resources.getString("button.ok"));
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(okButton, BorderLayout.EAST);
        // Column 4 of row 4, with BorderLayout.EAST pushing the button to the right edge under the
        // AJP field.
        generalSection.add(buttonPanel, h.xy(4, 4));

        JPanel applicationSection = new JPanel(new GridBagLayout());
        h.c.insets = new Insets(0, 0, 0, 0);
        applicationSection.setBorder(BorderFactory.createTitledBorder(Resources.getString(SECTION_APPLICATIONS)));

        // Grid row for the next application, one row per entry in the order getApplications
        // returns them.
        int row = 1;

        for (Application application : profile.getApplications()) {
            JPanel sub = new JPanel();
            sub.setBorder(new EmptyBorder(0, 0, 0, 0));
            sub.setLayout(new BorderLayout());
            JPanel sub2 = new JPanel();
            sub2.setBorder(new EmptyBorder(0, 0, 0, 0));
            sub2.setLayout(new FlowLayout());


            // An enabled application shows only its icon, while a disabled one also gets a
            // configure button next to the icon.
            if (application.isEnabled()) {
                sub2.add(new JLabel(Icons.getIcon("icons.enabled"), SwingConstants.LEFT), BorderLayout.WEST);
            } else {
                sub2.add(new JLabel(Icons.getIcon("icons.disabled"), SwingConstants.LEFT));
                sub2.add(new JButton(Resources.getString("button.configure")));
            }

            sub.add(sub2, BorderLayout.WEST);

            // Weight 0 keeps the label column fixed and weight 1 lets the status panel in column 2
            // take the extra width.
            h.c.weightx = 0;
            applicationSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(names.get(application.getClass())), SwingConstants.RIGHT), h.xy(1, row));
            h.c.weightx = 1;
            applicationSection.add(sub, h.xy(2, row));

            row++;
        }

        h.c.insets = new Insets(5, 0, 5, 0);
        h.c.fill = GridBagConstraints.HORIZONTAL;
        h.c.anchor = GridBagConstraints.NORTH;

        // Only the applications section has a vertical weight, so it takes any leftover height
        // below the general section.
        p.add(generalSection, h.xywxwy(1, 1, 1F, 0F));
        p.add(applicationSection, h.xywxwy(1, 2, 1F, 1F));
        return p;
    }
}
