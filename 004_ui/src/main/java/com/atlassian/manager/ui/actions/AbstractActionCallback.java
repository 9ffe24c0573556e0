/*
 * Base for the application's actions: subclasses supply actionPerformed, while this class keeps an
 * enabled flag and passes each change of it on to every registered listener.
 */
package com.atlassian.manager.ui.actions;

import com.atlassian.manager.ui.ActionCallback;
import com.atlassian.manager.ui.ActionCallbackListener;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractActionCallback implements ActionCallback
{

    private boolean enabled;

    /**
     * A copy-on-write list lets setEnabled loop over listeners even while another thread adds one.
     */
    private List<ActionCallbackListener> listeners = new CopyOnWriteArrayList<ActionCallbackListener>();

    public abstract void actionPerformed(ActionEvent event, Object context);

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        for (ActionCallbackListener listener : listeners)
        {
            listener.setEnabled(enabled);
        }
    }

    /**
     * A listener added later is not told the current state; it only hears later changes.
     */
    public void addActionCallbackListener(ActionCallbackListener listener)
    {
        listeners.add(listener);
    }

}
