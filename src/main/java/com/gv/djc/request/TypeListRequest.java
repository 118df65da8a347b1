/*
 * Loads a list of search entries of a given type for a user and delivers them as SearchHistoryItem
 * objects through TypeListListener. getRequestUrl appends the user id, the type and fixed ui
 * values to the hit-search URL and sends it, and parseResponse uses the base JSON parser. onDone
 * builds the list and passes it on with the user id given at construction.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeListRequest extends BaseRequest {

    private int userId;
    private TypeListListener typeListListener;
    private int type;

    public TypeListRequest(Context context, int userId, int type, TypeListListener typeListListener) {
        super(context);
        this.userId = userId;
        this.typeListListener = typeListListener;
        this.type = type;
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        return sendRequest(AppUrls.PLAZA_WORKS_HIT_SEARCH_URL + "&userid=" + this.userId + "&type=" + this.type + "&ui_id=0&ui=0");
    }

    @Override
    protected String parseResponse(String responseText, Message msg)
            throws ApiException {
        return super.parseJsonResponse(responseText, msg);
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        try {
            JSONObject json = holder.getJsonObject();
            // Without "data" the listener is not called. An empty array delivers an empty list.
            if (json.has("data")) {
                JSONArray array = json.getJSONArray("data");
                int size = array.length();
                List<SearchHistoryItem> list = new ArrayList<SearchHistoryItem>();
                for (int i = 0; i < size; i++) {
                    JSONObject jso = array.getJSONObject(i);
                    SearchHistoryItem item = new SearchHistoryItem();
                    // has() only checks that the key exists. An explicit null id falls back
                    // to 0 instead of dropping the whole list.
                    item.setId(jso.has("id") ? jso.optInt("id", 0) : 0);
                    item.setName(jso.has("name") ? jso.getString("name") : "");
                    list.add(item);
                }
                // The user id passed back is the one given at construction, so callers can match
                // replies to the user who asked.
                if (typeListListener != null)
                    typeListListener.onTypesLoaded(this.userId, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared after the try block, so this happens even when parsing fails.
        holder.clear();
    }

    public interface TypeListListener {
        void onTypesLoaded(int userId, List<SearchHistoryItem> list);
    }

}
