package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 first run, J29 login/remember/restore/logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends LocalServerTest {

	private static Activity next(Activity from, Class<?> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(intent);
	}

	private static AppContext app() {
		return AppUtils.getAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunPicksLanguageThenSavesSexAndInterests() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage("com.gv.app"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity language = next(splash, LanguageActivity.class);
		assertEquals(View.GONE, language.findViewById(R.id.dialog_second).getVisibility());
		language.findViewById(R.id.tv_chinese).performClick();
		language.findViewById(R.id.tv_know).performClick();
		assertEquals(LanguageActivity.CHINESE, app().getLanguageType());

		MainUI main = (MainUI) next(language, MainUI.class);
		Activity first = next(main, StartGuideFirstActivity.class);
		first.findViewById(R.id.woman_btn).performClick();
		Activity second = next(first, StartGuideSecondActivity.class);
		ViewGroup items = (ViewGroup) second.findViewById(R.id.select_layout);
		int[] types = second.getResources().getIntArray(R.array.start_guide_select_type);
		items.getChildAt(1).findViewById(R.id.select_btn).performClick();
		second.findViewById(R.id.enter_btn).performClick();
		assertTrue(second.isFinishing());

		JSONObject saved = new JSONObject(app().getApiClient().getStartGuide());
		assertEquals(2, saved.getInt("sex"));
		assertEquals("[" + types[1] + "]", saved.getString("select_type"));
		// the guide is shown once only
		MainUI again = (MainUI) launch(new Intent(context, MainUI.class));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void skippingTheGuideSavesNoChoices() throws Exception {
		chooseLanguage(RuntimeEnvironment.getApplication(), LanguageActivity.CHINESE);
		MainUI main = (MainUI) launch(new Intent(RuntimeEnvironment.getApplication(), MainUI.class));
		Activity first = next(main, StartGuideFirstActivity.class);
		first.findViewById(R.id.skip_btn).performClick();
		Activity second = next(first, StartGuideSecondActivity.class);
		second.findViewById(R.id.skip_btn).performClick();
		JSONObject saved = new JSONObject(app().getApiClient().getStartGuide());
		assertEquals(0, saved.getInt("sex"));
		assertEquals("[]", saved.getString("select_type"));
	}

	/** The login screen as the app opens it when an action needs a user. */
	private static Activity openLogin() throws Exception {
		chooseLanguage(RuntimeEnvironment.getApplication(), LanguageActivity.CHINESE);
		MainUI main = (MainUI) launch(new Intent(RuntimeEnvironment.getApplication(), MainUI.class));
		shadowOf(main).getNextStartedActivity(); // the start guide
		assertFalse(AppUtils.checkLogin(main));
		return next(main, LoginUI.class);
	}

	private static void typeLogin(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
	}

	@Test
	public void loginRemembersRestoresAtStartAndLogsOut() throws Exception {
		Activity login = openLogin();
		typeLogin(login, "reader", "123456");
		login.findViewById(R.id.login_checkbox_rememberMe).performClick();
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		assertTrue(login.isFinishing());
		assertTrue(app().isLoggedIn());
		assertEquals(1, app().getUserId());

		// a new start of the app restores the saved user
		AppContext restarted = new Restarted(RuntimeEnvironment.getApplication().getBaseContext());
		restarted.onCreate();
		assertTrue(restarted.isLoggedIn());
		assertEquals(1, restarted.getUserId());

		// log out from the settings opened on the mine tab
		MainUI main = (MainUI) launch(new Intent(RuntimeEnvironment.getApplication(), MainUI.class));
		android.widget.TabHost tabs = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(4);
		main.findViewById(R.id.ibtn_setting).performClick();
		Activity settings = next(main, SoftwareSettingsActivity.class);
		settings.findViewById(R.id.logout_btn).performClick();
		assertFalse(app().isLoggedIn());
		assertFalse(app().isLoginSaved());

		// the remembered account and password fill the login form again
		Activity again = openLogin();
		assertEquals("reader", ((TextView) again.findViewById(R.id.login_account)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void wrongPasswordKeepsTheUserOut() throws Exception {
		Activity login = openLogin();
		typeLogin(login, "reader", "654321");
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		assertFalse(login.isFinishing());
		assertFalse(app().isLoggedIn());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_txt_hintText).getVisibility());
		assertTrue(login.findViewById(R.id.login_btn_lg).isEnabled());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(login.getString(R.string.msg_login_fail)));

		typeLogin(login, "read er", "123456");
		login.findViewById(R.id.login_btn_lg).performClick();
		assertEquals(login.getString(R.string.account_invalid), ShadowToast.getTextOfLatestToast());
	}

	/** The application object of a second start of the app, over the same stored data. */
	private static class Restarted extends AppContext {
		Restarted(Context base) {
			attachBaseContext(base);
		}
	}
}
