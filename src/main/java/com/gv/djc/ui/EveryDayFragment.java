/*
 * Shows a daily web page inside a pull-to-refresh layout and swaps it with a no-network layout
 * when loading fails. The pull layout is created in onActivityCreated. The first load starts
 * either there or in setUserVisibleHint, whichever finds the page visible with its views ready.
 * WebViewManager callbacks set loadError and pick the layout to show, while network changes and
 * taps on the error layout start a new refresh. A separate JSON list path fills items, fed from a
 * cache entry by requestData or by MessageListRequest2 through loadPage.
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

import com.gv.app.R;
import com.gv.djc.adapter.EveryDayAdapter;
import com.garmelor.api.CacheDbHelper;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.WebViewManager;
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

public class EveryDayFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {
	public static volatile EveryDayFragment instance = null;

	protected int pageIndex;
	protected List<DanmuStats> items;
	protected EveryDayAdapter adapter;
	protected PullToRefreshWebView refreshLayout;
	protected WebView webView;
	protected View noNetLayout;

	protected WebViewManager webHelper;

	/**
	 * firstLoad lets the automatic first load happen only once. loadError records that the current
	 * load failed and is reset by startRefresh.
	 */
	protected boolean firstLoad = true;
	protected boolean loadError = false;

	protected View placeLayout;

	/**
	 * Switches back to the content layout; onPageFinished posts to this handler with a delay.
	 */
	private Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			showLoadState(false);
		}
	};
	
	/**
	 * The instance is built, and its title argument set, only on the first call or after onDestroy
	 * clears it.
	 */
	public static EveryDayFragment newInstance(String pageTitle) {
		if (instance == null) {
			synchronized (EveryDayFragment.class) {
				if (instance == null) {
					instance = new EveryDayFragment();
				}
			}

			Bundle args = new Bundle();
			args.putString("fragmenttitle", pageTitle);
			instance.setArguments(args);
		}

		return instance;
	}

	@Override 
	public void onNetworkChanged() {
		// Ignored until onActivityCreated has built the pull layout.
		if (this.refreshLayout != null) this.startRefresh();
	}

	public EveryDayFragment() {
		this.items = new ArrayList<DanmuStats>();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Registered here and removed in onDestroy, so network changes reach only live fragments.
		NetBroadcastReceiver.listeners.add(this);
	}

	@Override
	public void onDestroy() {
		NetBroadcastReceiver.listeners.remove(this);
		// Clearing the static instance lets the next newInstance build a fresh fragment instead of
		// returning a destroyed one.
		if (instance == this) instance = null;

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentEveryDay");

		View contentView = inflater.inflate(R.layout.every_day, container, false);
		noNetLayout = contentView.findViewById(R.id.no_net_layout);
        placeLayout = contentView.findViewById(R.id.place_layout_id);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The pull layout is made in code and added to placeLayout, which must therefore be a
		// LinearLayout.
		this.refreshLayout = new PullToRefreshWebView(getActivity());
		this.refreshLayout.init();

		((LinearLayout)placeLayout).addView(this.refreshLayout);
		this.refreshLayout.setPullRefreshEnabled(true);
		this.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> view) {
				// A pull-down loads the fixed page into the WebView and closes the pull indicator
				// at once, without waiting for the page to finish.
				webView.loadUrl("http://app.comics.example/index.php?m=web_app&c=index&a=dw_list&wi=1");

				refreshLayout.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> view) {
				// A pull-up only closes its indicator.
				refreshLayout.onPullUpRefreshComplete();
			}
		});

		this.webView = this.refreshLayout.getRefreshableView();
		this.webHelper = new WebViewManager(getActivity(), this.webView);
		this.webHelper.setListener(new WebViewManager.WebViewCallback() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Set before onPageFinished runs, so that callback does not schedule the switch
				// back to content.
				loadError = true;
				showLoadState(true);
			}

			@Override
			public void onPageFinished(WebView view, String failingUrl) {
				if (!loadError) {
					// A clean finish shows the content after a 2000 ms delay through
					// reloadHandler.
					reloadHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});

		noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});

		// If the page is already visible here, setUserVisibleHint ran before the pull layout
		// existed and could not start the load, so the load starts now.
		if (getUserVisibleHint() && firstLoad) {
			this.startRefresh();
			firstLoad = false;
		}
	}

	/**
	 * true shows the no-network layout and hides the content; false does the opposite. Each view
	 * is changed only when it is in the other state.
	 */
	protected void showLoadState(boolean isError) {
		if (isError) {
			if (this.noNetLayout.getVisibility() == View.GONE) {
				this.noNetLayout.setVisibility(View.VISIBLE);
			}
			if (this.placeLayout.getVisibility() == View.VISIBLE) {
				this.placeLayout.setVisibility(View.GONE);
			}
		} else {

			if (this.noNetLayout.getVisibility() == View.VISIBLE) {
				this.noNetLayout.setVisibility(View.GONE);
			}

			if (this.placeLayout.getVisibility() == View.GONE) {
				this.placeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only the first time the page becomes visible starts a load, once the views exist.
		if (isVisibleToUser && firstLoad && this.refreshLayout != null) {
			this.startRefresh();
			firstLoad = false;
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

	/**
	 * Clears the previous error before the new load. Without a pull layout it shows the error
	 * layout instead, provided both views exist.
	 */
	private void startRefresh() {
		this.loadError = false;
		if (this.refreshLayout != null) this.refreshLayout.doPullRefreshing(true, 200);
		else if (this.noNetLayout != null && this.placeLayout != null) showLoadState(true);
	}

	/**
	 * Only a "data" array replaces items and moves pageIndex, and a null "end" keeps the current
	 * index. A JSON error is printed and leaves both items and pageIndex unchanged, since items
	 * are built in tempList first.
	 */
	private void parseJsonPage(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			int index = jsonObject.isNull("end")? pageIndex : jsonObject.getInt("end");

			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int size = jsonArray.length();

				List<DanmuStats> tempList = new ArrayList<DanmuStats>();
				for (int i = 0; i < size; i++) {
					JSONObject item = jsonArray.getJSONObject(i);

					DanmuStats stats = new DanmuStats();
					stats.fromJson(item);

					tempList.add(stats);
				}

				pageIndex = index;

				//update items
				items.clear();
				items.addAll(tempList);
				if (adapter != null) adapter.notifyDataSetChanged();

				refreshLayout.onPullUpRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean requestData() {
		boolean ret = false;

		// The handler is created on the calling thread, which must have a Looper, and parsing runs
		// on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					String output = msg.obj.toString();

					parseJsonPage(output);
				}
			}
		};

		String cache = CacheDbHelper.loadCacheData(AppUtils
				.getAppContext(getActivity()).getApiClient(), 6);
		// Only a non-empty cache starts parsing, from a background thread that waits 50 ms before
		// posting. The method returns true once that thread starts, not when parsing ends.
		if (!cache.isEmpty()) {
			final String cached = cache;
			Thread t = new Thread() {
				@Override
				public void run() {
					super.run();

					Message msg = new Message();
					msg.what = 1;
					msg.obj = cached;

					try {
						Thread.sleep(50);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			};
			t.start();
			ret = true;
		}

		return ret;
	}

	public boolean loadPage(final int more, final boolean clear) {
		// Offline, the indicator matching the request kind is closed and false is returned. The
		// error layout is shown only when no items are loaded yet.
		if (!AppUtils.getAppContext(getActivity()).isNetworkConnected()) {
			if (clear) this.refreshLayout.onPullDownRefreshComplete();
			else this.refreshLayout.onPullUpRefreshComplete();

			if (this.items.isEmpty()) {
				showLoadState(true);
			}
			return false;
		}

		MessageListRequest2 request = new MessageListRequest2(getActivity(), more, clear, new MessageListRequest2.MessageListCallback() {
			@Override
			public void onStart(Message what, int flag, boolean clear) {
				if (clear) {
					refreshLayout.onPullDownRefreshComplete();
				} else {
					refreshLayout.onPullUpRefreshComplete();

					AppUtils.showToast(getActivity(), R.string.msg_nomore_fail);
				}
			}

			@Override
			public void onMessages(List<DanmuStats> messages, int count,
					int start, boolean clear) {
				// A clear request replaces items and any other appends to them; in both cases
				// pageIndex takes the reported start.
				pageIndex = start;
				if (clear) {
					items.clear();
				}

				items.addAll(messages);
				if (adapter != null) adapter.notifyDataSetChanged();

				if (clear) {
					refreshLayout.onPullDownRefreshComplete();
				} else {
					refreshLayout.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onError(Message what, int flag, boolean clear) {
				if (clear) {
					refreshLayout.onPullDownRefreshComplete();
				} else {
					refreshLayout.onPullUpRefreshComplete();
				}
			}
		});

		// true only means the request was started.
		request.execute();

		return true;
	}
}
