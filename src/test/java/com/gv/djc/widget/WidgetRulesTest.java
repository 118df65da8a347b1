package com.gv.djc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.app.StartApp;
import com.gv.djc.sortlist.SideBar;
import com.gv.djc.sortlist.SortItem;
import com.gv.djc.ui.BookCommentDetailsActivity;
import com.gv.djc.ui.CountryChooseUI;
import com.gv.djc.ui.RegistPhoneUI;
import com.gv.djc.ui.adviceListActivity;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules of the list, input and button parts, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest extends LocalServerTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void login(String account) throws Exception {
		StartApp.launchLoginTask(Robolectric.buildActivity(Activity.class).setup().get(), account, "123456", true, 0);
		settle(1.5);
		assertTrue(AppUtils.getAppContext(app()).isLoggedIn());
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private JsonObject advice(int id, String content) {
		JsonObject a = new JsonObject();
		a.addProperty("id", id);
		a.addProperty("userid", 2);
		a.addProperty("username", "画师阿青");
		a.addProperty("targetid", 0);
		a.addProperty("content", content);
		a.addProperty("status", 0);
		a.addProperty("time", 1765000000 + id);
		server.store.table("advices").add(a);
		return a;
	}

	@Test
	public void pullToRefreshReloadsOnReleaseAndStopsLoadingWhenTheListEnds() throws Exception {
		login("painter");
		advice(9001, "第一条反馈");
		Activity screen = launch(new Intent(app(), adviceListActivity.class));
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.place_layout_id);
		PullToRefreshListView refresh = (PullToRefreshListView) container.getChildAt(0);
		settle(1); // a logged-in user's list refreshes by itself on opening
		ListView list = refresh.getRefreshableView();
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertFalse(refresh.m());

		advice(9002, "第二条反馈");
		drag(refresh, 100, 110); // a short pull falls back without refreshing
		assertFalse(refresh.m());
		drag(refresh, 100, 700); // pulled past the header and released: refreshing
		assertTrue(refresh.m());
		settle(1);
		assertFalse(refresh.m());
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

		drag(list, 250, 10); // scrolled to the end: the next page is empty
		settle(1);
		assertEquals(screen.getString(R.string.msg_nomore_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(refresh.hasMoreData());
		assertFalse(refresh.n());
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void sortedListJumpsToTheTouchedLetterAndFiltersAsTyped() throws Exception {
		Activity screen = launch(new Intent(app(), CountryChooseUI.class));
		settle(1);
		ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			letters.add(((SortItem) list.getAdapter().getItem(i)).getLetters());
		}
		List<String> sorted = new ArrayList<>(letters);
		Collections.sort(sorted);
		assertEquals(sorted, letters);
		assertEquals("A", letters.get(0));

		SideBar bar = (SideBar) screen.findViewById(R.id.sidrbar);
		TextView shown = (TextView) screen.findViewById(R.id.dialog);
		int j = Arrays.asList(SideBar.LETTERS).indexOf("J");
		float y = bar.getHeight() * (j + 0.5f) / SideBar.LETTERS.length;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("J", shown.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(letters.indexOf("J"), list.getFirstVisiblePosition()); // Japan now heads the list
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.INVISIBLE, shown.getVisibility());

		((EditText) screen.findViewById(R.id.filter_edit)).setText("united");
		assertEquals(2, list.getAdapter().getCount()); // United Kingdom, United States
		((EditText) screen.findViewById(R.id.filter_edit)).setText("");
		assertEquals(letters.size(), list.getAdapter().getCount());
	}

	@Test
	public void commentsAreThrottledAndTheirSensitiveWordsMasked() throws Exception {
		login("reader");
		Intent open = new Intent(app(), BookCommentDetailsActivity.class); // as the comment list opens it
		open.putExtra("id", 1);
		open.putExtra("bookid", 101);
		Activity screen = launch(open);
		settle(1);
		EditText input = (EditText) screen.findViewById(R.id.comment_write_content);
		View send = screen.findViewById(R.id.write_btn);
		input.setText("fuck 傻逼 好看");
		send.performClick();
		input.setText("再来一条");
		send.performClick(); // within a second of the first: refused
		settle(2);
		List<String> replies = new ArrayList<>();
		for (JsonObject c : server.store.where("comments", c -> c.get("parent").getAsInt() == 1)) {
			replies.add(c.get("content").getAsString());
		}
		assertEquals(Arrays.asList("**** ** 好看"), replies);

		input.setText("再来一条");
		send.performClick(); // a second later it goes through
		settle(1);
		assertEquals(2, server.store.where("comments", c -> c.get("parent").getAsInt() == 1).size());
	}

	@Test
	public void smsButtonCountsDownAndKeepsItsTimeAcrossScreens() throws Exception {
		ActivityController<RegistPhoneUI> first = Robolectric.buildActivity(RegistPhoneUI.class,
				new Intent(app(), RegistPhoneUI.class)).setup(); // as the login screen opens it
		TimeButton button = (TimeButton) first.get().findViewById(R.id.registphone_getconfirm_btn);
		String idle = first.get().getString(R.string.registphone_getconfirm_name);
		assertEquals(idle, button.getText().toString());
		((TextView) first.get().findViewById(R.id.tv_country_num)).setText("86");
		((EditText) first.get().findViewById(R.id.registphone_account)).setText("13900000002");
		button.performClick();
		settle(1); // the code is sent, then the countdown starts
		assertTrue(server.store.smsCodes.keySet().toString().contains("13900000002"));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String running = first.get().getString(R.string.regain_in);
		String text = button.getText().toString();
		assertTrue(text, text.startsWith(running));
		int left = Integer.parseInt(text.substring(running.length()).replaceAll("[()]", ""));
		assertTrue(text, left >= 49 && left <= 51);

		first.pause().stop().destroy(); // leaving the screen keeps the time left
		Activity again = launch(new Intent(app(), RegistPhoneUI.class));
		TimeButton restored = (TimeButton) again.findViewById(R.id.registphone_getconfirm_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(restored.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertTrue(restored.isEnabled());
		assertEquals(idle, restored.getText().toString());
	}
}
