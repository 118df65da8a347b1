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
import com.gv.app.R;
import com.gv.app.StartApp;
import com.gv.djc.widget.ShareDialog2;
import com.gv.fragment.ShareActivity;
import com.facebook.FacebookActivity;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import com.gv.djc.widget.ScrollImage;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertTrue;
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
		// no Play services here: Facebook's ad-id lookup finds no service to bind
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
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

	/** The home page's banner Gallery flings forever while the test holds the clock: detach it. */
	static void detachBanners(View view) {
		if (view instanceof ScrollImage) {
			((ScrollImage) view).stopAutoScroll();
			((ViewGroup) view.getParent()).removeView(view);
		} else if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				detachBanners(((ViewGroup) view).getChildAt(i));
			}
		}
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
		assertNotNull(next(StartApp.class));
		detachBanners(launch(home).getWindow().getDecorView());
		settle(0.4);
		Intent book = next(BookNewDetailsActivity.class);
		assertEquals(103, book.getIntExtra("id", 0));
		detachBanners(launch(new Intent(app, MainUI.class)).getWindow().getDecorView());
		settle(0.4);
		assertNull(next(BookNewDetailsActivity.class));
	}

	/** A book's share button: the share grid; WeChat (no client here) shares nothing, Facebook opens its share screen. */
	@Test
	public void j42_shareABookToWeChatAndToFacebook() throws Exception {
		startApp();
		Activity book = launch(new Intent(app, BookNewDetailsActivity.class).putExtra("id", 101));
		settle(2);
		int score = server.store.find("users", "userid", 1).get("score").getAsInt();
		book.findViewById(R.id.sharebtn).performClick();
		ShareDialog2 dialog = (ShareDialog2) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.share_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.share_img).performClick(); // WeChat
		settle(0.4);
		assertFalse(dialog.isShowing());
		assertEquals(score, server.store.find("users", "userid", 1).get("score").getAsInt());

		book.findViewById(R.id.sharebtn).performClick();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.share_img).performClick(); // Facebook
		Intent share = next(ShareActivity.class);
		assertEquals("FBShare", share.getStringExtra("Action"));
		assertEquals(book.getString(R.string.sina_share_name), share.getStringExtra("name"));
		assertEquals(server.store.find("comics", "bookid", 101).get("thumb").getAsString(), share.getStringExtra("picture"));
		Activity facebook = launch(share);
		ShadowActivity.IntentForResult login = shadowOf(facebook).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(facebook).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(facebook.isFinishing());
	}
}
