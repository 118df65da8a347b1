package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20-J24: the square tab, work details, full-screen pages with bullet comments, themes and gods, my works. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest extends LocalServerTest {

	private Context app;

	@Before
	public void setUp() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		app = RuntimeEnvironment.getApplication();
		chooseLanguage(app, LanguageActivity.CHINESE);
		FragmentNewSquare.instance = null;
	}

	private void login(String account) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginTask(host, account, "123456", true, 0).startTask();
		settle(1.5);
	}

	private ActivityController<MainUI> main;

	private FragmentNewSquare openSquareTab() throws Exception {
		main = Robolectric.buildActivity(MainUI.class, new Intent(app, MainUI.class).putExtra(MainUI.EXTRA_SQUARE, true)).setup();
		settle(2);
		return (FragmentNewSquare) main.get().getSupportFragmentManager().findFragmentById(R.id.tab_square);
	}

	/**
	 * Closes the main screen. Its banner turns on a wall-clock timer; under Robolectric a banner
	 * fling in an attached window never ends while the looper idles, so tests that stay longer
	 * than the first turn (10 s) close it once they have the intents they need.
	 */
	private void closeMainScreen() {
		main.pause().stop().destroy();
	}

	/** J20: the square tab shows the banner, the theme and god grids and the hot works; a work card opens its detail. */
	@Test
	public void squareFeedShowsThemesGodsAndHotWorks() throws Exception {
		login("painter");
		FragmentNewSquare square = openSquareTab();
		View root = square.getView();
		assertTrue(((LinearLayout) root.findViewById(R.id.ll_square_hot)).getChildCount() > 0);
		assertTrue(((LinearLayout) root.findViewById(R.id.ll_square_god)).getChildCount() > 0);
		assertEquals(View.GONE, root.findViewById(R.id.ll_square_upload_failed).getVisibility());
		RecyclerView list = (RecyclerView) root.findViewById(R.id.xrv_square);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 3000);
		View card = null;
		for (int i = 0; i < list.getChildCount() && card == null; i++) {
			card = list.getChildAt(i).findViewById(R.id.news_list);
		}
		card.performClick();
		Intent detail = shadowOf(square.getActivity()).getNextStartedActivity();
		assertEquals(SquareDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(server.store.find("works", "id", detail.getIntExtra("id", 0)) != null);

		root.findViewById(R.id.iv_square_editor).performClick();
		assertEquals(TemplateListActivity.class.getName(),
				shadowOf(square.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	private Activity openWork(int id) throws Exception {
		Activity detail = launch(new Intent(app, SquareDetailNewActivity.class).putExtra("id", id).putExtra("authorId", 2));
		settle(1.5);
		return detail;
	}

	/** J21: a reader praises (once), collects and comments on another user's work. */
	@Test
	public void workDetailPraiseCollectAndComment() throws Exception {
		login("reader");
		Activity detail = openWork(302);
		TextView praise = (TextView) detail.findViewById(R.id.square_hot_item_praise);
		assertEquals("30", praise.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_work_delete).getVisibility());
		praise.performClick();
		settle(1);
		assertEquals("31", praise.getText().toString());
		assertEquals(31, server.store.get("works", "id", 302).get("praise").getAsInt());
		praise.performClick();
		assertEquals(detail.getString(R.string.already_like), ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.iv_square_detail_collect).performClick();
		settle(1);
		assertNotNull(server.store.find("work_collects", "key", "1:302"));

		((EditText) detail.findViewById(R.id.rl_square_detail_bottom).findViewById(R.id.et_square_comment)).setText("好看");
		detail.findViewById(R.id.tv_square_comment_comment).performClick();
		settle(1);
		assertEquals(detail.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.where("comments", c -> "好看".equals(c.get("content").getAsString())
				&& c.get("bookid").getAsInt() == 302).size());
	}

	/** J21: the author deletes an own work after confirming; the square list drops it. */
	@Test
	public void authorDeletesOwnWork() throws Exception {
		login("painter");
		Activity detail = openWork(301);
		View delete = detail.findViewById(R.id.iv_work_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertTrue(detail.isFinishing());
		assertEquals(null, server.store.find("works", "id", 301));
	}

	/** J21: a comment on a work opens its detail, where the reader replies and then deletes the own comment. */
	@Test
	public void commentDetailReplyAndDeleteOwnComment() throws Exception {
		login("reader");
		Activity detail = openWork(303);
		ListView comments = (ListView) detail.findViewById(R.id.rv_square_detail_content);
		comments.performItemClick(null, 2, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(4, open.getIntExtra("id", 0));
		Activity comment = launch(open);
		settle(1);
		((EditText) comment.findViewById(R.id.comment_write_content)).setText("谢谢");
		comment.findViewById(R.id.write_btn).performClick();
		settle(1);
		assertEquals(1, server.store.where("comments", c -> c.get("parent").getAsInt() == 4).size());

		comment.findViewById(R.id.delete_main_comment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertTrue(comment.isFinishing());
		assertEquals(null, server.store.find("comments", "id", 4));
	}

	/** J22: a work's page opens full screen; a bullet comment in the second colour is posted for that page; the page is saved. */
	@Test
	public void fullScreenPagePostsColouredBulletComment() throws Exception {
		login("reader");
		Activity detail = openWork(302);
		((AdapterView<?>) detail.findViewById(R.id.square_newst_item_grid)).performItemClick(null, 1, 1);
		Activity pages = launch(shadowOf(detail).getNextStartedActivity());
		settle(1);
		pages.findViewById(R.id.edit_btn).performClick();
		assertEquals(View.VISIBLE, pages.findViewById(R.id.danma_edit_layout).getVisibility());
		pages.findViewById(R.id.color_btn2).performClick();
		((EditText) pages.findViewById(R.id.danma_edit)).setText("第二页好看");
		pages.findViewById(R.id.confirm_btn).performClick();
		settle(1);
		JsonObject sent = server.store.find("danmu", "content", "第二页好看");
		assertNotNull(sent);
		assertEquals(30202, sent.get("cid").getAsInt());
		assertEquals(pages.getResources().getColor(R.color.blue_danmu), Integer.parseInt(sent.get("rgb").getAsString()));
		assertEquals("1", ((TextView) pages.findViewById(R.id.danma_num_text)).getText().toString());

		pages.findViewById(R.id.btn_save_image).performClick();
		assertEquals(pages.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
	}

	/** J23: a theme tile opens the theme's works, the reader follows it and the god of the square, and both show under "my follows". */
	@Test
	public void followThemeAndGodFromTheSquare() throws Exception {
		login("reader");
		FragmentNewSquare square = openSquareTab();
		((LinearLayout) square.getView().findViewById(R.id.ll_square_hot)).getChildAt(0).performClick();
		Intent themeIntent = shadowOf(square.getActivity()).getNextStartedActivity();
		((LinearLayout) square.getView().findViewById(R.id.ll_square_god)).getChildAt(0).performClick();
		Intent godIntent = shadowOf(square.getActivity()).getNextStartedActivity();
		closeMainScreen();
		Activity theme = launch(themeIntent);
		settle(1);
		RecyclerView works = (RecyclerView) theme.findViewById(R.id.theme_works_list);
		assertEquals(server.store.where("works", w -> w.get("thid").getAsInt() == 1).size(), countWorks(works));
		theme.findViewById(R.id.square_theme_guanzhu).performClick();
		settle(1);
		assertNotNull(server.store.find("concerns", "key", "1:0:1"));

		Activity god = launch(godIntent);
		settle(1);
		god.findViewById(R.id.square_dashen_work_guanzhu).performClick();
		settle(1);
		assertNotNull(server.store.find("concerns", "key", "1:1:" + godIntent.getIntExtra("id", 0)));

		Activity follows = launch(new Intent(app, SquareMyFoucusActivity.class));
		settle(1);
		follows.findViewById(R.id.square_focus_ds).performClick();
		settle(1);
		System.out.println("DBG " + new String(new java.net.URL("http://main.service.example/dacu_app/app/?c=Plaza/PlazaWorkCollect&a=get_my_plaza_concern&userid=1&type=1&start=0").openStream().readAllBytes()));
		dump(follows.getWindow().getDecorView(), "");
	}

	/** Works in a pull-to-refresh list: all items but its refresh header and load-more footer. */
	private int countWorks(RecyclerView list) {
		return list.getAdapter().getItemCount() - 2;
	}
	static void dump(View v, String ind) { System.out.println("DBG " + ind + v + (v instanceof android.widget.Adapter ? "" : "") + (v instanceof AdapterView ? " n=" + ((AdapterView<?>) v).getCount() : "") + (v instanceof RecyclerView ? " n=" + ((RecyclerView) v).getAdapter().getItemCount() : "")); if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  "); }
}
