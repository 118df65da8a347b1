/*
 * Shows a paged, pull-to-refresh list of books for one listing type; the only type handled is an
 * author's other works, with the author id taken from the intent. onCreate reads the type and id,
 * builds the list view in code inside a placeholder layout, and starts the first load. The first
 * load and pull-down fetch page 0 with refresh true, while pull-up fetches the stored page.
 * loadBooks dispatches by type to fetchBooks, whose request listener hands results to
 * onBooksLoaded or onBooksFailed. Those end the matching refresh animation and update the books
 * list shared with the adapter.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.EditableBookAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.Book2;
import com.gv.djc.request.ComicListRequest;
import com.gv.djc.util.AppUtils;

import common.lee.pullrefresh.ui.PullToRefreshListView;
import common.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class MoreBookListActivity extends BaseActivity {
	
	public static final String EXTRA_MORE_TYPE = "more_type";
	public static final String EXTRA_MORE_ID = "more_extra_id";
	/**
	 * Default for EXTRA_MORE_TYPE, so an intent without that extra opens the other-works listing.
	 */
	public static final int TYPE_OTHER_WORKS = 0; 
	
	private int type;
	private int extraId;
	
	/**
	 * Handed to the adapter by reference; onBooksLoaded changes it in place and then notifies the
	 * adapter, so it must not be reassigned.
	 */
	private List<Book2> books = new ArrayList<Book2>();
	
	protected PullToRefreshListView pullRefreshListView;
	private EditableBookAdapter adapter;
	/**
	 * Page to request on the next pull-up; starts at 0 and is set to nextPage on every non-null
	 * result.
	 */
	private int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("MoreBookListActivity");
		setContentView(R.layout.rank_list_more);
		findViewById(R.id.back_layout).setOnClickListener(AppUtils.createBackListener(this));
		
		Intent infoIntent = getIntent();
		this.type = infoIntent.getIntExtra(EXTRA_MORE_TYPE, TYPE_OTHER_WORKS);
		// For any other type extraId stays 0, and loadBooks only fetches when it is positive.
		if (type == TYPE_OTHER_WORKS)
			this.extraId = infoIntent.getIntExtra(EXTRA_MORE_ID, 0);
		
		TextView title = (TextView)findViewById(R.id.title_txt);
		title.setText(getTitleForType(type));
		
		View listPanel = findViewById(R.id.place_layout_id);
		// Created in code rather than inflated; init runs before it is added to the placeholder
		// LinearLayout.
		pullRefreshListView = new PullToRefreshListView(this);
		pullRefreshListView.init();

		LinearLayout listPanelLayout = (LinearLayout)listPanel;
		listPanelLayout.addView(pullRefreshListView);
		pullRefreshListView.setScrollLoadEnabled(true);
		
		adapter = new EditableBookAdapter(this, books, type);
		ListView listView = pullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setCacheColorHint(getResources().getColor(R.color.full_transparent));
		listView.setSelector(R.drawable.sel_background);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	        		// The free-state flag passed to the detail screen is true exactly when this
	        		// screen lists other works.
	        		boolean freeState = (MoreBookListActivity.this.type == TYPE_OTHER_WORKS);
					ApiUtils.openBookDetailWithClear(activity, books.get(position).getBookId(), freeState);
				}
        	
        });
		
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadBooks(type, 0, true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadBooks(type, page, false);
			}
		});
		
		loadBooks(type, 0, true);
	}
	
	/**
	 * Maps a type to its title; an unmatched type leaves resId at 0 and returns null.
	 */
	protected String getTitleForType(int type) {
		int resId = 0;
		switch(type) {
		case TYPE_OTHER_WORKS:
			resId = R.string.other_works;
			break;
		}
		
		return resId == 0 ? null : getResources().getString(resId);
	}
	
	protected void loadBooks(int type, int pageNo, boolean refresh) {
		switch(type) {
		case TYPE_OTHER_WORKS:
			if (extraId > 0)
				fetchBooks(extraId, pageNo, refresh);
			break;
		}
	}
	
	protected void fetchBooks(int authorId, int pageNo, boolean refresh) {
		// The refresh flag goes into the request; onLoaded forwards its own refresh argument, not
		// the one captured here, to onBooksLoaded.
		ComicListRequest request = new ComicListRequest(this, authorId, true,
				1, pageNo, new ComicListRequest.ComicListListener() {
					
					@Override
					public void onLoaded(List<Book2> books, int totalCount, boolean hasMore,
							int currentPage, int nextPage, boolean otherReason, boolean refresh) {
						
						onBooksLoaded(books, currentPage, nextPage, refresh);
					}
					
					@Override
					public void onFailed(Message msg, int requestType, boolean otherReason) {
						onBooksFailed(msg, requestType, otherReason);
					}

					@Override
					public void onFinished() {
					}
					
				}, refresh);
		
		request.execute();
	}
	
	protected void onBooksLoaded(List<Book2> books, int currentPage,
			int nextPage, boolean refresh) {
		
		// Ends whichever animation started this load before the data is examined.
		if (refresh)
			pullRefreshListView.onPullDownRefreshComplete();
		else
			pullRefreshListView.onPullUpRefreshComplete();
		
		boolean canRefresh = false;
		// A null list leaves page and data unchanged. An empty list still advances page and, on
		// refresh, clears the list: refresh returning [] with nextPage 1 clears books, sets page
		// to 1, shows a toast and still notifies the adapter.
		if (books == null) {
			AppUtils.showToast(this, R.string.no_more_data);
		} else {
			this.page = nextPage;
			if (refresh) {
				this.books.clear();
				canRefresh = true;
			}
			if (!books.isEmpty()) {
				this.books.addAll(books);
				canRefresh = true;
			} else {
				AppUtils.showToast(activity, R.string.msg_nomore_fail);
			}
		}
		
		// The adapter is notified only when the list was cleared or grew.
		if (canRefresh)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * The listener's otherReason arrives as canRetry: true ends the pull-down animation silently,
	 * false ends pull-up and shows a toast.
	 */
	protected void onBooksFailed(Message msg, int requestType, boolean canRetry) {
		if (canRetry)
			pullRefreshListView.onPullDownRefreshComplete();
		else {
			pullRefreshListView.onPullUpRefreshComplete();
			AppUtils.showToast(activity, R.string.msg_nomore_fail);
		}
	}

}
