/*
 * Home page fragment with three tabs above a TouchViewPager of child fragments, and an indicator
 * image that slides under the selected tab. Tab clicks and page swipes both go through
 * moveIndicatorTo, which animates from selectedTab to the new tab and then records it as
 * selectedTab. onCreateView builds the views and tab holders, onActivityCreated attaches the
 * adapter and listeners and sets selectedTab to the first tab, and the first pre-draw places the
 * indicator once the tabs have real widths. Events from the pager's bottom bar listener and from
 * tab clicks are passed on to the MainUI activity through onRedPointUpdated.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import common.viewpagerindicator.TouchViewPager;

public class FragmentHomePage extends BaseFragment {
	/**
	 * The array length sets the page count, and its order matches the factory positions 0 to 2 and
	 * the tabs array.
	 */
	private static final String [] TAB_TITLES = new String[] { "推荐", "分类", "排行" };
	static boolean sInitialized = false;
	
	protected ImageButton searchButton;
	
	private TouchViewPager pager = null;
	private HomePagerAdapter pagerAdapter = null;
	
	/**
	 * Index i holds the tab for pager position i; onPageSelected and TabClickListener both rely on
	 * this match.
	 */
	private TabHolder[] tabs = new TabHolder[3];
	/**
	 * The tab the indicator currently sits under; moveIndicatorTo reads it as the animation start,
	 * so it must be set (in onActivityCreated) before the first move.
	 */
	private TextView selectedTab = null;
	private ImageView indicatorImage = null;
	
	boolean firstLayoutDone = false;
	ViewTreeObserver treeObserver;

	private int selectedIndex;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentHomePage");
		final View view = inflater.inflate(R.layout.fragmenthomepage, container, false);
		pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
		pager = (TouchViewPager)view.findViewById(R.id.pagerSc);
		pager.setOnShowHiddenBottomBarListerner(new TouchViewPager.OnShowHiddenBottomBarListener() {
			
			@Override
			public void onShowHiddenBottomBar(Boolean enable) {
				// Only the first two pages pass the event on to the activity; on the third page it
				// is ignored.
				if(pager.getCurrentItem() == 0 || pager.getCurrentItem() == 1){
					((MainUI)getActivity()).onRedPointUpdated(enable);
				}
			}
		});
		tabs[0] = new TabHolder();
		tabs[0].tabId = R.id.txtRecommend;
		tabs[0].tabView = (TextView) view.findViewById(tabs[0].tabId);
		
		tabs[1] = new TabHolder();
		tabs[1].tabId = R.id.txtCategory;
		tabs[1].tabView = (TextView) view.findViewById(tabs[1].tabId);
		
		tabs[2] = new TabHolder();
		tabs[2].tabId = R.id.txtRank;
		tabs[2].tabView = (TextView) view.findViewById(tabs[2].tabId);

		indicatorImage = (ImageView) view.findViewById(R.id.imgTransTab);
				
		searchButton = (ImageButton) view.findViewById(R.id.main_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchContentActivity.class);
				AppUtils.openActivity(getActivity(), SearchContentActivity.class,
						intent);
			}
		});
		treeObserver = view.getViewTreeObserver();
		// Place the indicator under the first tab once the tabs have been measured
		treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// This runs on the first pre-draw, moves the indicator once and then removes
				// itself. Returning true lets the frame draw.
				if(!firstLayoutDone) {
					// Before layout the tab widths are zero; at the first pre-draw they are
					// measured, so this call gives the indicator the first tab's real width and
					// position.
					moveIndicatorTo(tabs[0].tabView);
					firstLayoutDone = true;
				}
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A limit of 2 with three pages keeps all pages alive, so their fragments are not torn
		// down when swiping between the two ends.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(pagerAdapter);	
		pager.setOnPageChangeListener(new PageChangeListener());
		TabClickListener tabClickListener = new TabClickListener();
		for(int i = 0, count = tabs.length; i < count; i++) {
			tabs[i].tabView.setOnClickListener(tabClickListener);
		}
		selectedTab = tabs[0].tabView;
		pager.setCurrentItem(0);
		super.onActivityCreated(savedInstanceState);
	}
	private class HomePagerAdapter extends FragmentPagerAdapter {
		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		Fragment currentFragment;
		PageFragmentFactory fragmentFactory = new PageFragmentFactory();
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when its fragment manager has no fragment for
			// the position yet; positions outside 0 to 2 would get null from the factory, but
			// getCount keeps positions inside that range.
			return fragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array.
			return TAB_TITLES[position % TAB_TITLES.length];
		}
		
		public Fragment getCurrentFragment() {
			return currentFragment;
		}
		
		// Remembers the fragment of the page currently shown
		@Override
		public void setPrimaryItem(ViewGroup cont, int pos, Object obj) {
			// The pager calls this with the page it is showing, so currentFragment tracks that
			// page; it stays null until the first call.
			currentFragment = (Fragment) obj;
			super.setPrimaryItem(cont, pos, obj);
		};
	}
	
	public class PageFragmentFactory {
		public Fragment createFragment(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0: {
				fragment = RecommendFragment.newInstance("Recommend");
				break;
			}
			case 1: {
				fragment = CategoryFragment.newInstance("Category");
				break;
			}
			case 2: {
				fragment = RankLabelFragment.newInstance("Rank");
				break;
			}
			default:
				break;
			}
			return fragment;
		}
	}
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Fragment fragment = pagerAdapter.getCurrentFragment();
			// While the category page is current, any scroll clears its pressed state.
			if (fragment instanceof CategoryFragment) {
				((CategoryFragment) fragment).clearPressed();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The indicator is moved, then performClick on the matching tab runs TabClickListener,
			// which moves it again (now from that same tab), sets the already current item and
			// notifies the activity.
			moveIndicatorTo(tabs[position].tabView);
			for(int i = 0, count = tabs.length; i < count; i++) {
				if(i == position) {
					tabs[i].tabView.performClick();
				}
			}

		}
	}
	
	private void moveIndicatorTo(TextView selected) {
		ViewGroup.LayoutParams layoutParams = indicatorImage.getLayoutParams();
		// The width is copied from the tab the indicator is leaving, before selectedTab is updated
		// at the end of this method.
		layoutParams.width = selectedTab.getWidth();
		indicatorImage.setLayoutParams(layoutParams);
		// The half-width terms cancel, so each value is the tab's left edge; e.g. left 120 and
		// width 100 give 120 + 50 - 50 = 120.
		int fromX = selectedTab.getLeft() + selectedTab.getWidth() /2 - selectedTab.getWidth() /2;
		int toX = selected.getLeft() + selected.getWidth() / 2 - selected.getWidth()/2;
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		anim.setDuration(100);
		// A TranslateAnimation does not move the view's layout position, so fillAfter keeps the
		// indicator drawn at the end point once the 100 ms animation ends.
		anim.setFillAfter(true);
		indicatorImage.startAnimation(anim);				
		// Updated last so the next move starts from this tab.
		selectedTab = selected;
	}
	
	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for(int i = 0, count = tabs.length; i < count; i++) {
				// The clicked view is matched by its id against the stored tab ids; break stops at
				// the first match.
				if(tabs[i].tabId == v.getId()) {
					moveIndicatorTo(tabs[i].tabView);
					pager.setCurrentItem(i);
					((MainUI)getActivity()).onRedPointUpdated(true);
					break;
				}
			}
		}		
	}
	
	class TabHolder {
		public int tabId;
		public TextView tabView;
	}
}
