/*
 * Uploads the position values of a list of PlayHistory items for one user and device as a
 * multipart request, then reads a list of integer ids back from the response. For each returned id
 * it calls setState(id, 0) on the app's API client. When at least one id came back, it hands those
 * ids, the same items list object and the user id to the listener. The items list is read only
 * when the request is built, in getRequestUrl, and is later passed back unchanged in onResult.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchIdRequest extends BaseRequest {
    /**
     * Callback for a non-empty id list from the server, together with the items and user id this
     * request was built with.
     */
    public interface BatchIdListener {
        public void onResult(List<Integer> idList, List<PlayHistory> items, int userId);
    }

    List<PlayHistory> items;
    int userId;
    BatchIdListener listener;
    String deviceId;

    public BatchIdRequest(Context context, List<PlayHistory> items, int userId, BatchIdListener listener) {
        super(context, true);
        this.items = items;
        this.userId = userId;
        this.listener = listener;
        AppContext app = AppUtils.getAppContext(context);
        // The device id is read once here, and this copy is what getRequestUrl sends.
        deviceId = new String(app.getAppDeviceId());
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        try {
            AppContext appContext = AppUtils.getAppContext(context);
            JSONObject json = holder.getJsonObject();
            // The response must look like {"data":{"data":[ids]}}. If either level is missing, no
            // id is reset and the listener is not called.
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("data")) {
                    List<Integer> idList = new ArrayList<Integer>();
                    JSONArray jsonArr = data.getJSONArray("data");
                    int size = jsonArr.length();
                    for (int i = 0; i < size; ++i) {
                        int id = jsonArr.getInt(i);
                        idList.add(id);
                        // Each id is reset to state 0 on the shared API client before the listener
                        // sees the list.
                        appContext.getApiClient().setState(id, 0);
                    }
                    // An empty id array gives no callback at all, and neither does a null
                    // listener.
                    if (size > 0 && listener != null) {
                        listener.onResult(idList, items, userId);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error partway through the array is only logged, and ids before it have
            // already been reset.
            e.printStackTrace();
        }
        // Reached on every path because JSONException is caught above, so the holder is always
        // released.
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.UPLOADING_COLLECT_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userId);
        JSONArray jsonArr = new JSONArray();
        // Positions go in list order. For example, items with positions 3 and 7 produce lists =
        // "[3,7]".
        for (int i = 0, size = items.size(); i < size; ++i) {
            PlayHistory item = items.get(i);
            jsonArr.put(item.getPosition());
        }
        params.put("lists", jsonArr.toString());
        params.put("device", deviceId);
        return sendMultipart(url, params, null);
    }

    @Override
    protected String parseResponse(String data, Message msg) throws ApiException {
        return parseJsonResponse(data, msg);
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);
    }
}
