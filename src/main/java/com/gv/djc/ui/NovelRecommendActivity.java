/*
 * Shows a paged list of novels whose request type and title come from the launching intent, and a
 * tap opens that novel's detail screen. The intent's urlType picks between the update and
 * recommend endpoints and decides whether the type parameter is sent. loadBooks runs once from
 * initList and then from the scroll listener each time the bottom is reached, using nextStart from
 * the last response as the next start. The loading flag keeps the scroll listener from sending a
 * second request while one is pending.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.NovelDetailListAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.AppUtils;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelRecommendActivity extends BaseActivity {

	public final static int TYPE_1=1;
	public final static int TYPE_19=19;
	public final static int TYPE_24=24;
	public final static int TYPE_25=25;
	public final static int TYPE_26=26;
	public final static int TYPE_29=29;
	
    protected String TAG = "NovelRecommendActivity";

	private ListView listView;
    private NovelDetailListAdapter adapter;
	/**
	 * True from the moment a request is sent until any of its callbacks runs.
	 */
	private boolean loading = false;
	private List<NovelDetailInfo> books = new ArrayList<NovelDetailInfo>();

	private int pageStart = 0;
	/**
	 * Start of the next page, taken from the last response's total; 0 means no next page is known,
	 * which also holds before the first response.
	 */
	private int nextStart = 0;
	private int type = 0;
	
	private RequestHelper requestManager;
	private int urlType = 0;
	/**
	 * A urlType of 1 selects the update endpoint; any other value, including the default 0,
	 * selects recommend.
	 */
	private int expectedUrlType = 1;
	
	private String url = ApiConfig.URL_MAIN_RECOMMEND;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_novel_recommend);
		this.setPageName(TAG);
		TextView title = (TextView) findViewById(R.id.title_txt);
		requestManager = new RequestHelper(this);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		title.setText(intent.getStringExtra("title"));
		RelativeLayout layoutLeft = (RelativeLayout) findViewById(R.id.back_layout);
		layoutLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		urlType = intent.getIntExtra("urlType", 0);
		if(expectedUrlType==urlType){
			url = ApiConfig.URL_MAIN_UPDATE;
		}else{
			url = ApiConfig.URL_MAIN_RECOMMEND;
		}
		
		initList();
	}

	public void initList() {
		listView = (ListView) findViewById(R.id.book_list);
		adapter = new NovelDetailListAdapter(this, books);
        listView.setAdapter(adapter);
		loadBooks(pageStart, type, url);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The book id is passed on as a string.
				ApiUtils.openNovelDetail(NovelRecommendActivity.this, books.get(pos).getBookid()+"", false);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Also true while the list is empty (0 + 0 >= 0), so the nextStart check is what
				// stops a load before the first response.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					Log.d("search", "on bottom");
                     if(nextStart!=0 && !loading){
                    	 // pageStart follows nextStart so the start sent matches the last
                    	 // response's total.
                    	 pageStart = nextStart;
                    	 loadBooks(pageStart, type, url);
                     }
				}
			}
		});
	}

	public void loadBooks(int start, int type, String loadUrl) {
		AppContext appContext = AppUtils
				.getAppContext(NovelRecommendActivity.this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui", TAG);
		params.put("ui_id", 0);
		int userid = appContext.isLoggedIn() ? appContext.getUserId() : 0;

		params.put("userid", userid);// 用户id
		// type is sent only when urlType is 0; for urlType 1 or any other value the request
		// carries no type.
		if (urlType==0) {
			params.put("type", type);
		}
		params.put("start", start);
		new PageRequest(requestManager, this,
				loadUrl, 1, params,
				new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
						}.getType(), true,
				new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object data,
							String type, int count, int total, int totalpage) {
						ArrayList list = (ArrayList) data;
						 // A count of 0 clears the collected books before appending, so the list
						 // then shows only this response.
						 if (count==0)
							 books.clear();

                        books.addAll(list);
						adapter.notifyDataSetChanged();
						// For example, a response reporting total 20 makes the next bottom scroll
						// request start 20.
						nextStart = total;
						loading = false;
					}

					@Override
					public void onError(ApiErrorInfo apiErrorInfo) {
						loading = false;
					}

					@Override
					public void onFinish(ResponseInfo requestException) {
						loading = false;
					}
				}).showLoading();

		// Set once the request is sent, so the scroll listener skips further loads until a
		// callback clears it.
		loading = true;
	}
}
