/*
 * Shows a pull-to-refresh list of hot square works, filled first from a cached JSON response and
 * then from paged network requests. When the view is created, it binds the list and the no-network
 * layout, fills hotList from cache entry 18, shows the no-network layout only if that cache is
 * empty, and then requests page 0. Pulling down restarts at 0. Pulling up asks for nextPage, which
 * each result with a nonzero end value sets. Cache parsing, request results and removeByRankId all
 * write into the same hotList. Every request callback stops both the refresh and the load-more
 * indicators of the list.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareWorkAdapter;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.bean.SquareHotInfo;
import com.gv.djc.model.ApiError;
import com.gv.djc.request.SquareHotTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import common.maxwin.view.PullXListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareHotFragment extends BaseFragment implements
		View.OnClickListener, PullXListView.IXListViewListener {
	/**
	 * Single shared fragment, created lazily by newInstance; volatile so the double-checked lock
	 * publishes a fully built object.
	 */
	public static volatile SquareHotFragment instance = null;

	/**
	 * Returns the shared fragment; the title bundle is attached only by a call that found no
	 * instance, so later calls keep the first title.
	 */
	public static SquareHotFragment newInstance(String title) {
		if (instance == null) {
			synchronized (SquareHotFragment.class) {
				if (instance == null) {
					instance = new SquareHotFragment();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("fragmenttitle", title);
			instance.setArguments(bundle);
		}
		return instance;
	}

	private SquareWorkAdapter adapter = null;
	/**
	 * Rows shown by the list: cache parsing and first-page results replace them, load-more results
	 * append, and removeByRankId deletes one.
	 */
	private List<SquareHotInfo> hotList = new ArrayList<SquareHotInfo>();

	private PullXListView listView;
	private View noNetLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentSquareHot");
		View view = inflater.inflate(R.layout.fragmentsquare_hot, container,
				false);
		// Views must be bound before the empty-state check touches them, and cached rows are
		// loaded before the page-0 request is sent.
		bindViews(view);
		initListView();
		updateEmptyState(true);
		loadPage(0, false);
		return view;
	}

	private void bindViews(View view) {
		listView = (PullXListView) view.findViewById(R.id.square_list);
		noNetLayout = view.findViewById(R.id.no_net_layout);
	}

	private void initListView() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime(StringUtils.formatDateTime(System
				.currentTimeMillis()));
		listView.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Scans the whole list and removes the last entry whose rank id matches; with no match nothing
	 * changes and no notification is sent.
	 */
	public void removeByRankId(int rankId) {
		SquareHotInfo find = null;
		for (SquareHotInfo e : hotList) {
			if (e.getRank_id() == rankId) {
				find = e;
			}
		}
		if (find != null) {
			hotList.remove(find);
			adapter.notifyDataChanged();
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		listView.setRefreshTime(StringUtils.formatDateTime(System
				.currentTimeMillis()));
		loadPage(0, false);
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// nextPage holds the end of the last result whose end was nonzero; before any such result
		// it is the int default 0, so load-more then asks for page 0 again.
		loadPage(nextPage, true);
	}

	int nextPage;

	/**
	 * Reads cache entry 18, expecting an object whose data field holds another data field with the
	 * item array; null or absent item fields become 0 or an empty string. Returns false only when
	 * the cached string is empty and true otherwise, including when the JSON fails to parse.
	 */
	public boolean parseHotData() {
		boolean success = false;
		String message = CacheDbHelper.loadCacheData(AppUtils
				.getAppContext(getActivity()).getApiClient(), 18);
		if (!message.isEmpty()) {
			try {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(message);
				if (jsonObject.has("data")) {
					jsonObject = jsonObject.getJSONObject("data");
					if (jsonObject.has("data")) {
						JSONArray list = jsonObject.getJSONArray("data");
						List<SquareHotInfo> mList = new ArrayList<SquareHotInfo>();
						SquareHotInfo info;
						JSONObject json;
						for (int i = 0, len = list.length(); i < len; i++) {
							json = list.getJSONObject(i);
							info = new SquareHotInfo();
							info.setId(json.isNull("id") ? 0
									: json.getInt("id"));
							info.setRank_id(json.isNull("rank_id") ? 0 : json
									.getInt("rank_id"));
							info.setThubm(json.isNull("thumb") ? "" : json
									.getString("thumb"));
							info.setPraise(json.isNull("praise") ? 0 : json
									.getInt("praise"));
							info.setAuthor(json.isNull("author") ? "" : json
									.getString("author"));
							info.setUserid(json.isNull("userid") ? 0 : json
									.getInt("userid"));
							info.setWidth(json.isNull("w") ? 0: json.getInt("w"));
							info.setHeight(json.isNull("h") ? 0 : json.getInt("h"));
							info.setSrc_server_id(json.isNull("src_server_id") ? 0 : json.getInt("src_server_id"));
							info.setPage_count(json.isNull("page_count") ? 0 : json.getInt("page_count"));
							info.setDanmu_count(json.isNull("danmu_count") ? 0 : json.getInt("danmu_count"));
							info.setContent(json.isNull("content") ? "" : json.getString("content"));
							info.setHead(json.isNull("head") ? "" : json.getString("head"));
							mList.add(info);
						}
						// The list is replaced only after every item has parsed, so a malformed
						// entry throws before this point and leaves the previous rows in place.
						hotList.clear();
						hotList.addAll(mList);
						// The adapter may not exist yet when this runs during view creation, hence
						// the null check.
						if (adapter != null) {
							adapter.notifyDataChanged();
						}
					}
				}
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				success = true;
			}
		}
		return success;
	}

	/**
	 * Swaps between the list and the no-network layout; only VISIBLE and GONE are switched, so a
	 * view left INVISIBLE is not changed.
	 */
	protected void showNoNetView(boolean isNoNet) {
		if (isNoNet) {
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			}
			if (noNetLayout.getVisibility() == View.GONE) {
				noNetLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			if (noNetLayout.getVisibility() == View.VISIBLE) {
				noNetLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Example: an empty cache makes parseHotData return false, so with isEmpty true the no-network
	 * layout appears; a non-empty cache keeps the list shown.
	 */
	private void updateEmptyState(boolean isEmpty) {
		// 有无缓存数据
		showNoNetView(isEmpty && !parseHotData());
	}

	/**
	 * startId 0 asks for the first page, and isScroll is true only for load-more, where it stops
	 * the no-more-data toast for an empty page; nothing is sent when the activity yields no
	 * AppContext.
	 */
	protected void loadPage(int startId, final boolean isScroll) {
		AppContext appContext = AppUtils
				.getAppContext(getActivity());
		if (appContext != null) {
			int userId = appContext.getUserId();
			SquareHotTask hotTask = new SquareHotTask(appContext,
					userId, startId);
			hotTask.setUiName("FragmentSquareHot");
			hotTask.setListener(new BaseRequest.RequestListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ApiError responseError,
						Map<String, Object> parasMap,
						Map<String, File> filesMap) {
					listView.stopRefresh();
					listView.stopLoadMore();

				}

				@Override
				public void onFailure(ApiException e,
						Map<String, Object> parasMap,
						Map<String, File> filesMap) {
					listView.stopRefresh();
					listView.stopLoadMore();

				}

				@Override
				public void onResult(Object data,
						Map<String, Object> parasMap,
						Map<String, File> filesMap) {
					@SuppressWarnings("unchecked")
					Map<Object, Object> rsMap = (Map<Object, Object>) data;
					// A result means the server answered, so the no-network layout is hidden even
					// if the cache was empty.
					showNoNetView(false);
					int start = (int) rsMap.get("start");
					int end = (int) rsMap.get("end");
					@SuppressWarnings("unchecked")
					List<SquareHotInfo> items = (ArrayList<SquareHotInfo>) rsMap
							.get("list");
					boolean notifyUpdate = false;
					if (items != null) {
						// A start of 0 marks a first page, so old rows are dropped before
						// appending; for example, start 0 with 10 items replaces the list, while
						// start 20 with 10 items grows it by 10.
						if (start == 0) {
							hotList.clear();
						}
						hotList.addAll(items);
						notifyUpdate = true;
					} else {
						if (!isScroll) {
							if (hotList != null && hotList.size() != 0) {
								AppUtils.showToast(
										getActivity(),
										R.string.no_more_data);
							}
						}
						// An empty first page still clears the list so rows from an earlier load
						// do not stay on screen.
						if (start == 0) {
							hotList.clear();
							notifyUpdate = true;
						}
					}
					if (notifyUpdate) {
						adapter.notifyDataChanged();
					}
					listView.stopRefresh();
					listView.stopLoadMore();
					// With end 0, nextPage keeps its old value and pull-up loading is turned off
					// until a page with a nonzero end turns it on again.
					if (end == 0) {
						listView.setPullLoadEnable(false);
						if (hotList != null && hotList.size() != 0) {
							AppUtils.showToast(
									getActivity(),
									R.string.no_more_data);
						}
					} else {
						// Example: end 40 stores nextPage 40, and the next pull-up calls
						// loadPage(40, true).
						nextPage = end;
						listView.setPullLoadEnable(true);
					}
				}

				@Override
				public void onFinished() {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			});
			hotTask.startTask();
		}
	}
}
