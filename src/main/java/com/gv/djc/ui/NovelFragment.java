/*
 * Hosts four novel pages in a swipeable pager, with a row of tab labels and a sliding indicator
 * image under the selected label. onCreateView inflates the views, fills tab slots 1 to 3 and adds
 * a pre-draw hook that places the indicator once the tabs have a width; onActivityCreated then
 * attaches the adapter and listeners and opens page 1. Tab taps and page changes both go through
 * moveIndicator, which keeps selectedTab as the indicator's current spot. Pages come from
 * FragmentFactory by position, and the adapter remembers the page on screen so scrolling can clear
 * a CategoryFragment's pressed state.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 *小说页面
 */
public class NovelFragment extends BaseFragment{

    /**
     * Page titles in pager order; their count sets the number of pages, and indexes in tabs match
     * these.
     */
    private final static String tabTitles[] = new String[] { "日更", "推荐", "分类", "排行" };
    private TouchViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Index equals page position; the loops and the page handler over it skip null entries.
     */
    private TabHolder tabs[] = new TabHolder[4];
    /**
     * Tab the indicator currently sits under; moveIndicator animates from it and then replaces it.
     */
    private TextView selectedTab = null;
    private ImageView indicator = null;
    protected ImageButton searchButton;
    ViewTreeObserver treeObserver;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        super.setPageName("FragmentNovel");
        View v = inflater.inflate(R.layout.fragment_fragment_novel, container, false);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (TouchViewPager) v.findViewById(R.id.novelpagerSc);
        viewPager.setOnShowHiddenBottomBarListerner(new TouchViewPager.OnShowHiddenBottomBarListener() {
            @Override
            public void onShowHiddenBottomBar(Boolean isNeedShow) {
                // Bottom-bar show/hide requests reach the host activity only on pages 0 and 1; the
                // cast requires that activity to be MainUI.
                if (NovelFragment.this.viewPager.getCurrentItem() == 0 || NovelFragment.this.viewPager.getCurrentItem() == 1) {
                    MainUI mainUI = (MainUI) NovelFragment.this.getActivity();
                    mainUI.onRedPointUpdated(isNeedShow);
                }
            }
        });
        // Novel tabs; slot 0 has no tab view
        tabs[1]=new TabHolder();
        tabs[1].resId=R.id.txtRecommend;
        tabs[1].tabView=(TextView) v.findViewById(tabs[1].resId);
        
        tabs[2]= new TabHolder();
        tabs[2].resId=R.id.txtCategory;
        tabs[2].tabView= (TextView) v.findViewById(tabs[2].resId);
        
        tabs[3]=new TabHolder();
        tabs[3].resId=R.id.txtRank;
        tabs[3].tabView=(TextView) v.findViewById(tabs[3].resId);

        indicator = (ImageView) v.findViewById(R.id.imgTransTab);
        
        
        searchButton = (ImageButton) v.findViewById(R.id.main_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),
						NovelSearchContentActivity.class);
				AppUtils.openActivity(getActivity(),
						NovelSearchContentActivity.class, intent);
				
			}
		});
        // The hook retries moveIndicator before each frame until the selected tab has been
        // measured, then removes itself. selectedTab is set in onActivityCreated before the first
        // draw, so the first move goes from tab 1 to tab 1, which only sizes and places the
        // indicator.
        treeObserver = v.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if(!indicatorPositioned){
             indicatorPositioned=moveIndicator(tabs[1].tabView);   
				}
				if(indicatorPositioned){
					indicator.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}  
		});
            return v;
           

        
    }
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  

        // A limit of 3 keeps the other three pages alive next to the current one, so all four stay
        // in memory.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeHandler());
       
        TabClickListener tabClickListener = new TabClickListener();
        int count = tabs.length;
        for (int i = 0; i < count; i++) {
            if (tabs[i] != null) {
                tabs[i].tabView.setOnClickListener(tabClickListener);
            }
        }       
        // selectedTab is set before switching to page 1 so moveIndicator always has a starting
        // tab; a call made before layout returns false and leaves the work to the pre-draw hook.
        selectedTab = tabs[1].tabView;
        viewPager.setCurrentItem(1);

      }

    /**
     * 移动指示器到目标标签
     * @param target 目标标签
     * @return 选中标签尚未测量宽度时返回false
     */
    boolean  indicatorPositioned= false;
    /**
     * Because w/2 - w/2 is zero, both positions reduce to the tab's left edge: moving from a tab
     * at left 0 to one at left 180 slides from 0 to 180 in 100 ms, and fillAfter keeps it there.
     * The indicator's width is taken from the tab selected before the move.
     */
    private boolean moveIndicator(TextView target) {

		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		if(selectedTab.getWidth()==0){
			return false;
		}
		params.width = selectedTab.getWidth();
		indicator.setLayoutParams(params);
		int originStartPosition = selectedTab.getLeft() + selectedTab.getWidth()
				/ 2 - (selectedTab.getWidth()) / 2;
		int destinationPosition = target.getLeft() + target.getWidth() / 2
				- (target.getWidth()) / 2;
		TranslateAnimation animation = new TranslateAnimation(originStartPosition,
				destinationPosition, 0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true); 
		indicator.startAnimation(animation);
		selectedTab = target;
		return true;
	}
    @Override
    public void onResume() {

        super.onResume();
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // currentFragment stays null until the adapter's first setPrimaryItem; instanceof then
            // fails and nothing happens.
            Fragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment instanceof CategoryFragment) {
                CategoryFragment fragment = (CategoryFragment) currentFragment;
                fragment.clearPressed();
            }

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 has no tab, so selecting it leaves the indicator where it was.
            if (tabs[position] != null) {
                moveIndicator(tabs[position].tabView);
            }
        }

    }

    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int tabsLength = tabs.length;
            for (int i = 0; i < tabsLength; i++) {
                // The clicked view's id is matched against resId; the matching index is both the
                // tab and the page to show. Each tap also passes true to MainUI.onRedPointUpdated.
                if (tabs[i] != null && tabs[i].resId==view.getId()) {
                    moveIndicator(tabs[i].tabView);
                    viewPager.setCurrentItem(i);
                    MainUI mainUI = (MainUI) NovelFragment.this.getActivity();
                    mainUI.onRedPointUpdated(true);
                    break;
                } 
            }
        }
    }

    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        Fragment currentFragment;

        FragmentFactory fragmentFactory = new FragmentFactory();

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside tabTitles; for positions 0 to 3 it changes
            // nothing.
            return tabTitles[position % (tabTitles.length)];
        }

        @Override
        public int getCount()
        {
            return tabTitles.length;
        }


        public Fragment getCurrentFragment(){
            return currentFragment;
        }


        /**
         * The pager calls this for the page on screen; it is remembered for onPageScrolled.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

    }


    public class FragmentFactory{

        /**
         * Maps each page position to a fragment through that class's newInstance; any position
         * other than 0 to 3 yields null.
         */
        public Fragment createFragment(int position)
        {
            BaseFragment fragment =null;
            switch (position){
                case 0:
                    fragment=EveryDayFragment2.newInstance("novelEveryDay");
                            break;
                case 1:
                    fragment = NovelRecommendFragment.newInstance("novelRecommend");
                            break;
                case 2:
                    fragment = NovelCategoryFragment.newInstance("novelCategory");
                            break;
                case 3:
                    fragment = NovelRankFragment.newInstance("novelRank");
                    break;


            }
            return fragment;

        }

    }
    
    
    /**
     * Pairs a tab's view id with its TextView so clicks can be mapped back to an index.
     */
    class  TabHolder{   
    	public int resId; 
    	public  TextView tabView; 
    }
}
