/*
 * Shows one ranking, chosen by the intent's int extra "id", split over three pager tabs that each
 * have their own pull-to-refresh list kept in a TabHolder. All pages and lists are built up front
 * in initViews, while content loads lazily: first for tab 0 when the window first gains focus,
 * then whenever a tab with no items is selected. Tab clicks only move the pager, and the pager's
 * onPageSelected then slides the indicator and loads, so clicks and swipes share one path. Each
 * holder keeps the end id returned with its last page as the start of the next pull-up page.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.NovelRankListAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.Book2;
import com.gv.djc.request.HomeListTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.viewpagerindicator.TouchViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class NovelRankDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Sizes the label array, the holder array and the pager's page count together.
	 */
	private static final int TAB_COUNT = 3;
	
	private TextView titleView,  weekTab, monthTab,allTab;
	private TouchViewPager viewPager;
	private RankPagerAdapter pagerAdapter;
	private ImageView indicator;
	private TextView[] tabViews = new TextView[TAB_COUNT];
	/**
	 * -1 until the first focus places the indicator; onPageSelected ignores page changes while it
	 * is -1.
	 */
	private int selectedTab = -1;
	/**
	 * Passed to every HomeListTask, and chooses the title.
	 */
	private int rankType;

	private TabHolder[] tabHolders = new TabHolder[TAB_COUNT];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_rank_detail);
		this.setPageName("NovelRankDetailActivity");
		initViews();
	}

	private void initViews() {
		this.findViewById(R.id.back_layout).setOnClickListener(AppUtils.createBackListener(this));
		// getInt returns 0 when "id" is absent, which gives the first title; any value other than
		// 0, 1 or 2 falls to the last title. The intent must carry an extras bundle.
		rankType = getIntent().getExtras().getInt("id");
		titleView = (TextView) findViewById(R.id.title_txt);
		if(rankType==0)
		   titleView.setText("人气榜");
		else if(rankType==1)
			 titleView.setText("轻小说榜");
		else if(rankType==2)
			 titleView.setText("宅文榜");
		else 
			 titleView.setText("女频榜");
		
		viewPager = (TouchViewPager) findViewById(R.id.pager_novel_rank);

		weekTab = (TextView) findViewById(R.id.novel_rank_detail_week);
		tabViews[0] = weekTab;
		weekTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0, true);
			}
		});

		monthTab = (TextView) findViewById(R.id.novel_rank_detail_month);
		tabViews[1] = monthTab;
		monthTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1, true);
			}
		});

		allTab = (TextView) findViewById(R.id.novel_rank_detail_all);
		tabViews[2] = allTab;
		allTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(2, true);
			}
		});

		indicator = (ImageView) findViewById(R.id.img_trans_tab_novel_rank);

		// Holders must exist before the adapter is set, because instantiateItem reads their
		// prebuilt page views.
		for (int i = 0; i < TAB_COUNT; i++) {
			tabHolders[i] = new TabHolder();
			setupTabHolder(tabHolders[i], i);
		}

		pagerAdapter = new RankPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		bindPageListener();
	}

	private void bindPageListener() {
		viewPager.setOnPageChangeListener(this);
	}
	
	 @Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);

			if (hasFocus) {
				// Only the first focus gain, while no tab is placed, triggers the initial
				// placement and load.
				if (selectedTab == -1) {
					moveIndicatorTo(0);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Changes fired before the first placement are ignored; moveIndicatorTo covers that
			// case by itself.
			if (selectedTab != -1) {
				selectTab(position, false);
			}
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		/**
		 * Places the indicator from its laid-out left edge and marks the tab selected, then either
		 * turns the pager, whose onPageSelected slides and loads now that selectedTab is no longer
		 * -1, or, when the pager is already on that page, loads the first page directly.
		 */
		protected void moveIndicatorTo(int dest) {
			TextView tv = tabViews[dest];

			int destLeft = tv.getLeft();
			int destLeftOffset = destLeft + tv.getWidth() / 2 - indicator.getWidth() / 2;
			int oldLeft = indicator.getLeft();
			TranslateAnimation ta = new TranslateAnimation(oldLeft, destLeftOffset, 0, 0);
			ta.setDuration(100);
			ta.setFillAfter(true);
			indicator.startAnimation(ta);

			selectedTab = dest;

			if (viewPager.getCurrentItem() != dest) {
				selectTab(dest, true);
			} else {
				loadRankPage(0, dest, true);
			}
		}
		
		/**
		 * With changePage true it only moves the pager and lets onPageSelected call back with
		 * false; the false branch slides the indicator and fetches a first page only when the tab
		 * has no items, so a revisited tab keeps its loaded list.
		 */
		private void selectTab(int dest, boolean changePage) {
			if (changePage) {
				viewPager.setCurrentItem(dest);
			} else {
				slideIndicatorTo(dest);

				if (tabHolders[dest].items.isEmpty()) {
					loadRankPage(0, dest, true);
				}
			}
		}
		
		private void setupTabHolder(final TabHolder holder, final int tabIndex) {
			// The page view is built once and kept in the holder, so its list and data survive the
			// pager detaching it.
			holder.pageView = AppUtils.getLayoutInflater(this).inflate(R.layout.place_layout, null);

			holder.container = holder.pageView.findViewById(R.id.place_layout_id);

			holder.listView = new PullToRefreshListView(this);
			holder.listView.init();
			((LinearLayout) holder.container).addView(holder.listView);
			holder.listView.setScrollLoadEnabled(true);
			ListView lv = holder.listView.getRefreshableView();

			holder.adapter = new NovelRankListAdapter(this, holder.items);
			lv.setAdapter(holder.adapter);

			holder.listView.setOnRefreshListener(new common.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(common.lee.pullrefresh.ui.PullToRefreshBase<ListView> refreshView) {
					loadRankPage(0, tabIndex, true);
				}

				@Override
				public void onPullUpToRefresh(common.lee.pullrefresh.ui.PullToRefreshBase<ListView> refreshView) {

					// Pull-up continues from the end id saved from the last response.
					loadRankPage(holder.endId, tabIndex, false);
				}
			});
		}
		
		private void slideIndicatorTo(int dest) {
			TextView tv = tabViews[dest];

			// Does nothing before the first placement; otherwise starts at the centered offset of
			// the current label, for example a label at left 300 and width 120 with a 40-wide
			// indicator gives 300 + 60 - 20 = 340.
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
				selectedTab = dest;
			}

		}

		/**
		 * startId 0 with removeOld true fetches a first page that replaces the list; a saved end
		 * id with removeOld false appends the next page.
		 */
		private void loadRankPage(int startId, final int tabIndex, final boolean removeOld) {

			AppContext ac = AppUtils.getAppContext(this);
			if (ac != null) {
				// The user id is read whether or not anyone is logged in.
				int uid = ac.getUserId();
				final HomeListTask task = new HomeListTask(this, uid, rankType, tabIndex, startId, 0);
				task.setListener(new BaseRequest.RequestListener() {

					@Override
					public void onResult(Object data, Map<String, Object> params, Map<String, File> files) {
						final TabHolder tf = tabHolders[tabIndex];

						// Ends the gesture that matches the request kind, so the list's refresh
						// state is reset.
						if (removeOld)
							tf.listView.onPullDownRefreshComplete();
						else
							tf.listView.onPullUpRefreshComplete();
						// The result is read as a map holding the books under "list" and the next
						// cursor under "end".
						Map<String, Object> m = (Map<String, Object>) data;
						ArrayList<Book2> books = (ArrayList<Book2>) m.get("list");
						int endId = (Integer) m.get("end");
						boolean changed = false;
						if (removeOld) {
							tf.items.clear();
							changed = true;
						}
						if (books != null && books.size() > 0) {
							tf.items.addAll(books);
							changed = true;
						}else {
							AppUtils.showToast(NovelRankDetailActivity.this, R.string.msg_nomore_fail);
						}
						// Redraws only when the list was cleared or grew.
						if (changed) {
							tf.adapter.notifyDataSetChanged();
						}

						// An end id of 0 means there is no further page, so pull-up loading is
						// turned off and the old cursor is kept; otherwise, for example with end
						// 20, the next pull-up requests from 20.
						if (endId == 0) {
							AppUtils.showToast(NovelRankDetailActivity.this, R.string.msg_nomore_fail);
							tf.listView.setScrollLoadEnabled(false);
						} else {
							tf.endId = endId;
							tf.listView.setScrollLoadEnabled(true);
						}
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(ApiError error, Map<String, Object> params, Map<String, File> files) {
					}

					@Override
					public void onFailure(ApiException e, Map<String, Object> params, Map<String, File> files) {
						// A failed request only ends the refresh gesture; items and cursor stay
						// unchanged.
						final TabHolder tf = tabHolders[tabIndex];

						if (removeOld)
							tf.listView.onPullDownRefreshComplete();
						else
							tf.listView.onPullUpRefreshComplete();
					}
				});

				task.startTask();
			}
		}

	/**
	 * Hands the pager each tab's prebuilt view instead of inflating one; destroyItem only detaches
	 * the view, and the holder keeps it for reuse.
	 */
	private class RankPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TabHolder th = tabHolders[position];
			container.addView(th.pageView, 0);
			return th.pageView;
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the page view itself, so matching view and
			// key is an equals check.
			return view.equals(object);
		}
	}

	/**
	 * items is the same list the adapter reads, so changing it and calling notifyDataSetChanged
	 * redraws the list; endId starts at 0 and holds the start of the next page.
	 */
	private class TabHolder {
		public View pageView;
		public View container;
		public PullToRefreshListView listView;
		public NovelRankListAdapter adapter;
		public int endId;
		private ArrayList<Book2> items = new ArrayList<Book2>();
	}

}
