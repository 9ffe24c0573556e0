package com.atlassian.manager.ui.actions;

import java.awt.event.ActionEvent;

/**
 * <p/>
 * Action callback for connecting; currently does nothing
 */
public class ConnectCallback extends AbstractActionCallback
{

    /**
     * The event and the context are both ignored.
     */
    public void actionPerformed(ActionEvent event, Object context)
    {
    }

}
