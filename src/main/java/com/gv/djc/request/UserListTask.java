/*
 * Fetches a private recommendation list for a user, sex and check string, keeps at most limit
 * entries as SourceBook objects and returns them to the listener with the request's own values.
 * getRequestUrl posts userid, sex, check and id as multipart fields. onDone reports the reply,
 * parses the array and calls onResult, and hideLoading raises onFinish.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.SourceBook;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListTask extends BaseRequest {
    public interface UserListListener {
        void onFinish();

        void onResult(List<SourceBook> list, int userId, int sex, String check);
    }

    protected int userId;
    protected int sex;
    protected String check;
    protected UserListListener userListListener;
    private int limit;
    /**
     * This stays 0 when the shorter constructor is used, so those requests still send id=0.
     */
    private int id;

    public UserListTask(Context context, int userId, int sex, String check, int limit, UserListListener listener) {
        super(context);
        this.userId = userId;
        this.sex = sex;
        this.check = check;
        this.userListListener = listener;
        this.limit = limit;
    }

    public UserListTask(Context context, int userId, int sex, String check, int limit, int id,
            UserListListener listener) {
        super(context);
        this.userId = userId;
        this.sex = sex;
        this.check = check;
        this.userListListener = listener;
        this.limit = limit;
        this.id = id;
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;
        JSONObject json;

        try {
            json = responseHolder.getJsonObject();

            // The reply is reported with code 5 before any check, so replies without "data" are
            // still reported.
            reportStatus(5, json.toString());

            if (json.has("data")) {
                // Here "data" is read directly as an array, while the other tasks read an object
                // that holds an inner array. An object in that slot throws JSONException, and no
                // result is delivered.
                JSONArray data = json.getJSONArray("data");
                List<SourceBook> books = new ArrayList<SourceBook>();
                int dataLength = data.length();
                // The list is capped at limit. 20 entries with limit 8 give 8 books, and a limit
                // of 0 gives none.
                for (int i = 0; i < dataLength && i < limit; i++) {
                    JSONObject item = data.getJSONObject(i);

                    SourceBook book = new SourceBook();

                    book.fromJson(item);

                    books.add(book);
                }

                if (userListListener != null) {
                    userListListener.onResult(books, userId, sex, check);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The holder is cleared after the catch, on success and on JSON failure alike.
        responseHolder.clear();
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        String url = AppUrls.PRIVATE_RECOMMEND_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userId);
        params.put("sex", sex);
        params.put("check", check);
        params.put("id", id);
        return sendMultipart(url, params, null);
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();

        if (userListListener != null) {
            userListListener.onFinish();
        }
    }

    @Override
    protected String parseResponse(String responseBody, Message msg) throws ApiException {
        return super.parseJsonResponse(responseBody, msg);
    }
}
