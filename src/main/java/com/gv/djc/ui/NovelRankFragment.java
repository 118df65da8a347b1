/*
 * Shows a ranking list whose entries come from a network request when the device is online, or
 * from a locally cached response otherwise. initViews makes that choice once, when the view is
 * created. Both paths parse into a MainRank, replace the shared items list, and give the adapter
 * the image host prefix before refreshing it. A single shared instance is kept through newInstance
 * and cleared in onDestroy.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.FragmentNovelRankAdapter;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.MainRank;
import com.gv.djc.qcbean.MainRankInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NovelRankFragment extends BaseFragment {
	private ListView listView;
	private FragmentNovelRankAdapter listAdapter;
	private RequestHelper httpHelper;
	/**
	 * Owned by this fragment and passed to the adapter; both load paths clear and refill this list
	 * rather than replacing it, so the adapter keeps seeing the same object.
	 */
	private ArrayList<MainRankInfo> items = new ArrayList<MainRankInfo>();
	
	public static volatile NovelRankFragment instance;

	/**
	 * Arguments are attached only when a new instance is created; later calls return the existing
	 * fragment unchanged.
	 */
	public static NovelRankFragment newInstance(String title) {
		if (instance == null) {
			synchronized (NovelRankFragment.class) {
				if (instance == null) {
					instance = new NovelRankFragment();
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("fragmenttitle", title);
			instance.setArguments(bundle);
		}

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setPageName("FragmentNovlRank");
		View view = inflater.inflate(R.layout.fragment_novel_rank,
				container, false);
		
		this.httpHelper = new RequestHelper(getActivity());
		initViews(view);
		return view;
	}
	

	private void initViews(View view) {
		this.listView = (ListView) view
				.findViewById(R.id.fragment_novel_rank_listview);

		listAdapter = new FragmentNovelRankAdapter(getActivity(), items); 
		this.listView.setAdapter(listAdapter);
		
		
		// The connection is checked only once, at view creation; no listener reloads the list when
		// connectivity changes.
		if (AppUtils.getAppContext(getActivity()).isNetworkConnected()) {
			this.loadRemoteRank();
		} else {
			this.loadLocalRank();
		}
		
	}
	
	/**
	 * 把Json字符串转换为BaseBean对象
	 * 
	 * @param data
	 *            Json字符串
	 * @param type
	 *            泛型类型
	 */
	public Object parseBaseBean(String data, Type type) {
		Object bean = null;
		// A blank or absent string yields null without calling Gson, and callers treat null as
		// "nothing to show".
		if (!StringUtils.isBlank(data)) {
			bean = ((BaseBean<?>) new Gson().fromJson(data, type)).getData();
		}
		return bean;
	}
	private void loadLocalRank() {
		String cache = CacheDbHelper.loadCacheData(
				AppUtils.getAppContext(getActivity()).getApiClient(), 33);
		MainRank rank = (MainRank) parseBaseBean(cache,
				new TypeToken<BaseBean<MainRank>>() {
				}.getType());
		// When there is no cached rank, the list and adapter are left as they were.
		if(rank != null){
			String host = rank.getSrc_host();
			ArrayList<MainRankInfo> list = rank.getData();
			
			this.items.clear();
			// Clearing before adding means a reload replaces the entries rather than appending to
			// them.
			this.items.addAll(list);
			this.listAdapter.setPicUrlPrefix(host);
			this.listAdapter.notifyDataSetChanged();
		}
			
	}
	private void loadRemoteRank(){
		if (this.httpHelper == null) {
			this.httpHelper = new RequestHelper(getActivity());
		}
		 AppContext appc =  AppUtils.getAppContext(getActivity());
		 // Returning here leaves the list empty, with no error shown.
		 if (appc == null)
			 return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui", 0);
		params.put("ui_id", 0);
		// Logged-out users are sent as user 0.
		params.put("userid", appc.isLoggedIn() ? appc.getUserId() : 0);
		params.put("type", 0);
		
		PageRequest request = new PageRequest(this.httpHelper,
				getActivity(),
				ApiConfig.URL_LABEL_RANK_PIC, 1,
				params, new TypeToken<BaseBean<MainRank>>() {
				}.getType(), false,
				new PageRequest.PageResultListener() {

					@Override
					public void onSuccess(Object data, String message,
							int pageIndex, int pageSize, int totalCount) {
						// The data arrives already parsed with the BaseBean<MainRank> type passed
						// to the request.
						MainRank rank = (MainRank) data;
						String host = rank.getSrc_host();
						ArrayList<MainRankInfo> list = rank.getData();
						
						items.clear();
						items.addAll(list);
						// The prefix is set before notifyDataSetChanged, so the rows are redrawn
						// with the new host.
						listAdapter.setPicUrlPrefix(host);
						listAdapter.notifyDataSetChanged();
						
						
					}

					@Override
					public void onError(ApiErrorInfo errorInfo) {
						

					}

					@Override
					public void onFinish(ResponseInfo exception) {
						
					}
				});
		request.setPage(33);
		request.setMode(1);
		request.showLoading();
	}
	
}
