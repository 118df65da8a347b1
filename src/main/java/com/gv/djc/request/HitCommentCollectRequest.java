/*
 * Loads the simple ranking of books by hits, comments and collections and hands them to a
 * HitCommentCollectListener as a 3×3 grid. getRequestUrl sends the request to the rank endpoint
 * and parseResponse uses the base JSON parser. onDone reports the raw reply, builds the grid and
 * calls onLoaded, while onError turns a failed request into onFailed.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.util.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HitCommentCollectRequest extends BaseRequest {

    protected HitCommentCollectListener hitCommentCollectListener;

    public HitCommentCollectRequest(Context context, HitCommentCollectListener hitCommentCollectListener) {
        super(context);
        this.hitCommentCollectListener = hitCommentCollectListener;
    }

    @Override
    protected String getRequestUrl() throws ApiException {
        return sendRequest(AppUrls.SIMPLE_RANK_URL);
    }

    @Override
    protected String parseResponse(String responseText, Message msg)
            throws ApiException {
        return parseJsonResponse(responseText, msg);
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (hitCommentCollectListener != null)
            hitCommentCollectListener.onFailed();
    }

    @Override
    protected void onError(Message msg) {
        super.onError(msg);
        if (hitCommentCollectListener != null)
            hitCommentCollectListener.onFailed();
    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ResponseHolder holder = (ResponseHolder) msg.obj;
        try {
            JSONObject json = holder.getJsonObject();
            // The whole reply goes to reportStatus with code 7 before any parsing, so this happens
            // even when the later parsing throws.
            reportStatus(7,json.toString());
            if (json.has("data")) {
                json = json.getJSONObject("data");
                // Row 0 holds hits, row 1 comments and row 2 collections, with at most three books
                // each. Short or missing arrays leave null slots. With five hits, one comment and
                // no "collect" key, books[0][0..2] and books[1][0] are filled, while books[1][1],
                // books[1][2] and all of row 2 stay null.
                Book2[][] books = new Book2 [3][3];
                JSONArray array;
                if (json.has("hit")) {
                    array = json.getJSONArray("hit");
                    int size = array.length();
                    for (int i = 0; i < size && i < 3; i++) {
                        JSONObject jso = array.getJSONObject(i);
                        Book2 book = new Book2();
                        book.fromJson(jso);
                        books[0][i] = book;
                    }
                }
                if (json.has("comment")) {
                    array = json.getJSONArray("comment");
                    int size = array.length();
                    for (int i = 0; i < size && i < 3; i++) {
                        JSONObject jso = array.getJSONObject(i);
                        Book2 book = new Book2();
                        book.fromJson(jso);
                        books[1][i] = book;
                    }
                }
                if (json.has("collect")) {
                    array = json.getJSONArray("collect");
                    int size = array.length();
                    for (int i = 0; i < size && i < 3; i++) {
                        JSONObject jso = array.getJSONObject(i);
                        Book2 book = new Book2();
                        book.fromJson(jso);
                        books[2][i] = book;
                    }
                }
                // onLoaded runs only when the reply has "data". A reply without it calls neither
                // listener method from here.
                if (hitCommentCollectListener != null)
                    hitCommentCollectListener.onLoaded(books);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the holder is cleared even when parsing throws.
        holder.clear();
    }

    /**
     * Implementations of onLoaded must expect null cells in the grid.
     */
    public interface HitCommentCollectListener {
        public void onLoaded(Book2[][] books);

        public void onFailed();
    }

}
