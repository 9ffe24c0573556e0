package com.atlassian.manager.ui;

/**
 * <p/>
 * User interface specific constants
 */
public interface UIConstants
{

    /**
     * Shared widths, so every label and button sized from here matches.
     */
    int WIDTH_LABEL = 100;

    int WIDTH_BUTTON = 50;

}
