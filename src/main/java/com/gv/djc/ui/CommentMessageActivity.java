/*
 * Hosts two swipeable fragment pages, BookCommentFragment and MyCommentFragment, with two tab
 * labels and a sliding indicator image. Tab taps and page swipes both go to slideIndicator, which
 * animates the indicator from the centre of the current tab to the centre of the new one. The
 * indicator is first placed only on window focus, once tab positions are laid out. Until
 * moveIndicator sets currentTab, slideIndicator does nothing.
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

public class CommentMessageActivity extends FragmentActivity  {

	private static final int PAGE_COUNT = 2;
	private TouchViewPager pager;
	private ImageView indicator;
	private TabsAdapter pagerAdapter;
	private int tabIndex = 0;
	private TextView[] tabViews = new TextView[PAGE_COUNT];
	/**
	 * -1 until the indicator is first placed; slideIndicator ignores calls while it is -1.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_message);

		pagerAdapter = new TabsAdapter(getSupportFragmentManager());

		pager = (TouchViewPager) findViewById(R.id.pagerSc);

		TextView nailTxt = (TextView) findViewById(R.id.title_txt);
		nailTxt.setText(R.string.comment_message);

		RelativeLayout back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentMessageActivity.this.finish();
			}
		});

		tabViews[0] = (TextView) findViewById(R.id.comment_txt);
		tabViews[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0, true);
			}
		});

		tabViews[1] = (TextView) findViewById(R.id.aboutme_txt);
		tabViews[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1, true);
			}
		});

		indicator = (ImageView) findViewById(R.id.imgTransTab);

		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new PageChangeListener());

	}

	/**
	 * With jumpTo true the pager also moves; its page-change callback then calls slideIndicator
	 * again with the same index, which animates from and to the same spot.
	 */
	private void selectTab(int index, boolean jumpTo) {
		slideIndicator(index);
		if(jumpTo) {
			pager.setCurrentItem(index);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) {
			// Only the first focus gain places the indicator at tab 0; by then the views have been
			// laid out, so getLeft and getWidth return real values.
			if(currentTab == -1) {
				moveIndicator(0);
			}
		}
	}
	
	protected void moveIndicator(int index) {
		TextView tab = tabViews[index];
        int left = tab.getLeft();
		// Centres the indicator under the tab: tab left 100, tab width 200 and indicator width 40
		// give 100 + 100 - 20 = 180.
		int indX = left + tab.getWidth()/2 - indicator.getWidth()/2;
		int preLeft = indicator.getLeft();
		TranslateAnimation ta = new TranslateAnimation(preLeft, indX, 0, 0);
		ta.setDuration(100);
		ta.setFillAfter(true);
		indicator.startAnimation(ta);
		currentTab = index;
		if(pager.getCurrentItem() != index){
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			slideIndicator(index);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
	
	private void slideIndicator(int index) {
		TextView tab = tabViews[index];
		if(currentTab != -1) {
	        TextView pre = tabViews[currentTab];
	        int left = pre.getLeft();
			// Start and end are both tab centres, so the indicator slides between them, and
			// fillAfter keeps it at the new tab.
			int preX = left + pre.getWidth()/2 - indicator.getWidth()/2;
			
	        int left2 = tab.getLeft();
			int indX = left2 + tab.getWidth()/2 - indicator.getWidth()/2;
			TranslateAnimation ta = new TranslateAnimation(preX, indX, 0, 0);
			ta.setDuration(100);
			ta.setFillAfter(true);
			indicator.startAnimation(ta);
			currentTab = index;
		}
	}

	private class TabsAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PagerFragments.createFragment(position);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	private static class PagerFragments {

		/**
		 * Positions other than 0 and 1 return null; getCount returns 2, so the pager asks only for
		 * those two.
		 */
		public static Fragment createFragment(int index) {
			BaseFragment frag = null;

			switch (index) {
			case 0:
				frag = BookCommentFragment.newInstance("CommentFragment","");
				break;
			case 1:
				frag = MyCommentFragment.newInstance("AboutmeFragment","");
				break;
			default:
				break;
			}

			return frag;
		}

	}

}
