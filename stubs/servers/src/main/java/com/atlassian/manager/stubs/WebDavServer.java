package com.atlassian.manager.stubs;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;

/**
 * Stand-in for the deployment server the webdav goal writes to: Tomcat's WebDAV servlet, writable,
 * over a folder, on 127.0.0.1.
 */
public class WebDavServer
{
    private final Tomcat tomcat = new Tomcat();

    /**
     * Serves the folder at http://127.0.0.1:port/ (0 takes a free port) and returns the port.
     */
    public int start(int port, File folder) throws Exception
    {
        folder.mkdirs();
        tomcat.setBaseDir(new File(folder.getParentFile(), folder.getName() + ".tomcat").getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", folder.getAbsolutePath());
        Wrapper webdav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        webdav.addInitParameter("readonly", "false");
        webdav.addInitParameter("listings", "true");
        webdav.setLoadOnStartup(1);
        context.addServletMappingDecoded("/*", "webdav");
        tomcat.start();
        return tomcat.getConnector().getLocalPort();
    }

    public void stop() throws Exception
    {
        tomcat.stop();
        tomcat.destroy();
    }

    /**
     * Arguments: port folder
     */
    public static void main(String[] args) throws Exception
    {
        int port = new WebDavServer().start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("WebDAV on http://127.0.0.1:" + port + "/ over " + args[1]);
        Thread.currentThread().join();
    }
}
