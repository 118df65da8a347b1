/*
 * Shows a list fed by one topic request sent when the screen is created. onCreate builds the
 * request helper and the list with its ProjectAdapter before loadRankData sends the request, and a
 * successful response tells the adapter to redraw.
 */
package com.gv.djc.ui;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.ProjectAdapter;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.qcbean.MainRankInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.RefreshListView;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NovelProjectActivity extends BaseActivity {

	private RefreshListView listView;
	private ProjectAdapter adapter;
	private RequestHelper requestManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novel_project);
		requestManager = new RequestHelper(this);

		initViews();
		loadRankData();
	}
	
	private void initViews(){
		listView = (RefreshListView)findViewById(R.id.novel_project_listview);
		adapter = new ProjectAdapter(this);
		listView.setAdapter(adapter);
	}
	
	private void loadRankData() {
		// Creates the helper if it is missing, so the request always has one.
		if(requestManager==null){
			requestManager = new RequestHelper(this);
		}
		AppContext appContext = AppUtils.getAppContext(this);
		// Without an application context nothing is requested and the list stays as it is.
		if (appContext != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ui", 0);
			params.put("ui_id", 0);
			// A logged-out user is sent as user id 0.
			int userid = appContext.isLoggedIn() ? appContext.getUserId() : 0;

			params.put("userid", userid);// 用户id
			params.put("type", 0);

			// The request is started through showLoading; results arrive through the listener, and
			// onError and onFinish leave the list untouched.
			new PageRequest(requestManager, this, ApiConfig.URL_TOPIC_INFO,
					1, params,
					new TypeToken<JsonBaseBean<ArrayList<MainRankInfo>>>() {
					}.getType(), false, new PageRequest.PageResultListener() {

						@Override
						public void onSuccess(Object data,
								String type, int count, int total, int totalpage) {
							ArrayList list = (ArrayList) data;
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onError(ApiErrorInfo apiErrorInfo) {
						}

						@Override
						public void onFinish(ResponseInfo requestException) {
						}
					}).showLoading();

		}
	}

}
