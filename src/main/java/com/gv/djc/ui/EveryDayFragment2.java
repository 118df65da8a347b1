/*
 * Hosts a pull-to-refresh web page inside a fragment and swaps it for a "no network" view when
 * loading fails. refreshData starts a pull refresh, and onPullDownToRefresh loads the list URL
 * into the WebView. The WebViewHelper callback then picks a view: onReceivedError sets loadFailed
 * and shows the no-network layout, while a successful page load posts a delayed message that
 * restores the web view. The first load fires once, from whichever of onActivityCreated or
 * setUserVisibleHint runs with the fragment visible and refreshView built. loadCachedData,
 * parseData and loadPage fill the shared items list and endCursor from cached JSON or a paged
 * request.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.EveryDayAdapter;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.WebViewHelper;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.DanmuStats;
import com.gv.djc.request.MessageListRequest2;
import com.gv.djc.util.AppUtils;
import common.lee.pullrefresh.ui.PullToRefreshBase;
import common.lee.pullrefresh.ui.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryDayFragment2 extends BaseFragment implements NetBroadcastReceiver.NetworkListener {
	protected WebViewHelper webHelper;
	protected WebView webView;
	protected EveryDayAdapter adapter;
	protected List<DanmuStats> items = new ArrayList<DanmuStats>();
	/**
	 * Created in onActivityCreated, so it is null before then; several methods check it to tell
	 * whether the view is ready.
	 */
	protected PullToRefreshWebView refreshView;// 整个刷新控件
	/**
	 * Cursor returned by the server; parseData keeps the old value when "end" is null, and
	 * loadPage's callback overwrites it.
	 */
	protected int endCursor;
	protected View noNetLayout;
	protected View placeLayout;
	/**
	 * Cleared by whichever first-load path runs first, so the other path does not load a second
	 * time.
	 */
	protected boolean needsFirstLoad = true; // 是否需要第一次加载
	/**
	 * Set by onReceivedError and reset by refreshData, so one failure blocks the delayed restore
	 * only until the next retry.
	 */
	protected boolean loadFailed = false;
	/**
	 * Runs on the thread that created the fragment; each message simply shows the web view and
	 * hides the no-network layout.
	 */
	private Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showNoNetLayout(false);
		}
	};

	/**
	 * Shared instance, cleared in onDestroy so that the next newInstance call builds a fresh
	 * fragment.
	 */
	public static volatile EveryDayFragment2 instance = null;
	public static int initialPage = 1;

	/**
	 * Arguments are set only when a new instance is built; a later call with a different title
	 * returns the existing fragment with its first title.
	 */
	public static EveryDayFragment2 newInstance(String title) {
		if (instance == null) {
			synchronized (EveryDayFragment.class) {
				if (instance == null) {
					instance = new EveryDayFragment2();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("fragmenttitle", title);
			instance.setArguments(bundle);
		}

		return instance;
	}

	@Override
	public void onNetworkChanged() {
		if (this.refreshView != null) {
			refreshData();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetBroadcastReceiver.listeners.add(this);
	}

	@Override
	public void onDestroy() {
		// Leaving the static list is needed here, or the list would keep this fragment and call it
		// after destruction.
		NetBroadcastReceiver.listeners.remove(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setPageName("FragmentEveryDay");
		View view = inflater.inflate(R.layout.every_day, container, false);
		this.placeLayout = view.findViewById(R.id.place_layout_id);
		this.noNetLayout = view.findViewById(R.id.no_net_layout);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		refreshView = new PullToRefreshWebView(getActivity());
		refreshView.init();

		((LinearLayout) placeLayout).addView(refreshView);

		refreshView.setPullRefreshEnabled(true);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				String url = ApiConfig.baseUrl
						+ "index.php?m=web_app&c=index&a=dw_list";
				// The same URL is loaded each time, so a pull always reloads the whole page rather
				// than adding to it.
				webView.loadUrl(url);
				// Completes the pull gesture at once, without waiting for the page; success or
				// failure is shown later by the WebViewHelper callback.
				EveryDayFragment2.this.refreshView.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Pulling up has no paging for the web page, so it only ends the gesture.
				EveryDayFragment2.this.refreshView.onPullUpRefreshComplete();
				return;

			}
		});
		this.webView = refreshView.getRefreshableView();
		this.webHelper = new WebViewHelper(getActivity(), this.webView);
		this.webHelper.setCallback(new WebViewHelper.WebViewCallback() {

			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadFailed = true;
				// Hides the web view; the user can tap the no-network layout, which calls
				// refreshData, to retry.
				showNoNetLayout(true);
				
				
			}

			@Override
			public void onPageLoaded(WebView view, String url) {
				// onPageLoaded can still arrive after an error, so without this check the error
				// view would be swapped back out after two seconds.
				if(!loadFailed){
					reloadHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});
		noNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});

		// Covers the case where the visible hint arrived before refreshView existed, which made
		// setUserVisibleHint skip the load.
		if (getUserVisibleHint() && this.needsFirstLoad) {
			refreshData();
			needsFirstLoad = false;
		}
	}

	/**
	 * 显示没有网络布局
	 * 
	 * @param isShow
	 *            是否显示
	 */
	protected void showNoNetLayout(boolean isShow) {
		// Keeps the two layouts mutually exclusive: exactly one of placeLayout and noNetLayout is
		// shown after each call.
		if (isShow) {
			if (placeLayout.getVisibility() == View.VISIBLE)
				placeLayout.setVisibility(View.GONE);
			if (noNetLayout.getVisibility() == View.GONE)
				noNetLayout.setVisibility(View.VISIBLE);
		} else {
			if (placeLayout.getVisibility() == View.GONE)
				placeLayout.setVisibility(View.VISIBLE);
			if (noNetLayout.getVisibility() == View.VISIBLE)
				noNetLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The refreshView check defers the load when this arrives before onActivityCreated; that
		// method then performs the load.
		if (isVisibleToUser && this.needsFirstLoad && this.refreshView != null) {
			refreshData();
			needsFirstLoad = false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	private void refreshData() {
		// Reset before each retry so that a later successful page load can restore the web view.
		loadFailed = false;
		if (refreshView != null) {
			// Asks the refresh view to begin a pull refresh after a 200 ms delay; the URL load
			// itself lives in onPullDownToRefresh.
			refreshView.doPullRefreshing(true, 200);
		} else {
			showNoNetLayout(true);
		}

	}

	private void parseData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			// The cursor is only staged here and committed after every entry parses, so a
			// JSONException partway through leaves items and endCursor unchanged.
			int newEndCursor = endCursor;
			if (!jsonObject.isNull("end")) {
				newEndCursor = jsonObject.getInt("end");
			}

			// Without a "data" key the list stays as it was; with an empty array the list is
			// cleared.
			if (jsonObject.has("data")) {
				JSONArray array = jsonObject.getJSONArray("data");
				int size = array.length();
				List<DanmuStats> list = new ArrayList<DanmuStats>();
				for (int i = 0; i < size; i++) {
					JSONObject json1 = array.getJSONObject(i);
					DanmuStats message = new DanmuStats();
					message.fromJson(json1);
					list.add(message);
				}

				this.endCursor = newEndCursor;
				this.items.clear();
				this.items.addAll(list);
				this.adapter.notifyDataSetChanged();
				this.refreshView.onPullUpRefreshComplete();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean loadCachedData() {
		// Created on the calling thread, so parseData runs on that thread's looper rather than on
		// the worker thread below.
		final Handler handler = new Handler() {
			public void handleMessage(Message msgs) {
				super.handleMessage(msgs);
				if (msgs.what == 1) {
					String text = msgs.obj.toString();
					parseData(text);
				}
			}
		};

		AppContext appc = AppUtils.getAppContext(getActivity());
		// The read happens on the calling thread; only the hand-off to parseData is deferred.
		final String cache = CacheDbHelper.loadCacheData(appc.getApiClient(), 6);

		boolean hasCache = false;
		if (!cache.isEmpty()) {
			hasCache = true;
			// The worker thread waits 50 ms and then posts the cached text, so parsing happens
			// after this method has returned true.
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msgs = new Message();
					msgs.what = 1;
					msgs.obj = cache;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msgs);
				}
			}.start();
		}

		// True means cached text was found, not that it was parsed successfully.
		return hasCache;
	}

	public boolean loadPage(final int page, final boolean isRefresh) {
		// Offline, the pending pull state matching isRefresh is closed, and the error view is
		// shown only when nothing is on screen yet.
		if (!AppUtils.getAppContext(getActivity()).isNetworkConnected()) {
			if (isRefresh) {
				this.refreshView.onPullDownRefreshComplete();
			} else {
				this.refreshView.onPullUpRefreshComplete();
			}
			if(this.items.isEmpty()){
				showNoNetLayout(true);
			}

			return false;
		}

		MessageListRequest2 rq = new MessageListRequest2(getActivity(), page,
				isRefresh, new MessageListRequest2.MessageListCallback() {

					@Override
					public void onMessages(List<DanmuStats> messages, int page,
							int endCursor, boolean isRefresh) {
						// A refresh replaces the list, while a page load appends; for example, a
						// second page of 10 after a first of 10 gives 20 items.
						EveryDayFragment2.this.endCursor = endCursor;
						if (isRefresh)
							EveryDayFragment2.this.items.clear();
						EveryDayFragment2.this.items.addAll(messages);
						EveryDayFragment2.this.adapter.notifyDataSetChanged();

						if (isRefresh)
							EveryDayFragment2.this.refreshView.onPullDownRefreshComplete();
						else
							EveryDayFragment2.this.refreshView.onPullUpRefreshComplete();

					}

					@Override
					public void onStart(Message message, int page,
							boolean isRefresh) {

						// On a paged load this callback also shows a toast saying there is no more
						// data, while a refresh just ends the pull.
						if (isRefresh) {
							refreshView.onPullDownRefreshComplete();
						} else {
							refreshView.onPullUpRefreshComplete();

							// 显示已经没有数据了
							AppUtils.showToast(getActivity(),
									R.string.msg_nomore_fail);
						}
					}

					@Override
					public void onError(Message message, int page,
							boolean isRefresh) {
						if (isRefresh) {
							refreshView.onPullDownRefreshComplete();
						} else {
							refreshView.onPullUpRefreshComplete();
						}
					}

				});
		rq.request();
		// True only means the request was issued; the outcome arrives through the callback.
		return true;
	}
}
