/*
 * Shows the points store web page in a WebView and swaps it for a no-network layout when a load
 * fails. onCreate adds the fragment to NetBroadcastReceiver's shared listeners list and onDestroy
 * removes it. A reported network change reloads the page when the app context says it is
 * connected. reload() clears the loadError flag and an error sets it, which keeps onPageFinished
 * from showing the WebView again after a failed load.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.dispatch.WebViewManager;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;

/**
 * 积分商城页面
 * 
 */
public class PointStoreFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {


	private WebView webView;

	private boolean loadError = false;

	private WebViewManager webHelper;

	private View noNetLayout;

	public PointStoreFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetBroadcastReceiver.listeners.add(this);
	}

	@Override
	public void onDestroy() {
		NetBroadcastReceiver.listeners.remove(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setPageName("FragmentPointStore");
		// 最后一个参数为false，由fragment负责添加到container
		View view = inflater.inflate(R.layout.fragmentpointstore, container,
				false);

		webView = (WebView) view.findViewById(R.id.pointstore_webview);
		noNetLayout= view.findViewById(R.id.no_net_layout);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// webView was found in onCreateView, which runs before this method.
		webHelper = new WebViewManager(getActivity(), webView);
		webHelper.setListener(new WebViewManager.WebViewCallback() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showNoNet(true);
				// Once this is set, later onPageFinished calls leave the no-network view showing.
				// reload() resets it.
				loadError = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(!loadError){
					showNoNet(false);
				}
				
			}

		});
		// The first load starts after the callbacks are set, so its outcome reaches them.
		reload();
	}

	public void reload() {
		loadError = false;
		webView.loadUrl(AppUrls.INTEGRAL_SHOP_URL);
	}

	/**
	 * Besides returning a value, this steps the WebView back one page when it has history and
	 * returns true; otherwise it returns the base class value.
	 */
	@Override
	public boolean isStatsEnabled() {
		boolean enabled = false;
		if (webView.canGoBack()) {
			webView.goBack();
			enabled = true;
		} else {
			enabled = super.isStatsEnabled();
		}

		return enabled;
	}

/**
 * Each branch changes a view only when that view is in the opposite state, so a view set to
 * INVISIBLE is left as it is.
 */
protected void showNoNet(boolean show) {
	if(show){
		if(webView.getVisibility()==View.VISIBLE){
			webView.setVisibility(View.GONE);
		}
		if(noNetLayout.getVisibility()==View.GONE){
			noNetLayout.setVisibility(View.VISIBLE);
		}
	}else{
		if(webView.getVisibility()==View.GONE){
			webView.setVisibility(View.VISIBLE);
		}
		if(noNetLayout.getVisibility()==View.VISIBLE){
			noNetLayout.setVisibility(View.GONE);
		}
	}
}

 

	@Override
	public void onNetworkChanged() {
		AppContext appContext = AppUtils.getAppContext(getActivity());
		// Only a change to connected triggers a reload; losing the connection leaves the current
		// view unchanged.
		boolean networkEnabled = appContext.isNetworkConnected();
		if (networkEnabled) {
			reload();
		}
	}


}
