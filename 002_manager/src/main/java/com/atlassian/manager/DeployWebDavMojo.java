/*
 * Maven goal that uploads every regular file in a local directory to a WebDAV collection at url,
 * using HttpClient with username and password credentials. execute creates the shared client,
 * makes sure the collection exists (HEAD, then MKCOL on 404), and then uploads each file. upload
 * checks for an existing copy with GET, deletes it on 200 and PUTs the new bytes, failing on any
 * non-2xx status. JNLP files have placeholders filled in first, and a file ending in
 * evaluator.jnlp expands into one file per application. All requests go through
 * execute(HttpMethod), which turns I/O errors into unchecked exceptions that the outer catch
 * rewraps.
 */
package com.atlassian.manager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * @goal webdav
 */
public class DeployWebDavMojo extends AbstractMojo
{
  /**
   * @parameter expression="${manager.url}"
   * @required
   */
  private String url;

  /**
   * @parameter expression="${manager.codebase}"
   * @required
   */
  private String codebase;

  /**
   * @parameter expression="${manager.version}"
   * @required
   */
  private String version;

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

  /**
   * Shared by upload, mkdir and execute(HttpMethod). It is only set inside execute(), so those
   * helpers work only after that point.
   */
  private HttpClient client;
  
  public void execute() throws MojoExecutionException, MojoFailureException
  {
    List<String> errors = new LinkedList<String>();
    // Only null is rejected, so empty strings are still sent as credentials.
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

    try
    {
      client = new HttpClient();
      Credentials creds = new UsernamePasswordCredentials(username, password);
      // AuthScope.ANY offers these credentials to any host, port and realm that challenges.
      client.getState().setCredentials(AuthScope.ANY, creds);

      getLog().info("Connecting to [ " + url + " ]...");
      getLog().info("Codebase [ " + codebase + " ]");
      getLog().info("URL [ " + url + " ]");

      // Only the collection at url itself is created. The MKCOL status is not checked, so a failed
      // create shows up later as failing PUTs.
      mkdir(url);
      
      File dir = new File(directory);
      if (!dir.exists() || !dir.isDirectory())
      {
        // Caught by the catch (Exception) below and rewrapped with the deployment-server message.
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
          // This test must come before the plain .jnlp branch, because an evaluator template also
          // ends in .jnlp and would otherwise be uploaded once with its application placeholders
          // left in.
          if (file.getName().endsWith("evaluator.jnlp"))
          {
            String contents = FileUtils.readFileToString(file, Charset.defaultCharset());
            contents = contents.replace("@JNLPCODEBASE@", codebase);
            for (Application app: applications)
            {
              String content = contents; 
              content = content.replace("@APPKEY@", app.key);
              content = content.replace("@APPNAME@", app.name);
              content = content.replace("@APPVERSION@", app.version);
              data = content.getBytes();
              upload(url, app.key + ".jnlp", data);
            }
          }
          else if (file.getName().endsWith(".jnlp"))
          {
            String contents = FileUtils.readFileToString(file, Charset.defaultCharset());
            contents = contents.replace("@JNLPCODEBASE@", codebase);
            if (StringUtils.isNotBlank(version))
            {
              contents = contents.replace("@VERSION@", version);
            }
            upload(url, filename, contents.getBytes());
          }
          else
          {
            data = FileUtils.readFileToByteArray(file);
            upload(url, filename, data);
          }
        }
      }
    }
    catch (Exception e)
    {
      // RuntimeExceptions from upload and execute(HttpMethod) end up here too, so any failed
      // request fails the goal.
      throw new MojoExecutionException("could not connect to deployment server", e);
    }
  }

  private void upload(String baseUrl, String filename, byte[] data)
  {
    String url = baseUrl + "/" + filename;
    GetMethod get = new GetMethod(url);
    // Only a 200 triggers DELETE. A 404 or any other status goes straight to PUT, and the DELETE
    // status is not checked.
    if (execute(get) == HttpStatus.SC_OK)
    {
      DeleteMethod delete = new DeleteMethod(url);
      execute(delete);
    }
    
    PutMethod put = new PutMethod(url);
    getLog().info("uploading [ " + filename + " ] to [ " + baseUrl + " ]");
    RequestEntity requestEntity = new InputStreamRequestEntity(new ByteArrayInputStream(data));
    put.setRequestEntity(requestEntity);
    // A status outside 2xx fails the upload, and so the goal.
    int status = execute(put);
    // Any 2xx status, such as 201 Created or 204 No Content, counts as success. A status such as
    // 401 or 409 throws.
    if (status < 200 || status >= 300)
    {
      throw new RuntimeException("could not upload [ " + filename + " ]: " + status + " " + put.getStatusText());
    }
  }
  
  private void mkdir(String dir)
  {
    HeadMethod head = new HeadMethod(dir);
    // Only a 404 triggers MKCOL. Any other status, such as 401, leaves the collection as it is.
    if (execute(head) == HttpStatus.SC_NOT_FOUND)
    {
      MkColMethod method = new MkColMethod(dir);
      getLog().info("mkdir [ " + dir + " ]");
      execute(method);
    }
  }
  
  /**
   * Sends the request with the shared client and returns its status code. An IOException becomes a
   * RuntimeException naming the method, without the original exception attached.
   */
  private int execute(HttpMethod method)
  {
    try
    {
      client.executeMethod(method);
      getLog().debug(method.getName() + ": " + method.getStatusCode() + " " + method.getStatusText());
      return method.getStatusCode();
    }
    catch (IOException e)
    {
      throw new RuntimeException("could not execute method [ " + method + " ]");
    }
  }
}
