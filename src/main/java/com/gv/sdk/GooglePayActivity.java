/*
 * Hosts one Google Play payment. onCreate reads the GamePayObj and product list from the intent
 * extras, builds a GooglePay channel, sends a SENDBROADCAST intent with opType 0, registers
 * GVGoogleSkuReceiver if it is not yet registered, and calls initLoadPayinfo. That method picks
 * the google entry from the product list, asks the server for an order through payOrder, and hands
 * a successful order to the channel's buyProduct. Results from the channel and from the order step
 * meet in resultRet, which disposes the channels, passes code, message and amount to the SDK's pay
 * result callback and finishes the activity.
 */
package com.gv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.gv.bean.GamePayObj;
import com.gv.bean.OrderBean;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.GameInfo;
import com.gv.utils.GameUUID;
import com.gv.utils.GameUtlis;
import com.gv.utils.google.billing.IabBroadcastReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @类描述:谷歌支付Activity实现
 */
public class GooglePayActivity extends Activity {

    private static final String TAG = GooglePayActivity.class.getSimpleName();
    /**
     * Channels keyed by pay type, used by initLoadPayinfo to select a channel and by dispose to
     * release them all.
     */
    private Map<String, PayChannel> payChannelMap = new TreeMap<>();
    /**
     * Channels keyed by request code, so onActivityResult can route the billing result; 101
     * matches the code GooglePay passes to launchPurchaseFlow.
     */
    private Map<Integer, PayChannel> payResultMap = new TreeMap<>();
    /**
     * pay_type and product_id hold the values of the last google entry in the product list, or
     * stay null when it has none.
     */
    String pay_type = null;
    String product_id = null;
    private String IEME;
    private GameProgrssDialog progressDialog;
    private GameInfo gameInfo;
    private int idn;
    IabBroadcastReceiver mBroadcastReceiver;


