/*
 * Checks SystemVServiceManager and SystemCommand: services added under a root prefix are written
 * to etc/aam/aam.properties below it and read back in order by a new manager, and a command's
 * standard output and error both reach the given stream.
 */
package com.atlassian.manager.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void servicesAreKeptInTheConfigFileUnderThePrefix()
	{
		// The prefix goes before the config path, so a temporary folder keeps the test away from
		// the system's own files.
		String prefix = temp.getRoot().getPath();
		SystemVServiceManager manager = new SystemVServiceManager(prefix);
		manager.addService(new Service("confluence", "/opt/confluence"));
		manager.addService(new Service("jira", "/opt/jira"));

		List<Service> services = new SystemVServiceManager(prefix).getServices();

		assertTrue(new File(prefix, "etc/aam/aam.properties").isFile());
		assertEquals(2, services.size());
		assertEquals("jira", services.get(1).getName());
		assertEquals("/opt/jira", services.get(1).getHome());
	}

	@Test
	public void runCommandStreamsTheOutputOfACommandRunInTheFolder() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SystemCommand command = SystemCommand.runCommand(temp.getRoot(), new PrintStream(out, true), "sh", "-c", "pwd; echo done >&2");
		for (int i = 0; i < 100 && command.isRunning(); i++)
			Thread.sleep(100);
		// The extra wait gives the output time to arrive after the process ends.
		Thread.sleep(200);
		assertEquals(temp.getRoot().getCanonicalPath() + "\ndone\n", out.toString());
	}
}
