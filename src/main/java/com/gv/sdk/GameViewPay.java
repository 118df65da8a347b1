/*
 * Runs an in-app payment flow in a dialog that hosts a WebView showing an externally hosted
 * payment page, then reports the outcome to the SDK's pay result callback. createProgrssDialog
 * reads the product list and pay object from the Bundle and asks GameViewSDK.payOrder for an
 * order. When the order response carries code 1000, the returned payment URL is stored and
 * initView configures and loads the WebView. Page scripts call back through JSInterface, and the
 * back-key prompt, onCloseWindow and the order callbacks also end in resultRet, which notifies the
 * callback and dismisses the dialog. A separate progress spinner is shown while an order is
 * requested and while pages load.
 */
package com.gv.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.gv.bean.GamePayObj;
import com.gv.bean.OrderBean;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.DialogCallback;
import com.gv.utils.GameInfo;
import com.gv.utils.GamePopuDialog;
import com.gv.utils.GameUUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The instance that createProgrssDialog is called on keeps all working state (WebView, URL, flags,
 * context), and every callback reads those fields; the GameViewPay it returns is a second instance
 * that only displays that layout and is the one resultRet dismisses.
 */
public class GameViewPay extends Dialog {
    private static final String TAG = "GameViewPayDialog";
    /**
     * Loading spinner, created lazily by showCustomProgrssDialog; hideCustomProgressDialog
     * dismisses it and sets it to null, so each show after a hide builds a new spinner.
     */
    private GameProgrssDialog m_customProgrssDialog;
    /**
     * Dialog handed back to the caller and dismissed by resultRet; it is null until
     * createProgrssDialog runs, so every result path depends on that method having been called
     * first.
     */
    private GameViewPay m_progrssDialog;
    /**
     * Main payment WebView inside llt; its back history and the isPay flag decide what the back
     * key does.
     */
    private WebView wvUnipin;
    /**
     * Root layout holding wvUnipin plus every popup WebView that onCreateWindow appends after it.
     */
    private LinearLayout llt;
    private GameInfo save;
    private String url;
    /**
     * Member id read from GameInfo under "MemberIDN" and sent with each order request.
     */
    private int idn;
    /**
     * Filled in initView from the host activity's intent extra "resultCode", falling back to 108
     * when the extra is absent.
     */
    private int resultCode;
    /**
     * Most recent popup WebView; each new popup replaces the reference, and the key listener reads
     * this field, not the view it was attached to.
     */
    private WebView childView;
    /**
     * Opener WebViews: initView adds wvUnipin, and onCreateWindow adds each opener whose popup it
     * creates.
     */
    private ArrayList<WebView> webs = new ArrayList<WebView>();
    /**
     * Theme id from the constructor, reused so the displayed dialog gets the same theme as this
     * instance.
     */
    private int Theme;
    /**
     * Read from the Bundle under the GamePayObj class name; if that key is missing it stays null
     * while both order branches still read its fields.
     */
    private GamePayObj gamePayObj;
    private Activity mContext;
    /**
     * Set to true by every JSInterface result method except toast and Finish; once true, the back
     * key no longer walks WebView history and goes straight to the quit prompt.
     */
    private boolean isPay = false;

    public GameViewPay(Context context, int theme) {
        super(context, theme);
        Theme = theme;
    }

