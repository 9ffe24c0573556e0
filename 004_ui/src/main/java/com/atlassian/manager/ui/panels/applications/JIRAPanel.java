/*
 * JIRA panel keeping the inherited getPanel, which returns an empty JPanel.
 */
package com.atlassian.manager.ui.panels.applications;

import com.atlassian.manager.application.JIRA;
import com.atlassian.manager.ui.panels.AbstractPanel;

public class JIRAPanel extends AbstractPanel<JIRA> {
}
