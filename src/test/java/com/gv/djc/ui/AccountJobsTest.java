package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.AppContext;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.model.UserPoints;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.GridImageTxtView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 first run, J29 login, J30 registration, J31 passwords, J32 profile, J24/J34 the message centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends LocalServerTest {

	private static AppContext app() {
		return AppUtils.getAppContext(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static JsonObject serverUser(String field, String value) {
		return server.store.find("users", field, value);
	}

	/** A guest writes a comment on the first comic of the home page: that needs a user, so the app asks for a login. */
	private static void askForLogin(MainUI main) throws Exception {
		openTab(main, 0);
		GridImageTxtView grid = (GridImageTxtView) main.findViewById(R.id.edGridView);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		follow().findViewById(R.id.goto_comment).performClick();
		follow().findViewById(R.id.write_btn).performClick();
	}

	@Test
	public void j2_firstRunPicksTheLanguageThenKeepsSexAndInterests() throws Exception {
		// launchApp() skips the start guide, so this first run taps the launcher icon itself: the
		// launcher starts the app's launch intent
		Application application = RuntimeEnvironment.getApplication();
		application.startActivity(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
		follow();
		settle(2);
		Activity language = follow();
		language.findViewById(R.id.tv_chinese).performClick();
		language.findViewById(R.id.tv_know).performClick();
		assertEquals(LanguageActivity.CHINESE, app().getLanguageType());
		MainUI main = (MainUI) follow();
		follow().findViewById(R.id.woman_btn).performClick();
		Activity second = follow();
		ViewGroup items = (ViewGroup) second.findViewById(R.id.select_layout);
		int[] types = second.getResources().getIntArray(R.array.start_guide_select_type);
		items.getChildAt(1).findViewById(R.id.select_btn).performClick();
		second.findViewById(R.id.enter_btn).performClick();
		assertEquals(main, returned());
		JSONObject saved = new JSONObject(app().getApiClient().getStartGuide());
		assertEquals(2, saved.getInt("sex"));
		assertEquals("[" + types[1] + "]", saved.getString("select_type"));

		// the guide shows once: the next start goes straight to the main screen (a guide shown
		// again would be skipped by launchApp, which keeps no choices)
		pressBack();
		launchApp();
		assertEquals(2, new JSONObject(app().getApiClient().getStartGuide()).getInt("sex"));
	}

	@Test
	public void j29_loginIsRememberedRestoredAtStartAndLoggedOut() throws Exception {
		askForLogin(launchApp());
		Activity login = follow();
		type(login, R.id.login_account, "reader");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_checkbox_rememberMe).performClick();
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		returned();
		pressBack();
		pressBack();
		pressBack(); // the main screen: the app is closed

		// A new start of the app's process builds its Application anew and restores the user from
		// what was stored. Robolectric keeps one Application object for a whole test, so the
		// launchApp() below runs in the same process; the new process's start is done here as the
		// framework does it: Instrumentation makes the manifest's Application over the app's data
		// and calls its onCreate.
		Application restarted = Instrumentation.newApplication(AppContext.class, app().getBaseContext());
		new Instrumentation().callApplicationOnCreate(restarted);
		assertTrue(((AppContext) restarted).isLoggedIn());
		assertEquals(1, ((AppContext) restarted).getUserId());
		// with its points: the done tasks and the score that the mine tab shows
		UserPoints points = ((AppContext) restarted).getScoreTask();
		assertTrue(points.isFlagSet(UserPoints.getKey(UserPoints.INDEX_MOBILE)));
		assertEquals(serverUser("username", "reader").get("score").getAsInt(), points.getScore());

		MainUI main = launchApp();
		openTab(main, 4);
		assertEquals("小读者", text(main, R.id.mine_title));

		// the mine tab's gear opens the settings, which log out
		main.findViewById(R.id.ibtn_setting).performClick();
		follow().findViewById(R.id.logout_btn).performClick();
		assertEquals(main, returned());
		assertEquals(main.getString(R.string.nologintxt), text(main, R.id.mine_title));
		assertFalse(app().isLoginSaved());

		// the remembered account (a user with a mobile gets the mobile) and password fill the form
		askForLogin(main);
		Activity again = follow();
		assertEquals("5550101", text(again, R.id.login_account));
		assertEquals("123456", text(again, R.id.login_password));
	}

	@Test
	public void j29_wrongPasswordOrASpaceKeepsTheUserOut() throws Exception {
		askForLogin(launchApp());
		Activity login = follow();
		type(login, R.id.login_account, "reader");
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		assertFalse(login.isFinishing());
		assertFalse(app().isLoggedIn());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_txt_hintText).getVisibility());
		assertTrue(login.findViewById(R.id.login_btn_lg).isEnabled());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(login.getString(R.string.msg_login_fail)));

		type(login, R.id.login_account, "read er");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn_lg).performClick();
		assertEquals(login.getString(R.string.account_invalid), ShadowToast.getTextOfLatestToast());
	}

	/** J29: the QQ entry asks the QQ client, which is not installed here: the user is told so and stays out. */
	@Test
	public void j29_qqLoginWithoutTheQqClientSaysSo() throws Exception {
		askForLogin(launchApp());
		Activity login = follow();
		login.findViewById(R.id.login_qq).performClick();
		settle(1);
		assertEquals(login.getString(R.string.login_platform_not_installed), ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLoggedIn());
	}

	/** J29: Back right after tapping login (the loading dialog, then the screen) closes it; the late answer still logs in. */
	@Test
	public void j29_backBeforeTheLoginAnswerClosesTheScreenWithoutACrash() throws Exception {
		askForLogin(launchApp());
		Activity login = follow();
		type(login, R.id.login_account, "reader");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn_lg).performClick();
		// the answer comes on another thread: Back is pressed before the main looper runs again,
		// first on the loading dialog, then on the screen, which is closed before the answer arrives
		pressBackOn(ShadowDialog.getLatestDialog());
		pressBackOn(login);
		assertTrue(login.isFinishing());
		Activity shown = returned();
		settle(2);
		assertTrue(login.isDestroyed());
		assertEquals(shown, top());
		assertTrue(app().isLoggedIn());
	}

	/** A Back key press on a window (a screen or a dialog) that has the focus, without letting the main looper run. */
	private static void pressBackOn(Window.Callback window) {
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void j30_registerByPhoneWithTheSmsCodeOfTheChosenArea() throws Exception {
		askForLogin(launchApp());
		follow().findViewById(R.id.login_btn_mobile).performClick();
		Activity phone = follow();
		phone.findViewById(R.id.agree_xieyi_linkText).performClick();
		Activity agreement = follow();
		assertEquals(com.gv.djc.model.AppUrls.PROTOCOL_URL,
				shadowOf((android.webkit.WebView) agreement.findViewById(R.id.advertise_web)).getLastLoadedUrl());
		pressBack();

		phone.findViewById(R.id.ll_country_choose).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_country)).performItemClick(null, 2, 0); // Singapore
		assertEquals("65", text(phone, R.id.tv_country_num));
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

	/** J30: with the agreement unticked, a correct SMS code registers nobody and the screen stays. */
	@Test
	public void j30_registerByPhoneNeedsTheAgreementTicked() throws Exception {
		askForLogin(launchApp());
		follow().findViewById(R.id.login_btn_mobile).performClick();
		Activity phone = follow();
		phone.findViewById(R.id.agree_checkbox).performClick(); // untick
		phone.findViewById(R.id.ll_country_choose).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_country)).performItemClick(null, 2, 0); // Singapore
		type(phone, R.id.registphone_account, "81234567");
		phone.findViewById(R.id.registphone_getconfirm_btn).performClick();
		settle(2);
		type(phone, R.id.registphone_confirm_edit, server.store.smsCodes.get("65 006581234567"));
		phone.findViewById(R.id.submit_registphone_btn).performClick();
		settle(3);
		assertNull(serverUser("mobile", "006581234567"));
		assertFalse(app().isLoggedIn());
		assertFalse(phone.isFinishing());
		assertEquals(phone.getString(R.string.check_agree), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j31_forgottenPasswordIsResetWithAnSmsCodeThenChanged() throws Exception {
		MainUI main = launchApp();
		askForLogin(main);
		Activity login = follow();
		login.findViewById(R.id.login_txt_forget).performClick();
		Activity forget = follow();
		forget.findViewById(R.id.getpwd_byphone_txt).performClick();
		type(forget, R.id.phone_getpwd_account, "5550103");
		forget.findViewById(R.id.getpwd_getconfirm_btn).performClick();
		settle(2);
		type(forget, R.id.getpwd_confirm_edit, server.store.smsCodes.get(" 5550103"));
		type(forget, R.id.pwd_getpwd_edit, "abc");
		forget.findViewById(R.id.phone_getpwd_submit_btn).performClick();
		assertEquals(forget.getString(R.string.input_password_count), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.pwd_getpwd_edit, "newpass1");
		forget.findViewById(R.id.phone_getpwd_submit_btn).performClick();
		settle(2);
		assertEquals(apiserver.Store.md5("newpass1"), serverUser("username", "writer").get("pwd").getAsString());

		// back on the login form, the new password logs in; the account settings then change it
		assertEquals(login, returned());
		type(login, R.id.login_account, "writer");
		type(login, R.id.login_password, "newpass1");
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		returned();
		pressBack();
		pressBack();
		openTab(main, 4);
		main.findViewById(R.id.mine_img).performClick();
		follow().findViewById(R.id.password_settings).performClick();
		Activity change = follow();
		type(change, R.id.old_password_edit, "newpass1");
		type(change, R.id.password_edit, "second2");
		type(change, R.id.repeat_password_edit, "second2");
		change.findViewById(R.id.submit_password_btn).performClick();
		settle(2);
		assertEquals(apiserver.Store.md5("second2"), serverUser("username", "writer").get("pwd").getAsString());
		assertFalse(app().isLoggedIn());
		assertEquals("second2", text(follow(), R.id.login_password));
	}

	@Test
	public void j32_sdkUserChangesNicknameInviteCodeAndArea() throws Exception {
		MainUI main = launchApp();
		logInFromMineTab(main);
		main.findViewById(R.id.mine_img).performClick();
		Activity settings = follow();
		settings.findViewById(R.id.nickname_settings).performClick();
		Activity nick = follow();
		type(nick, R.id.input_name, "shit");
		nick.findViewById(R.id.submit_btn).performClick();
		settle(1);
		assertEquals(nick.getString(R.string.nick_name_invalid), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.input_name, "玩家一号");
		nick.findViewById(R.id.submit_btn).performClick();
		settle(2);
		assertEquals("玩家一号", serverUser("username", "gameview_5001").get("nickname").getAsString());
		assertEquals(settings, returned());
		assertEquals("玩家一号", text(settings, R.id.nickname_txt));

		// an SDK user sets an e-mail account with a password (regist_platform)
		settings.findViewById(R.id.account_settings).performClick();
		Activity account = follow();
		type(account, R.id.login_account, "player@mail.example");
		type(account, R.id.password_edit, "secret7");
		type(account, R.id.repeat_password_edit, "secret7");
		account.findViewById(R.id.submit_password_btn).performClick();
		settle(2);
		assertEquals(apiserver.Store.md5("secret7"), serverUser("username", "player@mail.example").get("pwd").getAsString());
		assertEquals(settings, returned());
		assertEquals("player@mail.example", text(settings, R.id.ac_login_account));

		settings.findViewById(R.id.invite_layout).performClick();
		Activity invite = follow();
		String own = serverUser("username", "player@mail.example").get("invite_code").getAsString();
		assertEquals(own, text(invite, R.id.invite_txt));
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
		pressBack();
		pressBack();
		assertEquals("玩家一号", text(main, R.id.mine_title));

		// the mine tab's area: a score event, shown as a done task
		main.findViewById(R.id.area_layout).performClick();
		Activity area = follow();
		((ListView) area.findViewById(R.id.area1_layout)).performItemClick(null, 1, 0); // 上海
		((ListView) area.findViewById(R.id.area2_layout)).performItemClick(null, 0, 0); // 浦东
		settle(1);
		assertEquals("浦东", serverUser("username", "player@mail.example").get("area_id1_name").getAsString());
		assertEquals(main, returned());
		assertEquals(main.getString(R.string.mine_task_done, "Area"), text(main, R.id.integrtionTxtthree));
	}

	/** J32: the area screen's own back arrow on a province's cities shows the provinces again. */
	@Test
	public void j32_areaBackArrowReturnsFromTheCitiesToTheProvinces() throws Exception {
		MainUI main = launchApp();
		logInFromMineTab(main);
		main.findViewById(R.id.area_layout).performClick();
		Activity area = follow();
		((ListView) area.findViewById(R.id.area1_layout)).performItemClick(null, 1, 0); // 上海
		assertEquals(View.VISIBLE, area.findViewById(R.id.area2_layout).getVisibility());
		area.findViewById(R.id.back_layout).performClick();
		assertEquals(area, returned());
		assertFalse(area.isFinishing());
		assertEquals(View.VISIBLE, area.findViewById(R.id.area1_layout).getVisibility());
		assertEquals(View.GONE, area.findViewById(R.id.area2_layout).getVisibility());
	}

	@Test
	public void j32_avatarIsPickedCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainUI main = launchApp();
		logInFromMineTab(main);
		main.findViewById(R.id.mine_img).performClick();
		Activity settings = follow();
		settings.findViewById(R.id.header_settings).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_sel_btn).performClick();
		// the gallery and the crop screen are other apps: their answers come back as results
		ShadowActivity.IntentForResult album = shadowOf(settings).getNextStartedActivityForResult();
		File picked = new File(settings.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(settings).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		Files.copy(picked.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, null);
		settle(2);
		JsonObject user = serverUser("username", "gameview_5001");
		String head = user.get("head").getAsString();
		assertTrue(head, head.startsWith("http://avatar.service.example/head/" + user.get("userid").getAsInt() + "_"));
		assertEquals(head, app().loadUserFromPrefs().getHead());
	}

	/** Ticks the item at a position of the attribute sheet's grid, as a tap on its box does. */
	private static void tick(Activity sheet, int position) {
		GridView grid = (GridView) sheet.findViewById(R.id.select_grid);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.check_item).performClick();
	}

	@Test
	public void j32_j33_mineTabShowsNicknamePointsSignInAndTags() throws Exception {
		MainUI main = launchApp();
		openTab(main, 4);
		assertEquals(main.getString(R.string.nologintxt), text(main, R.id.mine_title));
		assertEquals(View.GONE, main.findViewById(R.id.red_point).getVisibility());

		askForLogin(main);
		logIn("reader");
		pressBack();
		pressBack();
		openTab(main, 4);
		// the nickname, not the login name; the points, today's sign-in (the login), the done tasks
		assertEquals("小读者", text(main, R.id.mine_title));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int points = serverUser("username", "reader").get("score").getAsInt();
		assertEquals(main.getString(R.string.mine_signed, today, points), text(main, R.id.textview_sign));
		assertEquals(main.getString(R.string.mine_task_done, "Bind phone"), text(main, R.id.integrtionTxtone));
		assertEquals("热血,", text(main, R.id.check_label));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.attr_layout)).getChildCount());

		// the user adds a tag on the mine tab: its own (热血) comes first and is ticked
		main.findViewById(R.id.attr_layout).performClick();
		Activity tags = follow();
		tick(tags, 1); // 恋爱
		tags.findViewById(R.id.confirm).performClick();
		settle(2);
		assertEquals("[1,2]", serverUser("username", "reader").get("tags").toString());
		assertEquals(main, returned());
		assertEquals("热血,恋爱,", text(main, R.id.check_label));
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.attr_layout)).getChildCount());

		main.findViewById(R.id.sex_layout).performClick();
		Activity sex = follow();
		tick(sex, 0); // 男生
		sex.findViewById(R.id.confirm).performClick();
		settle(2);
		assertEquals(1, serverUser("username", "reader").get("sex").getAsInt());
		assertEquals(main, returned());
	}

	@Test
	public void j24_j34_aNewReplyAndANoticeShowInTheMessageCentre() throws Exception {
		// painter answers the reader's comment on the first comic (what painter's phone sends)
		new URL("http://main.service.example/dacu_app/app/?c=Comment&a=write_reply&userid=2&mid=1&bid=101&content=thanks")
				.openStream().close();
		MainUI main = launchApp();
		askForLogin(main);
		logIn("reader");
		pressBack();
		pressBack();
		openTab(main, 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_point).getVisibility());

		main.findViewById(R.id.message_linlay).performClick();
		Activity centre = follow();
		assertEquals(MessageCenterActivity.class, centre.getClass());
		// the comic comments have the reply, the notices the seed's notice; nothing new elsewhere
		assertEquals(View.VISIBLE, centre.findViewById(R.id.comic_comment_redpoint).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.novel_comment_redpoint).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.square_comment_redpoint).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.notice_redpoint).getVisibility());

		centre.findViewById(R.id.comic_comment_layout).performClick();
		Activity comic = follow();
		assertEquals(CommentMessageActivity.class, comic.getClass());
		View replies = comic.findViewById(R.id.comment_pullToRefreshListView); // painter's reply with the comment it answers
		assertTrue(shows(replies, "thanks") && shows(replies, "太好看了"));
		((common.lee.pullrefresh.ui.PullToRefreshListView) replies).getRefreshableView().performItemClick(null, 0, 0);
		ListView opened = (ListView) follow().findViewById(R.id.refreshListView); // painter's reply among its comment's replies
		assertEquals("thanks", ((com.gv.djc.model.TaskInfo) opened.getAdapter().getItem(0)).getContent());
		assertEquals(comic, pressBack());
		assertEquals(centre, pressBack());
		// the listed reply is read: its point is gone until painter answers again
		assertEquals(View.GONE, centre.findViewById(R.id.comic_comment_redpoint).getVisibility());
		new URL("http://main.service.example/dacu_app/app/?c=Comment&a=write_reply&userid=2&mid=1&bid=101&content=again")
				.openStream().close();
		// the reader has no novel comments, and no square comments on its work or replies to it
		centre.findViewById(R.id.novel_comment_layout).performClick();
		Activity novel = follow();
		assertEquals(NovelMyCommentActivity.class, novel.getClass());
		assertEquals(0, rows(novel.getWindow().getDecorView()));
		assertEquals(centre, pressBack());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.comic_comment_redpoint).getVisibility());
		centre.findViewById(R.id.square_comment_layout).performClick();
		Activity square = follow();
		assertEquals(MySquareCommentActivity.class, square.getClass());
		assertEquals(0, rows(square.getWindow().getDecorView()));
		assertEquals(centre, pressBack());
		centre.findViewById(R.id.notice_layout).performClick();
		Activity notices = follow();
		assertEquals(1, rows(notices.getWindow().getDecorView()));
		assertTrue(shows(notices.getWindow().getDecorView(), "欢迎来到广场"));
		assertEquals(centre, pressBack());
		assertEquals(View.GONE, centre.findViewById(R.id.notice_redpoint).getVisibility());
	}

	/** The rows of the lists shown in a view, headers and footers not counted. */
	private static int rows(View view) {
		int rows = 0;
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			rows += list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows += rows(((ViewGroup) view).getChildAt(i));
			}
		}
		return rows;
	}

	/** Whether a shown text of the view or its children is the given one. */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
