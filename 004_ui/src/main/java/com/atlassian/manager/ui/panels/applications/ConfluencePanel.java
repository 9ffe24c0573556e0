/*
 * Builds the Confluence settings form from a Confluence object as two titled sections and an OK
 * button, stacked vertically with GridBagLayout. The general section shows the home directory and
 * version. The admin section shows the license in a scrolling text area, followed by the admin
 * username and password. Each label has a fixed width and is right-aligned, and each value sits in
 * column 2 of its section. The OK button sits in a bottom row that absorbs the remaining height,
 * so both sections stay packed at the top.
 */
package com.atlassian.manager.ui.panels.applications;

import com.atlassian.manager.application.Confluence;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.SetWidthJButton;
import com.atlassian.manager.ui.SetWidthJLabel;
import com.atlassian.manager.ui.UIConstants;
import com.atlassian.manager.ui.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConfluencePanel extends AbstractPanel<Confluence> {
    private static final String SECTION_GENERAL = "confluence.section.general";
    private static final String SECTION_ADMIN = "confluence.section.admin";
    private static final String HOME = "confluence.home";
    private static final String LICENSE = "confluence.license";
    private static final String VERSION = "confluence.version";
    private static final String ADMIN_USERNAME = "confluence.admin.username";
    private static final String ADMIN_PASSWORD = "confluence.admin.password";


    @Override
    public JPanel getPanel(Confluence data) {
        JPanel p = new JPanel(new GridBagLayout());

        // h.c is mutated in place, so settings made here carry into later add calls until they are
        // overwritten further down.
        GridBagHelper h = new GridBagHelper();
        h.c.fill = GridBagConstraints.BOTH;
        h.c.anchor = GridBagConstraints.NORTHWEST;
        h.c.insets = new Insets(5, 5, 5, 5);

        JPanel generalSection = new JPanel(new GridBagLayout());
        generalSection.setBorder(BorderFactory.createTitledBorder(Resources.getString(SECTION_GENERAL)));
        // Label column weight 0 and value column weight 1, so only the fields widen when the panel
        // grows.
        generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(HOME), SwingConstants.RIGHT), h.xywx(1, 1, 0F));
        generalSection.add(new JTextField(data.getConfluenceHome()), h.xywx(2, 1, 1F));
        generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(VERSION), SwingConstants.RIGHT), h.xywx(1, 2, 0F));
        generalSection.add(new JTextField(data.getConfluenceVersion()), h.xywx(2, 2, 1F));

        JPanel adminSection = new JPanel(new GridBagLayout());
        adminSection.setBorder(BorderFactory.createTitledBorder(Resources.getString(SECTION_ADMIN)));
        SetWidthJLabel label = new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(LICENSE), SwingConstants.RIGHT);
        // Top alignment keeps the license label level with the first line of the multi-line text
        // area beside it.
        label.setVerticalAlignment(SwingConstants.TOP);
        adminSection.add(label, h.xywx(1, 1, 0F));
        // The text area asks for eight rows and one column, so its height is about eight lines and
        // its width comes from the grid.
        adminSection.add(new JScrollPane(new JTextArea(data.getConfluenceLicense(), 8, 1)), h.xywxwy(2, 1, 1F, 0F));
        // Weight 0 on the username and password fields does not shrink them; GridBagLayout gives a
        // column the largest weightx among its cells, and the license area in column 2 has 1.
        adminSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(ADMIN_USERNAME), SwingConstants.RIGHT), h.xywxwy(1, 2, 0, 0F));
        adminSection.add(new JTextField(data.getConfluenceAdminUsername()), h.xywxwy(2, 2, 0, 0F));
        adminSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(ADMIN_PASSWORD), SwingConstants.RIGHT), h.xywx(1, 3, 0F));
        adminSection.add(new JTextField(data.getConfluenceAdminPassword()), h.xywxwy(2, 3, 0, 0F));

        // Outer layout: sections fill horizontally with 5 pixel gaps above and below, and have
        // zero side insets.
        h.c.insets = new Insets(5, 0, 5, 0);
        h.c.fill = GridBagConstraints.HORIZONTAL;
        h.c.anchor = GridBagConstraints.NORTH;

        p.add(generalSection, h.xywxwy(1, 1, 1F, 0F));
        // Vertical weight 0 on both sections leaves all spare height to the button row.
        p.add(adminSection, h.xywxwy(1, 2, 1F, 0F));

        JButton okButton = new SetWidthJButton(UIConstants.WIDTH_BUTTON, Resources.getString("button.ok"));
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(okButton, BorderLayout.LINE_END);
        // This row has vertical weight 1 and soaks up extra height. LINE_END places the OK button
        // at the right in a left-to-right layout.
        p.add(buttonPanel, h.xywxwy(1, 3, 1F, 1F));
        return p;
    }
}
