/*
 * Runs profiles through a LocalConnection and a real embedded container. Each test zips a one-page
 * war onto the test class path under the artifact's file name, gives the profile a fresh work
 * folder and free HTTP and AJP ports, and records the connection's events through a listener.
 * await polls the state instead of expecting it right after start or stop returns.
 */
package com.atlassian.manager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.manager.log.LogManager;
import com.atlassian.manager.profile.MemoryProfileManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.util.Zipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalConnectionTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Filled in order by the listener added in connection(); JUnit makes a new test object per
	 * test, so each test starts with an empty list.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * Port 0 lets the system pick a free port; the socket is closed before returning so the
	 * container can bind that port later.
	 */
	private static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * Makes a war with one page and puts it on the class path under the artifact's file name.
	 */
	private void warOnClasspath(String fileName) throws Exception
	{
		File app = temp.newFolder();
		FileUtils.writeStringToFile(new File(app, "index.html"), "stand-in page", "UTF-8");
		FileUtils.writeStringToFile(new File(app, "WEB-INF/web.xml"), "<web-app/>", "UTF-8");
		// The folder the test classes were loaded from is on the class path, so the war written
		// there can be found as a class path resource.
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		new Zipper().execute(app, new File(classes, fileName));
	}

	private LocalConnection connection(Profile profile) throws Exception
	{
		// Each profile gets its own work folder and fresh ports, so tests share no files or ports.
		profile.setPropertyString("work.dir", temp.newFolder().getPath());
		profile.setPropertyInt("container.http.port", freePort());
		profile.setPropertyInt("container.ajp.port", freePort());
		MemoryProfileManager profiles = new MemoryProfileManager();
		profiles.addProfile(profile);
		LocalConnection connection = new LocalConnection("local", profiles);
		connection.addListener(new ConnectionListener()
		{
			public void connectionStarting(Profile p, Connection c) { events.add("starting"); }
			public void connectionStarted(Connection c) { events.add("started"); }
			public void connectionStopping(Connection c) { events.add("stopping"); }
			public void connectionStopped(Connection c) { events.add("stopped"); }
		});
		return connection;
	}

	private void await(LocalConnection connection, ConnectionState state) throws InterruptedException
	{
		// Polls up to 600 times at 100 ms, about a minute, then asserts, so a timeout fails
		// showing the state that was reached.
		for (int i = 0; i < 600 && connection.getConnectionState() != state; i++)
			Thread.sleep(100);
		assertEquals(state, connection.getConnectionState());
	}

	@Test
	public void aProfileStartsServesItsApplicationWithItsDataSourceAndStops() throws Exception
	{
		// The war's file name carries the version 1.0 that the profile sets below.
		warOnClasspath("atlassian-bamboo-web-app-1.0.war");
		Profile profile = new Profile("bamboo");
		profile.setPropertyString("bamboo.version", "1.0");
		profile.setPropertyString("bamboo.home", "home");
		LocalConnection connection = connection(profile);
		int port = profile.getPropertyInt("container.http.port");
		ByteArrayOutputStream log = new ByteArrayOutputStream();

		connection.start("bamboo", log);
		await(connection, ConnectionState.RUNNING);

		assertEquals("[starting, started]", events.toString());
		assertEquals("stand-in page", IOUtils.toString(new URL("http://127.0.0.1:" + port + "/bamboo/"), "UTF-8"));
		// A plain new InitialContext finds this binding only when the JVM-wide initial context
		// factory points at the project's JNDI, as TomcatProfileRunner.createContext sets it.
		DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/bamboo");
		try (java.sql.Connection db = dataSource.getConnection())
		{
			// VALUES (42) is HSQLDB syntax; with no URL set, the database settings default to an
			// HSQLDB file database under the home.
			ResultSet result = db.createStatement().executeQuery("VALUES (42)");
			assertTrue(result.next());
			assertEquals(42, result.getInt(1));
		}

		connection.stop();
		await(connection, ConnectionState.STOPPED);

		assertEquals("[starting, started, stopping, stopped]", events.toString());
		// A refused connection shows the HTTP connector was released on stop.
		try
		{
			new Socket("127.0.0.1", port).close();
			fail("the container still listens");
		}
		catch (ConnectException e)
		{
		}
	}

	@Test
	public void aProfileWithNothingToDeployGoesStraightToStopped() throws Exception
	{
		// A profile with no version property enables no application, so start reports starting and
		// then stopped without ever running.
		LocalConnection connection = connection(new Profile("empty"));
		connection.start("empty", null);
		await(connection, ConnectionState.STOPPED);
		assertEquals("[starting, stopped]", events.toString());
	}

	@Test
	public void aStartOnATakenPortGoesStraightToStopped() throws Exception
	{
		warOnClasspath("atlassian-bamboo-web-app-1.0.war");
		Profile profile = new Profile("bamboo");
		profile.setPropertyString("bamboo.version", "1.0");
		LocalConnection connection = connection(profile);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Holding the AJP port makes the container's start fail; the connection then reports
		// stopped without a started event.
		try (ServerSocket taken = new ServerSocket(profile.getPropertyInt("container.ajp.port")))
		{
			connection.start("bamboo", log);
			connection.stop();
			await(connection, ConnectionState.STOPPED);
		}
		assertEquals("[starting, stopped]", events.toString());
		// A write made after the failed start must not reach the log stream given to start, so
		// that stream has been detached again.
		LogManager.getInstance().getOutputStream().write("after the start".getBytes());
		assertFalse(log.toString().contains("after the start"));
		// Binding the HTTP port again shows the failed start released the connector that did bind.
		new ServerSocket(profile.getPropertyInt("container.http.port")).close();
	}

	@Test
	public void jiraGetsItsEntityEngineFileWithTheProfilesDatabase() throws Exception
	{
		warOnClasspath("atlassian-jira-webapp-1.0.war");
		Profile profile = new Profile("jira");
		profile.setPropertyString("jira.version", "1.0");
		profile.setPropertyString("jira.home", "jira-home");
		profile.setPropertyString("jira.db.url", "jdbc:hsqldb:mem:jira");
		LocalConnection connection = connection(profile);

		connection.start("jira", null);
		await(connection, ConnectionState.RUNNING);
		connection.stop();
		await(connection, ConnectionState.STOPPED);

		// The entity engine file in the deployed application must carry the profile's URL, plus
		// the JNDI name and driver that DatabaseSettings defaults to for this prefix.
		String entityEngine = FileUtils.readFileToString(new File(profile.getWorkDir(), "webapps/jira/WEB-INF/classes/entityengine.xml"), "UTF-8");
		assertTrue(entityEngine.contains("schema-name=\"PUBLIC\""));
		assertTrue(entityEngine.contains("jndi-name=\"java:comp/env/jdbc/jira\""));
		assertTrue(entityEngine.contains("jdbc-uri=\"jdbc:hsqldb:mem:jira\""));
		assertTrue(entityEngine.contains("jdbc-driver=\"org.hsqldb.jdbc.JDBCDriver\" "));
	}
}
