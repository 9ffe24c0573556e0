/*
 * Puts a JMenuBar inside a JPanel so it can be laid out in a grid bag. Four menus are built in
 * order: File, Profile, Connection and Help. File holds shared actions taken directly from
 * ActionManager. Profile and Connection hold actions made by the navigator panel, so they act on
 * the tree's selection, and Help has no items. Each menu's label and mnemonic come from Resources,
 * and the mnemonic is parsed as an integer key code.
 */
package com.atlassian.manager.ui.manager;

import com.atlassian.manager.ui.ActionManager;
import com.atlassian.manager.ui.Resources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class ManagerMenuBar extends JPanel
{
    private JMenuBar jMenuBar;
    private final NavigatorPanel navigatorPanel;

    /**
     * The profile and connection items act on what is selected in the navigator's tree.
     */
    public ManagerMenuBar(NavigatorPanel navigatorPanel)
    {
        this.navigatorPanel = navigatorPanel;
        addComponents();
    }

    private void addComponents()
    {

        jMenuBar = new JMenuBar();
        jMenuBar.add(createFileMenu());
        jMenuBar.add(createProfileMenu());
        jMenuBar.add(createConnectionMenu());
        jMenuBar.add(createHelpMenu());

        // Horizontal fill with weightx 1.0 makes the menu bar span the panel's full width.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(jMenuBar, c);
    }

    private JMenu createHelpMenu()
    {
        // The Help menu is created with no items.
        JMenu menu = new JMenu(Resources.getString("menu.help"));
        // The mnemonic resource must be a decimal key code; a non-numeric value makes parseInt
        // throw NumberFormatException and constructing the menu bar fails.
        menu.setMnemonic(Integer.parseInt(Resources.getString("menu.help.mnemonic")));
        return menu;
    }

    private JMenu createProfileMenu()
    {
        JMenu menu = new JMenu(Resources.getString("menu.profile"));
        menu.setMnemonic(Integer.parseInt(Resources.getString("menu.profile.mnemonic")));

        // The ".name" suffix gives the menu bar labels such as "action.profile.add.name", separate
        // from the pop-up's ".popup" labels.
        menu.add(navigatorPanel.createAction("action.profile.add", ".name"));
        menu.add(navigatorPanel.createAction("action.profile.delete", ".name"));
        return menu;
    }

    private JMenu createConnectionMenu()
    {
        JMenu menu = new JMenu(Resources.getString("menu.connection"));

        menu.setMnemonic(Integer.parseInt(Resources.getString("menu.connection.mnemonic")));

        menu.add(navigatorPanel.createAction("action.connection.add", ".name"));
        menu.add(navigatorPanel.createAction("action.connection.delete", ".name"));

        return menu;
    }

    private JMenu createFileMenu()
    {
        JMenu menu = new JMenu(Resources.getString("menu.file"));
        menu.setMnemonic(Integer.parseInt(Resources.getString("menu.file.mnemonic")));

        // These actions come straight from ActionManager, so they get no selection context from
        // the navigator.
        menu.add(ActionManager.getAction("action.connect"));
        menu.addSeparator();
        menu.add(ActionManager.getAction("action.exit"));
        return menu;
    }
}
