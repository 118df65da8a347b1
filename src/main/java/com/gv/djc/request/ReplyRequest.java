/*
 * Submits reply text for one user against a target id as a multipart request, using the same write
 * endpoint constant as ConnectRequest, with empty contact fields. When the request completes, it
 * builds a ChapterInfo2 from the response, including the server's URL-decoded content passed
 * through getValue, and gives it to onSuccess. The object is null when there is no "data", and
 * onSuccess still runs. onOk and onError both call onFailure.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ChapterInfo2;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplyRequest extends StorageRequest {
    public interface ReplyListener {
        public void onSuccess(ChapterInfo2 chapterInfo);

        public void onFailure();
    }

    /**
     * These have no setter, so they are always sent as empty strings.
     */
    private String connectType = "";
    private String connect = "";
    private int userId;
    private String content;
    private ReplyListener listener;
    private int targetId;

    public ReplyRequest(Context context, int userId, String content, int targetId, ReplyListener listener) {
        super(context);
        this.userId = userId;
        // new String(null) throws NullPointerException, so content must be non-null.
        this.content = new String(content);
        this.listener = listener;
        this.targetId = targetId;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        // Stays null when "data" is absent or not an object, and is still delivered to onSuccess.
        ChapterInfo2 chapterInfo2 = null;
        try {
            JSONObject json = holder.getJsonObject();
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                chapterInfo2 = new ChapterInfo2();
                // Mapping: id to chapterId, userid to bookId, processed content to chapterPath,
                // opid to readFlag, time to updateTime; JSON nulls become 0.
                chapterInfo2.setChapterId(data.isNull("id") ? 0 : data.getInt("id"));
                chapterInfo2.setBookId(data.isNull("userid") ? 0 : data.getInt("userid"));
                // Here the text comes from the server's response, URL-decoded, rather than from
                // the field holding what was sent.
                String content = StringUtils.urlDecode(data.isNull("content") ? "" : data
                        .getString("content"));
                // getValue from StorageRequest is applied to the decoded text before it is stored.
                content = this.getValue(content);
                chapterInfo2.setChapterPath(content);
                chapterInfo2.setReadFlag(data.isNull("opid") ? 0 : data.getInt("opid"));
                chapterInfo2.setUpdateTime(data.isNull("time") ? 0 : data.getLong("time"));
            }
        } catch (Exception e) {
            // Every Exception is caught, so a partly filled object can reach onSuccess.
            e.printStackTrace();
        }
        // The holder is released before the listener runs.
        holder.clear();
        if (listener != null) {
            listener.onSuccess(chapterInfo2);
        }
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.WRITE_ADVICE_URL;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The field is sent as stored, with no getValue or encoding applied here.
            String content = this.content;

            params.put("userid", userId);
            params.put("content", content);
            params.put("connect_type", connectType);
            params.put("connect", connect);
            // Unlike ConnectRequest, the caller's targetId is sent here.
            params.put("targetid", targetId);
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
