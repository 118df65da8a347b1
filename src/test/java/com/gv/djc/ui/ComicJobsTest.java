package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Store;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.ScrollImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J4-J12: the comic side, from the launcher icon and the main screen's comic tab. */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest extends LocalServerTest {

	/** The first shown view with this text, in the order the screen lays them out. */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger on what shows the text: the view that takes the tap, or its row in a list. */
	private static void tap(Activity screen, String text) throws Exception {
		tap(screen.getWindow().getDecorView(), text);
	}

	private static void tap(View root, String text) throws Exception {
		View view = find(root, text);
		assertTrue(text + " is not shown", view != null && view.isEnabled());
		while (!view.hasOnClickListeners()) {
			ViewParent parent = view.getParent();
			if (parent instanceof AdapterView) {
				tapRow((AdapterView<?>) parent, ((AdapterView<?>) parent).getPositionForView(view));
				return;
			}
			view = (View) parent;
		}
		view.performClick();
		settle(0.4);
	}

	/** Taps a chapter in the details' chapter grid. */
	private static void tapChapter(Activity book, String name) throws Exception {
		tap(book.findViewById(R.id.chapter_grid), name);
	}

	private static void tapRow(AdapterView<?> list, int position) throws Exception {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle(0.4);
	}

	/** A finger on a view the screen shows and lets the user tap. */
	private static void click(Activity screen, int id) throws Exception {
		View view = screen.findViewById(id);
		assertTrue(view.isShown() && view.isEnabled());
		view.performClick();
		settle(0.4);
	}

	private static void click(Dialog dialog, int id) throws Exception {
		dialog.findViewById(id).performClick();
		settle(0.4);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int count(Activity activity, int id) {
		return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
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

	private static int coins(int userId) {
		return server.store.get("users", "userid", userId).get("coins").getAsInt();
	}

	/** A finger tap on the viewer's page at a share of its width: left third back, middle menus, right third on. */
	private static void tapPage(Activity viewer, float across) throws Exception {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		long now = SystemClock.uptimeMillis();
		float x = page.getWidth() * across;
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
		settle(1);
	}

	/** J4: the recommend page fills banners, ticker and grids; "more" and a topic open their lists. */
	@Test
	public void recommendPageOpensMoreListAndTopic() throws Exception {
		MainUI main = launchApp();
		assertTrue(((ScrollImage) main.findViewById(R.id.loopimage)).getItemCount() > 0);
		assertTrue(((GridImageTxtView) main.findViewById(R.id.edGridView)).getAdapter().getCount() > 0);
		assertEquals("编辑精选", text(main, R.id.tv_hotTop_title_ex));

		click(main, R.id.edMore);
		Activity more = follow();
		assertEquals(RecommendMoreActivity.class, more.getClass());
		assertTrue(count(more, R.id.book_list) > 0);

		click(pressBack(), R.id.hotTopicImg);
		Activity topic = follow();
		assertEquals(TopicInfoActivity.class, topic.getClass());
		assertEquals(2, ((TopicInfoActivity) topic).books.size());
	}

	/** J5: the category grid opens a category's books; the rank labels open the popular and potential ranks. */
	@Test
	public void categoriesAndRanksOpenTheirLists() throws Exception {
		MainUI main = launchApp();
		click(main, R.id.txtCategory);
		GridView categories = (GridView) main.findViewById(R.id.categoryGridView);
		assertTrue(categories.getAdapter().getCount() >= 3);
		tapRow(categories, 0);
		Activity result = follow();
		assertEquals(SearchResult.class, result.getClass());
		assertEquals(2, count(result, R.id.book_list));

		click(pressBack(), R.id.renqi_label);
		Activity popular = follow();
		assertEquals(PopularRankActivity.class, popular.getClass());
		popular.onWindowFocusChanged(true); // the system gives the new window focus
		settle(1);
		assertEquals(7, shownRows(popular));

		click(pressBack(), R.id.potential_label);
		Activity potential = follow();
		assertEquals(RankListActivity.class, potential.getClass());
		assertEquals(7, shownRows(potential));
	}

	/** J6: a hot key searches, the result lists the book and the keyword joins the history, which can be cleared. */
	@Test
	public void searchByHotKeyKeepsHistory() throws Exception {
		click(launchApp(), R.id.main_search_btn);
		Activity search = follow();
		assertEquals(7, ((ViewGroup) search.findViewById(R.id.hotkey_flowlayout)).getChildCount());
		tap(search, "猫咪侦探社");
		Activity result = follow();
		assertEquals(SearchResult.class, result.getClass());
		assertEquals(1, count(result, R.id.book_list));

		assertEquals(search, pressBack());
		ListView history = (ListView) search.findViewById(R.id.search_history_list);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("猫咪侦探社", ((com.gv.djc.model.SearchHistoryItem) history.getAdapter().getItem(0)).getKeyword());
		tap(search, search.getString(R.string.clear_histroy));
		assertEquals(1, history.getAdapter().getCount());
	}

	/** J7: a book's page shows its info, chapters, tags, the author's other works and same-kind books; share opens. */
	@Test
	public void bookDetailsShowInfoWorksAndShare() throws Exception {
		tap(launchApp(), "星海少年");
		Activity book = follow();
		assertEquals("星海少年", text(book, R.id.txt_book_title));
		assertEquals(3, count(book, R.id.chapter_grid));
		assertEquals(1, count(book, R.id.categorys_view));
		assertEquals(6, ((GridImageTxtView) book.findViewById(R.id.same_gridview)).getAdapter().getCount());
		assertEquals(3, ((GridImageTxtView) book.findViewById(R.id.other_gridview)).getAdapter().getCount());

		click(book, R.id.other_more);
		Activity more = follow();
		assertEquals(MoreBookListActivity.class, more.getClass());
		assertEquals(4, shownRows(more));

		click(pressBack(), R.id.sharebtn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.gv.djc.widget.ShareDialog2);
	}

	/**
	 * A guest taps a paid chapter in the details' grid: the viewer asks for a user, who logs in,
	 * and the details show again.
	 */
	private static Activity logInOnPaidChapter(String account) throws Exception {
		tapChapter(top(), "第3话");
		Activity viewer = follow();
		assertEquals("", text(viewer, R.id.tv_page_num)); // no page of the unbought chapter
		logIn(account);
		return pressBack();
	}

	/** J8: a chapter opened from the details' grid goes through the purchase check: a guest logs in first, too few coins are refused. */
	@Test
	public void paidChapterFromTheDetailsAsksLoginAndCoins() throws Exception {
		tap(launchApp(), "猫咪侦探社");
		Activity book = follow();
		assertEquals("猫咪侦探社", text(book, R.id.txt_book_title));
		assertEquals(book, logInOnPaidChapter("painter")); // 0 coins

		tapChapter(book, "第3话");
		Activity viewer = follow();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否花费5金币购买本章节?", ((TextView) ask.findViewById(R.id.prompt_txt)).getText().toString());
		click(ask, R.id.confirm_txt);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals("账户余额不足,是否进行充值?", ((TextView) refused.findViewById(R.id.prompt_txt)).getText().toString());
		assertEquals("", text(viewer, R.id.tv_page_num));
		assertEquals(0, server.store.where("purchases", p -> Store.is(p, "userid", 2)).size());
	}

	/** J8: the full chapter list sorts; a paid chapter asks a guest to log in, coins buy it, and then it opens in the viewer. */
	@Test
	public void paidChapterIsBoughtWithCoinsThenOpens() throws Exception {
		tap(launchApp(), "长夜列车");
		click(follow(), R.id.all_chapter_btn);
		Activity list = follow();
		assertEquals(BookChapterActivity.class, list.getClass());
		GridView grid = (GridView) list.findViewById(R.id.chapterItem_GridView);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("第12话", ((TextView) grid.getChildAt(0).findViewById(R.id.chapter_name_btn)).getText().toString());
		click(list, R.id.chapterSortLayout);
		assertEquals("第1话", ((TextView) grid.getChildAt(0).findViewById(R.id.chapter_name_btn)).getText().toString());
		click(list, R.id.chapterSortLayout);

		tap(list, "第12话"); // paid, 5 coins
		assertEquals(list, logIn("reader"));
		tap(list, "第12话");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否花费5金币购买本章节?", ((TextView) ask.findViewById(R.id.prompt_txt)).getText().toString());
		click(ask, R.id.confirm_txt);
		assertEquals(45, coins(1));

		tap(list, "第12话");
		Activity viewer = follow();
		assertEquals(ImagePagerActivity.class, viewer.getClass());
		assertEquals("第12话", text(viewer, R.id.title_txt));
		assertEquals("1/4", text(viewer, R.id.tv_page_num));
	}

	/**
	 * J9: a chapter opens in the page viewer; taps turn pages and show the menus, whose
	 * next-chapter button moves on, a paid chapter asks to log in and to buy; after the last
	 * chapter the end page grades and sets the update push; the details then continue reading
	 * where the viewer was left.
	 */
	@Test
	public void readChaptersThroughPurchaseToTheEnd() throws Exception {
		tap(launchApp(), "星海少年");
		Activity book = follow();
		tapChapter(book, "第1话");
		Activity viewer = follow();
		assertEquals("1/4", text(viewer, R.id.tv_page_num));
		tapPage(viewer, 0.9f);
		tapPage(viewer, 0.9f);
		assertEquals("3/4", text(viewer, R.id.tv_page_num));
		tapPage(viewer, 0.5f);
		android.widget.SeekBar brightness = (android.widget.SeekBar) viewer.findViewById(R.id.seekbar_brightness);
		assertTrue(brightness.isShown());
		shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 51, true); // the user drags it
		assertEquals(0.2f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);

		click(viewer, R.id.btn_next_chapter);
		assertEquals("第2话", text(viewer, R.id.title_txt));
		assertEquals("1/4", text(viewer, R.id.tv_page_num));

		click(viewer, R.id.btn_next_chapter); // chapter 3 costs 5 coins
		assertEquals(viewer, logIn("writer"));
		click(viewer, R.id.btn_next_chapter);
		assertEquals("第2话", text(viewer, R.id.title_txt));
		click(ShadowDialog.getLatestDialog(), R.id.confirm_txt);
		assertEquals(195, coins(3));
		click(viewer, R.id.btn_next_chapter);
		assertEquals("第3话", text(viewer, R.id.title_txt));
		tapPage(viewer, 0.9f);
		assertEquals("2/4", text(viewer, R.id.tv_page_num));

		click(viewer, R.id.btn_next_chapter);
		Activity finished = follow();
		assertEquals(ReadFinishedRecommend.class, finished.getClass());
		click(finished, R.id.star4);
		click(finished, R.id.grade_btn);
		assertEquals(4, server.store.table("grades").get(0).get("star").getAsInt());
		assertTrue(shownRows(finished) > 0); // related works
		click(finished, R.id.update_btn); // update push for this book
		settle(1);
		assertEquals(finished.getString(R.string.cancel_update_push1), text(finished, R.id.update_btn));
		assertEquals(1, server.store.where("collects", c -> Store.is(c, "key", "3:101")).size());

		while (top() != book) {
			pressBack();
		}
		assertEquals(book.getString(R.string.continue_read), text(book, R.id.readbtn));
		click(book, R.id.readbtn);
		Activity again = follow();
		assertEquals("第3话", text(again, R.id.title_txt));
		assertEquals("2/4", text(again, R.id.tv_page_num));
	}

	/** Opens My bookshelf from the mine tab. */
	private static Activity openShelf(MainUI main) throws Exception {
		openTab(main, 4);
		click(main, R.id.bookshelf_layout);
		Activity shelf = follow();
		assertEquals(MyBookShelfActivity.class, shelf.getClass());
		return shelf;
	}

	/**
	 * J10: a collected book is on the shelf's favourites with its update push, which can be
	 * stopped; a read chapter shows in the history; deleting the book leaves no cell behind.
	 */
	@Test
	public void collectedAndReadBooksShowOnTheShelf() throws Exception {
		MainUI main = launchApp();
		tap(main, "星海少年");
		follow();
		Activity book = logInOnPaidChapter("reader");
		click(book, R.id.storebtn);
		assertTrue(((CheckedTextView) book.findViewById(R.id.storebtn)).isChecked());
		assertEquals(1, server.store.where("collects", c -> Store.is(c, "key", "1:101")).size());
		tapChapter(book, "第1话");
		follow();
		pressBack();
		pressBack();

		Activity shelf = openShelf(main);
		GridView favourites = (GridView) shelf.findViewById(R.id.favorGridView);
		assertEquals(1, favourites.getAdapter().getCount());
		click(shelf, R.id.edit_icon); // edit: pick the book, stop its update push
		tapRow(favourites, 0);
		click(shelf, R.id.del_update_btn);
		assertEquals(0, server.store.find("collects", "key", "1:101").get("push").getAsInt());
		click(shelf, R.id.edit_complete);
		click(shelf, R.id.history_layout);
		assertEquals(1, count(shelf, R.id.historyGridView));
		assertEquals(1, server.store.where("history", h -> h.get("userid").getAsInt() == 1 && h.get("bid").getAsInt() == 101).size());

		click(shelf, R.id.favor_layout);
		click(shelf, R.id.edit_icon);
		tapRow(favourites, 0);
		click(shelf, R.id.fav_delbtn);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_txt);
		assertEquals(0, favourites.getAdapter().getCount());
		assertEquals(0, server.store.where("collects", c -> Store.is(c, "userid", 1)).size());
	}

	/** J10 for a guest: the collect is kept on the device; deleted on the shelf, the book is no longer collected. */
	@Test
	public void guestCollectIsDeletedFromTheShelf() throws Exception {
		MainUI main = launchApp();
		tap(main, "星海少年");
		click(follow(), R.id.storebtn);
		pressBack();
		Activity shelf = openShelf(main);
		GridView favourites = (GridView) shelf.findViewById(R.id.favorGridView);
		assertEquals(1, favourites.getAdapter().getCount());
		click(shelf, R.id.edit_icon);
		tapRow(favourites, 0);
		click(shelf, R.id.fav_delbtn);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_txt);
		assertEquals(0, favourites.getAdapter().getCount());
		pressBack();
		openTab(main, 0);
		tap(main, "星海少年");
		assertTrue(!((CheckedTextView) follow().findViewById(R.id.storebtn)).isChecked());
	}

	/**
	 * J11: chosen chapters download with a progress notification, one paused while it waits its
	 * turn, the other while its pages come in; after a fresh start the shelf's download list shows
	 * the book, its details the chapters, and both resume to their end (the second waits, not shown
	 * as paused); the one paused mid-way opens offline; a deleted chapter leaves the list, the shelf
	 * keeps the book.
	 */
	@Test
	public void chosenChaptersDownloadAndReadOffline() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // with room
		MainUI main = launchApp();
		tap(main, "山海食堂");
		click(follow(), R.id.down_layout);
		Activity select = follow();
		assertEquals(BookDownSelectActivity.class, select.getClass());
		tap(select, "第2话");
		tap(select, "第1话");
		synchronized (server.store) { // a slow server: 第2话's pages are on their way, 第1话 waits
			select.findViewById(R.id.down_txt).performClick();
			android.app.NotificationManager notes = (android.app.NotificationManager) select.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(1, shadowOf(notes).getAllNotifications().size());
			shadowOf(notes).getAllNotifications().get(0).contentIntent.send(); // a tap on it
			pauseOrStart(follow(), "第1话");
		}
		View pause = control(top(), "第2话");
		for (int i = 0; i < 500 && !((DownloadTask) pause.getTag()).isDownloading(); i++) { // its first pages come in
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		pause.performClick(); // paused while it downloads
		settle(3);
		assertTrue(((DownloadTask) control(top(), "第2话").getTag()).isPaused());
		closeScreens(); // the system ends the app: a fresh start has what the app stored, not its queue
		main = launchApp();

		Activity shelf = openShelf(main);
		click(shelf, R.id.download_layout);
		tapRow((GridView) shelf.findViewById(R.id.downloadGridView), 0);
		Activity details = follow();
		assertEquals(DownloadDetailsActivity.class, details.getClass());
		assertEquals("山海食堂", text(details, R.id.title_txt));
		assertEquals(2, shownRows(details));
		synchronized (server.store) { // 第1话 loads its pages, 第2话 resumes after it
			pauseOrStart(details, "第1话");
			pauseOrStart(details, "第2话");
			assertFalse(details.findViewById(R.id.allstart_btn).isEnabled()); // 第2话 waits, not shown as paused
		}
		settle(2);
		assertEquals(View.GONE, details.findViewById(R.id.dl_startpause_layout).getVisibility()); // all done

		ConnectivityManager network = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null); // offline
		details.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		tap(details, "第2话");
		assertEquals("1/4", text(follow(), R.id.tv_page_num));
		pressBack();
		((android.widget.CheckBox) details.findViewById(R.id.download_del_checkbox)).setChecked(true);
		tap(details, "第1话");
		click(details, R.id.dl_del_delbtn);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_txt);
		assertEquals(1, shownRows(details));
		assertEquals(shelf, pressBack());
		assertEquals(1, count(shelf, R.id.downloadGridView));
		assertTrue(find(shelf.findViewById(R.id.downloadGridView), "山海食堂") != null);
	}

	/** Taps the pause / start control on the download row of the chapter. */
	private static void pauseOrStart(Activity details, String chapter) throws Exception {
		control(details, chapter).performClick();
		settle(0.4);
	}

	/** The pause / start control on the download row of the chapter; its tag is the row's task. */
	private static View control(Activity details, String chapter) {
		View row = find(details.getWindow().getDecorView(), chapter);
		assertTrue(chapter + " is not shown", row != null);
		while (row.findViewById(R.id.dl_down_pause_wait_layout) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(R.id.dl_down_pause_wait_layout);
	}

	/**
	 * J12: the book's comments list; a guest's comment asks for a login, then it is posted, its
	 * detail takes a reply, and the own comment is deleted; another user's comment is reported;
	 * the author's comments list.
	 */
	@Test
	public void commentsArePostedRepliedAndDeleted() throws Exception {
		tap(launchApp(), "星海少年");
		Activity book = follow();
		click(book, R.id.goto_comment);
		Activity list = follow();
		assertEquals(BookCommentListActivity.class, list.getClass());
		assertEquals(2, shownRows(list));
		((android.widget.EditText) list.findViewById(R.id.comment_write_content)).setText("这一话画得真不错");
		click(list, R.id.write_btn);
		assertEquals(list, logIn("reader"));
		click(list, R.id.write_btn);
		assertEquals(3, shownRows(list));
		assertEquals(3, server.store.where("comments", c -> Store.is(c, "kind", "comic") && Store.is(c, "bookid", 101)).size());

		tap(list, "这一话画得真不错");
		Activity detail = follow();
		assertEquals("这一话画得真不错", text(detail, R.id.comment_txt));
		((android.widget.EditText) detail.findViewById(R.id.comment_write_content)).setText("同意楼主的看法");
		click(detail, R.id.write_btn);
		assertEquals(1, shownRows(detail));
		assertEquals(1, server.store.where("comments", c -> c.get("parent").getAsInt() > 0).size());
		click(detail, R.id.delete_main_comment);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_txt);
		assertEquals(list, returned());
		assertEquals(2, server.store.where("comments", c -> Store.is(c, "kind", "comic") && Store.is(c, "bookid", 101)
				&& c.get("parent").getAsInt() == 0).size());

		tap(list, "作者的话：第4话下周更新");
		detail = follow();
		click(detail, R.id.report_main_comment);
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list), 1);
		assertEquals(1, server.store.table("reports").size());

		pressBack();
		pressBack();
		click(book, R.id.week_txt); // the author's tab
		click(book, R.id.all_author_comment_btn);
		Activity author = follow();
		assertEquals(BookAuthorCommentListActivity.class, author.getClass());
		assertEquals(1, shownRows(author));
	}

	/** J12: the own comment, posted on a book without comments, is opened from the details' preview and deleted: the preview is empty again and shows its tip. */
	@Test
	public void commentDeletedFromThePreviewLeavesIt() throws Exception {
		tap(launchApp(), "猫咪侦探社");
		Activity book = follow();
		click(book, R.id.all_comment_btn);
		Activity list = follow();
		((android.widget.EditText) list.findViewById(R.id.comment_write_content)).setText("侦探猫的推理太妙了");
		click(list, R.id.write_btn);
		assertEquals(list, logIn("reader"));
		click(list, R.id.write_btn);
		assertEquals(book, pressBack());
		ListView preview = (ListView) book.findViewById(R.id.comments_list);
		assertEquals(1, preview.getAdapter().getCount());
		assertFalse(book.findViewById(R.id.commene_tip).isShown());

		tap(book, "侦探猫的推理太妙了"); // the preview's row opens the comment
		Activity detail = follow();
		click(detail, R.id.delete_main_comment);
		click(ShadowDialog.getLatestDialog(), R.id.confirm_txt);
		assertEquals(book, returned());
		assertEquals(0, preview.getAdapter().getCount());
		assertTrue(book.findViewById(R.id.commene_tip).isShown());
	}

	/** J10: a collect tapped without network only warns; with the network back, the next tap collects the book. */
	@Test
	public void collectWorksAgainOnceTheNetworkIsBack() throws Exception {
		tap(launchApp(), "星海少年");
		follow();
		Activity book = logInOnPaidChapter("reader");
		ConnectivityManager network = (ConnectivityManager) book.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null); // offline
		int toasts = ShadowToast.shownToastCount();
		click(book, R.id.storebtn);
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the network warning
		assertFalse(((CheckedTextView) book.findViewById(R.id.storebtn)).isChecked());

		shadowOf(network).setActiveNetworkInfo(online); // online again
		click(book, R.id.storebtn);
		assertTrue(((CheckedTextView) book.findViewById(R.id.storebtn)).isChecked());
		assertEquals(1, server.store.where("collects", c -> Store.is(c, "key", "1:101")).size());
	}
}
