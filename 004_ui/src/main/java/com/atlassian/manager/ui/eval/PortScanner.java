package com.atlassian.manager.ui.eval;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility for finding a free port. 
 */
public class PortScanner
{
    private static final Log log = LogFactory.getLog(PortScanner.class);

    /**
     * Finds a free port, given an initial attempted port.  This will try the
     * 100 ports starting at the default port.
     *
     * @throws PortScannerException
     *          if it cannot find a free port.
     */
    public static int findFreePort(final int defaultPort)
    {
        // The top bound is excluded, so this tries defaultPort through defaultPort + 99; 8080
        // tries 8080 to 8179.
        return findFreePort(defaultPort, defaultPort + 100);
    }

    /**
     * Finds a free port in the range of available ports.
     */
    public static int findFreePort(int bottom, int top)
    {
        // Bounds may be passed in either order.
        if (bottom > top)
        {
            int temp = bottom;
            bottom = top;
            top = temp;
        }

        final int low = bottom;
        ServerSocket socket = null;
        // The top port itself is never tried, and equal bounds try nothing and throw at once.
        while (bottom < top)
        {
            try
            {
                socket = new ServerSocket(bottom);
                int port = socket.getLocalPort();
                log.info("Found unused port [ " + port + " ]");
                return port;
            }
            catch (IOException ex)
            {
                bottom++;
            }
            finally
            {
                // The probe socket is always closed, so the caller gets a port number, not a held
                // port.
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                    }
                    catch (IOException ex)
                    {
                        throw new PortScannerException("Error closing socket", ex);
                    }
                }
            }
        }

        throw new PortScannerException("Could not find a free port between " + low + " and " + top);
    }
}
