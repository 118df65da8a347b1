package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gv.app.LocalServerTest;
import com.gv.app.R;
import apiserver.Store;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.GuideGallery;
import com.gv.djc.widget.ScrollImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J4-J12: the comic side, from the main screen's comic tab. */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest extends LocalServerTest {

	private ActivityController<MainUI> mainScreen;

	private MainUI openMain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		chooseLanguage(context, LanguageActivity.CHINESE);
		// the start guide done (what StartGuideSecondActivity stores), so the main screen opens alone
		AppUtils.getAppContext(context).getApiClient().saveGuideSettings(1, new java.util.HashMap<Integer, Integer>());
		mainScreen = Robolectric.buildActivity(MainUI.class, new Intent(context, MainUI.class)).setup();
		settle(2);
		return mainScreen.get();
	}

	/**
	 * Leaves the main screen as the system does (pause, stop), and then also holds its banners
	 * still: their timer thread outlives the test and would scroll a gallery whose fling never
	 * ends while the test clock stands still (Robolectric's paused looper).
	 */
	@After
	public void leaveMain() {
		if (mainScreen != null) {
			if (!paused) {
				mainScreen.pause();
			}
			mainScreen.stop();
			stillBanners(mainScreen.get().getWindow().getDecorView());
		}
	}

	private static void stillBanners(View view) {
		if (view instanceof ScrollImage) {
			((ScrollImage) view).stopAutoScroll();
		}
		if (view instanceof GuideGallery) {
			// a finger kept on the banner: the timer's ticks are then ignored
			((GuideGallery) view).onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				stillBanners(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private boolean paused;

	/** Opens what the screen started, pausing the main screen under it as the system does. */
	private Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened from " + from, next);
		if (mainScreen != null && from == mainScreen.get() && !paused) {
			mainScreen.pause();
			stillBanners(from.getWindow().getDecorView());
			paused = true;
		}
		Activity opened = launch(next);
		settle(1);
		return opened;
	}

	private static int listCount(Activity activity, int id) {
		return ((android.widget.AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
	}

	/** J4: the recommend page fills banners, ticker and grids; "more" and a topic open their lists. */
	@Test
	public void recommendPageOpensMoreListAndTopic() throws Exception {
		MainUI main = openMain();
		assertTrue(((ScrollImage) main.findViewById(R.id.loopimage)).getItemCount() > 0);
		assertTrue(((GridImageTxtView) main.findViewById(R.id.edGridView)).getAdapter().getCount() > 0);
		assertEquals("编辑精选", ((TextView) main.findViewById(R.id.tv_hotTop_title_ex)).getText().toString());

		main.findViewById(R.id.edMore).performClick();
		Activity more = follow(main);
		assertEquals(RecommendMoreActivity.class, more.getClass());
		assertTrue(listCount(more, R.id.book_list) > 0);

		main.findViewById(R.id.hotTopicImg).performClick();
		Activity topic = follow(main);
		assertEquals(TopicInfoActivity.class, topic.getClass());
		assertEquals(2, ((TopicInfoActivity) topic).books.size());
	}

	/** The most rows any list on the screen shows (headers and footers not counted). */
	private static int shownRows(Activity activity) {
		int most = 0;
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>();
		views.add(activity.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
				android.widget.ListAdapter a = ((ListView) v).getAdapter();
				if (a instanceof HeaderViewListAdapter) {
					a = ((HeaderViewListAdapter) a).getWrappedAdapter();
				}
				most = Math.max(most, a.getCount());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					views.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		return most;
	}

	/** J5: the category grid opens a category's books; the rank labels open the popular and potential ranks. */
	@Test
	public void categoriesAndRanksOpenTheirLists() throws Exception {
		MainUI main = openMain();
		main.findViewById(R.id.txtCategory).performClick();
		GridView categories = (GridView) main.findViewById(R.id.categoryGridView);
		assertTrue(categories.getAdapter().getCount() >= 3);
		categories.performItemClick(null, 0, 0);
		Activity result = follow(main);
		assertEquals(SearchResult.class, result.getClass());
		assertEquals(1, listCount(result, R.id.book_list));

		main.findViewById(R.id.renqi_label).performClick();
		Activity popular = follow(main);
		assertEquals(PopularRankActivity.class, popular.getClass());
		popular.onWindowFocusChanged(true);
		settle(1);
		assertEquals(4, shownRows(popular));

		main.findViewById(R.id.potential_label).performClick();
		Activity potential = follow(main);
		assertEquals(RankListActivity.class, potential.getClass());
		assertEquals(4, shownRows(potential));
	}

	/** J6: a hot key searches, the result lists the book and the keyword joins the history, which can be cleared. */
	@Test
	public void searchByHotKeyKeepsHistory() throws Exception {
		MainUI main = openMain();
		main.findViewById(R.id.main_search_btn).performClick();
		SearchContentActivity search = (SearchContentActivity) follow(main);
		ViewGroup hotKeys = (ViewGroup) search.findViewById(R.id.hotkey_flowlayout);
		assertEquals(4, hotKeys.getChildCount());
		View hottest = hotKeys.getChildAt(0);
		assertEquals("猫咪侦探社", ((TextView) hottest.findViewById(R.id.item_hotKeyName)).getText().toString());
		hottest.performClick();
		Activity result = follow(search);
		assertEquals(SearchResult.class, result.getClass());
		assertEquals(1, listCount(result, R.id.book_list));

		search.refreshHistory();
		ListView history = (ListView) search.findViewById(R.id.search_history_list);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("猫咪侦探社", ((com.gv.djc.model.SearchHistoryItem) history.getAdapter().getItem(0)).getKeyword());
		history.performItemClick(null, 1, 1);
		assertEquals(1, history.getAdapter().getCount());
	}

	/** Opens the first book of the recommend page's editor grid, as a tap does. */
	private BookNewDetailsActivity openFirstBook(MainUI main) throws Exception {
		GridImageTxtView grid = (GridImageTxtView) main.findViewById(R.id.edGridView);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		return (BookNewDetailsActivity) follow(main);
	}

	/** J7: a book's page shows its info, chapters, tags, the author's other works and same-kind books; share opens. */
	@Test
	public void bookDetailsShowInfoWorksAndShare() throws Exception {
		MainUI main = openMain();
		BookNewDetailsActivity book = openFirstBook(main);
		settle(1);
		assertEquals("星海少年", ((TextView) book.findViewById(R.id.txt_book_title)).getText().toString());
		assertEquals(3, ((android.widget.Adapter) ((android.widget.AdapterView<?>) book.findViewById(R.id.chapter_grid)).getAdapter()).getCount());
		assertEquals(1, ((android.widget.AdapterView<?>) book.findViewById(R.id.categorys_view)).getAdapter().getCount());
		assertEquals(3, ((GridImageTxtView) book.findViewById(R.id.same_gridview)).getAdapter().getCount());
		assertEquals(1, ((GridImageTxtView) book.findViewById(R.id.other_gridview)).getAdapter().getCount());
		assertEquals(View.GONE, book.findViewById(R.id.other_more).getVisibility());

		book.openMoreBooks(book.bookId);
		Activity more = follow(book);
		assertEquals(MoreBookListActivity.class, more.getClass());
		assertEquals(1, shownRows(more));

		book.findViewById(R.id.sharebtn).performClick();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.gv.djc.widget.ShareDialog2);
	}

	private static void login(String account) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginTask(host, account, "123456", true, 0).startTask();
		settle(1.5);
	}

	/** Opens book 101's page and its full chapter list. */
	private BookChapterActivity openChapters(MainUI main) throws Exception {
		BookNewDetailsActivity book = openFirstBook(main);
		book.findViewById(R.id.all_chapter_btn).performClick();
		return (BookChapterActivity) follow(book);
	}

	private static void tapChapter(BookChapterActivity list, int position) {
		GridView grid = (GridView) list.findViewById(R.id.chapterItem_GridView);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.chapter_name_btn).performClick();
	}

	private static String chapterName(BookChapterActivity list, int position) {
		GridView grid = (GridView) list.findViewById(R.id.chapterItem_GridView);
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.chapter_name_btn)).getText().toString();
	}

	/** J8: the chapter list sorts; a paid chapter asks to buy, coins buy it, and then it opens in the reader. */
	@Test
	public void paidChapterIsBoughtWithCoinsThenOpens() throws Exception {
		login("reader");
		MainUI main = openMain();
		BookChapterActivity list = openChapters(main);
		assertEquals(3, ((GridView) list.findViewById(R.id.chapterItem_GridView)).getAdapter().getCount());
		String first = chapterName(list, 0);
		list.findViewById(R.id.chapterSortLayout).performClick();
		assertEquals(first, chapterName(list, 2));
		list.findViewById(R.id.chapterSortLayout).performClick();

		tapChapter(list, 0); // newest first: the paid chapter 3
		settle(1);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		Dialog ask = list.rechargeDialog;
		assertTrue(ask.isShowing());
		assertEquals("是否花费5金币购买本章节?", ((TextView) ask.findViewById(R.id.prompt_txt)).getText().toString());
		ask.findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertEquals(45, server.store.get("users", "userid", 1).get("coins").getAsInt());

		tapChapter(list, 0);
		settle(1);
		Intent read = shadowOf(list).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1003, read.getIntExtra(ImagePagerActivity.EXTRA_CHAPTER_ID, 0));
	}

	/** J8: without enough coins the purchase is refused (code 22) and the recharge prompt follows. */
	@Test
	public void buyingWithoutCoinsAsksToRecharge() throws Exception {
		login("painter");
		BookChapterActivity list = openChapters(openMain());
		tapChapter(list, 0);
		settle(1);
		list.rechargeDialog.findViewById(R.id.confirm_txt).performClick();
		settle(1);
		Dialog recharge = list.rechargeDialog;
		assertTrue(recharge.isShowing());
		assertEquals("账户余额不足,是否进行充值?", ((TextView) recharge.findViewById(R.id.prompt_txt)).getText().toString());
		tapChapter(list, 0);
		settle(1);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * J9: a chapter opens in the page viewer; the next-chapter button moves on, a paid chapter
	 * asks to be bought first; after the last chapter the end page offers grading; leaving the
	 * viewer saves the position.
	 */
	@Test
	public void readChaptersThroughPurchaseToTheEnd() throws Exception {
		login("writer"); // the server lives for the class: reader buys chapter 3 in another test
		BookChapterActivity list = openChapters(openMain());
		tapChapter(list, 2); // oldest last: chapter 1, free
		settle(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		ActivityController<ImagePagerActivity> viewer = Robolectric.buildActivity(ImagePagerActivity.class, open).setup();
		settle(1);
		ImagePagerActivity reader = viewer.get();
		assertEquals("1/4", text(reader, R.id.tv_page_num));
		android.widget.SeekBar brightness = (android.widget.SeekBar) reader.findViewById(R.id.seekbar_brightness);
		shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 51, true); // the user drags it
		assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		((android.support.v4.view.ViewPager) reader.findViewById(R.id.image_pager)).setCurrentItem(2);
		assertEquals("3/4", text(reader, R.id.tv_page_num));

		reader.findViewById(R.id.btn_next_chapter).performClick();
		settle(1);
		assertEquals("第2话", text(reader, R.id.title_txt));
		assertEquals("1/4", text(reader, R.id.tv_page_num));

		reader.findViewById(R.id.btn_next_chapter).performClick(); // chapter 3 costs 5 coins
		settle(1);
		assertEquals("第2话", text(reader, R.id.title_txt));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.confirm_txt).performClick();
		settle(1);
		reader.findViewById(R.id.btn_next_chapter).performClick();
		settle(1);
		assertEquals("第3话", text(reader, R.id.title_txt));
		assertEquals(195, server.store.get("users", "userid", 3).get("coins").getAsInt());

		viewer.pause();
		settle(1);
		assertEquals(1003, AppUtils.getAppContext(reader).getApiClient().getReadRecord(101).getOffset());

		reader.findViewById(R.id.btn_next_chapter).performClick();
		Intent end = shadowOf(reader).getNextStartedActivity();
		assertEquals(ReadFinishedRecommend.class.getName(), end.getComponent().getClassName());
		Activity finished = launch(end);
		settle(1);
		finished.findViewById(R.id.star4).performClick();
		finished.findViewById(R.id.grade_btn).performClick();
		settle(1);
		assertEquals(1, server.store.table("grades").size());
		assertEquals(4, server.store.table("grades").get(0).get("star").getAsInt());
		assertTrue(shownRows(finished) > 0); // related works

		finished.findViewById(R.id.update_btn).performClick(); // update push for this book
		settle(1);
		assertEquals(finished.getString(R.string.cancel_update_push1), text(finished, R.id.update_btn));
		assertEquals(1, server.store.where("collects", c -> Store.is(c, "key", "3:101")).size());
	}

	private static int gridCount(Activity activity, int id) {
		return ((GridView) activity.findViewById(id)).getAdapter().getCount();
	}

	/** J10: collecting a book puts it on the shelf's favourites; a read chapter shows in the history; uncollecting removes it. */
	@Test
	public void collectedAndReadBooksShowOnTheShelf() throws Exception {
		login("reader");
		MainUI main = openMain();
		BookNewDetailsActivity book = openFirstBook(main);
		CheckedTextView store = (CheckedTextView) book.findViewById(R.id.storebtn);
		assertTrue(!store.isChecked());
		store.performClick();
		settle(1);
		assertTrue(store.isChecked());
		assertEquals(1, server.store.where("collects", c -> Store.is(c, "key", "1:101")).size());

		book.findViewById(R.id.all_chapter_btn).performClick();
		BookChapterActivity list = (BookChapterActivity) follow(book);
		tapChapter(list, 2);
		settle(1);
		ActivityController<ImagePagerActivity> viewer = Robolectric.buildActivity(ImagePagerActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		settle(1);
		viewer.pause();
		settle(1);

		Activity shelf = launch(new Intent(main, MyBookShelfActivity.class));
		settle(1);
		assertEquals(1, gridCount(shelf, R.id.favorGridView));
		shelf.findViewById(R.id.edit_icon).performClick(); // edit: pick the book, stop its update push
		((GridView) shelf.findViewById(R.id.favorGridView)).performItemClick(null, 0, 0);
		shelf.findViewById(R.id.del_update_btn).performClick();
		settle(1);
		assertEquals(0, server.store.find("collects", "key", "1:101").get("push").getAsInt());
		shelf.findViewById(R.id.edit_complete).performClick();
		shelf.findViewById(R.id.history_layout).performClick();
		settle(1);
		assertEquals(1, gridCount(shelf, R.id.historyGridView));
		assertEquals(1, server.store.where("history", h -> h.get("userid").getAsInt() == 1 && h.get("bid").getAsInt() == 101).size());

		store.performClick();
		settle(1);
		assertTrue(!store.isChecked());
		assertEquals(0, server.store.where("collects", c -> Store.is(c, "key", "1:101")).size());
	}

	/** J11: chosen chapters download with a progress notification; the download list shows the finished chapter. */
	@Test
	public void chosenChapterDownloadsAndIsListed() throws Exception {
		MainUI main = openMain();
		BookNewDetailsActivity book = openFirstBook(main);
		book.findViewById(R.id.down_layout).performClick();
		BookDownSelectActivity select = (BookDownSelectActivity) follow(book);
		GridView grid = (GridView) select.findViewById(R.id.chapter_grid);
		assertEquals(3, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(2, null, grid);
		assertEquals("第1话", ((TextView) first.findViewById(R.id.chapter_name_btn)).getText().toString());
		first.findViewById(R.id.chapter_name_btn).performClick();
		select.findViewById(R.id.down_txt).performClick();
		settle(3);
		android.app.NotificationManager notes = (android.app.NotificationManager) select.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notes).getAllNotifications().size());
		assertTrue(DownCartoonQueue.getInstance().getDownData(101, select).isFinishedTask(1001));

		Activity details = launch(new Intent(select, DownloadDetailsActivity.class).putExtra("id", 101));
		settle(1);
		ListView rows = (ListView) details.findViewById(R.id.dl_details_lst);
		assertEquals(1, shownRows(details));
		rows.performItemClick(null, 0, 0);
		Intent offline = shadowOf(details).getNextStartedActivity();
		assertTrue(offline.getBooleanExtra(ImagePagerActivity.EXTRA_FROM_DOWNLOAD, false));
		Activity reader = launch(offline);
		settle(1);
		assertEquals("1/4", text(reader, R.id.tv_page_num));

		((android.widget.CheckBox) details.findViewById(R.id.download_del_checkbox)).setChecked(true);
		rows.performItemClick(null, 0, 0);
		details.findViewById(R.id.dl_del_delbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertEquals(0, shownRows(details));
		assertTrue(!DownCartoonQueue.getInstance().getDownData(101, select).isFinishedTask(1001));
	}

	/** J12: the book's comments list, a new comment is posted, its detail takes a reply, and the own comment is deleted. */
	@Test
	public void commentsArePostedRepliedAndDeleted() throws Exception {
		login("reader");
		MainUI main = openMain();
		BookNewDetailsActivity book = openFirstBook(main);
		book.findViewById(R.id.goto_comment).performClick();
		BookCommentListActivity list = (BookCommentListActivity) follow(book);
		assertEquals(2, shownRows(list));
		((android.widget.EditText) list.findViewById(R.id.comment_write_content)).setText("这一话画得真不错");
		list.findViewById(R.id.write_btn).performClick();
		settle(1);
		assertEquals(3, shownRows(list));
		assertEquals(3, server.store.where("comments", c -> Store.is(c, "kind", "comic") && Store.is(c, "bookid", 101)).size());

		((ListView) list.findViewById(R.id.comments_list)).performItemClick(null, 0, 0);
		Activity detail = follow(list);
		assertEquals("这一话画得真不错", text(detail, R.id.comment_txt));
		((android.widget.EditText) detail.findViewById(R.id.comment_write_content)).setText("同意楼主的看法");
		detail.findViewById(R.id.write_btn).performClick();
		settle(1);
		assertEquals(1, shownRows(detail));
		assertEquals(1, server.store.where("comments", c -> c.get("parent").getAsInt() > 0).size());

		detail.findViewById(R.id.report_main_comment).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 1, 1);
		settle(1);
		assertEquals(1, server.store.table("reports").size());

		detail.findViewById(R.id.delete_main_comment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		settle(1);
		assertTrue(detail.isFinishing());
		assertEquals(2, server.store.where("comments", c -> Store.is(c, "kind", "comic") && Store.is(c, "bookid", 101)
				&& c.get("parent").getAsInt() == 0).size());

		book.findViewById(R.id.week_txt).performClick(); // the author's tab
		book.findViewById(R.id.all_author_comment_btn).performClick();
		Activity author = follow(book);
		assertEquals(BookAuthorCommentListActivity.class, author.getClass());
		assertEquals(1, shownRows(author));
	}
}
