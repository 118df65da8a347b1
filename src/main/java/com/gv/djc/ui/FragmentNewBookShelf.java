/*
 * Hosts the comic bookshelf: a four-page pager of favorites, colleagues' favorites, history and
 * downloads, under a tab strip whose arrow slides to the selected tab and whose labels are
 * recolored to match. Tab clicks and page swipes both end in moveArrowTo and ShelfPageListener.
 * The listener records selectedIndex, clears delete mode and asks refreshTab to reload the page
 * unless CollectManager already flags it as loaded. Delete mode is the deleteChecked flag, which
 * applyDeleteState pushes to the selected page; changes are reported to the host activity through
 * ShelfListener. Views are found in onCreateView, but the adapter, click handlers and currentTab
 * are set in onActivityCreated, and moveArrowTo needs currentTab to be set first.
 */
package com.gv.djc.ui;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.CallbackRegistry;
import com.gv.djc.util.FileUtils;

import common.viewpagerindicator.TouchViewPager;

public class FragmentNewBookShelf extends BaseFragment {
    
    /**
     * Implemented by the host activity, which onAttach casts to this type. It is told true when a
     * page starts a selection or edit action, and false on every page change.
     */
    interface ShelfListener {
        
        void onComicDeleteStateChanged(boolean mode);
    }
    
    /**
     * Fixed four-page adapter. Every page comes from TabFragmentFactory, whose position order (0
     * favorites, 1 colleagues, 2 history, 3 downloads) matches the tab layouts and the switches in
     * applyDeleteState and refreshTab.
     */
    private class ShelfPagerAdapter extends FragmentPagerAdapter {
        
