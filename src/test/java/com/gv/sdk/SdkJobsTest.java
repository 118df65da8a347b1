package com.gv.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TabHost;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.gv.bean.GoogleResult;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.ProgressWebView;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.ui.FragmentMine;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.MainUI;
import com.gv.djc.ui.TestActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollImage;
import com.gv.utils.GameInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J36-J39: the GameView SDK's login, account pages, platform logins and pay, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		chooseLanguage(app, LanguageActivity.CHINESE);
	}

	/** The app's start: launcher -> StartApp (which initialises the SDK) -> MainUI. */
	private MainUI start() throws Exception {
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage("com.gv.app"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainUI main = (MainUI) launch(shadowOf(splash).getNextStartedActivity());
		pauseBanners(main.getWindow().getDecorView());
		settle(1);
		pauseBanners(main.getWindow().getDecorView());
		return main;
	}

	/**
	 * The home page's banner Gallery flings forever while the test holds the clock: take it out of
	 * the window (a detached view runs no posted fling).
	 */
	private static void pauseBanners(View view) {
		if (view instanceof ScrollImage) {
			((ScrollImage) view).stopAutoScroll();
			((ViewGroup) view.getParent()).removeView(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pauseBanners(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static View byName(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private static void type(Activity a, String name, String text) {
		((EditText) byName(a, name)).setText(text);
	}

	/** The SDK's login form as the mine tab's login button opens it (TestActivity -> SDK). */
	private Activity openLoginForm(MainUI main) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(4);
		FragmentMine mine = (FragmentMine) main.getSupportFragmentManager().findFragmentById(R.id.tab_mine);
		mine.getView().findViewById(R.id.login_btn_lg).performClick();
		Intent toTest = shadowOf(main).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), toTest.getComponent().getClassName());
		Activity test = launch(toTest);
		Activity auto = launch(shadowOf(test).getNextStartedActivity());
		auto.onWindowFocusChanged(true);
		Intent form = shadowOf(auto).getNextStartedActivity();
		assertEquals("Login", form.getStringExtra("Action"));
		return launch(form);
	}

	@Test
	public void j36_accountLoginThenAutoLoginWithTheStoredToken() throws Exception {
		MainUI main = start();
		Activity form = openLoginForm(main);
		type(form, "ed_user_name", "player01");
		type(form, "ed_user_pwd", "123456");
		byName(form, "user_login").performClick();
		settle(2);
		assertTrue(form.isFinishing());
		assertTrue(AppUtils.getAppContext(app).isLoggedIn());
		GameInfo info = new GameInfo(app);
		assertEquals(5001, info.loadInt("MemberIDN"));
		assertEquals("player01", info.loadString("id"));

		// the next login: the stored token logs the member in without the form
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the first login opened
		}
		Activity test = launch(new Intent(main, TestActivity.class));
		Activity auto = launch(shadowOf(test).getNextStartedActivity());
		auto.onWindowFocusChanged(true);
		settle(1);
		assertTrue(auto.isFinishing());
		assertTrue(test.isFinishing());
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			assertTrue(!GameViewLoginActivity.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	/** The mine tab's switch-account button opens the SDK form straight away. */
	private Activity switchAccount(MainUI main) throws Exception {
		FragmentMine mine = (FragmentMine) main.getSupportFragmentManager().findFragmentById(R.id.tab_mine);
		mine.getView().findViewById(R.id.login_btn_mobile).performClick();
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(GameViewLoginActivity.class.getName(), form.getComponent().getClassName());
		return launch(form);
	}

	private static void click(Activity a, String name) throws InterruptedException {
		byName(a, name).performClick();
		settle(0.4);
	}

	/** The text of the SDK's own toast (a custom view with the text in "text"). */
	private static String sdkToast() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(view.getResources().getIdentifier("text", "id", "com.gv.app"))).getText().toString();
	}

	private static JsonObject member(String loginId) {
		return server.store.find("gv_members", "LoginID", loginId);
	}

	@Test
	public void j36_j37_guestLoginThenSwitchAccountAndBindTheGuest() throws Exception {
		MainUI main = start();
		Activity form = openLoginForm(main);
		click(form, "user_login_guest");
		settle(2);
		assertTrue(AppUtils.getAppContext(app).isLoggedIn());
		GameInfo info = new GameInfo(app);
		String guest = info.loadString("guestId");
		assertTrue(member(guest).get("IsGuest").getAsBoolean());

		Activity again = switchAccount(main);
		click(again, "gv_setting");
		click(again, "btn_bindguest");
		type(again, "et_id", "bound01");
		type(again, "et_pw", "abc123");
		type(again, "et_pw2", "abc123");
		type(again, "et_name", "Bound");
		click(again, "btn_signup");
		settle(2);
		assertEquals(null, member(guest));
		assertEquals(info.loadInt("MemberIDN"), member("bound01").get("MemberIDN").getAsInt());
		assertTrue(!member("bound01").get("IsGuest").getAsBoolean());
		assertEquals("", info.loadString("guestId"));
		assertEquals("bound01", info.loadString("id"));
		assertTrue(ShadowToast.showedToast("切换账号"));
	}

	@Test
	public void j37_registerKeepsItsRulesThenLogsIn() throws Exception {
		Activity form = openLoginForm(start());
		click(form, "zhuce");
		type(form, "et_id", "abc12");
		click(form, "btn_signup");
		assertEquals(LangConfig.getInstance().findMessage("username.lang.is.6"), sdkToast());
		type(form, "et_id", "player01");
		type(form, "et_pw", "pass123");
		type(form, "et_pw2", "pass123");
		click(form, "btn_signup");
		settle(1);
		assertEquals("account already exists", sdkToast());
		type(form, "et_id", "newbie01");
		click(form, "btn_signup");
		settle(2);
		assertNotNull(member("newbie01"));
		assertEquals(member("newbie01").get("MemberIDN").getAsInt(), new GameInfo(app).loadInt("MemberIDN"));
		assertTrue(AppUtils.getAppContext(app).isLoggedIn());
	}

	@Test
	public void j37_resetThenForgetPassword() throws Exception {
		JsonObject own = server.store.find("gv_members", "LoginID", "player01").deepCopy();
		own.addProperty("MemberIDN", 5002);
		own.addProperty("LoginID", "player02");
		own.addProperty("email", "player02@mail.example");
		own.addProperty("pwd", "c33367701511b4f6020ec61ded352059"); // MD5 of 654321
		server.store.table("gv_members").add(own);
		MainUI main = start();
		Activity form = openLoginForm(main);
		click(form, "gv_setting");
		click(form, "btn_reset");
		type(form, "et_id", "player02");
		type(form, "et_opw", "999999");
		type(form, "et_pw", "new1234");
		type(form, "et_pw2", "new1234");
		click(form, "btn_rpwd");
		settle(1);
		assertEquals("wrong account or password", sdkToast());
		type(form, "et_opw", "654321");
		click(form, "btn_rpwd");
		settle(2);
		assertTrue(AppUtils.getAppContext(app).isLoggedIn());
		assertEquals("new1234", new GameInfo(app).loadString("pw"));

		Activity again = switchAccount(main);
		click(again, "gv_setting");
		click(again, "btn_forget");
		type(again, "et_id", "player02");
		type(again, "et_email", "someone@mail.example");
		click(again, "btn_sbm");
		settle(1);
		assertEquals("account and e-mail do not match", sdkToast());
		type(again, "et_email", "player02@mail.example");
		click(again, "btn_sbm");
		settle(1);
		AlertDialog mailed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(mailed).getMessage().toString().contains("player02@mail.example"));
		String password = server.store.table("gv_mails").get(0).get("password").getAsString();
		mailed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(0.4);
		Intent next;
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (!GameViewLoginActivity.class.getName().equals(next.getComponent().getClassName()));
		Activity login = launch(next);
		type(login, "ed_user_name", "player02");
		type(login, "ed_user_pwd", password);
		click(login, "user_login");
		settle(2);
		assertEquals(password, new GameInfo(app).loadString("pw"));
		assertTrue(login.isFinishing());
	}

	/** The next activity a started for a result with the given class, past any others. */
	private static ShadowActivity.IntentForResult nextForResult(Activity a, Class<?> type) {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null;) {
			if (type.getName().equals(r.intent.getComponent().getClassName())) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void j38_googleNeverConnectsAndFacebookWithoutNetworkEndsInCancel() throws Exception {
		Activity form = openLoginForm(start());
		click(form, "user_login_google");
		settle(1);
		assertTrue(!form.isFinishing());
		assertTrue(server.store.where("gv_members", m -> m.has("google_id")).isEmpty());

		click(form, "user_login_fb");
		ShadowActivity.IntentForResult facebook = nextForResult(form, FacebookActivity.class);
		assertNotNull(facebook);
		shadowOf(form).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
		settle(0.4);
		assertTrue(form.isFinishing());
		assertEquals("cancel", sdkToast());
		assertTrue(!AppUtils.getAppContext(app).isLoggedIn());
		assertTrue(server.store.where("gv_members", m -> m.has("facebook_id")).isEmpty());
	}

	@Test
	public void j39_payWaitsForTheRoleFollowsTheUnlockRulesAndCreditsNothingUnpaid() throws Exception {
		MainUI main = start();
		Activity form = openLoginForm(main);
		type(form, "ed_user_name", "player01");
		type(form, "ed_user_pwd", "123456");
		click(form, "user_login");
		settle(2);
		final List<Integer> codes = new ArrayList<Integer>();
		PayResultCallback result = new PayResultCallback() {
			@Override
			public void payResultCallback(int code, String msg, int currency) {
				codes.add(code);
			}
		};
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result);
		assertEquals(Arrays.asList(-1), codes); // no role reported yet

		// level 5: below the unlock level, so Google Play is the only channel
		GameViewSDK.getInstance().SendGameData(main, "z1", "Zone 1", "s1", "Hero", "5");
		settle(1);
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result);
		settle(1);
		Activity google = launch(nextForResult(main, GooglePayActivity.class).intent);
		assertTrue(google.isFinishing()); // billing unavailable: no purchase, no order
		assertTrue(server.store.table("gv_orders").isEmpty());

		// level 12 unlocks the choice; the web channel orders and opens the pay page
		GameViewSDK.getInstance().SendGameData(main, "z1", "Zone 1", "s1", "Hero", "12");
		settle(1);
		GameViewSDK.startPay(main, "1", "s1", 1, "role1", result);
		settle(1);
		assertNull(nextForResult(main, GooglePayActivity.class));
		View choice = shadowOf(app).getLatestPopupWindow().getContentView();
		byName(choice, "other").performClick();
		settle(1);
		List<JsonObject> orders = server.store.table("gv_orders");
		assertEquals(2, orders.size());
		ProgressWebView page = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), ProgressWebView.class);
		String url = shadowOf(page).getLastLoadedUrl(); // the page of whichever order answered last
		String last = url.substring(url.lastIndexOf('/') + 1);
		assertEquals("http://sdk.service.example/pay/" + last, url);
		JsonObject order = server.store.find("gv_orders", "order_id", last);

		// a receipt the store never issued is refused, and the order stays unpaid
		final List<Integer> verified = new ArrayList<Integer>();
		GameViewSDK.getInstance().googleResultCallBack(last, 5001, "z1", "role1", "google",
				"{\"orderId\":\"x\",\"developerPayload\":\"" + last + "\"}", "c2ln", new JsonCallback<GoogleResult>() {
					@Override
					public void onSuccess(GoogleResult r) {
						verified.add(r.getCode());
					}

					@Override
					public void onFailure(AppException e) {
					}
				});
		settle(1);
		assertEquals(1, verified.size());
		assertTrue(verified.get(0) != 1000);
		assertEquals("unpaid", order.get("status").getAsString());
	}

	private static View byName(View v, String name) {
		return v.findViewById(v.getResources().getIdentifier(name, "id", "com.gv.app"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(ViewGroup g, Class<T> type) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (type.isInstance(c)) {
				return (T) c;
			}
			T inner = c instanceof ViewGroup ? find((ViewGroup) c, type) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
