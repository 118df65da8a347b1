package com.gv.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.ui.FragmentMine;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.MainUI;
import com.gv.djc.widget.ScrollImage;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J40: the SDK's language texts and its exit dialog with the log-out ad. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	private static void detachBanners(View view) {
		if (view instanceof ScrollImage) {
			((ScrollImage) view).stopAutoScroll();
			((ViewGroup) view.getParent()).removeView(view);
		} else if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				detachBanners(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private Activity splash() throws Exception {
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage("com.gv.app"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void j40_englishChosenAtFirstStartGivesTheSdkLoginEnglishTexts() throws Exception {
		Activity language = launch(shadowOf(splash()).getNextStartedActivity());
		language.findViewById(R.id.tv_english).performClick();
		language.findViewById(R.id.tv_know).performClick();
		MainUI main = (MainUI) launch(shadowOf(language).getNextStartedActivity());
		detachBanners(main.getWindow().getDecorView());
		try {
			((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
			FragmentMine mine = (FragmentMine) main.getSupportFragmentManager().findFragmentById(R.id.tab_mine);
			mine.getView().findViewById(R.id.login_btn_mobile).performClick();
			Activity form = launch(shadowOf(main).getNextStartedActivity());
			Button login = (Button) form.findViewById(form.getResources().getIdentifier("user_login", "id", "com.gv.app"));
			assertEquals("login", login.getText().toString());
		} finally {
			GameViewSDK.updateLang(1);
		}
	}

	@Test
	public void j40_exitDialogShowsTheLogOutAdAndExitsOnlyWhenAsked() throws Exception {
		JsonObject ad = new JsonObject();
		ad.addProperty("LogOutTitle", "See you");
		ad.addProperty("BannerURL", "http://cdn.service.example/gv/logout.png");
		ad.addProperty("RedirectURL", "http://www.service.example/event");
		ad.addProperty("BannerType", 1);
		ad.addProperty("ButtonURL", "http://www.service.example/market");
		ad.addProperty("ButtonType", 1);
		ad.addProperty("ButtonText", "More comics");
		server.store.table("gv_config").get(0).add("LogOutAds", ad);
		chooseLanguage(app, LanguageActivity.CHINESE);
		MainUI main = (MainUI) launch(shadowOf(splash()).getNextStartedActivity());
		detachBanners(main.getWindow().getDecorView());
		settle(1);
		final AtomicInteger exits = new AtomicInteger();
		GameViewSDK.exitGame(main, new ExitCallBack() {
			@Override
			public void exit() {
				exits.incrementAndGet();
			}
		});
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(main.getString(R.string.app_name), ((TextView) byName(dialog, "title")).getText().toString());
		Button more = (Button) byName(dialog, "negativeButton");
		assertEquals("More comics", more.getText().toString());
		more.performClick();
		assertEquals(0, exits.get());
		Intent market;
		do {
			market = shadowOf(app).getNextStartedActivity();
		} while (!Intent.ACTION_VIEW.equals(market.getAction()));
		assertEquals("http://www.service.example/market", market.getDataString());
		Button exit = (Button) byName(dialog, "positiveButton");
		assertEquals(LangConfig.getInstance().findMessage("gameview.exit"), exit.getText().toString());
		exit.performClick();
		assertEquals(1, exits.get());
	}

	private static View byName(View v, String name) {
		return v.findViewById(v.getResources().getIdentifier(name, "id", "com.gv.app"));
	}
}
