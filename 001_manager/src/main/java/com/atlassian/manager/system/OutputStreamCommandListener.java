package com.atlassian.manager.system;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output the data of a running system command to an output stream. Each package
 * of data from a running system command will be written directly to this
 * stream.
 */
public class OutputStreamCommandListener extends SystemCommandAdapter
{
    private final OutputStream out;

    public OutputStreamCommandListener(OutputStream out)
    {
        this.out = out;
    }

    @Override
    public void output(SystemCommand cmd, byte[] data) throws IOException
    {
        // Each chunk is written as it arrives; nothing here flushes or closes the stream, which
        // stays with the caller.
        out.write(data);
    }
}
