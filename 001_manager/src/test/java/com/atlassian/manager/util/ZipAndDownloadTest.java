/*
 * Checks the zip and download helpers: Zipper and UnZipper round-trip a folder while UnZipper
 * reports start, each folder and file, and finish to its listeners; UnZipper refuses an entry that
 * would land outside the target; and URLDownloader saves a served file under its URL's name,
 * telling static listeners, with or without a Content-Length.
 */
package com.atlassian.manager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.manager.HttpFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipAndDownloadTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void zipperAndUnZipperRoundTripAFolderTellingTheirListeners() throws Exception
	{
		File source = temp.newFolder("source");
		FileUtils.writeStringToFile(new File(source, "WEB-INF/web.xml"), "<web-app/>", "UTF-8");
		FileUtils.writeStringToFile(new File(source, "index.html"), "hello", "UTF-8");
		File zip = new File(temp.getRoot(), "app.war");
		new Zipper().execute(source, zip);

		final List<String> events = new ArrayList<String>();
		UnZipper unzipper = new UnZipper();
		unzipper.addListener(new UnZipListener()
		{
			public void start(ZipFile zipFile, File file, File outputDir) { events.add("start " + zipFile.size()); }
			public void finish(File file) { events.add("finish"); }
			public void mkdir(int num, int total, String dirName) { events.add("mkdir " + dirName); }
			public void extract(int num, int total, String fileName) { events.add("extract " + fileName); }
		});
		File target = temp.newFolder("target");
		unzipper.execute(zip, target);

		assertEquals("<web-app/>", FileUtils.readFileToString(new File(target, "WEB-INF/web.xml"), "UTF-8"));
		assertEquals("hello", FileUtils.readFileToString(new File(target, "index.html"), "UTF-8"));
		// Three entries: the WEB-INF/ folder, web.xml and index.html, so Zipper writes folder
		// entries too.
		assertEquals("start 3", events.get(0));
		assertTrue(events.contains("mkdir WEB-INF/"));
		assertTrue(events.contains("extract WEB-INF/web.xml"));
		assertEquals("finish", events.get(events.size() - 1));
	}

	@Test
	public void unZipperMakesMissingFoldersAndRefusesAnEntryOutsideTheTarget() throws Exception
	{
		File zip = new File(temp.getRoot(), "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("sub/inside.txt"));
		out.write("x".getBytes());
		// Joined to the target folder, this name resolves to the target's parent, temp.getRoot().
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.write("x".getBytes());
		out.close();
		File target = temp.newFolder("target");
		try
		{
			new UnZipper().execute(zip, target);
			fail("entry outside the target was extracted");
		}
		catch (IOException e)
		{
			assertFalse(new File(temp.getRoot(), "evil.txt").exists());
			assertTrue(new File(target, "sub/inside.txt").exists());
		}
	}

	@Test
	public void urlDownloaderSavesTheFileAndTellsItsListeners() throws Exception
	{
		final List<String> events = new ArrayList<String>();
		DownloadListener listener = new DownloadListener()
		{
			public void start(URL url, File dir) { events.add("start " + url.getPath()); }
			public void progress(long elapsed, int totalRead, float perc, long size, byte[] buf) { }
			public void finish(long elapsed, int totalRead, long size) { events.add("finish " + totalRead + "/" + size); }
		};
		// A static listener hears every downloader, so it is removed in finally to keep it out of
		// other tests.
		URLDownloader.addStaticListener(listener);
		try (HttpFixture http = new HttpFixture())
		{
			http.put("/files/data.bin", new byte[100000]);
			File file = new URLDownloader().download(new URL("http://" + http.host() + "/files/data.bin"), temp.getRoot(), false);

			// The file is named after the last path segment of the URL.
			assertEquals(new File(temp.getRoot(), "data.bin"), file);
			assertEquals(100000, file.length());
			// The finish event gives bytes read over the size from Content-Length, here
			// 100000/100000.
			assertEquals("[start /files/data.bin, finish 100000/100000]", events.toString());
			http.put("/chunked/data.bin", new byte[10]);
			// Under /chunked/ no Content-Length is sent, so the download has to end when the
			// stream closes instead of at a known size.
			assertEquals(10, new URLDownloader().download(new URL("http://" + http.host() + "/chunked/data.bin"), temp.newFolder(), false).length());
		}
		finally
		{
			URLDownloader.removeStaticListener(listener);
		}
	}
}