    /**
     * Builds the displayed dialog and its layout, then requests an order for each product map
     * whose pay_type is "others" or "other". Requests are asynchronous, so the WebView is
     * configured and loaded only later, inside the success callback, and the returned dialog can
     * be shown before any URL is loaded. The Bundle must contain "ProductListInfo" as a
     * SerializableList; if it is absent, getList is called on null and throws a
     * NullPointerException.
     */
    public GameViewPay createProgrssDialog(Activity context, Bundle bundle) {
        // Device-derived id sent as the first argument of payOrder.
        String uid = GameUUID.getUniquePsuedoID(context);
        Log.d(TAG, "createProgrssDialog: ");
        mContext = context;
        m_progrssDialog = new GameViewPay(mContext, Theme);
        save = new GameInfo(mContext);
        idn = save.loadInt("MemberIDN");
        llt = new LinearLayout(mContext);
        llt.setOrientation(2);

        llt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llt.setGravity(Gravity.CENTER);
        wvUnipin = new WebView(mContext);

        wvUnipin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llt.addView(wvUnipin);
        // The layout is attached to the separate display dialog, not to this instance.
        m_progrssDialog.setContentView(llt);

        m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Not cancelable, so the back key cannot close the dialog by itself; it reaches the
        // OnKeyListener below, which decides between history navigation and the quit prompt.
        m_progrssDialog.setCancelable(false);


        List<Map> productList = ((SerializableList) bundle.get("ProductListInfo")).getList();

        if (bundle.containsKey(GamePayObj.class.getName())) {
            gamePayObj = (GamePayObj) bundle.get(GamePayObj.class.getName());
        }
        // These hold values carried across loop iterations, so a map without the keys reuses the
        // previous map's values.
        String pay_type = "";
        String product_id = "";

        Logger.d(productList + "productList");
        // The inner loop reads the same two keys once per key in the map, which leaves the same
        // result as reading them once; an empty map skips it entirely. For example, with maps
        // {pay_type:"others", product_id:"a"} then {}, the second pass still sees "others"/"a" and
        // issues a second order.
        for (Map map : productList) {
            Set set = map.keySet();
            for (Object key : set) {
                Log.d(TAG, "map.keySet");
                pay_type = (String) map.get("pay_type");
                product_id = (String) map.get("product_id");
                Logger.d(pay_type + product_id);
            }
            Logger.d(pay_type + product_id);
            // equalsIgnoreCase lets "OTHERS" match too; "others" and "other" are different
            // strings, so at most one branch runs per map, and only this branch shows the spinner
            // before the request.
            if ("others".equalsIgnoreCase(pay_type)) {
                Log.d(TAG, "Google包第三方支付");
                showCustomProgrssDialog();
                GameViewSDK.getInstance().payOrder(uid, context.getPackageName(), idn, gamePayObj.getZoneId(), gamePayObj.getZone_name(),
                        gamePayObj.getRoleId(), gamePayObj.getRole_name(), pay_type, product_id, gamePayObj.getExtraparam1(), new JsonCallback<OrderBean>() {
                            @Override
                            public void onSuccess(OrderBean orderBean) {
                                // Default text, replaced by the load-error message when the
                                // response is null or its code is not 1000.
                                String showContent = LangConfig.getInstance().findMessage("gameview.data.err");
                                if (null != orderBean) {
                                    // Code 1000 accepts the order: the URL is stored in the field
                                    // before initView runs, because initView loads whatever url
                                    // holds at that moment.
                                    if (orderBean.getCode() == 1000) {
                                        url = orderBean.getData().getOtherpayment_url();
                                        hideCustomProgressDialog();
                                        initView();
                                    } else {
                                        try {
                                            showContent = LangConfig.getInstance().findMessage("gameview.data.load.error");
                                        } catch (Exception e) {
                                            Log.w(TAG, e);
                                        }
                                        // Order errors are reported as code 999 with currency 0;
                                        // resultRet also dismisses the dialog.
                                        resultRet(999, showContent, 0);
                                    }
                                } else {
                                    try {
                                        showContent = LangConfig.getInstance().findMessage("gameview.data.load.error");
                                    } catch (Exception e) {
                                        Log.w(TAG, e);
                                    }
                                    resultRet(999, showContent, 0);
                                }
                            }

                            @Override
                            public void onFailure(AppException ae) {
                            }


                        });
            }
            if ("other".equalsIgnoreCase(pay_type)) {
                Log.d(TAG, "第三方包第三方支付");
                Logger.d(gamePayObj.toString());
                GameViewSDK.getInstance().payOrder(uid, context.getPackageName(), idn, gamePayObj.getZoneId(), gamePayObj.getZone_name(),
                        gamePayObj.getRoleId(), gamePayObj.getRole_name(), pay_type, product_id, gamePayObj.getExtraparam1(), new JsonCallback<OrderBean>() {
                            @Override
                            public void onSuccess(OrderBean orderBean) {
                                String showContent = LangConfig.getInstance().findMessage("gameview.data.err");
                                if (null != orderBean) {
                                    if (orderBean.getCode() == 1000) {
                                        url = orderBean.getData().getOtherpayment_url();
                                        hideCustomProgressDialog();
                                        initView();
                                    } else {
                                        try {
                                            showContent = LangConfig.getInstance().findMessage("gameview.data.load.error");
                                        } catch (Exception e) {
                                            Log.w(TAG, e);
                                        }
                                        resultRet(999, showContent, 0);
                                    }
                                } else {
                                    try {
                                        showContent = LangConfig.getInstance().findMessage("gameview.data.load.error");
                                    } catch (Exception e) {
                                        Log.w(TAG, e);
                                    }
                                    resultRet(999, showContent, 0);
                                }
                            }

                            @Override
                            public void onFailure(AppException ae) {
                                // Network or parse failure in this branch reports 999 with the
                                // generic data error message.
                                String showContent = LangConfig.getInstance().findMessage("gameview.data.err");
                                resultRet(999, showContent, 0);
                            }


                        });
            }
        }
        // Handles keys on the displayed dialog; because it is not cancelable, this listener is the
        // only route from a key press to closing it.
        m_progrssDialog.setOnKeyListener(new OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                Log.d(TAG, "onKeys: " + event.getAction() + "10");
                // Consuming ACTION_UP makes each press act once, on ACTION_DOWN, so a single press
                // cannot both go back and open the prompt.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                Log.d(TAG, "onKey1: " + event.getAction());
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    Log.d(TAG, "isPay: " + isPay);
                    // Before any payment result arrives, back walks the page history; with no
                    // history left, or after isPay is set, it asks whether to quit.
                    if (wvUnipin.canGoBack() && !isPay) {
                        wvUnipin.goBack();
                        return true;
                    } else {
                        GamePopuDialog m_gamePopuDialog = new GamePopuDialog(mContext);
                        m_gamePopuDialog.setDialogCallback(new DialogCallback() {
                            @Override
                            public void onCancle() {

                            }


                            @Override
                            public void Yes(Bundle bundle) {
                                // Choosing Yes reports code 1001 with the user-cancel message,
                                // which dismisses the payment dialog; No and cancel leave it open.
                                String messageString = LangConfig.getInstance().findMessage("gameview.pay.user.cannel");
                                resultRet(1001, messageString, 0);
                            }

                            @Override
                            public void No(Bundle params) {

                            }
                        });
                        String Title = LangConfig.getInstance().findMessage("GameView Pay");
                        String sureMessage = LangConfig.getInstance().findMessage("Quit");
                        String cannel = LangConfig.getInstance().findMessage("Continue");
                        m_gamePopuDialog.initPopupWindow(Title, sureMessage, cannel);
                        // The prompt is anchored to the displayed dialog's content view, not to
                        // the host activity.
                        m_gamePopuDialog.showDialog(m_progrssDialog.getWindow().getDecorView().findViewById(android.R.id.content));
                        // The event is left unconsumed; the dialog stays open until the prompt's
                        // Yes runs resultRet.
                        return false;
                    }
                }
                return false;
            }
        });


        return m_progrssDialog;
    }


    /**
     * Sends an AppsFlyer event named "GV-Other-Pay" carrying the reference id and status exactly
     * as the page passed them; it uses mContext, so createProgrssDialog must have run first.
     */
    public void doeventGameViewPay(String event, String status) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("GV_RefID", event);
        eventValues.put("GV_Stat ", status);
        AppsFlyerLib.getInstance().trackEvent(mContext, "GV-Other-Pay", eventValues);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (m_progrssDialog == null) {
            return;
        }

    }

    /**
     * Reuses a live spinner or creates one; setCancelable(true) lets the user dismiss only the
     * spinner, leaving the payment dialog open.
     */
    private void showCustomProgrssDialog() {
        if (m_customProgrssDialog == null) {
            m_customProgrssDialog = GameProgrssDialog.createProgrssDialog(mContext);
        }

        if (m_customProgrssDialog != null) {

            m_customProgrssDialog.show();
            m_customProgrssDialog.setCancelable(true);

        }
    }

    /**
     * Ties the spinner to page loads and keeps navigation inside the WebView.
     */
    private class MyWebviewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hiding nulls the spinner, so the next onPageStarted creates a fresh one.
            hideCustomProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showCustomProgrssDialog();
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true stops the WebView from loading the URL on its own; non-sms URLs are
         * loaded explicitly with loadUrl, so every navigation passes through here and gets logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // sms: links go to the system handler, everything else stays in this WebView
            if (Uri.parse(url).getScheme().equals("sms")) {
                // The sms link is handed to whatever activity handles ACTION_VIEW for it, so the
                // SMS request leaves the app.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(sendIntent);
            } else {
                Log.d(TAG, url);
                view.loadUrl(url);
            }
            return true;
        }

        @Deprecated
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the spinner is dropped and the page body is replaced with fixed
            // placeholder text through a javascript: URL.
            hideCustomProgressDialog();
            String data = "                  Plesse Wai                 t";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");

        }

    }

    class JSInterface {

        @JavascriptInterface
        public void unipinsuccess_send(final String RefID, final String Status) {
            Log.d(TAG, "unipinsuccess_send: ");
            isPay = true;
            if (RefID != null && Status != null && !RefID.isEmpty() && !Status.isEmpty()) {

                doeventGameViewPay(RefID, Status);
            }
        }

        @JavascriptInterface
        public void unipinfailed_send(final String RefID, final String Status) {
            Log.d(TAG, "unipinsuccess_send: ");
            isPay = true;
            if (RefID != null && Status != null && !RefID.isEmpty() && !Status.isEmpty()) {

                doeventGameViewPay(RefID, Status);
            }
        }


        @JavascriptInterface
        public void unipinsuccess() {
            Log.d(TAG, "unipinsuccess: ");
            isPay = true;
            resultRet(1000, "success", gamePayObj.getCurrencyNum());
        }

        @JavascriptInterface
        public void unipinfailed() {
            isPay = true;
            Log.d(TAG, "unipinfailed: ");
            resultRet(1001, "welcome", 0);
        }

        @JavascriptInterface
        public void toast(String data) {
            Log.d(TAG, "unipinsuccess: " + data);
            Toast.makeText(mContext.getApplicationContext(), data,
                    Toast.LENGTH_LONG).show();
        }


        @JavascriptInterface
        public void Finish() {
            Log.d(TAG, "unipinsuccess: Finish");
            String messageString = LangConfig.getInstance().findMessage("gameview.pay.user.cannel");
            resultRet(1001, messageString, 0);
        }
    }

    /**
     * Dismissing and clearing the reference together keeps show and hide balanced and prevents a
     * dismissed spinner from being shown again.
     */
    private void hideCustomProgressDialog() {
        if (m_customProgrssDialog != null) {
            m_customProgrssDialog.dismiss();
            m_customProgrssDialog = null;
        }

    }

    /**
     * Configures wvUnipin, registers the bridge, and installs clients for alerts and popup windows
     * before loading url; it runs only from an order success callback, after url is set.
     */
    private void initView() {
        Log.d(TAG, "initView: ");
        resultCode = mContext.getIntent().getIntExtra("resultCode", 108);
        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // setBuiltInZoomControls is called twice below; the later call with true is the one that
        // takes effect.
        wvUnipin.getSettings().setJavaScriptEnabled(true);
        wvUnipin.getSettings().setBuiltInZoomControls(false);
        wvUnipin.getSettings().setSupportZoom(true);
        wvUnipin.getSettings()
                .setGeolocationEnabled(true);
        wvUnipin.getSettings().setLightTouchEnabled(true);
        wvUnipin.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        wvUnipin.getSettings().setDomStorageEnabled(true);
        wvUnipin.getSettings().setBuiltInZoomControls(true);
        wvUnipin.getSettings().setUseWideViewPort(true);
        wvUnipin.getSettings().setLoadWithOverviewMode(true);
        wvUnipin.getSettings().setSavePassword(false);
        wvUnipin.getSettings().setSaveFormData(true);
        wvUnipin.getSettings().setDatabaseEnabled(true);
        wvUnipin.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvUnipin.getSettings().setAllowFileAccess(true);
        // Page scripts call the result methods through the name "Android".
        wvUnipin.addJavascriptInterface(new JSInterface(), "Android");
        if (Build.VERSION.SDK_INT > 10) {
            // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the WebView is drawn in software on API
            // levels above 10.
            wvUnipin.setLayerType(1, null);
        }
        wvUnipin.setWebViewClient(new MyWebviewClient());
        wvUnipin.setWebChromeClient(new WebChromeClient() {
            // Shows a native alert for the page's alert(); result.confirm runs only on OK, and the
            // alert is not cancelable, so the page script waits until OK is pressed.
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mContext)
                        .setTitle("Alert Dialog")
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                });
                builder.setCancelable(false);
                builder.create().show();

                return true;

            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                childView = new WebView(view.getContext());
                childView.getSettings().setJavaScriptEnabled(true);
                childView.setWebChromeClient(this);
                childView.getSettings().setSupportMultipleWindows(true);
                childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                childView.getSettings().setAllowFileAccess(true);
                childView.getSettings()
                        .setSupportMultipleWindows(true);
                childView.getSettings().setBuiltInZoomControls(false);
                childView.getSettings().setSupportZoom(true);
                childView.getSettings()
                        .setGeolocationEnabled(true);
                childView.getSettings().setLightTouchEnabled(true);
                childView.getSettings().setRenderPriority(
                        WebSettings.RenderPriority.HIGH);
                childView.getSettings().setDomStorageEnabled(true);
                childView.getSettings().setBuiltInZoomControls(true);
                childView.setOnKeyListener(new View.OnKeyListener() {
                    @SuppressLint("NewApi")
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back in the child steps through its own history when it can, and is
                        // consumed either way.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                ) {
                            if (childView.canGoBack()) {
                                childView.goBack();
                                hideCustomProgressDialog();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                wvUnipin.getSettings().setUseWideViewPort(true);
                childView.getSettings().setLoadWithOverviewMode(true);
                childView.getSettings().setSavePassword(false);
                childView.getSettings().setSaveFormData(false);
                childView.getSettings().setDatabaseEnabled(true);
                // Added after wvUnipin in the same layout, so the popup appears in the opener's
                // place once the opener is hidden below.
                llt.addView(childView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
                childView.requestFocus();
                webs.add(view);
                Log.d(TAG, "onCloseWindow() addsize:" + webs.size());
                // The child gets the bridge under both "app" and "Android", so a popup page can
                // report results under either name.
                childView.addJavascriptInterface(new JSInterface(), "app");
                childView.addJavascriptInterface(new JSInterface(), "Android");
                // hide the opener so the popup window takes its place
                view.setVisibility(View.GONE);

                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                Log.d(TAG, "onCloseWindow()");
                String messageString = LangConfig.getInstance().findMessage("gameview.pay.user.cannel");
                resultRet(1001, messageString, 0);
            }
        });
        // wvUnipin is recorded before its first load, ahead of any popup openers.
        webs.add(wvUnipin);
        wvUnipin.loadUrl(url);
        Log.d(TAG, "url:" + url);
    }

    /**
     * Single exit for every outcome: 1000 for success with currency, 1001 for cancel or page
     * failure, 999 for order errors. The callback runs only if one is registered, but the display
     * dialog is always dismissed, so calling this more than once dismisses an already closed
     * dialog.
     */
    private void resultRet(int code, String message, int currency) {
        // The spinner stays up only while the result callback runs and is always hidden before the
        // dialog closes.
        showCustomProgrssDialog();
        Log.d(TAG, String.format("code=%s message=%s currency=%s", code, message, currency));
        if (GameViewSDK.getInstance(mContext).getPayResultCallback() != null) {
            GameViewSDK.getInstance(mContext).getPayResultCallback().payResultCallback(code, message, currency);
        }
        hideCustomProgressDialog();
        m_progrssDialog.dismiss();
    }
}
