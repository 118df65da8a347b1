package com.gv.ui.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The web view that hosts the third-party payment page, with a thin loading bar on top. The page
 * reports the payment result through the JavaScript bridge "gameview" (onBack(code, message)),
 * which goes to the WebViewCallback on the UI thread; nothing here reports a result by itself.
 */
public class ProgressWebView extends WebView {

	/** True while a payment page is loading, so leaving is not offered as a simple step back. */
	public static boolean isPay = false;

	public interface WebViewCallback {
		void onBack(int code, String message);
	}

	private final ProgressBar progressBar;
	private WebViewCallback callback;
	private Activity activity;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density), 0, 0));
		addView(progressBar);
		if (context instanceof Activity)
			activity = (Activity) context;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		addJavascriptInterface(new PayBridge(), "gameview");
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isPay = true;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isPay = false;
				super.onPageFinished(view, url);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static class AbsoluteLayoutParams extends android.widget.AbsoluteLayout.LayoutParams {
		AbsoluteLayoutParams(int width, int height, int x, int y) {
			super(width, height, x, y);
		}
	}

	public void SetCallback(WebViewCallback callback) {
		this.callback = callback;
	}

	public void setActiity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the back key should leave the payment (nothing left to step back to in the page
	 * history); false while goBack() can still step back.
	 */
	public boolean canBack() {
		return !canGoBack();
	}

	/** Called by the payment page with its result. */
	private class PayBridge {
		@JavascriptInterface
		public void onBack(final int code, final String message) {
			Runnable report = new Runnable() {
				@Override
				public void run() {
					isPay = false;
					if (callback != null)
						callback.onBack(code, message);
				}
			};
			if (activity != null)
				activity.runOnUiThread(report);
			else
				post(report);
		}
	}
}
