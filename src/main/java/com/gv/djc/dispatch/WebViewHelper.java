/*
 * Configures a WebView in one step from a WebViewOptions bundle. It applies the settings, an
 * optional loading dialog and a JavaScript bridge. Its WebViewClient keeps same-host links inside
 * the view and sends other links to an external app. Page start and finish show and dismiss the
 * dialog, and page finish and errors go to an optional WebViewCallback. Both constructors go
 * through configure, which subclasses can override.
 */
package com.gv.djc.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gv.djc.interface_ext.NovelJSKit;
import com.gv.djc.widget.TextLoadingDialog;

public class WebViewHelper {
    private Context context;
    private WebViewCallback callback;

    protected WebView webView;
    protected TextLoadingDialog loadingDialog;

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses default options: no loading dialog, a transparent background, and the NovelJSKit bridge
     * named "myJS".
     */
    public WebViewHelper(Context context, WebView webView) {
        configure(context, webView, new WebViewOptions());
    }

    public WebViewHelper(Context context, WebView webView, WebViewOptions options) {
        configure(context, webView, options);
    }

    protected void configure(Context context, WebView webView, WebViewOptions options) {
        this.context = context;
        this.webView = webView;

        if (options.showLoading) {
            // Built with the WebView's own context rather than the one passed in.
            loadingDialog = new TextLoadingDialog(webView.getContext());
        }

        WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // JavaScript is enabled whatever the options say.
        settings.setJavaScriptEnabled(true);

        if (options.largeText) {
            settings.setTextSize(WebSettings.TextSize.LARGER);
        }

        if (options.cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (options.zoomEnabled) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
        }

        if (options.transparentBackground) {
            // Color 0 is fully transparent. The background drawable's alpha is cleared too when
            // one exists.
            this.webView.setBackgroundColor(0);
            if (this.webView.getBackground() != null) {
                this.webView.getBackground().setAlpha(0);
            }
        }

        Object jsObject = options.jsObject;
        if (jsObject == null) {
            jsObject = new NovelJSKit(this.context);
        }

        String jsName = options.jsName;
        if (jsName == null) {
            jsName = "myJS";
        }
        // Registered during configuration, so scripts on pages loaded afterwards see it under
        // jsName.
        this.webView.addJavascriptInterface(jsObject, jsName);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A same-host link loads in this view; anything else goes to an app chosen by the
                // system. When the view has no current url, a link with a host opens outside.
                if (isSameHost(view.getUrl(), url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the intent start even when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no application can open this link
                    }
                }
                // Always true, because this method has already loaded or dispatched the link and
                // the view must not follow it again.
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
                    // The dialog is dismissed on each page finish, and then the callback runs with
                    // the finished url.
                    loadingDialog.dismiss();
                }
                if (callback != null) {
                    callback.onPageLoaded(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (callback != null) {
                    callback.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        if (options.chromeClient == null) {
            // The default client is written back into options, so the options object passed in is
            // changed.
            options.chromeClient = new WebChromeClient();
        }
        this.webView.setWebChromeClient(options.chromeClient);
    }

    private static boolean isSameHost(String currentUrl, String url) {
        String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
        // Hosts must match exactly, so a subdomain counts as a different host. TextUtils.equals
        // treats two null hosts as equal.
        return TextUtils.equals(currentHost, Uri.parse(url).getHost());
    }

    /**
     * Public fields that configure reads once; changing them later does not affect the view.
     */
    public static class WebViewOptions {
        public boolean showLoading = false;
        public boolean largeText;
        public boolean cacheEnabled;
        public boolean transparentBackground = true;
        public boolean zoomEnabled;
        public String jsName;
        public Object jsObject;
        public WebChromeClient chromeClient;

    }

    public interface WebViewCallback {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageLoaded(WebView view, String url);
    }
}
