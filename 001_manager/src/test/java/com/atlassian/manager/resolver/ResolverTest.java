/*
 * Checks the ways a war is found for an artifact: ClasspathResolver copies a war from the class
 * path into the work folder, DownloadResolver fetches it from a repository served by HttpFixture,
 * and ResolverList tries the class path first. A class path resource classpath-app-1.0.war holding
 * the text "classpath war" is expected.
 */
package com.atlassian.manager.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.atlassian.manager.HttpFixture;
import com.atlassian.manager.deployment.DefaultProperties;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResolverTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private DefaultProperties properties(String host) throws Exception
	{
		DefaultProperties properties = new DefaultProperties();
		properties.setPropertyString("work.dir", new File(temp.getRoot(), "work").getPath());
		properties.setPropertyString("download.host", host);
		properties.setPropertyString("download.url", "http://{0}/repo/{1}/{2}/{3}/{4}");
		properties.setPropertyString("download.metadata.url", "http://{0}/repo/{1}/{2}/{3}/maven-metadata.xml");
		return properties;
	}

	@Test
	public void classpathResolverCopiesTheWarIntoTheWorkDir() throws Exception
	{
		ClasspathResolver resolver = new ClasspathResolver(properties("unused"));
		File war = resolver.resolve(new Artifact("com.example", "classpath-app", "1.0"));
		assertEquals(new File(temp.getRoot(), "work/classpath-app-1.0.war"), war);
		assertEquals("classpath war\n", FileUtils.readFileToString(war, "UTF-8"));
		// A version with no matching resource resolves to null instead of throwing.
		assertNull(resolver.resolve(new Artifact("com.example", "classpath-app", "2.0")));
	}

	@Test
	public void downloadResolverFetchesReleasesAndSnapshotsFromTheRepository() throws Exception
	{
		try (HttpFixture http = new HttpFixture())
		{
			http.put("/repo/com/example/app/1.0/app-1.0.war", "release".getBytes());
			// For a snapshot, the metadata's timestamp and build number, joined by a hyphen,
			// replace SNAPSHOT in the file name, as the assertion on the name below shows.
			http.put("/repo/com/example/app/2.0-SNAPSHOT/maven-metadata.xml", ("<metadata><versioning><snapshot>"
					+ "<timestamp>20090101.120000</timestamp><buildNumber>7</buildNumber></snapshot></versioning></metadata>").getBytes());
			http.put("/repo/com/example/app/2.0-SNAPSHOT/app-2.0-20090101.120000-7.war", "snapshot".getBytes());
			DownloadResolver resolver = new DownloadResolver(properties(http.host()));

			File release = resolver.resolve(new Artifact("com.example", "app", "1.0"));
			File snapshot = resolver.resolve(new Artifact("com.example", "app", "2.0-SNAPSHOT"));

			assertEquals("release", new String(Files.readAllBytes(release.toPath())));
			assertEquals("app-2.0-20090101.120000-7.war", snapshot.getName());
			assertEquals("snapshot", new String(Files.readAllBytes(snapshot.toPath())));
		}
	}

	@Test
	public void resolverListTriesTheClassPathBeforeTheRepository() throws Exception
	{
		try (HttpFixture http = new HttpFixture())
		{
			// The same artifact is also served by the repository, so reading the class path text
			// shows the class path was tried first.
			http.put("/repo/com/example/classpath-app/1.0/classpath-app-1.0.war", "downloaded".getBytes());
			http.put("/repo/com/example/other/1.0/other-1.0.war", "downloaded".getBytes());
			ResolverList resolvers = new ResolverList(properties(http.host()));

			File fromClasspath = resolvers.resolve(new Artifact("com.example", "classpath-app", "1.0"));
			File downloaded = resolvers.resolve(new Artifact("com.example", "other", "1.0"));

			assertEquals("classpath war\n", FileUtils.readFileToString(fromClasspath, "UTF-8"));
			assertEquals("downloaded", FileUtils.readFileToString(downloaded, "UTF-8"));
		}
	}
}
