/*
 * Runs each Maven goal's execute() against a local server started on a free port, then checks the
 * files that server wrote. The mojo() helper writes the goal's parameter fields by reflection. The
 * directory() helper builds the upload folder that the goals read. Each server is stopped in a
 * finally block before the assertions run, so a failing goal never leaves a listener open. The
 * last test needs no server: it checks that parameter checks report every missing value, and it
 * checks the defaults in the generated plugin descriptor.
 */
package com.atlassian.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.manager.stubs.PageServer;
import com.atlassian.manager.stubs.SshServerStandIn;
import com.atlassian.manager.stubs.WebDavServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each goal's execute() against its stand-in, with its parameters set as Maven sets them.
 */
public class GoalsTest
{
  private static final String TEMPLATE = "<jnlp codebase=\"@JNLPCODEBASE@\">@APPKEY@ @APPNAME@ @APPVERSION@</jnlp>";

  /**
   * Gives each test a fresh folder, deleted after the test, so pages, collections and keys never
   * leak between tests.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Takes the parameters as name/value pairs, so their count must be even, or parameters[i + 1]
   * throws. Each field is looked up on the concrete class only, so a field inherited from a
   * superclass is not found. Every value is a String or null; null clears a field, as the WebDAV
   * test does for version.
   */
  private static <T extends AbstractMojo> T mojo(T mojo, String... parameters) throws Exception
  {
    for (int i = 0; i < parameters.length; i += 2)
    {
      Field field = mojo.getClass().getDeclaredField(parameters[i]);
      // Lets the test write private parameter fields, as Maven's own injection does.
      field.setAccessible(true);
      field.set(mojo, parameters[i + 1]);
    }
    return mojo;
  }

  /**
   * The folder name is fixed, so a second call within one test would fail because the folder
   * already exists; each test calls it at most once.
   */
  private File directory() throws Exception
  {
    File directory = temp.newFolder("upload");
    // The template file; the goals expand it rather than upload it, since neither server ends up
    // with evaluator.jnlp.
    FileUtils.writeStringToFile(new File(directory, "evaluator.jnlp"), TEMPLATE, "UTF-8");
    // Carries tokens outside the template, to show which goal fills them in and under what
    // parameters.
    FileUtils.writeStringToFile(new File(directory, "app.jnlp"), "@JNLPCODEBASE@ @VERSION@", "UTF-8");
    FileUtils.writeStringToFile(new File(directory, "readme.txt"), "read me", "UTF-8");
    return directory;
  }

  private static String read(File folder, String name) throws Exception
  {
    return FileUtils.readFileToString(new File(folder, name), "UTF-8");
  }

  @Test
  public void uploadAttachesEveryFileToThePage() throws Exception
  {
    File pages = temp.newFolder("pages");
    // The server holds two pages, and the goal must pick the one named by space and page. That is
    // the second page, so its attachments land in pages/2.
    PageServer server = new PageServer("admin", "secret", pages, "DOC:Other", "AUI:JNLP-Downloads");
    // Port 0 lets the OS pick a free port; start returns the port it picked, which also forms the
    // codebase below.
    int port = server.start(0);
    try
    {
      mojo(new DeployConfluenceMojo(), "url", "http://127.0.0.1:" + port + "/", "username", "admin",
          "password", "secret", "directory", directory().getPath(), "space", "AUI", "page", "JNLP-Downloads").execute();
    }
    finally
    {
      server.stop();
    }

    File page = new File(pages, "2");
    String[] attached = page.list();
    // File.list gives no fixed order, so the names are sorted before comparing.
    Arrays.sort(attached);
    // Four files come from the template, one per application key, plus the two other files; the
    // template itself is absent.
    assertEquals("[app.jnlp, bamboo.jnlp, confluence.jnlp, crowd.jnlp, jira.jnlp, readme.txt]", Arrays.toString(attached));
    // The codebase is the server URL followed by download/attachments/ and the page's id, here 2.
    String codebase = "http://127.0.0.1:" + port + "/download/attachments/2";
    assertEquals("<jnlp codebase=\"" + codebase + "\">jira Jira 3.13.4</jnlp>", read(page, "jira.jnlp"));
    // The page goal fills no tokens in files other than the template.
    assertEquals("@JNLPCODEBASE@ @VERSION@", read(page, "app.jnlp"));
    assertEquals("read me", read(page, "readme.txt"));
  }

