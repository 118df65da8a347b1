/*
 * Configures a supplied WebView once, at construction, and routes its page events back to the app.
 * Both constructors go through init, which applies the WebViewOptions to the WebSettings,
 * registers a JavaScript bridge, and installs a WebViewClient and a WebChromeClient. The
 * WebViewClient keeps same-host links inside the view and hands other links to the system through
 * an ACTION_VIEW intent. It also shows and dismisses the optional loading dialog around each page
 * load, and forwards finish and error events to the WebViewCallback. The listener field is read
 * when each event arrives, so setListener may be called after construction.
 */
package com.gv.djc.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gv.djc.interface_ext.JSKit;
import com.gv.djc.widget.TextLoadingDialog;

public class WebViewManager {

    protected WebView 			webView;
    private Context 			context;
    /**
     * Non-null only when options.showLoading was set, so the client checks it for null before
     * showing or dismissing it.
     */
    protected TextLoadingDialog	loadingDialog;

    private WebViewCallback 	listener;

    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives events after the internal WebViewClient has done its own work; for onPageFinished,
     * the loading dialog has already been dismissed.
     */
    public static  interface WebViewCallback {
        void onPageFinished(WebView view, String url);
        void onReceivedError(WebView view, int errorCode, String description,
                                     String failingUrl);
    }

    /**
     * Plain holder of settings that init reads once. The defaults leave cache, zoom, large text
     * and the loading dialog off, and the background transparent. init may write a default
     * WebChromeClient into chromeClient, so using an instance changes it.
     */
    public static class WebViewOptions {
        public boolean cacheEnabled;
        public boolean zoomEnabled;
        public boolean largeText;
        public boolean showLoading = false;
        public boolean transparentBackground = true; // 清除webview背景
        public Object  jsInterface;
        public String  jsInterfaceName;
        public WebChromeClient chromeClient;
    }

    /**
     * A fresh WebViewOptions means the defaults apply: a transparent background, no dialog, and a
     * JSKit bridge named myJS.
     */
    public WebViewManager(Context context, WebView webView) {
        init(context, webView, new WebViewOptions());
    }

    public WebViewManager(Context context, WebView webView, WebViewOptions options) {
        init(context, webView, options);
    }

    protected void init(Context ctx, WebView wv, WebViewOptions options) {

        context = ctx;
        webView = wv;

        if (options.showLoading) {
            loadingDialog = new TextLoadingDialog(wv.getContext());
        }

        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true); // 页面自适应(关键)
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        if (options.largeText) {
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
        }

        if (options.cacheEnabled) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (options.zoomEnabled) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
        }
        // Colour 0 is fully transparent. The background drawable's alpha is zeroed too, but only
        // when getBackground returns one.
        if (options.transparentBackground) {
            webView.setBackgroundColor(0); // 清除webview背景
            if (webView.getBackground() != null) {
                webView.getBackground().setAlpha(0); // 清除webview背景
            }
        }

		// Without a custom bridge object a JSKit is created, and without a name the bridge is
		// exposed to page scripts as myJS.
		Object jsKit = options.jsInterface;
		if (jsKit == null) {
			jsKit = new JSKit(context);
		}
		String jsInterface = options.jsInterfaceName;
		if (jsInterface == null) {
			jsInterface = "myJS";
		}

        webView.addJavascriptInterface(jsKit, jsInterface);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                String currentUrl = view.getUrl();
                String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
                if (currentHost != null && target.getHost() != null
                        && target.getHost().equalsIgnoreCase(currentHost)) {
                    view.loadUrl(url);
                } else {
                    // 外部链接交给系统浏览器打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no installed app can handle the URI, the exception is swallowed and the
                    // link is dropped without notice.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 无可处理的应用
                    }
                }
                // Returning true means the WebView never loads the URL by itself; same-host pages
                // load only through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (listener != null) {
                    listener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        // A null chromeClient is replaced inside the options object itself, so the caller's
        // options come back with this default set.
        if (options.chromeClient == null) {
            options.chromeClient = new WebChromeClient();
        }

        webView.setWebChromeClient(options.chromeClient);
    }

}
