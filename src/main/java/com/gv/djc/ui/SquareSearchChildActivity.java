/*
 * Runs one of four search modes on one screen, chosen by the "type" intent extra: mode 0 pages
 * SquareThemeWork results from ThemeWorksRequest, mode 1 pages ThemeItem results from
 * SearchWorksRequest, mode 2 pages SquareDSWork results from SquareDSWorkRequest, and mode 3 loads
 * SquareGod results from GodListRequest. Only the chosen mode's layout is inflated into the
 * container. It holds a history list and a result list, and just one of the two is visible at a
 * time. Blank input shows the history. A keyboard search or a tap on a history row swaps to the
 * results and starts a request whose callbacks fill the mode's backing list and notify its
 * adapter. Paged modes keep the "end" value of the last response as the page for the next
 * load-more.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.app.ApiException;
import com.gv.djc.adapter.SearchHistoryIconAdapter;
import com.gv.djc.adapter.SquareGodAdapter;
import com.gv.djc.adapter.SquareNewestAdapter3;
import com.gv.djc.adapter.SquareWorkAdapter;
import com.gv.djc.adapter.ThemeListAdapter;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.bean.SquareGod;
import com.gv.djc.bean.SquareThemeWork;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.model.ThemeItem;
import com.gv.djc.request.GodListRequest;
import com.gv.djc.request.SearchWorksRequest;
import com.gv.djc.request.SquareDSWorkRequest;
import com.gv.djc.request.ThemeWorksRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest.RequestListener;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.RefreshListView;
import com.gv.djc.widget.RefreshListView.OnLoadMoreListener;

import common.jcodecraeer.xrecyclerview.XRecyclerView;
import common.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SquareSearchChildActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {

	private EditText searchEdit;
	private TextView cancelButton;
	private LinearLayout container;
	private TextView titleText;
	/**
	 * Mode 0–3 read from the intent. Every switch in the class branches on it, and only the chosen
	 * mode's views and adapters are created, so the other modes' view fields stay null.
	 */
	private int type;
	/**
	 * Passed to ThemeWorksRequest in mode 0. The onItemClick parameter of the same name shadows
	 * this field there.
	 */
	private int id;
	/**
	 * Used both as the page name and as an argument to SearchWorksRequest and SquareDSWorkRequest.
	 */
	private String tag = "SquareSearchChildActivity";

	// theme
	private ListView historyList;
	/**
	 * Mode 0 results, shown as a two-column staggered grid that loads more on scroll.
	 */
	private XRecyclerView themeList;
	private SquareWorkAdapter themeAdapter = null;
	/**
	 * Backing list shared with themeAdapter, so changes to it must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<SquareThemeWork> themeWorks = new ArrayList<SquareThemeWork>();
	/**
	 * Page sent by the next mode 0 load-more, copied from a response's non-zero "end". A zero
	 * "end" leaves it unchanged.
	 */
	int themeNextPage;
	private String themeKeyword = "";
	private SearchHistoryIconAdapter historyAdapter = null;
	/**
	 * Stored history for mode 0, followed by one extra "clear history" row whenever the list is
	 * not empty.
	 */
	private List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();

	// allTheme
	private ListView allThemeHistoryList;
	private RefreshListView allThemeList;
	private SearchHistoryIconAdapter allThemeHistoryAdapter;
	private List<SearchHistoryItem> allThemeHistoryItems = new ArrayList<SearchHistoryItem>();
	private ArrayList<ThemeItem> allThemeItems = new ArrayList<ThemeItem>();
	private ThemeListAdapter allThemeAdapter;
	/**
	 * Next page for mode 1 load-more, set from a non-zero "end" in a SearchWorksRequest response.
	 */
	private int themePage;
	private String allThemeKeyword = "";
	
	//Work
	private ListView workHistoryList;
	private RefreshListView workList;
	private SearchHistoryIconAdapter workHistoryAdapter;
	private List<SearchHistoryItem> workHistoryItems = new ArrayList<SearchHistoryItem>();
	private ArrayList<SquareDSWork> workItems = new ArrayList<SquareDSWork>();
	private SquareNewestAdapter3 squareWorkAdapter;
	private int workPage;
	private String workKeyword = "";
	/**
	 * Handed to the SquareNewestAdapter3 constructor for mode 2.
	 */
	private String workListType = AppUrls.CDN_BASE_URL;
	
	//DS
	private int dsId;
	private ListView dsHistoryList;
	private ListView dsResultList;
	private SearchHistoryIconAdapter dsHistoryAdapter;
	private SquareGodAdapter godAdapter;
	private List<SearchHistoryItem> dsHistoryItems = new ArrayList<SearchHistoryItem>();
	private ArrayList<SquareGod> godItems = new ArrayList<SquareGod>();
	/**
	 * Set and cleared with the input, but loadGods takes its keyword as a parameter instead of
	 * reading this field.
	 */
	private String dsKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, because initViews looks up views in it.
		setContentView(R.layout.activity_square_child_search);
		setPageName(tag);
		initViews();
	}

	/**
	 * Expects the intent to carry extras. Missing int extras read as 0, so an intent without
	 * "type" opens mode 0.
	 */
	private void initViews() {
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getInt("type");
		id = bundle.getInt("id");
		dsId = bundle.getInt("dsid");
		searchEdit = (EditText) findViewById(R.id.square_search_child_edit);
		cancelButton = (TextView) findViewById(R.id.square_search_child_cancle);
		container = (LinearLayout) findViewById(R.id.square_search_child_place);
		titleText = (TextView) findViewById(R.id.square_search_child_text);
		titleText.setTextColor(Color.parseColor("#d4c9aa"));
		cancelButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(this);

		// Runs after container and titleText are found, since every setup method adds its layout
		// to container.
		setupSearchMode(type);
	}

	/**
	 * Sets the hint label for the mode and builds that mode's views. Any type outside 0–3 creates
	 * no mode views.
	 */
	private void setupSearchMode(int type) {
		switch (type) {
		case 0:
			titleText.setText(R.string.key_word);
			setupThemeView();
			break;
		case 1:
			titleText.setText(R.string.circle_name);
			setupAllThemeView();
			break;
		case 2:
			titleText.setText(R.string.key_words_of_content);
			setupWorkView();
			break;
		case 3:
			titleText.setText(R.string.masters_name);
			setupDsView();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Code 1 selects simplified Chinese and every other code selects UK English. The resource
	 * configuration is updated in place, then the code is stored in AppContext when one is
	 * available.
	 */
	private void applyLocale(int language_code) {
		// change locale
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics metrics = res.getDisplayMetrics();
		if (language_code == 1) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language_code == 2) {
            config.locale = Locale.UK;
        } else {
        	config.locale = Locale.UK;
        }
		res.updateConfiguration(config, metrics);

		// remember the language setting
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext != null) {
			appContext.setLanguageType(language_code);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the loaders, this reads AppContext without a null check. It reapplies the stored
		// language on every resume, so applyLocale writes back the value it just read.
		int language_code = AppUtils.getAppContext(this).getLanguageType();
		applyLocale(language_code);	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Only input that is blank after trimming acts here. It drops the active mode's keyword and
	 * results, hides the results and reloads the history so freshly saved keywords appear.
	 * Non-blank input only hides the label, and searching waits for the keyboard's search action.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().trim().length() == 0) {
			titleText.setVisibility(View.VISIBLE);
			switch (type) {
			case 0:
				themeKeyword = "";
				themeWorks.clear();
				themeAdapter.notifyDataSetChanged();
				themeList.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
				refreshThemeHistory();
				break;
			case 1:
				allThemeKeyword = "";
				allThemeItems.clear();
				allThemeAdapter.notifyDataSetChanged();
				allThemeList.setVisibility(View.GONE);
				allThemeHistoryList.setVisibility(View.VISIBLE);
				refreshAllThemeHistory();
				break;
			case 2:
				workKeyword = "";
				workItems.clear();
				squareWorkAdapter.notifyDataSetChanged();
				workList.setVisibility(View.GONE);
				workHistoryList.setVisibility(View.VISIBLE);
				refreshWorkHistory();
				break;
			case 3:
				dsKeyword = "";
				godItems.clear();
				godAdapter.notifyDataSetChanged();
				dsResultList.setVisibility(View.GONE);
				dsHistoryList.setVisibility(View.VISIBLE);
				refreshDsHistory();
			default:
				break;
			}
		} else {
			titleText.setVisibility(View.GONE);

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Only IME_ACTION_SEARCH is handled. It returns true even when the text is blank, so the
	 * keyboard's search key is consumed without starting a search.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isHandle = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			System.out.println("-------------------------mType:" + type);
			InputMethodManager mInputMethodManager = (InputMethodManager) searchEdit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Assumes some view has focus; getCurrentFocus returning null would throw here.
			mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (type == 0 && !StringUtils.isBlank(searchEdit.getText().toString())) {
				// History keeps the text as typed, while the request below uses the trimmed text.
				saveHistory(searchEdit.getText().toString(), type);
				historyList.setVisibility(View.GONE);
				themeList.setVisibility(View.VISIBLE);
				themeKeyword = searchEdit.getText().toString().trim();
				loadThemes(0, themeKeyword, false);
			} else if (type == 1 && !StringUtils.isBlank(searchEdit.getText().toString())) {
				saveHistory(searchEdit.getText().toString(), type);
				allThemeHistoryList.setVisibility(View.GONE);
				allThemeList.setVisibility(View.VISIBLE);
				allThemeKeyword = searchEdit.getText().toString().trim();
				loadAllThemes(allThemeKeyword, 0, false);
			} else if (type == 2 && !StringUtils.isBlank(searchEdit.getText().toString())) {
				saveHistory(searchEdit.getText().toString(), type);
				workHistoryList.setVisibility(View.GONE);
				workList.setVisibility(View.VISIBLE);
				workKeyword = searchEdit.getText().toString().trim();
				// A fresh mode 2 search passes isClear true, which lets an empty result show the
				// "no more" toast inside loadWorks.
				loadWorks(0, true, workKeyword);
			} else if (type == 3 && !StringUtils.isBlank(searchEdit.getText().toString())) {
				saveHistory(searchEdit.getText().toString(), type);
				dsHistoryList.setVisibility(View.GONE);
				dsResultList.setVisibility(View.VISIBLE);
				dsKeyword = searchEdit.getText().toString().trim();
				// Mode 3 has no paging: the whole result for the keyword comes back in one
				// request.
				loadGods(dsKeyword);
			}
			isHandle = true;
		}
		return isHandle;
	}

	/**
	 * Builds mode 0. The history list is wired and filled first, then the result grid gets its
	 * adapter and layout manager, and the inflated layout is added to container.
	 */
	private void setupThemeView() {

		LayoutInflater mLayoutInflater = AppUtils.getInflater(this);
		View layoutView = mLayoutInflater.inflate(
				R.layout.square_search_child_theme, null);

		historyList = (ListView) layoutView
				.findViewById(R.id.square_search_child_history_list);
		historyAdapter = new SearchHistoryIconAdapter(this, historyItems);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(this);
		// Runs after historyAdapter is set, so the refresh notifies the new adapter.
		refreshThemeHistory();

		themeList = (XRecyclerView) layoutView
				.findViewById(R.id.square_search_child_theme);

		container.addView(layoutView);

		themeAdapter = new SquareWorkAdapter(this, themeWorks);
		themeList.setAdapter(themeAdapter);

		StaggeredGridLayoutManager sHomeLayoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		sHomeLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
		themeList.setLayoutManager(sHomeLayoutManager);
		
		// Pull-to-refresh is off. New data arrives only from a search or from load-more, which
		// resumes at themeNextPage with the current themeKeyword.
		themeList.setPullRefreshEnabled(false);
		themeList.setLoadingListener(new LoadingListener() {

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadMore() {
				loadThemes(themeNextPage, themeKeyword, true);
			}
		});

	}

	/**
	 * Builds mode 1 with a RefreshListView whose pull is disabled. Its load-more callback requests
	 * the page in themePage for allThemeKeyword.
	 */
	private void setupAllThemeView() {
		LayoutInflater mLayoutInflater = AppUtils.getInflater(this);
		View layoutView = mLayoutInflater.inflate(
				R.layout.square_search_child_all_theme, null);

		allThemeHistoryList = (ListView) layoutView
				.findViewById(R.id.square_search_child_all_theme_history_list);
		allThemeHistoryAdapter = new SearchHistoryIconAdapter(this,
				allThemeHistoryItems);
		allThemeHistoryList.setAdapter(allThemeHistoryAdapter);
		allThemeHistoryList.setOnItemClickListener(this);
		refreshAllThemeHistory();

		allThemeList = (RefreshListView) layoutView
				.findViewById(R.id.square_search_child_all_theme_listview);

		container.addView(layoutView);

		// The third argument is passed through to ThemeListAdapter unchanged.
		allThemeAdapter = new ThemeListAdapter(this, allThemeItems, 2);
		allThemeList.setAdapter(allThemeAdapter);
		allThemeList.setIsPullEnable(false);
		allThemeList.setOnRefreshListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadAllThemes(allThemeKeyword, themePage, true);

			}
		});

	}
	
	/**
	 * Mode 2 reuses mode 1's layout and view ids but fills them with SquareNewestAdapter3.
	 * Load-more passes isClear false, so an empty later page shows no list-level toast.
	 */
	private void setupWorkView() {
		LayoutInflater mLayoutInflater = AppUtils.getInflater(this);
		View layoutView = mLayoutInflater.inflate(
				R.layout.square_search_child_all_theme, null);

		workHistoryList = (ListView) layoutView
				.findViewById(R.id.square_search_child_all_theme_history_list);
		workHistoryAdapter = new SearchHistoryIconAdapter(this,
				workHistoryItems);
		workHistoryList.setAdapter(workHistoryAdapter);
		workHistoryList.setOnItemClickListener(this);
		refreshWorkHistory();

		workList = (RefreshListView) layoutView
				.findViewById(R.id.square_search_child_all_theme_listview);

		container.addView(layoutView);

		squareWorkAdapter = new SquareNewestAdapter3(this, workItems, workListType);
		workList.setAdapter(squareWorkAdapter);
		workList.setIsPullEnable(false);
		workList.setOnRefreshListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadWorks(workPage, false, workKeyword);

			}
		});

	}
	
	/**
	 * Builds mode 3. The result ListView has no load-more hook, matching the single-request
	 * loadGods.
	 */
	private void setupDsView() {
		LayoutInflater mLayoutInflater = AppUtils.getInflater(this);
		View layoutView = mLayoutInflater.inflate(
				R.layout.square_search_child_all_ds, null);

		dsHistoryList = (ListView) layoutView
				.findViewById(R.id.square_search_child_all_ds_history_list);
		dsHistoryAdapter = new SearchHistoryIconAdapter(this, dsHistoryItems);
		dsHistoryList.setAdapter(dsHistoryAdapter);
		dsHistoryList.setOnItemClickListener(this);
		refreshDsHistory();

		dsResultList = (ListView) layoutView
				.findViewById(R.id.square_search_child_all_ds_listview);

		container.addView(layoutView);

		godAdapter = new SquareGodAdapter(this, godItems);
		dsResultList.setAdapter(godAdapter);
	}

	/**
	 * Does nothing when no AppContext is available. A response with "start" 0 replaces themeWorks
	 * and any other value appends to it. For example, a first search answered with start 0 and end
	 * 20 shows those works and sets themeNextPage to 20, the page the next load-more sends.
	 */
	private void loadThemes(int page, String keyword,
			final boolean loadMore) {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext != null) {
			int uid = appContext.getUserId();
			ThemeWorksRequest mTask = new ThemeWorksRequest(
					this, uid, id, page, keyword);
			mTask.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError ce, Map<String, Object> oParams,
						Map<String, File> fParams) {
					// loadMore chooses between the two list calls here and in onResult and
					// onFailure, always the same way.
					if (loadMore)
						themeList.loadMoreComplete();
					else
						themeList.refreshComplete();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object obj, Map<String, Object> oParams,
						Map<String, File> fParams) {
					// Expects a map holding "list", "start", "end" and "title". "start" and "end"
					// must be present, because unboxing a missing value throws.
					Map<String, Object> dataMap = (Map<String, Object>) obj;
					ArrayList<SquareThemeWork> mItemList = (ArrayList<SquareThemeWork>) dataMap
							.get("list");
					int startIndex = ((Integer) dataMap.get("start"))
							.intValue();
					int endIndex = ((Integer) dataMap.get("end")).intValue();
					String themeName = (String) dataMap.get("title");

					if (startIndex == 0) {
						themeWorks.clear();
					}
					// A null or empty page keeps the current list and shows the "no more data"
					// toast instead.
					if (mItemList != null && mItemList.size() != 0) {
						themeWorks.addAll(mItemList);
					} else {
						AppUtils.showToast(SquareSearchChildActivity.this, R.string.no_more_data);
					}
					// The theme name from "title" is given to the adapter before the refresh, so
					// rows rebind with it.
					themeAdapter.setSourceName(themeName);
					// 更新themeAdapter数据
					themeAdapter.notifyDataSetChanged();
					if (loadMore) {
						themeList.loadMoreComplete();
					} else {
						themeList.refreshComplete();
					}
					// When "end" is 0 the page stays as it was, so another load-more repeats the
					// previous request.
					if (endIndex != 0) {
						themeNextPage = endIndex;

					}
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onFailure(ApiException cme,
						Map<String, Object> oParams,
						Map<String, File> fParams) {
					if (loadMore)
						themeList.loadMoreComplete();
					else
						themeList.refreshComplete();
				}

			});

			mTask.startTask();
		}
	}

	/**
	 * Mode 1 loader. The footer is reset in every callback so the list can trigger load-more again
	 * after success, failure or finish.
	 */
	private void loadAllThemes(String query, int page,
			final boolean loadMore) {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext != null) {
			int uid = appContext.getUserId();
			SearchWorksRequest mTask = new SearchWorksRequest(
					this, uid, query, page, tag);
			mTask.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError ce, Map<String, Object> oParams,
						Map<String, File> fParams) {
					allThemeList.resetFooter();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object obj, Map<String, Object> oParams,
						Map<String, File> fParams) {
					// Expects "list" to be non-null and "start" and "end" to be present, since the
					// code below dereferences and unboxes them without checks.
					Map<String, Object> dataMap = (Map<String, Object>) obj;
					int startIndex = ((Integer) dataMap.get("start")).intValue();
					int endIndex = ((Integer) dataMap.get("end")).intValue();
					String picPath = (String) dataMap.get("cdn");

					ArrayList<ThemeItem> mItemList = (ArrayList<ThemeItem>) dataMap
							.get("list");
					boolean flag = false;
					// The adapter is refreshed only when items were added or a first page cleared
					// the list. An empty later page leaves the adapter untouched.
					if (!mItemList.isEmpty()) {
						if (startIndex == 0) {
							allThemeItems.clear();
						}
						allThemeItems.addAll(mItemList);
						flag = true;
					} else {
						// Only an empty load-more page shows this toast.
						if (loadMore)
							AppUtils.showToast(SquareSearchChildActivity.this, R.string.msg_nomore_fail);

						if (startIndex == 0) {
							allThemeItems.clear();
							flag = true;
						}
					}
					if (flag) {
						// 更新Adapter数据
						allThemeAdapter.setImageBase(picPath);
						allThemeAdapter.notifyDataSetChanged();
					}

					allThemeList.resetFooter();
					// A zero "end" shows the toast again, so an empty load-more page with end 0
					// shows it twice. A non-zero "end" becomes the next load-more page.
					if (endIndex == 0)
						AppUtils.showToast(SquareSearchChildActivity.this, R.string.msg_nomore_fail);
					else
						themePage = endIndex;
				}

				@Override
				public void onFinished() {
					allThemeList.resetFooter();
				}

				@Override
				public void onFailure(ApiException cme,
						Map<String, Object> oParams,
						Map<String, File> fParams) {
					allThemeList.resetFooter();
				}

			});

			mTask.startTask();
		}
	}
	
	/**
	 * Mode 2 loader, shaped like loadAllThemes. Here the empty-list toast follows isClear, which
	 * is true for a fresh search and false for load-more, the reverse of loadAllThemes' loadMore
	 * test.
	 */
	private void loadWorks(int page, final boolean isClear, String keyword) {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext != null) {
			int uid = appContext.getUserId();
			SquareDSWorkRequest mTask = new SquareDSWorkRequest(
					this, uid, dsId, page, tag, keyword);
			mTask.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError ce, Map<String, Object> oParams,
						Map<String, File> fParams) {
					workList.resetFooter();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object obj, Map<String, Object> oParams,
						Map<String, File> fParams) {
					Map<String, Object> dataMap = (Map<String, Object>) obj;
					// Expects "list" to be non-null and "start" and "end" to be present, or the
					// checks below throw.
					ArrayList<SquareDSWork> rankingsItems = (ArrayList<SquareDSWork>) dataMap.get("list");
					int startIndex = ((Integer) dataMap.get("start"))
							.intValue();
					int endIndex = ((Integer) dataMap.get("end")).intValue();
					String headUrl = (String) dataMap.get("head");

					boolean flag = false;
					if (!rankingsItems.isEmpty()) {
						if (startIndex == 0) {
							workItems.clear();
						}
						workItems.addAll(rankingsItems);
						flag = true;
					} else {
						if (isClear)
							AppUtils.showToast(SquareSearchChildActivity.this, R.string.msg_nomore_fail);

						if (startIndex == 0) {
							workItems.clear();
							flag = true;
						}
					}
					if (flag) {
						// 更新Adapter数据
						squareWorkAdapter.setHeaderUrl(headUrl);
						squareWorkAdapter.notifyDataSetChanged();
					}

					workList.resetFooter();
					// Same rule as mode 1: a zero end toasts, otherwise workPage becomes end for
					// the next load-more.
					if (endIndex == 0)
						AppUtils.showToast(SquareSearchChildActivity.this, R.string.msg_nomore_fail);
					else
						workPage = endIndex;
				}

				@Override
				public void onFinished() {
					workList.resetFooter();
				}

				@Override
				public void onFailure(ApiException cme,
						Map<String, Object> oParams,
						Map<String, File> fParams) {
					workList.resetFooter();
				}

			});

			mTask.startTask();
		}
	}
	
	/**
	 * Always asks for page 0. A non-empty result replaces godItems completely. An empty result
	 * leaves the previous list shown, and failures change nothing.
	 */
	private void loadGods(String keyword) {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext != null) {
			int uid = appContext.getUserId();
			GodListRequest mTask = new GodListRequest(
					this, uid, 0, keyword);
			mTask.setListener(new RequestListener() {

				@Override
				public void onSuccess(ApiError ce, Map<String, Object> oParams,
						Map<String, File> fParams) {
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object obj, Map<String, Object> oParams,
						Map<String, File> fParams) {
					// The result object is the list itself, not a map like the paged loaders
					// receive.
					ArrayList<SquareGod> gods = (ArrayList<SquareGod>) obj;

					if (!gods.isEmpty()) {
						godItems.clear();
						godItems.addAll(gods);
						godAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onFailure(ApiException cme,
						Map<String, Object> oParams,
						Map<String, File> fParams) {
				}

			});

			mTask.startTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.square_search_child_cancle:
			handleCancel();
			break;

		default:
			break;
		}
	}

	/**
	 * With text present it clears the field, which through onTextChanged returns the mode to its
	 * history view. With an empty field it closes the screen.
	 */
	private void handleCancel() {
		if (!searchEdit.getText().toString().equals("")
				&& searchEdit.getText().toString() != null)
			searchEdit.setText("");
		else
			finish();

	}

	/**
	 * Adds the keyword to the chosen mode's stored history through the API client. Assumes
	 * AppContext is available.
	 */
	private void saveHistory(String keyword, int type) {
		AppContext appContext = AppUtils.getAppContext(this);
		switch (type) {
		case 0:
			appContext.getApiClient().addThemeHistory(keyword);
			break;
		case 1:
			appContext.getApiClient().addAllThemeHistory(keyword);
			break;
		case 2:
			appContext.getApiClient().addWorkHistory(keyword);
			break;
		case 3:
			appContext.getApiClient().addDsHistory(keyword);
			break;

		default:
			break;
		}

	}

	/**
	 * Rebuilds the mode 0 history from the API client's stored list. It sorts by sort value in
	 * descending order and then appends the "clear history" row, so that row is always last,
	 * whatever its sort value. onItemClick depends on this to tell the clear row apart by
	 * position.
	 */
	public void refreshThemeHistory() {
		historyItems.clear();
		AppContext appContext = AppUtils.getAppContext(this);
		List<SearchHistoryItem> mHistoryItems = appContext.getApiClient()
				.getThemeHistory();
		// A null stored list is treated as empty, and then no clear row is added.
		if (mHistoryItems != null)
			historyItems.addAll(mHistoryItems);

		Collections.sort(historyItems, new HistoryComparator());
		if (historyItems.size() > 0) {
			SearchHistoryItem item = new SearchHistoryItem();
			item.setSort(11);
			item.setKeyword(this.getString(R.string.clear_histroy));
			historyItems.add(item);
		}

		if (historyAdapter != null)
			historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Same steps as refreshThemeHistory, applied to the mode 1 history.
	 */
	public void refreshAllThemeHistory() {
		allThemeHistoryItems.clear();
		AppContext appContext = AppUtils.getAppContext(this);
		List<SearchHistoryItem> mHistoryItems = appContext.getApiClient()
				.getAllThemeHistory();
		if (mHistoryItems != null)
			allThemeHistoryItems.addAll(mHistoryItems);

		Collections.sort(allThemeHistoryItems, new HistoryComparator());
		if (allThemeHistoryItems.size() > 0) {
			SearchHistoryItem item = new SearchHistoryItem();
			item.setSort(11);
			item.setKeyword(this.getString(R.string.clear_histroy));
			allThemeHistoryItems.add(item);
		}

		if (allThemeHistoryAdapter != null)
			allThemeHistoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same steps as refreshThemeHistory, applied to the mode 2 history.
	 */
	public void refreshWorkHistory() {
		workHistoryItems.clear();
		AppContext appContext = AppUtils.getAppContext(this);
		List<SearchHistoryItem> mHistoryItems = appContext.getApiClient()
				.getWorkHistory();
		if (mHistoryItems != null)
			workHistoryItems.addAll(mHistoryItems);

		Collections.sort(workHistoryItems, new HistoryComparator());
		if (workHistoryItems.size() > 0) {
			SearchHistoryItem item = new SearchHistoryItem();
			item.setSort(11);
			item.setKeyword(this.getString(R.string.clear_histroy));
			workHistoryItems.add(item);
		}

		if (workHistoryAdapter != null)
			workHistoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same steps as refreshThemeHistory, applied to the mode 3 history.
	 */
	public void refreshDsHistory() {
		dsHistoryItems.clear();
		AppContext appContext = AppUtils.getAppContext(this);
		List<SearchHistoryItem> mHistoryItems = appContext.getApiClient()
				.getDsHistory();
		if (mHistoryItems != null)
			dsHistoryItems.addAll(mHistoryItems);

		Collections.sort(dsHistoryItems, new HistoryComparator());
		if (dsHistoryItems.size() > 0) {
			SearchHistoryItem item = new SearchHistoryItem();
			item.setSort(11);
			item.setKeyword(this.getString(R.string.clear_histroy));
			dsHistoryItems.add(item);
		}

		if (dsHistoryAdapter != null)
			dsHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears only the stored history. Callers refresh the matching list afterwards so the screen
	 * reflects it.
	 */
	public void clearHistory(int type) {
		AppContext appContext = AppUtils.getAppContext(this);

		switch (type) {
		case 0:
			appContext.getApiClient().clearThemeHistory();
			break;
		case 1:
			appContext.getApiClient().clearAllThemeHistory();
			break;
		case 2:
			appContext.getApiClient().clearWorkHistory();
			break;
		case 3:
			appContext.getApiClient().clearDsHistory();
			break;

		default:
			break;
		}

	}

	/**
	 * The last row of a non-empty history is the clear row. For example, three keywords give a
	 * count of four, and a tap at position 3 clears and refreshes while positions 0–2 search. A
	 * tapped keyword is searched as stored and is not saved again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (type) {
		case 0:
			if (position + 1 == parent.getAdapter().getCount()) {
				clearHistory(0);
				refreshThemeHistory();
			} else {
				historyList.setVisibility(View.GONE);
				themeList.setVisibility(View.VISIBLE);

				loadThemes(0, historyItems.get(position).getKeyword(), false);
				themeKeyword = historyItems.get(position).getKeyword();
				// Setting the text fires onTextChanged with non-blank text, which only hides the
				// label and leaves the results visible.
				searchEdit.setText(historyItems.get(position).getKeyword());

			}
			break;

		case 1:
			if (position + 1 == parent.getAdapter().getCount()) {
				clearHistory(1);
				refreshAllThemeHistory();
			} else {
				allThemeHistoryList.setVisibility(View.GONE);
				allThemeList.setVisibility(View.VISIBLE);

				loadAllThemes(allThemeHistoryItems.get(position).getKeyword(),
						0, false);
				allThemeKeyword = allThemeHistoryItems.get(position).getKeyword();
				searchEdit.setText(allThemeHistoryItems.get(position)
						.getKeyword());
			}
			break;
			
		case 2:
			if (position + 1 == parent.getAdapter().getCount()) {
				clearHistory(2);
				refreshWorkHistory();
			} else {
				workHistoryList.setVisibility(View.GONE);
				workList.setVisibility(View.VISIBLE);

				loadWorks(0, true, workHistoryItems.get(position).getKeyword());
				workKeyword = workHistoryItems.get(position).getKeyword();
				searchEdit.setText(workHistoryItems.get(position)
						.getKeyword());
			}
			break;
			
			
		case 3:
			if (position + 1 == parent.getAdapter().getCount()) {
				clearHistory(3);
				refreshDsHistory();
			} else {
				dsHistoryList.setVisibility(View.GONE);
				dsResultList.setVisibility(View.VISIBLE);
				// Unlike the other modes, this branch does not update dsKeyword.
				loadGods(dsHistoryItems.get(position).getKeyword());
				searchEdit.setText(dsHistoryItems.get(position)
						.getKeyword());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Casts both arguments to SearchHistoryItem, so only lists of those items may be sorted with
	 * it.
	 */
	public class HistoryComparator implements Comparator<Object> {
		@Override
		public int compare(Object firstObj, Object secondObj) {
			// 根据Sort 从大到小排序
			SearchHistoryItem firstHisItem = (SearchHistoryItem) firstObj;
			SearchHistoryItem secondHisItem = (SearchHistoryItem) secondObj;
			// Returns a positive value when the second item's sort value is larger, so larger sort
			// values come first.
			return secondHisItem.getSort() - firstHisItem.getSort();
		}

	}
}
