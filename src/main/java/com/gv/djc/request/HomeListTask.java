/*
 * Requests a ranked list for a label and fetch type and flattens the reply into a map for the
 * listener. The constructor puts the label, get_type, start and home parameters and the user id on
 * BaseRequest. getRequestUrl points the request at the rank list address and runs it. onDone reads
 * the "data" object, copies its counters and turns its nested "data" array into Book2 objects
 * under the "list" key.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.Book2;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListTask extends BaseRequest {

    public HomeListTask(Context context, int userId, int label, int getType, int start, int home) {
        super(context);
        setUserId(userId);
        putParam("label", label);
        putParam("get_type", getType);
        putParam("start", start);
        putParam("home", home);
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);

        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;
        JSONObject json;

        try {
            json = responseHolder.getJsonObject();

            Map<String, Object> item = new HashMap<String, Object>();

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                // Each counter falls back to 0 when its key is absent or JSON null, because isNull
                // is true in both cases. For example, "label": null with no "end" key yields label
                // 0 and end 0.
                item.put("label", data.isNull("label") ? 0 : data.getInt("label"));
                item.put("get_type", data.isNull("get_type") ? 0 : data.getInt("get_type"));
                item.put("start", data.isNull("start") ? 0 : data.getInt("start"));
                item.put("home", data.isNull("home") ? 0 : data.getInt("home"));
                item.put("userid", data.isNull("userid") ? 0 : data.getInt("userid"));
                item.put("end", data.isNull("end") ? 0 : data.getInt("end"));

                // "list" is only put when the nested array exists, so listeners must handle a map
                // without that key.
                if (data.has("data")) {
                    JSONArray jsonBooks = data.getJSONArray("data");

                    ArrayList<Book2> books = new ArrayList<Book2>();

                    int booksLength = jsonBooks.length();

                    for (int i = 0; i < booksLength; i++) {
                        JSONObject jsonBook = jsonBooks.getJSONObject(i);

                        Book2 book = new Book2();

                        Book2.fillBook(book, jsonBook);

                        books.add(book);
                    }
                    item.put("list", books);
                }
                // The callback sits inside the outer "data" check. A reply without "data", or one
                // that throws JSONException part way, delivers nothing. The listener also receives
                // the inherited params and files.
                if (listener != null) {
                    listener.onResult(item, params, files);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        // The URL must be set before executeRequest is called.
        super.setUrl(ApiConfig.URL_RANK_LIST);
        return super.executeRequest();
    }
}
