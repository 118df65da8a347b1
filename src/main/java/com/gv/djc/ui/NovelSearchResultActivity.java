/*
 * Result screen that reads SearchParams from its launch Intent and pages novels from one of two
 * endpoints: tag search for MODE_MEMBER, with a selectable sort order, and full-site keyword
 * search for other types. search copies pageEnd into pageStart and dispatches to loadCategoryBooks
 * or loadSearchResults. Their callbacks add the page to books, move pageStart and pageEnd to the
 * server's end value, refresh the adapter and toggle the empty view. Scrolling to the bottom calls
 * search again unless a request is in flight or pageEnd is 0, and choosing a new sort resets
 * paging before reloading.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.google.gson.reflect.TypeToken;
import com.gv.app.R;
import com.gv.djc.adapter.NovelDetailListAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.NovelBookCategroyObj;
import com.gv.djc.qcbean.NovelBookdetail;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 搜索结果界面
 */

public class NovelSearchResultActivity extends BaseActivity {

	protected String tag = "NovelSearchResultActivity";

	private RelativeLayout backLayout;
	protected TextView titleView;
	private RequestHelper httpHelper;
	private ListView bookList;

	private ActionThrottle cacheHelper;

	private NovelDetailListAdapter bookAdapter;

	protected PopupWindow typePopup;
	protected TextLoadingDialog loadingDialog;
	/**
	 * Copied from the caller in loadCategoryBooks; a tag page starting at 0 replaces books only
	 * when this is true.
	 */
	private boolean isRefreshing = false;
	/**
	 * True from issuing a request until one of its callbacks runs; the scroll listener loads no
	 * further page while it is set.
	 */
	private boolean loading = false;

	/**
	 * Sort choices; the chosen index is sent as the tag request's type field.
	 */
	private String[] sortTypes = { "最近", "点击", "完结" };
	protected TextView typeLabel;
	/**
	 * onCreate sets this to 4 for MODE_DEFAULT and 5 for MODE_MEMBER; other types keep 3.
	 */
	private int tabCount = 3;
	protected RelativeLayout headerLayout;
	protected View typeSelector;
	private List<NovelDetailInfo> books = new ArrayList<NovelDetailInfo>();

	private ClearAutoCompleteTextView searchEdit;

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_TAG = 1;

	/**
	 * Extra keys shared by launch, which writes them, and onCreate, which reads them back into
	 * params.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_TEXT = "text";
	public static final String KEY_FROM = "from";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CLICK = "click";
	public static final String KEY_LABEL = "label";

	protected NovelSearchResultActivity.SearchParams params = new NovelSearchResultActivity.SearchParams();
	/**
	 * Index into sortTypes for the current order; it starts at 0, matching the label set in
	 * onCreate.
	 */
	private int selectedSortIndex = 0;
	/**
	 * pageStart is the offset sent as start. pageEnd is the server's end value from the last page,
	 * where 0 means no page has loaded since the last reset.
	 */
	private int pageStart;
	private int pageEnd;
	private View noResultLayout;
	private TextView noResultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName(tag);
		setContentView(R.layout.novel_search_result);

		httpHelper = new RequestHelper(this);

		Intent intent = getIntent();
		// Missing extras fall back to values matching the SearchParams defaults: MODE_MEMBER,
		// zeros and false, with null text.
		params.type = intent.getIntExtra(KEY_TYPE,
				SearchController.MODE_MEMBER);
		params.text = intent.getStringExtra(KEY_TEXT);
		params.from = intent.getIntExtra(KEY_FROM, 0);
		params.category = intent.getIntExtra(KEY_CATEGORY, 0);
		params.click = intent.getBooleanExtra(KEY_CLICK, false);
		params.label = intent.getIntExtra(KEY_LABEL, 0);

		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(AppUtils.getBackClickListener(this));

		titleView = (TextView) findViewById(R.id.title_txt);
		bookList = (ListView) findViewById(R.id.book_list);

		// 空界面信息
		noResultLayout = findViewById(R.id.nosearch_result_layout);
		noResultText = (TextView) findViewById(R.id.nosearch_result_txt);
		// Stays empty until updateEmptyView fills in the message naming the keyword.
		noResultText.setText("");

