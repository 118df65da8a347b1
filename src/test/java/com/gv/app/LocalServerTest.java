package com.gv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import apiserver.ApiServer;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.ui.ColleaguesFavorFragment;
import com.gv.djc.ui.DownloadFragment;
import com.gv.djc.ui.EveryDayFragment;
import com.gv.djc.ui.EveryDayFragment2;
import com.gv.djc.ui.EveryDayWebFragment;
import com.gv.djc.ui.FavorFragment;
import com.gv.djc.ui.FragmentNewSquare;
import com.gv.djc.ui.NovelCategoryFragment;
import com.gv.djc.ui.NovelCollectFragment;
import com.gv.djc.ui.NovelHistoryFragment;
import com.gv.djc.ui.NovelRankFragment;
import com.gv.djc.ui.NovelRecommendFragment;
import com.gv.djc.ui.SquareHotFragment;
import com.gv.djc.ui.SquareNewestFragment;
import com.gv.djc.util.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
	public void closeScreens() throws IllegalAccessException {
		for (Activity activity : launched) {
			((ViewGroup) activity.getWindow().getDecorView()).removeAllViews();
		}
		launched.clear();
		// each test stands for a fresh app process: no listener of a closed screen stays registered,
		// and no shared (singleton) tab page of a closed screen is handed to the next one
		NetBroadcastReceiver.listeners.clear();
		for (Class<?> page : SHARED_PAGES) {
			for (Field field : page.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == page) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	private static final Class<?>[] SHARED_PAGES = { ColleaguesFavorFragment.class, DownloadFragment.class,
			EveryDayFragment.class, EveryDayFragment2.class, EveryDayWebFragment.class, FavorFragment.class,
			FragmentNewSquare.class, NovelCategoryFragment.class, NovelCollectFragment.class,
			NovelHistoryFragment.class, NovelRankFragment.class, NovelRecommendFragment.class,
			SquareHotFragment.class, SquareNewestFragment.class };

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
