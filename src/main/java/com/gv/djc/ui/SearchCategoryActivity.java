/*
 * Shows a grid of categories above a search box whose typed text drives a suggestion list, and
 * swaps the grid for a no-network view when offline. Each resume runs checkNetwork, which either
 * shows the grid and loads categories or shows the no-network view. Tapping a category, submitting
 * text, picking a suggestion or pressing the search button each builds a SearchResult.SearchParams
 * and passes it to startSearch. startSearch drops blank text and opens the results page. Static
 * fields keep a sort index, tab index, category index and keyword across all instances, read and
 * written only through the static accessors.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SearchCategoryAdapter;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.Category;
import com.gv.djc.sortlist.AutoCompleteSortList;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.sortlist.ListViewSortList;
import com.gv.djc.sortlist.SearchViewCallbacks;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.util.List;

public class SearchCategoryActivity extends BaseActivity
{
	protected View topView;
	protected ClearAutoCompleteTextView searchEdit;
	protected View popSearchButton;
	protected SearchController searchType;
	/**
	 * These statics belong to the class, not to one screen, so their values survive after this
	 * activity closes and are shared with every later instance.
	 */
	private static int savedSortIndex = 0;
	private static String savedKeyword;
	private static int savedTabIndex;
	private static int categoryIndex;
	private RelativeLayout backLayout;
	private ListView searchList;
	private GridView categoryGrid;
	private View noNetLayout = null;
	/**
	 * Built on the first category load only; later loads keep this adapter and its data.
	 */
	private SearchCategoryAdapter categoryAdapter = null;
	/**
	 * While true, category taps are ignored.
	 */
	private boolean clickDisabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPageName("SearchCategory");

		setContentView(R.layout.ac_searchcategory);

		backLayout = (RelativeLayout) this.findViewById(R.id.back_btn);
		categoryGrid = (GridView) this.findViewById(R.id.categoryGridView);
		noNetLayout = this.findViewById(R.id.no_net_layout);
		searchList = (ListView) this.findViewById(R.id.search_list);
		// initViews uses the views looked up above, so it must run after them.
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning with a connection restores the grid and loads
		// categories again.
		checkNetwork(true);
	}

	/**
	 * 检查网络可用
	 * 
	 * @return 返回网络是否可用结果
	 */
	protected boolean checkNetwork(boolean netdown)
	{
		// Returns false only when disconnected. When connected it also calls loadCategories, so
		// each caller, including the suggestion visibility listener, triggers a load.
		boolean isnet = true;
		AppContext container = AppUtils.getAppContext(this);
		if ( container.isNetworkConnected() )
		{
			updateLayoutVisibility(false);
			loadCategories();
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
			if ( categoryGrid.getVisibility() == View.VISIBLE )
				categoryGrid.setVisibility(View.GONE);
			if ( noNetLayout.getVisibility() == View.GONE )
				noNetLayout.setVisibility(View.VISIBLE);
			if ( searchList.getVisibility() == View.VISIBLE )
				searchList.setVisibility(View.GONE);
		}
		else
		{
			// The grid comes back only if the suggestion list is not visible, so an open
			// suggestion list keeps covering it after reconnecting.
			if ( categoryGrid.getVisibility() == View.GONE
					&& searchList.getVisibility() != View.VISIBLE )
				categoryGrid.setVisibility(View.VISIBLE);
			if ( noNetLayout.getVisibility() == View.VISIBLE )
				noNetLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 分类列表
	 */
	public void loadCategories()
	{
		ItemListManager.getInstance().load(this, 0, 0, new ItemListManager.ItemsCallback()
		{
			@Override
			public void onItemsLoaded(List<Category> categories, String prefix)
			{
				// Later callbacks are dropped once an adapter exists, so the grid keeps the
				// categories from the first load.
				if ( categoryAdapter == null )
				{
					categoryAdapter =
							new SearchCategoryAdapter(SearchCategoryActivity.this, categories);
					categoryAdapter.setPicUrlPrefix(prefix);
					categoryGrid.setAdapter(categoryAdapter);
				}
			}
		});
	}

	protected void initViews()
	{
		this.backLayout.setOnClickListener(AppUtils.getBackListener(this));
		this.categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapter, View itemView, int pos, long id)
			{
				if ( !clickDisabled )
				{
					// A category search sends MODE_MEMBER with the category id, while typed
					// searches send MODE_DEFAULT and text only.
					Category category = (Category) categoryAdapter.getItem(pos);
					SearchResult.SearchParams param = new SearchResult.SearchParams();
					param.type = SearchController.MODE_MEMBER;
					param.text = category.getCategoryName();
					param.click = true;
					param.category = category.getCategoryId();
					startSearch(param, true);
				}
			}
		});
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
				hideKeyboard();
				SearchResult.SearchParams param = new SearchResult.SearchParams();
				param.type = SearchController.MODE_DEFAULT;
				param.text = query;
				param.click = true;
				startSearch(param, true);
				return true;
			}
		});
		searchEdit.setThreshold(1); // 设置输入一个字母起开始联想
		// Binds the edit box to searchList, which shows suggestions for the typed text.
		ListViewSortList sorList = new ListViewSortList(this, searchEdit, null, searchList, 0);
		sorList.setVisibilityListener(new ListViewSortList.VisibilityListener()
		{
			@Override
			public void onVisibilityChanged(boolean visible)
			{
				// Offline, the grid is left as updateLayoutVisibility set it. Online, the grid
				// toggles opposite to the suggestion list, and each toggle also reloads categories
				// through checkNetwork.
				if ( checkNetwork(false) )
				{
					if ( visible )
					{
						categoryGrid.setVisibility(View.GONE);
					}
					else
					{
						categoryGrid.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		sorList.setSelectionListener(new AutoCompleteSortList.SelectionListener()
		{
			@Override
			public boolean onItemChosen(String keyword)
			{
				hideKeyboard();
				SearchResult.SearchParams param = new SearchResult.SearchParams();
				param.type = SearchController.MODE_DEFAULT;
				param.text = keyword;
				param.click = true;
				startSearch(param, true);
				return false;
			}
		});
		popSearchButton = this.findViewById(R.id.pop_search_btn);
		popSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Takes whatever is in the box, and startSearch ignores it if blank.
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
		// Blank text does nothing, for example "   ", and the box keeps its contents.
		if ( !StringUtils.isBlank(param.text) )
		{
			if ( collapsible )
			{
				// Every call in this class passes true, so the box is emptied before results open.
				searchEdit.setText("");
			}
			SearchResult.start(activity, param, false);
		}
	}

	public static int getSavedSortIndex()
	{
		return savedSortIndex;
	}

	public static void setSavedSortIndex(int sortIndex)
	{
		savedSortIndex = sortIndex;
	}

	public static int getCategoryIndex()
	{
		return categoryIndex;
	}

	public static void setCategoryIndex(int category)
	{
		categoryIndex = category;
	}

	public static void setSavedTabIndex(int savedTabIndex)
	{
		SearchCategoryActivity.savedTabIndex = savedTabIndex;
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
		// Stores a new String copy of the argument, and null clears the saved keyword.
		if ( savedKeyword != null )
			SearchCategoryActivity.savedKeyword = new String(savedKeyword);
		else
			SearchCategoryActivity.savedKeyword = null;
	}
}
