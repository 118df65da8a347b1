/*
 * Drives one Google Play in-app purchase through IabHelper and reports the outcome to a
 * PayChannelCallback. The constructor starts billing setup asynchronously and clears googleFlag if
 * setup fails or throws. buyProduct then polls until setup is done, queries the inventory, and
 * either consumes an owned copy of the product or launches the purchase flow with the order id as
 * developer payload. A consumed purchase is stored through DBManager and sent by doResult to the
 * server for verification, and failures go to failCall, some also to an error endpoint. The
 * hosting activity forwards activity results through handleActivityResult and calls dispose when
 * finished.
 */
package com.gv.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.gv.bean.GamePayObj;
import com.gv.bean.GoogleResult;
import com.gv.db.DBManager;
import com.gv.http.Request;
import com.gv.http.RequestManager;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.google.billing.Company;
import com.gv.utils.google.billing.Developer;
import com.gv.utils.google.billing.IabHelper;
import com.gv.utils.google.billing.IabResult;
import com.gv.utils.google.billing.Inventory;
import com.gv.utils.google.billing.Purchase;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * @类描述:谷歌支付SDK实现
 */
public class GooglePay implements PayChannel {
    /**
     * 是否支持Google
     */
    private boolean googleFlag = true;
    /**
     * Set to null by dispose; the billing listeners check it for null so callbacks arriving after
     * disposal stop without touching the helper.
     */
    private IabHelper mHelper;
    private PayChannelCallback payChannelCallback;
    private Activity activity;
    private Purchase purchase;
    private GamePayObj gamePayObj;
    /**
     * Order id of the purchase in progress: set by buyProduct, sent to the server in doResult and
     * cleared once the server replies.
     */
    private String orderId;

