/*
 * Shows a pull-to-refresh list of the newest square works, each possibly carrying its page images,
 * filled first from cached JSON and then from paged network requests. When the view is built, it
 * starts the image loader, attaches the adapter, fills newestList from cache entry 17, and shows
 * the no-network layout only for an empty cache. It requests page 0 at that point only when the
 * user is not logged in. Pulling down restarts at 0, and pulling up asks for nextPage, which is
 * taken from each result's nonzero end. refreshList, removeById and addPraise let other code edit
 * the same list the adapter displays, alongside cache parsing and request results.
 */
package com.gv.djc.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.SquareNewestAdapter2;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.ApiError;
import com.gv.djc.request.SquareNewestTask2;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import common.maxwin.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareNewestFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Single shared fragment, created lazily; volatile so the double-checked lock in newInstance
	 * publishes a fully built object.
	 */
	public static volatile SquareNewestFragment instance = null;

	/**
	 * The title bundle is attached only by a call that found no instance, so later calls return
	 * the same fragment with its first title.
	 */
	public static SquareNewestFragment newInstance(String title) {
		if (instance == null) {
			synchronized (SquareNewestFragment.class) {
				if (instance == null) {
					instance = new SquareNewestFragment();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("fragmenttitle", title);
			instance.setArguments(bundle);
		}
		return instance;
	}

	/**
	 * Rows handed to the adapter: cache parsing and first-page results replace them, load-more
	 * appends, removeById deletes one and addPraise edits one in place.
	 */
	private List<SquareNewstInfo> newestList = new ArrayList<SquareNewstInfo>();

	private XListView listView;
	private View noNetLayout;

	private SquareNewestAdapter2 adapter;
	private AppContext appContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentSquareNewest");
		View view = inflater.inflate(R.layout.fragmentsquare_newest, container,
				false);
		// Fetched before bindViews, which reads it to decide whether to request the first page.
		appContext = AppUtils
				.getAppContext(getActivity());
		bindViews(view);
		return view;
	}

	@SuppressWarnings("deprecation")
	private void bindViews(View view) {
		listView = (XListView) view.findViewById(R.id.square_newst_list);
		noNetLayout = view.findViewById(R.id.no_net_layout);
		initImageLoader();
		// The adapter is attached before the cache is parsed, so the notify inside parseNewestData
		// reaches it.
		adapter = new SquareNewestAdapter2(getActivity(), newestList);
		listView.setAdapter(adapter);
		
		initListeners();
		updateEmptyState(true);
		// When the user is logged in no request is made here, and the list holds only cached rows
		// until refresh, load-more or refreshList runs.
		if (!appContext.isLoggedIn())// 用户没登录时加载
		{
			loadPage(0, false);
		}
	}

	private void initListeners() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(StringUtils.formatDateTime(System
				.currentTimeMillis()));
		noNetLayout.setOnClickListener(this);
	}

	private boolean initiatived;

	/**
	 * Initializes the shared image loader with its default configuration for the current activity.
	 */
	private void initImageLoader() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity()));
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		options.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(30));
		options.build();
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
		// nextPage is the end of the last result with a nonzero end; before any such result it is
		// the int default 0, so load-more asks for page 0 again.
		loadPage(nextPage, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Checks every row and removes the last one whose id matches; with no match the list and
	 * adapter are left alone.
	 */
	public void removeById(int id) {
		SquareNewstInfo find = null;
		for (SquareNewstInfo e : newestList) {
			if (e.getId() == id) {
				find = e;
			}
		}
		if (find != null) {
			newestList.remove(find);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one to the praise count of the first row with this work id and sets its praised flag to
	 * 1; the adapter is notified even when no row matches.
	 */
	public void addPraise(int workid) {
		if (newestList != null) {
			int size = newestList.size();
			for (int i = 0; i < size; i++) {
				if (newestList.get(i).getId() == workid) {
					newestList.get(i).setPraise(
							newestList.get(i).getPraise() + 1);
					newestList.get(i).setPraised(1);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	Map<Integer, String> titleMap = new HashMap<Integer, String>();
	int nextPage;

	/**
	 * Example: an empty cache makes parseNewestData return false, so with isEmpty true the
	 * no-network layout is shown; any non-empty cache keeps the list visible.
	 */
	private void updateEmptyState(boolean isEmpty) {
		showNoNetView(isEmpty && !parseNewestData());
	}

	private void refreshOnResume() {
	}

	/**
	 * Clears the rows, starts a page-0 request and notifies the adapter of the cleared list;
	 * onResult refills it when the result comes back.
	 */
	public void refreshList() {
		if (newestList != null) {
			newestList.clear();
		}
		loadPage(0, false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Swaps between the list and the no-network layout; only VISIBLE and GONE are switched, so a
	 * view left INVISIBLE stays as it is.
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
	 * Reads cache entry 17, expecting an object whose data field holds another data field with the
	 * item array; null or absent fields become 0 or an empty string. Returns false only when the
	 * cached string is empty, and true otherwise even if parsing threw.
	 */
	public boolean parseNewestData() {
		boolean success = false;
		String result = CacheDbHelper.loadCacheData(AppUtils.getAppContext(getActivity()).getApiClient(), 17);
		if (!result.isEmpty()) {
			try {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					jsonObject = jsonObject.getJSONObject("data");
					if (jsonObject.has("data")) {
						JSONArray list = jsonObject.getJSONArray("data");
						List<SquareNewstInfo> mList = new ArrayList<SquareNewstInfo>();
						SquareNewstInfo info;
						JSONObject json;
						for (int i = 0, len = list.length(); i < len; i++) {
							json = list.getJSONObject(i);
							info = new SquareNewstInfo();
							info.setId(json.isNull("id") ? 0
									: json.getInt("id"));
							info.setThumb(json.isNull("thumb") ? "" : json
									.getString("thumb"));
							info.setPraise(json.isNull("praise") ? 0 : json
									.getInt("praise"));
							info.setAuthor(json.isNull("author") ? "" : json
									.getString("author"));
							info.setUserid(json.isNull("userid") ? 0 : json
									.getInt("userid"));
							info.setTime(json.isNull("time") ? 0 : json
									.getLong("time"));
							info.setHead(json.isNull("head") ? "" : json
									.getString("head"));
							info.setContent(json.isNull("content") ? "" : json
									.getString("content"));
							info.setPraised(json.isNull("praised") ? 0 : json
									.getInt("praised"));
							info.setSrc_server_id(json.isNull("src_server_id") ? 0 : json.getInt("src_server_id"));
							info.setPage_count(json.isNull("page_count") ? 0 : json.getInt("page_count"));
							info.setDanmu_count(json.isNull("danmu_count") ? 0 : json.getInt("danmu_count"));
							// work_pic is optional; when it is absent, setWork_pic is not called
							// for that row.
							if (json.has("work_pic")) {
								JSONArray workpics = json
										.getJSONArray("work_pic");
								ArrayList<WorkPic> list2 = new ArrayList<WorkPic>();
								WorkPic pic;
								// Each picture entry is read with the same null-or-absent defaults
								// as its parent row.
								for (int j = 0, jlen = workpics.length(); j < jlen; j++) {
									JSONObject json2 = workpics
											.getJSONObject(j);
									pic = new WorkPic();
									pic.setId(json2.isNull("id") ? 0 : json2
											.getInt("id"));
									pic.setPage(json2.isNull("page") ? 0 : json2
													.getInt("page"));
									pic.setThumb(json2.isNull("thumb") ? "" : json2
													.getString("thumb"));
									pic.setWork_id(json2.isNull("work_id") ? 0 : json2
													.getInt("work_id"));
									pic.setSrc_server_id(json2.isNull("src_server_id") ? 0 : json2.getInt("src_server_id"));
									list2.add(pic);
								}
								info.setWork_pic(list2);
							}
							// Every cached row is given status 0 and isLocal false, whatever the
							// JSON holds.
							info.setStatus(0);
							info.setIsLocal(false);
							mList.add(info);
						}
						// The list is replaced only once every item has parsed, so a malformed
						// entry throws first and keeps the previous rows.
						newestList.clear();
						newestList.addAll(mList);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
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
	 * startId 0 requests the first page, and isScroll marks a load-more, which skips the
	 * no-more-data toast for an empty page. Nothing is sent when the activity yields no
	 * AppContext.
	 */
	protected void loadPage(int startId, final boolean isScroll) {
		AppContext appContext = AppUtils
				.getAppContext(getActivity());
		if (appContext != null) {
			int userId = appContext.getUserId();
			SquareNewestTask2 hotTask = new SquareNewestTask2(appContext,
					userId, startId);
			hotTask.setUiName("FragmentSquareNewest");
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
					// A result shows the server answered, so the no-network layout is hidden even
					// if the cache was empty.
					showNoNetView(false);
					int start = (int) rsMap.get("start");
					int end = (int) rsMap.get("end");
					@SuppressWarnings("unchecked")
					List<SquareNewstInfo> items = (ArrayList<SquareNewstInfo>) rsMap
							.get("list");
					boolean notifyUpdate = false;
					if (items != null) {
						// A start of 0 marks a first page and drops old rows before appending; for
						// example, start 0 with 10 items replaces the list, while start 20 with 10
						// items adds 10.
						if (start == 0) {
							newestList.clear();
						}
						newestList.addAll(items);
						notifyUpdate = true;
					} else {
						if (!isScroll) {
							if (newestList != null
									&& newestList.size() != 0) {
								AppUtils.showToast(
										getActivity(),
										R.string.no_more_data);
							}
						}
						// An empty first page still clears the list so rows from an earlier load
						// are not left on screen.
						if (start == 0) {
							newestList.clear();
							notifyUpdate = true;
						}
					}
					if (notifyUpdate) {
						adapter.notifyDataSetChanged();
					}
					listView.stopRefresh();
					listView.stopLoadMore();
					// With end 0 there is nothing more to load, so pull-up is turned off until a
					// load returns a non-zero end.
					if (end == 0) {
						listView.setPullLoadEnable(false);
						if (newestList != null && newestList.size() != 0) {
							AppUtils.showToast(
									getActivity(),
									R.string.no_more_data);
						}
					} else {
						// Example: end 40 sets nextPage to 40, so the next pull-up calls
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