    private void showCustomProgrssDialog() {
        if (progressDialog == null) {
            progressDialog = GameProgrssDialog.createProgrssDialog(this);
        }
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    private void hideCustomProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private GamePayObj gamePayObj;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        GameUtlis.FullScreen(this);
        Bundle bundle = intent.getExtras();
        gameInfo = new GameInfo(this);
        // Member id read from GameInfo under "MemberIDN" and passed to payOrder.
        idn = gameInfo.loadInt("MemberIDN");
        IEME = GameUUID.getUniquePsuedoID(this);
        // The pay object is stored in the extras with its class name as the key.
        if (bundle.containsKey(GamePayObj.class.getName())) {
            gamePayObj = (GamePayObj) bundle.get(GamePayObj.class.getName());
        }

        // failCall reports code 0 and amount 0 through resultRet without hiding the dialog first;
        // onResult hides it before reporting.
        GooglePay googlePay = new GooglePay(this, gamePayObj, new PayChannelCallback() {

            public void onResult(int r, String msg, int num) {
                hideCustomProgressDialog();
                resultRet(r, msg, num);
            }

            public void failCall(String msg) {
                resultRet(0, msg, 0);
            }
        });
        Log.d(TAG, googlePay.isGoogleFlag() + "");
        // The channel is registered only if googleFlag is still true at this point; otherwise
        // payChannelMap has no google entry and initLoadPayinfo ends with the B failure toast.
        if (googlePay.isGoogleFlag()) {
            payChannelMap.put("google", googlePay);
            payResultMap.put(101, googlePay);
        }


        try {

            Intent intent2 = new Intent("com.example.googlepay.SENDBROADCAST");
            intent2.putExtra("opType", 0);
            GooglePayActivity.this.sendBroadcast(intent2);
            // The broadcast is sent once before and, on first registration, once again after
            // registering, so the new receiver also gets opType 0; it is registered on the
            // application context rather than this activity.
            if (!GVGoogleSkuReceiver.isReg()) {
                IntentFilter filter = new IntentFilter();
                filter.countActions();
                filter.addAction("com.example.googlepay.SENDBROADCAST");
                getApplicationContext().registerReceiver(new GVGoogleSkuReceiver(), filter); //注册监听函数
                GooglePayActivity.this.sendBroadcast(intent2);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        // The product list is stored in SDKConfig and read back from there for initLoadPayinfo.
        SDKConfig.setSerializableList((SerializableList) bundle.get("ProductListInfo"));

        initLoadPayinfo(SDKConfig.getSerializableList().getList(), bundle);
    }

    @Override
    protected void onPause() {
        hideCustomProgressDialog();
        super.onPause();
    }

    /**
     * Example: entries [{pay_type:"other", product_id:"p1"}, {pay_type:"google", product_id:"g1"}]
     * leave productId, product_id and pay_type as "g1", "g1" and "google"; productId always ends
     * with the last entry's id, product_id only takes google entries.
     */
    public void initLoadPayinfo(List<Map<String, Object>> payInfolist, Bundle bundle) {
        showCustomProgrssDialog();
        String productId = null;
        Log.d(TAG, "initLoadPayinfo()");
        String productName = bundle.getString("product_name");
        gamePayObj.setProductDesc(bundle.getString("product_desc"));
        Iterator<Map<String, Object>> it = payInfolist.iterator();
        while (it.hasNext()) {
            Map<String, Object> hashMap = it.next();
            for (String key : hashMap.keySet()) {
                String payType = (String) hashMap.get("pay_type");
                productId = (String) hashMap.get("product_id");
                if ("google".equalsIgnoreCase(payType)) {
                    product_id = (String) hashMap.get("product_id");
                    pay_type = payType;
                }
            }
        }

        showCustomProgrssDialog();


        // This fails only when the last entry lacks product_id and no google entry supplied
        // product_id.
        if (productId == null && product_id == null) {
            finish();
            GameUtlis.getInstance(GooglePayActivity.this).showToast("start google pay fail A!");
            return;
        }
        Log.d(TAG, pay_type + "+payChannelMap");
        // pay_type is null when no google entry was found, which leads to the not-supported path
        // below.
        final PayChannel payChannel = pay_type == null ? null : payChannelMap.get(pay_type);
        Log.d(TAG, payChannel + "");
        if (payChannel == null) {
            Log.d(TAG, "not support");
            GameUtlis.getInstance(this).showToast(LangConfig.getInstance().findMessage("gameview.pay.not.support"));
            hideCustomProgressDialog();
            finish();
            GameUtlis.getInstance(GooglePayActivity.this).showToast("start google pay fail B!");
            return;
        }
        // Creates the order on the server first; buyProduct is called only from this callback with
        // the returned order id.
        GameViewSDK.getInstance().payOrder(IEME, getPackageName(), idn,
                gamePayObj.getZoneId(), gamePayObj.getZone_name(), gamePayObj.getRoleId(), gamePayObj.getRole_name(),
                pay_type, product_id, gamePayObj.getExtraparam1(),
                new JsonCallback<OrderBean>() {

                    @Override
                    public void onSuccess(final OrderBean info) {
                        int r = -1;
                        String msg = LangConfig.getInstance().findMessage("gameview.pay.not.server.error");
                        if (info != null) {
                            try {
                                r = info.getCode();
                                if (r == 1000) {
                                    // A 1000 reply without data is reported as missing data.
                                    if (info.getData() != null) {
                                        // The price is truncated to an int for twprice, so 29.99
                                        // becomes 29, while buyProduct still receives the full
                                        // float.
                                        gamePayObj.setTwprice((int) info.getData().getPay_data().getPrice());
                                        gamePayObj.setOrderId(info.getData().getOrder_id());
                                        SDKConfig.setRoleId(gamePayObj.getRoleId());
                                        SDKConfig.setZoneId(gamePayObj.getZoneId());
                                        payChannel.buyProduct(info.getData().getOrder_id(), product_id, productName, info.getData().getIndoMogRedirectURL(), info.getData().getPay_data().getPrice(), null);
                                    } else {
                                        hideCustomProgressDialog();
                                        msg = LangConfig.getInstance().findMessage("gameview.not.found.data");
                                        GameUtlis.getInstance(GooglePayActivity.this).showToast(msg);
                                        resultRet(-1, msg, 0);
                                    }
                                } else {
                                    // Any code other than 1000 is shown with the code appended,
                                    // e.g. the message followed by (1002), and passed on as the
                                    // result code.
                                    hideCustomProgressDialog();
                                    GameUtlis.getInstance(GooglePayActivity.this).showToast(msg + "(" + r + ")");
                                    resultRet(r, msg, 0);
                                }
                            } catch (Exception e) {
                                // A failure while reading the reply reports the data-error message
                                // with r as read so far, or -1 if getCode itself failed.
                                Log.w(TAG, e);
                                msg = LangConfig.getInstance().findMessage("gameview.data.err");
                                GameUtlis.getInstance(GooglePayActivity.this).showToast(msg);
                                resultRet(r, msg, 0);
                            }
                        } else {
                            msg = LangConfig.getInstance().findMessage("gameview.not.found.data");
                            GameUtlis.getInstance(GooglePayActivity.this).showToast(msg);
                            resultRet(-1, msg, 0);
                        }
                    }

                    @Override
                    public void onFailure(AppException e) {
                        // A failed order request is reported as -1 with the data-error message.
                        String msg = LangConfig.getInstance().findMessage("gameview.data.err");
                        resultRet(-1, msg, 0);

                    }
                });
    }

    /**
     * Common exit for every outcome: channels are disposed first, a dispose exception is only
     * logged, and the activity finishes even when no pay result callback is set.
     */
    private void resultRet(int r, String msg, int num) {
        try {
            dispose();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        if (GameViewSDK.getInstance(this).getPayResultCallback() != null) {
            GameViewSDK.getInstance(this).getPayResultCallback().payResultCallback(r, msg, num);
        }
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Request code 101 routes to the GooglePay channel; other codes hide the dialog and go to
        // the default handling.
        PayChannel payChannel = payResultMap.get(requestCode);

        if (payChannel != null) {
            payChannel.handleActivityResult(requestCode, resultCode, data);

        } else {
            hideCustomProgressDialog();
            super.onActivityResult(requestCode, resultCode, data);
        }
        // A SENDBROADCAST intent with opType 3 is sent after every activity result, whatever the
        // request code.
        Intent intent2 = new Intent("com.example.googlepay.SENDBROADCAST");
        intent2.putExtra("opType", 3);
        GooglePayActivity.this.sendBroadcast(intent2);

    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "googlepay onDestroy");

    }

    /**
     * super.onBackPressed finishes the activity; the SDK callback then receives 1001 with the
     * user-cancel message.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Log.w(TAG, "googlepay onBackPressed");
        dispose();
        if (GameViewSDK.getInstance(this).getPayResultCallback() != null) {
            GameViewSDK.getInstance(this).getPayResultCallback().payResultCallback(1001, LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), 0);
        }
    }

    @Override
    protected void onResume() {
        Log.w(TAG, "googlepay onResume");
        super.onResume();
    }

    /**
     * Releases every registered channel; with no google channel registered this does nothing.
     */
    public void dispose() {
        for (PayChannel payChannel : payChannelMap.values()) {
            payChannel.dispose();
        }
    }

    private long timeExist = 0;
    private long showTime = 0;

    /**
     * Example: a back press at t=5000 ms only sets timeExist; a second at 5600 ms is within 1000
     * ms, so onBackPressed runs, timeExist resets to 0 and showTime becomes 5600, and any back
     * press before 6600 ms after that returns false at once.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)// 捕捉返回事件按钮
    {
        // 判断用户点击的是否为返回按钮
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 1秒内再次按返回键才关闭
            if (System.currentTimeMillis() - timeExist < 1000) {
                if (System.currentTimeMillis() - showTime < 1000) {
                    return false;
                } else {
                    onBackPressed();
                    timeExist = 0;
                    showTime = System.currentTimeMillis();
                }
            } else {
                timeExist = System.currentTimeMillis();
            }
        } else {
            Log.d(TAG, "sky key event:" + event.getKeyCode());
            return super.onKeyDown(keyCode, event);
        }

        // The back key never reaches super.onKeyDown; the only onBackPressed call from this method
        // is the double-press path above.
        return false;

    }
}
