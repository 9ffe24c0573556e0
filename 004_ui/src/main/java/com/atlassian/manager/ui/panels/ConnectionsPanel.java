/*
 * Builds the connection browser: a scrolling list of connections with a column of add and delete
 * icon buttons beside it. Cells are drawn by the default renderer and then passed to a shared
 * TypeRenderer. A mouse click on the list tells TypeActions which class is selected. Each button
 * wraps an action from ActionManager in a DefaultAction that forwards the event to the inherited
 * callback. The add button passes the ConnectionList, and the delete button passes the list's
 * current selection.
 */
package com.atlassian.manager.ui.panels;

import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.ui.ActionManager;
import com.atlassian.manager.ui.ConnectionList;
import com.atlassian.manager.ui.DefaultAction;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.TypeActions;
import com.atlassian.manager.ui.TypeRenderer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ConnectionsPanel extends AbstractPanel<ConnectionList> {
   /**
    * One renderer instance is shared by every cell of every list this panel builds.
    */
   private final TypeRenderer typeRenderer = new TypeRenderer(Icons.getInstance());

   @Override
   public JPanel getPanel(ConnectionList data) {
      // Final so the mouse listener and the delete button can read the live selection.
      final JList list = new JList(data);

      list.setCellRenderer(new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(
                 JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call applies the standard selection and focus colours to this label before
            // typeRenderer decorates it, so highlighting is kept.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            return typeRenderer.render(this, value);
         }
      });

      list.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Nothing may be selected, for example when the list is empty, so the null check
            // avoids calling getClass on null.
            Object selected = list.getSelectedValue();
            if (selected != null) {
               TypeActions.getInstance().setActionsForClass(selected.getClass());
            }
         }
      });

      JPanel p = new JPanel();
      p.setLayout(new GridBagLayout());
      GridBagHelper h = new GridBagHelper();

      h.c.fill = GridBagConstraints.BOTH;
      h.c.insets = new Insets(15, 0, 0, 0);
      // The list takes all extra space, with weights of 1 in both directions; the 15 pixel top
      // inset matches the button column's.
      p.add(new JScrollPane(list), h.xywxwy(0, 0, 1D, 1D));

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());
      h.c.fill = GridBagConstraints.HORIZONTAL;
      h.c.insets = new Insets(0, 0, 5, 0);
      // The 5 pixel bottom inset separates the add button from the delete button below it.
      buttonPanel.add(createAddButton("icons.server.add", "action.connection.add", data), h.xywxwy(0, 0, 1D, 0D));

      h.c.insets = new Insets(0, 0, 0, 0);
      buttonPanel.add(createDeleteButton("icons.server.delete", "action.connection.delete", list), h.xywxwy(0, 1, 1D, 0D));

      h.c.anchor = GridBagConstraints.NORTH;
      h.c.insets = new Insets(15, 5, 0, 0);
      // Weights of 0 keep the button column at its preferred size, anchored to the top and 5
      // pixels right of the list.
      p.add(buttonPanel, h.xywxwy(1, 0, 0D, 0D));
      return p;
   }

   /**
    * The wrapper passes the whole ConnectionList to the callback, not a selected item.
    */
   private JButton createAddButton(String iconKey, String actionKey, final ConnectionList data) {
      Action wrapper = new DefaultAction(ActionManager.getAction(actionKey)) {
         @Override
         public void actionPerformed(ActionEvent event) {
            callback.actionPerformed(event, data);
         }
      };

      return newButton(iconKey, wrapper);
   }

   private JButton newButton(String iconKey, Action wrapper) {
      // Clearing NAME leaves an icon-only button; JButton prefers LARGE_ICON_KEY over SMALL_ICON
      // for its icon.
      wrapper.putValue(Action.NAME, null);
      wrapper.putValue(Action.LARGE_ICON_KEY, Icons.getIcon(iconKey));
      return new JButton(wrapper);
   }

   private JButton createDeleteButton(String iconKey, String actionKey, final JList data) {
      Action wrapper = new DefaultAction(ActionManager.getAction(actionKey)) {
         @Override
         public void actionPerformed(ActionEvent event) {
            // The selection is read at click time, so the callback gets whatever is selected then,
            // which may be null.
            callback.actionPerformed(event, data.getSelectedValue());
         }
      };

      return newButton(iconKey, wrapper);
   }
}
