/*
 * Opens the page whose address arrives in the url extra, inside a WebView set up by WebViewManager
 * with zoom and large text on and a transparent background off; the back row closes the screen.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gv.app.R;
import com.gv.djc.dispatch.WebViewManager;
import com.gv.djc.util.AppUtils;

public class AgreementWebActivity extends BaseActivity {
	public static final String EXTRA_URL = "url";
	protected WebViewManager webController;
	protected WebView webView;
	protected View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("AdvertiseWebActivity");
		setContentView(R.layout.agreement_web_view);
		backButton = findViewById(R.id.cartoon_book_back);
		backButton.setOnClickListener(AppUtils.backClickListener(this));
		Intent baseIntent = getIntent();
		String url = baseIntent.getStringExtra(EXTRA_URL);
		webView = (WebView) findViewById(R.id.advertise_web);
		WebViewManager.WebViewOptions options = new WebViewManager.WebViewOptions();
		options.zoomEnabled = true;
		options.transparentBackground = false;
		options.largeText = true;
		webController = new WebViewManager(this, webView,
				options);
		webView.loadUrl(url);
	}
}
