/*
 * Loads one recommendation shelf for a label and type, reports the raw reply under a code chosen
 * from the app language and the type, and returns at most limit Book2 items. The constructor puts
 * the "ui", "type" and "start" parameters on BaseRequest, with start always 0. getRequestUrl sets
 * the alternate recommend address before executeRequest. onDone maps the type to a code, reports
 * the reply and parses it, and hideLoading forwards onFinish to the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTask extends BaseRequest {
    public static final int TYPE_18 = 18;
    public static final int TYPE_19 = 19;

    public static final int TYPE_30 = 30;
    public static final int TYPE_29 = 29;

    public static final int TYPE_28 = 28;

    public static final int TYPE_27 = 27;

    public static final int TYPE_26 = 26;

    public static final int TYPE_25 = 25;

    public static final int TYPE_24 = 24;

    public static final int TYPE_20 = 20;
    public static final int TYPE_21 = 21;
    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;

    public static final int TYPE_1 = 1;

    public interface RecommendListener {
        void onResult(List<Book2> list, int label, int type);

        void onFinish();
    }

    protected int label;
    protected int type;
    protected RecommendListener recommendListener;
    /**
     * Held only to read the language type in onDone.
     */
    private final AppContext appContext;
    private int limit;

    public RecommendTask(Context context, int label, int type, int limit, RecommendListener listener) {
        super(context);
        this.label = label;
        this.type = type;
        this.recommendListener = listener;
        this.limit = limit;
        appContext = AppUtils.getAppContext(context);

        setUserId(this.label);
        putParam("ui", "FragmentRecommend");
        putParam("type", type);
        putParam("start", 0);
    }

    @Override
    protected void onDone(Message msg) {
        int resultType = 0;
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;
        JSONObject json;

        // Language type 1 selects the low codes, and any other value selects the same code plus
        // 100. For example, type 20 reports 3 when the language type is 1 and 103 otherwise.
        int appType = appContext.getLanguageType();
        try {
            int reportType = 0;

            json = responseHolder.getJsonObject();

            // Only types 1, 18, 20, 21, 22, 23, 27 and 28 have codes. Types 19, 24 to 26, 29 and
            // 30 leave reportType at 0 and skip the report below.
            if (appType == 1) {
                switch (type) {
                    case RecommendTask.TYPE_1:
                        reportType = 2;
                        break;
                    case RecommendTask.TYPE_18:
                        reportType = 4;
                        break;
                    case RecommendTask.TYPE_20:
                        reportType = 3;
                        break;
                    case RecommendTask.TYPE_21:
                        reportType = 9;
                        break;
                    case RecommendTask.TYPE_22:
                        reportType = 10;
                        break;
                    case RecommendTask.TYPE_23:
                        reportType = 11;
                        break;
                    case RecommendTask.TYPE_27:
                        reportType = 15;
                        break;
                    case RecommendTask.TYPE_28:
                        reportType = 16;
                        break;
                }
            } else {
                switch (type) {
                    case RecommendTask.TYPE_1:
                        reportType = 102;
                        break;
                    case RecommendTask.TYPE_18:
                        reportType = 104;
                        break;
                    case RecommendTask.TYPE_20:
                        reportType = 103;
                        break;
                    case RecommendTask.TYPE_21:
                        reportType = 109;
                        break;
                    case RecommendTask.TYPE_22:
                        reportType = 110;
                        break;
                    case RecommendTask.TYPE_23:
                        reportType = 111;
                        break;
                    case RecommendTask.TYPE_27:
                        reportType = 115;
                        break;
                    case RecommendTask.TYPE_28:
                        reportType = 116;
                        break;
                }
            }

            // The report sends the whole reply, and it runs even when the reply has no "data".
            if (reportType != 0) {
                reportStatus(reportType, json.toString());
            }

            if (json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");

                // getJSONArray throws JSONException when the inner array is missing. The catch
                // below swallows it, so the listener gets no onResult for that reply.
                JSONArray jsonDataList = jsonData.getJSONArray("data");

                List<Book2> books = new ArrayList<Book2>();

                int length = jsonDataList.length();

                // The loop stops at whichever of array length and limit is smaller. 12 items with
                // limit 6 give 6 books, and a limit of 0 or less gives an empty list.
                for (int i = 0; i < length && i < limit; i++) {
                    JSONObject jsonItem = jsonDataList.getJSONObject(i);

                    Book2 item = new Book2();

                    Book2.fillBook(item, jsonItem);

                    books.add(item);
                }

                if (!jsonData.isNull("start")) {
                    jsonData.getInt("start");
                }

                if (!jsonData.isNull("end")) {
                    jsonData.getInt("end");
                }

                // The type passed to the listener comes from the reply's own "type" field, not
                // from the requested type. It is 0 when that field is missing or null.
                if (!jsonData.isNull("type")) {
                    resultType = jsonData.getInt("type");
                }

                if (recommendListener != null) {
                    recommendListener.onResult(books, label, resultType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after the catch, so the holder is cleared on both paths.
        responseHolder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // The URL must be set before executeRequest is called.
        setUrl(AppUrls.MAIN_RECOMMEND_ALT_URL);
        return super.executeRequest();
    }

    @Override
    protected String parseResponse(String responseBody, Message msg) throws ApiException {
        return super.parseJsonResponse(responseBody, msg);
    }

    /**
     * onFinish is tied to hiding the loading state, not to onDone, so listeners should not assume
     * a result arrived before it.
     */
    @Override
    protected void hideLoading() {
        super.hideLoading();

        if (recommendListener != null) {
            recommendListener.onFinish();
        }
    }
}
