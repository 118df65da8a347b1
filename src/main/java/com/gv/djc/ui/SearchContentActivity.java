/*
 * Runs a search page that shows hot keywords, a sorted search history and a suggestion list, and
 * swaps them for a no-network view when offline. The activity registers with NetBroadcastReceiver
 * in onCreate and leaves it in onDestroy. It runs checkNetwork on resume, on each network change
 * and when the no-network view is tapped. When connected, checkNetwork reloads hot keys through
 * TypeListRequest and history through the API client. The history list always ends with a "clear
 * history" row. Hot-key taps and history taps put their text in the box and click the search
 * button, so every search reaches startSearch. startSearch hands the text to updateSearchHistory
 * and then opens the results page.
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

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SearchHistoryIconAdapter;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.request.TypeListRequest;
import com.gv.djc.sortlist.AutoCompleteSortList;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.sortlist.ListViewSortList;
import com.gv.djc.sortlist.SearchViewCallbacks;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchContentActivity extends BaseActivity implements NetBroadcastReceiver.NetworkListener
{
	protected View topView;
	protected ClearAutoCompleteTextView searchEdit;
	protected View popSearchButton;
	protected SearchController searchType;
	private static int savedSortIndex = 0;
	private static String savedKeyword;
	private static int savedTabIndex;
	private static int contentIndex;
	private RelativeLayout backLayout;
	private ListView searchList;
	private FlowLayout hotKeyLayout;
	private View noNetLayout = null;
	private View searchContentLayout = null;
	private ListView historyList;
	/**
	 * Emptied and refilled on each hot-key load, then rendered as one view per entry.
	 */
	private List<SearchHistoryItem> hotKeys = new ArrayList<SearchHistoryItem>();
	/**
	 * The history adapter holds this exact list, so it is changed in place and never reassigned.
	 */
	private List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();
	private SearchHistoryIconAdapter historyAdapter = null;
	/**
	 * Holds one color, and every hot key uses index 0.
	 */
	private String[] hotKeyColors = {"#969595"};
	private boolean clickDisabled = false;// 点击事件是否有效
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPageName("SearchCategory");
		setContentView(R.layout.ac_searchcategory);
		backLayout = (RelativeLayout) this.findViewById(R.id.back_btn);
		searchContentLayout = this.findViewById(R.id.search_content_layout);
		hotKeyLayout = (FlowLayout) this.findViewById(R.id.hotkey_flowlayout);
		historyList = (ListView) this.findViewById(R.id.search_history_list);
		noNetLayout = this.findViewById(R.id.no_net_layout);
		// Tapping the no-network view retries the check and reloads content if the network is
		// back.
		noNetLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkNetwork(true);
			}
		});
		searchList = (ListView) this.findViewById(R.id.search_list);
		initViews();
		// Paired with the removal in onDestroy, so the shared listener list stops calling back
		// into a finished activity.
		NetBroadcastReceiver.listeners.add(this);
	}

	@Override
	public void onDestroy()
	{
		NetBroadcastReceiver.listeners.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		checkNetwork(true);
	}

	/**
	 * 检查网络可用
	 * 
	 * @return 返回网络是否可用结果
	 */
	protected boolean checkNetwork(boolean netdown)
	{
		// When connected it shows the content, requests hot keys and refreshes history. The
		// returned flag is false only when offline.
		boolean isnet = true;
		AppContext container = AppUtils.getAppContext(this);
		if ( container.isNetworkConnected() )
		{
			updateLayoutVisibility(false);
			loadHotKeys();
			refreshHistory();
		}
		else
		{
			updateLayoutVisibility(true);
			isnet = false;
		}
		return isnet;
	}

	/**
	 * 根据网络是否可用，切换界面友好显示
	 * 
	 * @param netdown
	 *            - 当网络不可用时，是否显示无网络提示
	 */
	protected void updateLayoutVisibility(boolean netdown)
	{
		if ( netdown )
		{
			if ( searchContentLayout.getVisibility() == View.VISIBLE )
				searchContentLayout.setVisibility(View.GONE);
			if ( noNetLayout.getVisibility() == View.GONE )
				noNetLayout.setVisibility(View.VISIBLE);
			if ( searchList.getVisibility() == View.VISIBLE )
				searchList.setVisibility(View.GONE);
		}
		else
		{
			// Content returns only when the suggestion list is GONE; an INVISIBLE or VISIBLE
			// suggestion list keeps it hidden.
			if ( searchContentLayout.getVisibility() == View.GONE
					&& searchList.getVisibility() == View.GONE )
				searchContentLayout.setVisibility(View.VISIBLE);
			if ( noNetLayout.getVisibility() == View.VISIBLE )
				noNetLayout.setVisibility(View.GONE);
		}
	}

	public void refreshHistory()
	{
		// Cleared rather than replaced because the adapter reads this same list.
		historyItems.clear();
		AppContext container = AppUtils.getAppContext(this);
		List<SearchHistoryItem> tmpItems = container.getApiClient().getSearchHistory();
		if ( tmpItems != null )
			historyItems.addAll(tmpItems);
		// Sorts by descending order value, so orders 3, 7 and 5 become 7, 5, 3.
		Collections.sort(historyItems, new HistoryComparator());
		// 列表末尾追加“清除历史”项
		SearchHistoryItem clearHistoryItem = new SearchHistoryItem();
		// Appended after sorting, so this row is always last whatever its order value, which is
		// what the item click handler relies on.
		clearHistoryItem.setOrder(11);
		clearHistoryItem.setKeyword(getString(R.string.clear_histroy));
		historyItems.add(clearHistoryItem);
		// The adapter is null until initViews creates it.
		if ( historyAdapter != null )
			historyAdapter.notifyDataSetChanged();
	}

	/**
	 * 热搜词列表
	 */
	public void loadHotKeys()
	{
		TypeListRequest request =
				new TypeListRequest(this, 0, 0, new TypeListRequest.TypeListListener()
				{
					@Override
					public void onTypesLoaded(int type, List<SearchHistoryItem> hotKeyItems)
					{
						// Replaces the whole list, and renderHotKeys rebuilds every chip from it.
						hotKeys.clear();
						hotKeys.addAll(hotKeyItems);
						renderHotKeys();
					}
				});
		request.execute();
	}

	public void renderHotKeys()
	{
		// Removes the old chips first so repeated loads do not stack duplicates.
		hotKeyLayout.removeAllItems();
		for ( int hi = 0; hi < hotKeys.size(); hi++ )
		{
			View convertView = LayoutInflater.from(this)
					.inflate(R.layout.item_searchhotkey, null);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if ( !clickDisabled )
					{
						// Reads the keyword from the tapped view's first child, a TextView in the
						// item layout, rather than from hotKeys by index.
						LinearLayout itemLayout = (LinearLayout) v;
						View view = itemLayout.getChildAt(0);
						if ( view != null )
						{
							String text = ((TextView) view).getText().toString();
							searchEdit.setText(text);
							// Clicking the search button routes the tap through that button's
							// listener, which reads the box just set.
							popSearchButton.performClick();
						}
					}
				}
			});
			TextView textView = (TextView) convertView.findViewById(R.id.item_hotKeyName);
			textView.setText(hotKeys.get(hi).getKeyword());
			textView.setTextColor(Color.parseColor(hotKeyColors[0]));
			hotKeyLayout.addView(convertView);
		}
	}

	public void clearHistory()
	{
		AppContext container = AppUtils.getAppContext(this);
		container.getApiClient().clearSearchHistory();
	}

	public void deleteHistory(String query)
	{
		AppContext container = AppUtils.getAppContext(this);
		container.getApiClient().updateSearchHistory(query);
	}

	protected void initViews()
	{
		historyAdapter = new SearchHistoryIconAdapter(this, historyItems);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id)
			{
				// The last row is the clear-history item. With four history entries plus that row,
				// count is 5, so position 4 gives 4 + 1 == 5 and clears.
				if ( position + 1 == adapter.getAdapter().getCount() )
				{
					clearHistory();
					refreshHistory();
				}
				else
				{
					SearchHistoryItem searchHistoryItem =
							(SearchHistoryItem) adapter.getAdapter()
									.getItem(position);
					if ( searchHistoryItem != null )
					{
						String query = searchHistoryItem.getKeyword();
						// The text must be in the box before performClick, because the button's
						// listener reads the box. startSearch has already passed the query to
						// updateSearchHistory once, and deleteHistory passes it again after the
						// search.
						searchEdit.setText(query);
						popSearchButton.performClick();
						deleteHistory(query);
					}
				}
			}
		});
		this.backLayout.setOnClickListener(AppUtils.getBackListener(this));
		searchEdit = (ClearAutoCompleteTextView) findViewById(R.id.search_edit);
		searchEdit.setText("");
		searchEdit.setOnClickClearListener(new SearchViewCallbacks.OnClickClearListener()
		{
			@Override
			public boolean onClickClear()
			{
				return false;
			}

		});
		searchEdit.setOnClickSearchListener(new SearchViewCallbacks.OnClickSearchListener()
		{
			@Override
			public boolean onClickSearch(String query)
			{
				SearchResult.SearchParams param = new SearchResult.SearchParams();
				param.type = SearchController.MODE_DEFAULT;
				param.text = query;
				param.click = true;
				startSearch(param, true);
				return true;
			}
		});
		searchEdit.setThreshold(1); // 设置输入一个字母起开始联想
		ListViewSortList sorList = new ListViewSortList(this, searchEdit, null, searchList, 0);
		sorList.setVisibilityListener(new ListViewSortList.VisibilityListener()
		{
			@Override
			public void onVisibilityChanged(boolean visible)
			{
				if ( checkNetwork(false) )
				{
					if ( visible )
					{
						searchContentLayout.setVisibility(View.GONE);
					}
					else
					{
						searchContentLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		sorList.setSelectionListener(new AutoCompleteSortList.SelectionListener()
		{
			@Override
			public boolean onItemChosen(String keyword)
			{
				SearchResult.SearchParams param = new SearchResult.SearchParams();
				param.type = SearchController.MODE_DEFAULT;
				param.text = keyword;
				param.click = true;
				startSearch(param, true);
				return false;
			}
		});
		// Hot-key and history taps call performClick on this button, so both depend on it being
		// found here.
		popSearchButton = this.findViewById(R.id.pop_search_btn);
		popSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String keyword = searchEdit.getText().toString();
				SearchResult.SearchParams param = new SearchResult.SearchParams();
				param.type = SearchController.MODE_DEFAULT;
				param.text = keyword;
				param.click = true;
				startSearch(param, true);
			}
		});
	}

	public void hideKeyboard()
	{
		InputMethodManager im = (InputMethodManager) getSystemService(
			Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void startSearch(SearchResult.SearchParams param, boolean collapsible)
	{
		if ( !StringUtils.isBlank(param.text) )
		{
			// Runs before the box is cleared and results open. Blank text skips it, so blank
			// queries never reach the history.
			deleteHistory(param.text);
			if ( collapsible )
			{
				searchEdit.setText("");
			}
			SearchResult.start(activity, param, false);
		}
	}

	public static int getSavedSortIndex()
	{
		return savedSortIndex;
	}

	public static void setSavedSortIndex(int savedSortIndex)
	{
		SearchContentActivity.savedSortIndex = savedSortIndex;
	}

	public static int getContentIndex()
	{
		return contentIndex;
	}

	public static void setContentIndex(int cIndex)
	{
		contentIndex = cIndex;
	}

	public static void setSavedTabIndex(int savedTabIndex)
	{
		SearchContentActivity.savedTabIndex = savedTabIndex;
	}

	public static int getSavedTabIndex()
	{
		return savedTabIndex;
	}

	public static String getSavedKeyword()
	{
		return savedKeyword;
	}

	public static void setSavedKeyword(String savedKeyword)
	{
		if ( savedKeyword != null )
			SearchContentActivity.savedKeyword = new String(savedKeyword);
		else
			SearchContentActivity.savedKeyword = null;
	}

	public class HistoryComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object first, Object second)
		{
			final SearchHistoryItem item1 = (SearchHistoryItem) first;
			final SearchHistoryItem item2 = (SearchHistoryItem) second;
			// Subtracting the first item's order from the second's sorts higher orders first.
			return item2.getOrder() - item1.getOrder();
		}
	}

	@Override
	public void onNetworkChanged()
	{
		// Called for every network change broadcast, so the page reloads as soon as the connection
		// returns.
		checkNetwork(true);
	}
}
