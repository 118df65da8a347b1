package com.gv.djc.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.app.StartApp;
import com.gv.djc.ui.BookNewDetailsActivity;
import com.gv.djc.ui.MainUI;
import com.gv.djc.widget.ShareDialog2;
import com.gv.fragment.ShareActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J41, J42: push messages and sharing, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PushShareStatsJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void noPlayServices() {
		app = RuntimeEnvironment.getApplication();
		// no Play services here: Facebook's ad-id lookup finds no service to bind
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** The view that shows the text, or null. */
	private static View text(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** J41: the push service's message posts a notification; tapping it opens the pushed book. */
	@Test
	public void j41_aPushMessagesNotificationOpensItsBook() throws Exception {
		launchApp();
		JSONObject body = new JSONObject().put("builder_id", 4).put("title", "更新").put("text", "便利店的恋人 新章节")
				.put("custom", new JSONObject().put("activity", "102").toString());
		Intent push = new Intent(app, MyPushIntentService.class).putExtra("body", body.toString());
		Robolectric.buildIntentService(MyPushIntentService.class, push).create().startCommand(0, 1);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
		shown.contentIntent.send();
		Activity book = follow();
		assertEquals(BookNewDetailsActivity.class, book.getClass());
		assertEquals(102, book.getIntent().getIntExtra("id", 0));
	}

	/**
	 * J41: a push for a book tapped while the app is closed starts the launcher; once the app has
	 * reached the main screen, the book's details open on top of it, once.
	 */
	@Test
	public void j41_aPushTappedWhileTheAppIsClosedOpensItsBookAboveTheMainScreen() throws Exception {
		MainUI main = launchApp();
		pressBack();
		assertTrue(main.isFinishing());
		// the push library hands the tap on its notification to the app's click handler
		JSONObject tapped = new JSONObject().put("body", new JSONObject().put("after_open", "go_app"))
				.put("extra", new JSONObject().put("activity", "103"));
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, new UMessage(tapped));
		assertEquals(StartApp.class, follow().getClass());
		// the system opens each screen as soon as the app asks for it
		for (int i = 0; i < 3; i++) {
			if (shadowOf(app).peekNextStartedActivity() != null) {
				follow();
			}
			settle(1);
		}
		Activity book = top();
		assertEquals(BookNewDetailsActivity.class, book.getClass());
		assertEquals(103, book.getIntent().getIntExtra("id", 0));
		assertEquals(MainUI.class, pressBack().getClass());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** J42: a book's share grid; WeChat (no client here) shares nothing, Facebook opens its share screen. */
	@Test
	public void j42_shareABookToWeChatAndToFacebook() throws Exception {
		MainUI main = launchApp();
		View title = text(main.findViewById(R.id.tab_home), "星海少年");
		while (!title.isClickable()) {
			title = (View) title.getParent();
		}
		title.performClick();
		Activity book = follow();
		assertEquals(BookNewDetailsActivity.class, book.getClass());
		int score = server.store.find("users", "userid", 1).get("score").getAsInt();
		book.findViewById(R.id.sharebtn).performClick();
		settle(0.4);
		ShareDialog2 dialog = (ShareDialog2) ShadowDialog.getLatestDialog();
		ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.share_grid);
		grid.getChildAt(0).findViewById(R.id.share_img).performClick(); // WeChat
		assertFalse(dialog.isShowing());
		assertEquals(score, server.store.find("users", "userid", 1).get("score").getAsInt());

		book.findViewById(R.id.sharebtn).performClick();
		settle(0.4);
		grid.getChildAt(2).findViewById(R.id.share_img).performClick(); // Facebook
		Activity share = follow();
		assertEquals(ShareActivity.class, share.getClass());
		assertEquals("FBShare", share.getIntent().getStringExtra("Action"));
		assertEquals(server.store.find("comics", "bookid", 101).get("thumb").getAsString(), share.getIntent().getStringExtra("picture"));
		// Facebook's login screen opens; the user cancels it, and the share screen closes
		ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(share).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(share.isFinishing());
	}
}
