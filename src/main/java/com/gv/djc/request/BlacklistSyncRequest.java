/*
 * Sends one user's pending add and remove sets to the server as two JSON arrays of ids in a
 * multipart request. Only the map keys are sent; the Integer values are never read. Both maps are
 * copied at construction, so changes the caller makes afterwards do not reach the request. The
 * response is parsed only as far as checking that "data" is an object, and onOk and onError are
 * empty overrides that do not call super.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistSyncRequest extends BaseRequest {
	
    /**
     * Private copies filled by the constructor; the keys are the ids that get sent.
     */
    private Map<Long, Integer> addMap = new HashMap<Long, Integer>();
    private Map<Long, Integer> removeMap = new HashMap<Long, Integer>();
    private int userId;
    
    public BlacklistSyncRequest(Context context, int userId, Map<Long, Integer> addMap, Map<Long, Integer> removeMap) {
        super(context);
        this.userId = userId;
        // HashMap.putAll throws NullPointerException on a null map, so both maps must be non-null,
        // though they may be empty.
        this.addMap.putAll(addMap);
        this.removeMap.putAll(removeMap);
    }

    @Override
    protected void onOk(Message msg) {
        
    }

    @Override
    protected void onError(Message msg) {
        
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder)msg.obj;
        
        try {
            JSONObject json = holder.getJsonObject();
            // Nothing from "data" is kept. A non-object "data" throws JSONException, which is
            // logged before the holder is cleared.
            if (json.has("data")) {
                json.getJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        holder.clear();
    }

	@Override
	protected String getRequestUrl() throws ApiException {
	    String url = AppUrls.CHANGE_WEIMAN_PRAISE_URL;
        
        try {
            Map<String, Object> params = new HashMap<String, Object>();

            // HashMap iteration order is not defined, so keys 5 and 9 may be sent as "[5,9]" or
            // "[9,5]".
            Iterator<Map.Entry<Long, Integer>> iter = addMap.entrySet().iterator();
            JSONArray array = new JSONArray();
            while (iter.hasNext()) {
                Map.Entry<Long, Integer> entry = iter.next();
                array.put(entry.getKey());
            }
            String addedIds = array.toString();

            iter = removeMap.entrySet().iterator();
            array = new JSONArray();
            while (iter.hasNext()) {
                Map.Entry<Long, Integer> entry = iter.next();
                array.put(entry.getKey());
            }
            String removedIds = array.toString();

            // Both arrays are always sent, and an empty map yields "[]".
            params.put("userid", userId);
            params.put("add", addedIds);
            params.put("del", removedIds);

            return sendMultipart(url, params, null);

        } catch (Exception e) {
            // Any other exception from building the form is wrapped, so callers only ever see
            // ApiException.
            if (e instanceof ApiException) {
                throw (ApiException)e;
            } else {
                throw ApiException.wrapException(e);
            }
        }
    }

    @Override
    protected String parseResponse(String data, Message msg) throws ApiException {
        return parseJsonResponse(data, msg);
    }
}
