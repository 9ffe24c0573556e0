/*
 * Checks that PortScanner.findFreePort passes over a port held open by a ServerSocket and throws
 * PortScannerException when nothing else fits, and that the platform keeps its work folder and
 * properties file under ".atlassian-evaluation".
 */
package com.atlassian.manager.ui.eval;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;

public class PortScannerTest
{
    @Test
    public void findFreePortSkipsPortsInUseAndFailsWhenTheRangeIsFull() throws Exception
    {
        try (ServerSocket taken = new ServerSocket(0))
        {
            int port = taken.getLocalPort();
            // The bounds go in high first; the assertion accepts only a port above the held one
            // and below port + 5.
            int free = PortScanner.findFreePort(port + 5, port);
            assertTrue(free > port && free < port + 5);
            try
            {
                // The socket is still open here, so this narrow range must end in
                // PortScannerException.
                PortScanner.findFreePort(port, port + 1);
                fail("a port in use was returned");
            }
            catch (PortScannerException e)
            {
            }
        }
    }

    @Test
    public void theUnixPlatformWorksUnderTheHomeFolder()
    {
        Platform platform = PlatformManager.getPlatform();
        // The literal "/" makes this pass only where File.separator is "/".
        assertTrue(platform.getDefaultWorkDir().getPath().endsWith(".atlassian-evaluation/work"));
        assertTrue(platform.getPropertiesFile().getPath().endsWith(".atlassian-evaluation" + File.separator + "evaluator.properties"));
    }
}
