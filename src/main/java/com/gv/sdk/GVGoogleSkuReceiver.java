/*
 * Retries delivery of stored purchase records when a broadcast arrives. An intent with opType 0
 * only sets a static flag that isReg reports. Any other opType, including a missing extra,
 * schedules three passes at 4, 6 and 30 seconds. Each pass reads the saved order list, finds a
 * stored Company record by each entry's orderMap value, and sends its first Developer's id, name
 * and age with SDK config values to GameViewSDK's Google result call. On code 1000 the record is
 * deleted and success is reported through the pay result callback and logPayResult; other codes
 * are reported with an empty message.
 */
package com.gv.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.gv.bean.GoogleResult;
import com.gv.db.DBManager;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.utils.GameInfo;
import com.gv.utils.google.billing.Company;
import com.gv.utils.google.billing.Developer;

import java.util.List;
import java.util.Map;

public class GVGoogleSkuReceiver extends BroadcastReceiver {

    private static final String TAG = GVGoogleSkuReceiver.class.getSimpleName();
    private Context mContext;
    /**
     * Bound to the looper of the thread that constructs the receiver, so the delayed passes run on
     * that thread.
     */
    Handler handler = new Handler();

    /**
     * Static, so the flag set by an opType 0 broadcast is shared across receiver instances.
     */
    private static boolean reg = false;

    List<Map<String, String>> list;

    public GVGoogleSkuReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so the delayed passes and the result callbacks can reach GameInfo and GameViewSDK
        // after onReceive returns.
        this.mContext = context;
        int opType = intent.getIntExtra("opType", 1);
        if (opType == 0) {
            reg = true;
        } else {
            // The passes are independent: each one rereads the list and resends every record still
            // stored at that moment, so a record is skipped only after an earlier success has
            // deleted it.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    request();
                }
            }, 1000 * 4);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    request();
                }
            }, 1000 * 6);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    request();
                }
            }, 1000 * 30);
        }
    }

    private void request() {
        Logger.d(TAG, "request");
        // Only each entry's orderMap value is used, as the lookup key into the Company table.
        list = GameInfo.getInfo(mContext, "OrderList");
        Logger.d(TAG, "list:" + list);
        for (Map<String, String> map : list) {
            for (String key : map.keySet()) {
                String cjson = map.get("orderMap");
                Company company = (Company) DBManager.getInstance().getDao(Company.class).find(cjson);
                if (company != null) {
                    // Only the first developer of a record is sent, so the record's developer list
                    // must not be empty.
                    Developer pur = (Developer) company.getDevelopers().get(0);
                    Logger.d(TAG, "pur" + pur);
                    requestNetWork(pur);
                }
                Logger.d("company=null");
            }
        }

    }

    public static boolean isReg() {
        return reg;
    }

    private void requestNetWork(final Developer company) {
        Logger.d("" + company);
        // Records with an empty name, age or id are skipped without a request and remain stored.
        if (company == null || "".equals(company.getName()) || "".equals(company.getAge()) || ("".equals(company.getId()))) {
            return;
        }
        // Sends the record's id, name and age with the SDK's current idn, zone and role ids and
        // the channel string google.
        GameViewSDK.getInstance()
                .googleResultCallBack(company.getId(), SDKConfig.getIdn(), SDKConfig.getZoneId(),
                        SDKConfig.getRoleId(), "google", company.getName(), company.getAge(),
                        new JsonCallback<GoogleResult>() {
                            @Override
                            public void onSuccess(GoogleResult googleResult) {
                                if (googleResult != null) {
                                    try {
                                        // 1000 is the only code handled as success.
                                        if (googleResult.getCode() == 1000) {
                                            Logger.d("发货成功");
                                            // 删除记录
                                            DBManager.getInstance().getDao(Company.class).delete(company.getId());

                                            // The success message is a localized text followed by
                                            // the currency amount, both read from config when the
                                            // callback runs.
                                            GameViewSDK.getInstance(mContext).getPayResultCallback()
                                                    .payResultCallback(1000,
                                                            LangConfig.getInstance().findMessage("gameview.add.currency") + SDKConfig.getCurrNum(),
                                                            SDKConfig.getCurrNum());
                                            GameViewSDK.getInstance(mContext).logPayResult(mContext.getApplicationContext(),
                                                    SDKConfig.getOrderids(), googleResult.getData().getCurrency_code(),
                                                    googleResult.getData().getPrice());
                                        } else {
                                            // Any other code is passed on unchanged with an empty
                                            // message, and the record stays stored for later
                                            // passes.
                                            GameViewSDK.getInstance(mContext).getPayResultCallback()
                                                    .payResultCallback(googleResult.getCode(),
                                                            "",
                                                            SDKConfig.getCurrNum());
                                        }
                                    } catch (Exception e) {
                                        // Exceptions from deletion or reporting are only logged.
                                        Log.w(TAG, e);
                                    }
                                }
                            }

                            // Network failures are ignored, and the record stays stored for any
                            // remaining pass.
                            @Override
                            public void onFailure(AppException e) {
                            }
                        });
    }
}
