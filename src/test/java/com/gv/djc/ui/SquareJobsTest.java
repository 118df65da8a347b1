package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20-J28: the square tab, work details, full-screen pages with bullet comments, themes, gods and search, my works and messages, the comic editor, drafts, publishing and material. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest extends LocalServerTest {

	private Context app;

	@Before
	public void setUp() {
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
	 * Closes the main screen. Its banner turns on a wall-clock timer that outlives the screen;
	 * under Robolectric a banner fling in a window still attached never ends while the looper
	 * idles, so tests close the main screen once they have the intents they need (and always at
	 * the end, so no later test meets a turning banner).
	 */
	@After
	public void closeMainScreen() {
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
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
		closeMainScreen();
	}

	private Activity openWork(int id) throws Exception {
		Activity detail = launch(new Intent(app, SquareDetailNewActivity.class).putExtra("id", id).putExtra("authorId", 2));
		settle(1.5);
		return detail;
	}

	/** J21: a reader praises (once), collects, comments on and reports another user's work. */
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

		detail.findViewById(R.id.tv_square_newst_report).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 1, 1);
		settle(1);
		assertEquals(1, server.store.where("reports", r -> "work".equals(r.get("kind").getAsString())
				&& r.get("target").getAsInt() == 302 && r.get("type").getAsInt() == 1).size());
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

		// The window gets focus when shown, as on a device; the screen places its tab indicator then.
		Activity follows = Robolectric.buildActivity(SquareMyFoucusActivity.class).setup().windowFocusChanged(true).get();
		settle(1);
		ViewGroup pager = (ViewGroup) follows.findViewById(R.id.pager_square_focus);
		assertEquals(1, followed(pager, 0));
		follows.findViewById(R.id.square_focus_ds).performClick();
		settle(1);
		assertEquals(1, followed(pager, 1));
	}

	/**
	 * J25, J27: from a theme page the painter makes a comic on a template, completes it, writes a
	 * caption and publishes it: the work is created and every page is uploaded under its key.
	 */
	@Test
	public void makeComicOnTemplateAndPublishIt() throws Exception {
		login("painter");
		Activity complete = completeComicOnTemplate();
		((EditText) complete.findViewById(R.id.et_editor_complete)).setText("我的星海");
		complete.findViewById(R.id.tv_editor_complete_publish).performClick();
		settle(3);
		JsonObject work = server.store.find("works", "content", "我的星海");
		assertNotNull(work);
		assertEquals(2, work.get("thid").getAsInt());
		assertEquals(work.get("page_count").getAsInt(), work.get("uploaded").getAsInt());
		assertEquals(1, work.get("status").getAsInt());
	}

	/** The painter opens theme 2, taps "create" and picks the first template. */
	private Activity editComicOnTemplate() throws Exception {
		Activity theme = launch(new Intent(app, SquareThemeActivity.class).putExtra("id", 2).putExtra("name", "星海同人"));
		settle(1);
		theme.findViewById(R.id.square_theme_edit).performClick();
		Activity templates = launch(shadowOf(theme).getNextStartedActivity());
		((AdapterView<?>) templates.findViewById(R.id.template_grid)).performItemClick(null, 0, 0);
		Activity editor = launch(shadowOf(templates).getNextStartedActivity());
		settle(1);
		return editor;
	}

	/** The comic made on the first template is completed. */
	private Activity completeComicOnTemplate() throws Exception {
		Activity editor = editComicOnTemplate();
		editor.findViewById(R.id.tv_editor_main_complete).performClick();
		settle(2);
		return launch(shadowOf(editor).getNextStartedActivity());
	}

	/** J27: a publish without network fails; the square counts it, and a retry from the failed list uploads it. */
	@Test
	public void failedUploadIsCountedAndRetried() throws Exception {
		login("painter");
		Activity complete = completeComicOnTemplate();
		((EditText) complete.findViewById(R.id.et_editor_complete)).setText("断网时发的");
		String proxyPort = System.getProperty("http.proxyPort");
		int deadPort;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(deadPort));
		try {
			complete.findViewById(R.id.tv_editor_complete_publish).performClick();
			settle(2);
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		assertEquals(null, server.store.find("works", "content", "断网时发的"));

		FragmentNewSquare square = openSquareTab();
		settle(2);
		View failed = square.getView().findViewById(R.id.ll_square_upload_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals("1", ((TextView) square.getView().findViewById(R.id.tv_square_upload_failed_count)).getText().toString());
		failed.performClick();
		Intent failedList = shadowOf(square.getActivity()).getNextStartedActivity();
		closeMainScreen();
		Activity list = launch(failedList);
		settle(1);
		ListView rows = (ListView) list.findViewById(R.id.lv_upload_failed);
		assertEquals(1, rows.getCount());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.upload_failed_retry).performClick();
		settle(3);
		JsonObject work = server.store.find("works", "content", "断网时发的");
		assertNotNull(work);
		assertEquals(1, work.get("status").getAsInt());
	}

	/** J28: material books list the comics; a book's chapter pages are picked into the editor; a search finds a book. */
	@Test
	public void pickMaterialPagesIntoTheEditor() throws Exception {
		login("painter");
		Activity materials = launch(new Intent(app, ColleaguesMaterialActivity.class).putExtra("maxSize", 9).putExtra("isNeedRequest", true));
		settle(1);
		ListView books = (ListView) materials.findViewById(R.id.colleagues_material_refresh);
		View first = null;
		for (int i = 0; i < books.getAdapter().getCount() && first == null; i++) {
			if (!books.getAdapter().isEnabled(i) || books.getAdapter().getItemViewType(i) < 0) {
				continue;
			}
			first = books.getAdapter().getView(i, null, books);
		}
		first.performClick();
		Intent open = shadowOf(materials).getNextStartedActivity();
		int bookId = open.getIntExtra("bookid", -1);
		assertNotNull(server.store.find("comics", "bookid", bookId));
		Activity detail = launch(open);
		settle(1);
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.colleagues_material_gridview);
		assertTrue(grid.getCount() > 0);
		grid.performItemClick(null, 0, 0);
		detail.findViewById(R.id.meterail_detail_edit).performClick();
		Intent editor = shadowOf(detail).getNextStartedActivity();
		assertEquals(EditorMainActivity.class.getName(), editor.getComponent().getClassName());
		String picked = editor.getStringExtra("srcUrl") + editor.getStringArrayListExtra("paths").get(0);
		assertTrue(picked, picked.matches("http://.*/comic/" + bookId + "/\\d+/1\\.png"));

		Activity search = launch(new Intent(app, ColleaguesMaterialSearchActivity.class).putExtra("searchContent", "星海"));
		settle(1);
		ListView found = (ListView) search.findViewById(R.id.colleagues_search_result_list);
		assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
	}

	/** J25: on a template page the painter adds a text bubble, adds a second template page, then deletes a page. */
	@Test
	public void editorTextBubbleAddAndDeletePage() throws Exception {
		login("painter");
		Activity editor = editComicOnTemplate();
		ViewPager pages = (ViewPager) editor.findViewById(R.id.vp_editor_images);
		editor.findViewById(R.id.btn_add_textview).performClick();
		((EditText) editor.findViewById(R.id.danma_edit_layout).findViewById(R.id.danma_edit)).setText("出发！");
		editor.findViewById(R.id.danma_edit_layout).findViewById(R.id.confirm_btn).performClick();
		ViewGroup page = (ViewGroup) pages.getChildAt(0);
		boolean bubble = false;
		for (int i = 0; i < page.getChildCount(); i++) {
			bubble |= page.getChildAt(i) instanceof com.gv.djc.editor.EditorTextView;
		}
		assertTrue(bubble);

		editor.findViewById(R.id.iv_editor_add).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		Activity templates = launch(pick);
		((AdapterView<?>) templates.findViewById(R.id.template_grid)).performItemClick(null, 1, 1);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		settle(1);
		assertEquals(2, pages.getAdapter().getCount());

		editor.findViewById(R.id.iv_editor_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(editor.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
	}

	/** J26: a comic is saved as a draft, reopened from the draft box with its page, and deleted there. */
	@Test
	public void saveOpenAndDeleteDraft() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage card in
		login("painter");
		Activity editor = editComicOnTemplate();
		editor.findViewById(R.id.editor_save).performClick();
		settle(2);
		assertEquals(editor.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

		Activity box = launch(new Intent(app, DraftBoxActivity.class));
		AdapterView<?> drafts = (AdapterView<?>) box.findViewById(R.id.draft_box_grid);
		assertEquals(1, drafts.getCount());
		drafts.performItemClick(null, 0, 0);
		Activity reopened = launch(shadowOf(box).getNextStartedActivity());
		settle(1);
		assertEquals(1, ((ViewPager) reopened.findViewById(R.id.vp_editor_images)).getAdapter().getCount());

		((CheckBox) box.findViewById(R.id.draft_del_checkbox)).setChecked(true);
		drafts.performItemClick(null, 0, 0);
		box.findViewById(R.id.draft_delbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertEquals(0, drafts.getCount());
		assertEquals(0, AppUtils.getAppContext(app).getApiClient().getEditorDraftPaths().size());
	}

	/** J24: the writer's works are listed; a reader's comment on one shows under the writer's messages with a red point. */
	@Test
	public void myWorksAndCommentMessagesWithRedPoint() throws Exception {
		login("reader");
		Activity detail = openWork(303);
		((EditText) detail.findViewById(R.id.rl_square_detail_bottom).findViewById(R.id.et_square_comment)).setText("想看续集");
		detail.findViewById(R.id.tv_square_comment_comment).performClick();
		settle(1);

		login("writer");
		Activity works = launch(new Intent(app, MyWorksActivity.class));
		settle(1);
		ListView workList = firstList(works.findViewById(R.id.myWork_pullToRefreshListView));
		assertEquals(server.store.where("works", w -> w.get("userid").getAsInt() == 3).size(),
				workList.getCount() - workList.getHeaderViewsCount() - workList.getFooterViewsCount());

		Activity messages = Robolectric.buildActivity(MySquareCommentActivity.class).setup().windowFocusChanged(true).get();
		settle(1);
		ListView comments = firstList(messages.findViewById(R.id.comment_pullToRefreshListView));
		assertEquals(server.store.where("comments", c -> "plaza".equals(c.get("kind").getAsString()) && c.get("bookid").getAsInt() == 303
				&& c.get("parent").getAsInt() == 0).size(), comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.comment_redpoint).getVisibility());
	}

	/** J23: the square's search looks up themes by name; the all-gods screen's search looks up gods by nickname. */
	@Test
	public void searchThemesFromTheSquareAndGodsFromAllGods() throws Exception {
		login("reader");
		FragmentNewSquare square = openSquareTab();
		square.getView().findViewById(R.id.et_square_search).performClick();
		Intent searchIntent = shadowOf(square.getActivity()).getNextStartedActivity();
		closeMainScreen();
		Activity themes = shown(searchIntent);
		assertEquals(1, search(themes, "星海", R.id.square_search_child_place));

		Activity gods = launch(new Intent(app, SquareAllGodActivity.class));
		settle(1);
		gods.findViewById(R.id.square_all_god_to_search).performClick();
		Activity godSearch = shown(shadowOf(gods).getNextStartedActivity());
		assertEquals(1, search(godSearch, "画师", R.id.square_search_child_place));
	}

	/** Starts the activity an intent names and gives its window the focus, as a device does once it is shown. */
	@SuppressWarnings("unchecked")
	private static Activity shown(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** Types a keyword into a square search and sends it; returns the rows of the result list shown. */
	private int search(Activity screen, String keyword, int place) throws Exception {
		EditText edit = (EditText) screen.findViewById(R.id.square_search_child_edit);
		edit.setText(keyword);
		edit.requestFocus();
		shadowOf(screen).setCurrentFocus(edit); // Robolectric's activity reports its focus only when told
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(1);
		ListView shown = null;
		for (ListView list : lists(screen.findViewById(place), new ArrayList<ListView>())) {
			if (list.isShown() && list.getAdapter() != null) {
				shown = list;
			}
		}
		return shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount();
	}

	private static List<ListView> lists(View v, List<ListView> found) {
		if (v instanceof ListView) {
			found.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	/** J26: with twelve drafts kept, a new comic cannot be saved as a draft. */
	@Test
	public void draftsStopAtTwelve() throws Exception {
		for (int i = 0; i < 12; i++) {
			AppUtils.getAppContext(app).getApiClient().saveEditorDraftName("/drafts/" + i, null, "1");
		}
		login("painter");
		Activity editor = editComicOnTemplate();
		assertEquals(editor.getString(R.string.draft_full), ShadowToast.getTextOfLatestToast());
		assertTrue(!editor.findViewById(R.id.editor_save).isEnabled());
	}

	/** Rows in the list on a page of the follows pager: all items but the list's load-more footer. */
	private int followed(ViewGroup pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == page * pager.getWidth()) {
				return firstList(child).getCount() - 1;
			}
		}
		return -1;
	}

	private static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = firstList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Works in a pull-to-refresh list: all items but its refresh header and load-more footer. */
	private int countWorks(RecyclerView list) {
		return list.getAdapter().getItemCount() - 2;
	}
}
