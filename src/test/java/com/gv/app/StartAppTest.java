package com.gv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.gv.djc.ui.FragmentHomePage;
import com.gv.djc.ui.FragmentMine;
import com.gv.djc.ui.FragmentNewSquare;
import com.gv.djc.ui.MainUI;
import com.gv.djc.ui.NovelFragment;
import com.gv.djc.ui.PointStoreFragment;
import com.gv.sdk.GameViewSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1, J3: the launcher's start-up work, the main screen's tabs and bar, and its back key. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends LocalServerTest {

	private static final int[] TABS = { R.id.tab_home, R.id.tab_novel_home, R.id.tab_square, R.id.tab_point, R.id.tab_mine };

	@Test
	public void j1_j3_launcherStartsTheSdkAndOpensTheMainScreenWithItsFiveTabs() throws Exception {
		MainUI main = launchApp();
		assertNotNull(GameViewSDK.getInstance()); // the splash's start-up work set the SDK up
		Class<?>[] pages = { FragmentHomePage.class, NovelFragment.class, FragmentNewSquare.class,
				PointStoreFragment.class, FragmentMine.class };
		for (int tab = TABS.length - 1; tab >= 0; tab--) {
			openTab(main, tab);
			assertTrue(pages[tab].isInstance(main.getSupportFragmentManager().findFragmentById(TABS[tab])));
			for (int other = 0; other < TABS.length; other++) {
				assertEquals(other == tab, main.findViewById(TABS[other]).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void j3_swipesHideAndShowTheTabBarAndTheBackKeyAsksTheTabFirstThenExits() throws Exception {
		MainUI main = launchApp();
		View bar = main.findViewById(android.R.id.tabs);
		View pager = main.findViewById(R.id.pagerSc);
		swipe(pager, 120, 20); // up: the bar hides
		assertEquals(View.GONE, bar.getVisibility());
		swipe(pager, 20, 120); // down: it shows again
		assertEquals(View.VISIBLE, bar.getVisibility());
		swipe(pager, 120, 20);
		openTab(main, 3); // another tab always shows the bar
		assertEquals(View.VISIBLE, bar.getVisibility());

		// the points store followed a link in its page: back goes back in the page, not out of the app
		WebView store = (WebView) main.findViewById(R.id.pointstore_webview);
		shadowOf(store).pushEntryToHistory(shadowOf(store).getLastLoadedUrl());
		shadowOf(store).pushEntryToHistory("http://main.service.example/shop/item");
		assertEquals(main, pressBack());
		assertFalse(main.isFinishing());
		assertFalse(store.canGoBack());
		pressBack();
		assertTrue(main.isFinishing());
	}

	private static void swipe(View v, float fromY, float toY) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
		settle(1.5); // the page's fling ends
	}
}
