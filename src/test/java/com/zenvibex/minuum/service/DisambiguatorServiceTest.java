/*
 * Tests the word engine service directly: its predictions, learning, backup export and import, and
 * how it fails when bundled files are missing. start() creates the service and waits for its
 * background loading to finish before any call is made.
 */
package com.zenvibex.minuum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DisambiguatorServiceTest {
	/** The service as installed with no bundled files at all. */
	public static class NoAssets extends DisambiguatorService {
		@Override
		public AssetManager getAssets() {
			// A freshly constructed AssetManager has no asset paths, so every bundled file lookup
			// fails.
			return ReflectionHelpers.callConstructor(AssetManager.class);
		}
	}

	static <T extends DisambiguatorService> T start(Class<T> c) {
		T s = Robolectric.buildService(c).create().get();
		// Waits up to 20 s of wall-clock time. If the service never becomes ready, it is returned
		// anyway and the test's checks fail.
		long end = System.currentTimeMillis() + 20000;
		while (!s.isReady() && System.currentTimeMillis() < end) {
			SystemClock.sleep(10);
		}
		// Runs main-thread posts, such as a toast, that the service queued while loading.
		ShadowLooper.idleMainLooper();
		return s;
	}

	@Test
	public void predictsLearnsAndRestores() throws Exception {
		DisambiguatorService s = start(DisambiguatorService.class);
		assertTrue(Arrays.asList(s.predict("hdllo", new String[0])).contains("hello"));
		s.learnWord("purple", 1);
		s.learnWord("zebra", 1);
		// Learning "purple" and then "zebra" makes "zebra" the top next-word prediction after
		// "purple".
		assertEquals("zebra", s.predict("purple")[0]);
		File backup = new File(s.getFilesDir(), "backup.uum"), bad = new File(s.getFilesDir(), "bad.uum");
		assertTrue(s.exportMutableWords(backup));
		s.resetMutableWords();
		assertNotEquals("zebra", s.predict("purple")[0]);
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(bad)); // a backup of no schema
		z.putNextEntry(new ZipEntry("minuum-backup.ver"));
		z.putNextEntry(new ZipEntry("minuum-backup.db"));
		z.close();
		// Files are tried in order. The empty-entry archive is rejected, and the file that was
		// imported is returned.
		assertEquals(backup, s.importMutableWords(new File[] {bad, backup}));
		assertEquals("zebra", s.predict("purple")[0]);
	}

	@Test
	public void missingBundledFileShowsToast() {
		start(NoAssets.class);
		// Missing bundled files are reported with a toast rather than an exception.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Insufficient storage"));
	}
}
