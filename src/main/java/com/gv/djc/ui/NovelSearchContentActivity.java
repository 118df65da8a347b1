/*
 * Search entry screen for novels. It shows hot keywords fetched from the server, the locally
 * stored search history and, while the user types, a suggestion list, and it turns any chosen text
 * into a search on NovelSearchResultActivity. onCreate binds the views and calls setupViews, which
 * creates the history adapter and wires the search box. onResume and every network change then
 * call refresh, which either shows the no-network panel or refetches hot keys and reloads history.
 * Every search path ends in startSearch, which records the text, clears the box and launches the
 * result screen.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.google.gson.reflect.TypeToken;
import com.gv.app.R;
import com.gv.djc.adapter.SearchHistoryIconAdapter;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.NovelHotSearch;
import com.gv.djc.sortlist.AutoCompleteSortList;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.sortlist.ListViewSortList;
import com.gv.djc.sortlist.SearchViewCallbacks;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.FlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 搜索内容界面
 * 
 */
public class NovelSearchContentActivity extends BaseActivity implements
		NetBroadcastReceiver.NetworkListener {

	private RelativeLayout backButton;
	protected View headerView;
	protected View searchButton;
	protected ClearAutoCompleteTextView searchEdit;
	protected SearchController searchController;

	private RequestHelper httpHelper;

	// 搜索推荐
	// 热门关键词
	private FlowLayout hotKeyLayout;
	/**
	 * These are static, so mode and startIndex are shared by every instance of this screen and
	 * keep their values after it is destroyed; only the static accessors below read or write them.
	 */
	private static int mode = 0;
	private static int startIndex;

	/**
	 * Page name passed to setPageName and sent as the ui field of the hot-keyword request.
	 */
	protected String uiName = "NovelSearchContentActivity";

	private ListView searchList;

	private View noNetLayout = null;
	private View contentLayout = null;

	// 热门搜索
	private List<NovelHotSearch> hotSearches = new ArrayList<NovelHotSearch>();

	// 关键词
	private String[] hotKeyColors = { "#969595" };

	/**
	 * Tapping a hot keyword starts a search only while this is false.
	 */
	private boolean itemClickEnabled = false;
	private ListView historyList;
	/**
	 * Backing list of historyAdapter; loadHistory refills this same instance in place, so the
	 * adapter sees each reload without being recreated.
	 */
	private List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();
	private SearchHistoryIconAdapter historyAdapter = null;
	/**
	 * Static like mode; setPendingQuery stores a fresh String copy of the value it is given.
	 */
	private static int selectedCategory;
	private static String pendingQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(uiName);
		setContentView(R.layout.activity_novel_search_content);
		httpHelper = new RequestHelper(this);
		backButton = (RelativeLayout) findViewById(R.id.back_btn);
		contentLayout = findViewById(R.id.search_content_layout);
		hotKeyLayout = (FlowLayout) findViewById(R.id.hotkey_flowlayout);
		historyList = (ListView) findViewById(R.id.search_history_list);
		noNetLayout = findViewById(R.id.no_net_layout);
		// Tapping the no-network panel retries, reloading hot keys and history if the connection
		// is back.
		noNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh(true);
			}
		});

		searchList = (ListView) findViewById(R.id.search_list);

		// setupViews must run after the views above are found, because it attaches adapters and
		// listeners to them and looks up searchEdit and searchButton, which hot-keyword and
		// history clicks depend on.
		setupViews();
		// Registers in the receiver's shared static listener list so onNetworkChanged gets called;
		// onDestroy removes it again so the list does not keep a destroyed activity.
		NetBroadcastReceiver.listeners.add(this);
	}

	@Override
	public void onDestroy() {
		NetBroadcastReceiver.listeners.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so history recorded by searches made elsewhere
		// appears when the user comes back.
		refresh(true);
	}

	/**
	 * When the network is available, hides the no-network panel, reloads hot keys and history, and
	 * returns true. Otherwise it shows the panel and returns false, which lets the suggestion-list
	 * callback skip its own layout change while offline.
	 */
	protected boolean refresh(boolean showLoading) {
		AppUtils util = AppUtils.getInstance(NovelSearchContentActivity.this);
		if (util.isNetworkAvailable()) {
			showNoNetLayout(false);
			fetchHotKeys();

			loadHistory();
			return true;
		}
		showNoNetLayout(true);
		return false;
	}

	/**
	 * Offline, the content area and suggestion list are hidden behind the no-network panel.
	 * Online, the panel is hidden and the content comes back only if the suggestion list is also
	 * hidden, so an open suggestion list is not covered.
	 */
	protected void showNoNetLayout(boolean bshow) {
		if (bshow) {
			if (contentLayout.getVisibility() == View.VISIBLE) {
				contentLayout.setVisibility(View.GONE);
			}
			if (noNetLayout.getVisibility() == View.GONE) {
				noNetLayout.setVisibility(View.VISIBLE);
			}
			if (searchList.getVisibility() == View.VISIBLE) {
				searchList.setVisibility(View.GONE);
			}
			return;
		}

		if (contentLayout.getVisibility() == View.GONE
				&& searchList.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}
		if (noNetLayout.getVisibility() == View.VISIBLE) {
			noNetLayout.setVisibility(View.GONE);
		}
	}

	// 查看搜索记录
	public void loadHistory() {

		// Clearing first keeps repeated calls from stacking duplicates; a null result from the
		// store leaves only the clear item.
		historyItems.clear();
		List<SearchHistoryItem> items = AppUtils.getInstance(this).getSearchHistoryStore()
				.getSearchHistory();
		if (items != null) {
			historyItems.addAll(items);
		}
		// Sorting happens before the clear item is appended, so that item stays last whatever its
		// order value.
		Collections.sort(historyItems, new HistoryComparator());

		// the last entry acts as the "clear history" item
		SearchHistoryItem clearItem = new SearchHistoryItem();
		// Type 11 marks this synthetic row; the history click handler recognises it by its
		// position, not by its type.
		clearItem.setType(11);
		clearItem.setText(getString(R.string.clear_histroy));

		historyItems.add(clearItem);
		// Null only before setupViews has created the adapter.
		if (historyAdapter != null) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	public void fetchHotKeys() {

		// The body carries the page name and zero for ui_id and userid, so the hot keywords
		// requested do not depend on the logged-in user.
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("ui", uiName);
		body.put("ui_id", 0);
		body.put("userid", 0);
		// TypeToken keeps the generic type so the reply is parsed as a BaseBean holding a list of
		// NovelHotSearch; onSuccess receives that list.
		Type type = new TypeToken<BaseBean<List<NovelHotSearch>>>() {
		}.getType();
		PageRequest request = new PageRequest(httpHelper, this,
				ApiConfig.URL_SEARCH_RECOMMEND, 1, body, type,
				false, new PageRequest.PageResultListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object content,
							String urlKey, int mode, int start,
							int end) {
						List<NovelHotSearch> data = (List<NovelHotSearch>) content;
						// Replaces rather than appends, so each refresh shows only the latest
						// keywords.
						hotSearches.clear();
						hotSearches.addAll(data);
						showHotKeys();
					}

					// Errors leave hotSearches and the tags already shown untouched.
					@Override
					public void onError(ApiErrorInfo error) {

					}

					@Override
					public void onFinish(ResponseInfo exception) {

					}
				});
		request.setMode(1);
		request.showLoading();
	}

	public void showHotKeys() {
		// Existing tags are removed first so repeated refreshes do not duplicate keywords.
		hotKeyLayout.clearTags();
		for (int j = 0; j < hotSearches.size(); j++) {
			View mView = LayoutInflater.from(this).inflate(
					R.layout.item_searchhotkey, null);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!itemClickEnabled) {
						// Reads the keyword from the first child of the inflated LinearLayout root
						// rather than from hotSearches, so the listener needs no index.
						LinearLayout l = (LinearLayout) v;
						View child = l.getChildAt(0);
						if (child != null) {

							String selected = ((TextView) child).getText()
									.toString();
							searchEdit.setText(selected);
							// performClick routes the keyword through the search button listener,
							// which calls startSearch with MODE_DEFAULT.
							searchButton.performClick();
						}
					}
				}
			});
			TextView item = (TextView) mView
					.findViewById(R.id.item_hotKeyName);
			item.setText(hotSearches.get(j).getName());
			// Only one colour is defined, so every tag uses index 0.
			item.setTextColor(Color.parseColor(hotKeyColors[0]));
			hotKeyLayout.addView(mView);
		}
	}

	public void clearSearchHistory() {
		// 清理历史搜索记录

		AppUtils.getInstance(this)
				.getSearchHistoryStore().clearSearchHistory();

	}

	public void addSearchHistory(String s) {
		AppUtils.getInstance(this).getSearchHistoryStore().addSearchHistory(s);
	}

	protected void setupViews() {

		// The adapter wraps historyItems directly; rows appear once onResume calls refresh and
		// loadHistory.
		historyAdapter = new SearchHistoryIconAdapter(this, historyItems);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is always the clear item appended by loadHistory. With three
				// stored entries the count is 4, so position 3 clears the store and reloads,
				// leaving just the clear row.
				if (position + 1 == parent.getAdapter().getCount()) {
					clearSearchHistory();
					loadHistory();
				} else {
					SearchHistoryItem item = (SearchHistoryItem) parent
							.getAdapter().getItem(
									position);
					if (item != null) {
						String selected = item.getText();
						searchEdit.setText(selected);
						searchButton.performClick();
						addSearchHistory(selected);
					}
				}
			}
		});

		// 返回
		backButton.setOnClickListener(AppUtils.getBackClickListener(this));

		searchEdit = (ClearAutoCompleteTextView) findViewById(R.id.search_edit);

		// The hint asks for a novel title or an author.
		searchEdit.setHint("小说名|作者");

		searchEdit.setText("");
		searchEdit
				.setOnClickClearListener(new SearchViewCallbacks.OnClickClearListener() {

					@Override
					public boolean onClickClear() {
						return false;
					}
				});
		searchEdit
				.setOnClickSearchListener(new SearchViewCallbacks.OnClickSearchListener() {

					@Override
					public boolean onClickSearch(String query) {
						hideKeyboard();
						NovelSearchResultActivity.SearchParams params = new NovelSearchResultActivity.SearchParams();
						params.type = SearchController.MODE_DEFAULT;
						params.text = query;
						params.click = true;
						startSearch(params, true);
						return true;
					}
				});

		// Suggestions start after one typed character.
		searchEdit.setThreshold(1);

		// Ties the box to searchList as its suggestion list; the visibility and selection
		// callbacks are set below.
		ListViewSortList list = new ListViewSortList(NovelSearchContentActivity.this, searchEdit, null, searchList, 1);

		list.setVisibilityListener(new ListViewSortList.VisibilityListener() {

			@Override
			public void onVisibilityChanged(boolean visible) {
				// refresh(false) also reloads hot keys and history when online. The content area
				// is hidden while suggestions show and restored when they close. It is left alone
				// offline, where refresh has already shown the no-network panel.
				if (refresh(false)) {
					if (visible) {
						contentLayout.setVisibility(View.GONE);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		list.setSelectionListener(new AutoCompleteSortList.SelectionListener() {

			@Override
			public boolean onItemChosen(String selected) {
				hideKeyboard();
				NovelSearchResultActivity.SearchParams params = new NovelSearchResultActivity.SearchParams();
				params.type = SearchController.MODE_DEFAULT;
				params.text = selected;
				params.click = true;
				startSearch(params, true);
				return false;
			}
		});
		searchButton = findViewById(R.id.pop_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is filtered in startSearch, so tapping with an empty box does
				// nothing.
				String str = searchEdit.getText().toString();
				NovelSearchResultActivity.SearchParams params = new NovelSearchResultActivity.SearchParams();
				params.type = SearchController.MODE_DEFAULT;
				params.text = str;
				params.click = true;
				startSearch(params, true);
			}
		});
	}

	/**
	 * Orders history by getOrder, highest first. For orders 3 and 7, compare(3, 7) returns 7 - 3 =
	 * 4, so the item with order 7 comes first.
	 */
	public class HistoryComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {

			SearchHistoryItem item1 = (SearchHistoryItem) lhs;
			SearchHistoryItem item2 = (SearchHistoryItem) rhs;
			return item2.getOrder() - item1.getOrder();
		}

	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Null or empty text returns before anything is recorded or launched. Otherwise the text goes
	 * into history, the box is cleared when the call comes from this screen, and the result screen
	 * starts in the current task because newTask is false.
	 */
	protected void startSearch(NovelSearchResultActivity.SearchParams params, boolean isFromSearchContent) {

		if (StringUtils.isEmpty(params.text)) {
			return;
		}
		addSearchHistory(params.text);
		if (isFromSearchContent) {
			searchEdit.setText("");
		}
		NovelSearchResultActivity.launch(activity, params,
				false);

	}

	// 模式
	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		NovelSearchContentActivity.mode = mode;
	}

	public static int getStartIndex() {
		return startIndex;
	}

	public static void setStartIndex(int startIndex) {
		NovelSearchContentActivity.startIndex = startIndex;

	}

	public static void setSelectedCategory(int selectedCategory) {
		NovelSearchContentActivity.selectedCategory = selectedCategory;
	}

	public static int getSelectedCategory() {
		return selectedCategory;
	}

	public static String getPendingQuery() {
		return pendingQuery;
	}

	/**
	 * Non-null values are stored as a new String copy; null clears the pending query.
	 */
	public static void setPendingQuery(String pendingQuery) {
		if (pendingQuery != null) {
			NovelSearchContentActivity.pendingQuery = new String(pendingQuery);
		} else {
			NovelSearchContentActivity.pendingQuery = null;
		}
	}

	@Override
	public void onNetworkChanged() {
		refresh(true);
	}

}