    /**
     * Setup runs asynchronously, so googleFlag can still change after the constructor returns when
     * the setup listener reports a failure.
     */
    public GooglePay(Activity activity, GamePayObj gamePayObj, PayChannelCallback payChannelCallback) {
        this.activity = activity;
        this.payChannelCallback = payChannelCallback;
        this.gamePayObj = gamePayObj;
        Logger.d("Creating IAB helper.");
        mHelper = new IabHelper(activity);
        mHelper.enableDebugLogging(true);
        Logger.d("Starting setup.");
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Logger.d("Setup finished.");
                    if (!result.isSuccess()) {
                        // A setup failure is only recorded here; buyProduct reads googleFlag and
                        // fails at once with the not-supported message when it is false.
                        googleFlag = false;
                        Logger.d("mHelper为初始化成功");
                        return;
                    }

                    if (mHelper == null)
                        return;
                }
            });

        } catch (Exception e) {
            Logger.d(e.toString());
            // A setup exception is treated like a failed setup result.
            googleFlag = false;
        }
        Logger.d("end setup " + googleFlag);
    }

    /**
     * 购买商品
     *
     * @param product_id   商品ID
     * @param product_name 商品名称
     * @param obj          信息
     */
    public void buyProduct(String orderId, String product_id, String product_name, String payCallbackUrl, float price, Object obj) {
        // Order id and currency count go into SDKConfig before any check, so they are recorded
        // even when the purchase then fails.
        this.orderId = orderId;
        SDKConfig.initialorderId(orderId);
        SDKConfig.setCurrNum(gamePayObj.getCurrencyNum());
        Logger.d(String.format("product:%s payload:%s", product_id, orderId));
        if (!googleFlag) {
            payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.google.not.support"));
            Logger.d("gameview.google.not.support 1");
        } else {
            // The pay object is cached under the order id before billing starts, so later steps
            // can look it up by that id.
            GameViewSDK.getInstance(activity).putCacheGamePayObj(orderId, gamePayObj);
            if (mHelper == null) {
                payChannelCallback.failCall("cannel");
                Logger.d("mHelper: null");
            } else {
                // new Handler() binds to the looper of the calling thread, so buyProduct must run
                // on a thread that has one, such as the UI thread.
                final Handler handler = new Handler();
                showCustomProgrssDialog();
                // Poll once a second, up to 10 times, until billing setup is done
                handler.post(new Runnable() {
                    // Counts delayed reruns of this Runnable; each instance starts at zero, so
                    // every buyProduct call gets its own budget of retries.
                    private int count = 0;

                    public void run() {
                        if (!mHelper.mSetupDone) {
                            // The first run happens at once with count 0; each unfinished check
                            // posts a rerun one second later and increments count, so the eleventh
                            // run, about ten seconds in, gives up with a toast and failCall.
                            if (this.count >= 10) {
                                hideCustomProgressDialog();
                                Toast.makeText(activity, "setup billing fail", Toast.LENGTH_LONG).show();
                                payChannelCallback.failCall("cannel");
                                Logger.d("mHelper: mSetupDone fail");
                            } else {
                                handler.postDelayed(this, 1000L);
                                ++this.count;
                            }
                        } else {
                            // The progress dialog is hidden as soon as setup is done, before the
                            // inventory query starts.
                            hideCustomProgressDialog();
                            try {
                                // If another async helper operation is already running, the
                                // exception is only printed and no callback reaches
                                // payChannelCallback.
                                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                        Logger.d("finish(onQueryInventoryFinished).....");
                                        if (mHelper == null) {
                                            Logger.w("mHelper not found...");
                                            payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.google.not.support"));
                                            return;
                                        } else if (result.isFailure()) {
                                            payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.google.not.support"));
                                            return;
                                        } else {
                                            Logger.d("Query inventory was successful.");
                                            // An owned but unconsumed copy of the product is
                                            // consumed instead of buying again; its consumption
                                            // passes through the same consume listener and server
                                            // verification as a new purchase.
                                            if (inventory.getPurchase(product_id) != null) {
                                                Logger.d("We have product. Consuming it.");
                                                try {
                                                    mHelper.consumeAsync(inventory.getPurchase(product_id), mConsumeFinishedListener);
                                                } catch (IabHelper.IabAsyncInProgressException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Logger.d("No product is to Consuming");
                                                try {

                                                    Logger.d("launchPurchaseFlow" + product_id);
                                                    // Request code 101 must equal the key
                                                    // GooglePayActivity stores in payResultMap, or the
                                                    // result would not be routed back to
                                                    // handleActivityResult; orderId is passed as the
                                                    // developer payload.
                                                    mHelper.launchPurchaseFlow(
                                                            activity,
                                                            product_id,
                                                            101,
                                                            mPurchaseFinishedListener,
                                                            orderId
                                                    );
                                                } catch (Exception ex) {
                                                    Logger.d(ex.toString());
                                                    payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.google.not.support"));
                                                }
                                            }
                                        }
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }


    public boolean isGoogleFlag() {
        return googleFlag;
    }

    // Listener that's called when a purchase flow finishes
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Every failure result, whatever its cause, is reported with the user-cancel message; a
        // successful purchase goes straight to consumption.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Logger.d("Purchase finished: " + result + ", purchase: "
                    + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.google.not.support"));
                return;
            } else if (result.isFailure()) {
                payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"));
                return;
            } else {
                Logger.d("Purchase successful.");
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Called when consumption of a purchased item finishes.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumption of either a freshly bought product or an owned one found in the
        // inventory.
        @TargetApi(3)
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Logger.d("End consumption");

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {

                // Payload, original JSON and signature are saved in a Company record with the
                // payload as id before verification, so the receipt remains stored if verification
                // does not succeed; doResult deletes it only on code 1000.
                Company company = new Company();
                company.setId(purchase.getDeveloperPayload());
                Developer developer = new Developer();
                developer.setId(purchase.getDeveloperPayload());
                developer.setName(purchase.getOriginalJson());
                developer.setAge(purchase.getSignature());
                ArrayList list = new ArrayList();
                list.add(developer);
                company.setDevelopers(list);
                Logger.d("company:" + company);
                DBManager.getInstance().getDao(Company.class).save(company);

                doResult(purchase, result);
            } else {
                // A failed consumption reports failure to the caller and posts the app id, the
                // purchase JSON and the result text to the error endpoint.
                payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.google.not.support"));
                Map p = new TreeMap();
                p.put("app_id", SDKConfig.getGv_AppId());
                p.put("subject", purchase.getOriginalJson());
                p.put("error", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                postErr(p);
            }

        }
    };

    /**
     * Sends order id, member id, zone, role, purchase JSON and signature for server verification;
     * the outcome reaches payChannelCallback only through onSuccess.
     */
    private void doResult(final Purchase purchase, final IabResult iabResult) {

        GameViewSDK.getInstance(activity).googleResultCallBack(orderId, SDKConfig.getIdn(), gamePayObj.getZoneId(),
                gamePayObj.getRoleId(), "google", purchase.getOriginalJson(), purchase.getSignature(), new JsonCallback<GoogleResult>() {

                    @Override
                    public void onSuccess(GoogleResult t) {
                        hideCustomProgressDialog();
                        Logger.d("call back from server");
                        int r = -1;
                        String msg = LangConfig.getInstance().findMessage("gameview.rep.tx.server.error");
                        int num = 0;
                        // Only code 1000 counts as success: r becomes 1000, the stored receipt is
                        // deleted, and msg and num carry the amount, e.g. a currency count of 60
                        // gives the add-currency text followed by 60 and num 60. A null reply or
                        // any other code keeps r at -1, the server-error message and num 0.
                        if (t != null && t.getCode() == 1000) {
                            r = 1000;
                            DBManager.getInstance().getDao(Company.class).delete(purchase.getDeveloperPayload());
                            msg = LangConfig.getInstance().findMessage("gameview.add.currency") + gamePayObj.getCurrencyNum();
                            num = gamePayObj.getCurrencyNum();
                            GameViewSDK.getInstance(activity).logPayResult(activity.getApplicationContext(),
                                    orderId,
                                    t.getData().getCurrency_code(),
                                    t.getData().getPrice());
                        }

                        // Cleared after every server reply, successful or not, before the result
                        // is passed on.
                        orderId = null;
                        payChannelCallback.onResult(r, msg, num);
                    }

                    @Override
                    public void onFailure(AppException e) {
                        // A failed request only posts an error report; payChannelCallback is not
                        // called here.
                        Map p = new TreeMap();
                        p.put("app_id", SDKConfig.getGv_AppId());
                        p.put("subject", purchase.getOriginalJson());
                        p.put("error", "多次验证服务器失败");
                        postErr(p);
                    }
                });

    }

    /**
     * Encodes the map with Request.postUrl and posts it as the request body; a reply is only
     * logged and a failure is ignored.
     */
    private void postErr(Map<String, Object> map) {
        String request = Request.postUrl(map);

        // http request
        Request http_req = new Request("https://tracking.example/handle/api/GetErrorMsg.ashx",
                Request.RequestMethod.POST);
        http_req.setCallback(new JsonCallback() {
            @Override
            public void onSuccess(Object t) {
                Logger.d("End consumption flow.");
            }

            @Override
            public void onFailure(AppException e) {
            }

        });
        http_req.content = request;
        RequestManager.getInstance().performRequest(http_req);
    }


    /**
     * disposeWhenFinished lets a running async operation complete before the helper is released;
     * mHelper is set to null even when that call throws, which makes the listeners' null checks
     * stop further work.
     */
    public void dispose() {

        try {
            Logger.w("Destroying helper.");
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
            Logger.w(e.toString());
            mHelper = null;
        }

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        // Results are forwarded only while the helper exists; after dispose they are dropped.
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created on first show and set to null on hide, so each show after a hide builds a new
     * dialog.
     */
    private GameProgrssDialog m_customProgrssDialog;

    /**
     * 显示自定义的progressDialog
     */
    private void showCustomProgrssDialog() {
        if (m_customProgrssDialog == null) {
            m_customProgrssDialog = GameProgrssDialog.createProgrssDialog(activity);
        }

        if (m_customProgrssDialog != null) {
            m_customProgrssDialog.show();
            // This dialog can be cancelled by the user, unlike the one GooglePayActivity shows.
            m_customProgrssDialog.setCancelable(true);

        }
    }

    private void hideCustomProgressDialog() {
        if (m_customProgrssDialog != null) {
            m_customProgrssDialog.dismiss();
            m_customProgrssDialog = null;
        }
    }

}
