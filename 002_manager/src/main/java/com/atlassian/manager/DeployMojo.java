/*
 * Deploys a directory's files as attachments to one wiki page through the server's XML-RPC API
 * when run as a Maven goal. execute first checks for credentials, then logs in and gets a session
 * token, looks up the page id from the space and page title, and builds the page's attachment
 * download URL. Each regular file in the directory is then uploaded, replacing any attachment with
 * the same name. Before upload, .jnlp files have their codebase placeholder filled in with that
 * download URL. The session ends with a logout.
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

public class DeployMojo
    extends AbstractMojo
{

     /**
     * @parameter
     */
    private String url;

    /**
     * @parameter
     */
    private String username;

    /**
     * @parameter
     */
    private String password;

    /**
     * @parameter
     */
    private String directory;

    /**
     * @parameter
     */
    private String space;

    /**
     * @parameter
     */
    private String page;

    /**
     * Relative endpoint path that getXmlRpcUrl joins to the configured base url.
     */
    private static final String RPC_XMLRPC = "rpc/xmlrpc";

    public void execute()
        throws MojoExecutionException, MojoFailureException
    {

        // Validate external parameters

        List<String> errors = new LinkedList<String>();
        if ( username == null ) {
            errors.add( "User name not specified" );
        }
        if ( password == null ) {
            errors.add( "Password not specified" );
        }

        // Every missing-credential message is logged before failing, so one run reports all of
        // them.
        if ( !errors.isEmpty() ) {
            for ( String msg : errors ) {
                getLog().error( msg );
            }
            throw new MojoExecutionException( "Errors detected" );
        }

        String token = null;
        String pageId = null;
        String codebase = null;
        XmlRpcClient client = null;
        try
        {
            getLog().info( "Connecting to [ " + url + " ]..." );
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL( new URL( getXmlRpcUrl() ) );

            client = new XmlRpcClient();
            client.setConfig( config );

            // The session token returned here is the first argument of every later remote call in
            // this class until logout.
            token = login( client, username, password );
            getLog().info( "Session key obtained" );

            pageId = getPageId( client, token, space, page );
            getLog().info( "Found page [ " + space + ":" + page + " ] with id [ " + pageId + " ]" );
            codebase = url.endsWith( "/" ) ?
                    url + "download/attachments/" + pageId :
                    url + "/download/attachments/" + pageId;
            getLog().info( "Codebase [ " + codebase + " ]" );

            File dir = new File( directory );
            if ( !dir.exists() || !dir.isDirectory() )
            {
                throw new MojoExecutionException( "Could not read directory [ " + directory + " ]" );
            }
            File[] files = dir.listFiles();
            getLog().info( "Found [ " + files.length + " ] files to upload" );
            if ( files.length > 0 )
            {
                for ( File file : files )
                {
                    // Subfolders are not uploaded.
                    if ( file.isDirectory() )
                    {
                        continue;
                    }
                    byte[] data = null;
                    String filename = file.getName();
                    String contentType = MimeUtil.getMimeType( file );
                    // JNLP descriptors are read as text in the platform default charset.
                    // "@JNLPCODEBASE@" is replaced with the attachment codebase, and the content
                    // type is set to the JNLP type in place of the detected one. The text is
                    // re-encoded with the default charset.
                    if ( file.getName().endsWith( ".jnlp" ) )
                    {
                        String contents = FileUtils.readFileToString( file, Charset.defaultCharset() );
                        contents = contents.replace( "@JNLPCODEBASE@", codebase );
                        contentType = "application/x-java-jnlp-file";
                        data = contents.getBytes();
                    }
                    else
                    {
                        data = FileUtils.readFileToByteArray( file );
                    }
                    uploadAttachment( client, token, pageId, filename, contentType, data );
                }
            }

            if ( token != null )
            {
                logout( client, token );
            }

        }
        catch ( Exception e )
        {
            // Any exception from the steps above, including the directory check's own
            // MojoExecutionException, is rewrapped with this message. Processing stops at the
            // first failed step.
            throw new MojoExecutionException( "Could not connect to confluence", e );
        }


    }

    private String getXmlRpcUrl()
    {
        return url.endsWith( "/" ) ? 
            url + RPC_XMLRPC : url + "/" + RPC_XMLRPC;
    }

    private void uploadAttachment( XmlRpcClient client, String token, String pageId, String filename, String contentType, byte[] data ) throws IOException, XmlRpcException
    {
        // Removing the old attachment first makes the upload a replacement. If the removal call
        // throws, the exception is ignored and the add still runs.
        try
        {
            boolean removedAttachment = ( Boolean ) client.execute( "confluence1.removeAttachment", new Object[]{ token, pageId,  filename } );
            if ( removedAttachment ) getLog().info("Removed old attachment [ "+filename+" ]");
        }
        catch ( XmlRpcException e )
        {
            // ignore
        }

        getLog().info( "Attaching [ " + filename + " ] to [ " + space + ":" + page + " ]" );

        // Attachment metadata is the file name, the content type and an empty comment. The file
        // bytes are sent as a separate argument.
        Map attachment = new HashMap();
        attachment.put( "fileName", filename );
        attachment.put( "contentType", contentType );
        attachment.put( "comment", "" );

        client.execute("confluence1.addAttachment", new Object[]{ token, pageId, attachment, data });
    }

    private String getPageId( XmlRpcClient client, String token, String space, String page ) throws XmlRpcException
    {
        Map map = (Map)client.execute("confluence1.getPage", new Object[]{token, space, page});
        // The page struct's id is converted with String.valueOf, whatever type the server returns
        // for it.
        return String.valueOf( map.get( "id" ) );
    }


    private String login( XmlRpcClient client, String username, String password )
        throws XmlRpcException
    {
        // Returns the session token that the other remote calls take as their first argument.
        return ( String ) client.execute( "confluence1.login", new Object[]{username, password} );
    }

    private boolean logout( XmlRpcClient client, String token )
        throws XmlRpcException
    {
        // Ends the session the token belongs to. The result is cast to Boolean and unboxed.
        return (Boolean ) client.execute( "confluence1.logout", new Object[]{token} );
    }

}
