package com.gv.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.ui.MainUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J40: the SDK's language texts and its board on the comic home. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	@Test
	public void j40_englishChosenInTheSettingsGivesTheSdkLoginItsEnglishTexts() throws Exception {
		MainUI main = launchApp();
		openTab(main, 4);
		main.findViewById(R.id.ibtn_setting).performClick();
		follow().findViewById(R.id.language_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_english).performClick();
		main = (MainUI) follow(); // the main screen again, in English
		openTab(main, 4);
		main.findViewById(R.id.login_btn_mobile).performClick(); // switch account: the SDK form
		Activity form = follow();
		assertEquals("login", ((Button) SdkJobsTest.byName(form, "user_login")).getText().toString());
	}

	@Test
	public void j40_theBoardShowsOnTheComicHomeAndItsPictureOpensTheEvent() throws Exception {
		JsonObject config = server.store.table("gv_config").get(0);
		JsonObject board = new JsonObject();
		board.addProperty("BannerURL", "http://cdn.service.example/gv/board.png");
		board.addProperty("RedirectURL", "http://www.service.example/event");
		board.addProperty("BannerType", 1);
		JsonArray boards = new JsonArray();
		boards.add(board);
		config.addProperty("ShowInGameBanner", true);
		config.add("InGameBanner", boards);
		try {
			launchApp();
			focus(); // the comic home, shown: the board comes up over it
			settle(1);
			PopupWindow shown = shadowOf(app).getLatestPopupWindow();
			assertTrue(shown.isShowing());
			SdkJobsTest.byName(shown.getContentView(), "banner_img").performClick();
			Intent event = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, event.getAction());
			assertEquals("http://www.service.example/event", event.getDataString());
			SdkJobsTest.byName(shown.getContentView(), "banner_close").performClick();
			assertFalse(shown.isShowing());
		} finally {
			config.addProperty("ShowInGameBanner", false);
			config.add("InGameBanner", new JsonArray());
		}
	}
}
