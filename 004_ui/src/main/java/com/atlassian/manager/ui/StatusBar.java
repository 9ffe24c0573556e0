package com.atlassian.manager.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * One line of text along the bottom of the window.
 */
public class StatusBar extends JPanel {
	private final JLabel label = new JLabel(" ");
	
	public StatusBar() {
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(2, 5, 2, 5));
		add(label, BorderLayout.CENTER);
	}
	
	public void setMessage(String message) {
		label.setText(message);
	}
}
