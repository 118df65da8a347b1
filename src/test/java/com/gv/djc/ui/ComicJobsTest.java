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
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.ScrollImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4-J12: the comic side, from the main screen's comic tab. */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest extends LocalServerTest {

	private MainUI openMain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		chooseLanguage(context, LanguageActivity.CHINESE);
		MainUI main = (MainUI) launch(new Intent(context, MainUI.class));
		settle(2);
		return main;
	}

	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened from " + from, next);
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
}
