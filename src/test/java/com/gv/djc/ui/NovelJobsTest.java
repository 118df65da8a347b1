package com.gv.djc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gv.app.LocalServerTest;
import com.gv.app.R;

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
		return main;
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
		dump(week.getWindow().getDecorView(), "");

		home.findViewById(R.id.hotTopicImg).performClick();
		Activity topic = next(main);
		assertEquals(NovelTopicinfoActivity.class, topic.getClass());
		dump(topic.getWindow().getDecorView(), "");

		main.findViewById(R.id.txtRank).performClick();
		settle(1);
		ListView ranks = (ListView) home.findViewById(R.id.fragment_novel_rank_listview);
		assertEquals(2, ranks.getAdapter().getCount());
		ranks.getAdapter().getView(0, null, ranks).findViewById(R.id.novel_rank_item_content).performClick();
		Activity rank = next(main);
		assertEquals(NovelRankDetailActivity.class, rank.getClass());
		dump(rank.getWindow().getDecorView(), "");
	}

	@Test
	public void explore() throws Exception {
		MainUI main = openNovelTab();
		dump(main.findViewById(R.id.tab_novel_home), "");
	}
}
