package com.atlassian.manager.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for the page server whose XML-RPC API (confluence1.*) the upload goal talks to, which
 * can't be had here. It knows one user and the pages it was started with, and keeps each page's
 * attachments as files in a folder of that page under its folder, so they can be looked at.
 * Unknown users, tokens, pages and attachments are faults.
 */
public class PageServer
{
    private final String username;
    private final String password;
    private final File folder;
    /** page id by "space:title" */
    private final Map<String, String> pages = new HashMap<String, String>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private WebServer webServer;

    /**
     * @param pages each "space:title"; the first gets the id 1, the next 2, and so on
     */
    public PageServer(String username, String password, File folder, String... pages)
    {
        this.username = username;
        this.password = password;
        this.folder = folder;
        for (String page : pages)
            this.pages.put(page, String.valueOf(this.pages.size() + 1));
    }

    /**
     * Serves on 127.0.0.1 at the port (0 takes a free one) and returns the port.
     */
    public int start(int port) throws Exception
    {
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.setRequestProcessorFactoryFactory(new RequestProcessorFactoryFactory()
        {
            public RequestProcessorFactory getRequestProcessorFactory(Class type)
            {
                return request -> new Calls();
            }
        });
        mapping.addHandler("confluence1", Calls.class);
        webServer = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        webServer.getXmlRpcServer().setHandlerMapping(mapping);
        webServer.start();
        return webServer.getPort();
    }

    public void stop()
    {
        webServer.shutdown();
    }

    /**
     * The calls the goals make, and the only ones served as confluence1.*.
     */
    public class Calls
    {
        public String login(String user, String pass) throws XmlRpcException
        {
            if (!username.equals(user) || !password.equals(pass))
                throw new XmlRpcException("wrong user name or password");
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return token;
        }

        public boolean logout(String token) throws XmlRpcException
        {
            check(token);
            return tokens.remove(token);
        }

        public Map<String, Object> getPage(String token, String space, String title) throws XmlRpcException
        {
            check(token);
            String id = pages.get(space + ":" + title);
            if (id == null)
                throw new XmlRpcException("no page [ " + space + ":" + title + " ]");
            Map<String, Object> page = new HashMap<String, Object>();
            page.put("id", id);
            return page;
        }

        public boolean removeAttachment(String token, String pageId, String fileName) throws XmlRpcException
        {
            File file = attachment(token, pageId, fileName);
            if (!file.delete())
                throw new XmlRpcException("no attachment [ " + fileName + " ] on page [ " + pageId + " ]");
            return true;
        }

        public Map<String, Object> addAttachment(String token, String pageId, Map<String, Object> attachment, byte[] data)
                throws XmlRpcException, IOException
        {
            File file = attachment(token, pageId, (String) attachment.get("fileName"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            Map<String, Object> added = new HashMap<String, Object>(attachment);
            added.put("pageId", pageId);
            added.put("fileSize", String.valueOf(data.length));
            return added;
        }
    }

    private File attachment(String token, String pageId, String fileName) throws XmlRpcException
    {
        check(token);
        if (!pages.containsValue(pageId))
            throw new XmlRpcException("no page with id [ " + pageId + " ]");
        return new File(new File(folder, pageId), fileName);
    }

    private void check(String token) throws XmlRpcException
    {
        if (!tokens.contains(token))
            throw new XmlRpcException("not logged in");
    }

    /**
     * Arguments: port user password folder space:title...
     */
    public static void main(String[] args) throws Exception
    {
        String[] pages = new String[args.length - 4];
        System.arraycopy(args, 4, pages, 0, pages.length);
        int port = new PageServer(args[1], args[2], new File(args[3]), pages).start(Integer.parseInt(args[0]));
        System.out.println("page server on http://127.0.0.1:" + port + "/ (XML-RPC at /rpc/xmlrpc), pages " + String.join(", ", pages));
        Thread.currentThread().join();
    }
}
