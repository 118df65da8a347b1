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
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.imagepages.ImagePagerActivity;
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
		mainScreen = Robolectric.buildActivity(MainUI.class, new Intent(context, MainUI.class)).setup();
		settle(2);
		return mainScreen.get();
	}

	/**
	 * Leaves the main screen as the system does (pause, stop), and then also stills its banners:
	 * their timer thread outlives the test and would scroll a gallery whose fling never ends while
	 * the test clock stands still (Robolectric's paused looper).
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
			((GuideGallery) view).setAdapter(null);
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
}
