/*
 * Shows a fixed web page in a WebView and swaps it with a no-network layout when loading fails.
 * The page reloads each time the fragment becomes visible, on every network change, and when the
 * error layout is tapped. WebViewManager callbacks use loadFailed to decide which view to show.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gv.app.R;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.WebViewManager;

public class EveryDayWebFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {
	public static volatile EveryDayWebFragment instance = null;

	protected WebView webView;
	protected WebViewManager webHelper;
	
	public static EveryDayWebFragment newInstance(String pageTitle) {
		if (instance == null) {
			synchronized (EveryDayWebFragment.class) {
				if (instance == null) {
					instance = new EveryDayWebFragment();
				}
			}

			Bundle args = new Bundle();
			args.putString("fragmenttitle", pageTitle);
			instance.setArguments(args);
		}

		return instance;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		NetBroadcastReceiver.listeners.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering here stops network changes from reaching a destroyed fragment.
		NetBroadcastReceiver.listeners.remove(this);
	}

	@Override
	public void onNetworkChanged() {
		loadHomePage(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentEveryDayWeb");
						
		View contentView = inflater.inflate(R.layout.every_day_web, container, false);
		
		webView = (WebView) contentView.findViewById(R.id.everyday_web);
		noNetLayout = contentView.findViewById(R.id.no_net_layout);
		this.noNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadHomePage(true);
			}
		});
		
		return contentView;
	}

	private View noNetLayout = null;

	private boolean loadFailed = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.webHelper = new WebViewManager(getActivity(), this.webView);
		// Errors show the no-network layout, and a page that finished without error shows the WebView.
		this.webHelper.setListener(new WebViewManager.WebViewCallback() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadFailed = true;
				showLoadState(true);
			}

			@Override
			public void onPageFinished(WebView view, String failingUrl) {
				if (!loadFailed) {
					showLoadState(false);
				}
			}
		});

		// Loads here only if already visible, because an earlier setUserVisibleHint found no
		// WebView.
		if (getUserVisibleHint()) {
			loadHomePage(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loads again every time the page becomes visible, not only the first time.
		if (isVisibleToUser) {
			loadHomePage(false);
		}
	}
	
	private void loadHomePage(boolean clear) {
		String home = "http://web.comics.example/index.php?m=web_app&c=index&a=dw_list&wi=1";
		// Returns early until onCreateView has set the WebView. Otherwise it clears loadFailed so
		// the finished page can be shown again.
		if (this.webView == null) {
			return;
		}
		loadFailed = false;
		this.webView.loadUrl(home);
	}

	/**
	 * true hides the WebView and shows the no-network layout; false does the reverse.
	 */
	protected void showLoadState(boolean isError) {
		if (isError) {
			if (this.webView.getVisibility() == View.VISIBLE) {
				this.webView.setVisibility(View.GONE);
			}
			if (this.noNetLayout.getVisibility() == View.GONE) {
				this.noNetLayout.setVisibility(View.VISIBLE);
			}
		} else {

			if (this.webView.getVisibility() == View.GONE) {
				this.webView.setVisibility(View.VISIBLE);
			}

			if (this.noNetLayout.getVisibility() == View.VISIBLE) {
				this.noNetLayout.setVisibility(View.GONE);
			}
		}
	}
}
