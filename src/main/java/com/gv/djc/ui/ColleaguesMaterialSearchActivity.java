/*
 * Shows paged search results for the keyword passed as "searchContent" and fetches more pages as
 * the list reaches its end. loadResults sends the keyword with a page cursor. The response's
 * "start" decides whether the page replaces or extends results. Its "end" becomes the next cursor,
 * or marks the list finished when it is 0. onLoadMore reuses nextPage and requests only while the
 * end has not been reached.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.ColleaguesMaterialAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.MovieDetail;
import com.gv.djc.request.BookListRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColleaguesMaterialSearchActivity extends Activity implements View.OnClickListener, RefreshListView.OnLoadMoreListener{
	public static final String TAG = "ColleaguesMaterialSearchActivity";
	
	private RelativeLayout backLayout;
	private ImageView noResultView;
	private RefreshListView resultList;
	private ColleaguesMaterialAdapter resultAdapter;
	/**
	 * Cursor taken from the last response's "end"; it is sent as lastMaterialId on the next load.
	 */
	private int nextPage=0;
	/**
	 * Set once a response returns end 0; after that, load-more calls only reset the footer.
	 */
	private boolean reachedEnd=false;
	private String keyword="";
	private List<MovieDetail> results=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colleagues_material_search);
		keyword=getIntent().getExtras().getString("searchContent");
		setupViews(keyword);
		
	}
	
	private void setupViews(String keyword) {
//		设置返回结果
		setResult(0,new Intent());
		TextView titleView=(TextView)findViewById(R.id.title_txt);
		titleView.setText("搜 "+keyword);
		backLayout = (RelativeLayout)findViewById(R.id.back_layout);
		noResultView = (ImageView)findViewById(R.id.colleagues_search_no_result);
		resultList = (RefreshListView)findViewById(R.id.colleagues_search_result_list);
		
		resultAdapter = new ColleaguesMaterialAdapter(this, results);
		resultList.setAdapter(resultAdapter);
		// The first page uses cursor 0 with fromLoadmore false, so an empty first page also shows
		// the toast.
		loadResults(keyword,0,false);
		bindListeners();
		
	}
	
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		resultList.setOnRefreshListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout: // 返回
			this.finish();
			break;
		}
	}

	@Override
	public void onLoadMore() {
		if (reachedEnd) {
			resultList.resetFooter();
			return;
		}
		loadResults(keyword, nextPage, true);
	}
	
	/**
	 * With no AppContext nothing is requested and the footer is not reset.
	 */
	private void loadResults(String keyword,int lastMaterialId,final boolean fromLoadmore) {
		AppContext appc = AppUtils.getAppContext(this);
		if (appc != null) {
			int uid = appc.getUserId();
			BookListRequest request = new BookListRequest(this, uid, keyword, lastMaterialId);
			request.setUiName(TAG);
			request.setListener(new BaseRequest.RequestListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object data, Map<String, Object> args,
						Map<String, File> files) {
					Map<String, Object> smap = (Map<String, Object>) data;
					int end = (Integer) smap.get("end");
					int start = (Integer) smap.get("start");
					ArrayList<MovieDetail> classifies = (ArrayList<MovieDetail>) smap
							.get("list");

					boolean needUpdate = false;
					// start 0 marks a first page, which replaces results; later pages are
					// appended.
					if (!classifies.isEmpty()) {
						if (start == 0) {
							results.clear();
						}
						results.addAll(classifies);
						needUpdate = true;
					} else {
						if (!fromLoadmore) { // 提示没有更多记录
							AppUtils.showToast(ColleaguesMaterialSearchActivity.this, R.string.msg_nomore_fail);

						}
						// An empty first page clears the list and shows the no-result image.
						if (start == 0) {
							results.clear();
							noResultView.setVisibility(View.VISIBLE);
							needUpdate = true;
						}
					}
					if (needUpdate) {
						resultAdapter.notifyDataSetChanged();
					}
					resultList.resetFooter();

					// Example: end 20 stores 20 as nextPage, while end 0 stops further loads and
					// shows a toast.
					if (end == 0) { // 到末尾了
						reachedEnd = true;
						AppUtils.showToast(ColleaguesMaterialSearchActivity.this, R.string.msg_nomore_fail);
					} else {
						nextPage = end;
					}
				}

				@Override
				public void onSuccess(ApiError ae, Map<String, Object> args,
						Map<String, File> files) {

				}

				@Override
				public void onFailure(ApiException ae,
						Map<String, Object> args, Map<String, File> files) {
					// Only the footer is reset on failure; nextPage is unchanged, so the next
					// load-more asks for the same page again.
					resultList.resetFooter();
				}

				@Override
				public void onFinished() {

				}
			});
			request.startTask();
		}
	}


}
