/*
 * Loads one page of the newest square posts for a user, turning each JSON entry and its pictures
 * into SquareNewstInfo and WorkPic beans. getRequestUrl appends userid, start and fixed ui values
 * to the works address. onOk raises onStart, hideLoading raises onFinish, and both onError and
 * JSON failures raise onError. onDone parses the "data" object and raises onResult with the page
 * range.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareNewestTask extends BaseRequest {

    public interface SquareNewestListener {
        void onStart();

        void onResult(int start, int end, ArrayList<SquareNewstInfo> list);

        void onError();

        void onFinish();

    }

    private int userId;

    /**
     * Page offset sent in the request and echoed back as the result's start.
     */
    private int start;

    private SquareNewestListener squareListener;

    public SquareNewestTask(Context context, int userId, int start, SquareNewestListener squareListener) {
        super(context);
        this.userId = userId;
        this.start = start;
        this.squareListener = squareListener;

    }

    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) msg.obj;
        JSONObject json;

        int startPage = start;
        // end defaults to the requested start. A request at start 3 whose reply has no "end"
        // reports start 3 and end 3.
        int endPage = start;

        try {
            json = responseHolder.getJsonObject();

            if (json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");

                if (!jsonData.isNull("end")) {
                    endPage = jsonData.getInt("end");
                }

                String head = "";

                // The "head" value is read once from the page object and copied into every item
                // below.
                if (!jsonData.isNull("head")) {
                    head = jsonData.getString("head");
                }

                // This stays null when the page has no "data" array, and that null is passed to
                // onResult, so listeners must accept a null list.
                ArrayList<SquareNewstInfo> square = null;
                if (jsonData.has("data")) {
                    JSONArray jsonDataList = jsonData.getJSONArray("data");

                    square = new ArrayList<SquareNewstInfo>();

                    int length = jsonDataList.length();

                    // Items keep the order of the JSON array, and an empty array gives an empty,
                    // non-null list.
                    for (int index = 0; index < length; index++) {
                        JSONObject item = jsonDataList.getJSONObject(index);
                        SquareNewstInfo squareITem = new SquareNewstInfo();

                        // Each scalar field falls back to 0, 0L or "" when it is missing or JSON
                        // null. A value of the wrong type still throws and aborts the whole page.
                        squareITem.setId(item.isNull("id") ? 0 : item.getInt("id"));

                        squareITem.setThumb(item.isNull("thumb") ? "" : item.getString("thumb"));

                        squareITem.setPraise(item.isNull("praise") ? 0 : item.getInt("praise"));

                        squareITem.setAuthor(item.isNull("author") ? "" : item.getString("author"));

                        squareITem.setUserid(item.isNull("userid") ? 0 : item.getInt("userid"));

                        squareITem.setTime(item.isNull("time") ? 0L : item.getLong("time"));

                        squareITem.setHead(head);

                        squareITem.setContent(item.isNull("content") ? "" : item.getString("content"));

                        squareITem.setPraised(item.isNull("praised") ? 0 : item.getInt("praised"));

                        squareITem.setSrc_server_id(item.isNull("src_server_id") ? 0
                                : item.getInt("src_server_id"));

                        squareITem.setPage_count(item.isNull("page_count") ? 0 : item.getInt("page_count"));

                        squareITem.setDanmu_count(item.isNull("danmu_count") ? 0 : item.getInt("danmu_count"));

                        squareITem.setComment_num(item.isNull("comment_num") ? 0 : item.getInt("comment_num"));

                        squareITem.setShare_count(item.isNull("share_count") ? 0 : item.getInt("share_count"));

                        // Items built here come from the server reply, so they are marked as not
                        // local.
                        squareITem.setIsLocal(false);

                        // The work_pic setter is only called when the key exists, so without it
                        // the bean keeps its own default.
                        if (item.has("work_pic")) {
                            JSONArray work_picJson = item.getJSONArray("work_pic");
                            ArrayList<WorkPic> work_pic = new ArrayList<WorkPic>();
                            for (int j = 0; j < work_picJson.length(); j++) {
                                WorkPic pic = new WorkPic();
                                JSONObject work_picItem = work_picJson.getJSONObject(j);
                                pic.setId(work_picItem.isNull("id") ? 0 : work_picItem.getInt("id"));

                                pic.setPage(work_picItem.isNull("page") ? 0 : work_picItem.getInt("page"));

                                pic.setThumb(work_picItem.isNull("thumb") ? "" : work_picItem.getString("thumb"));

                                pic.setWork_id(work_picItem.isNull("work_id") ? 0 : work_picItem.getInt("work_id"));

                                pic.setSrc_server_id(work_picItem.isNull("src_server_id") ? 0
                                        : work_picItem.getInt("src_server_id"));

                                work_pic.add(pic);
                            }
                            squareITem.setWork_pic(work_pic);
                        }

                        square.add(squareITem);
                    }
                }
                if (squareListener != null) {
                    // The first range argument is the requested start, not a value read from the
                    // reply.
                    squareListener.onResult(start, endPage, square);
                }

            }
        } catch (JSONException e) {
            // JSON errors are printed and reported through onError. One malformed item drops the
            // whole page, and no result is delivered.
            e.printStackTrace();
            if (squareListener != null) {
                squareListener.onError();
            }
        }
    }

    @Override
    protected String getRequestUrl() throws ApiException {

        return sendRequest(
                AppUrls.PLAZA_MY_WORKS_URL + "&userid=" + userId + "&start=" + start + "&ui_id=0&ui=0");
    }

    @Override
    protected void onOk(Message msg) {
        super.onOk(msg);
        if (squareListener != null) {
            squareListener.onStart();
        }
    }

    /**
     * Listeners can get onError from this path or from the JSON catch in onDone, so one callback
     * covers both kinds of failure.
     */
    @Override
    protected void onError(Message msg) {
        super.onError(msg);
        if (squareListener != null) {
            squareListener.onError();
        }
    }

    /**
     * onFinish fires from hideLoading, separately from onResult and onError.
     */
    @Override
    protected void hideLoading() {
        super.hideLoading();

        if (squareListener != null) {
            squareListener.onFinish();
        }
    }
}
