package com.garmelor.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.ui.BookCommentListActivity;
import com.gv.djc.ui.LoginUI;
import com.gv.djc.ui.MainUI;
import com.gv.djc.ui.NovelDetailActivity;
import com.gv.djc.ui.RegistPhoneUI;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J44: the SMS code auto-read; the reader's battery, clock and network watchers. */
@RunWith(RobolectricTestRunner.class)
public class WatcherJobsTest extends LocalServerTest {

	/** The SMS inbox as the provider shows it: one unread code message from the code sender. */
	public static class Inbox extends ContentProvider {
		static String body;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "address", "read", "body" });
			if (body != null && "10690000000000000".equals(args[0]) && "0".equals(args[1])) {
				c.addRow(new Object[] { 1, args[0], 0, body });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the first cell of a grid of covers (a row of cells per line). */
	static void tapFirst(View grid) {
		((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(0).performClick();
	}

	@Test
	public void j44_anArrivingSmsFillsInTheCode() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		MainUI main = launchApp();
		tapFirst(main.findViewById(R.id.edGridView)); // a comic on the home page
		follow().findViewById(R.id.goto_comment).performClick();
		assertEquals(BookCommentListActivity.class, follow().getClass());
		top().findViewById(R.id.write_btn).performClick(); // a guest: the app asks for a login
		assertEquals(LoginUI.class, follow().getClass());
		top().findViewById(R.id.login_btn_mobile).performClick(); // register by phone
		Activity regist = follow();
		assertEquals(RegistPhoneUI.class, regist.getClass());
		Inbox.body = "【DJC】您的验证码为 482913，10分钟内有效。";
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		settle(0.2);
		Inbox.body = null;
		assertEquals("482913", ((EditText) regist.findViewById(R.id.registphone_confirm_edit)).getText().toString());
	}

	private static void broadcast(Intent intent) throws InterruptedException {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle(0.2);
	}

	private static void network(boolean mobile, boolean wifi) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void j44_theReaderShowsBatteryTimeAndNetwork() throws Exception {
		MainUI main = launchApp();
		openTab(main, 1);
		tapFirst(main.findViewById(R.id.tab_novel_home).findViewById(R.id.edGridView)); // a novel
		Activity detail = follow();
		assertEquals(NovelDetailActivity.class, detail.getClass());
		detail.findViewById(R.id.fl_novel_detail_start_read).performClick();
		Activity reader = follow();
		assertEquals(ReadActivity.class, reader.getClass());

		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		assertEquals("80%", ((TextView) reader.findViewById(R.id.tv_battery)).getText().toString());

		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", now.get(Calendar.MINUTE)),
				((TextView) reader.findViewById(R.id.tv_time)).getText().toString());

		View net = reader.findViewById(R.id.iv_netstate);
		network(false, true);
		assertEquals(View.VISIBLE, net.getVisibility());
		network(false, false);
		assertEquals(View.GONE, net.getVisibility());
	}
}
