/*
 * Bamboo panel keeping the inherited getPanel, which returns an empty JPanel.
 */
package com.atlassian.manager.ui.panels.applications;

import com.atlassian.manager.application.Bamboo;
import com.atlassian.manager.ui.panels.AbstractPanel;

public class BambooPanel extends AbstractPanel<Bamboo> {
}
