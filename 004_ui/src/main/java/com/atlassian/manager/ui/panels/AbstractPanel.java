/*
 * Base panel whose default getPanel ignores its data and returns an empty JPanel.
 */
package com.atlassian.manager.ui.panels;

import com.atlassian.manager.ui.manager.Panel;

import javax.swing.JPanel;

public abstract class AbstractPanel<T> implements Panel<T> {
   public JPanel getPanel(T data) {
      return new JPanel();
   }
}
