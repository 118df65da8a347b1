package com.garmelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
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

/** J44: the SMS code auto-read on the phone registration screen. */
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
}