        public ShelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int num) {
            return TabFragmentFactory.createTabFragment(num);
        }
    }
    
    private static class TabFragmentFactory {
        
        /**
         * Maps a page position to the fragment returned by that type's newInstance with a fixed
         * tag; a position outside 0 to 3 yields null. refreshTab also calls this to get the page
         * it reloads.
         */
        public static Fragment createTabFragment(int num) {
            BaseFragment fragment = null;
            switch (num) {
                case 0:
                    fragment = FavorFragment.newInstance("Favor");
                    break;
                case 1:
                    fragment = ColleaguesFavorFragment.newInstance("ColleaguesFavor");
                    break;
                case 2:
                    fragment = HistoryFragment.newInstance("History");
                    break;
                case 3:
                    fragment = DownloadFragment.newInstance("DownLoad");
                    break;
            }
            return fragment;
        }
    }
    
    private class ShelfPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            
            // Each branch keeps the same order. It records the index first so applyDeleteState
            // targets the new page, then clears and pushes the flag, then unchecks the box, whose
            // listener re-applies false if it was checked, and finally slides the arrow. A
            // position outside 0 to 3 skips all of this but still runs the steps below.
            if (position == 0) {
                selectedIndex = 0;
                deleteChecked = false;
                applyDeleteState();
                uncheckDelete();
                moveArrowTo(favorLayout);

            } else if (position == 1) {
                selectedIndex = 1;
                deleteChecked = false;
                applyDeleteState();
                uncheckDelete();
                moveArrowTo(colleaguesFavorLayout);

            } else if (position == 2) {
                selectedIndex = 2;
                deleteChecked = false;
                applyDeleteState();
                uncheckDelete();
                moveArrowTo(historyLayout);

            } else if (position == 3) {
                selectedIndex = 3;
                deleteChecked = false;
                applyDeleteState();
                uncheckDelete();
                moveArrowTo(downloadLayout);
            }

            // The field stays null until onAttach has run; the host is told delete mode is off
            // because a page change always leaves it.
            if (shelfListener != null) {
                shelfListener.onComicDeleteStateChanged(false);
            }
            // Clears and re-applies delete mode once more, then reloads the new page if its loaded
            // flag is unset.
            resetDeleteState();
            refreshTab(position);
        }
    }
    
    /**
     * Set once the tracker callbacks are registered, so a second onCreateView on the same instance
     * does not register them again.
     */
    protected boolean listenersRegistered;
    /**
     * Kept so that onDestroy passes the same callback objects to unregister.
     */
    private CallbackRegistry.Callback localListener, remoteListener;
    private TouchViewPager pager = null;
    private ShelfPagerAdapter adapter = null;
    private ImageView arrow = null;
    private TextView favorImg;
    private TextView favorColleagues;
    private TextView favorHistory;
    private TextView favorDownload;
    private View favorLayout;
    private View colleaguesFavorLayout;
    private View historyLayout;
    private View downloadLayout;
    private ImageView editIcon;
    private TextView editComplete;
    private CheckBox deleteCheckBox;
    /**
     * The tab layout the arrow currently sits under. moveArrowTo reads its position as the
     * animation start, so it must be non-null before any arrow move.
     */
    private View currentTab = null;
    /**
     * Page index from 0 to 3 that applyDeleteState and refreshCurrentTab act on.
     */
    private int selectedIndex = 0;
    /**
     * The selection callbacks set this flag directly; it reaches the current page only through
     * applyDeleteState.
     */
    private boolean deleteChecked = false;
    public ShelfListener shelfListener;
    private View infoExtraLayout;
    private TextView downloadTotalText;

    public void setDeleteChecked(boolean deleteChecked) {
        this.deleteChecked = deleteChecked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        this.setPageName("FragmentNewBookShelf");
        // With attachToRoot false, inflate returns the inflated layout. The lookups below run on
        // it, and the fragment manager adds it to the container.
        View view = inflater.inflate(R.layout.fg_bookshelf, container, false);
        
        adapter = new ShelfPagerAdapter(this.getChildFragmentManager());

        pager = (TouchViewPager) view.findViewById(R.id.pagerBookShelf);
        arrow = (ImageView) view.findViewById(R.id.bookshelf_arrow);
        favorLayout = view.findViewById(R.id.favor_layout);
        colleaguesFavorLayout = view.findViewById(R.id.colleagues_favor_layout);
        historyLayout = view.findViewById(R.id.history_layout);
        downloadLayout = view.findViewById(R.id.download_layout);
        infoExtraLayout = view.findViewById(R.id.infoExtraLayout);
        downloadTotalText = (TextView) view.findViewById(R.id.downloadbook_total_txt);
        editIcon = (ImageView) view.findViewById(R.id.edit_icon);
        // The edit icon, the done label and the delete box all start hidden.
        editIcon.setVisibility(View.GONE);
        editComplete = (TextView) view.findViewById(R.id.edit_complete);
        editComplete.setVisibility(View.GONE);
        deleteCheckBox = (CheckBox) view.findViewById(R.id.bookshelf_delete);
        deleteCheckBox.setVisibility(View.GONE);
        favorImg = (TextView) view.findViewById(R.id.favor_img);
        favorColleagues = (TextView) view.findViewById(R.id.favor_colleagues);
        favorHistory = (TextView) view.findViewById(R.id.favor_history);
        favorDownload = (TextView) view.findViewById(R.id.favor_download);
        
        // Registration happens once per fragment instance; both callbacks are stored in fields
        // inline, inside the register calls.
        if (!listenersRegistered) {
            CollectManager.tracker.register(
                CollectManager.STATE_LOCAL,
                localListener = new CallbackRegistry.Callback() {

            @Override
            public void onCallback(Object data) {
            }
                    
                },
                null
            );
            CollectManager.tracker.register(
                CollectManager.STATE_REMOTE,
                remoteListener = new CallbackRegistry.Callback() {

                    @Override
                    public void onCallback(Object data) {
                    }
                            
                }, 
                null
            );
            listenersRegistered = true;
        }
        
        // Keep placing the arrow under the current tab until it has actually moved
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
            @Override
            public boolean onPreDraw() {
                // Before layout, tab and arrow widths are 0, so moveArrowTo computes a start of 0
                // and arrowAnimated stays false. Each pre-draw pass retries until the start is
                // nonzero. Example: a tab with left 0 and width 200 and an arrow 20 wide give
                // start 90, which sets the flag. Returning true lets every frame draw.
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
    
    /**
     * Becomes true the first time moveArrowTo computes a nonzero start, which ends the pre-draw
     * retries.
     */
    boolean arrowAnimated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ShelfListener, or this cast throws ClassCastException
        // during attach.
        shelfListener = (ShelfListener) activity;
    }

    @Override
    public void onDestroy() {
        CollectManager.tracker.unregister(CollectManager.STATE_LOCAL, localListener);
        CollectManager.tracker.unregister(CollectManager.STATE_REMOTE, remoteListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selected page unless its flag is already set, then leaves delete mode.
        refreshCurrentTab();
        this.resetDeleteState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A limit of 3 keeps pages up to three positions away from the current one alive, which
        // with four pages retains all of them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        // ShelfPageListener handles page changes from swipes and from the setCurrentItem calls
        // below.
        pager.setOnPageChangeListener(new ShelfPageListener());
        
        favorLayout.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Moves the arrow at once. When the page differs, setCurrentItem then triggers
                    // onPageSelected, which moves the arrow again from the already updated
                    // currentTab, so the second animation starts and ends at the same spot.
                    moveArrowTo(favorLayout);
                    pager.setCurrentItem(0);
                }
                
            }
        );
        
        colleaguesFavorLayout.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveArrowTo(colleaguesFavorLayout);
                    pager.setCurrentItem(1);
                }
                
            }
        );
        
        historyLayout.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveArrowTo(historyLayout);
                    pager.setCurrentItem(2);

                }
                
            }
        );
        
        downloadLayout.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveArrowTo(downloadLayout);
                    pager.setCurrentItem(3);
                }
                
            }
        );
        
        // Checking or unchecking the box sets the flag and pushes it to the current page;
        // uncheckDelete and cancelDeleteIfChecked rely on this to re-apply false.
        deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                deleteChecked = isChecked;
                applyDeleteState();
            }
        });
        
        // The edit icon turns delete mode on, and editComplete below turns it off.
        editIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                deleteChecked = true;
                applyDeleteState();
            }
        });
        
        editComplete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                deleteChecked = false;
                applyDeleteState();
            }
        });
        
        
        // Starts on the first page. currentTab is first assigned here, so every moveArrowTo call
        // depends on this having run.
        selectedIndex = 0;
        pager.setCurrentItem(0);
        currentTab = favorLayout;
        
        
        // A selection or edit-mode change reported by a page switches this shelf into delete mode
        // whatever the enable value is. The download page does so only when something is selected.
        FavorFragment.newInstance("Favor").setSelectionListener(new FavorFragment.SelectionListener() {
            
            @Override
            public void onSelectionChanged(boolean enable) {
                enterDeleteMode();
            }
        });
        
        ColleaguesFavorFragment.newInstance("ColleaguesFavor").setEditModeListener(new ColleaguesFavorFragment.EditModeListener() {
            
            @Override
            public void onEditModeChanged(boolean enable) {
                enterDeleteMode();
            }
        });
        
        HistoryFragment.newInstance("History").setEditModeListener(new HistoryFragment.EditModeListener() {
            
            @Override
            public void onEditModeChanged(boolean enable) {
                enterDeleteMode();
                
            }
        });
        
        DownloadFragment.newInstance("DownLoad").setSelectionListener(new DownloadFragment.SelectionListener() {
            
            @Override
            public void onSelectionChanged(boolean hasSelected) {
                if(hasSelected) {
                    enterDeleteMode();
                }
            }
        });
        
        
        
        // These callbacks tell the host activity that delete mode started and set the flag, but
        // they do not call applyDeleteState, so no page is sent setEditMode from here.
        // shelfListener must be non-null when they fire.
        FavorFragment.newInstance("Favor").setActionListener(new FavorFragment.ActionListener() {
            
            @Override
            public void onAction() {
                shelfListener.onComicDeleteStateChanged(true);
                deleteChecked = true;
            }
        });
        
        ColleaguesFavorFragment.newInstance("ColleaguesFavor").setSelectionListener(new ColleaguesFavorFragment.SelectionListener() {
            
            @Override
            public void onSelectionChanged() {
                shelfListener.onComicDeleteStateChanged(true);
                deleteChecked = true;
            }
        });
        
        HistoryFragment.newInstance("History").setSelectionListener(new HistoryFragment.SelectionListener() {
            
            @Override
            public void onSelectionStarted() {
                shelfListener.onComicDeleteStateChanged(true);
                deleteChecked = true;
            }
        });
        
        DownloadFragment.newInstance("DownLoad").setEditStartListener(new DownloadFragment.EditStartListener() {
            
            @Override
            public void onEditStart() {
                shelfListener.onComicDeleteStateChanged(true);
                deleteChecked = true;
            }
        });
        
        // Initial load of the first page, subject to its loaded flag.
        refreshTab(selectedIndex);
    }
    
    /**
     * Used by onResume, page changes and cancelDeleteIfChecked to force delete mode off on the
     * current page.
     */
    public void resetDeleteState() {
        this.deleteChecked = false;
        this.applyDeleteState();
    }
    
    public void enterDeleteMode() {
        this.deleteChecked = true;
        this.applyDeleteState();
    }
    
    /**
     * Sends the flag to the page that matches selectedIndex, through that type's newInstance call
     * with the same tag the factory uses. An index outside 0 to 3 does nothing.
     */
    protected void applyDeleteState() {
        switch (this.selectedIndex) {

            case 0:
                FavorFragment.newInstance("Favor").setEditMode(deleteChecked);
                break;

            case 1:
                ColleaguesFavorFragment.newInstance("ColleaguesFavor").setEditMode(deleteChecked);
                break;
                
            case 2:
                HistoryFragment.newInstance("History").setEditMode(deleteChecked);
                break;
                
            case 3:
                DownloadFragment.newInstance("DownLoad").setEditMode(deleteChecked);
                break;
        }
    }

    /**
     * Only the bookshelf tab id is recognised, and it is only logged; any other id has no effect.
     */
    public void onTabClicked(int id) {
        switch (id) {

            case R.id.tab_bookshelfLayout:
                Log.d(pageName, "tab_bookshelfLayout");
                return;
        }

    }
    
    /**
     * INVISIBLE hides the download total but keeps its space in the layout. The size text,
     * formatted by FileUtils.formatFileSize, is updated only when visible is true.
     */
    public void updateDownloadTotal(boolean visible, long totalSize) {
        if (visible) {
            infoExtraLayout.setVisibility(View.VISIBLE);
            String totalDesc = FileUtils.formatFileSize(totalSize);
            downloadTotalText.setText(totalDesc);
        } else {
            infoExtraLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * If the box was checked, its change listener also runs and applies false to the current page.
     */
    public void uncheckDelete() {
        this.deleteCheckBox.setChecked(false);
    }
    
    protected boolean isDeleteChecked() {
        return deleteChecked;
    }
    
    /**
     * Does nothing when delete mode is already off. Otherwise unchecking the box applies false
     * through its listener, and resetDeleteState applies it again.
     */
    public void cancelDeleteIfChecked() {
        if (isDeleteChecked()) {
            uncheckDelete();
            setDeleteChecked(false);
            resetDeleteState();
        }
    }

    public boolean refreshCurrentTab() {
        return refreshTab(selectedIndex);
    }

    /**
     * Reloads page num only while CollectManager reports it as not flagged, and flags it only when
     * the reload returns true, so later calls skip it while the flag stays set. For tab 1 the load
     * result is not captured, so success stays false, no flag is set and the method returns false.
     * An index outside 0 to 3 gets null from the factory, and no case uses it.
     */
    protected boolean refreshTab(int num) {
        boolean success = false;

        if (!CollectManager.isFlag(num)) {
            Fragment tab = TabFragmentFactory.createTabFragment(num);
            
            switch (num) {

                case 0:
                    success = ((FavorFragment)tab).reload();
                    System.out.println("==========================refresh:" + success);
                    break;
                    
                case 1:
                 ((ColleaguesFavorFragment)tab).loadColleagues();
                    break;
                    
                case 2:
                    success = ((HistoryFragment)tab).loadHistory();
                    break;
                    
                case 3:
                    success = ((DownloadFragment)tab).refreshList();
                    break;
            }

            if (success) {
                CollectManager.setFlag(num, true);
            }
        }

        return success;
    }
    
    /**
     * Centers the arrow on a tab with left + width/2 - arrowWidth/2. Example: current tab at left
     * 0 with width 200, target at left 200 with width 200 and an arrow 20 wide give start 90 and
     * end 290. That is a 100 ms slide from 90 to 290 px, relative to the arrow's laid-out
     * position, which stays at the end. The arrow's real position never changes, so each call
     * recomputes the start from currentTab.
     */
    private void moveArrowTo(View location) {
        int start = currentTab.getLeft() + currentTab.getWidth() / 2 - arrow.getWidth() / 2;
        int end = location.getLeft() + location.getWidth() / 2 - arrow.getWidth() / 2;//位移移动
        TranslateAnimation translateAnimation = new TranslateAnimation(start, end, 0, 0);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);// true:图片停在动画结束位置
        arrow.startAnimation(translateAnimation);//开始动画
        currentTab = location;
        // A zero start, as before layout when all widths are 0, leaves the flag false, so the
        // pre-draw retries go on.
        if (start != 0) {
            arrowAnimated = true;
        }
        // Highlights only the target tab's label with new_homepage_title_more and sets the other
        // three to bookshelf_title; a view that is none of the four tabs changes no colors.
        if (location == favorLayout) {
            favorImg.setTextColor(this.getResources().getColor(R.color.new_homepage_title_more));
            favorColleagues.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorHistory.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorDownload.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            
        } else if (location == colleaguesFavorLayout) {
            favorImg.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorColleagues.setTextColor(this.getResources().getColor(R.color.new_homepage_title_more));
            favorHistory.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorDownload.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
        } else if (location == historyLayout) {
            favorImg.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorColleagues.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorHistory.setTextColor(this.getResources().getColor(R.color.new_homepage_title_more));
            favorDownload.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
        } else if (location == downloadLayout) {
            favorImg.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorColleagues.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorHistory.setTextColor(this.getResources().getColor(R.color.bookshelf_title));
            favorDownload.setTextColor(this.getResources().getColor(R.color.new_homepage_title_more));
        }
    }
}
