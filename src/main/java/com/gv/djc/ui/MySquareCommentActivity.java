/*
 * Two-page comment screen with one fragment per page from FragmentFactory, a tab row, a sliding
 * indicator under the tabs, and a red badge per tab. Tab clicks go through selectTab, and page
 * swipes reach slideIndicatorTo through TabPageChangeListener. Both animate the indicator from the
 * old tab's center to the new one. Fragments report new or unread items through the two listener
 * interfaces, which toggle the badges. The indicator is first placed by moveIndicatorTo when the
 * window gains focus; until then selectedTab is -1 and slideIndicatorTo does nothing.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;

import common.viewpagerindicator.TouchViewPager;

public class MySquareCommentActivity extends android.support.v4.app.FragmentActivity 
								implements MyCommentReplyFragment.UnreadStateListener, MyWorkCommentFragment.CommentStateListener {
	
	/**
	 * Sizes both tabViews and the pager.
	 */
	private static final int PAGE_COUNT = 2;
	
	private ImageView commentRedPoint;
	private ImageView aboutRedPoint;
	private TouchViewPager viewPager;
	private CommentPagerAdapter pagerAdapter;
	
	private ImageView indicatorImage;
	private int selectedIndex = 0;
	private View[] tabViews = new View[PAGE_COUNT];
	/**
	 * -1 until the indicator is first positioned; onWindowFocusChanged and slideIndicatorTo both
	 * test for it.
	 */
	private int selectedTab = -1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_square_comment);
		
		commentRedPoint = (ImageView)findViewById(R.id.comment_redpoint);
		aboutRedPoint = (ImageView)findViewById(R.id.about_redpoint);
		commentRedPoint.setVisibility(View.GONE);
		aboutRedPoint.setVisibility(View.GONE);
		
		viewPager = (TouchViewPager)findViewById(R.id.pagerSc);
		pagerAdapter = new CommentPagerAdapter(getSupportFragmentManager());
		
		TextView backBtn = (TextView) findViewById(R.id.title_txt);
		backBtn.setText(R.string.comment_square_txt);
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySquareCommentActivity.this.finish();
			}
		});
		
		TextView commentTxt = (TextView) findViewById(R.id.comment_txt);
		RelativeLayout commentLayout = (RelativeLayout)findViewById(R.id.comment_layout);
		// A tab's index in tabViews equals its pager position.
		tabViews[0] = commentLayout;
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(0, true);
			}
		});
		
		TextView aboutTxt = (TextView) findViewById(R.id.aboutme_txt);
		RelativeLayout aboutLayout = (RelativeLayout)findViewById(R.id.about_layout);
		tabViews[1] = aboutLayout;
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab(1, true);
			}
		});
		
		indicatorImage = (ImageView)findViewById(R.id.imgTransTab);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
	}
	
	public void setCommentRedPoint(boolean newComment) {
		if (newComment) {
			commentRedPoint.setVisibility(View.VISIBLE);
		} else {
			commentRedPoint.setVisibility(View.GONE);
		}
	}
	
	public void setAboutRedPoint(boolean newAbout) {
		if (newAbout) {
			aboutRedPoint.setVisibility(View.VISIBLE);
		} else {
			aboutRedPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * The work-comment fragment's state drives the comment badge.
	 */
	@Override
	public void onStateChanged(boolean hasNew) {
		setCommentRedPoint(hasNew);
	}

	/**
	 * The reply fragment's unread state drives the about badge.
	 */
	@Override
	public void onUnreadStateChanged(boolean hasUnread) {
		setAboutRedPoint(hasUnread);
		
	}
	
	/**
	 * With userAction true the pager also moves. When the page changes, onPageSelected calls
	 * slideIndicatorTo again with the same index, so from and to are equal and the indicator stays
	 * put.
	 */
	private void selectTab(int tabIndex, boolean userAction) {
		slideIndicatorTo(tabIndex);
		if (userAction)
			viewPager.setCurrentItem(tabIndex);
	}
	
	private class CommentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		
		public CommentPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 produce a fragment, which is why getCount must stay at
			// PAGE_COUNT.
			return FragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Swipe path: the pager is already on index, so only the indicator moves.
			slideIndicatorTo(index);
		}
		
	}
	private static class FragmentFactory {
		
		public static Fragment createFragment(int pagerIndex) {
			// Index 0 gives the work-comment fragment and 1 the reply fragment; any other index
			// returns null.
			BaseFragment fragment = null;
			
			switch(pagerIndex) {
			case 0:
				fragment = MyWorkCommentFragment.newInstance("");
				break;
			case 1:
				fragment = MyCommentReplyFragment.newInstance("");
				break;
				
			}
			
			return fragment;
		}
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus){
			// Only the first focus gain positions the indicator, since afterward selectedTab is no
			// longer -1.
			if(selectedTab == -1){
				moveIndicatorTo(0);
			}
		}
	}

	/**
	 * Starts from the indicator's current left edge and centers it under the tab: toX = tab left +
	 * tab width/2 - indicator width/2, so a tab at 0 that is 200 wide with a 40-wide indicator
	 * gives 80. setFillAfter keeps the translated position after the animation ends.
	 */
	protected void moveIndicatorTo(int index) {
		View view = tabViews[index];
		int fromX = indicatorImage.getLeft();
		int toX = view.getLeft() +
				view.getWidth() / 2 - indicatorImage.getWidth() / 2;
		
		TranslateAnimation trans = new TranslateAnimation(fromX, toX, 0, 0);
		trans.setDuration(100);
		trans.setFillAfter(true);
		
		indicatorImage.startAnimation(trans);
		
		selectedTab = index;

		if (viewPager.getCurrentItem() != index) {
		}
	}

	/**
	 * Moves between tab centers: from tab 0 (left 0, width 200) to tab 1 (left 200, width 200)
	 * with a 40-wide indicator, fromX is 80 and toX is 280.
	 */
	private void slideIndicatorTo(int index) {
		View view = tabViews[index];
		// Does nothing before moveIndicatorTo has run, because there is no former tab to start
		// from.
		if (selectedTab == -1)
			return;
		View formerView = tabViews[selectedTab];
		
		int fromX = formerView.getLeft() +
				formerView.getWidth() / 2 - indicatorImage.getWidth() / 2;
		int toX = view.getLeft() +
				view.getWidth() / 2 - indicatorImage.getWidth() / 2;
		
		TranslateAnimation trans = new TranslateAnimation(fromX, toX, 0, 0);
		trans.setDuration(100);
		trans.setFillAfter(true);
		
		indicatorImage.startAnimation(trans);
		
		selectedTab = index;
	}
}
