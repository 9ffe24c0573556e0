/*
 * No-op implementation of every SystemCommandListener callback, so subclasses override only the
 * events they need.
 */
package com.atlassian.manager.system;

import java.io.IOException;

/**
 * Adapter for implementing a SystemCommandListener.
 */
public class SystemCommandAdapter implements SystemCommandListener
{
    public void started(SystemCommand cmd)
    {
    }

    public void output(SystemCommand cmd, byte[] data) throws IOException
    {
    }

    public void finished(SystemCommand cmd)
    {
    }
}
