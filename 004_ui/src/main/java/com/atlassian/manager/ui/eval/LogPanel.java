/*
 * Shows process output in a read-only text area. getOutputStream returns a stream whose writes are
 * appended on the event thread, and the area keeps only the newest 50000 characters.
 */
package com.atlassian.manager.ui.eval;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A panel that displays log information
 */
public class LogPanel extends JPanel
{
    private JTextArea logArea;
    /**
     * Character cap for the text area; older text is cut from the front.
     */
    private static final int MAX_SIZE = 50000;

    public LogPanel()
    {
        logArea = new JTextArea();
        logArea.setEditable(false);

        setLayout(new BorderLayout());

        add(logArea, BorderLayout.CENTER);
    }

    public OutputStream getOutputStream()
    {
        return new OutputStream()
        {
            public void write(int b) throws IOException
            {
                // Single bytes and whole arrays are passed to the three-argument write, so one
                // code path does the appending.
                write(new byte[]{(byte) b});
            }

            public void write(byte[] b) throws IOException
            {
                write(b, 0, b.length);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                // Each write is decoded on its own with the platform default charset.
                final String logMessage = new String(b, off, len);

                // Writes can come from any thread, so the append is queued onto the event thread.
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        logArea.append(logMessage);
                        String body = logArea.getText();

                        int length = body.length();

                        // For example, at 50010 characters the first 10 are dropped, leaving the
                        // newest 50000.
                        if (length > MAX_SIZE)
                        {
                            logArea.setText(body.substring(length - MAX_SIZE));
                            length = MAX_SIZE;
                        }

                        // Puts the caret at the end so the view follows the latest output.
                        logArea.setCaretPosition(length);
                    }
                });

            }
        };
    }
}
