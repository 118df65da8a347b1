/*
 * Shows a scrollable list of books matching a query passed in through the launching Intent, using
 * one of two request paths chosen by the search type. Member-mode searches go through
 * TaggedListRequest with the category, label and the sort chosen in a popup. Every other type goes
 * through SearchTask with the query text. Both paths write into the shared results list behind one
 * adapter and advance paging from the next value each response returns. A bottom scroll loads the
 * following page until that value is 0. When nothing is found, a recommendation list from
 * UserListTask replaces the rows, throttled by ActionThrottle and the shared loading flag.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.EditableBookAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.dispatch.ActionThrottle;
import com.gv.djc.dispatch.SearchController;
import com.gv.djc.model.Book2;
import com.gv.djc.model.SourceBook;
import com.gv.djc.request.SearchTask;
import com.gv.djc.request.TaggedListRequest;
import com.gv.djc.request.UserListTask;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseActivity {
	/**
	 * FROM_CLEAR matches the test in the item click handler: when the from extra equals 1, opening
	 * a book passes clear as true.
	 */
	public static final int FROM_NORMAL = 0;
	public static final int FROM_CLEAR = 1;
	/**
	 * These keys are shared by start() and onCreate(); onCreate reads "type", "text" and "label"
	 * as literals, so a renamed constant must also be changed there.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_CLICK = "click";
	public static final String EXTRA_LABEL = "label";
	protected TextView titleText;
	protected RelativeLayout headerLayout;
	protected View typeView;
	protected TextView typeText;
	protected PopupWindow typePopup;
	protected TextLoadingDialog loadingDialog;
	private RelativeLayout backLayout;
	private ClearAutoCompleteTextView searchInput;
	private ListView resultList;
	private View emptyLayout;
	private TextView emptyText;
	private ImageView refreshButton;
	/**
	 * page is the value sent with the next request, copied from offset in loadSearch.
	 */
	private int page;
	/**
	 * offset holds the next value from the last response; 0 means the first page or no further
	 * pages.
	 */
	private int offset;
	private EditableBookAdapter resultAdapter;
	private ActionThrottle refreshGate;
	private boolean loading = false;
	private String[] typeLabels = null;
	/**
	 * Passed to the adapter as its mode: 3 by default, 4 for MODE_DEFAULT and 5 for MODE_MEMBER.
	 * loadRecommend switches the adapter to 3.
	 */
	private int pageSize = 3;
	private List<Book2> results = new ArrayList<Book2>();
	protected SearchParams params = new SearchParams  ();
	/**
	 * Index into typeLabels (0, 1 or 2), sent to TaggedListRequest as the sort.
	 */
	private int sortType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SearchResult");
		setContentView(R.layout.search_result);
		// The order must match sortType: position 0 in the popup selects sort 0, and so on.
		typeLabels = new String[] { getString(R.string.recent), getString(R.string.tap), getString(R.string.over) };
		Intent intent = getIntent();
		params.type = intent.getIntExtra("type", SearchController.MODE_MEMBER);
		params.text = intent.getStringExtra("text");
		params.from = intent.getIntExtra(EXTRA_FROM, 0);
		params.category = intent.getIntExtra(EXTRA_CATEGORY, 0);
		params.click = intent.getBooleanExtra(EXTRA_CLICK, false);
		params.label = intent.getIntExtra("label", 0);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(AppUtils.getBackListener(this));
		titleText = (TextView) findViewById(R.id.title_txt);
		resultList = (ListView) findViewById(R.id.book_list);
		emptyLayout = findViewById(R.id.nosearch_result_layout);
		emptyText = (TextView) findViewById(R.id.nosearch_result_txt);
		emptyText.setText("");
		typeView = findViewById(R.id.search_result_type);
		typeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is built only on the first tap; later taps re-show the same instance.
				if (SearchResult.this.typePopup == null) {
					SearchResult.this.typePopup = ApiUtils.showPopupMenu(SearchResult.this.typeView, SearchResult.this.activity, SearchResult.this.typeLabels, null, new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							SearchResult.this.typeText.setText(SearchResult.this.typeLabels[position]);
							// A reload happens only when the sort actually changes. resetPaging
							// runs first so the request asks for page 0 and the list is replaced
							// rather than appended. Picking the current sort only updates the
							// label.
							if ((position == 0) && (SearchResult.this.sortType != 0)) {
								SearchResult.this.sortType = 0;
								SearchResult.this.resetPaging();
								SearchResult.this.loadSearch(SearchResult.this.params, true, false);
							}
							if ((position == 1) && (SearchResult.this.sortType != 1)) {
								SearchResult.this.sortType = 1;
								SearchResult.this.resetPaging();
								SearchResult.this.loadSearch(SearchResult.this.params, true, false);
							}
							if ((position == 2) && (SearchResult.this.sortType != 2)) {
								SearchResult.this.sortType = 2;
								SearchResult.this.resetPaging();
								SearchResult.this.loadSearch(SearchResult.this.params, true, false);
							}
							SearchResult.this.typePopup.dismiss();
						}
					});
				} else {
					// Both values come from space_10, so the drop-down sits one space left of and
					// one space below the type view.
					float f1 = SearchResult.this.getResources().getDimension(R.dimen.space_10);
					float f2 = SearchResult.this.getResources().getDimension(R.dimen.space_10);
					SearchResult.this.typePopup.showAsDropDown(SearchResult.this.typeView, -(int) f2, (int) f1);
				}
			}
		});
		typeText = (TextView) findViewById(R.id.search_result_txt);
		typeText.setText(typeLabels[0]);
		// The sort selector applies only to member mode; for other types it is hidden and the
		// title gets the search_only prefix.
		if (getType() == SearchController.MODE_MEMBER) {
			titleText.setText(getQueryText());
		} 
		else {
			typeView.setVisibility(View.GONE);
			titleText.setText(getString(R.string.search_only) + getQueryText());
		}
		refreshButton = (ImageView) findViewById(R.id.recommendRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchResult.this.loadRecommend();
			}
		});
		refreshGate = new ActionThrottle();
		if (getType() == SearchController.MODE_DEFAULT) {
			pageSize = 4;
		} 
		else if (getType() == SearchController.MODE_MEMBER) {
			pageSize = 5;
		}
		resultAdapter = new EditableBookAdapter(this, this.results, pageSize);
		resultList.setAdapter(resultAdapter);
		// The dialog is dismissed by the error and finish callbacks of the requests, or in
		// onDestroy.
		loadingDialog = new TextLoadingDialog(activity, true);
		loadingDialog.show();
		emptyLayout.setVisibility(View.GONE);
		loadSearch(this.params, true, params.click);
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last visible row reaches the total, e.g. rows 10 to 19 visible of
				// 20 gives 10 + 10 >= 20.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					Log.d("search", "on bottom");
					// A nonzero offset means another page exists. The loading flag keeps repeated
					// scroll events from starting overlapping requests.
					if ((!SearchResult.this.isFirstPage()) && (!SearchResult.this.loading)) {
						SearchResult.this.loadSearch(SearchResult.this.params, false, false);
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: from 1 opens the detail with clear true; from 0 opens it with clear
				// false.
				boolean clear = SearchResult.this.getFrom() == 1;
				Book2 book = SearchResult.this.resultAdapter.getItemAt(position);
				ApiUtils.openBookDetailWithClear(SearchResult.this, book.getBookId(), clear);
			}
		});
	}

  /**
   * Requests the page stored in offset. After a first response with next 20, the next call
   * requests page 20. The clear argument reaches TaggedListRequest as its click flag, while query
   * is used only by the remote branch.
   */
  protected void loadSearch(SearchParams params, boolean clear, boolean query)
  {
    setPage(getOffset());
    if (params.type == SearchController.MODE_MEMBER) {
	      searchLocal(params, false, clear);
    } 
    else {
	      searchRemote(params, false, query);
    }
  }

  /**
   * Sends category, sort, page, click and label to TaggedListRequest. onLoaded appends or replaces
   * rows, onEmpty falls back to recommendations when the list is empty, and onError clears loading
   * and the dialog.
   */
  protected void searchLocal(SearchParams params, boolean clear, boolean click)
  {
	  resultAdapter.setMode(pageSize);
	  new TaggedListRequest(this, params.category, sortType, getPage(), click, new TaggedListRequest.ListCallback() {
		  public void onLoaded(List<Book2> books, int tag, int type, int start, int next, boolean showLoading) {
			  // Rows are replaced only when start is 0 and showLoading is set; otherwise the
			  // page is appended.
			  if ((start == 0) && showLoading) {
				  SearchResult.this.results.clear();
			  }
			  // Storing next lets the scroll listener stop once the server returns 0.
			  SearchResult.this.setOffset(next);
			  SearchResult.this.results.addAll(books);
			  SearchResult.this.resultAdapter.notifyDataSetChanged();
			  SearchResult.this.updateEmptyState();
		  }

		  // loadRecommend returns at once while loading is still true.
		  public void onEmpty() {
			  SearchResult.this.updateEmptyState();
			  if ((SearchResult.this.results == null) || (SearchResult.this.results.isEmpty())) {
				  SearchResult.this.loadRecommend();
			  }
		  }

		  public void onError() {
			  SearchResult.this.loading = false;
			  if ((SearchResult.this.loadingDialog != null) && (SearchResult.this.loadingDialog.isShowing())) {
				  SearchResult.this.loadingDialog.dismiss();
			  }
		  }
	  }, params.label).startTask();
	  if (clear) {
          searchInput.setText("");
	  }
	  loading = true;
  }

  /**
   * Runs a SearchTask with page, type and text. A page of 0 replaces the rows and any later page
   * appends them. An error shows the empty state and tries recommendations.
   */
  protected void searchRemote(SearchParams params, boolean clear, boolean query)
  {
	  resultAdapter.setMode(pageSize);
	  // A blank query starts no request and leaves loading unchanged.
	  if (!StringUtils.isBlank(params.text)) {
	      new SearchTask(this, getPage(), getType(), params.text, new SearchTask.SearchCallback() {
	            public void onResults(int page, List<Book2> items, int offset) {
	              if (page == 0)
	                results.clear();
	              results.addAll(items);
	              setOffset(offset);
	              resultAdapter.notifyDataSetChanged();
	              updateEmptyState();
	              loading = false;
	            }

	            public void onError()
	            {
	              loading = false;
	              updateEmptyState();
	              loadRecommend();
	            }

	            public void onPageStart(int page)
	            {
	            }

	            public void onFinish()
	            {
	              loading = false;
	              if ((loadingDialog != null) && (loadingDialog.isShowing()))
	                loadingDialog.dismiss();
	            }
	          }
	        , query)
	        .startTask();
	      loading = true;
	  }
  }

  /**
   * Skipped while any load is running or while the throttle refuses the action. Otherwise it
   * stamps the throttle time and requests the user's list for the current user id.
   */
  protected void loadRecommend()
  {
    if ((loading) || (!refreshGate.checkAllowed(this, false)))
      return;
    refreshGate.markActionTime();
    AppContext app = AppUtils.getAppContext(this);
    int userId = app.getUserId();
    // SourceBook items are added to the Book2 list, so SourceBook must be a Book2 subtype.
    new UserListTask(app, userId, 2, "[6,7]", 3, new UserListTask.UserListListener()
    {
      public void onResult(List<SourceBook> books, int total, int limit, String msg)
      {
        // Recommendations replace the whole list rather than appending, and the adapter is
        // switched to mode 3 to show them.
        results.clear();
        results.addAll(books);
        resultAdapter.setMode(3);
        resultAdapter.notifyDataSetChanged();
      }

      public void onFinish()
      {
        loading = false;
      }
    }).startTask();
    loading = true;
  }

  /**
   * A null or empty list shows the empty layout with a message that includes the query text (empty
   * when the text is null). Otherwise the layout is hidden.
   */
  protected void updateEmptyState()
  {
    if ((results == null) || (results.isEmpty()))
    {
      emptyLayout.setVisibility(View.VISIBLE);
      this.emptyText.setText("没有找到跟“" + getQueryText() + "”相关的内容");
      return;
    }
    emptyLayout.setVisibility(View.GONE);
  }

  public void hideKeyboard()
  {
    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
  }

  public List<Book2> getResults()
  {
    return this.results;
  }

  public int getCategory()
  {
    return this.params.category;
  }

  public int getFrom()
  {
    return this.params.from;
  }

  public int getPage()
  {
    return this.page;
  }

  public void setPage(int page)
  {
    this.page = page;
  }

  public int getOffset()
  {
    return this.offset;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  /**
   * Used to gate scroll paging: offset 0 means no further page is known.
   */
  public boolean isFirstPage()
  {
    return getOffset() == 0;
  }

  /**
   * Returns "" for a null query so titles and messages never show the word null.
   */
  public String getQueryText()
  {
    if (this.params.text == null)
      return "";
    return this.params.text;
  }

  public int getType()
  {
    return this.params.type;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Nulling the field makes the callbacks' null checks skip the dialog after the activity is
    // destroyed.
    if (this.loadingDialog != null)
    {
      if (this.loadingDialog.isShowing())
        this.loadingDialog.dismiss();
      this.loadingDialog = null;
    }
  }

  /**
   * Must run before a reload from the start, since loadSearch copies offset into page.
   */
  public void resetPaging()
  {
    setPage(0);
    setOffset(0);
  }

  /**
   * Packs every SearchParams field under the keys onCreate reads back; the boolean is handed to
   * AppUtils.startActivity.
   */
  public static void start(Context context, SearchParams params, boolean from)
  {
    Intent intent = new Intent(context, SearchResult.class);
        intent.putExtra("type", params.type);
    intent.putExtra("text", params.text);
    intent.putExtra("from", params.from);
    intent.putExtra("category", params.category);
    intent.putExtra("click", params.click);
    intent.putExtra("label", params.label);
    AppUtils.startActivity(context, SearchResult.class, intent, from);
  }

  /**
   * Carries the search inputs between start() and onCreate(). type defaults to MODE_MEMBER, and
   * text stays null unless set.
   */
  public static class SearchParams {
	  public int type;
	  public String text;
	  public int from;
	  public int category;
	  public boolean click;
	  public int label;
	  
	  public SearchParams() {
		  this.type = SearchController.MODE_MEMBER;
		  this.from = 0;
		  this.label = 0;
	  }
  }
}
