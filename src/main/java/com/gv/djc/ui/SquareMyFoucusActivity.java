/*
 * Shows the user's follow list as two swipeable pages: a theme download list and a "god" works
 * list, each in a pull-to-refresh list that loads more as it scrolls. Two tabs and a sliding
 * indicator image follow the pager. Tapping a tab scrolls the pager, and the pager's page-selected
 * callback then clears the cancel-mode checkbox and loads the second page the first time it is
 * shown. selectedTab stays -1 until the window first gains focus, and page-selected events are
 * ignored until then. Both loaders request data for the current user id, add the rows to lists
 * shared with the adapters, and store the response's "end" as the next start offset.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.BookRankAdapter;
import com.gv.djc.adapter.GodAdapter;
import com.gv.djc.adapter.ThemeAdapter;
import com.gv.djc.bean.SquareGod;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.DownloadRecord;
import com.gv.djc.model.ScoreStats;
import com.gv.djc.request.ConcernListTask;
import com.gv.djc.request.SquareGodTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.viewpagerindicator.TouchViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广场 - 我的关注
 */
public class SquareMyFoucusActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Sizes the tab array, the page array and the pager adapter's count. Index 0 is the theme page
	 * and index 1 is the god page.
	 */
	private static final int PAGE_COUNT = 2;

	private TextView themeTab;
	private TextView godTab;
	private ImageView indicator;
	private CheckBox followCheck;
	private TextView titleText;
	private TextView[] tabs = new TextView[PAGE_COUNT];
	/**
	 * -1 means the indicator has not been placed yet. Until it is set, onPageSelected does nothing
	 * and animateIndicator returns early.
	 */
	private int selectedTab = -1;

	private TouchViewPager pager;
	private SquarePagerAdapter pagerAdapter;
	private PageHolder[] pages = new PageHolder[PAGE_COUNT];

	private ThemeAdapter themeAdapter;
	private GodAdapter godAdapter;

	/**
	 * Mirrors the checkbox and is passed to the visible page's adapter as its cancel mode. Every
	 * page change resets it to false.
	 */
	private boolean followOnly;

	/**
	 * Both lists are handed to their adapters by reference, so adding rows and calling
	 * notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<DownloadRecord> themes = new ArrayList<DownloadRecord>();
	private ArrayList<SquareGod> gods = new ArrayList<SquareGod>();

	// 分页位置
	int themePage = 0;
	int godPage = 0;

	/**
	 * Counts god-page loads started by switching tabs, so only the first switch to page 1 sends a
	 * request. Later pages come from scroll loading.
	 */
	int loadedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view with
		// findViewById.
		setContentView(R.layout.activity_square_my_foucus);
		this.setPageName("SquareMyFoucusActivity");
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(R.string.my_attention);
		findViewById(R.id.back_layout).setOnClickListener(
				AppUtils.getBackClickListener(SquareMyFoucusActivity.this));
		followCheck = (CheckBox) findViewById(R.id.square_dashen_work_guanzhu);
		pager = (TouchViewPager) findViewById(R.id.pager_square_focus);
		themeTab = (TextView) findViewById(R.id.square_focus_theme);
		tabs[0] = themeTab;
		godTab = (TextView) findViewById(R.id.square_focus_ds);
		tabs[1] = godTab;
		indicator = (ImageView) findViewById(R.id.imgTransTabSquare);

		// The pages are built before the adapter is set, because instantiateItem reads
		// pages[position].rootView. Building page 0 also sends the first theme request.
		for (int i = 0; i < PAGE_COUNT; i++) {
			pages[i] = new PageHolder();
			initPage(pages[i], i);
		}

		pagerAdapter = new SquarePagerAdapter();
		pager.setAdapter(pagerAdapter);

		bindListeners();
	}

	private void bindListeners() {
		pager.setOnPageChangeListener(this);
		themeTab.setOnClickListener(this);
		godTab.setOnClickListener(this);
		followCheck.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(android.view.View v) {

		// A tab tap only moves the pager. The checkbox reset and lazy loading run later, when the
		// pager calls onPageSelected.
		switch (v.getId()) {
		case R.id.square_focus_theme:
			switchTab(0, true);
			break;
		case R.id.square_focus_ds:
			switchTab(1, true);
			break;
		default:
			break;
		}
	};

	/* ViewPager OnPageChangeListener */

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	};

	@Override
	public void onPageSelected(int position) {
		// Events that arrive before the indicator has been placed are ignored.
		if (selectedTab != -1) {
			switchTab(position, false);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	};

	/* CheckBox OnCheckedChangeListener */

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		followOnly = isChecked;
		// refreshFollowState uses selectedTab, so only the visible page's adapter changes mode.
		refreshFollowState();

	};

	/**
	 * 刷新可取消关注显示状态
	 */
	private void refreshFollowState() {

		// While selectedTab is -1 the default case runs and no adapter is touched.
		switch (selectedTab) {
		case 0:
			if (themeAdapter != null) {
				themeAdapter.setCancelMode(followOnly);
				themeAdapter.notifyDataSetInvalidated();
			}
			break;
		case 1:
			if (godAdapter != null) {
				godAdapter.setCancelMode(followOnly);
				godAdapter.notifyDataSetInvalidated();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 移动Indicator到指定索引的位置
	 */
	private void switchTab(int index, boolean scroll) {

		// animateIndicator updates selectedTab first, so the refreshFollowState call below acts on
		// the newly selected page.
		animateIndicator(index);

		if (scroll) {
			pager.setCurrentItem(index);
		} else {

			// The flag is cleared and the adapter refreshed before the box is unchecked.
			// setChecked(false) only fires onCheckedChanged if the box was checked, and that call
			// just repeats the same false refresh.
			followOnly = false;
			refreshFollowState();
			followCheck.setChecked(false);

			PageHolder page = pages[index];
			switch (index) {
			case 0:
				break;
			case 1:
				// Only the first visit to page 1 loads the god list, starting from offset 0. After
				// that, new rows come only from pull-up loading with godPage.
				if (loadedCount == 0) {
					// 大神作品 加载
					loadGods(0, 1);
					loadedCount++;
				}
				;
				break;
			default:
				break;
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Pager Adapter

	private class SquarePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached. The holder keeps it, so instantiateItem can attach the
			// same view again later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			PageHolder holder = pages[position];
			// The view built in initPage is added and also returned as the page key, which
			// isViewFromObject compares by equals.
			container.addView(holder.rootView, 0);
			return holder.rootView;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view.equals(o);
		}
	}

	/**
	 * Holds one page's views. Each root view is inflated once and reused for as long as the
	 * activity lives.
	 */
	private class PageHolder {

		public View rootView;
		public View container;
		public PullToRefreshListView listView;
		public BookRankAdapter adapter;
		public int pageNo;
		private List<ScoreStats> items = new ArrayList<ScoreStats>();

	}

	private void initPage(PageHolder holder, final int pageIndex) {

		// The view is inflated without a parent. SquarePagerAdapter attaches it to the pager
		// later.
		holder.rootView = AppUtils.getInflater(this).inflate(R.layout.place_layout,
				null);
		holder.container = holder.rootView.findViewById(R.id.place_layout_id);
		holder.listView = new PullToRefreshListView(this);
		// Pull-down is turned off, so paging is driven only by scroll loading, which calls
		// onPullUpToRefresh.
		holder.listView.setPullRefreshEnabled(false);

		((LinearLayout) holder.container).addView(holder.listView);

		holder.listView.setScrollLoadEnabled(true);

		// Page 0 creates themeAdapter and sends loadThemes(0, 0) right away, so the theme list
		// loads when the activity is created. Page 1 waits until it is selected.
		if (pageIndex == 0) {
			// 主题下载
			ListView listview = holder.listView.getRefreshableView();
			themeAdapter = new ThemeAdapter(SquareMyFoucusActivity.this,
					themes);
			listview.setAdapter(themeAdapter);
			// 第一次加载主题 下载
			loadThemes(0, 0);
			holder.listView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							// themePage holds the "end" value from the last theme response, so
							// each scroll load continues from where the previous one stopped.
							loadThemes(themePage, 0);
						}
					});
		} else {
			// 大神作品
			ListView listview = holder.listView.getRefreshableView();
			godAdapter = new GodAdapter(SquareMyFoucusActivity.this, gods);
			listview.setAdapter(godAdapter);

			holder.listView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							loadGods(godPage, 1);
						}
					});
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Event/Motion Handler

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// On first focus the layout has been measured, so tab positions are valid and the
		// indicator can be placed. Later focus changes are skipped because selectedTab is no
		// longer -1.
		if (hasFocus && selectedTab == -1) {
			moveIndicator(0);
		}
	}

	/**
	 * 将指示器移动到指定标签下并选中对应页
	 */
	protected void moveIndicator(int index) {
		TextView tab = tabs[index];
		int tableft = tab.getLeft();
		int tabwidth = tab.getWidth() / 2;
		int width = indicator.getWidth() / 2;
		// The indicator is centered under the tab. For example, a tab at left 0 with width 200 and
		// an indicator 60 wide gives 0 + 100 - 30 = 70.
		int left = tableft + tabwidth - width;
		int indicatorLeft = indicator.getLeft();
		TranslateAnimation transAnim = new TranslateAnimation(indicatorLeft,
				left, 0, 0);
		transAnim.setDuration(100);
		// fillAfter keeps the indicator at the end position, because a TranslateAnimation does not
		// change the view's layout position.
		transAnim.setFillAfter(true);
		indicator.startAnimation(transAnim);
		selectedTab = index;
		// pager
		if (pager.getCurrentItem() != index) {
			// If the pager already shows this index, which is the case for 0 at start, switchTab
			// is not called.
			switchTab(index, true);
		}
	}

	private void animateIndicator(int index) {
		TextView tab = tabs[index];
		// Before the first placement there is no previous tab to animate from, so nothing moves or
		// changes color. switchTab still goes on to its remaining steps.
		if (selectedTab == -1) {
			return;
		}
		TextView origialTab = tabs[selectedTab];
		// The start point is worked out from the old tab's center, using the same formula as the
		// target. The animation always begins under the previous tab.
		int origLeft = origialTab.getLeft() + origialTab.getWidth() / 2
				- indicator.getWidth() / 2;
		int newLeft = tab.getLeft() + tab.getWidth() / 2 - indicator.getWidth()
				/ 2;
		TranslateAnimation animation = new TranslateAnimation(origLeft, newLeft,
				0, 0);
		animation.setDuration(100);
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
		origialTab.setTextColor(getResources().getColor(
				R.color.part_title_color));
		tab.setTextColor(getResources().getColor(R.color.square_my_focus_on));
		selectedTab = index;
	}

	/**
	 * 下载主题信息
	 */
	private void loadThemes(int start, int count) {
		AppContext app = AppUtils.getAppContext(SquareMyFoucusActivity.this);
		if (app != null) {
			int uid = app.getUserId();

			// Without a user id (0) no request is sent, and the list stays as it is.
			if (uid != 0) {
				ConcernListTask downloadListTask = new ConcernListTask(
						SquareMyFoucusActivity.this, uid, start, count);
				downloadListTask
						.setListener(new BaseRequest.RequestListener() {

							@Override
							public void onSuccess(ApiError error,
									Map<String, Object> params,
									Map<String, File> fileParam) {
								pages[0].listView.onPullUpRefreshComplete();
							}

							@Override
							public void onResult(Object object,
									Map<String, Object> params,
									Map<String, File> fileParam) {
								// The response map carries "start" (the offset this page began
								// at), "end" (the next offset, where 0 means no more), "cdn" and
								// "list".
								Map<String, Object> map = (Map<String, Object>) object;
								int start = (Integer) map.get("start");
								int more = (Integer) map.get("end");
								String cdn = (String) map.get("cdn");

								@SuppressWarnings("unchecked")
								ArrayList<DownloadRecord> list = (ArrayList<DownloadRecord>) map
										.get("list");

								// An empty page leaves the list unchanged. The toast only appears
								// when rows are already shown, so an empty first load stays
								// silent.
								if (list == null || list.size() == 0) {
									// 无更多数据
									if (themes != null && themes.size() != 0) {
										AppUtils.showToast(
												SquareMyFoucusActivity.this,
												R.string.no_more_data);
									}

								} else {
									// A response that starts at 0 replaces the list. Any other
									// start appends to it, for example start 20 adds rows after
									// the first 20.
									if (start == 0) {

										themes.clear();
									}
									themes.addAll(list);
								}

								// The cdn value from every response becomes the adapter's image
								// base URL.
								themeAdapter.setImageBaseUrl(cdn);
								themeAdapter.notifyDataSetChanged();
								pages[0].listView.onPullUpRefreshComplete();

								// An "end" of 0 means there is no further page. Scroll loading is
								// then turned off for this list.
								if (more == 0) {
									AppUtils.showToast(SquareMyFoucusActivity.this,
											R.string.msg_nomore_fail);
									pages[0].listView.setScrollLoadEnabled(false);
								} else {
									// The returned end becomes the start of the next scroll load.
									themePage = more;
								}

							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onFailure(ApiException exceptionInfo,
									Map<String, Object> params,
									Map<String, File> fileParam) {
								// A failure only closes the loading footer. themePage is
								// unchanged, so the next scroll load asks for the same offset
								// again.
								pages[0].listView.onPullUpRefreshComplete();
							}
						});
				downloadListTask.startTask();
			}
		}
	}

	/**
	 * 下载大神作品
	 */
	private void loadGods(int start, int count) {
		// Works like loadThemes, but for page 1 and the gods list, and its responses carry no
		// image base URL.
		AppContext app = AppUtils.getAppContext(SquareMyFoucusActivity.this);
		if (app != null) {
			int uid = app.getUserId();
			if(uid!=0){
				SquareGodTask squareTask = new SquareGodTask(SquareMyFoucusActivity.this, uid,
						start, count);
				squareTask
						.setListener(new BaseRequest.RequestListener() {

							@Override
							public void onSuccess(
									ApiError error,
									Map<String, Object> params,
									Map<String, File> fileParam) {
								pages[1].listView.onPullUpRefreshComplete();
							}

							@Override
							public void onResult(Object object,
									Map<String, Object> params,
									Map<String, File> fileParam) {
								Map<String, Object> map = (Map<String, Object>) object;
								int start = (Integer) map.get("start");
								int more = (Integer) map.get("end");
								@SuppressWarnings("unchecked")
								ArrayList<SquareGod> list = (ArrayList<SquareGod>) map
										.get("list");

								if (list == null || list.size() == 0) {
									// 无更多数据
									if (gods != null && gods.size() != 0) {
										AppUtils.showToast(
												SquareMyFoucusActivity.this,
												R.string.no_more_data);
									}

								} else {
									// As with themes, a start of 0 replaces the god list and any
									// other start appends to it.
									if (start == 0) {

										gods.clear();
									}
									gods.addAll(list);
								}

								godAdapter.notifyDataSetChanged();
								pages[1].listView.onPullUpRefreshComplete();

								if (more == 0) {
									AppUtils.showToast(SquareMyFoucusActivity.this,
											R.string.msg_nomore_fail);
									pages[1].listView.setScrollLoadEnabled(false);
								} else {
									// godPage is only advanced while the server reports more data.
									// An end of 0 instead turns off scroll loading for page 1.
									godPage = more;
								}

							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onFailure(ApiException exceptionInfo,
									Map<String, Object> params,
									Map<String, File> fileParam) {
								// On failure godPage stays the same, so the next scroll load
								// retries the same offset.
								pages[1].listView.onPullUpRefreshComplete();
							}
						});
				squareTask.startTask();
			}
		}
	}
}
