/*
 * Searches plaza works by text for a user, one page at a time, and turns the reply into SquareWork
 * objects with their optional page pictures for the inherited listener. The constructor
 * URL-encodes the search text once, and getRequestUrl appends that encoded form together with
 * userId and start. onDone puts start in the result map on every parse and adds end and the list
 * only when the reply provides them. It calls the listener only when a top-level data object is
 * present.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.SquareWork;
import com.gv.djc.util.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkSearchTask extends BaseRequest {

    /**
     * Holds the already URL-encoded text, not the raw input, so it must not be encoded again when
     * the URL is built.
     */
    private String content;
    private int start;
    private int userId;
    private WorkSearchListener callback;

    public WorkSearchTask(Context context, int userId, int start, String content) {

        super(context);
        this.start = start;
        this.userId = userId;
        try {
            // Spaces become + and reserved or non-ASCII characters become %XX escapes; for
            // example, "cat dog" is stored as cat+dog.
            this.content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDone(Message msg) {

        super.onDone(msg);
        ApiResponse.ResponseHolder mHolder = (ApiResponse.ResponseHolder)msg.obj;
        try {
            JSONObject json = mHolder.getJsonObject();
            // end defaults to start, so with start 30 and no end in the reply the map holds 30 for
            // both.
            int end = start;
            Map<String, Object> map = new HashMap<String, Object>();
            // start is added before any check, while end and list are only added inside the data
            // branch. A listener therefore sees start on every call, but sees list only when the
            // inner array exists.
            map.put("start", start);
            if (json.has("data")) {

                json = json.getJSONObject("data");
                end = json.isNull("end") ? start : json.getInt("end");
                map.put("end", end);
                if (json.has("data")) {

                    JSONArray array = json.getJSONArray("data");
                    List<SquareWork> list = new ArrayList<SquareWork>();
                    int len = array.length();
                    for (int j = 0; j < len; j ++) {
                        JSONObject item = array.getJSONObject(j);
                        SquareWork work = new SquareWork();

                        work.setId(item.isNull("id") ? 0 : item.getInt("id"));
                        work.setUserid(item.isNull("userid") ? 0 : item.getInt("userid"));
                        work.setAuthor(item.isNull("author") ? "" : item.getString("author"));
                        // praise, status, time, w, h and size are stored as strings that default
                        // to empty strings, unlike the int counters, which default to 0.
                        work.setPraise(item.isNull("praise") ? "" : item.getString("praise"));
                        work.setStatus(item.isNull("status") ? "" : item.getString("status"));
                        work.setPageCount(item.isNull("page_count") ? 0 : item.getInt("page_count"));
                        work.setContent(item.isNull("content") ? "" : item.getString("content"));
                        work.setTime(item.isNull("time") ? "" : item.getString("time"));
                        work.setThumb(item.isNull("thumb") ? "" : item.getString("thumb"));
                        work.setWidth(item.isNull("w") ? "" : item.getString("w"));
                        work.setHeight(item.isNull("h") ? "" : item.getString("h"));
                        work.setSize(item.isNull("size") ? "" : item.getString("size"));
                        work.setHead(item.isNull("head") ? "" : item.getString("head"));
                        work.setPraised(item.isNull("praised") ? 0 : item.getInt("praised"));
                        work.setSrcServerId(item.isNull("src_server_id") ? 0 : item.getInt("src_server_id"));
                        work.setDanmuCount(item.isNull("danmu_count") ? 0 : item.getInt("danmu_count"));

                        work.setShareCount(item.isNull("share_count") ? 0 : item.getInt("share_count"));
                        work.setCommentNum(item.isNull("comment_num") ? 0 : item.getInt("comment_num"));

                        // A work without work_pic gets no picture list set. Each picture that is
                        // present is read with the same null-to-default rule, in array order.
                        if(item.has("work_pic")){
                            JSONArray wp = item.getJSONArray("work_pic");
                            List<WorkPic> wpl = new ArrayList<WorkPic>();
                            int wpLen = wp.length();
                            for(int k = 0; k < wpLen; k ++){
                                JSONObject imgItem = wp.getJSONObject(k);
                                WorkPic pic = new WorkPic();
                                pic.setId(imgItem.isNull("id") ? 0 : imgItem.getInt("id"));
                                pic.setPage(imgItem.isNull("page") ? 0 : imgItem.getInt("page"));
                                pic.setThumb(imgItem.isNull("thumb") ? "" : imgItem.getString("thumb"));
                                pic.setWork_id(imgItem.isNull("work_id") ? 0 : imgItem.getInt("work_id"));
                                pic.setSrc_server_id(imgItem.isNull("src_server_id") ? 0 : imgItem.getInt("src_server_id"));
                                wpl.add(pic);
                            }
                            work.setWorkPic(wpl);
                        }

                        list.add(work);
                    }

                    map.put("list", list);
                }

                // The listener is reached only after every item has parsed; any JSONException
                // before this point skips it and discards the map.
                if(listener != null){
                    listener.onResult(map, params, this.files);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // content is already encoded and userId and start are ints, so the query string is
        // concatenated as is.
        String url = AppUrls.SEARCH_PLAZA_LIST_URL + "&ui=0&ui_id=0&userid=" + userId + "&content=" + content + "&start=" + start;
        return sendRequest(url);
    }

    @Override
    protected String parseResponse(String resultMsg, Message msg) throws ApiException {
        // The response text goes through the base class's JSON parsing.
        return parseJsonResponse(resultMsg, msg);
    }

    public static interface WorkSearchListener{

        public void onResult(int start, int end, List<SquareWork> list);
    }
}
