package com.garmelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.ui.NovelDetailActivity;
import com.gv.djc.util.AppUtils;
import java.util.Calendar;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.RegistPhoneUI;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J44: the SMS code auto-read; the reader's battery, clock and network watchers. */
@RunWith(RobolectricTestRunner.class)
public class WatcherJobsTest extends LocalServerTest {

	private Application app;

	@Before
	public void language() {
		app = RuntimeEnvironment.getApplication();
		chooseLanguage(app, LanguageActivity.CHINESE);
	}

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

	@Test
	public void j44_anArrivingSmsFillsInTheCode() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Activity regist = launch(new Intent(app, RegistPhoneUI.class));
		EditText code = (EditText) regist.findViewById(R.id.registphone_confirm_edit);
		Inbox.body = "【DJC】您的验证码为 482913，10分钟内有效。";
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(code);
		assertEquals("482913", code.getText().toString());
		Inbox.body = null;
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void network(boolean mobile, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void j44_theReaderShowsBatteryTimeAndNetwork() throws Exception {
		AppUtils.checkLogin(app); // reading is kept per user: the seed reader logs in
		Activity login = launch(shadowOf(app).getNextStartedActivity());
		((EditText) login.findViewById(R.id.login_account)).setText("reader");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		Activity detail = launch(new Intent(app, NovelDetailActivity.class).putExtra("bookid", "201"));
		settle(2);
		detail.findViewById(R.id.fl_novel_detail_start_read).performClick();
		Intent read;
		do {
			read = shadowOf(app).getNextStartedActivity();
		} while (!ReadActivity.class.getName().equals(read.getComponent().getClassName()));
		Activity reader = launch(read);
		settle(2);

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
