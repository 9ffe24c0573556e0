/*
 * Checks the evaluator end to end. A war built from a small web app is served by a local HTTP
 * server under a repository path, and evaluation.properties gives the container a port range. A
 * profile like the one Evaluator.main builds then points the download at that server. The frame is
 * created from EvaluatorMainFrameFactory, the profile is started, and the test waits for RUNNING
 * before checking the chosen port and the served page. The finally block stops the repository and
 * the connection, waits for STOPPED and disposes the frame.
 */
package com.atlassian.manager.ui.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionAdapter;
import com.atlassian.manager.connection.ConnectionState;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.MainFrame;
import com.atlassian.manager.util.Zipper;
import com.sun.net.httpserver.HttpServer;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluatorTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theEvaluatorDownloadsAndStartsTheApplicationOnAScannedPort() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File app = temp.newFolder("app");
        FileUtils.writeStringToFile(new File(app, "index.html"), "stand-in page", "UTF-8");
        FileUtils.writeStringToFile(new File(app, "WEB-INF/web.xml"), "<web-app/>", "UTF-8");
        File war = new File(temp.getRoot(), "crowd.war");
        // Zips the folder into a war for the repository to serve.
        new Zipper().execute(app, war);
        byte[] data = Files.readAllBytes(war.toPath());
        HttpServer repository = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path must be what download.url yields for this profile, with the host and the
        // application's group, name and version 2.0.0 filled in.
        repository.createContext("/com/atlassian/crowd/crowd-web-app/2.0.0/crowd-web-app-2.0.0.war", exchange -> {
            // The length is sent up front, so the whole file goes in one write.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        repository.start();
        int low;
        // The low end of the range is a port that was just free. The scan may pick any port from
        // low to low + 19.
        try (ServerSocket socket = new ServerSocket(0))
        {
            low = socket.getLocalPort();
        }
        File workDir = temp.newFolder("work");
        // Both ends of the range go in the work directory's evaluation.properties, where the
        // evaluator reads them.
        FileUtils.writeStringToFile(new File(workDir, "evaluation.properties"),
                "container.port.low=" + low + "\ncontainer.port.high=" + (low + 20) + "\n", "UTF-8");
        // the profile Evaluator.main builds for crowd, with the repository of evaluation.properties
        Profile profile = new Profile("Crowd Evaluation");
        profile.setPropertyString("evaluator.application", "crowd");
        profile.setPropertyString("work.dir", workDir.getPath());
        profile.setPropertyString("crowd.version", "2.0.0");
        profile.setPropertyString("crowd.home", "crowd-home");
        profile.setPropertyString("crowd.context", "crowd");
        profile.setPropertyString("download.host", "127.0.0.1:" + repository.getAddress().getPort());
        profile.setPropertyString("download.url", "http://{0}/{1}/{2}/{3}/{4}");
        // A one-element array lets the anonymous listener hand back the connection, which is
        // needed to stop it in finally.
        final Connection[] connection = new Connection[1];
        EvaluatorMainFrameFactory factory = new EvaluatorMainFrameFactory(profile, "type.crowd", new ConnectionAdapter()
        {
            public void connectionStarting(Profile p, Connection c)
            {
                connection[0] = c;
            }
        });
        // The frame instance must exist before the profile starts.
        MainFrame.createInstance(factory);
        try
        {
            factory.startProfile();
            // Polls at most 300 × 100 ms, about 30 seconds, for the start.
            for (int i = 0; i < 300 && factory.getConnectionState() != ConnectionState.RUNNING; i++)
                Thread.sleep(100);

            assertEquals(ConnectionState.RUNNING, factory.getConnectionState());
            // The port chosen by the scan is written back into the profile. For example, with low
            // 50000 it must lie between 50000 and 50019.
            int port = profile.getPropertyInt("container.http.port");
            assertTrue(port >= low && port < low + 20);
            assertEquals("stand-in page", IOUtils.toString(new URL("http://127.0.0.1:" + port + "/crowd/"), "UTF-8"));
        }
        finally
        {
            repository.stop(0);
            // Stops the connection the listener captured when starting, then waits up to 30
            // seconds for STOPPED before the frame is disposed.
            connection[0].stop();
            for (int i = 0; i < 300 && factory.getConnectionState() != ConnectionState.STOPPED; i++)
                Thread.sleep(100);
            EventQueue.invokeAndWait(() -> MainFrame.getInstance().dispose());
        }
    }
}
