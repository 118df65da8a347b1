package com.gv.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.ui.MainUI;
import com.gv.djc.ui.SoftwareSettingsActivity;
import com.gv.djc.ui.TestActivity;
import com.gv.djc.util.AppUtils;
import com.gv.utils.GameInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J36-J39: the GameView SDK's login, account pages, platform logins and pay, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/**
	 * The mine tab's login button: TestActivity starts the SDK login, whose first screen looks for
	 * a stored token once it has the focus, and asks for the form if there is none.
	 */
	static Activity tapLogin(MainUI main) throws Exception {
		openTab(main, 4);
		main.findViewById(R.id.login_btn_lg).performClick();
		assertEquals(TestActivity.class, follow().getClass());
		assertEquals(GameViewLoginActivity.class, follow().getClass());
		return focus();
	}

	static View byName(Activity a, String name) {
		return byName(a.getWindow().getDecorView(), name);
	}

	static View byName(View v, String name) {
		return v.findViewById(v.getResources().getIdentifier(name, "id", "com.gv.app"));
	}

	static void type(Activity a, String name, String text) {
		((EditText) byName(a, name)).setText(text);
	}

	static void click(Activity a, String name) throws InterruptedException {
		byName(a, name).performClick();
		settle(1); // the SDK asks its server
	}

	/** The text of the SDK's own toast (a custom view with the text in "text"). */
	static String sdkToast() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(view.getResources().getIdentifier("text", "id", "com.gv.app"))).getText().toString();
	}

	private static JsonObject member(String loginId) {
		return server.store.find("gv_members", "LoginID", loginId);
	}

	/** The app's user that the server keeps for an SDK member. */
	private static int appUser(int memberIdn) {
		return server.store.find("users", "platform_uid", memberIdn).get("userid").getAsInt();
	}

	/** The signed-in user of the app, as the mine tab shows it. */
	private boolean loggedIn(MainUI main) {
		return AppUtils.getAppContext(app).isLoggedIn() && main.findViewById(R.id.logined_layout).getVisibility() == View.VISIBLE;
	}

	/** The mine tab's settings, then its log-out button. */
	private static void logOut(MainUI main) throws Exception {
		main.findViewById(R.id.ibtn_setting).performClick();
		Activity settings = follow();
		assertEquals(SoftwareSettingsActivity.class, settings.getClass());
		settings.findViewById(R.id.logout_btn).performClick();
		assertEquals(main, returned());
	}

	@Test
	public void j36_accountLoginFromTheMineTabThenTheStoredTokenLogsInAgainAfterLogOut() throws Exception {
		MainUI main = launchApp();
		tapLogin(main);
		Activity form = follow();
		type(form, "ed_user_name", "player01");
		type(form, "ed_user_pwd", "wrong1");
		click(form, "user_login");
		assertEquals("wrong account or password", sdkToast());
		type(form, "ed_user_pwd", "123456");
		click(form, "user_login");
		settle(1);
		assertEquals(main, returned());
		assertTrue(loggedIn(main));
		assertEquals(5001, new GameInfo(app).loadInt("MemberIDN"));
		assertEquals(appUser(5001), AppUtils.getAppContext(app).getUserId());

		logOut(main);
		assertFalse(loggedIn(main));
		tapLogin(main); // the stored token: no form
		settle(1);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(main, returned());
		assertTrue(loggedIn(main));
	}

	@Test
	public void j36_j37_j40_aGuestIsAskedToBindAfterItsFourthLoginAndBindsFromThePopup() throws Exception {
		MainUI main = launchApp();
		tapLogin(main);
		click(follow(), "user_login_guest");
		settle(1);
		assertEquals(main, returned());
		assertTrue(loggedIn(main));
		String guest = new GameInfo(app).loadString("guestId");
		assertTrue(member(guest).get("IsGuest").getAsBoolean());
		for (int login = 2; login <= 4; login++) { // the stored token logs the guest in
			logOut(main);
			tapLogin(main);
			assertEquals(main, returned());
			assertTrue(loggedIn(main));
		}

		logOut(main);
		tapLogin(main); // the fifth: the popup asks the guest to bind
		byName(shadowOf(app).getLatestPopupWindow().getContentView(), "btn_neg").performClick();
		Activity bind = follow();
		type(bind, "et_id", "bnd01");
		click(bind, "btn_signup");
		assertEquals(LangConfig.getInstance().findMessage("username.lang.is.6"), sdkToast());
		type(bind, "et_id", "bound01");
		type(bind, "et_pw", "abc123");
		type(bind, "et_pw2", "abc123");
		click(bind, "btn_signup");
		settle(1);
		assertEquals(main, returned());
		assertNull(member(guest));
		assertFalse(member("bound01").get("IsGuest").getAsBoolean());
		assertEquals(appUser(member("bound01").get("MemberIDN").getAsInt()), AppUtils.getAppContext(app).getUserId());
		assertTrue(loggedIn(main));
	}

	/** The settings' switch-account button (shown to a logged-in user): the SDK form at once. */
	private static Activity switchAccount(MainUI main) throws Exception {
		main.findViewById(R.id.ibtn_setting).performClick();
		follow().findViewById(R.id.switch_account).performClick();
		return follow();
	}

	@Test
	public void j37_registerKeepsItsRulesThenResetAndForgetThePassword() throws Exception {
		MainUI main = launchApp();
		tapLogin(main);
		Activity form = follow();
		click(form, "zhuce");
		type(form, "et_id", "abc12");
		click(form, "btn_signup");
		assertEquals(LangConfig.getInstance().findMessage("username.lang.is.6"), sdkToast());
		type(form, "et_id", "player01");
		type(form, "et_pw", "pass123");
		type(form, "et_pw2", "pass123");
		type(form, "et_email", "keeper@mail.example");
		click(form, "btn_signup");
		assertEquals("account already exists", sdkToast());
		type(form, "et_id", "keeper01");
		click(form, "btn_signup");
		settle(1);
		assertEquals(main, returned());
		int keeper = member("keeper01").get("MemberIDN").getAsInt();
		assertEquals(appUser(keeper), AppUtils.getAppContext(app).getUserId());

		form = switchAccount(main);
		click(form, "gv_setting");
		click(form, "btn_reset");
		type(form, "et_id", "keeper01");
		type(form, "et_opw", "999999");
		type(form, "et_pw", "new1234");
		type(form, "et_pw2", "new1234");
		click(form, "btn_rpwd");
		assertEquals("wrong account or password", sdkToast());
		type(form, "et_opw", "pass123");
		click(form, "btn_rpwd");
		settle(1);
		assertEquals(main, returned());
		assertTrue(loggedIn(main));
		assertEquals("new1234", new GameInfo(app).loadString("pw"));

		form = switchAccount(main);
		click(form, "gv_setting");
		click(form, "btn_forget");
		type(form, "et_id", "keeper01");
		type(form, "et_email", "someone@mail.example");
		click(form, "btn_sbm");
		assertEquals("account and e-mail do not match", sdkToast());
		type(form, "et_email", "keeper@mail.example");
		click(form, "btn_sbm");
		AlertDialog mailed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(mailed).getMessage().toString().contains("keeper@mail.example"));
		mailed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(0.4);
		form = follow();
		String password = server.store.find("gv_mails", "account", "keeper01").get("password").getAsString();
		type(form, "ed_user_name", "keeper01");
		type(form, "ed_user_pwd", password);
		click(form, "user_login");
		settle(1);
		assertEquals(main, returned());
		assertTrue(loggedIn(main));
		assertEquals(appUser(keeper), AppUtils.getAppContext(app).getUserId());
	}

	@Test
	public void j38_googleNeverConnectsAndFacebookLeftWithBackEndsInCancel() throws Exception {
		MainUI main = launchApp();
		tapLogin(main);
		Activity form = follow();
		click(form, "user_login_google");
		settle(1);
		assertFalse(form.isFinishing());
		assertTrue(server.store.where("gv_members", m -> m.has("google_id")).isEmpty());
		Dialog waiting = ShadowDialog.getLatestDialog(); // the user gives up waiting: back
		waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(waiting.isShowing());

		click(form, "user_login_fb");
		assertEquals(FacebookActivity.class, follow().getClass());
		assertEquals(main, pressBack());
		assertEquals("cancel", sdkToast());
		assertFalse(loggedIn(main));
		assertTrue(server.store.where("gv_members", m -> m.has("facebook_id")).isEmpty());
	}

	/**
	 * The rules of the SDK's pay (J39). Nothing in the app calls it (no screen asks the SDK to pay),
	 * so after a login by clicks this calls the SDK as a game does: report the role, then pay.
	 */
	@Test
	public void j39_payWaitsForTheRoleFollowsTheUnlockLevelAndCreditsNothingUnpaid() throws Exception {
		MainUI main = launchApp();
		tapLogin(main);
		Activity form = follow();
		type(form, "ed_user_name", "player01");
		type(form, "ed_user_pwd", "123456");
		click(form, "user_login");
		settle(1);
		assertEquals(main, returned());
		final List<Integer> codes = new ArrayList<Integer>();
		PayResultCallback result = new PayResultCallback() {
			@Override
			public void payResultCallback(int code, String msg, int currency) {
				codes.add(code);
			}
		};
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result);
		assertEquals(Arrays.asList(-1), codes); // no role reported yet

		GameViewSDK.getInstance().SendGameData(main, "z1", "Zone 1", "s1", "Hero", "5");
		settle(1);
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result); // below the unlock level: Google Play only
		settle(1);
		assertEquals(GooglePayActivity.class, follow().getClass());
		assertEquals(main, returned()); // billing unavailable: no purchase, no order
		assertTrue(server.store.table("gv_orders").isEmpty());

		GameViewSDK.getInstance().SendGameData(main, "z1", "Zone 1", "s1", "Hero", "12");
		settle(1);
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result); // level 12 unlocks the choice
		settle(1);
		assertNull(shadowOf(app).getNextStartedActivity());
		byName(shadowOf(app).getLatestPopupWindow().getContentView(), "other").performClick();
		settle(1);
		boolean webPay = false;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			webPay |= shown instanceof GameViewPay2 && shown.isShowing();
		}
		assertTrue(webPay);
		assertFalse(server.store.table("gv_orders").isEmpty());
		assertTrue(server.store.where("gv_orders", o -> !"unpaid".equals(o.get("status").getAsString())).isEmpty());
		assertEquals(Arrays.asList(-1), codes);

		server.stop(); // the product list can't be fetched: the game hears of it
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result);
		settle(1);
		assertEquals(Arrays.asList(-1, -1), codes);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
	}

	/** J36: a login that can't reach the server says so on the form. */
	@Test
	public void j36_aLoginWithTheServerDownShowsTheError() throws Exception {
		tapLogin(launchApp());
		Activity form = follow();
		type(form, "ed_user_name", "player01");
		type(form, "ed_user_pwd", "123456");
		server.stop();
		click(form, "user_login");
		assertEquals(LangConfig.getInstance().findMessage("gameview.data.err"), sdkToast());
		assertEquals(form, top());
	}
}
