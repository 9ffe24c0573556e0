/*
 * A JLabel held at a fixed width. Its preferred width always equals that width, its minimum width
 * is at least it and its maximum width at most it; heights are JLabel's own.
 */
package com.atlassian.manager.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

public class SetWidthJLabel extends JLabel {
	private final int width;

	public SetWidthJLabel(int width, String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		this.width = width;
	}

	public SetWidthJLabel(int width, String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		this.width = width;
	}

	public SetWidthJLabel(int width, String text) {
		super(text);
		this.width = width;
	}

	public SetWidthJLabel(int width, Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		this.width = width;
	}

	public SetWidthJLabel(int width, Icon image) {
		super(image);
		this.width = width;
	}
	
	public SetWidthJLabel(int width) {
		super();
		this.width = width;
	}
	
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		// For example, a width of 80 with a natural minimum of 40x16 reports 80x16; a natural
		// minimum 95 wide is left as it is.
		if (d.getWidth() < width) d.setSize(width, d.getHeight());
		return d;
	}
	
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (d.getWidth() > width) d.setSize(width, d.getHeight());
		// Clamped from above, so an unbounded maximum width becomes the fixed width and the layout
		// cannot stretch the label.
		return d;
	}
	
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.setSize(width, d.getHeight());
		return d;
	}
}
