/*
 * Short helpers that set grid position, span and weight on one reused GridBagConstraints.
 */
package com.atlassian.manager.ui;

import java.awt.GridBagConstraints;

public class GridBagHelper {
	/**
	 * Every method changes and returns this same object, so fields a call leaves alone keep their
	 * last values. GridBagLayout copies constraints on add, so use each result before the next
	 * call.
	 */
	public final GridBagConstraints c = new GridBagConstraints();
	
	public GridBagHelper() {
		c.weightx = 0;
		c.weighty = 0;
	}
	
	public GridBagConstraints xy(int x, int y) {
		c.gridx = x;
		c.gridy = y;
		return c;
	}

	public GridBagConstraints xywxwy(int x, int y, double weightx, double weighty) {
		c.gridx = x;
		c.gridy = y;
		c.weightx = weightx;
		c.weighty = weighty;
		return c;
	}
	
	public GridBagConstraints xywh(int x, int y, int w, int h) {
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = w;
		c.gridheight = h;
		return c;
	}
	
	public GridBagConstraints xyw(int x, int y, int w) {
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = w;
		return c;
	}
	
	public GridBagConstraints xywx(int x, int y, double weightx) {
		// Unlike the other helpers, this one resets the span to one cell, so a wide earlier cell
		// does not carry over into this one.
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = x;
		c.gridy = y;
		c.weightx = weightx;
		return c;
	}
}
