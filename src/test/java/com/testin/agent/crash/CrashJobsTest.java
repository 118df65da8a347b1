package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gv.app.LocalServerTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J43: the app's start installs the crash handler; a crash on a thread is kept as a record. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest extends LocalServerTest {

	@Test
	public void j43_anUncaughtExceptionOnAThreadIsKeptAsACrashRecord() throws Exception {
		launchApp();
		// the records go to the files of the context the handler was made with
		File dir = new File(((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).context.getFilesDir(), "testin_crash");
		int before = dir.exists() ? dir.list().length : 0;
		Thread worker = new Thread() {
			@Override
			public void run() {
				throw new IllegalStateException("reader broke");
			}
		};
		worker.start();
		worker.join();
		File[] records = dir.listFiles();
		assertEquals(before + 1, records.length);
		boolean found = false;
		for (File record : records) {
			found |= new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).contains("reader broke");
		}
		assertTrue(found);
	}
}