		typeSelector = findViewById(R.id.search_result_type);
		typeSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first tap builds the popup through ApiUtils.showPopupMenu and keeps it;
				// later taps re-show that popup, offset by space_10 to the left and down.
				if (typePopup == null) {
					typePopup = ApiUtils.showPopupMenu(typeSelector,
							activity, sortTypes, null,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									typeLabel.setText(sortTypes[position]);
									// Only a change of sort reloads. Picking 1 while the index is
									// 0 sets the index, clears books and paging, and searches from
									// 0 with isClear true. Picking the current sort only updates
									// the label and dismisses the popup.
									if (position == 0
											&& selectedSortIndex != 0) {
										selectedSortIndex = 0;
										resetResults();
										search(
												params, true,
												false);
									}
									if (position == 1
											&& selectedSortIndex != 1) {
										selectedSortIndex = 1;
										resetResults();
										search(
												params, true,
												false);
									}
									if (position == 2
											&& selectedSortIndex != 2) {
										selectedSortIndex = 2;
										resetResults();
										search(
												params, true,
												false);
									}

									typePopup.dismiss();
								}
							});

				} else {

					float dis_down = NovelSearchResultActivity.this
							.getResources().getDimension(R.dimen.space_10);
					float dis_right = NovelSearchResultActivity.this
							.getResources().getDimension(R.dimen.space_10);
					typePopup.showAsDropDown(typeSelector,
							-(int) dis_right, (int) dis_down);
				}
			}
		});

		typeLabel = (TextView) findViewById(R.id.search_result_txt);
		typeLabel.setText(sortTypes[0]);
		
		// MODE_MEMBER titles show the keyword and keep the sort selector. Other types hide the
		// selector, since only the tag request sends a sort, and prefix the title.
		if (getSearchType() == SearchController.MODE_MEMBER) {
			titleView.setText(getKeyword());
		} else {
			typeSelector.setVisibility(View.GONE);
			titleView.setText("搜 " + getKeyword());
		}

		cacheHelper = new ActionThrottle();

		if (getSearchType() == SearchController.MODE_DEFAULT) {
			tabCount = 4;
		} else if (getSearchType() == SearchController.MODE_MEMBER) {
			tabCount = 5;
		}

		bookAdapter = new NovelDetailListAdapter(this, books);
		
		bookList.setAdapter(bookAdapter);
		// The dialog stays up until the first request's onFinish dismisses it.
		loadingDialog = new TextLoadingDialog(activity, true);
		loadingDialog.show();
		noResultLayout.setVisibility(View.GONE);
		// On the first load pageEnd is 0, so pageStart becomes 0; params.click is passed as the
		// click flag for keyword searches.
		search(params, true, params.click);
		
		
		bookList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The bottom is reached when the first visible index plus the visible count
				// reaches the total: 5 plus 10 visible with 15 rows gives 15 >= 15.
				int lastVisibleIndex = firstVisibleItem + visibleItemCount;
				if (lastVisibleIndex >= totalItemCount) {
					Log.d("search", "on bottom");
					// A pageEnd of 0 blocks loading. That covers the empty list before the first
					// page arrives and any reply whose end is 0.
					if (isPageEmpty() || loading) {
						return;
					}
					search(params, false, false);
				}
			}
		});
		
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// from == 1 is forwarded as the detail screen's click flag, with the book id
				// passed as a string.
				boolean fromClick = getFrom() == 1;
				NovelDetailInfo novel=bookAdapter.getNovelDetail(position);
				ApiUtils.openNovelDetail(NovelSearchResultActivity.this, novel.getBookid()+"", fromClick);
			}
		});
	}

	/**
	 * isClear reaches loadCategoryBooks as its isRefreshing flag, and clickFrom reaches
	 * loadSearchResults as the click field; both loaders get clearInput false.
	 */
	protected void search(NovelSearchResultActivity.SearchParams params,
			boolean isClear, boolean clickFrom) {
		// the next request continues from the end of the previous page
		setPageStart(getPageEnd());
		if (params.type == SearchController.MODE_MEMBER) {
			// 小说标签搜索
			loadCategoryBooks(params, false, isClear);
		} else {
			// 全站搜索
			loadSearchResults(params, false, clickFrom);
		}
	}

	protected void loadCategoryBooks(
			NovelSearchResultActivity.SearchParams params,
			boolean clearInput, boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("ui", tag);
		body.put("ui_id", 0);
		body.put("userid", AppUtils.getInstance(this).getUserId());

		// Tag search sends the category as tag and the sort index as type; label_type is always 0.
		body.put("tag", params.category);

		int labelType = 0;
		body.put("type", selectedSortIndex);
		body.put("label_type", labelType);
		body.put("start", pageStart);
		Type type = new TypeToken<BaseBean<NovelBookCategroyObj>>() {
		}.getType();
		PageRequest request = new PageRequest(
				httpHelper, this, ApiConfig.URL_TAG_BOOK,
				1, body, type, false,
				new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object content,
							String url, int currentPage, int totalPages,
							int total) {
						// The reply carries the page with its start and end offsets; end becomes
						// both pageEnd and pageStart for the next call.
						List<NovelDetailInfo> data = ((NovelBookCategroyObj) content)
								.getData();

						int start = ((NovelBookCategroyObj) content)
								.getStart();
						int end = ((NovelBookCategroyObj) content).getEnd();
						// A page starting at 0 replaces the list only on a refresh; any other page
						// is appended. A reply with start 20 and end 40, for example, adds its
						// books after the existing ones and sets both offsets to 40.
						if (start == 0 && NovelSearchResultActivity.this.isRefreshing) {
							books.clear();
						}
						setPageEnd(end);
						setPageStart(end);
						books.addAll(data);
						bookAdapter
								.notifyDataSetChanged();
						updateEmptyView();

						loading = false;
					}

					@Override
					public void onError(ApiErrorInfo error) {

						loading = false;
					}

					@Override
					public void onFinish(ResponseInfo exception) {
						// onFinish also dismisses the initial loading dialog, checking for null
						// because onDestroy clears the field.
						loading = false;
						if (loadingDialog != null
								&& loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
		request.setMode(1);
		request.showLoading();

		if (clearInput) {
			searchEdit.setText("");
		}

		// Set after the request is issued; the callbacks above reset it.
		loading = true;
	}

	protected void loadSearchResults(
			NovelSearchResultActivity.SearchParams params,
			boolean clearInput, boolean clickFrom) {

		// No keyword means no request, so books, paging and the loading flag stay as they are.
		if (StringUtils.isEmpty(params.text)) {
			return;
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("ui", tag);
		body.put("ui_id", 0);
		body.put("userid", AppUtils.getInstance(this).getUserId());
		String sess = "";
		try {
			// The keyword is URL-encoded as UTF-8 before going into the body; if encoding throws,
			// an empty content string is sent.
			sess = URLEncoder.encode(params.text, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		body.put("content", sess);
		body.put("start", pageStart);
		// The click flag is sent as 1 or 0.
		body.put("click", clickFrom ? 1 : 0);
		Type type = new TypeToken<BaseBean<NovelBookdetail>>() {
		}.getType();
		PageRequest request = new PageRequest(
				httpHelper, this, ApiConfig.URL_SEARCH_LIST,
				1, body, type, false,
				new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object content,
							String url, int currentPage, int totalPages,
							int total) {
						List<NovelDetailInfo> data = ((NovelBookdetail) content)
								.getData();

						int start = ((NovelBookdetail) content)
								.getStart();
						int end = ((NovelBookdetail) content).getEnd();
						// Keyword search replaces the list whenever the reply starts at 0,
						// regardless of isClear.
						if (start == 0) {
							books.clear();
						}

						books.addAll(data);

						setPageEnd(end);
						setPageStart(end);
						bookAdapter
								.notifyDataSetChanged();
						updateEmptyView();

						loading = false;
					}

					@Override
					public void onError(ApiErrorInfo error) {

						loading = false;
					}

					@Override
					public void onFinish(ResponseInfo exception) {
						loading = false;
						if (loadingDialog != null
								&& loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
		request.setMode(1);
		request.showLoading();
		loading = true;
	}

	protected void updateEmptyView() {

		// Any book hides the empty view; otherwise the message names the keyword, with a null
		// keyword shown as empty.
		if (books != null && !books.isEmpty()) {
			noResultLayout.setVisibility(View.GONE);
			return;
		}
		noResultLayout.setVisibility(View.VISIBLE);

		String temp = "没有找到跟“";
		temp += getKeyword();
		temp += "”相关的内容";
		noResultText.setText(temp);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public List<NovelDetailInfo> getBooks() {
		return books;
	}

	public int getCategory() {
		return params.category;
	}

	public int getFrom() {
		return params.from;
	}

	public int getPageStart() {
		return pageStart;
	}

	public void setPageStart(int end) {
		this.pageStart = end;
	}

	public int getPageEnd() {
		return pageEnd;
	}

	public void setPageEnd(int pageEnd) {
		this.pageEnd = pageEnd;
	}

	/**
	 * True until a page with a non-zero end arrives, and again after resetResults.
	 */
	public boolean isPageEmpty() {
		return getPageEnd() == 0;
	}

	public String getKeyword() {
		return params.text == null ? "" : params.text;
	}

	public int getSearchType() {
		return params.type;
	}

	/**
	 * 操作的参数
	 * 
	 */
	public static class SearchParams {

		/**
		 * Plain holder that callers fill and pass to launch, which copies type, text, from,
		 * category, click and label into extras.
		 */
		public SearchParams() {
		}

		public String text;
		public int category;
		public int type = SearchController.MODE_MEMBER;
		public int from = 0;
		public boolean click = false;
		public int label = 0;
		/** Set by callers (page start, sort tab); launch does not pass them on. */
		public int start = 0;
		public int tabIndex = 0;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing and nulling the dialog here lets a late onFinish skip it through its null
		// check.
		if(loadingDialog!=null){
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * Clears books and both offsets, so the next search starts again from 0.
	 */
	public void resetResults() {
		books.clear();
		setPageStart(0);
		setPageEnd(0);
	}

	/**
	 * The Intent and newTask are handed to AppUtils.launchActivity, which starts this screen with
	 * the extras read back in onCreate.
	 */
	public static void launch(Context context,
			NovelSearchResultActivity.SearchParams params,
			boolean newTask) {
		Intent intent = new Intent(context, NovelSearchResultActivity.class);
		intent.putExtra(NovelSearchResultActivity.KEY_TYPE, params.type);
		intent.putExtra(NovelSearchResultActivity.KEY_TEXT, params.text);
		intent.putExtra(NovelSearchResultActivity.KEY_FROM, params.from);
		intent.putExtra(NovelSearchResultActivity.KEY_CATEGORY,
				params.category);
		intent.putExtra(NovelSearchResultActivity.KEY_CLICK, params.click);
		intent.putExtra(NovelSearchResultActivity.KEY_LABEL, params.label);
		AppUtils.launchActivity(context, NovelSearchResultActivity.class,
				intent, newTask);
	}
}
