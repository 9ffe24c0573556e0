/*
 * A JButton held at a fixed width. Its preferred width is always that width, its minimum is raised
 * to it and its maximum lowered to it, while heights come from JButton.
 */
package com.atlassian.manager.ui;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class SetWidthJButton extends JButton {
	private final int width;

	public SetWidthJButton(int width, Icon icon) {
		super(icon);
		this.width = width;
	}

	public SetWidthJButton(int width, String text) {
		super(text);
		this.width = width;
	}

	public SetWidthJButton(int width, Action action) {
		super(action);
		this.width = width;
	}

	public SetWidthJButton(int width, String text, Icon icon) {
		super(text, icon);
		this.width = width;
	}
	
	public SetWidthJButton(int width) {
		super();
		this.width = width;
	}
	
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (d.getWidth() < width) d.setSize(width, d.getHeight());
		return d;
	}
	
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (d.getWidth() > width) d.setSize(width, d.getHeight());
		return d;
	}
	
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// For example, a width of 120 and a natural preferred size of 85x26 give 120x26, even when
		// the text needs more room.
		d.setSize(width, d.getHeight());
		return d;
	}
}
