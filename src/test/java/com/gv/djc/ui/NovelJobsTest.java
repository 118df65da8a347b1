package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.widget.ScrollImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13-J19: the novel side, from the main screen's novel tab. */
@RunWith(RobolectricTestRunner.class)
public class NovelJobsTest extends LocalServerTest {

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

	/** J14: hot keys lead to the search results; a category leads to its books. */
	@Test
	public void novelSearchFindsBooksByKeyAndCategory() throws Exception {
		MainUI main = openNovelTab();
		main.findViewById(R.id.tab_novel_home).findViewById(R.id.main_search_btn).performClick();
		Activity search = next(main);
		assertEquals(NovelSearchContentActivity.class, search.getClass());
		ViewGroup hotKeys = (ViewGroup) search.findViewById(R.id.hotkey_flowlayout);
		assertEquals(3, hotKeys.getChildCount());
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
		dump(tag.getWindow().getDecorView(), "");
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

	static void dump(View v, String ind) {
		if (!(v instanceof ViewGroup) && !(v instanceof TextView && ((TextView) v).getText().length() > 0)) return;
		String s = ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility();
		if (v instanceof TextView) s += " text=" + ((TextView) v).getText();
		System.out.println(s);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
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

	/** J13: the recommend page fills its grids and opens details, "more" lists, the week rank and topics. */
	@Test
	public void novelHomeShowsListsAndOpensThem() throws Exception {
		MainUI main = openNovelTab();
		View home = main.findViewById(R.id.tab_novel_home);
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.edGridView);
		if (grid == null) { android.support.v4.view.ViewPager pg = (android.support.v4.view.ViewPager) home.findViewById(R.id.novelpagerSc); pg.requestLayout(); settle(1); System.out.println("PG " + pg.getChildCount() + " " + pg.isLayoutRequested()+ " " + pg.getWidth() + " " + pg.getCurrentItem() + " " + main.getSupportFragmentManager().getFragments()); pg.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)); System.out.println("PG2 " + pg.getChildCount()); }
		View cell = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		assertEquals("青云志异", ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
		cell.performClick();
		Activity detail = next(main);
		assertEquals(NovelDetailActivity.class, detail.getClass());
		assertEquals("201", bookOf(detail));

		home.findViewById(R.id.edMore).performClick();
		Activity more = next(main);
		assertEquals(NovelRecommendActivity.class, more.getClass());
		assertEquals(3, ((ListView) more.findViewById(R.id.book_list)).getAdapter().getCount());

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
		assertTrue(shows(rank, "城南旧事新编"));
	}

	@Test
	public void explore() throws Exception {
		MainUI main = openNovelTab();
		dump(main.findViewById(R.id.tab_novel_home), "");
	}
}
