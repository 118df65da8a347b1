package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gv.app.AppConstants;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.qcRead.ChapterActivity;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.qcRead.ReadSettings;
import com.gv.djc.qcdownload.QcDownloadActivity;
import com.gv.djc.widget.ShareDialog2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J13-J19: the novel side, from the launcher through the main screen's novel tab. */
@RunWith(RobolectricTestRunner.class)
public class NovelJobsTest extends LocalServerTest {

	/** The novel tab's home page (recommend page in front). */
	private static View novelHome(MainUI main) throws InterruptedException {
		openTab(main, 1);
		return main.findViewById(R.id.tab_novel_home);
	}

	/** Taps a view the user can see. */
	private static void tap(View view) {
		assertTrue("not shown: " + view, view.isShown());
		view.performClick();
	}

	/** The text view showing the text, or null. */
	private static TextView text(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		return text(v, text) != null;
	}

	private static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** Taps the text: the nearest clickable view holding it, or its row or cell. */
	private static void tapText(View root, String text) throws Exception {
		View v = text(root, text);
		assertNotNull(text, v);
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.isClickable()) {
			tap(v);
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		settle(1);
	}

	/** The row or cell of a list or grid that shows the text. */
	private static View item(AdapterView<?> list, String text) {
		View v = text(list, text);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The recommend page's book with this title: its details. */
	private static Activity openNovel(MainUI main, String title) throws Exception {
		tapText(novelHome(main).findViewById(R.id.edGridView), title);
		Activity detail = follow();
		assertEquals(NovelDetailActivity.class, detail.getClass());
		return detail;
	}

	/** On the details, writing a comment asks a guest to log in: the seed reader does; back to the details. */
	private static Activity asReader(Activity detail) throws Exception {
		tap(detail.findViewById(R.id.fl_comment_text));
		tap(detail.findViewById(R.id.all_comment_btn));
		Activity comments = follow();
		tap(comments.findViewById(R.id.write_btn));
		assertEquals(comments, logIn("reader"));
		assertEquals(detail, pressBack());
		return detail;
	}

	/** A finger tap on the reader's screen at a fraction of its width and height. */
	private static void touch(Activity reader, double x, double y) throws InterruptedException {
		View page = reader.getWindow().getDecorView();
		float px = (float) (reader.getResources().getDisplayMetrics().widthPixels * x);
		float py = (float) (reader.getResources().getDisplayMetrics().heightPixels * y);
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px, py, 0));
		settle(0.4);
	}

	/** Starts reading from the details; a tap takes away the guide laid over the page the first time. */
	private static Activity startReading(Activity detail) throws Exception {
		tap(detail.findViewById(R.id.fl_novel_detail_start_read));
		Activity reader = follow();
		settle(2);
		touch(reader, 0.45, 0.5);
		return reader;
	}

	/** The page's heading: the chapter's title line and how far into the chapter the page is. */
	private static String heading(Activity reader) {
		return ((TextView) reader.findViewById(R.id.tv_chaptername)).getText().toString();
	}

	/** Turns pages forward (a tap on the right) until the heading starts with the chapter's title line. */
	private static void readOnTo(Activity reader, String chapter) throws InterruptedException {
		for (int i = 0; i < 30 && !heading(reader).startsWith(chapter); i++) {
			touch(reader, 0.9, 0.5);
		}
		assertTrue(heading(reader), heading(reader).startsWith(chapter));
	}

	/** J13: the recommend page opens details, the "more" list, the week rank, a topic and a rank; the daily page loads. */
	@Test
	public void j13_novelHomeOpensItsLists() throws Exception {
		MainUI main = launchApp();
		assertEquals("201", openNovel(main, "青云志异").getIntent().getStringExtra("bookid"));
		assertEquals(main, pressBack());
		View home = main.findViewById(R.id.tab_novel_home);

		int novels = server.store.table("novels").size();
		tap(home.findViewById(R.id.edMore));
		assertEquals(novels, ((AdapterView<?>) follow().findViewById(R.id.book_list)).getCount());
		pressBack();
		tap(home.findViewById(R.id.rankmore));
		assertTrue(shows(follow(), "剑起长安"));
		pressBack();
		tap(home.findViewById(R.id.hotTopicImg));
		Activity topic = follow();
		assertEquals("城里的故事", ((TextView) topic.findViewById(R.id.topic_text)).getText().toString());
		assertEquals(2, ((AdapterView<?>) topic.findViewById(R.id.book_list)).getCount());
		pressBack();

		tap(home.findViewById(R.id.txtRank));
		settle(1);
		AdapterView<?> ranks = (AdapterView<?>) home.findViewById(R.id.fragment_novel_rank_listview);
		assertEquals(2, ranks.getCount());
		tap(ranks.getChildAt(0).findViewById(R.id.novel_rank_item_content));
		Activity rank = follow();
		assertEquals(NovelRankDetailActivity.class, rank.getClass());
		rank.onWindowFocusChanged(true); // the system focuses the shown window (Robolectric does not): its first list loads
		settle(1);
		assertTrue(shows(rank, "青云志异"));
		pressBack();

		// a swipe to the left of the recommend page shows the daily update page, a web list
		((android.support.v4.view.ViewPager) home.findViewById(R.id.novelpagerSc)).setCurrentItem(0);
		settle(1);
		android.webkit.WebView daily = find(home, android.webkit.WebView.class);
		assertTrue(shadowOf(daily).getLastLoadedUrl().endsWith("index.php?m=web_app&c=index&a=dw_list"));
	}

	/** J13: the loading dialog the novel pages show closes once they have loaded. */
	@Test
	public void j13_noLoadingDialogStaysOverTheLoadedNovelTab() throws Exception {
		novelHome(launchApp());
		settle(2);
		assertNoLoadingDialog();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** J14: a hot key leads to its search results; a category to its books. */
	@Test
	public void j14_novelSearchFindsBooksByKeyAndCategory() throws Exception {
		MainUI main = launchApp();
		View home = novelHome(main);
		tap(home.findViewById(R.id.main_search_btn));
		Activity search = follow();
		assertEquals(NovelSearchContentActivity.class, search.getClass());
		ViewGroup hotKeys = (ViewGroup) search.findViewById(R.id.hotkey_flowlayout);
		assertEquals(server.store.table("novels").size(), hotKeys.getChildCount());
		tapText(hotKeys, "青云志异");
		Activity result = follow();
		assertEquals(NovelSearchResultActivity.class, result.getClass());
		assertEquals(1, ((AdapterView<?>) result.findViewById(R.id.book_list)).getCount());
		assertTrue(shows(result, "青云志异"));
		pressBack();
		pressBack();

		tap(home.findViewById(R.id.txtCategory));
		settle(1);
		AdapterView<?> labels = (AdapterView<?>) home.findViewById(R.id.categoryGridView);
		labels.performItemClick(labels.getChildAt(0), 0, 0);
		Activity tag = follow();
		assertEquals(NovelSearchResultActivity.class, tag.getClass());
		assertTrue(shows(tag, "剑起长安"));
	}

	/** J14: a search that found one book asks for the next page at most once, and no loading dialog stays. */
	@Test
	public void j14_aSearchListedToItsEndStopsAsking() throws Exception {
		tap(novelHome(launchApp()).findViewById(R.id.main_search_btn));
		tapText(follow().findViewById(R.id.hotkey_flowlayout), "青云志异");
		assertTrue(shows(follow(), "青云志异"));
		settle(2);
		assertTrue(server.asked.toString(), server.asked.stream().filter(call -> call.contains("search_fiction_list")).count() <= 2);
		assertNoLoadingDialog();
	}

	private static void assertNoLoadingDialog() {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof com.gv.djc.widget.TextLoadingDialog && dialog.isShowing());
		}
	}

	/** J15: the details show info, pictures and the author's other books; collect, share, the chapter list. */
	@Test
	public void j15_novelDetailsShowCollectShareAndListChapters() throws Exception {
		Activity detail = asReader(openNovel(launchApp(), "青云志异"));
		assertEquals("青云志异", ((TextView) detail.findViewById(R.id.tv_novel_detail_info_name)).getText().toString());
		assertEquals(3, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.recycle_pic)).getAdapter().getItemCount());
		assertTrue(shows(detail.findViewById(R.id.other_gridview), "剑起长安"));
		// the author's other works: the arrow shows while the server has more than the preview
		tap(detail.findViewById(R.id.iv_novel_detail_other_go));
		Activity more = follow();
		assertEquals(NovelMoreListActivity.class, more.getClass());
		assertTrue(shows(more, "茶馆春秋"));
		assertEquals(detail, pressBack());

		Checkable favor = (Checkable) detail.findViewById(R.id.ctv_novel_detail_favor);
		assertFalse(favor.isChecked());
		tap((View) favor);
		settle(1);
		assertTrue(favor.isChecked());
		assertNotNull(server.store.find("novel_collects", "key", "1:201"));

		// the share grid; WeChat (no client here) cancels, so no share is reported
		tap(detail.findViewById(R.id.ctv_novel_detail_share));
		ShareDialog2 share = (ShareDialog2) ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		settle(0.4);
		tap(((ViewGroup) share.findViewById(R.id.share_grid)).getChildAt(0).findViewById(R.id.share_img));
		assertFalse(share.isShowing());

		tap(detail.findViewById(R.id.ll_novel_detail_chapter));
		Activity chapters = follow();
		assertEquals(ChapterActivity.class, chapters.getClass());
		assertTrue(shows(chapters, "第2卷"));
		assertTrue(shows(chapters, "第4章"));
	}

	/**
	 * J16: reading downloads the chapter and lays it out in pages, counts the popularity; font size,
	 * night mode, the next chapter; the back button saves the place, which the details then offer.
	 */
	@Test
	public void j16_readANovelAndKeepThePlace() throws Exception {
		Activity detail = asReader(openNovel(launchApp(), "青云志异"));
		Activity reader = startReading(detail);
		ReadSettings settings = ReadSettings.getInstance(reader);
		assertEquals("青云志异 第1章。", settings.getPages().get(0).getChapterName());
		assertTrue(server.store.get("novels", "bookid", 201).get("views").getAsInt() > 12000);

		touch(reader, 0.45, 0.5); // the menus
		tap(reader.findViewById(R.id.btn_night));
		assertTrue(settings.isNightMode());
		int size = settings.getFontSize();
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.btn_setting));
		tap(reader.findViewById(R.id.btn_textbig));
		settle(1);
		assertTrue(settings.getFontSize() > size);

		touch(reader, 0.45, 0.5); // off with the menus, on again
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.tv_nextchapter));
		settle(2);
		assertTrue(heading(reader), heading(reader).startsWith("青云志异 第2章。"));
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.ibtn_back));
		assertEquals(detail, returned());
		assertEquals(reader.getString(R.string.novel_continue_read),
				((TextView) detail.findViewById(R.id.tv_gotoread)).getText().toString());
	}

	/**
	 * J16: after reading on into the next chapter, a bookmark opens its chapter and page, and a
	 * catalogue entry its chapter; past the last page the finish page opens.
	 */
	@Test
	public void j16_aBookmarkOrCatalogueEntryOpensItsPlaceAfterReadingOn() throws Exception {
		Activity detail = asReader(openNovel(launchApp(), "青云志异"));
		Activity reader = startReading(detail);
		// bigger letters: each chapter takes two pages or more
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.btn_setting));
		tap(reader.findViewById(R.id.btn_textbig));
		settle(1);
		touch(reader, 0.45, 0.5);
		touch(reader, 0.9, 0.5);
		String marked = heading(reader);
		assertTrue(marked, marked.startsWith("青云志异 第1章。") && !marked.endsWith(" 0%"));
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.ibtn_bookflag));
		readOnTo(reader, "青云志异 第2章。");

		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.btn_menu));
		Activity chapters = follow();
		tap(chapters.findViewById(R.id.rbtn_bookflag));
		settle(1);
		tapText(chapters.findViewById(R.id.lv_bookflag), "青云志异 第1章。");
		assertEquals(reader, follow());
		settle(2);
		assertEquals(marked, heading(reader));
		assertEquals(View.GONE, reader.findViewById(R.id.rl_loading).getVisibility());

		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.btn_menu));
		tapText(follow().findViewById(R.id.viewpager), "第4章");
		assertEquals(reader, follow());
		settle(2);
		assertTrue(heading(reader), heading(reader).startsWith("青云志异 第4章。"));
		for (int i = 0; i < 30 && shadowOf(reader.getApplication()).peekNextStartedActivity() == null; i++) {
			touch(reader, 0.9, 0.5);
		}
		assertEquals(NovelFinishRecommendActivity.class, follow().getClass());
	}

	/** J16: in a downloaded novel, the progress bar dragged to its end shows the chapter's last page, not the next chapter's. */
	@Test
	public void j16_theProgressBarDraggedToItsEndStaysInTheChapter() throws Exception {
		Activity detail = asReader(openNovel(launchApp(), "青云志异"));
		downloadAll(detail); // all chapters at hand: chapter 1 opens with chapter 2 after it
		assertEquals(detail, pressBack());
		Activity reader = readFromCatalogue(detail, "第1章");
		// bigger letters: each chapter takes two pages or more
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.btn_setting));
		tap(reader.findViewById(R.id.btn_textbig));
		settle(1);
		touch(reader, 0.45, 0.5); // off with the settings, on with the menus
		touch(reader, 0.45, 0.5);
		drag((SeekBar) reader.findViewById(R.id.seekbar_process), 1.0);
		settle(1);
		assertTrue(heading(reader), heading(reader).startsWith("青云志异 第1章。"));
		touch(reader, 0.9, 0.5); // the last page: the next one is the next chapter's
		assertTrue(heading(reader), heading(reader).startsWith("青云志异 第2章。"));
	}

	/** J16: past the last chapter's end the finish page opens; back on the page, the previous chapter still opens. */
	@Test
	public void j16_afterTheFinishPageThePreviousChapterOpens() throws Exception {
		Activity reader = readFromCatalogue(openNovel(launchApp(), "青云志异"), "第4章");
		for (int i = 0; i < 30 && shadowOf(reader.getApplication()).peekNextStartedActivity() == null; i++) {
			touch(reader, 0.9, 0.5);
		}
		assertEquals(NovelFinishRecommendActivity.class, follow().getClass());
		assertEquals(reader, pressBack()); // on the last page
		swipe(reader, 0.8, 0.2);
		assertEquals(NovelFinishRecommendActivity.class, follow().getClass());
		assertEquals(reader, pressBack());
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.tv_prechapter));
		settle(2);
		assertTrue(heading(reader), heading(reader).startsWith("青云志异 第3章。"));
	}

	/** J16: offline, the finish page's collect only warns; once the network is back it collects. */
	@Test
	public void j16_theFinishPageCollectsOnceTheNetworkIsBack() throws Exception {
		Activity reader = readFromCatalogue(asReader(openNovel(launchApp(), "青云志异")), "第4章");
		for (int i = 0; i < 30 && shadowOf(reader.getApplication()).peekNextStartedActivity() == null; i++) {
			touch(reader, 0.9, 0.5);
		}
		Activity finish = follow();
		TextView collect = (TextView) finish.findViewById(R.id.tv_novel_finish_collect);
		ConnectivityManager network = (ConnectivityManager) finish.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null); // offline
		tap(collect);
		settle(1);
		assertEquals(finish.getString(R.string.add_collect), collect.getText().toString());
		shadowOf(network).setActiveNetworkInfo(online); // online again
		tap(collect);
		settle(1);
		assertEquals(finish.getString(R.string.del_collect), collect.getText().toString());
		assertNotNull(server.store.find("novel_collects", "key", "1:201"));
	}

	/** From the details: the catalogue, a chapter; a tap takes away the guide laid over the page. */
	private static Activity readFromCatalogue(Activity detail, String chapter) throws Exception {
		tap(detail.findViewById(R.id.ll_novel_detail_chapter));
		tapText(follow().findViewById(R.id.viewpager), chapter);
		Activity reader = follow();
		assertEquals(ReadActivity.class, reader.getClass());
		settle(2);
		touch(reader, 0.45, 0.5);
		return reader;
	}

	/** A finger on the bar's thumb drags it to a fraction of the bar's width and lets go. */
	private static void drag(SeekBar bar, double to) {
		float y = bar.getHeight() / 2f;
		float x = (float) (bar.getWidth() * to);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger swipe across the reader's page, from one fraction of its width to another. */
	private static void swipe(Activity reader, double from, double to) throws InterruptedException {
		View page = reader.getWindow().getDecorView();
		float width = reader.getResources().getDisplayMetrics().widthPixels;
		float y = reader.getResources().getDisplayMetrics().heightPixels * 0.5f;
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (width * from), y, 0));
		for (int i = 1; i <= 5; i++) {
			float x = (float) (width * (from + (to - from) * i / 5));
			page.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, (float) (width * to), y, 0));
		settle(0.4);
	}

	/** J13: a book the server sends without a flag text lists in the new updates without a flag, not "null". */
	@Test
	public void j13_theNewUpdatesShowNoNullFlag() throws Exception {
		for (JsonObject novel : server.store.table("novels")) {
			novel.remove("show_str");
		}
		View home = novelHome(launchApp());
		ViewGroup updates = (ViewGroup) home.findViewById(R.id.new_update_listview);
		assertTrue(updates.getChildCount() > 0);
		for (int i = 0; i < updates.getChildCount(); i++) {
			TextView flag = (TextView) updates.getChildAt(i).findViewById(R.id.flag_txt);
			assertFalse("flag shows: " + flag.getText(), flag.isShown() && flag.getText().toString().contains("null"));
		}
	}

	/**
	 * J13, J14: the app left with Back and started again from the launcher, offline, still shows
	 * the novel tab's grids (from what the first start loaded).
	 */
	@Test
	public void j14_theNovelGridsAreFilledWhenTheAppIsStartedAgain() throws Exception {
		MainUI first = launchApp();
		tap(novelHome(first).findViewById(R.id.txtCategory));
		settle(1);
		pressBack();
		assertTrue(first.isFinishing());
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) first.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null); // offline

		MainUI main = launchApp();
		View home = novelHome(main);
		assertTrue("editor picks", shows(home.findViewById(R.id.edGridView), "青云志异"));
		assertTrue("newest listings", shows(home.findViewById(R.id.nwGridView), "青云志异"));
		tap(home.findViewById(R.id.txtCategory));
		settle(1);
		assertTrue("categories", ((AdapterView<?>) home.findViewById(R.id.categoryGridView)).getCount() > 0);
	}

	/** J15, J17: a book read from its pictures' "see all" is listed, with its cover, in the novel history. */
	@Test
	public void j15_aBookReadFromItsPicturesIsInTheNovelHistory() throws Exception {
		MainUI main = launchApp();
		Activity detail = openNovel(main, "青云志异");
		tap(((ViewGroup) detail.findViewById(R.id.recycle_pic)).getChildAt(0));
		tap(follow().findViewById(R.id.tv_seeall));
		Activity chapters = follow();
		tap(chapters.findViewById(R.id.rbtn_catalogue));
		settle(1);
		tapText(chapters.findViewById(R.id.viewpager), "第1章");
		Activity reader = follow();
		settle(2);
		touch(reader, 0.45, 0.5); // the guide
		touch(reader, 0.45, 0.5);
		tap(reader.findViewById(R.id.ibtn_back));
		while (returned() != main) {
			pressBack();
		}
		openTab(main, 4);
		tap(main.findViewById(R.id.bookshelf_layout));
		Activity shelf = follow();
		tap(shelf.findViewById(R.id.novel_rbtn));
		settle(1);
		tap(shelf.findViewById(R.id.tab_novel).findViewById(R.id.history_layout));
		settle(2);
		assertTrue(shows(shelf.findViewById(R.id.novelhistoryGridView), "青云志异"));
	}

	/** J17: a collected novel is on the shelf, opens the reader, stops its push and is deleted. */
	@Test
	public void j17_novelShelfListsOpensAndDeletesCollects() throws Exception {
		MainUI main = launchApp();
		Activity detail = asReader(openNovel(main, "城南旧事新编"));
		tap(detail.findViewById(R.id.ctv_novel_detail_favor));
		settle(1);
		assertEquals(main, pressBack());
		openTab(main, 4);
		tap(main.findViewById(R.id.bookshelf_layout));
		Activity shelf = follow();
		tap(shelf.findViewById(R.id.novel_rbtn));
		settle(2);
		View novels = shelf.findViewById(R.id.tab_novel);
		android.widget.GridView grid = (android.widget.GridView) novels.findViewById(R.id.favorGridView);
		tapText(grid, "城南旧事新编");
		Activity reader = follow();
		assertEquals(ReadActivity.class, reader.getClass());
		assertEquals(202, reader.getIntent().getIntExtra("bookid", 0));
		settle(2);
		assertEquals(shelf, pressBack());

		// a long press starts the edit mode with the book selected: no more update pushes for it
		View book = item(grid, "城南旧事新编");
		grid.getOnItemLongClickListener().onItemLongClick(grid, book, grid.getPositionForView(book), 0);
		tap(novels.findViewById(R.id.del_update_btn));
		settle(1);
		assertEquals(0, server.store.get("novel_collects", "key", "1:202").get("push").getAsInt());
		book = item(grid, "城南旧事新编");
		grid.performItemClick(book, grid.getPositionForView(book), 0);
		tap(novels.findViewById(R.id.fav_delbtn));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertFalse(shows(grid, "城南旧事新编"));
		assertNull(server.store.find("novel_collects", "key", "1:202"));
	}

	/** J18: all chapters of a novel are downloaded and unpacked for offline reading; the book goes on the shelf. */
	@Test
	public void j18_novelDownloadSavesAllChapters() throws Exception {
		MainUI main = launchApp();
		Activity detail = openNovel(main, "青云志异");
		tapText(detail.findViewById(R.id.other_gridview), "剑起长安");
		detail = asReader(follow());
		assertEquals("203", detail.getIntent().getStringExtra("bookid"));
		Activity download = downloadAll(detail);
		assertEquals(QcDownloadActivity.class, download.getClass());
		for (int cid = 2009; cid <= 2012; cid++) {
			assertTrue("chapter " + cid, new File(AppConstants.DOWNLOAD_BOOK_PATH + "203/" + cid, "1.json").exists());
		}
		assertNotNull(server.store.find("novel_collects", "key", "1:203"));
		assertTrue(shows(download, "第4章"));
	}

	/** From the details: download, select all, download; the download screen once all is saved. */
	private static Activity downloadAll(Activity detail) throws Exception {
		tap(detail.findViewById(R.id.iv_novel_detail_download));
		Activity download = follow();
		tap(download.findViewById(R.id.btn_select_all));
		tap(download.findViewById(R.id.btn_download));
		settle(3);
		return download;
	}

	/** J18: a downloaded chapter opens with the network off, and no loading dialog is left over the page. */
	@Test
	public void j18_aDownloadedNovelReadsOfflineWithoutALoadingDialog() throws Exception {
		Activity detail = asReader(openNovel(launchApp(), "青云志异"));
		downloadAll(detail);
		assertEquals(detail, pressBack());
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) detail.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null); // offline
		Activity reader = startReading(detail);
		assertEquals("青云志异 第1章。", ReadSettings.getInstance(reader).getPages().get(0).getChapterName());
		assertNoLoadingDialog();
	}

	/** J19: the novel's comment list; a guest's comment asks for a login, then it is posted. */
	@Test
	public void j19_novelCommentsListAndPost() throws Exception {
		Activity detail = openNovel(launchApp(), "青云志异");
		tap(detail.findViewById(R.id.fl_comment_text));
		tap(detail.findViewById(R.id.all_comment_btn));
		Activity list = follow();
		assertEquals(BookCommentListActivity.class, list.getClass());
		assertTrue(shows(list, "作者的话：谢谢大家"));
		((EditText) list.findViewById(R.id.comment_write_content)).setText("这本书写得真好看，期待更新");
		tap(list.findViewById(R.id.write_btn));
		assertEquals(list, logIn("reader"));
		tap(list.findViewById(R.id.write_btn));
		settle(2);
		assertTrue(shows(list.findViewById(R.id.comments_list), "这本书写得真好看，期待更新"));
	}

	/** J19: the own comment, posted on a novel without comments, is opened from the details' preview and deleted: the preview is empty again. */
	@Test
	public void j19_aCommentDeletedFromThePreviewLeavesIt() throws Exception {
		Activity detail = openNovel(launchApp(), "城南旧事新编");
		tap(detail.findViewById(R.id.fl_comment_text));
		tap(detail.findViewById(R.id.all_comment_btn));
		Activity list = follow();
		((EditText) list.findViewById(R.id.comment_write_content)).setText("老城的故事读来很亲切");
		tap(list.findViewById(R.id.write_btn));
		assertEquals(list, logIn("reader"));
		tap(list.findViewById(R.id.write_btn));
		settle(2);
		assertEquals(detail, pressBack());
		AdapterView<?> preview = (AdapterView<?>) detail.findViewById(R.id.comments_list);
		assertEquals(1, preview.getCount());

		tapText(preview, "老城的故事读来很亲切");
		Activity comment = follow();
		tap(comment.findViewById(R.id.delete_main_comment));
		settle(0.4);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertEquals(detail, returned());
		assertEquals(0, preview.getCount());
	}
}
