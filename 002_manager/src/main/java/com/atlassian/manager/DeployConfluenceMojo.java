/*
 * Maven goal that uploads every regular file in a local directory as an attachment to one
 * Confluence page through the confluence1 XML-RPC API. execute checks the credentials and logs in
 * for a token. It then looks the page id up by space and title, and builds the page's attachment
 * download URL as the JNLP codebase. Each file is then replaced on the page by a remove followed
 * by an add. A file ending in evaluator.jnlp is expanded into one .jnlp attachment per entry of
 * applications, with its placeholders filled in. The token from login is passed to every later
 * call and is used last for logout.
 */
package com.atlassian.manager;

import eu.medsea.util.MimeUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * @goal upload
 */
public class DeployConfluenceMojo extends AbstractMojo
{
  /**
   * @parameter expression="${manager.url}"
   * @required
   */
  private String url;

  /**
   * @parameter expression="${manager.username}"
   * @required
   */
  private String username;

  /**
   * @parameter expression="${manager.password}"
   * @required
   */
  private String password;

  /**
   * @parameter expression="${manager.directory}"
   * @required
   */
  private String directory;

  /**
   * @parameter expression="${manager.space}" default-value="AUI"
   * @required
   */
  private String space;
  
  /**
   * @parameter expression="${manager.page}" default-value="JNLP-Downloads"
   * @required
   */
  private String page;

  private class Application
  {
    public final String key;
    public final String name;
    public final String version;
    
    private Application(String key, String name, String version)
    {
      this.key = key;
      this.name = name;
      this.version = version;
    }
  }
  
  /**
   * The instance initializer below adds four entries, so each evaluator template yields
   * confluence.jnlp, jira.jnlp, bamboo.jnlp and crowd.jnlp.
   */
  private List<Application> applications = new LinkedList<Application>();
  {
    applications.add(new Application("confluence", "Confluence", "3.0.0_01"));
    applications.add(new Application("jira", "Jira", "3.13.4"));
    applications.add(new Application("bamboo", "Bamboo", "2.2"));
    applications.add(new Application("crowd", "Crowd", "1.6.2"));
  }
  
  public void execute() throws MojoExecutionException, MojoFailureException
  {
    List<String> errors = new LinkedList<String>();
    // Only null is rejected here, so an empty string is still sent to login.
    if (username == null)
    {
      errors.add("User name not specified");
    }
    if (password == null)
    {
      errors.add("Password not specified");
    }
    if (!errors.isEmpty())
    {
      for (String msg : errors)
      {
        getLog().error(msg);
      }
      throw new MojoExecutionException("Errors detected");
    }

    // If any step after login throws, control goes to the catch below and logout is never called.
    String token = null;
    String pageId = null;
    String codebase = null;
    XmlRpcClient client = null;
    try
    {
      getLog().info("Connecting to [ " + url + " ]...");

      XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
      config.setServerURL(new URL(getXmlRpcUrl()));
      client = new XmlRpcClient();
      client.setConfig(config);

      token = login(client, username, password);
      getLog().info("Logged in");
      pageId = getPageId(client, token, space, page);
      getLog().info("Found page [ " + space + ":" + page + " ] with id [ " + pageId +" ]");
     
      codebase = url.endsWith("/") ? url + "download/attachments/" + pageId : url + "/download/attachments/" + pageId;
      getLog().info("Codebase [ " + codebase + " ]");
      
      File dir = new File(directory);
      // This MojoExecutionException is itself caught by the catch (Exception) below and rewrapped
      // with the connection message.
      if (!dir.exists() || !dir.isDirectory())
      {
        throw new MojoExecutionException("Could not read directory [ " + directory + " ]");
      }
      
      File[] files = dir.listFiles();
      getLog().info("Found [ " + files.length + " ] files to upload");
      
      if (files.length > 0)
      {
        for (File file : files)
        {
          // Subfolders are not uploaded.
          if (file.isDirectory())
          {
            continue;
          }
          byte[] data = null;
          String filename = file.getName();
          // The detected type is overridden for evaluator templates below.
          String contentType = MimeUtil.getMimeType(file);
          // The test is on the suffix, so any name ending in evaluator.jnlp counts. The template
          // itself is never uploaded under its own name.
          if (file.getName().endsWith("evaluator.jnlp"))
          {
            String contents = FileUtils.readFileToString(file, Charset.defaultCharset());
            // The codebase is the same for every application, so it is filled in once before the
            // loop.
            contents = contents.replace("@JNLPCODEBASE@", codebase);
            contentType = "application/x-java-jnlp-file";
            for (Application app: applications)
            {
              // Each application starts from the codebase-filled template, so one entry's values
              // never carry into the next.
              String content = contents; 
              content = content.replace("@APPKEY@", app.key);
              content = content.replace("@APPNAME@", app.name);
              content = content.replace("@APPVERSION@", app.version);
              data = content.getBytes();
              uploadAttachment(client, token, pageId, app.key + ".jnlp", contentType, data);
            }
          }
          else
          {
            data = FileUtils.readFileToByteArray(file);
            uploadAttachment(client, token, pageId, filename, contentType, data);
          }
        }
      }
      
      if (token != null)
      {
        logout(client, token);
      }
    }
    catch (Exception e)
    {
      throw new MojoExecutionException("Could not connect to confluence", e);
    }
  }

  /**
   * Path of the XML-RPC endpoint relative to url.
   */
  private static final String RPC_XMLRPC = "rpc/xmlrpc";

  private String getXmlRpcUrl()
  {
    return url.endsWith("/") ? url + RPC_XMLRPC : (url + "/" + RPC_XMLRPC);
  }

  private void uploadAttachment(XmlRpcClient client, String token, String pageId, String filename, String contentType, byte[] data) throws IOException, XmlRpcException
  {
    // Any XmlRpcException from the removal is swallowed, so a failed removal never stops the add.
    // The "Removed" line is logged only when the call returns.
    try
    {
      ((Boolean)client.execute("confluence1.removeAttachment", new Object[] {token, pageId, filename})).booleanValue();
      getLog().info("Removed old attachment [ " + filename + " ]");
    }
    catch (XmlRpcException e)
    {
      // Ignore errors when removing the old attachment 
    }
    getLog().info("Attaching [ " + filename + " ] to [ " + space + ":" + page + " ]");
    // Struct in the form addAttachment expects: file name, MIME type and an empty comment. The
    // file bytes travel as a separate argument.
    Map attachment = new HashMap();
    attachment.put("fileName", filename);
    attachment.put("contentType", contentType);
    attachment.put("comment", "");
    client.execute("confluence1.addAttachment", new Object[] {token, pageId, attachment, data});
  }

  private String getPageId(XmlRpcClient client, String token, String space, String page) throws XmlRpcException
  {
    // getPage returns a struct. A struct without an id entry would give the string "null".
    Map map = (Map)client.execute("confluence1.getPage", new Object[] {token, space, page});
    return String.valueOf(map.get("id"));
  }
  
  private String login(XmlRpcClient client, String username, String password) throws XmlRpcException
  {
    // The returned token authenticates every later confluence1 call.
    return (String)client.execute("confluence1.login", new Object[]{username,password});
  }

  private boolean logout(XmlRpcClient client, String token) throws XmlRpcException
  {
    return (Boolean)client.execute("confluence1.logout", new Object[] {token});
  }
}
