/*
 * Builds a detail view for one connection as two stacked titled sections laid out with
 * GridBagLayout. The top section shows the connection type, read from resources keyed by the
 * connection's runtime class name, and a state description from ConnectionStateFactoryManager. The
 * bottom section wraps whatever panel the state factory supplies for the connection. It is added
 * only when that panel is non-null.
 */
package com.atlassian.manager.ui.panels;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.SetWidthJLabel;
import com.atlassian.manager.ui.UIConstants;
import com.atlassian.manager.ui.states.ConnectionStateFactoryManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConnectionPanel extends AbstractPanel<Connection> {
   private static final String SECTION_GENERAL = "connection.section.general";
   private static final String TYPE = "connection.type";
   private static final String STATE = "connection.state";
   private static final String HOST = "connection.host";
   private static final String PORT = "connection.port";
   private static final String PASSWORD = "connection.password";

   @Override
   public JPanel getPanel(Connection connection) {
      // Changes to h.c persist across later add calls, so each block below sets only what differs
      // from the one before it.
      GridBagHelper h = new GridBagHelper();
      h.c.fill = GridBagConstraints.BOTH;
      h.c.anchor = GridBagConstraints.NORTHWEST;
      h.c.insets = new Insets(5, 5, 5, 5);

      JPanel p = new JPanel(new GridBagLayout());

      JPanel generalSection = new JPanel(new GridBagLayout());
      generalSection.setBorder(BorderFactory.createTitledBorder(Resources.getString(SECTION_GENERAL)));
      generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(TYPE), SwingConstants.RIGHT), h.xywx(1, 1, 0F)); 
      // The fully qualified class name is the resource key, so the text depends on the concrete
      // Connection subclass; a null connection fails here.
      generalSection.add(new JLabel(Resources.getString(connection.getClass().getName())), h.xywx(3, 1, 1F));
      generalSection.add(new SetWidthJLabel(UIConstants.WIDTH_LABEL, Resources.getString(STATE), SwingConstants.RIGHT), h.xywx(1, 2, 0F)); 
      generalSection.add(new JLabel(ConnectionStateFactoryManager.getDescription(connection)), h.xywx(3, 2, 1F));

      JPanel connectionSection = new JPanel(new GridBagLayout());
      connectionSection.setBorder(BorderFactory.createTitledBorder(Resources.getString(connection.getClass().getName())));
      // Zero insets let the embedded connection panel sit flush inside its titled border.
      h.c.insets = new Insets(0, 0, 0, 0);
      JPanel connectionPanel = ConnectionStateFactoryManager.getPanel(connection);
      // The factory may return null, in which case the titled section stays empty.
      if (connectionPanel != null) {
         connectionSection.add(connectionPanel, h.xywxwy(1, 1, 1F, 1F));
      }
      
      h.c.insets = new Insets(5, 0, 5, 0);
      h.c.fill = GridBagConstraints.HORIZONTAL;
      h.c.anchor = GridBagConstraints.NORTH;

      p.add(generalSection, h.xywxwy(1, 1, 1F, 0F));
      
      // Same null check as above, so an empty titled box is never added to the outer panel.
      if (connectionPanel != null) {
         h.c.fill = GridBagConstraints.BOTH;
         p.add(connectionSection, h.xywxwy(1, 2, 1F, 1F));
      }
      
      return p;
   }
}
