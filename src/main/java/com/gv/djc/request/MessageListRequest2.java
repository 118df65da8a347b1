/*
 * Fetches a list of entries starting from beginId, turns each array element into a DanmuStats
 * through fromJson, and hands the list to the listener together with the next position. beginId
 * and loadMore are echoed through every callback, so the caller can tell a first load from a paged
 * one. onOk calls onStart without the base onOk, while onError calls the base and then the
 * listener. A parse error shows a toast instead of calling the listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.DanmuStats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest2 extends BaseRequest
{
    protected MessageListCallback listener;

    protected int beginId;

    protected boolean loadMore;

    public MessageListRequest2(Context context, int beginId, boolean loadMore, MessageListCallback listener)
    {
        super(context);
        this.beginId = beginId;
        this.listener = listener;
        this.loadMore = loadMore;
    }

    @Override
    protected void onOk(Message message)
    {
        if (listener != null)
        {
            listener.onStart(message, beginId, loadMore);
        }
    }

    @Override
    protected void onError(Message message)
    {
        super.onError(message);
        if (listener != null)
        {
            listener.onError(message, beginId, loadMore);
        }
    }

    @Override
    protected void onDone(Message message)
    {
        super.onDone(message);
        ResponseHolder holder = (ResponseHolder)message.obj;
        try
        {
            JSONObject d = holder.getJsonObject();
            // The raw response is passed to reportStatus with code 6 before any field is read.
            reportStatus(6, d.toString());
            // An absent or null end falls back to beginId, so with beginId 40 and no end the
            // listener receives next 40, the same position again.
            int end = d.isNull("end") ? beginId : d.getInt("end");
            // Here data is read directly as a top-level array; without it, onMessages is not
            // called.
            if (d.has("data"))
            {

                JSONArray jsonList = d.getJSONArray("data");
                int count = jsonList.length();
                List<DanmuStats> msgList = new ArrayList<DanmuStats>();
                for (int i = 0; i < count; i++)
                {
                    JSONObject jsonObj = jsonList.getJSONObject(i);
                    DanmuStats msgInfo = new DanmuStats();
                    msgInfo.fromJson(jsonObj);
                    msgList.add(msgInfo);
                }
                if (listener != null)
                    listener.onMessages(msgList,  beginId, end, loadMore);

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            // On a parse error the failure is shown as a toast through getActivity, and none of
            // the listener's methods is called.
            AppUtils.showToast(getActivity(), R.string.msg_exception_fail);
        }
        holder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException
    {
        String url = AppUrls.SIMPLE_INFO_URL;
        // With beginId 0 the URL ends in ?beginId=0.
        url += "?beginId=" + (beginId);
        url = sendRequest(url);
        return url;
    }

    @Override
    protected String parseResponse(String msg, Message message) throws ApiException
    {
        return parseJsonResponse(msg, message);
    }

    public interface MessageListCallback
    {
        public void onStart(Message msg, int beginId, boolean loadMore);

        public void onMessages(List<DanmuStats> list,  int beginId, int next,
                boolean loadMore);

        public void onError(Message msg, int beginId, boolean loadMore);
    }
}
