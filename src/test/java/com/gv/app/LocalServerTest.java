package com.gv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import apiserver.ApiServer;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.ui.ColleaguesFavorFragment;
import com.gv.djc.ui.DownloadFragment;
import com.gv.djc.ui.EveryDayFragment;
import com.gv.djc.ui.EveryDayFragment2;
import com.gv.djc.ui.EveryDayWebFragment;
import com.gv.djc.ui.FavorFragment;
import com.gv.djc.ui.FragmentNewSquare;
import com.gv.djc.ui.HistoryFragment;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.LoginUI;
import com.gv.djc.ui.MainUI;
import com.gv.djc.ui.NovelCategoryFragment;
import com.gv.djc.ui.NovelCollectFragment;
import com.gv.djc.ui.NovelHistoryFragment;
import com.gv.djc.ui.NovelRankFragment;
import com.gv.djc.ui.NovelRecommendFragment;
import com.gv.djc.ui.SquareHotFragment;
import com.gv.djc.ui.SquareNewestFragment;
import com.gv.djc.ui.StartGuideFirstActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.GuideGallery;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the tests: the API server replacement on a free local port, the app pointed at it; each test gets a fresh server with the seed data. */
public abstract class LocalServerTest {

	protected static ApiServer server;

	@Before
	public void startServer() throws Exception {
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
		screens.clear();
		// each test stands for a fresh app process: no listener of a closed screen stays registered,
		// and no process-wide singleton (a shared tab page, the download queues, the reader's page
		// builder) of the closed app is handed to the next one
		NetBroadcastReceiver.listeners.clear();
		for (Class<?> page : SINGLETONS) {
			for (Field field : page.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == page) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	private static final Class<?>[] SINGLETONS = { ColleaguesFavorFragment.class, DownloadFragment.class,
			EveryDayFragment.class, EveryDayFragment2.class, EveryDayWebFragment.class, FavorFragment.class,
			FragmentNewSquare.class, HistoryFragment.class, NovelCategoryFragment.class, NovelCollectFragment.class,
			NovelHistoryFragment.class, NovelRankFragment.class, NovelRecommendFragment.class,
			SquareHotFragment.class, SquareNewestFragment.class, com.gv.djc.ui.DownCartoonQueue.class,
			com.gv.djc.qcRead.ReadSettings.class, com.gv.djc.qcdownload.DownloadManager.class };

	@After
	public void stopServer() {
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
			holdBanners(); // also a banner that came up meanwhile
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** The app's screens, the top one last, as the system keeps them in the app's task. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/**
	 * Taps the app's launcher icon and goes on as a user does to the main screen: on a first run
	 * the language screen gets Chinese, and the start guide is skipped.
	 */
	protected static MainUI launchApp() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle(2);
		Activity shown = follow();
		if (shown instanceof LanguageActivity) {
			shown.findViewById(R.id.tv_chinese).performClick();
			shown.findViewById(R.id.tv_know).performClick();
			shown = follow();
		}
		MainUI main = (MainUI) shown;
		Intent guide = shadowOf(app).peekNextStartedActivity();
		if (guide != null && guide.getComponent().getClassName().equals(StartGuideFirstActivity.class.getName())) {
			follow().findViewById(R.id.skip_btn).performClick();
			follow().findViewById(R.id.skip_btn).performClick();
			returned();
		}
		return main;
	}

	/**
	 * Taps a tab of the main screen's bar. Robolectric's TabHost draws no tab indicators, so this
	 * is the TabHost's own setCurrentTab, which an indicator's click calls.
	 */
	protected static void openTab(MainUI main, int index) throws InterruptedException {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		settle(1);
	}

	/** The screen on top. */
	protected static Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/**
	 * Opens the screen that the app asked for last, as the system does: the screen under it is
	 * paused and stopped (or closed if it finished), and a launch mode or clear-top flag brings an
	 * open screen back with the new intent.
	 */
	protected static Activity follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was opened", next);
		return open(next);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		holdBanners(); // the screens' start-up and pauses run the main looper
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		int mode = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(intent.getComponent(), 0).launchMode;
		int found = -1;
		for (int i = 0; i < screens.size(); i++) {
			if (screens.get(i).get().getClass() == type && !screens.get(i).get().isFinishing()) {
				found = i;
			}
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if (found >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || clearTop || (singleTop && found == screens.size() - 1))) {
			while (screens.size() > found + 1) {
				screens.remove(screens.size() - 1).pause().stop().destroy();
			}
			ActivityController<? extends Activity> kept = screens.get(found);
			if (clearTop && mode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
				screens.remove(found).get().finish();
			} else {
				if (found < screens.size() - 1 || !kept.get().getWindow().getDecorView().isShown()) {
					kept.restart();
				}
				kept.newIntent(intent).resume();
				settle(1);
				return kept.get();
			}
		}
		if (!screens.isEmpty()) {
			ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
			below.pause().stop();
			if (!below.get().isFinishing() && noHistory(below.get())) {
				below.get().finish();
			}
			if (below.get().isFinishing()) {
				screens.remove(screens.size() - 1).destroy();
			}
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		launched.add(controller.get());
		settle(1);
		return controller.get();
	}

	/** A screen that the system closes as soon as another covers it. */
	private static boolean noHistory(Activity screen) throws Exception {
		int flags = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(screen.getComponentName(), 0).flags;
		return (flags & ActivityInfo.FLAG_NO_HISTORY) != 0 || (screen.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
	}

	/**
	 * Gives the top screen's window the focus, as the system does once the screen is shown
	 * (Robolectric's start-up leaves it without), and returns the screen on top afterwards.
	 */
	protected static Activity focus() throws Exception {
		screens.get(screens.size() - 1).windowFocusChanged(true);
		settle(1);
		return top();
	}

	/** Presses the back key on the top screen and returns to the screen shown after it. */
	protected static Activity pressBack() throws Exception {
		Activity top = top();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(0.4);
		return returned();
	}

	/**
	 * Closes the screens on top that have finished, handing each one's result to the screen that
	 * opened it, and brings back the screen below: the screen shown afterwards.
	 */
	protected static Activity returned() throws Exception {
		holdBanners();
		boolean closed = false;
		while (screens.size() > 1 && top().isFinishing()) {
			ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
			Activity child = done.get();
			done.pause().stop().destroy();
			try {
				shadowOf(top()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			} catch (RuntimeException notForResult) {
				// opened with startActivity: no result goes back
			}
			closed = true;
		}
		if (closed) {
			screens.get(screens.size() - 1).restart().resume();
			settle(1);
		}
		return top();
	}

	/**
	 * Logs in on the login screen that the app opened last: types the account and the seed
	 * password, taps login, and returns to the screen shown after it.
	 */
	protected static Activity logIn(String account) throws Exception {
		Activity login = follow();
		assertEquals(LoginUI.class, login.getClass());
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		return returned();
	}

	/**
	 * Logs the SDK member player01 in with the mine tab's login button: the button opens
	 * TestActivity, which opens the GameView SDK's login screen; once that screen has the window's
	 * focus (the system gives it) it opens the SDK's form. The device has an Android id and no Google
	 * ad service (the SDK's Facebook part binds to it). Returns the screen shown after the login.
	 */
	protected static Activity logInFromMineTab(MainUI main) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		openTab(main, 4);
		main.findViewById(R.id.login_btn_lg).performClick();
		follow();
		follow().onWindowFocusChanged(true);
		Activity form = follow();
		((EditText) form.findViewById(R.id.ed_user_name)).setText("player01");
		((EditText) form.findViewById(R.id.ed_user_pwd)).setText("123456");
		form.findViewById(R.id.user_login).performClick();
		settle(2);
		return returned();
	}

	/**
	 * Rests a finger on each banner (a gallery that a wall-clock timer turns): the banner then
	 * ignores the timer. A turn's fling reposts itself until the clock moves on, and the test's
	 * clock stands still while the main looper runs, so a turning banner would never let it idle.
	 */
	private static void holdBanners() {
		for (ActivityController<? extends Activity> screen : screens) {
			holdBanners(screen.get().getWindow().getDecorView());
		}
	}

	private static void holdBanners(View view) {
		if (view instanceof GuideGallery && !((GuideGallery) view).isAutoScrollPaused()) {
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				holdBanners(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** What LanguageActivity stores when the user picks a language. */
	protected static void chooseLanguage(Context context, int language) {
		AppUtils.getAppContext(context).setLanguageType(language);
	}
}
