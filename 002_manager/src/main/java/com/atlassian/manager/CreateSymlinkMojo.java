/*
 * Maven goal that logs in over SSH with a private key and, in a remote shell, points a link named
 * current inside the given directory at that directory's version subfolder. execute first checks
 * that directory, version, server and keyfile are not blank. It then connects, parses the key,
 * authenticates, opens a session with a pseudo-terminal and a shell, writes the link command and
 * exit, and waits for the channel to close. Remote shell output reaches the debug log through a
 * stream connector. Connection, key and write I/O errors all surface as one
 * MojoExecutionException.
 */
package com.atlassian.manager;

import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.configuration.SshConnectionProperties;
import com.sshtools.j2ssh.connection.ChannelOutputStream;
import com.sshtools.j2ssh.connection.ChannelState;
import com.sshtools.j2ssh.io.IOStreamConnector;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKey;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * @goal symlink
 */
public class CreateSymlinkMojo extends AbstractMojo
{
  /**
   * @parameter expression="${manager.testserver}"
   * @required
   */
  private String server;

  /**
   * @parameter expression="${manager.keyfile}"
   * @required
   */
  private String keyfile;
  
  /**
   * @parameter expression="${manager.username}"
   * @required
   */
  private String username;

  /**
   * @parameter expression="${manager.directory}"
   * @required
   */
  private String directory;
  
  /**
   * @parameter expression="${manager.version}"
   * @required
   */
  private String version;
  
  /**
   * @parameter expression="${manager.passphrase}"
   */
  private String passphrase;
  
  public void execute() throws MojoExecutionException, MojoFailureException
  {
    // Every blank parameter is recorded before failing, so one run reports all missing values at
    // once.
    List<String> errors = new LinkedList<String>();
    if (StringUtils.isBlank(directory))
    {
      errors.add("Directory not specified");
    }
    if (StringUtils.isBlank(version))
    {
      errors.add("Version not specified");
    }
    if (StringUtils.isBlank(server))
    {
      errors.add("Server not specified");
    }
    if (StringUtils.isBlank(keyfile))
    {
      errors.add("Keyfile not specified");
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
      // Create a ssh client and connect to the server
      SshClient ssh = new SshClient();
      // The timeout is given in milliseconds: 30 * 1000 = 30000.
      ssh.setSocketTimeout(30 * 1000); // 30 seconds
      SshConnectionProperties properties = new SshConnectionProperties();
      properties.setHost(server);
      // Asks for the ssh-dss host key algorithm first during key exchange.
      properties.setPrefPublicKey("ssh-dss");
      ssh.connect(properties);

      // Use private key authentication
      PublicKeyAuthenticationClient auth = new PublicKeyAuthenticationClient();
      SshPrivateKeyFile file = SshPrivateKeyFile.parse(new File(keyfile));
      // A protected key with a blank passphrase is rejected before toPrivateKey is tried, and the
      // already open connection is closed first.
      if (file.isPassphraseProtected() && StringUtils.isBlank(passphrase))
      {
        ssh.disconnect();
        throw new MojoExecutionException("Passphrase expected for protected private key");
      }
      SshPrivateKey key = file.toPrivateKey(passphrase);
      auth.setKey(key);
      auth.setUsername(username);
      
      // Authenticate
      int result = ssh.authenticate(auth);
      // Any other result skips the shell and the command, and fails the goal.
      if (result == AuthenticationProtocolState.COMPLETE)
      {
        SessionChannelClient session = ssh.openSessionChannel();
        // A pseudo-terminal failure is only logged, and the shell is still started.
        if (!session.requestPseudoTerminal("vt100", 80, 24, 0, 0, ""))
        {
          getLog().error("Failed to create a pseudo ssh terminal");
        }
        // A shell that fails to start is only logged, so the goal still ends normally without
        // running the command.
        if (!session.startShell())
        {
          getLog().error("Failed to start the users shell");
        }
        else
        {
          // Example: directory /opt/app and version 1.2 give the command: if [ -L
          // '/opt/app/current' ]; then rm '/opt/app/current'; fi && ln -s /opt/app/1.2
          // /opt/app/current. The old link is removed first because ln -s onto a link to a
          // directory would create the new link inside that directory. When current is not a link,
          // the if still succeeds, so ln runs.
          String source = directory + "/" + version;
          String target = directory + "/current";
          String lnCommand = "ln -s " + source + " " + target; 
          String cmd = "if [ -L '" + target + "' ]; then rm '" + target + "'; fi && " + lnCommand;
          getLog().debug("command [ " + cmd + " ]");
          ChannelOutputStream out = session.getOutputStream();
          // The trailing newline makes the shell run the line.
          out.write((cmd + "\n").getBytes());
          // Forward the remote shell output line by line to the debug log
          new IOStreamConnector(session.getInputStream(), new OutputStream()
          {
            // Holds the characters of the current output line until a newline arrives.
            private StringBuffer buf = new StringBuffer();

            public void write(int value) throws IOException
            {
              // On a newline the buffered line is logged and the buffer is cleared. Bytes below
              // 0x20, such as carriage return, are dropped, so "ok\r\n" logs "ok".
              if (value == '\n')
              {
                getLog().debug(buf.toString());
                buf.setLength(0);
              }
              else if (value >= 0x20)
              {
                buf.append((char)value);
              }
            }
          });

          // Ending the shell lets the remote side close the channel, which the wait below blocks
          // on.
          out.write("exit\n".getBytes());
          try
          {
            session.getState().waitForState(ChannelState.CHANNEL_CLOSED);
          }
          catch (InterruptedException e)
          {
            // The interrupt flag is restored, and the goal still goes on to disconnect.
            Thread.currentThread().interrupt();
          }
        }
        ssh.disconnect();
      }
      else
      {
        // Any authentication result other than COMPLETE closes the connection before failing.
        ssh.disconnect();
        throw new MojoExecutionException("Could not log in to [ " + server + " ] as [ " + username + " ]");
      }
  
    }
    catch (IOException e)
    {
      // An IOException from connecting, reading the key file or writing to the channel is reported
      // with this one message.
      throw new MojoExecutionException("Could not connect to server [ " + server + " ]", e);
    }
  }
}
