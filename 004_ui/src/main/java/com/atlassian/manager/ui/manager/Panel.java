/*
 * Contract for detail views that build a component for an item.
 */
package com.atlassian.manager.ui.manager;

import javax.swing.JPanel;

public interface Panel<T>
{
    JPanel getPanel(T object);
}
