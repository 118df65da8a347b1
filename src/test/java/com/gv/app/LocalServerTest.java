package com.gv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import apiserver.ApiServer;
import com.gv.djc.util.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** Base of the tests: the API server replacement on a free local port, the app pointed at it. */
public abstract class LocalServerTest {

	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
		server.useAsProxy();
	}

	private static final List<Activity> launched = new ArrayList<>();

	/**
	 * Detaches the screens a test opened: a home screen left attached keeps its banner's timer
	 * posting to the main looper, which then never goes idle in the next test.
	 */
	@After
	public void closeScreens() {
		for (Activity activity : launched) {
			((ViewGroup) activity.getWindow().getDecorView()).removeAllViews();
		}
		launched.clear();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts the activity an intent names, through its whole start-up (create, start, resume). */
	@SuppressWarnings("unchecked")
	protected static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		launched.add(activity);
		return activity;
	}

	/**
	 * Lets background requests reach the local server and their results reach the main thread:
	 * real time passes for the worker threads while the main looper runs what they post.
	 */
	protected static void settle(double seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 5; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** What LanguageActivity stores when the user picks a language. */
	protected static void chooseLanguage(Context context, int language) {
		AppUtils.getAppContext(context).setLanguageType(language);
	}
}
