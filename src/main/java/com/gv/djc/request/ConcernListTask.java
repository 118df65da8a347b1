/*
 * Requests a page of followed entries for a user and turns the JSON reply into a result map for
 * the inherited listener. The constructor hands userId, start and type to the base request through
 * setUserId and putParam. getRequestUrl sets the endpoint before calling executeWithParams, so
 * those parameters go out with it. onDone reads the nested data object, copies its paging fields
 * and maps each array item onto a DownloadRecord.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.DownloadRecord;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcernListTask extends BaseRequest {

    public ConcernListTask(Context context, int userId, int start, int type){

        super(context);
        setUserId(userId);
        putParam("start", start);
        putParam("type", type);
    }

    @Override
    protected String getRequestUrl() throws ApiException {

        setUrl(AppUrls.MY_PLAZA_CONCERN_URL);
        return executeWithParams();
    }

    @Override
    protected void onDone(Message msg) {

        super.onDone(msg);
        try {
            ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject json = holder.getJsonObject();
            // Without a top-level data object the method ends without calling the listener.
            if (json.has("data")) {

                json = json.getJSONObject("data");
                // isNull is true both for an absent key and for JSON null, so userid, start, end
                // and cdn fall back to 0 or an empty string instead of throwing.
                map.put("userid",json.isNull("userid") ? 0 : json.getInt("userid"));
                map.put("start", json.isNull("start") ? 0 : json.getInt("start"));
                map.put("end", json.isNull("end") ? 0 : json.getInt("end"));
                map.put("cdn", json.isNull("cdn") ? "" : json.getString("cdn"));
                // The inner data array is optional; when it is absent the map has no list key at
                // all, so consumers must check for the key rather than expect an empty list.
                if (json.has("data")) {

                    List<DownloadRecord> list = new ArrayList<DownloadRecord>();
                    JSONArray array = json.getJSONArray("data");
                    int len = array.length();
                    for(int i = 0; i < len; i ++){

                        JSONObject item = array.getJSONObject(i);
                        DownloadRecord rec = new DownloadRecord();
                        // The DownloadRecord setters do not match the JSON names: concern_id goes
                        // to setState, labelname to setSavePath, work_num to setSortIndex, and
                        // concern_time, read as a long, to setFileSize.
                        rec.setChapterId(item.isNull("id") ? 0  : item.getInt("id"));
                        rec.setState(item.isNull("concern_id") ? 0 : item.getInt("concern_id"));
                        rec.setTitle(item.isNull("title") ? "" : item.getString("title"));
                        rec.setThumb(item.isNull("thumb") ? "" : item.getString("thumb"));
                        rec.setSavePath(item.isNull("labelname") ? "" : item.getString("labelname"));
                        rec.setSortIndex(item.isNull("work_num") ? 0 : item.getInt("work_num"));
                        rec.setFileSize(item.isNull("concern_time") ? 0L : item.getLong("concern_time"));
                        list.add(rec);
                    }
                    map.put("list", list);
                }

                if(listener != null){
                    listener.onResult(map, params, this.files);
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as a data value that is not an object or a non-numeric id,
            // aborts the parse, and the listener is never called.
            e.printStackTrace();
        }
    }
}
