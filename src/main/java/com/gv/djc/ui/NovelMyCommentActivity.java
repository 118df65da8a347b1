/*
 * Shows two swipeable pages of comment fragments under a pair of tab labels, with an image
 * indicator that slides beneath the active label. Tab clicks and page swipes both lead to
 * animateIndicatorTo, which slides from the previously selected label to the new one. The first
 * placement of the indicator waits for window focus, because label positions are only known after
 * layout. selectedTab stays -1 until that first placement, and animateIndicatorTo does nothing
 * until then.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;

import common.viewpagerindicator.TouchViewPager;

public class NovelMyCommentActivity extends FragmentActivity {

	protected String TAG = "NovelMyCommentActivity";
	/**
	 * Sizes both tabViews and the adapter's page count, so each page index has a matching label.
	 */
	private static final int PAGE_COUNT = 2;// 页面数

	private int currentTab = 0;
	private TouchViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private ImageView indicator;

	private TextView[] tabViews = new TextView[PAGE_COUNT];
	/**
	 * -1 means the indicator has not been placed yet; moveIndicatorTo sets it on the first window
	 * focus, after which animateIndicatorTo has a previous tab to slide from.
	 */
	private int selectedTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_my_comment);
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager = (TouchViewPager) findViewById(R.id.pagerSc);
		TextView tvTitle = (TextView) findViewById(R.id.title_txt);
		tvTitle.setText("评论消息");
		RelativeLayout layoutLeft = (RelativeLayout) findViewById(R.id.back_layout);
		layoutLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView commentTab = (TextView) findViewById(R.id.comment_txt);
		tabViews[0] = commentTab;
		commentTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0, true);
			}
		});

		TextView aboutTab = (TextView) findViewById(R.id.aboutme_txt);
		tabViews[1] = aboutTab;
		aboutTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1, true);
			}
		});
		
		indicator = (ImageView)findViewById(R.id.imgTransTab);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Keeps the indicator in step with swipes; only onPageSelected reacts, the other two callbacks
	 * are empty.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			animateIndicatorTo(position);
		}
	}
	
	/**
	 * Animates first, then switches the page; when the page actually changes, the pager's
	 * onPageSelected calls animateIndicatorTo again with the same index, which by then equals
	 * selectedTab, so that second animation starts and ends at the same offset.
	 */
	private void selectTab(int i, boolean changePage) {
		animateIndicatorTo(i);

		if (changePage) {
			viewPager.setCurrentItem(i);
		}
	}
	
	/**
	 * Maps a page index to a new fragment: 0 creates a CommentReplyFragment and 1 a
	 * MyCommentFragment2, each with an empty string argument; any other index returns null, and a
	 * page count of 2 keeps the adapter from asking for one.
	 */
	private static class FragmentFactory {
		public static Fragment createFragment(int index) {
			BaseFragment f = null;
			switch (index) {
			case 0:
				f = CommentReplyFragment.newInstance("");
				break;
			case 1:
				f = MyCommentFragment2.newInstance("");
				break;
			default:
				break;
			}
			return f;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain, but only the first one places the indicator, because
		// moveIndicatorTo sets selectedTab.
		if (hasFocus) {
			if (this.selectedTab == -1) {
				moveIndicatorTo(0);
			}
		}
	}

	/**
	 * Starts from the indicator's laid-out left edge rather than from a label, since no tab is
	 * selected yet; fillAfter keeps the indicator at the end position after the 100 ms slide.
	 */
	protected void moveIndicatorTo(int index) {
		TextView tv = tabViews[index];

		int destLeft = tv.getLeft();
		// Centers the indicator under the label, for example a label at left 200 and width 160
		// with a 40-wide indicator gives 200 + 80 - 20 = 260.
		int destLeftOffset = destLeft + tv.getWidth() / 2 - indicator.getWidth() / 2;
		int oldLeft = indicator.getLeft();
		TranslateAnimation ta = new TranslateAnimation(oldLeft, destLeftOffset, 0, 0);
		ta.setDuration(100);
		ta.setFillAfter(true);
		indicator.startAnimation(ta);

		selectedTab = index;

		if (viewPager.getCurrentItem() != index) {
		}
	}

	/**
	 * Slides from the centered offset of the previously selected label, which is where the last
	 * fillAfter animation left the indicator; before the first placement it does nothing and
	 * leaves selectedTab at -1.
	 */
	private void animateIndicatorTo(int index) {
		TextView tv = tabViews[index];

		if (selectedTab != -1) {
			TextView lv = tabViews[selectedTab];

			int oldLeft = lv.getLeft();
			int oldLeftOffset = oldLeft + lv.getWidth() / 2 - indicator.getWidth() / 2;
			int destLeft = tv.getLeft();
			int destLeftOffset = destLeft + tv.getWidth() / 2 - indicator.getWidth() / 2;
			TranslateAnimation ta = new TranslateAnimation(oldLeftOffset, destLeftOffset, 0, 0);
			ta.setDuration(100);
			ta.setFillAfter(true);
			indicator.startAnimation(ta);

			selectedTab = index;
		}

	}

	/**
	 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
	 * position yet, so each factory call builds a fresh fragment.
	 */
	private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return FragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}
}
