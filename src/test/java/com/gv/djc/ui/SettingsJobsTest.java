package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.AppContext;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J33 points store, J34 feedback, J35 settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends LocalServerTest {

	private static AppContext app() {
		return AppUtils.getAppContext(RuntimeEnvironment.getApplication());
	}

	/** The settings, as the mine tab's gear opens them. */
	private static Activity openSettings(MainUI main) throws Exception {
		openTab(main, 4);
		main.findViewById(R.id.ibtn_setting).performClick();
		return follow();
	}

	@Test
	public void j33_pointsTabOpensTheStorePage() throws Exception {
		MainUI main = launchApp();
		openTab(main, 3);
		assertEquals(AppUrls.INTEGRAL_SHOP_URL, shadowOf((WebView) main.findViewById(R.id.pointstore_webview)).getLastLoadedUrl());
	}

	@Test
	public void j34_feedbackIsSentListedAndAnswered() throws Exception {
		MainUI main = launchApp();
		openSettings(main).findViewById(R.id.advice_report).performClick();
		Activity report = follow();
		((EditText) report.findViewById(R.id.write_advice_content)).setText("页面打不开");
		report.findViewById(R.id.report_btn).performClick();
		assertEquals(report.getString(R.string.nologintxt), ShadowToast.getTextOfLatestToast());
		pressBack();
		pressBack();

		logInFromMineTab(main);
		openSettings(main).findViewById(R.id.advice_report).performClick();
		report = follow();
		((EditText) report.findViewById(R.id.write_advice_content)).setText("页面打不开");
		((EditText) report.findViewById(R.id.write_lianxifangshi)).setText("12345");
		report.findViewById(R.id.report_btn).performClick();
		assertEquals(report.getString(R.string.msg_login_qq_error), ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.write_lianxifangshi)).setText("player01@example.com");
		report.findViewById(R.id.report_btn_email).performClick();
		report.findViewById(R.id.report_btn).performClick();
		settle(2);
		assertEquals(report.getString(R.string.advice_report_success), ShadowToast.getTextOfLatestToast());
		JsonObject advice = server.store.find("advices", "content", "页面打不开");
		assertNotNull(server.store.table("advices").toString(), advice);
		assertEquals("player01@example.com", advice.get("connect").getAsString());

		report.findViewById(R.id.list_btn).performClick();
		Activity list = follow();
		settle(1);
		ListView items = findList(list.findViewById(R.id.place_layout_id));
		int header = items.getHeaderViewsCount();
		assertEquals(1, items.getAdapter().getCount() - header - items.getFooterViewsCount());
		items.performItemClick(null, header, 0);
		Activity detail = follow();
		assertEquals(advice.get("id").getAsInt(), detail.getIntent().getIntExtra("adviceid", 0));
		((EditText) detail.findViewById(R.id.write_advice_content)).setText("还是打不开");
		detail.findViewById(R.id.report_btn).performClick();
		settle(2);
		assertEquals(advice.get("id").getAsInt(), server.store.find("advices", "content", "还是打不开").get("targetid").getAsInt());
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void j35_settingsTogglesAreKeptAndPagesOpen() throws Exception {
		MainUI main = launchApp();
		logInFromMineTab(main);
		Activity settings = openSettings(main);
		// the square comment push is kept once the server has taken it
		boolean push = app().isPlazaCommentEnabled();
		settings.findViewById(R.id.squarecommentsetting).performClick();
		settle(2);
		assertEquals(!push, app().isPlazaCommentEnabled());
		assertEquals(push ? 0 : 1, server.store.find("users", "username", "gameview_5001").get("plaza_push").getAsInt());

		boolean netTip = app().isNetTipEnabled();
		settings.findViewById(R.id.networksetting).performClick();
		assertEquals(!netTip, app().isNetTipEnabled());
		boolean value = app().isValuePageEnabled();
		settings.findViewById(R.id.valuesetting).performClick();
		assertEquals(!value, app().isValuePageEnabled());
		pressBack();
		settings = openSettings(main);
		assertEquals(!netTip, ((CheckBox) settings.findViewById(R.id.network_setting)).isChecked());

		// picture quality on wifi
		settings.findViewById(R.id.wifi_quality_settings).performClick();
		ListView qualities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
		int choice = app().getWifiQuality() == 0 ? 1 : 0;
		qualities.performItemClick(null, choice, 0);
		assertEquals(choice, app().getWifiQuality());
		assertEquals(settings.getResources().getStringArray(R.array.pic_quality)[choice],
				((TextView) settings.findViewById(R.id.wifi_quality_txt)).getText().toString());

		settings.findViewById(R.id.cache_clear).performClick();
		assertEquals(settings.getString(R.string.cache_clear), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.aboutus).performClick();
		Activity about = follow();
		assertEquals(app().getVersionName(), ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
		pressBack();

		settings.findViewById(R.id.language_setting).performClick();
		Dialog language = ShadowDialog.getLatestDialog();
		language.findViewById(R.id.tv_english).performClick();
		assertEquals(LanguageActivity.ENGLISH, app().getLanguageType());
		assertTrue(follow() instanceof MainUI);
	}

	@Test
	public void j35_updateCheckOffersOnlyANewerVersion() throws Exception {
		Activity settings = openSettings(launchApp());
		settings.findViewById(R.id.softwareupdate).performClick();
		settle(2);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// a new release is published on the server
		JsonObject release = new JsonObject();
		release.addProperty("id", 2);
		release.addProperty("version_name", "2.0");
		release.addProperty("package_name", "app2.apk");
		release.addProperty("package_size", 2048);
		release.addProperty("url", "http://cdn.service.example/app2.apk");
		release.addProperty("time", 1766000000);
		server.store.table("versions").add(release);
		settings.findViewById(R.id.softwareupdate).performClick();
		settle(2);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNotNull(offer);
		assertTrue(offer.isShowing());
		assertTrue(textOf(offer.getWindow().getDecorView()).contains("2.0"));
	}

	private static String textOf(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
