package com.gv.djc.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gv.app.LocalServerTest;
import com.gv.djc.ui.BookNewDetailsActivity;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.MainUI;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J41-J43: push messages, sharing, stats and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class PushShareStatsJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void language() {
		app = RuntimeEnvironment.getApplication();
		chooseLanguage(app, LanguageActivity.CHINESE);
	}

	/** The app's start up to StartApp's hand-over (the main screen intent). */
	private Intent startApp() throws Exception {
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage("com.gv.app"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(splash).getNextStartedActivity();
	}

	private Intent next(Class<?> type) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void j41_aPushMessageShowsANotificationThatOpensItsBook() throws Exception {
		startApp();
		JSONObject body = new JSONObject().put("builder_id", 4).put("title", "更新").put("text", "星海少年 新章节")
				.put("custom", new JSONObject().put("activity", "102").toString());
		Intent push = new Intent(app, MyPushIntentService.class).putExtra("body", body.toString());
		Robolectric.buildIntentService(MyPushIntentService.class, push).create().startCommand(0, 1);
		settle(1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(4);
		assertNotNull(shown);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(BookNewDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(102, open.getIntExtra("id", 0));
		assertFalse(launch(open).isFinishing());
	}

	@Test
	public void j41_aTappedPushIsStoredAndReplayedOnceWhenTheAppComesUp() throws Exception {
		Intent home = startApp();
		JSONObject json = new JSONObject().put("body", new JSONObject().put("after_open", "go_app"))
				.put("extra", new JSONObject().put("activity", "103"));
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, new UMessage(json));
		assertNotNull(next(StartApp()));
		launch(home);
		settle(0.4);
		Intent book = next(BookNewDetailsActivity.class);
		assertEquals(103, book.getIntExtra("id", 0));
		launch(new Intent(app, MainUI.class));
		settle(0.4);
		assertNull(next(BookNewDetailsActivity.class));
	}

	private static Class<?> StartApp() {
		return com.gv.app.StartApp.class;
	}
}
