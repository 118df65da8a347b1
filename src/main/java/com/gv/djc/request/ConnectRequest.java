/*
 * Submits a text together with a contact type and contact value for one user as a multipart
 * request, with targetid fixed at 0 and the device id attached. When the request completes, it
 * builds a ChoiceItem from the response's id and userid plus the content passed through getValue,
 * and hands it to onSuccess. The item stays null when the response has no "data" or parsing fails
 * before the item exists, and onSuccess still runs. onOk and onError both call onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ChoiceItem;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnectRequest extends StorageRequest {
    /**
     * onSuccess may receive null; onFailure takes no details.
     */
    public interface ConnectListener {
        public void onSuccess(ChoiceItem chapterInfo);

        public void onFailure();
    }

    private int userId;
    private String content;
    private ConnectListener listener;
    private String connectType;
    private String connect;

    public ConnectRequest(Context context, int userId, String content, String connectType, String connect, ConnectListener listener) {
        super(context);
        this.userId = userId;
        // new String(null) throws NullPointerException, so content must be non-null.
        this.content = new String(content);
        this.listener = listener;
        this.connectType = connectType;
        this.connect = connect;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        // Stays null when "data" is absent or not an object, and is still passed to onSuccess.
        ChoiceItem itme = null;
        try {
            JSONObject json = holder.getJsonObject();
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                itme = new ChoiceItem();
                itme.setItemId(data.isNull("id") ? 0 : data.getInt("id"));
                // The response's userid is stored in the item's sort order; JSON nulls become 0.
                itme.setSortOrder(data.isNull("userid") ? 0 : data.getInt("userid"));
                // getValue comes from StorageRequest, and its result overwrites the field, so
                // content differs after onDone has run.
                content = this.getValue(content);
                itme.setLabel(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The holder is released before the listener runs, so the listener cannot read the
        // response.
        holder.clear();
        if (listener != null) {
            listener.onSuccess(itme);
        }
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.WRITE_ADVICE_URL;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The local copy shadows the field and is sent as stored; getValue is only applied
            // later, in onDone.
            String content = this.content;

            params.put("userid", userId);
            params.put("content", content);
            params.put("connect_type", connectType);
            params.put("connect", connect);
            // This request always sends targetid 0.
            params.put("targetid", 0);
            params.put("device", AppUtils.getDeviceId(context));

            return sendMultipart(url, params, null);
        } catch (Exception e) {
            if (e instanceof ApiException) {
                throw (ApiException) e;
            } else {
                throw ApiException.wrapException(e);
            }
        }
    }

    @Override
    protected String parseResponse(String data, Message msg) throws ApiException {
        return parseJsonResponse(data, msg);
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);
        if (listener != null) {
            listener.onFailure();
        }
    }
}
