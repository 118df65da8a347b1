package com.gv.djc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.ui.BookCommentDetailsActivity;
import com.gv.djc.ui.LoginUI;
import com.gv.djc.ui.MainUI;
import com.gv.djc.ui.RegistPhoneUI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the input and button parts, on the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest extends LocalServerTest {

	/** The first comic of the home page, its details. */
	private static Activity firstComic() throws Exception {
		MainUI main = launchApp();
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.edGridView)).getChildAt(0)).getChildAt(0).performClick();
		return follow();
	}

	@Test
	public void commentsAreThrottledAndTheirSensitiveWordsMasked() throws Exception {
		ListView comments = (ListView) firstComic().findViewById(R.id.comments_list);
		comments.performItemClick(comments.getChildAt(0), 0, 0); // the first comment's details
		Activity screen = follow();
		assertEquals(BookCommentDetailsActivity.class, screen.getClass());
		int thread = screen.getIntent().getIntExtra("id", 0);
		EditText input = (EditText) screen.findViewById(R.id.comment_write_content);
		View send = screen.findViewById(R.id.write_btn);
		input.setText("先登录");
		send.performClick(); // a guest: the app asks for a login
		assertEquals(screen, logIn("reader"));
		settle(1); // the throttle's second passes

		input.setText("fuck 傻逼 好看");
		send.performClick();
		input.setText("再来一条");
		send.performClick(); // within a second of the first: refused
		settle(2);
		List<String> replies = new ArrayList<>();
		for (JsonObject c : server.store.where("comments", c -> c.get("parent").getAsInt() == thread)) {
			replies.add(c.get("content").getAsString());
		}
		assertEquals(Arrays.asList("**** ** 好看"), replies);

		input.setText("再来一条");
		send.performClick(); // a second later it goes through
		settle(1);
		assertEquals(2, server.store.where("comments", c -> c.get("parent").getAsInt() == thread).size());
	}

	/** A guest who writes a comment is asked to log in; the login screen registers by phone. */
	private static Activity phoneRegistration(Activity comments) throws Exception {
		comments.findViewById(R.id.write_btn).performClick();
		assertEquals(LoginUI.class, follow().getClass());
		top().findViewById(R.id.login_btn_mobile).performClick();
		Activity regist = follow();
		assertEquals(RegistPhoneUI.class, regist.getClass());
		return regist;
	}

	@Test
	public void smsButtonCountsDownAndKeepsItsTimeAcrossScreens() throws Exception {
		firstComic().findViewById(R.id.goto_comment).performClick();
		Activity comments = follow();
		Activity first = phoneRegistration(comments);
		TimeButton button = (TimeButton) first.findViewById(R.id.registphone_getconfirm_btn);
		String idle = first.getString(R.string.registphone_getconfirm_name);
		assertEquals(idle, button.getText().toString());
		((EditText) first.findViewById(R.id.registphone_account)).setText("13900000002");
		button.performClick();
		settle(1); // the code is sent, then the countdown starts
		assertTrue(server.store.smsCodes.keySet().toString().contains("13900000002"));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		String running = first.getString(R.string.regain_in);
		String text = button.getText().toString();
		assertTrue(text, text.startsWith(running));
		int left = Integer.parseInt(text.substring(running.length()).replaceAll("[()]", ""));
		assertTrue(text, left >= 49 && left <= 51);

		assertEquals(comments, pressBack()); // leaving the screen keeps the time left
		Activity again = phoneRegistration(comments);
		TimeButton restored = (TimeButton) again.findViewById(R.id.registphone_getconfirm_btn);
		assertFalse(restored.isEnabled());
		assertTrue(((TextView) restored).getText().toString().startsWith(running));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(52));
		assertTrue(restored.isEnabled());
		assertEquals(idle, restored.getText().toString());
	}
}
