/*
 * Lists colleagues' materials page by page and offers a search overlay with history and live
 * suggestions. Two layouts share the screen: materialLayout holds the paged RefreshListView, and
 * searchLayout holds a history list, shown when the box is empty or focused, and a suggestion
 * list, shown while typing. A keyword from the keyboard, the search button, a suggestion or a
 * history row opens ColleaguesMaterialSearchActivity for a result. onActivityResult and the back
 * key then return to the material list. Paging state lives in page and reachedEnd, which each
 * ChapterListRequest reply updates.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.adapter.MaterialListAdapter;
import com.gv.djc.adapter.SearchHistoryAdapter;
import com.gv.djc.adapter.SearchHistoryIconAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.BookMatch;
import com.gv.djc.model.ContentDetail;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.request.BookMatchRequest;
import com.gv.djc.request.ChapterListRequest;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.RefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ColleaguesMaterialActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		RefreshListView.OnLoadMoreListener {
	public static final String TAG = "BookNewDetailsActivity";
	private View backLayout; // 返回按钮
	/**
	 * Page to request on the next load-more; each reply overwrites it with its pageCount.
	 */
	protected int page = 0; // 加载的页数
	/**
	 * Set once a reply reports pageCount 0; from then on onLoadMore only resets the footer.
	 */
	private boolean reachedEnd = false;
	private RelativeLayout materialLayout, searchLayout, searchBackLayout,
			searchButtonLayout, toSearchButtonLayout;
	private RefreshListView refreshListView;
	private MaterialListAdapter materialAdapter = null; // 素材列表适配器
	private SearchHistoryAdapter searchHintAdapter = null; // 搜索提示适配器
	private SearchHistoryIconAdapter searchHistoryAdapter = null; // 搜索历史适配器
	private ListView searchHistoryList, searchHintList; // 搜索记录、提示
	private ClearAutoCompleteTextView searchEdit;
	/** 素材列表源数据 */
	private List<ContentDetail> materials = new ArrayList<ContentDetail>();
	/** 搜素提示源数据 */
	private ArrayList<BookMatch> searchHints = new ArrayList<BookMatch>();
	/** 搜索历史数据源 */
	private List<SearchHistoryItem> searchHistory = new ArrayList<SearchHistoryItem>();
	/** 搜索内容 */
	private String searchText = "";

	/**
	 * Read from the isNeedRequest extra and passed only to MaterialListAdapter.
	 */
	private boolean needRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SelectAreaActivity");
		setContentView(R.layout.activity_colleagues_material);
		
		Intent i = getIntent();
		needRequest = i.getBooleanExtra("isNeedRequest", false);

		initViews();
		// The first load asks for page 0 with isRefresh false, so an empty first page also shows
		// the no-more toast.
		loadMaterials(0, false);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		materialLayout = (RelativeLayout) findViewById(R.id.colleagues_material);
		backLayout = findViewById(R.id.back_layout);
		searchLayout = (RelativeLayout) findViewById(R.id.colleagues_material_search);
		searchButtonLayout = (RelativeLayout) findViewById(R.id.colleagues_material_search_btn);
		searchBackLayout = (RelativeLayout) findViewById(R.id.colleagues_material_search_back);
		searchEdit = (ClearAutoCompleteTextView) findViewById(R.id.colleagues_material_search_edit);
		toSearchButtonLayout = (RelativeLayout) findViewById(R.id.colleagues_material_to_search_btn);
		titleTxt.setText(R.string.colleagues_material);

		refreshListView = (RefreshListView) findViewById(R.id.colleagues_material_refresh);
		materialAdapter = new MaterialListAdapter(this, materials, needRequest);
		refreshListView.setAdapter(materialAdapter);

		searchHintList = (ListView) findViewById(R.id.colleagues_material_search_hint_list);
		searchHintAdapter = new SearchHistoryAdapter(this, searchHints);
		searchHintList.setAdapter(searchHintAdapter);

		searchHistoryList = (ListView) findViewById(R.id.colleagues_material_search_history_list);
		searchHistoryAdapter = new SearchHistoryIconAdapter(this, searchHistory);
		searchHistoryList.setAdapter(searchHistoryAdapter);

		bindListeners();
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		searchButtonLayout.setOnClickListener(this);
		toSearchButtonLayout.setOnClickListener(this);
		searchBackLayout.setOnClickListener(this);
		refreshListView.setOnRefreshListener(this);
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(this);
		searchHistoryList.setOnItemClickListener(this);
		searchHintList.setOnItemClickListener(this);
	}

	/** 加载下一页 */
	public void onLoadMore() {
		if (reachedEnd) {
			refreshListView.resetFooter();
			return;
		}
		// Called with isRefresh true, so an empty reply shows no toast from the empty-details
		// branch.
		loadMaterials(page, true);
	}

	/**
	 * 搜素内容改变时触发
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		searchHistoryList.setVisibility(View.GONE);
		searchHintList.setVisibility(View.VISIBLE);
		// The suggestion list is shown first. An empty trimmed box switches back to history and
		// clears any stale hints.
		searchText = s.toString().trim();
		if (searchText.length() == 0) {
			searchHints.clear();
			searchHintAdapter.notifyDataSetChanged();
			searchHistoryList.setVisibility(View.VISIBLE);
			searchHintList.setVisibility(View.GONE);
			loadSearchHistory();
		} else { // 搜索非空，发送请求
			String str = "";
			try {
				// The trimmed keyword is URL-encoded as UTF-8 before it is passed to
				// requestSuggestions.
				str = URLEncoder.encode(s.toString().trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			requestSuggestions(str);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
	}

	/**
	 * 聚焦改变事件，用于输入焦点改变
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {// 获得焦点
			searchHistoryList.setVisibility(View.VISIBLE);
			searchHintList.setVisibility(View.GONE);
			loadSearchHistory();
		}
	}

	/** 按搜索按钮执行搜索 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean retval = false;
		// Only the IME search action with non-blank text is handled. Returning true then marks the
		// action consumed, while any other action returns false.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 处理搜索键
			if (!"".equals(searchEdit.getText().toString().trim())) {
				InputMethodManager imm = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				retval = true;

				// The untrimmed text is both saved to history and searched.
				saveSearchHistory(searchEdit.getText().toString());
				openSearchResult(searchEdit.getText().toString());
			}
		}
		return retval;
	}

	/**
	 * 同事素材
	 * 
	 * @param page
	 * @param isRefresh
	 */
	protected void loadMaterials(int page, final boolean isRefresh) {
		AppContext app = AppUtils.getAppContext(this);
		if (app != null) {
			int userId = app.getUserId();
			ChapterListRequest request = new ChapterListRequest(this, userId,
					page, new ChapterListRequest.ChapterListListener() {

						public void onLoaded(int page, int pageCount,
								List<ContentDetail> details) {

							// result turns false only when a page after the first comes back
							// empty; nothing changed then, so the adapter is not notified.
							boolean result = true;
							if (!details.isEmpty()) {
								// The callback's page parameter hides the field. Page 0 is a fresh
								// first page, so old rows are dropped before the new ones are
								// added.
								if (page == 0) {// 刷新
									materials.clear();
								}
								materials.addAll(details);
							} else {
								if (!isRefresh) {
									AppUtils.showToast(ColleaguesMaterialActivity.this,
											R.string.msg_nomore_fail);
								}
								if (page == 0) {// 刷新
									materials.clear();
								} else {
									result = false;
								}
							}
							if (result) {
								materialAdapter.notifyDataSetChanged();
							}
							refreshListView.resetFooter();
							// A pageCount of 0 ends the list: later load-mores ask for nothing.
							if (pageCount == 0) {
								reachedEnd = true;
								AppUtils.showToast(ColleaguesMaterialActivity.this,
										R.string.msg_nomore_fail);
							} else {
								// The reply's pageCount becomes the page that the next onLoadMore
								// requests.
								ColleaguesMaterialActivity.this.page = pageCount;
							}
						}
					});
			request.execute();
		}
	}

	/**
	 * 通过应用端根据关键词请求联想词
	 * 
	 * @param searchText
	 */
	private void requestSuggestions(final String searchText) {
		AppContext app = AppUtils.getAppContext(this);
		if (app != null) {
			int userId = app.getUserId();
			BookMatchRequest request = new BookMatchRequest(this, userId,
					searchText);
			request.setTag(TAG);
			request.setRequestListener(new BaseRequest.RequestListener() {
				public void onSuccess(ApiError error,
						Map<String, Object> parameters,
						Map<String, File> fileParams) {
					AppUtils.dismissProgress();
				}

				public void onResult(Object result,
						Map<String, Object> parameters,
						Map<String, File> fileParams) {
					ArrayList<BookMatch> values = (ArrayList<BookMatch>) result;
					searchHints.clear();
					// Checks the field, not the parameter of the same name, so a reply that
					// arrives after the box was cleared leaves the hint list empty.
					if (ColleaguesMaterialActivity.this.searchText.length() != 0) {
						searchHints.addAll(values);

					}
					searchHintAdapter.notifyDataSetChanged();
				}

				public void onFailure(ApiException exception,
						Map<String, Object> parameters,
						Map<String, File> fileParams) {
					AppUtils.dismissProgress();
				}

				public void onFinished() {
					AppUtils.dismissProgress();
				}

			});
			request.execute();
		}
	}

	/**
	 * 读取搜索记录并显示
	 */
	public void loadSearchHistory() {
		// Rebuilt on each call: stored history sorted by id from largest to smallest, then a
		// clear-history row appended.
		searchHistory.clear();
		List<SearchHistoryItem> list = AppUtils.getAppContext(this).getApiClient()
				.getColleaguesSearchHistory();
		if (list != null) {
			searchHistory.addAll(list);
		}
		Collections.sort(searchHistory, new HistoryComparator());
		SearchHistoryItem item = new SearchHistoryItem();
		// Added after sorting, so this row is always last whatever its id; onItemClick relies on
		// that position to recognise it.
		item.setId(11);
		item.setKeyword(getString(R.string.clear_histroy));
		searchHistory.add(item);
		if (searchHistoryAdapter != null) {
			searchHistoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 清除历史记录
	 */
	public void clearSearchHistory() {
		AppUtils.getAppContext(ColleaguesMaterialActivity.this).getApiClient()
				.clearColleaguesSearchHistory();
	}

	/**
	 * 记录搜索内容
	 */
	public void saveSearchHistory(String historySearch) {
		AppUtils.getAppContext(ColleaguesMaterialActivity.this).getApiClient()
				.addSearchHistory(historySearch);
	}

	/**
	 * 搜索历史按id从大到小排序
	 */
	public class HistoryComparator implements Comparator<Object> {
		public int compare(Object lhs, Object rhs) {
			SearchHistoryItem item1 = (SearchHistoryItem) lhs;
			SearchHistoryItem item2 = (SearchHistoryItem) rhs;
			// Sorts in descending order by id; e.g. ids 3, 7, 5 become 7, 5, 3.
			return item2.getId() - item1.getId();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.colleagues_material_search_btn:
			// Opening search empties the box and shows history rather than hints.
			searchEdit.setText("");
			materialLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			searchHistoryList.setVisibility(View.VISIBLE);
			searchHintList.setVisibility(View.GONE);
			loadSearchHistory();
			break;
		case R.id.colleagues_material_search_back:
			AppUtils.hideSoftInput(this);
			materialLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			break;
		case R.id.colleagues_material_to_search_btn:
			// Blank text does nothing; otherwise this takes the same path as the keyboard search
			// action.
			if ("".equals(searchEdit.getText().toString().trim())) {
				break;
			}
			saveSearchHistory(searchEdit.getText().toString());
			openSearchResult(searchEdit.getText().toString());
			break;
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.colleagues_material_search_hint_list:
			// A suggestion is saved to history before its results open, whereas a history row
			// below is opened without being saved again.
			saveSearchHistory(searchHints.get(position).getKeyword());
			openSearchResult(searchHints.get(position).getKeyword());
			break;
		case R.id.colleagues_material_search_history_list:
			// With 3 stored entries the adapter holds 4 rows, so position 3 is the clear row;
			// history is wiped and reloaded, which leaves only that row.
			if (position + 1 == parent.getAdapter().getCount()) {// 最后一个为清空按钮
				clearSearchHistory();
				loadSearchHistory();
				return;
			}
			openSearchResult(searchHistory.get(position).getKeyword());
			break;
		default:
			break;
		}
	}

	private void openSearchResult(String searchString) {
		Intent i = new Intent(ColleaguesMaterialActivity.this,
				ColleaguesMaterialSearchActivity.class);
		Bundle b = new Bundle();
		b.putString("searchContent", searchString);
		i.putExtras(b);
		// Request code 0 is what onActivityResult matches to switch back to the material list.
		startActivityForResult(i, 0);
	}

	/**
	 * 执行完搜索后显示初始页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Any return with request code 0 hides the search overlay and shows the material list,
			// whatever the result code is.
			if (searchLayout.getVisibility() == View.VISIBLE
					|| materialLayout.getVisibility() == View.GONE) {
				searchLayout.setVisibility(View.GONE);
				materialLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the search overlay is visible closes the overlay instead of the activity. The
		// method returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(searchLayout.getVisibility() == View.VISIBLE){
				materialLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}else{
				finish();
			}
		}
		return false;
	}
}
