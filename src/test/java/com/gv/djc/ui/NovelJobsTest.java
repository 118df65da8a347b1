package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gv.app.AppConstants;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.qcRead.ReadSettings;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ScrollImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J13-J19: the novel side, from the main screen's novel tab. */
@RunWith(RobolectricTestRunner.class)
public class NovelJobsTest extends LocalServerTest {

	/** Each test is a fresh app process: the novel pages and the download manager are process-wide singletons. */
	@Before
	public void freshProcess() {
		EveryDayFragment2.instance = null;
		NovelRecommendFragment.instance = null;
		NovelCategoryFragment.instance = null;
		NovelRankFragment.instance = null;
		com.gv.djc.qcdownload.DownloadManager.getInstance().setTaskUpdateListener(null);
	}

	private MainUI openNovelTab() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		chooseLanguage(context, LanguageActivity.CHINESE);
		MainUI main = (MainUI) launch(new Intent(context, MainUI.class));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		settle(2);
		pauseBanners(main.getWindow().getDecorView());
		return main;
	}

	/**
	 * Holds a finger on each banner, which stops its auto-scroll: under Robolectric's paused clock
	 * a Gallery fling reposts itself at the same instant forever and would hang the main looper.
	 */
	private static void pauseBanners(View v) {
		if (v instanceof ScrollImage) {
			((ScrollImage) v).gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				pauseBanners(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The activity the screen started last, run through its start-up, after its requests answered. */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		Activity a = launch(intent);
		settle(1);
		pauseBanners(from.getWindow().getDecorView());
		pauseBanners(a.getWindow().getDecorView());
		return a;
	}

	private static String bookOf(Activity a) {
		return a.getIntent().getStringExtra("bookid");
	}

	/** Whether a text view on the screen shows the text. */
	private static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Logs the seed reader in through the login screen the app opens for a guest. */
	private static void login() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		chooseLanguage(context, LanguageActivity.CHINESE);
		AppUtils.checkLogin(context);
		Activity login = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((EditText) login.findViewById(R.id.login_account)).setText("reader");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn_lg).performClick();
		settle(2);
		assertTrue(AppUtils.isLoggedIn(context));
	}

	/** The detail page as the novel lists open it. */
	private static Activity openDetail(String bookId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelDetailActivity.class);
		intent.putExtra("bookid", bookId);
		Activity detail = launch(intent);
		settle(2);
		return detail;
	}

	/** J13: the recommend page fills its grids and opens details, "more" lists, the week rank, topics and ranks. */
	@Test
	public void novelHomeShowsListsAndOpensThem() throws Exception {
		MainUI main = openNovelTab();
		View home = main.findViewById(R.id.tab_novel_home);
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.edGridView);
		View cell = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		assertEquals("青云志异", ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
		cell.performClick();
		Activity detail = next(main);
		assertEquals(NovelDetailActivity.class, detail.getClass());
		assertEquals("201", bookOf(detail));

		home.findViewById(R.id.edMore).performClick();
		Activity more = next(main);
		assertEquals(NovelRecommendActivity.class, more.getClass());
		assertEquals(6, ((ListView) more.findViewById(R.id.book_list)).getAdapter().getCount());

		home.findViewById(R.id.rankmore).performClick();
		Activity week = next(main);
		assertEquals(NovelWeekRankActivity.class, week.getClass());
		assertTrue(shows(week, "剑起长安"));

		home.findViewById(R.id.hotTopicImg).performClick();
		Activity topic = next(main);
		assertEquals(NovelTopicinfoActivity.class, topic.getClass());
		assertEquals("城里的故事", ((TextView) topic.findViewById(R.id.topic_text)).getText().toString());
		assertEquals(2, ((ListView) topic.findViewById(R.id.book_list)).getAdapter().getCount());

		home.findViewById(R.id.txtRank).performClick();
		settle(1);
		ListView ranks = (ListView) home.findViewById(R.id.fragment_novel_rank_listview);
		assertEquals(2, ranks.getAdapter().getCount());
		ranks.getAdapter().getView(0, null, ranks).findViewById(R.id.novel_rank_item_content).performClick();
		Activity rank = next(main);
		assertEquals(NovelRankDetailActivity.class, rank.getClass());
		// the first page loads when the window gets focus, which Robolectric does not always deliver
		if (!rank.hasWindowFocus()) {
			rank.onWindowFocusChanged(true);
			settle(1);
		}
		assertTrue(shows(rank, "青云志异"));

		// the daily update page, left of the recommend page, loads its web list when first shown
		((android.support.v4.view.ViewPager) home.findViewById(R.id.novelpagerSc)).setCurrentItem(0);
		settle(1);
		android.webkit.WebView daily = find(home, android.webkit.WebView.class);
		assertTrue(shadowOf(daily).getLastLoadedUrl().endsWith("index.php?m=web_app&c=index&a=dw_list"));
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** J14: hot keys lead to the search results; a category leads to its books. */
	@Test
	public void novelSearchFindsBooksByKeyAndCategory() throws Exception {
		MainUI main = openNovelTab();
		main.findViewById(R.id.tab_novel_home).findViewById(R.id.main_search_btn).performClick();
		Activity search = next(main);
		assertEquals(NovelSearchContentActivity.class, search.getClass());
		ViewGroup hotKeys = (ViewGroup) search.findViewById(R.id.hotkey_flowlayout);
		assertEquals(6, hotKeys.getChildCount());
		TextView first = (TextView) hotKeys.getChildAt(0).findViewById(R.id.item_hotKeyName);
		assertEquals("青云志异", first.getText().toString());
		hotKeys.getChildAt(0).performClick();
		Activity result = next(search);
		assertEquals(NovelSearchResultActivity.class, result.getClass());
		ListView books = (ListView) result.findViewById(R.id.book_list);
		assertEquals(1, books.getAdapter().getCount());
		assertTrue(shows(result, "青云志异"));

		View home = main.findViewById(R.id.tab_novel_home);
		home.findViewById(R.id.txtCategory).performClick();
		settle(1);
		android.widget.GridView labels = (android.widget.GridView) home.findViewById(R.id.categoryGridView);
		assertTrue(labels.getAdapter().getCount() > 0);
		labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, 0);
		Activity tag = next(main);
		assertEquals(NovelSearchResultActivity.class, tag.getClass());
		assertTrue(shows(tag, "剑起长安"));
	}

	/** J15: the details show info, pictures and the author's other books; collect; the chapter list. */
	@Test
	public void novelDetailShowsInfoCollectsAndListsChapters() throws Exception {
		login();
		Activity detail = openDetail("201");
		assertEquals("青云志异", ((TextView) detail.findViewById(R.id.tv_novel_detail_info_name)).getText().toString());
		assertTrue(shows(detail.findViewById(R.id.other_gridview), "剑起长安"));
		assertEquals(3, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.recycle_pic)).getAdapter().getItemCount());

		android.widget.CheckedTextView favor = (android.widget.CheckedTextView) detail.findViewById(R.id.ctv_novel_detail_favor);
		assertFalse(favor.isChecked());
		favor.performClick();
		settle(1);
		assertTrue(favor.isChecked());
		assertTrue(((android.widget.Checkable) openDetail("201").findViewById(R.id.ctv_novel_detail_favor)).isChecked());

		detail.findViewById(R.id.iv_novel_detail_other_go).performClick();
		Activity more = next(detail);
		assertEquals(NovelMoreListActivity.class, more.getClass());
		assertTrue(shows(more, "剑起长安"));

		detail.findViewById(R.id.ll_novel_detail_chapter).performClick();
		Activity chapters = next(detail);
		assertEquals(com.gv.djc.qcRead.ChapterActivity.class, chapters.getClass());
		assertTrue(shows(chapters, "第2卷"));
		assertTrue(shows(chapters, "第4章"));
	}

	/**
	 * J16: reading downloads the chapter and lays it out in pages, counts the popularity; font size,
	 * night mode, bookmark, next chapter; tapping past the last page opens the finish page.
	 */
	@Test
	public void readNovelShowsChapterPagesAndKeepsSettings() throws Exception {
		login();
		Activity detail = openDetail("201");
		detail.findViewById(R.id.fl_novel_detail_start_read).performClick();
		Activity reader = next(detail);
		assertEquals(ReadActivity.class, reader.getClass());
		settle(2);
		ReadSettings settings = ReadSettings.getInstance(reader);
		assertFalse(settings.getPages().isEmpty());
		assertEquals("青云志异 第1章。", settings.getPages().get(0).getChapterName());
		assertTrue(server.store.get("novels", "bookid", 201).get("views").getAsInt() > 12000);

		int size = settings.getFontSize();
		int pages = settings.getPages().size();
		reader.findViewById(R.id.btn_textbig).performClick();
		settle(1);
		assertTrue(settings.getFontSize() > size);
		reader.findViewById(R.id.btn_night).performClick();
		assertTrue(settings.isNightMode());
		assertTrue(settings.getPages().size() > pages);

		reader.findViewById(R.id.ibtn_bookflag).performClick();
		assertEquals(1, AppUtils.getAppContext(reader).getApiClient().getBookFlags(1, 201, 2001).size());

		// the next-chapter button loads each following chapter
		for (int chapter = 2; chapter <= 4; chapter++) {
			reader.findViewById(R.id.tv_nextchapter).performClick();
			settle(2);
			assertEquals("青云志异 第" + chapter + "章。", settings.getPages().get(settings.getPages().size() - 1).getChapterName());
		}
		// taps on the right of the page turn forward; past the last page the finish page opens
		View pager = reader.findViewById(R.id.viewpager);
		float x = reader.getResources().getDisplayMetrics().widthPixels * 0.9f;
		Intent finished = null;
		for (int tap = 0; tap < 20 && finished == null; tap++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
			settle(0.4);
			finished = shadowOf(reader).getNextStartedActivity();
		}
		assertNotNull(finished);
		assertEquals(NovelFinishRecommendActivity.class.getName(), finished.getComponent().getClassName());

		// leaving saves the position: the details then offer to continue reading
		reader.findViewById(R.id.ibtn_back).performClick();
		assertTrue(reader.isFinishing());
		assertEquals(reader.getString(R.string.novel_continue_read),
				((TextView) openDetail("201").findViewById(R.id.tv_gotoread)).getText().toString());
	}

	/** J17: a collected novel is on the shelf, opens the reader, stops its push and is deleted. */
	@Test
	public void novelShelfListsOpensAndDeletesCollects() throws Exception {
		login();
		Activity detail = openDetail("202");
		detail.findViewById(R.id.ctv_novel_detail_favor).performClick();
		settle(1);

		Activity shelf = launch(new Intent(detail, MyBookShelfActivity.class));
		shelf.findViewById(R.id.novel_rbtn).performClick();
		settle(2);
		View novels = shelf.findViewById(R.id.tab_novel);
		android.widget.GridView grid = (android.widget.GridView) novels.findViewById(R.id.favorGridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(shows(grid.getAdapter().getView(0, null, grid), "城南旧事新编"));

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		settle(1);
		Activity reader = next(shelf);
		assertEquals(ReadActivity.class, reader.getClass());
		assertEquals(202, reader.getIntent().getIntExtra("bookid", 0));

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		novels.findViewById(R.id.del_update_btn).performClick();
		settle(1);
		assertEquals(0, server.store.get("novel_collects", "key", "1:202").get("push").getAsInt());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		novels.findViewById(R.id.fav_delbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(((android.widget.Checkable) openDetail("202").findViewById(R.id.ctv_novel_detail_favor)).isChecked());
	}

	/** J18: all chapters of a novel are downloaded and unpacked for offline reading; the book goes on the shelf. */
	@Test
	public void novelDownloadSavesAllChapters() throws Exception {
		login();
		Activity detail = openDetail("203");
		detail.findViewById(R.id.iv_novel_detail_download).performClick();
		Activity download = next(detail);
		assertEquals(com.gv.djc.qcdownload.QcDownloadActivity.class, download.getClass());
		download.findViewById(R.id.btn_select_all).performClick();
		download.findViewById(R.id.btn_download).performClick();
		settle(3);
		for (int cid = 2009; cid <= 2012; cid++) {
			assertTrue("chapter " + cid, new java.io.File(AppConstants.DOWNLOAD_BOOK_PATH + "203/" + cid, "1.json").exists());
		}
		assertNotNull(server.store.find("novel_collects", "key", "1:203"));
		assertTrue(shows(download, "第4章"));
	}

	/** J19: the novel's comment list, posting a comment, and my comments in NovelMyCommentActivity. */
	@Test
	public void novelCommentsListPostAndMine() throws Exception {
		login();
		Activity detail = openDetail("201");
		detail.findViewById(R.id.fl_comment_text).performClick();
		detail.findViewById(R.id.all_comment_btn).performClick();
		Activity list = next(detail);
		assertEquals(BookCommentListActivity.class, list.getClass());
		settle(1);
		assertTrue(shows(list, "作者的话：谢谢大家"));
		((EditText) list.findViewById(R.id.comment_write_content)).setText("这本书写得真好看，期待更新");
		list.findViewById(R.id.write_btn).performClick();
		settle(2);
		assertTrue(shows(list.findViewById(R.id.comments_list), "这本书写得真好看，期待更新"));

		// nothing in the app starts this screen; it is opened as the manifest declares it
		Activity mine = launch(new Intent(detail, NovelMyCommentActivity.class));
		settle(2);
		assertTrue(shows(mine.findViewById(R.id.myComment_pullToRefreshListView), "这本书写得真好看，期待更新"));
	}
}
