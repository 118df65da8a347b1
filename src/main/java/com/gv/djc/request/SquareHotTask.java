/*
 * Loads one page of the plaza's hot works for a user and reports the data object through
 * reportStatus. It then hands the parsed SquareHotInfo list, with its start and end, to the
 * inherited listener. The request URL is built by hand from the stored userId and start, and
 * parseResponse delegates to parseJsonResponse. The report code chosen in onDone depends on the
 * language type of the AppContext captured in the constructor.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.djc.bean.SquareHotInfo;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SquareHotTask extends BaseRequest {
    private int userId;
    /**
     * The paging offset sent in the URL; it is also the fallback end when the reply gives none.
     */
    private int start;
    private AppContext appContext;

    public SquareHotTask(Context context, int userId, int start) {
        super(context);
        this.userId = userId;
        this.start = start;
        // Looked up once here because onDone needs the language type to pick a report code.
        appContext = AppUtils.getAppContext(context);
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ApiResponse.ResponseHolder mHolder = (ApiResponse.ResponseHolder) msg.obj;
        try {
            JSONObject jsonObject = mHolder.getJsonObject();
            // list stays null, rather than empty, when the reply has no inner data array, and the
            // listener then receives a null list value.
            List<SquareHotInfo> list = null;
            // end starts equal to start, so with start 20 and no end field in the reply the map
            // holds start 20 and end 20.
            int end = start;
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                // Language type 1 reports with 18, while 2 and every other value report with 118.
                // The report is sent before the items are parsed, so it has already gone out if a
                // later item throws.
                switch (appContext.getLanguageType()) {
                    case 1:
                        reportStatus(18,jsonObject.toString());
                        break;
                    case 2:
                        reportStatus(118,jsonObject.toString());
                        break;
                    default:
                        reportStatus(118,jsonObject.toString());
                }
                end = jsonObject.isNull("end") ? start : jsonObject.getInt("end");
                if (jsonObject.has("data")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    list = new ArrayList<SquareHotInfo>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = array.getJSONObject(i);
                        SquareHotInfo squareHotInfo = new SquareHotInfo();
                        squareHotInfo.setId(item.isNull("id") ? 0 : item.getInt("id"));
                        squareHotInfo.setRank_id(item.isNull("rank_id") ? 0 : item.getInt("rank_id"));
                        // The thumb value is stored through setThubm, and the w and h keys go to
                        // width and height.
                        squareHotInfo.setThubm(item.isNull("thumb") ? "" : item.getString("thumb"));
                        squareHotInfo.setPraise(item.isNull("praise") ? 0 : item.getInt("praise"));
                        squareHotInfo.setAuthor(item.isNull("author") ? "" : item.getString("author"));
                        squareHotInfo.setUserid(item.isNull("userid") ? 0 : item.getInt("userid"));
                        squareHotInfo.setWidth(item.isNull("w") ? 0 : item.getInt("w"));
                        squareHotInfo.setHeight(item.isNull("h") ? 0 : item.getInt("h"));
                        squareHotInfo.setSrc_server_id(item.isNull("src_server_id") ? 0 : item.getInt("src_server_id"));
                        squareHotInfo.setPage_count(item.isNull("page_count") ? 0 : item.getInt("page_count"));
                        squareHotInfo.setDanmu_count(item.isNull("danmu_count") ? 0 : item.getInt("danmu_count"));
                        squareHotInfo.setContent(item.isNull("content") ? "" : item.getString("content"));
                        squareHotInfo.setHead(item.isNull("head") ? "" : item.getString("head"));
                        squareHotInfo.setTitle(item.isNull("title") ? "" : item.getString("title"));
                        squareHotInfo.setThid(item.isNull("thid") ? 0 : item.getInt("thid"));
                        squareHotInfo.setShare_count(item.isNull("share_count") ? 0 : item.getInt("share_count"));
                        squareHotInfo.setComment_num(item.isNull("comment_num") ? 0 : item.getInt("comment_num"));
                        list.add(squareHotInfo);
                    }
                }

                // The map is built only when a listener is set; a reply without a top-level data
                // object never reaches this point.
                if (listener != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("start", start);
                    map.put("end", end);
                    map.put("list", list);
                    listener.onResult(map, params, files);
                }

            }

        } catch (JSONException e) {
            // A JSONException stops parsing and skips the listener.
            e.printStackTrace();
        }

    }


    @Override
    protected String getRequestUrl() throws ApiException {
        // userId and start are ints, so they need no URL encoding; ui_id and ui are always sent as
        // 0.
        String url = AppUrls.PLAZA_HOST_WORKS_URL + "&userid=" + userId + "&start=" + start + "&ui_id=0&ui=0";
        return sendRequest(url);
    }


    @Override
    protected String parseResponse(String resultMsg, Message msg) throws ApiException {
        // The response text is handled by the base class's JSON parsing.
        return parseJsonResponse(resultMsg, msg);
    }

}
