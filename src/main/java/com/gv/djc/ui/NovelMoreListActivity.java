/*
 * Lists more books related to a given book id one page at a time, loading the next page whenever
 * the scroll view reports that it reached the bottom. loadMore sends start, an offset taken from
 * the last reply's end, and appends each reply to details. The loading flag stops overlapping
 * requests; a reply with data, a null result or an error clears it. Tapping a row opens that
 * book's detail page.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gv.app.R;
import com.gv.djc.adapter.NovelDetailListAdapter;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.qcbean.NovelOtherInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.HugeListView;
import com.gv.djc.widget.ScrollViewSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多列表页面
 * 
 */
public class NovelMoreListActivity extends BaseActivity {

	@Bind(R.id.book_list) HugeListView book_list;
	@Bind(R.id.scroll_view) ScrollViewSlide scrollView;
	
	private String bookId;
	/**
	 * Offset for the next request. At 0 the reply clears details first; afterwards it follows
	 * res.end, e.g. a reply with end 20 makes the next request start from 20.
	 */
	private int startIndex = 0;
	private NovelDetailListAdapter adapter;
	/**
	 * Package-private flag also read by the scroll listener; a request is pending while it is
	 * true.
	 */
	boolean loading;
	protected List<NovelDetailInfo> details;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("NovelMoreListActivity");
		setContentView(R.layout.activity_novel_more);
		ButterKnife.bind(this);
		initViews();

		loadMore();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title_txt)).setText("其他作品");

		// The book id arrives as a String, the same form the detail page is opened with.
		bookId = getIntent().getStringExtra("bookid");
		
		details = new ArrayList<NovelDetailInfo>();
		adapter = new NovelDetailListAdapter(this, details);
		book_list.setAdapter(adapter);
		book_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(activity, NovelDetailActivity.class);
				intent.putExtra("bookid", ""+details.get(position).getBookid());
				startActivity(intent);
			}
		});
		scrollView.setOnScrollViewSlideListener(new ScrollViewSlide.OnScrollViewSlideListener() {
			
			@Override
			public void onScrollStopped(int scrollY) {
			}
			
			@Override
			public void onReachBottom() {
				// Skips the load while a request is pending; loadMore checks the flag again
				// itself.
				if (!loading) {
					loadMore();
				}
			}
		});
	}

	@OnClick(R.id.back_layout) void back() {
		finish();
	}
	
	protected void loadMore() {
		if (loading) {
			return;
		}
		final int uid = AppUtils.getAppContext(this).getUserId();
		ApiRequest request = new ApiRequest(this, NovelOtherInfo.class, new ApiRequest.ResultListener() {
			@Override
			public void onResult(Object result) {
				if (result == null) {
					loading = false;
					return;
				}
				
				NovelOtherInfo res = (NovelOtherInfo) result;

				if (res.data == null || res.data.size() == 0) {
					// an empty page leaves loading set, so no further pages are requested
					return;
				} else {//success, notify ui update
					// Each result is appended to the list, so earlier pages stay shown.
					if (startIndex == 0) {
						details.clear();
					}
					startIndex = res.end;
					details.addAll(res.data);
					adapter.notifyDataSetChanged();
				}
				loading = false;
			}
		});
		request.setErrorListener(new ApiRequest.ErrorListener() {

			@Override
			public void onError() {
				loading = false;
			}
			
		});
		request.setUrl(ApiConfig.URL_AUTHOR_BOOKS); 
		request.putParam("bid", bookId);
		request.putParam("except", 0);
		request.putParam("type", 1);
		request.putParam("start", startIndex);
		request.putParam("userid", uid);
		request.execute();
		// Marks a request as pending until the listener handles its reply or error.
		loading = true;
	}
}
