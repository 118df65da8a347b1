/*
 * Hosts the novel bookshelf: a two-page pager of collected books and reading history, under a tab
 * strip whose arrow slides to the selected tab. The pages the pager actually builds are captured
 * in tabs as they are instantiated. applyDeleteState and refreshTab act only on those stored
 * fragments and skip a slot that is still null. Swipes and tab clicks reach
 * NovelShelfPageListener, which resets delete mode, tells the host activity through
 * NovelShelfListener and reloads the page if BookCollectManager has not flagged it. Every finished
 * pager update also calls refreshCurrentTab, so the first real load happens once the pages exist.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;

import common.viewpagerindicator.TouchViewPager;

public class FragmentNovelBookShelf extends BaseFragment {
    
    interface NovelShelfListener {
        
        void onDeleteStateChanged(boolean mode);
    }
    
    private class NovelShelfPagerAdapter extends FragmentPagerAdapter {
        
        public NovelShelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int num) {
            return NovelTabFragmentFactory.createTabFragment(num);
        }

        /**
         * Whether the fragment is new or restored by the fragment manager, it is stored in tabs
         * and given whatever the edit listener fields hold at that moment. Those fields are
         * assigned in onActivityCreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int num) {
            Fragment fragment = (Fragment) super.instantiateItem(container, num);
            tabs[num] = fragment;
            if (fragment instanceof NovelCollectFragment) {
                ((NovelCollectFragment) fragment).setEditListener(collectEditListener);
            } else if (fragment instanceof NovelHistoryFragment) {
                ((NovelHistoryFragment) fragment).setEditStartListener(historyEditListener);
            }
            return fragment;
        }

        /**
         * Runs after each pager update pass, once instantiateItem has filled tabs, so
         * refreshCurrentTab can reach a stored fragment. The loaded flag keeps repeated passes
         * from reloading.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            refreshCurrentTab();
        }
    }
    
    private static class NovelTabFragmentFactory {
        
        /**
         * Position 0 gives the collect fragment, 1 gives the history fragment, and anything else
         * gives null.
         */
        public static Fragment createTabFragment(int num) {
            BaseFragment fragment = null;
            switch (num) {
                case 0:
                    fragment = NovelCollectFragment.newInstance("FragmentNovelCollect");
                    break;
                case 1:
                    fragment = NovelHistoryFragment.newInstance("History");
                    break;
            }
            return fragment;
        }
    }
    
    private class NovelShelfPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            
            // Position 0 stores BookCollectManager.COLLECT_TAB as the index, while position 1
            // stores 1. applyDeleteState and refreshCurrentTab match selectedIndex against 0 and
            // 1.
            if (position == 0) {
                selectedIndex = BookCollectManager.COLLECT_TAB;
                deleteChecked = false;
                applyDeleteState();
                moveArrowTo(favorLayout);
            } else if (position == 1) {
                selectedIndex = 1;
                deleteChecked = false;
                applyDeleteState();
                moveArrowTo(historyLayout);
            }

            if (shelfListener != null) {
                shelfListener.onDeleteStateChanged(false);
            }
            // Delete mode is cleared and pushed again before the newly selected page is reloaded.
            resetDeleteState();
            refreshTab(position);
        }
    }
    
    private TouchViewPager pager = null;
    private NovelShelfPagerAdapter adapter = null;
    /**
     * Indexed by page position and filled only by instantiateItem, so a slot stays null until the
     * pager builds that page.
     */
    private final Fragment[] tabs = new Fragment[2];
    /**
     * Created in onActivityCreated and handed to each page in instantiateItem.
     */
    private NovelCollectFragment.EditStartListener collectEditListener;
    private NovelHistoryFragment.OnEditStartListener historyEditListener;
    private ImageView arrow = null;
    private TextView favorImg;
    private TextView favorHistory;
    private View favorLayout;
    private View historyLayout;
    private View currentTab = null;
    private int selectedIndex = 0;
    private boolean deleteChecked = false;
    public NovelShelfListener shelfListener;

    public void setDeleteChecked(boolean deleteChecked) {
        this.deleteChecked = deleteChecked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        this.setPageName("FragmentNewBookShelf");
        // With attachToRoot false, inflate returns the inflated layout, which the lookups below use
        // and which is returned as the fragment view.
        View view = inflater.inflate(R.layout.fragment_novel_shelf, container, false);
        
        adapter = new NovelShelfPagerAdapter(this.getChildFragmentManager());

        favorImg = (TextView) view.findViewById(R.id.favor_img);
        favorHistory = (TextView) view.findViewById(R.id.favor_history);
        pager = (TouchViewPager) view.findViewById(R.id.pagerNovelBookShelf);
        arrow = (ImageView) view.findViewById(R.id.bookshelf_arrow);
        favorLayout = view.findViewById(R.id.favor_layout);
        historyLayout = view.findViewById(R.id.history_layout);
        
        // Keep placing the arrow under the current tab until it has actually moved
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
            @Override
            public boolean onPreDraw() {
                // Before layout all widths are 0, so moveArrowTo computes a start of 0 and leaves
                // arrowAnimated false. Each pre-draw pass retries until a nonzero start sets the
                // flag.
                if (!arrowAnimated) {
                    moveArrowTo(currentTab);
                }
                if (arrowAnimated) {
                    arrow.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        
        return view;
    }
    
    boolean arrowAnimated = false;
    protected boolean listenersRegistered;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement NovelShelfListener, or the cast throws
        // ClassCastException.
        shelfListener = (NovelShelfListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns false without loading when the current page has not been instantiated yet.
        refreshCurrentTab();
        this.resetDeleteState();
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A limit of 2 keeps both pages alive once they are created.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new NovelShelfPageListener());
        
        favorLayout.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveArrowTo(favorLayout);
                    pager.setCurrentItem(0);
                }
                
            }
        );
        
        historyLayout.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveArrowTo(historyLayout);
                    pager.setCurrentItem(1);

                }
                
            }
        );
        
        // When a page starts editing, the host is told delete mode is on and the flag is set,
        // without calling applyDeleteState.
        collectEditListener = (new NovelCollectFragment.EditStartListener() {
			
			@Override
			public void onEditStarted() {
                shelfListener.onDeleteStateChanged(true);
                deleteChecked = true;				
			}
		});
        
        historyEditListener = (new NovelHistoryFragment.OnEditStartListener() {
			
			@Override
			public void onEditStart() {
                shelfListener.onDeleteStateChanged(true);
                deleteChecked = true;				
			}
		});
        
        // currentTab is first assigned here. moveArrowTo reads it, so the pre-draw listener and
        // the tab clicks depend on this having run.
        selectedIndex = 0;
        pager.setCurrentItem(0);
        currentTab = favorLayout;
        
        refreshTab(selectedIndex);
    }
    
    public void resetDeleteState() {
        this.deleteChecked = false;
        this.applyDeleteState();
    }
    
    public void enterDeleteMode() {
        this.deleteChecked = true;
        this.applyDeleteState();
    }
    
    /**
     * Pushes the flag only to a stored page; a page not yet instantiated, or an index other than 0
     * or 1, is skipped.
     */
    protected void applyDeleteState() {
        switch (this.selectedIndex) {

            case 0:
            	if (tabs[0] != null) {
            	    ((NovelCollectFragment) tabs[0]).setEditMode(deleteChecked);
            	}
            	break;
                
            case 1:
            	if (tabs[1] != null) {
            	    ((NovelHistoryFragment) tabs[1]).setEditMode(deleteChecked);
            	}
                break;
        }
    }

    public void onTabClicked(int id) {
        switch (id) {

            case R.id.tab_bookshelfLayout:
                Log.d(pageName, "tab_bookshelfLayout");
                return;
        }

    }

    protected boolean isDeleteChecked() {
        return deleteChecked;
    }
    
    /**
     * Does nothing when delete mode is off; otherwise it clears the flag and applies false to the
     * current page.
     */
    public void cancelDeleteIfChecked() {
        if (isDeleteChecked()) {
            setDeleteChecked(false);
            resetDeleteState();
        }
    }

    public boolean refreshCurrentTab() {
        return refreshTab(selectedIndex);
    }

    /**
     * BookCollectManager.isFlag is checked before the bounds and null checks. A page is loaded
     * only when it is unflagged, in range and stored, and it is flagged only when its load returns
     * true. Example: num 1 before the history page exists returns false and leaves the flag unset,
     * so a later finishUpdate can still load it.
     */
    protected boolean refreshTab(int num) {
        boolean success = false;

        if (!BookCollectManager.isFlag(num) && num >= 0 && num < tabs.length && tabs[num] != null) {
            Fragment tab = tabs[num];
            
            switch (num) {

                case 0:
                    success = ((NovelCollectFragment)tab).refresh();
                    break;
                    
                case 1:
                    success = ((NovelHistoryFragment)tab).loadHistory();
                    break;
            }

            if (success) {
                BookCollectManager.setFlag(num, true);
            }
        }

        return success;
    }
    
    /**
     * Centers the arrow on a tab with left + width/2 - arrowWidth/2 and slides it for 100 ms from
     * currentTab's center to the center of location. Example: tabs at left 0 and 300, each 300
     * wide, with an arrow 30 wide, give start 135 and end 435.
     */
    private void moveArrowTo(View location) {
        int start = currentTab.getLeft() + currentTab.getWidth() / 2 - arrow.getWidth() / 2;
        int end = location.getLeft() + location.getWidth() / 2 - arrow.getWidth() / 2;//位移移动
        TranslateAnimation translateAnimation = new TranslateAnimation(start, end, 0, 0);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);// true:图片停在动画结束位置
        arrow.startAnimation(translateAnimation);//开始动画
        currentTab = location;
        // A zero start, as before layout, keeps the pre-draw retries going.
        if (start != 0) {
            arrowAnimated = true;
        }
        // Any location other than favorLayout highlights the history label.
        if (location == favorLayout) {
            favorImg.setTextColor(this.getResources().getColor(R.color.new_homepage_title_more));
            favorHistory.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            
        } else {
            favorImg.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorHistory.setTextColor(this.getResources().getColor(R.color.new_homepage_title_more));
        }
    }
}
