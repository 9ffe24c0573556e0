package com.atlassian.manager.ui.eval;

import java.awt.Desktop;
import java.net.URI;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens the system's web browser.
 */
public class Browser
{
    private static final Log log = LogFactory.getLog(Browser.class);

    /**
     * Uses the desktop's browse call where the platform offers it, otherwise the system's own
     * opener command (open, rundll32 or xdg-open). A failure is only logged.
     */
    public static void open(String url)
    {
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(url));
            }
            else if (SystemUtils.IS_OS_MAC)
            {
                new ProcessBuilder("open", url).start();
            }
            else if (SystemUtils.IS_OS_WINDOWS)
            {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
            }
            else
            {
                new ProcessBuilder("xdg-open", url).start();
            }
        }
        catch (Exception e)
        {
            log.error("could not open browser at [ " + url + " ]: " + e.getMessage());
        }
    }
}
