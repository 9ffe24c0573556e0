/*
 * Wraps a menu bar with one File menu, which holds the exit action, in a panel, and stretches the
 * bar across the panel's full width.
 */
package com.atlassian.manager.ui.eval;

import com.atlassian.manager.ui.ActionManager;
import com.atlassian.manager.ui.Resources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Menu bar for the evaluator
 */
public class EvaluatorMenuBar extends JPanel
{

    private JMenuBar jMenuBar;

    public EvaluatorMenuBar()
    {
        addComponents();
    }


    /**
     * The bar fills the panel's width because of the horizontal fill and the nonzero horizontal
     * weight.
     */
    private void addComponents()
    {
        // Create bar
        jMenuBar = new JMenuBar();
        // Add menus
        jMenuBar.add(createFileMenu());
        // Lay out the content pane.
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0F;
        constraints.weighty = 1.0F;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        add(jMenuBar, constraints);
    }

    private JMenu createHelpMenu()
    {
        JMenu menu = new JMenu(Resources.getString("menu.help"));
        // Mnemonics are stored in the resources as numeric key codes; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        menu.setMnemonic(Integer.parseInt(Resources.getString("menu.help.mnemonic")));

        return menu;
    }

    private JMenu createFileMenu()
    {
        JMenu menu = new JMenu(Resources.getString("menu.file"));

        // The same numeric key-code rule applies as for the help menu.
        menu.setMnemonic(Integer.parseInt(Resources.getString("menu.file.mnemonic")));

        // Takes the exit action from ActionManager, the same source the evaluator window's exit
        // button uses.
        menu.add(ActionManager.getAction("action.exit"));

        return menu;
    }
}
