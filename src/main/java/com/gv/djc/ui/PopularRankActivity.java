/*
 * Shows a ranking for one category, chosen by the "rank_label" extra, split into three period
 * tabs, each a page of a view pager. Each tab has a TabPage holding its own pull-to-refresh list,
 * adapter, rows and next offset, all built up front in onCreate; the pager adapter only attaches
 * and detaches those views. A tab click calls selectTab(i, true), which slides the indicator and
 * moves the pager; the pager's onPageSelected then calls selectTab(i, false), which loads the
 * first page if that tab is empty. selectedTab stays -1 until the first window focus calls
 * onTabClicked(0), and request callbacks find their tab through typeToLabel, so labelToType and
 * typeToLabel must stay inverse.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.BookRankAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.request.WorkListTask;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.viewpagerindicator.TouchViewPager;

import java.util.ArrayList;
import java.util.List;

public class PopularRankActivity extends BaseActivity {
    /**
     * Sizes tabViews, tabPages and the pager's page count; onCreate wires exactly three tab views
     * by id.
     */
    private static final int TAB_COUNT = 3;
    private TouchViewPager viewPager;
    private ImageView indicator;
    private TextView tabViews[] = new TextView[TAB_COUNT];
    private TabPagerAdapter pagerAdapter;
    /**
     * -1 means no tab chosen yet; onPageSelected and slideIndicator do nothing while it is -1.
     */
    private int selectedTab = -1;
    /**
     * Rank category sent with every request; 0, 32, 31 and 33 also pick the title, and any other
     * value leaves the layout's title text.
     */
    protected int rankLabel;
    private TabPage[] tabPages = new TabPage[TAB_COUNT];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setPageName("PopularRankActivity");
        this.setContentView(R.layout.hit_rank_list);
        View backView= findViewById(R.id.back_layout);
        backView.setOnClickListener(AppUtils.getBackListener(this));
        
        Intent intent = getIntent();
        rankLabel = intent.getIntExtra("rank_label", 0);
        TextView titleView = (TextView) findViewById(R.id.title_txt);
        if(rankLabel == 0){
            titleView.setText(R.string.renqi_label);
        }else if(rankLabel == 32){
            titleView.setText(R.string.boy_label);
        }else if(rankLabel == 31){
            titleView.setText(R.string.girl_label);
        }else if(rankLabel == 33){
            titleView.setText(R.string.homosexual_label);
        }
        viewPager = (TouchViewPager) findViewById(R.id.pagerSc);
        
        TextView tabView = (TextView) findViewById(R.id.week_txt);
        tabViews[0] = tabView;
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0, true);
            }
        });
        tabView = (TextView) findViewById(R.id.month_txt);
        tabViews[1] = tabView;
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1, true);
            }
        });
        tabView = (TextView) findViewById(R.id.total_txt);
        tabViews[2] = tabView;
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2, true);
            }
        });
        indicator = (ImageView) findViewById(R.id.imgTransTab);
        for (int i = 0; i < TAB_COUNT; i++) {
            tabPages[i] = new TabPage();
            final int index = i;
            setupTabPage(tabPages[i], index);
        }
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Page changes before the first focus are ignored, because onTabClicked(0) handles the
        // first load.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (selectedTab != -1) {
                    selectTab(i, false);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * With smooth true this only moves the pager, and the load happens when onPageSelected calls
     * back with smooth false. Clicking tab 2 from tab 0 slides to 2, sets selectedTab to 2, moves
     * the pager, then onPageSelected(2) slides from 2 to 2 and loads tab 2 only if its rows are
     * empty.
     */
    private void selectTab(int index, boolean smooth) {
        slideIndicator(index);
        if (smooth) {
            viewPager.setCurrentItem(index);
        } else {
            TabPage tab = tabPages[index];
            if (tab.items.isEmpty()) {
                loadPage(0, true, index);
            }
        }
    }

    /**
     * The inflated placeholder must be a LinearLayout, because a new pull-to-refresh list is added
     * into it as a child; pulling down reloads from 0 and pulling up continues from the tab's
     * nextPage.
     */
    private void setupTabPage(final TabPage tabContent, final int index) {
        Context context = this;
        tabContent.contentView = AppUtils.getInflater(context).inflate(R.layout.place_layout, null);
        tabContent.placeholder = tabContent.contentView.findViewById(R.id.place_layout_id);
        tabContent.refreshView = new PullToRefreshListView(this);
        tabContent.refreshView.init();
        LinearLayout parent = (LinearLayout) tabContent.placeholder;
        parent.addView(tabContent.refreshView);
        tabContent.refreshView.setScrollLoadEnabled(true);

        tabContent.adapter = new BookRankAdapter(this, tabContent.items, index);
        ListView listView = tabContent.refreshView.getRefreshableView();
        listView.setAdapter(tabContent.adapter);
        listView.setCacheColorHint(this.getResources().getColor(R.color.full_transparent));
        listView.setDivider(this.getResources().getDrawable(R.drawable.under_line));
        listView.setDividerHeight((int) this.getResources().getDimension(R.dimen.space_1));
        listView.setSelector(R.drawable.sel_background);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same items list that the tab's adapter was given.
                ApiUtils.openBookDetail(activity, tabContent.items.get(position).getBookId());
            }
        });
        tabContent.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                loadPage(0, true, index);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                loadPage(tabContent.nextPage, false, index);
            }
        });
    }

    // maps a tab index to the rank period type used by the request
    protected int labelToType(int label) {
        int type = 0;
        if (label == 0) {
            type = 0;
        } else if (label == 1) {
            type = 1;
        } else if (label == 2) {
            // Tab 2 is period type 6, not 2; any index other than 0, 1 or 2 falls back to type 0.
            type = 6;
        }
        return type;
    }

    // maps a rank period type back to its tab index
    protected int typeToLabel(int type) {
        int label = 0;
        if (type == 0) {
            label = 0;
        } else if (type == 1) {
            label = 1;
        } else if (type == 6) {
            label = 2;
        }
        return label;
    }

    protected void loadPage(int start, final boolean refresh, final int index) {
        // load a page of the rankLabel rank for the tab at index
        AppContext context = AppUtils.getAppContext(this);
        int id = context.getUserId();
        // The tab index becomes the period type; the callbacks below turn the reported type back
        // into a tab index instead of using index, which keeps responses from different tabs in
        // their own pages.
        final int type = labelToType(index);
        WorkListTask task = new WorkListTask(this, rankLabel, type, start, refresh, new WorkListTask.WorkListListener() {
            @Override
            public void onResult(List<ScoreStats> result, int rank, int type, int pageNum, int next,
                    boolean refresh) {
                // For example a result of type 6 goes to tab 2.
                int pageIndex = typeToLabel(type);
                TabPage tabPage = tabPages[pageIndex];
                if (refresh) {
                    tabPage.refreshView.onPullDownRefreshComplete();
                } else {
                    tabPage.refreshView.onPullUpRefreshComplete();
                }
                // A null result only ends the spinner.
                if (result != null) {
                    boolean hasChange = false;
                    // A next of 0 keeps the old offset, so with nextPage 20 and next 0 the next
                    // pull-up asks for 20 again.
                    if (next != 0) {
                        tabPage.nextPage = next;
                    }
                    // A refresh clears the tab's rows before adding, and an empty page after a
                    // clear still notifies the adapter so the emptied list is drawn.
                    if (refresh) {
                        tabPage.items.clear();
                        hasChange = true;
                    }

                    if (!result.isEmpty()) {
                        tabPage.items.addAll(result);
                        hasChange = true;
                    } else {
                        AppUtils.showToast(activity, R.string.msg_nomore_fail);
                    }
                    if (hasChange) {
                        tabPage.adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onStart(Message res, int rank, int type, int page, boolean refresh) {
                int index = typeToLabel(type);
                TabPage tab = tabPages[index];
                if (refresh) {
                    tab.refreshView.onPullDownRefreshComplete();
                } else {
                    tab.refreshView.onPullUpRefreshComplete();
                    AppUtils.showToast(activity, R.string.msg_nomore_fail);
                }
            }

            @Override
            public void onError(Message res, int rank, int type, int page, boolean refresh) {
                int index = typeToLabel(type);
                TabPage tab = tabPages[index];
                if (refresh) {
                    tab.refreshView.onPullDownRefreshComplete();
                } else {
                    tab.refreshView.onPullUpRefreshComplete();
                    AppUtils.showToast(activity, R.string.msg_nomore_fail);
                }
            }
        }, false, id);
        task.startTask();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus, when tab and indicator positions from getLeft and
        // getWidth come from a finished layout.
        if (hasFocus && selectedTab == -1) {
            onTabClicked(0);
        }
    }

    protected void onTabClicked(int index) {
        TextView tabView = tabViews[index];
        // Centres the indicator under the tab: a tab at left 0 and 240 wide with an 80 wide
        // indicator gives 0 + 120 - 40 = 80.
        int left = tabView.getLeft() + tabView.getWidth() / 2 - (indicator.getWidth() / 2);
        int current = indicator.getLeft();
        TranslateAnimation animation = new TranslateAnimation(current, left, 0.0f, 0.0f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        indicator.startAnimation(animation);
        // Set before the pager is touched, so the onPageSelected it may fire is no longer ignored.
        selectedTab = index;
        // When the pager is already on this tab no page change event follows, so the first page is
        // loaded here directly, as on the first focus for tab 0.
        if (viewPager.getCurrentItem() != index) {
            selectTab(index, true);
        } else {
            loadPage(0, true, index);
        }
    }

    private void slideIndicator(int index) {
        TextView tabView = tabViews[index];
        // Before the first tab is chosen there is no old position to slide from, so the indicator
        // stays put and selectedTab stays -1.
        if (selectedTab != -1) {
            TextView oldTab = tabViews[selectedTab];
            int oldLeft = oldTab.getLeft() + oldTab.getWidth() / 2 - (indicator.getWidth() / 2);
            int newLeft = tabView.getLeft() + tabView.getWidth() / 2 - (indicator.getWidth() / 2);
            TranslateAnimation animation = new TranslateAnimation(oldLeft, newLeft, 0.0f, 0.0f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            indicator.startAnimation(animation);
            selectedTab = index;
        }
    }

    /**
     * Per-tab state; items is the list handed to the tab's adapter and read by its click listener,
     * and nextPage is the offset for the next pull-up.
     */
    private class TabPage {
        public View contentView;
        public View placeholder;
        public PullToRefreshListView refreshView;
        public BookRankAdapter adapter;
        private List<ScoreStats> items = new ArrayList<ScoreStats>();
        public int nextPage;
    }

    /**
     * Pages are the prebuilt TabPage views; instantiateItem attaches one and returns the view
     * itself as the page key, which is why isViewFromObject compares by equality.
     */
    private class TabPagerAdapter extends android.support.v4.view.PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            TabPage page = tabPages[i];
            container.addView(page.contentView, 0);
            return page.contentView;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }
    }
}