  @Test
  public void webdavMakesTheCollectionAndStoresTheFilesWithTheirValues() throws Exception
  {
    File root = temp.newFolder("dav");
    WebDavServer server = new WebDavServer();
    int port = server.start(0, root);
    try
    {
      // One array serves three runs: index 1 is the url and the last slot is the version, and both
      // are changed in place below.
      String[] parameters = {"url", "http://127.0.0.1:" + port + "/apps", "codebase", "http://example/apps",
          "username", "deployer", "password", "secret", "directory", directory().getPath(), "version", "2.0"};
      mojo(new DeployWebDavMojo(), parameters).execute();
      // Sends the second run to a sibling collection, apps-unversioned, so both results can be
      // checked side by side.
      parameters[1] += "-unversioned";
      // With version cleared, @VERSION@ stays in app.jnlp while @JNLPCODEBASE@ is still filled in,
      // as the last assertion shows.
      parameters[parameters.length - 1] = null;
      mojo(new DeployWebDavMojo(), parameters).execute();
      // the collection's parent is missing, so the server refuses the files
      parameters[1] = "http://127.0.0.1:" + port + "/missing/apps";
      try
      {
        // The goal has to turn the server's refusal into a MojoExecutionException rather than
        // finish quietly.
        mojo(new DeployWebDavMojo(), parameters).execute();
        fail("a refused upload passed");
      }
      catch (MojoExecutionException e)
      {
      }
    }
    finally
    {
      server.stop();
    }

    File apps = new File(root, "apps");
    // The codebase comes from the codebase parameter, not from the upload url.
    assertEquals("<jnlp codebase=\"http://example/apps\">crowd Crowd 1.6.2</jnlp>", read(apps, "crowd.jnlp"));
    assertEquals("http://example/apps 2.0", read(apps, "app.jnlp"));
    assertEquals("read me", read(apps, "readme.txt"));
    assertFalse(new File(apps, "evaluator.jnlp").exists());
    assertEquals("http://example/apps @VERSION@", read(new File(root, "apps-unversioned"), "app.jnlp"));
  }

  @Test
  public void symlinkPointsCurrentAtTheVersionReplacingTheOldLink() throws Exception
  {
    // The key pair sits in the test resources; its folder is found through the private key's URL.
    File keys = new File(getClass().getResource("/ssh/id_rsa").toURI()).getParentFile();
    File authorized = temp.newFile("authorized_keys");
    // Authorizes the public key of that pair on the server.
    FileUtils.copyFile(new File(keys, "id_rsa.pub"), authorized);
    SshServerStandIn server = new SshServerStandIn();
    // Starts the SSH server on port 22; the goal is given only a host name.
    server.start(22, authorized, new File(temp.getRoot(), "host.key"));
    File directory = temp.newFolder("app");
    new File(directory, "1.0").mkdir();
    // current points at 0.9, which does not exist, so the goal must replace a dangling link as
    // well as a live one.
    Files.createSymbolicLink(Paths.get(directory.getPath(), "current"), Paths.get(directory.getPath(), "0.9"));
    try
    {
      // Writes the server's host key into the user's known_hosts, so the client accepts the server
      // during the connection.
      FileUtils.writeStringToFile(new File(System.getProperty("user.home"), ".ssh/known_hosts"), server.knownHostsLine() + "\n", "UTF-8");
      mojo(new CreateSymlinkMojo(), "server", "127.0.0.1", "keyfile", new File(keys, "id_rsa").getPath(), "username", "tester",
          "directory", directory.getPath(), "version", "1.0").execute();
      // a key the server no longer takes fails the goal
      authorized.delete();
      try
      {
        // Asks to link to 0.9; this must fail at login and leave the link at 1.0, which the final
        // assertion checks.
        mojo(new CreateSymlinkMojo(), "server", "127.0.0.1", "keyfile", new File(keys, "id_rsa").getPath(), "username", "tester",
            "directory", directory.getPath(), "version", "0.9").execute();
        fail("a refused login passed");
      }
      catch (MojoExecutionException e)
      {
      }
    }
    finally
    {
      server.stop();
    }

    // The link's target is the full path of the version folder, not a relative name.
    assertEquals(new File(directory, "1.0").getPath(), Files.readSymbolicLink(Paths.get(directory.getPath(), "current")).toString());
  }

  @Test
  public void missingParametersAreAllReportedBeforeAnyConnection() throws Exception
  {
    final List<String> errors = new ArrayList<String>();
    // A directory of one space counts as missing, and the unset version and keyfile must be
    // reported too.
    CreateSymlinkMojo symlink = mojo(new CreateSymlinkMojo(), "server", "127.0.0.1", "directory", " ");
    // Captures each error line so the order and count of the reports can be asserted.
    symlink.setLog(new SystemStreamLog()
    {
      public void error(CharSequence content)
      {
        errors.add(content.toString());
      }
    });
    try
    {
      symlink.execute();
      fail("missing parameters were not reported");
    }
    catch (MojoExecutionException e)
    {
      assertEquals("Errors detected", e.getMessage());
    }
    // All three problems are logged in a single run before the goal throws; username is not among
    // them.
    assertEquals("[Directory not specified, Version not specified, Keyfile not specified]", errors.toString());
    // Reads the plugin descriptor from the class path, where Maven's build places it, to check the
    // declared defaults of space and page.
    String descriptor = IOUtils.toString(getClass().getResource("/META-INF/maven/plugin.xml"), "UTF-8");
    assertTrue(descriptor.contains("<space implementation=\"java.lang.String\" default-value=\"AUI\">"));
    assertTrue(descriptor.contains("<page implementation=\"java.lang.String\" default-value=\"JNLP-Downloads\">"));
  }
}
