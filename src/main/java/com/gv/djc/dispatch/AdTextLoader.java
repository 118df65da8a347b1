/*
 * Shows rotating ad titles in an AutoTextView, like a controller, but the caller supplies the
 * RequestHelper and can listen for the outcome. loadFromServer fills an HttpRequest2 for the main
 * advertise endpoint with type 2. It registers a callback that parses the JSON into AdItem
 * objects. On success that callback replaces the shared items list, resets the index and shows the
 * first title, then tells the AdTextCallback. The click listener and onTextSwitch read the same
 * items and index, so they act on the list from the latest successful load.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.b.a.a.a.HttpRequest2;
import com.b.a.a.a.HttpCallback;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.gv.app.AppContext;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.AdItem;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.ui.AgreementWebActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.AutoTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTextLoader {

    private AutoTextView textView;
    private Context context;

    private List<Object> items = new ArrayList<Object>();
    private int index = 0;
    /**
     * Optional. When it is null, load results only update the view.
     */
    private AdTextCallback callback;

    public AdTextLoader(Context context, AutoTextView textView) {
        this.context = context;
        this.textView = textView;

        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.size() != 0) {
                    AdItem adItem = (AdItem) items.get(index);
                    if (adItem.isTypeZero()) {
                        // A type-zero item opens the novel detail screen, with its numeric id
                        // turned into a string.
                        ApiUtils.openNovelDetail(AdTextLoader.this.context, "" + adItem.getManIdInt(), false);
                    } else {
                        Intent it = new Intent(AdTextLoader.this.context, AgreementWebActivity.class);
                        it.putExtra("url", adItem.getManId());
                        AppUtils.startActivity(AdTextLoader.this.context, AgreementWebActivity.class, it);
                    }
                }
            }
        });

        this.textView.setAutoTextViewListener(new AutoTextView.AutoTextViewListener() {
            @Override
            public void onTextSwitch() {
                // The index advances first and then wraps: with 2 items and index 1, it becomes 2,
                // fails the size check and returns to 0.
                index += 1;
                if (items.isEmpty()) {
                    index = 0;
                } else {
                    if (index >= items.size()) {
                        index = 0;
                    }
                    AdItem adItem = (AdItem) items.get(index);
                    AdTextLoader.this.textView.startSwitchAnimation();
                    AdTextLoader.this.textView.setText(adItem.getTitle());
                }
            }
        });
    }

    /**
     * The field is read when a result comes back, not when the request is sent, so it can be set
     * after loadFromServer.
     */
    public void setCallback(AdTextCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when request is null. The request is only configured here; the execute() call
     * at the end sends it.
     */
    public void loadFromServer(RequestHelper request) {
        if (request != null) {
            AppContext app = AppUtils.getAppContext(context);

            HttpRequest2 httpRequest = new HttpRequest2(context, true);
            httpRequest.setUrl(ApiConfig.URL_MAIN_ADVERTISE);
            httpRequest.addParam("ui", 0);
            httpRequest.addParam("ui_id", 0);
            // A logged-out user is sent as user id 0.
            httpRequest.addParam("userid", Integer.valueOf(app.isLoggedIn() ? app.getUserId() : 0));
            // Same endpoint as the banner request, which sends type 0 instead of 2.
            httpRequest.addParam("type", 2);

            request.setRequest(httpRequest, new HttpCallback() {
                @Override
                public void onStart(ResponseInfo exception) {

                }

                @Override
                public void onFinish(boolean retryLoading, ResponseInfo exception) {

                }

                @Override
                protected ApiErrorInfo onParse(String data, ApiErrorInfo errorInfo) throws Exception {
                    // Stays null unless the response has a "data" key and parses. JSON errors are
                    // printed and also leave it null.
                    ApiErrorInfo result = null;

                    try {
                        JSONObject rs = new JSONObject(data);
                        if (rs.has("data")) {
                            JSONArray arr = rs.getJSONArray("data");
                            // Each array element becomes an AdItem filled by fromJson, in response
                            // order.
                            List list = new ArrayList<Object>();
                            for (int i = 0, j = arr.length(); i < j; i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                AdItem msg = new AdItem();
                                msg.fromJson(obj);
                                list.add(msg);
                            }

                            result = new ApiErrorInfo();
                            // Keeps the incoming extra and reports code 0, with the parsed list as
                            // data.
                            result.setExtra(errorInfo.getExtra());
                            result.setData(list);
                            result.setCode(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                public void onSuccess(Object data, ResponseInfo exception) {
                    // Expects the List that onParse stored as data.
                    List list = (List) data;

                    // The index resets before the list is swapped, so rotation restarts at the
                    // first new item.
                    index = 0;
                    items.clear();
                    items.addAll(list);
                    // An empty result clears the list but leaves the old title on screen.
                    if (items.size() > 0) {
                        AdItem adItem = (AdItem) items.get(index);
                        textView.setText(adItem.getTitle());
                    }
                    if (callback != null) {
                        // Reports type 2, the value sent in the request.
                        callback.onAdsLoaded(list, 2);
                    }
                }

                @Override
                public void onFailure(ApiErrorInfo errorInfo, ResponseInfo exception) {
                    // Failure and error both end in onLoadFailed, so the callback cannot tell them
                    // apart.
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }

                @Override
                public void onError(ApiErrorInfo errorInfo, ResponseInfo exception, Exception e) {
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }
            });

            request.execute();
        }
    }

    public interface AdTextCallback {
        void onLoadFailed();

        void onAdsLoaded(List<AdItem> items, int type);
    }
}
