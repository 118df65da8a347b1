/*
 * Fetches a page of followed users, builds a SquareGod for each item in the reply, and passes the
 * list and paging numbers to the inherited listener. The constructor gives userId, start and type
 * to the base request. getRequestUrl sets the endpoint and sends them with executeWithParams, and
 * onDone parses the result. Each item may carry an attr string that is itself JSON and is
 * flattened into a list of its values.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.bean.SquareGod;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareGodTask extends BaseRequest {

    public SquareGodTask(Context context, int userId, int start, int type){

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
            // No listener call happens unless the reply has a top-level data object.
            if (json.has("data")) {

                json = json.getJSONObject("data");
                // A missing or null userid, start or end becomes 0 in the map.
                map.put("userid",json.isNull("userid") ? 0 : json.getInt("userid"));
                map.put("start", json.isNull("start") ? 0 : json.getInt("start"));
                map.put("end", json.isNull("end") ? 0 : json.getInt("end"));
                // When the inner data array is absent, the map gets no list entry at all.
                if (json.has("data")) {

                    List<SquareGod> list = new ArrayList<SquareGod>();
                    JSONArray array = json.getJSONArray("data");
                    int len = array.length();
                    for(int i = 0; i < len; i ++){

                        JSONObject item = array.getJSONObject(i);
                        SquareGod god = new SquareGod();
                        god.setId(item.isNull("id") ? 0 : item.getInt("id"));
                        god.setUserid(item.isNull("userid") ? 0 : item.getInt("userid"));
                        god.setNickname(item.isNull("nickname") ? "" : item.getString("nickname"));
                        god.setHead(item.isNull("head") ? "" : item.getString("head"));
                        god.setWork_num(item.isNull("work_num") ? 0 : item.getInt("work_num"));
                        god.setConcern_time(item.isNull("concern_time") ? 0L : item.getLong("concern_time"));
                        god.setConcern_id(item.isNull("concern_id") ? 0 : item.getInt("concern_id"));

                        // attr arrives as a string holding a JSON object. A missing or null value
                        // becomes an empty string and then an empty list, so every SquareGod built
                        // here gets a non-null attr list.
                        String attr = item.isNull("attr") ? "" : item.getString("attr");
                        if(attr.equals("")) {
                            god.setAttr(new ArrayList<String>());
                        } else {
                            // Only the values are kept, in the order keys() yields them, and null
                            // values become empty strings. For example, an attr of
                            // {"a":"x","b":null} gives the list [x, ""]. An attr string that is
                            // not a JSON object throws JSONException here, which ends the whole
                            // parse.
                            JSONObject attrJson = new JSONObject(attr);
                            Iterator<String> iterator = attrJson.keys();
                            List<String> attrList = new ArrayList<String>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                attrList.add(attrJson.isNull(key) ? "" : attrJson.getString(key));
                            }
                            god.setAttr(attrList);
                        }
                        list.add(god);
                    }
                    map.put("list", list);
                }

                if(listener != null){
                    listener.onResult(map, params, this.files);
                }
            }
        } catch (JSONException e) {
            // On any JSONException the partly built map is dropped and the listener is not called.
            e.printStackTrace();
        }
    }
}
