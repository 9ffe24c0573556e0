/*
 * Checks settings persistence and log fan-out: DefaultProperties saved to and loaded from a file
 * named by a system property, the older deployment properties reading back their own dump, and log
 * lines routed by LogAppender to every stream added for a profile.
 */
package com.atlassian.manager.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.manager.log.LogAppender;
import com.atlassian.manager.log.LogManager;
import com.atlassian.manager.profile.Profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesAndLogTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void defaultPropertiesAreSavedAndLoadedFromTheNamedFile() throws Exception
	{
		File file = temp.newFile("app.properties");
		// The system property named after the application selects the file, so the test points it
		// at a temporary file and clears it in finally, keeping other tests on the default.
		System.setProperty("testapp.properties", file.getPath());
		try
		{
			DefaultProperties saved = new DefaultProperties("testapp");
			saved.setPropertyInt("width", 640);
			saved.setPropertyBoolean("confirm", true);
			saved.save();

			DefaultProperties loaded = new DefaultProperties("testapp");
			// Set before load to show that loading merges into existing values instead of dropping
			// them.
			loaded.setPropertyString("kept", "yes");
			loaded.load();

			assertEquals(Integer.valueOf(640), loaded.getPropertyInt("width"));
			assertTrue(loaded.getPropertyBoolean("confirm"));
			assertEquals("yes", loaded.getPropertyString("kept"));
		}
		finally
		{
			System.clearProperty("testapp.properties");
		}
	}

	@Test
	public void theOlderPropertiesLoadBackTheBackslashesTheyDump() throws Exception
	{
		ManagedDeploymentPropertiesOld saved = new ManagedDeploymentPropertiesOld("old");
		// Backslashes are the case under test: the dump must escape them the way load reads them
		// back.
		saved.setProperty("dir", "C:\\work\\new");
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		saved.dump(new PrintStream(dump));
		ManagedDeploymentPropertiesOld loaded = new ManagedDeploymentPropertiesOld("old");
		loaded.load(new ByteArrayInputStream(dump.toByteArray()));
		assertEquals("C:\\work\\new", loaded.getPropertyString("dir"));
	}

	@Test
	public void logLinesReachEveryStreamOfEachProfile()
	{
		LogAppender appender = new LogAppender();
		appender.setLayout(new PatternLayout("%m%n"));
		appender.activateOptions();
		Logger.getRootLogger().addAppender(appender);
		Profile one = new Profile("one");
		Profile two = new Profile("two");
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		ByteArrayOutputStream third = new ByteArrayOutputStream();
		LogManager.getInstance().addStreamForProfile(one, first);
		LogManager.getInstance().addStreamForProfile(one, second);
		LogManager.getInstance().addStreamForProfile(two, third);
		try
		{
			Logger.getLogger(PropertiesAndLogTest.class).info("a line");
			// After this change the removal below still detaches the third stream, as its expected
			// output ends after the first line.
			two.setPropertyString("work.dir", "changed after its streams were added");
			LogManager.getInstance().removeStreamForProfile(two);
			Logger.getLogger(PropertiesAndLogTest.class).info("another");
		}
		finally
		{
			// Removed in finally so the shared LogManager keeps no stream or appender from this
			// test.
			LogManager.getInstance().removeStreamForProfile(one);
			Logger.getRootLogger().removeAppender(appender);
		}
		assertEquals("a line\nanother\n", first.toString());
		assertEquals("a line\nanother\n", second.toString());
		assertEquals("a line\n", third.toString());
	}
}
