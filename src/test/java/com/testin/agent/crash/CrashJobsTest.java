package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gv.app.LocalServerTest;
import com.testin.agent.TestinUncaughtExceptionHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J43: the app's start installs the crash handler; a crash is kept as a record, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest extends LocalServerTest {

	@Test
	public void j43_anUncaughtCrashIsKeptAsARecordThenHandedOn() throws Exception {
		CrashHandler crash = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
		File dir = new File(crash.context.getFilesDir(), "testin_crash");
		int before = dir.exists() ? dir.list().length : 0;
		final AtomicInteger handedOn = new AtomicInteger();
		CrashHandler.testinHandler = new TestinUncaughtExceptionHandler() {
			@Override
			public void testinUncaughtException() {
				handedOn.incrementAndGet();
			}
		};
		try {
			crash.uncaughtException(Thread.currentThread(), new IllegalStateException("reader broke"));
		} finally {
			CrashHandler.testinHandler = null;
			crash.reported = false;
		}
		assertEquals(1, handedOn.get());
		File[] records = dir.listFiles();
		assertEquals(before + 1, records.length);
		boolean found = false;
		for (File f : records) {
			found |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("reader broke");
		}
		assertTrue(found);
	}
}
