/*
 * A Swing action that delegates to an ActionCallback, so one callback can drive several buttons
 * and menu items. Built from a key, it reads its text from Resources and follows the callback's
 * enabled state. Built from another Action, it copies that action's display properties and follows
 * its enabled property instead. Both paths end in actionPerformed(event, object).
 */
package com.atlassian.manager.ui;

import com.atlassian.manager.ui.actions.AbstractActionCallback;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.log4j.Logger;

public class DefaultAction extends AbstractAction implements ActionCallbackListener {
	private static Logger log = Logger.getLogger(DefaultAction.class);
	
	protected final ActionCallback callback;
	
	public DefaultAction(String key, ActionCallback callback) {
		this.callback = callback;
		// Registering here lets the callback's setEnabled reach this action through
		// AbstractAction.setEnabled, which also satisfies ActionCallbackListener.
		callback.addActionCallbackListener(this);
		putValue(NAME, Resources.getString(key+".name"));
		putValue(SHORT_DESCRIPTION, Resources.getString(key+".description"));
		try {
			// The resource must be an integer key code such as "67". Otherwise a warning is logged
			// and the action has no mnemonic.
			putValue(MNEMONIC_KEY, Integer.parseInt(Resources.getString(key+".mnemonic")));
		} catch (NumberFormatException e) {
			log.warn("could not pass mnemonic code [ "+Resources.getString(key+".mnemonic")+" ] for key [ "+key+" ]");
		}
	}
	
	public DefaultAction(final Action action) {
		// A wrapped DefaultAction has the user object passed on to it. Any other Action receives
		// only the event, so the object is dropped.
		if (action instanceof DefaultAction) {
			callback = new AbstractActionCallback() {
				public void actionPerformed(ActionEvent event, Object object) {
					((DefaultAction)action).actionPerformed(event, object);
				}
			};
		} else {
			callback = new AbstractActionCallback() {
				public void actionPerformed(ActionEvent event, Object object) {
					action.actionPerformed(event);
				}
			};
		}
		// These string keys are the values of Swing's LARGE_ICON_KEY, SELECTED_KEY and
		// DISPLAYED_MNEMONIC_INDEX_KEY, written out.
		copyProperty(action, "SwingLargeIconKey");
		copyProperty(action, NAME);
		copyProperty(action, ACCELERATOR_KEY);
		copyProperty(action, MNEMONIC_KEY);
		copyProperty(action, "SwingSelectedKey");
		copyProperty(action, ACTION_COMMAND_KEY);
		copyProperty(action, DEFAULT);
		copyProperty(action, "SwingDisplayedMnemonicIndexKey");
		copyProperty(action, LONG_DESCRIPTION);
		copyProperty(action, SHORT_DESCRIPTION);
		copyProperty(action, SMALL_ICON);
		// Keeps this wrapper's enabled state following the wrapped action, from its state now on.
		setEnabled(action.isEnabled());
		action.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("enabled")) {
					DefaultAction.this.setEnabled((Boolean)evt.getNewValue());
				}
			}
		});
	}
	
	private void copyProperty(Action action, String key) {
		putValue(key, action.getValue(key));
	}
	
	public void actionPerformed(ActionEvent event) {
		// Swing's entry point; it passes no user object.
		actionPerformed(event, null);
	}
	
	public void actionPerformed(ActionEvent event, Object object) {
		callback.actionPerformed(event, object);
	}
}
