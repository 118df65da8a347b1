package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.AppContext;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 first run, J29 login, J30 registration, J31 passwords, J32 profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends LocalServerTest {

	private static Activity next(Context from, Class<?> expected) throws Exception {
		Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
				: shadowOf((android.app.Application) from).getNextStartedActivity();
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
		retire(main);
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
		retire(again);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void skippingTheGuideSavesNoChoices() throws Exception {
		chooseLanguage(RuntimeEnvironment.getApplication(), LanguageActivity.CHINESE);
		MainUI main = (MainUI) launch(new Intent(RuntimeEnvironment.getApplication(), MainUI.class));
		retire(main);
		Activity first = next(main, StartGuideFirstActivity.class);
		first.findViewById(R.id.skip_btn).performClick();
		Activity second = next(first, StartGuideSecondActivity.class);
		second.findViewById(R.id.skip_btn).performClick();
		JSONObject saved = new JSONObject(app().getApiClient().getStartGuide());
		assertEquals(0, saved.getInt("sex"));
		assertEquals("[]", saved.getString("select_type"));
	}

	/**
	 * Takes a main screen's views off its window once the test is done with it: the banners' timer
	 * runs in real time, and a Gallery fling never ends while the test holds the clock, so an
	 * attached banner would keep the main looper busy in later steps.
	 */
	private static void retire(Activity main) {
		((ViewGroup) main.getWindow().getDecorView()).removeAllViews();
	}

	/** The login screen as the app opens it when an action needs a user. */
	private static Activity openLogin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		chooseLanguage(context, LanguageActivity.CHINESE);
		assertFalse(AppUtils.checkLogin(context));
		return next(context, LoginUI.class);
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

		// log out in the settings (the mine tab's gear opens them)
		Activity settings = launch(new Intent(RuntimeEnvironment.getApplication(), SoftwareSettingsActivity.class));
		settings.findViewById(R.id.logout_btn).performClick();
		assertFalse(app().isLoggedIn());
		assertFalse(app().isLoginSaved());

		// the remembered account and password fill the login form again
		Activity again = openLogin();
		// (a user with a mobile gets the mobile as the account)
		assertEquals("5550101", ((TextView) again.findViewById(R.id.login_account)).getText().toString());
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

	/** Logs in through the login screen, as the user does. */
	static void logIn(String account, String password) throws Exception {
		Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginUI.class));
		typeLogin(login, account, password);
		if (!((CheckedTextView) login.findViewById(R.id.login_checkbox_rememberMe)).isChecked()) {
			login.findViewById(R.id.login_checkbox_rememberMe).performClick();
		}
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		assertTrue(app().isLoggedIn());
	}

	private static JsonObject serverUser(String field, String value) {
		return server.store.find("users", field, value);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerByEmailLogsTheNewUserInWhoThenBindsAPhone() throws Exception {
		Activity regist = launch(new Intent(RuntimeEnvironment.getApplication(), RegistUI.class));
		type(regist, R.id.login_account, "newbie@example.com");
		type(regist, R.id.password_edit, "abcdef");
		type(regist, R.id.repeat_password_edit, "abcdeg");
		type(regist, R.id.invite_edit, "I100002");
		regist.findViewById(R.id.submit_password_btn).performClick();
		assertEquals(regist.getString(R.string.input_repeat_password), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.repeat_password_edit, "abcdef");
		regist.findViewById(R.id.agree_checkbox).performClick(); // the agreement is ticked at first
		regist.findViewById(R.id.submit_password_btn).performClick();
		assertEquals(regist.getString(R.string.check_agree), ShadowToast.getTextOfLatestToast());
		settle(1);
		assertNull(serverUser("username", "newbie@example.com"));

		regist.findViewById(R.id.agree_checkbox).performClick();
		regist.findViewById(R.id.submit_password_btn).performClick();
		settle(3);
		JsonObject created = serverUser("username", "newbie@example.com");
		assertEquals(created.get("userid").getAsInt(), app().getUserId());
		assertTrue(app().isLoggedIn());
		assertTrue(serverUser("username", "painter").get("invite_num").getAsInt() >= 1);
		assertTrue(regist.isFinishing());

		// the new account has no phone yet: bind one in the account settings
		Activity settings = launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));
		settings.findViewById(R.id.bindphone_settings).performClick();
		Activity bind = next(settings, RegistPhoneUI.class);
		type(bind, R.id.registphone_account, "6581230000");
		bind.findViewById(R.id.registphone_getconfirm_btn).performClick();
		settle(2);
		type(bind, R.id.registphone_confirm_edit, server.store.smsCodes.get(" 006581230000"));
		bind.findViewById(R.id.submit_registphone_btn).performClick();
		settle(2);
		assertEquals("006581230000", serverUser("username", "newbie@example.com").get("mobile").getAsString());
		assertEquals("006581230000", app().getMobile());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void registerByPhoneWithTheSmsCodeOfTheChosenArea() throws Exception {
		Activity login = openLogin();
		login.findViewById(R.id.login_btn_mobile).performClick();
		Activity phone = next(login, RegistPhoneUI.class);
		phone.findViewById(R.id.ll_country_choose).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView countries = (android.widget.ListView) popup.getContentView().findViewById(R.id.lv_country);
		countries.performItemClick(null, 2, 0); // Singapore
		assertEquals("65", ((TextView) phone.findViewById(R.id.tv_country_num)).getText().toString());
		type(phone, R.id.registphone_account, "81234567");
		phone.findViewById(R.id.registphone_getconfirm_btn).performClick();
		settle(2);
		String code = server.store.smsCodes.get("65 006581234567");
		assertNotNull(code);

		type(phone, R.id.registphone_confirm_edit, "000000".equals(code) ? "111111" : "000000");
		phone.findViewById(R.id.submit_registphone_btn).performClick();
		settle(2);
		assertNull(serverUser("mobile", "006581234567"));
		assertFalse(app().isLoggedIn());

		type(phone, R.id.registphone_confirm_edit, code);
		phone.findViewById(R.id.submit_registphone_btn).performClick();
		settle(3);
		assertEquals(serverUser("mobile", "006581234567").get("userid").getAsInt(), app().getUserId());
		assertTrue(app().isLoggedIn());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCodeThenChanged() throws Exception {
		Activity login = openLogin();
		login.findViewById(R.id.login_txt_forget).performClick();
		Activity forget = next(login, ForgetPasswordActivity.class);
		forget.findViewById(R.id.getpwd_byphone_txt).performClick();
		type(forget, R.id.phone_getpwd_account, "5550103");
		forget.findViewById(R.id.getpwd_getconfirm_btn).performClick();
		settle(2);
		String code = server.store.smsCodes.get(" 5550103");
		type(forget, R.id.getpwd_confirm_edit, code);
		type(forget, R.id.pwd_getpwd_edit, "abc");
		forget.findViewById(R.id.phone_getpwd_submit_btn).performClick();
		assertEquals(forget.getString(R.string.input_password_count), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.pwd_getpwd_edit, "newpass1");
		forget.findViewById(R.id.phone_getpwd_submit_btn).performClick();
		settle(2);
		assertTrue(forget.isFinishing());
		assertEquals(apiserver.Store.md5("newpass1"), serverUser("username", "writer").get("pwd").getAsString());

		// log in with the new password, then change it in the account settings
		logIn("writer", "newpass1");
		Activity settings = launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));
		settings.findViewById(R.id.password_settings).performClick();
		Activity change = next(settings, ChangePwdActivity.class);
		type(change, R.id.old_password_edit, "newpass1");
		type(change, R.id.password_edit, "second2");
		type(change, R.id.repeat_password_edit, "second2");
		change.findViewById(R.id.submit_password_btn).performClick();
		settle(2);
		assertEquals(apiserver.Store.md5("second2"), serverUser("username", "writer").get("pwd").getAsString());
		assertFalse(app().isLoggedIn());
		Activity again = next(change, LoginUI.class);
		assertEquals("second2", ((TextView) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void profileNicknameInviteCodeAndArea() throws Exception {
		logIn("reader", "123456");
		Activity settings = launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));

		settings.findViewById(R.id.nickname_settings).performClick();
		Activity nick = next(settings, ChangeNickNameActivity.class);
		type(nick, R.id.input_name, "shit");
		nick.findViewById(R.id.submit_btn).performClick();
		settle(1);
		assertEquals(nick.getString(R.string.nick_name_invalid), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.input_name, "Reader2");
		nick.findViewById(R.id.submit_btn).performClick();
		settle(2);
		assertEquals("Reader2", serverUser("username", "reader").get("nickname").getAsString());
		assertEquals("Reader2", app().getUserName());
		assertTrue(nick.isFinishing());

		settings.findViewById(R.id.invite_layout).performClick();
		Activity invite = next(settings, InviteActivity.class);
		settle(1);
		assertEquals("I100001", ((TextView) invite.findViewById(R.id.invite_txt)).getText().toString());
		int writerInvites = serverUser("username", "writer").get("invite_num").getAsInt();
		int painterInvites = serverUser("username", "painter").get("invite_num").getAsInt();
		type(invite, R.id.invite_edit, "I100003");
		invite.findViewById(R.id.submit_btn).performClick();
		settle(1);
		assertEquals(writerInvites + 1, serverUser("username", "writer").get("invite_num").getAsInt());
		// a second code is refused
		type(invite, R.id.invite_edit, "I100002");
		invite.findViewById(R.id.submit_btn).performClick();
		settle(1);
		assertEquals(painterInvites, serverUser("username", "painter").get("invite_num").getAsInt());

		int score = serverUser("username", "reader").get("score").getAsInt();
		Activity area = launch(new Intent(RuntimeEnvironment.getApplication(), SelectAreaActivity.class));
		settle(1);
		android.widget.ListView provinces = (android.widget.ListView) area.findViewById(R.id.area1_layout);
		provinces.performItemClick(null, 1, 0); // 上海
		android.widget.ListView cities = (android.widget.ListView) area.findViewById(R.id.area2_layout);
		cities.performItemClick(null, 0, 0); // 浦东
		settle(1);
		assertTrue(area.isFinishing());
		assertEquals("浦东", serverUser("username", "reader").get("area_id1_name").getAsString());
		assertEquals("上海", app().getSlotOneName());
		// the area is a score event: the points go to the user's bill and are shown
		assertEquals(score + 5, serverUser("username", "reader").get("score").getAsInt());
		assertTrue(app().getScoreTask().isFlagSet(com.gv.djc.model.UserPoints.getKey(1)));
	}

	/** Ticks the item at a position of the sheet's grid, as a tap on its box does. */
	private static void tick(Activity sheet, int position) {
		android.widget.GridView grid = (android.widget.GridView) sheet.findViewById(R.id.select_grid);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.check_item).performClick();
	}

	@Test
	public void sexAndTagsAreChosenOnTheMineTab() throws Exception {
		logIn("painter", "123456");
		Intent sex = new Intent(RuntimeEnvironment.getApplication(), SelectAttrActivity.class)
				.putExtra(SelectAttrActivity.fromTypeKey, SelectAttrActivity.TYPE_3);
		Activity sexSheet = launch(sex);
		settle(1);
		tick(sexSheet, 1); // 女生
		sexSheet.findViewById(R.id.confirm).performClick();
		settle(2);
		assertEquals(2, serverUser("username", "painter").get("sex").getAsInt());
		assertEquals(4, shadowOf(sexSheet).getResultCode());

		int score = serverUser("username", "painter").get("score").getAsInt();
		Intent attrs = new Intent(RuntimeEnvironment.getApplication(), SelectAttrActivity.class)
				.putExtra(SelectAttrActivity.fromTypeKey, SelectAttrActivity.TYPE_1);
		Activity tagSheet = launch(attrs);
		settle(1);
		// the user's own label (热血, id 1) comes first and is ticked; 恋爱 is added
		android.widget.GridView grid = (android.widget.GridView) tagSheet.findViewById(R.id.select_grid);
		assertEquals(3, grid.getAdapter().getCount());
		tick(tagSheet, 1);
		tagSheet.findViewById(R.id.confirm).performClick();
		settle(2);
		assertEquals("[1,2]", serverUser("username", "painter").get("tags").toString());
		assertEquals(score + 5, serverUser("username", "painter").get("score").getAsInt());
		assertTrue(tagSheet.isFinishing());
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("painter", "123456");
		Activity settings = launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));
		settings.findViewById(R.id.header_settings).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_sel_btn).performClick();
		ShadowActivity.IntentForResult album = shadowOf(settings).getNextStartedActivityForResult();
		File picked = new File(settings.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(settings).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// the crop screen writes the square picture where the app asked
		ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		Files.copy(picked.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, null);
		settle(2);
		String head = serverUser("username", "painter").get("head").getAsString();
		assertTrue(head, head.startsWith("http://avatar.service.example/head/2_"));
		assertEquals(head, app().loadUserFromPrefs().getHead());
	}

	/** The application object of a second start of the app, over the same stored data. */
	private static class Restarted extends AppContext {
		Restarted(Context base) {
			attachBaseContext(base);
		}
	}
}
