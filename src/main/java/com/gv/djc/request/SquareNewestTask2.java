/*
 * Loads one page of the newest plaza works for a user and passes the parsed SquareNewstInfo list,
 * with start and end, to the inherited listener. getRequestUrl builds the query from the stored
 * userId and start. onDone reports the whole reply through reportStatus and then walks the nested
 * data object. For each work it also parses the optional work_pic array into WorkPic entries, and
 * it marks every entry as status 0 and not local before adding it.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareNewestTask2 extends BaseRequest {
    private int userId;
    /**
     * The offset sent with the request, reused as end when the reply lacks one.
     */
    private int start;

    public SquareNewestTask2(Context context, int userId, int start) {

        super(context);
        this.userId = userId;
        this.start = start;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ApiResponse.ResponseHolder mHolder = (ApiResponse.ResponseHolder) msg.obj;
        try {
            JSONObject jsonObject = mHolder.getJsonObject();
            // Stays null when the inner data array is missing, so the listener can receive a null
            // list.
            List<SquareNewstInfo> list = null;
            int end = start;
            // The report is sent with the full reply before any check, so it goes out even when
            // the reply has no data object and the listener is skipped.
            reportStatus(17, jsonObject.toString());
            if (jsonObject.has("data")) {
                jsonObject = jsonObject.getJSONObject("data");
                // A missing or null end falls back to start; for example, start 40 gives end 40.
                end = jsonObject.isNull("end") ? start : jsonObject.getInt("end");
                if (jsonObject.has("data")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    list = new ArrayList<SquareNewstInfo>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = array.getJSONObject(i);
                        SquareNewstInfo squareNewstInfo = new SquareNewstInfo();
                        squareNewstInfo.setId(item.isNull("id") ? 0 : item.getInt("id"));
                        squareNewstInfo.setThumb(item.isNull("thumb") ? "" : item.getString("thumb"));
                        squareNewstInfo.setPraise(item.isNull("praise") ? 0 : item.getInt("praise"));
                        squareNewstInfo.setAuthor(item.isNull("author") ? "" : item.getString("author"));
                        squareNewstInfo.setUserid(item.isNull("userid") ? 0 : item.getInt("userid"));
                        // time is read as a long, while the int fields such as praised and
                        // page_count default to 0 when absent or null.
                        squareNewstInfo.setTime(item.isNull("time") ? 0L : item.getLong("time"));
                        squareNewstInfo.setHead(item.isNull("head") ? "" : item.getString("head"));
                        squareNewstInfo.setContent(item.isNull("content") ? "" : item.getString("content"));
                        squareNewstInfo.setPraised(item.isNull("praised") ? 0 : item.getInt("praised"));
                        squareNewstInfo.setSrc_server_id(item.isNull("src_server_id") ? 0 : item.getInt("src_server_id"));
                        squareNewstInfo.setPage_count(item.isNull("page_count") ? 0 : item.getInt("page_count"));
                        squareNewstInfo.setDanmu_count(item.isNull("danmu_count") ? 0 : item.getInt("danmu_count"));
                        // A work without a work_pic key gets no setWork_pic call, so its picture
                        // list is left as SquareNewstInfo initialises it.
                        if (item.has("work_pic")) {
                            JSONArray workPicArray = item.getJSONArray("work_pic");
                            ArrayList<WorkPic> workPicList = new ArrayList<WorkPic>();
                            int workPicLength = workPicArray.length();
                            // Each picture object gets the same null-to-default handling as the
                            // work itself, in array order.
                            for (int j = 0; j < workPicLength; j++) {
                                JSONObject workPicObject = workPicArray.getJSONObject(j);
                                WorkPic workPic = new WorkPic();
                                workPic.setId(workPicObject.isNull("id") ? 0 : workPicObject.getInt("id"));
                                workPic.setPage(workPicObject.isNull("page") ? 0 : workPicObject.getInt("page"));
                                workPic.setThumb(workPicObject.isNull("thumb") ? "" : workPicObject.getString("thumb"));
                                workPic.setWork_id(workPicObject.isNull("work_id") ? 0 : workPicObject.getInt("work_id"));
                                workPic.setSrc_server_id(workPicObject.isNull("src_server_id") ? 0 : workPicObject.getInt("src_server_id"));
                                workPicList.add(workPic);
                            }
                            squareNewstInfo.setWork_pic(workPicList);
                        }
                        squareNewstInfo.setStatus(0);
                        squareNewstInfo.setIsLocal(false);
                        list.add(squareNewstInfo);
                    }
                }
                // The listener receives start, end and list under those keys, and is called only
                // when the top-level data object exists.
                if (listener != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("start", start);
                    map.put("end", end);
                    map.put("list", list);
                    listener.onResult(map, params, files);
                }
            }

        } catch (JSONException e) {
            // On JSONException the page is discarded and the listener is not called.
            e.printStackTrace();
        }
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // Only ints are appended, so no encoding step is needed; ui_id and ui are always 0.
        String url = AppUrls.PLAZA_NEW_WORKS_URL + "&userid=" + userId + "&start=" + start + "&ui_id=0&ui=0";
        return sendRequest(url);
    }


}
