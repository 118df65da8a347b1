package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20-J28: the square tab, work details, full-screen pages with bullet comments, themes, gods and search, my works, the comic editor, drafts, publishing and material; every screen reached from the launcher by a user's taps. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest extends LocalServerTest {

	/** J20: the square tab shows the theme and god tiles and the hot works; a card opens its work, the pen the templates. */
	@Test
	public void squareFeedShowsThemesGodsAndHotWorks() throws Exception {
		MainUI main = launchApp();
		openTab(main, 2);
		assertEquals(server.store.table("themes").size(), ((ViewGroup) main.findViewById(R.id.ll_square_hot)).getChildCount());
		assertNotNull(showing(main.findViewById(R.id.ll_square_god), "画师阿青"));
		assertEquals(View.GONE, main.findViewById(R.id.ll_square_upload_failed).getVisibility());
		Activity detail = openWork(main, "星海少年同人");
		assertEquals("画师阿青", text(detail, R.id.square_newst_item_author));
		pressBack();
		main.findViewById(R.id.iv_square_editor).performClick();
		assertEquals(TemplateListActivity.class, follow().getClass());
	}

	/** J21: a reader praises (once), collects and tags another user's work; the tag shows on the work and is praised. */
	@Test
	public void readerPraisesCollectsAndTagsAWork() throws Exception {
		Activity detail = openWork(signIn("reader"), "星海少年同人");
		assertEquals(View.GONE, detail.findViewById(R.id.iv_work_delete).getVisibility());
		TextView praise = (TextView) detail.findViewById(R.id.square_hot_item_praise);
		assertEquals("30", praise.getText().toString());
		praise.performClick();
		settle(1);
		assertEquals("31", praise.getText().toString());
		assertEquals(31, server.store.get("works", "id", 302).get("praise").getAsInt());
		praise.performClick();
		assertEquals(detail.getString(R.string.already_like), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.iv_square_detail_collect).performClick();
		settle(1);
		assertNotNull(server.store.find("work_collects", "key", "1:302"));

		detail.findViewById(R.id.ibtn_addflag).performClick();
		((EditText) detail.findViewById(R.id.et_content)).setText("热血");
		detail.findViewById(R.id.btn_flag).performClick();
		settle(1);
		JsonObject tag = server.store.find("work_tags", "tag_name", "热血");
		assertEquals(302, tag.get("works_id").getAsInt());
		View shown = showing(detail.findViewById(R.id.flowlayout), "热血");
		tap(shown);
		settle(1);
		assertEquals(1, tag.get("count").getAsInt());
		assertEquals("(1)", text((View) shown.getParent(), R.id.tv_praisecount));
	}

	/** J21: a reader comments on and reports a work, then replies to the own comment in its detail and deletes it. */
	@Test
	public void commentReportReplyAndDeleteOnAWork() throws Exception {
		Activity detail = openWork(signIn("reader"), "食堂一角");
		((EditText) detail.findViewById(R.id.rl_square_detail_bottom).findViewById(R.id.et_square_comment)).setText("好看");
		detail.findViewById(R.id.tv_square_comment_comment).performClick();
		settle(1);
		assertEquals(1, server.store.where("comments", c -> "好看".equals(c.get("content").getAsString()) && c.get("bookid").getAsInt() == 303).size());
		detail.findViewById(R.id.tv_square_newst_report).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 1, 1);
		settle(1);
		assertEquals(1, server.store.where("reports", r -> "work".equals(r.get("kind").getAsString()) && r.get("target").getAsInt() == 303).size());

		tap(showing(tall(detail.findViewById(R.id.rv_square_detail_content)), "画得真好"));
		Activity comment = follow();
		((EditText) comment.findViewById(R.id.comment_write_content)).setText("谢谢");
		comment.findViewById(R.id.write_btn).performClick();
		settle(1);
		assertEquals(1, server.store.where("comments", c -> c.get("parent").getAsInt() == 4).size());
		comment.findViewById(R.id.delete_main_comment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertNull(server.store.find("comments", "id", 4));
		assertSame(detail, returned());
	}

	/** J21: after a reply sent with a comment row's reply icon, the next text sent is a comment on the work again, not a second reply. */
	@Test
	public void commentAfterAReplyGoesToTheWork() throws Exception {
		Activity detail = openWork(signIn("reader"), "食堂一角");
		View row = showing(tall(detail.findViewById(R.id.rv_square_detail_content)), "画得真好");
		while (row.findViewById(R.id.iv_square_comment_comment) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.iv_square_comment_comment).performClick();
		EditText input = (EditText) detail.findViewById(R.id.rl_square_detail_bottom).findViewById(R.id.et_square_comment);
		input.setText("谢谢夸奖");
		detail.findViewById(R.id.tv_square_comment_comment).performClick();
		settle(1);
		assertEquals(4, server.store.find("comments", "content", "谢谢夸奖").get("parent").getAsInt());
		input.setText("再说一句");
		detail.findViewById(R.id.tv_square_comment_comment).performClick();
		settle(1);
		JsonObject second = server.store.find("comments", "content", "再说一句");
		assertEquals("a comment on the work, not a reply", 0, second.get("parent").getAsInt());
		assertEquals(303, second.get("bookid").getAsInt());
	}

	/** J21: the author adds a tag to the own work, turns on tag deleting and taps the tag's delete button: the prompt names the tag. */
	@Test
	public void deletingANewTagNamesItInThePrompt() throws Exception {
		Activity detail = openWork(signIn("painter"), "今天画了一只猫");
		detail.findViewById(R.id.ibtn_addflag).performClick();
		((EditText) detail.findViewById(R.id.et_content)).setText("热血");
		detail.findViewById(R.id.btn_flag).performClick();
		settle(1);
		detail.findViewById(R.id.ibtn_delflag).performClick();
		View tag = (View) showing(detail.findViewById(R.id.flowlayout), "热血").getParent().getParent();
		tag.findViewById(R.id.ibtn_flagdel).performClick();
		assertEquals(detail.getString(R.string.isdelete) + "热血" + detail.getString(R.string.label) + "?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_txt)).getText().toString());
	}

	/** J21: only the author sees the delete button; deleting after confirming removes the work. */
	@Test
	public void authorDeletesOwnWork() throws Exception {
		Activity detail = openWork(signIn("painter"), "今天画了一只猫");
		detail.findViewById(R.id.iv_work_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertNull(server.store.find("works", "id", 301));
		assertTrue(returned() instanceof MainUI);
	}

	/** J22: a work's page opens full screen; a bullet comment in the second colour is posted for that page; the page is saved. */
	@Test
	public void fullScreenPagePostsColouredBulletComment() throws Exception {
		Activity detail = openWork(signIn("reader"), "星海少年同人");
		tapItem((AdapterView<?>) tall(detail.findViewById(R.id.rv_square_detail_content)).findViewById(R.id.square_newst_item_grid), 1);
		Activity pages = follow();
		pages.findViewById(R.id.edit_btn).performClick();
		pages.findViewById(R.id.color_btn2).performClick();
		((EditText) pages.findViewById(R.id.danma_edit)).setText("第二页好看");
		pages.findViewById(R.id.confirm_btn).performClick();
		settle(1);
		JsonObject sent = server.store.find("danmu", "content", "第二页好看");
		assertEquals(30202, sent.get("cid").getAsInt());
		assertEquals(pages.getResources().getColor(R.color.blue_danmu), Integer.parseInt(sent.get("rgb").getAsString()));
		assertEquals("1", text(pages, R.id.danma_num_text));
		pages.findViewById(R.id.btn_save_image).performClick();
		assertEquals(pages.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
	}

	/** J23: a theme tile opens the theme's works; the reader follows it and a god, and both show under the mine tab's follows. */
	@Test
	public void followThemeAndGodFromTheSquare() throws Exception {
		MainUI main = signIn("reader");
		tap(showing(main.findViewById(R.id.ll_square_hot), "萌宠日常"));
		Activity theme = follow();
		assertEquals(server.store.where("works", w -> w.get("thid").getAsInt() == 1).size(),
				((android.support.v7.widget.RecyclerView) theme.findViewById(R.id.theme_works_list)).getAdapter().getItemCount() - 2);
		theme.findViewById(R.id.square_theme_guanzhu).performClick();
		settle(1);
		assertNotNull(server.store.find("concerns", "key", "1:0:1"));
		pressBack();
		tap(showing(main.findViewById(R.id.ll_square_god), "画师阿青"));
		follow().findViewById(R.id.square_dashen_work_guanzhu).performClick();
		settle(1);
		assertNotNull(server.store.find("concerns", "key", "1:1:2"));
		pressBack();

		openTab(main, 4);
		main.findViewById(R.id.myattention).performClick();
		follow();
		Activity follows = focus();
		ViewGroup pager = (ViewGroup) follows.findViewById(R.id.pager_square_focus);
		assertEquals(1, followed(pager, 0));
		follows.findViewById(R.id.square_focus_ds).performClick();
		settle(1);
		assertEquals(1, followed(pager, 1));
	}

	/** J23, J24: a work its author deletes on its detail leaves the theme page and the god's page that opened it. */
	@Test
	public void aWorkDeletedOnItsDetailLeavesTheThemeAndGodPages() throws Exception {
		MainUI main = signIn("writer");
		tap(showing(main.findViewById(R.id.ll_square_hot), "萌宠日常"));
		Activity theme = follow();
		View works = theme.findViewById(R.id.theme_works_list);
		settle(1);
		tap(showing(tall(works), "一页小画"));
		deleteOnDetail();
		assertSame(theme, returned());
		assertNull(showing(tall(works), "一页小画"));
		pressBack();

		main.findViewById(R.id.tv_square_god_more).performClick();
		Activity gods = follow();
		settle(1);
		tap(showing(tall(gods.getWindow().getDecorView()), "写手老周"));
		Activity god = follow();
		settle(1);
		tap(showing(tall(god.findViewById(R.id.square_search_list)), "食堂一角"));
		deleteOnDetail();
		assertSame(god, returned());
		assertNull(showing(tall(god.findViewById(R.id.square_search_list)), "食堂一角"));
	}

	/** Deletes the work on the detail opened last, confirming it. */
	private static void deleteOnDetail() throws Exception {
		follow().findViewById(R.id.iv_work_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
	}

	/** J23: the square's search looks up themes by name; the all-gods screen's search looks up gods by nickname. */
	@Test
	public void searchThemesFromTheSquareAndGodsFromAllGods() throws Exception {
		MainUI main = launchApp();
		openTab(main, 2);
		main.findViewById(R.id.et_square_search).performClick();
		follow();
		assertEquals(1, search(focus(), "星海"));
		pressBack();
		main.findViewById(R.id.tv_square_god_more).performClick();
		follow().findViewById(R.id.square_all_god_to_search).performClick();
		follow();
		assertEquals(1, search(focus(), "画师"));
	}

	/** J24: the mine tab's "my works" lists the writer's works; a praise on a work's detail reaches its row; a work deleted there or by its row's button leaves the list. */
	@Test
	public void myWorksListsTheUsersWorks() throws Exception {
		MainUI main = signIn("writer");
		openTab(main, 4);
		main.findViewById(R.id.mywork_linlay).performClick();
		Activity myWorks = follow();
		ListView list = firstList(myWorks.findViewById(R.id.myWork_pullToRefreshListView));
		int works = server.store.where("works", w -> w.get("userid").getAsInt() == 3).size();
		assertEquals(works, rows(list));
		// a praise on the detail reaches the row
		String praises = text(tall(list), R.id.square_newst_item_praise_num);
		list.findViewById(R.id.square_newst_item_ll).performClick();
		follow().findViewById(R.id.square_hot_item_praise).performClick();
		settle(1);
		assertSame(myWorks, pressBack());
		assertEquals(String.valueOf(Integer.parseInt(praises) + 1), text(tall(list), R.id.square_newst_item_praise_num));
		list.findViewById(R.id.square_newst_item_ll).performClick();
		deleteOnDetail();
		assertSame(myWorks, returned());
		assertEquals(works - 1, rows(list));
		assertEquals(works - 1, server.store.where("works", w -> w.get("userid").getAsInt() == 3).size());
		// the row's own delete button
		tall(list).findViewById(R.id.square_newst_item_deleteimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertEquals(works - 2, rows(list));
		assertEquals(works - 2, server.store.where("works", w -> w.get("userid").getAsInt() == 3).size());
	}

	/** J25: on a template page the painter adds a text bubble, adds a second template page, then deletes both pages; an empty comic cannot be saved. */
	@Test
	public void editorTextBubbleAddAndDeletePages() throws Exception {
		Activity editor = editComicOnTemplate(launchApp());
		ViewPager pages = (ViewPager) editor.findViewById(R.id.vp_editor_images);
		editor.findViewById(R.id.btn_add_textview).performClick();
		((EditText) editor.findViewById(R.id.danma_edit_layout).findViewById(R.id.danma_edit)).setText("出发！");
		editor.findViewById(R.id.danma_edit_layout).findViewById(R.id.confirm_btn).performClick();
		ViewGroup page = (ViewGroup) pages.getChildAt(0);
		assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof com.gv.djc.editor.EditorTextView);

		editor.findViewById(R.id.iv_editor_add).performClick();
		tapItem((AdapterView<?>) follow().findViewById(R.id.template_grid), 1);
		assertSame(editor, returned());
		assertEquals(2, pages.getAdapter().getCount());
		for (int left = 1; left >= 0; left--) {
			editor.findViewById(R.id.iv_editor_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
			assertEquals(left, pages.getAdapter().getCount());
		}
		editor.findViewById(R.id.editor_save).performClick();
		assertEquals(editor.getString(R.string.content_empty_2), ShadowToast.getTextOfLatestToast());
	}

	/** J26: a comic is saved as a draft from the editor, and again from the complete screen's "leave and save". */
	@Test
	public void draftsSavedFromEditorAndCompleteScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage card in
		Activity editor = editComicOnTemplate(launchApp());
		editor.findViewById(R.id.editor_save).performClick();
		settle(2);
		assertEquals(editor.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.tv_editor_main_complete).performClick();
		settle(2);
		Activity complete = follow();
		complete.findViewById(R.id.btn_editor_complete_finish).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		assertEquals(complete.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, AppUtils.getAppContext(RuntimeEnvironment.getApplication()).getApiClient().getEditorDraftPaths().size());
	}

	/** J25, J27: the painter makes a comic on a template, writes a caption and publishes it: the work is created with every page uploaded. */
	@Test
	public void makeComicOnTemplateAndPublishIt() throws Exception {
		Activity complete = completeComic(signIn("painter"));
		((EditText) complete.findViewById(R.id.et_editor_complete)).setText("我的星海");
		complete.findViewById(R.id.tv_editor_complete_publish).performClick();
		settle(3);
		JsonObject work = server.store.find("works", "content", "我的星海");
		assertEquals(2, work.get("thid").getAsInt());
		assertEquals(work.get("page_count").getAsInt(), work.get("uploaded").getAsInt());
		assertEquals(1, work.get("status").getAsInt());
	}

	/** J27: a publish without network fails; the square counts it, and a retry from the failed list uploads it. */
	@Test
	public void failedUploadIsCountedAndRetried() throws Exception {
		Activity complete = completeComic(signIn("painter"));
		((EditText) complete.findViewById(R.id.et_editor_complete)).setText("断网时发的");
		String proxyPort = System.getProperty("http.proxyPort");
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			complete.findViewById(R.id.tv_editor_complete_publish).performClick();
			settle(2);
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		assertNull(server.store.find("works", "content", "断网时发的"));
		Activity square = follow();
		settle(1);
		assertEquals("1", text(square, R.id.tv_square_upload_failed_count));
		square.findViewById(R.id.ll_square_upload_failed).performClick();
		ListView rows = (ListView) follow().findViewById(R.id.lv_upload_failed);
		rows.getChildAt(0).findViewById(R.id.upload_failed_retry).performClick();
		settle(3);
		assertEquals(1, server.store.find("works", "content", "断网时发的").get("status").getAsInt());
	}

	/**
	 * J28: from an empty template panel the painter opens the material books, searches one (the
	 * search is remembered), picks a chapter picture and taps "edit": the same editor shows it in
	 * the tapped panel.
	 */
	@Test
	public void materialPictureFillsTheTappedPanel() throws Exception {
		Activity editor = editComicOnTemplate(launchApp());
		View page = editor.findViewById(R.id.vp_editor_images);
		touch(page, MotionEvent.ACTION_DOWN);
		touch(page, MotionEvent.ACTION_UP);
		ShadowDialog.getLatestDialog().findViewById(R.id.chooser_material).performClick();
		Activity materials = follow();
		materials.findViewById(R.id.colleagues_material_search_btn).performClick();
		((EditText) materials.findViewById(R.id.colleagues_material_search_edit)).setText("星海");
		materials.findViewById(R.id.colleagues_material_to_search_btn).performClick();
		ListView found = (ListView) follow().findViewById(R.id.colleagues_search_result_list);
		assertEquals(1, rows(found));
		pressBack();
		materials.findViewById(R.id.colleagues_material_search_btn).performClick();
		assertNotNull(showing(tall(materials.findViewById(R.id.colleagues_material_search_history_list)), "星海"));
		pressBack();

		tap(showing(tall(materials.findViewById(R.id.colleagues_material_refresh)), "星海少年"));
		Activity book = follow();
		tapItem((AdapterView<?>) book.findViewById(R.id.colleagues_material_gridview), 0);
		book.findViewById(R.id.meterail_detail_edit).performClick();
		assertSame(editor, follow());
		settle(2);
		assertEquals(1, ((ViewPager) page).getAdapter().getCount());
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		touch(page, MotionEvent.ACTION_DOWN); // a panel with a picture is dragged, not asked for one
		touch(page, MotionEvent.ACTION_UP);
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	// ---- the user's paths ---------------------------------------------------------------------

	/**
	 * Signs in from the square tab as a user does when an action needs a user: a god's page, the
	 * praise of a work there, and the login screen it opens. Returns to the main screen.
	 */
	private static MainUI signIn(String account) throws Exception {
		MainUI main = launchApp();
		openTab(main, 2);
		tap(showing(main.findViewById(R.id.ll_square_god), "小读者"));
		follow().findViewById(R.id.square_newst_item_praise).performClick();
		logIn(account);
		pressBack();
		return main;
	}

	/** Taps the square's card of the work with this caption; returns its detail. */
	private static Activity openWork(MainUI main, String caption) throws Exception {
		tap(showing(tall(main.findViewById(R.id.xrv_square)), caption));
		return follow();
	}

	/** From the square tab, the theme 星海同人's "create" and the first template: returns the editor. */
	private static Activity editComicOnTemplate(MainUI main) throws Exception {
		openTab(main, 2);
		tap(showing(main.findViewById(R.id.ll_square_hot), "星海同人"));
		follow().findViewById(R.id.square_theme_edit).performClick();
		tapItem((AdapterView<?>) follow().findViewById(R.id.template_grid), 0);
		Activity editor = follow();
		settle(1);
		return editor;
	}

	/** The comic made on the first template is completed; returns the complete screen. */
	private static Activity completeComic(MainUI main) throws Exception {
		Activity editor = editComicOnTemplate(main);
		editor.findViewById(R.id.tv_editor_main_complete).performClick();
		settle(2);
		return follow();
	}

	/** Types a keyword into a square search and sends it from the keyboard; returns the rows of the result list shown. */
	private static int search(Activity screen, String keyword) throws Exception {
		EditText edit = (EditText) screen.findViewById(R.id.square_search_child_edit);
		edit.setText(keyword);
		edit.requestFocus();
		org.robolectric.Shadows.shadowOf(screen).setCurrentFocus(edit); // Robolectric's activity reports its focus only when told
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(1);
		ListView shown = null;
		for (ListView list : lists(screen.findViewById(R.id.square_search_child_place), new java.util.ArrayList<ListView>())) {
			if (list.isShown() && list.getAdapter() != null) {
				shown = list;
			}
		}
		return rows(shown);
	}

	// ---- finding and tapping what the screen shows ------------------------------------------

	/** A finger down or up at the middle of the view (the template's single panel). */
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		View target = view instanceof ViewPager ? ((ViewPager) view).getChildAt(0) : view;
		MotionEvent event = MotionEvent.obtain(now, now, action, target.getWidth() / 2f, target.getHeight() / 2f, 0);
		target.dispatchTouchEvent(event);
	}

	/** The view (or a list's item) laid out 3000 pixels tall: what a user scrolls through. */
	private static View tall(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 3000);
		return view;
	}

	/** The last view under root showing the text (a list's rows come after its header's). */
	private static View showing(View root, String text) {
		View found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View inside = showing(((ViewGroup) root).getChildAt(i), text);
			found = inside != null ? inside : found;
		}
		return found;
	}

	/** Taps the view: the nearest clickable view around it, or the list row that holds it. */
	private static void tap(View view) {
		assertNotNull("not shown", view);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			tapItem(list, list.getPositionForView(view));
		}
	}

	private static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Rows a list shows, its headers and footers not counted. */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static java.util.List<ListView> lists(View v, java.util.List<ListView> found) {
		if (v instanceof ListView) {
			found.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Rows in the list on a page of the follows pager: all items but the list's load-more footer. */
	private static int followed(ViewGroup pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == page * pager.getWidth()) {
				return firstList(child).getCount() - 1;
			}
		}
		return -1;
	}

	private static ListView firstList(View v) {
		java.util.List<ListView> found = lists(v, new java.util.ArrayList<ListView>());
		return found.isEmpty() ? null : found.get(0);
	}
}
