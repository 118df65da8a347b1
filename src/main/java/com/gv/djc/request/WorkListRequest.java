/*
 * Loads one page of books for a list type chosen by the caller and hands them to a
 * WorkListListener. getRequestUrl sends the user id, the type and the paging offset as query
 * parameters on the recommend URL. onDone first reports the raw reply under a status code picked
 * from the app language and the type. It then parses data.data into Book2 objects, keeps at most
 * pageSize of them, and calls onLoaded with the request's own start, type and user id plus the
 * reply's end value.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkListRequest extends BaseRequest {

	/**
	 * List types sent as the "type" parameter. Only 1, 18, 20, 21, 22, 23, 27 and 28 have a status
	 * code in onDone.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_18 = 18;
	public static final int TYPE_19 = 19;
	public static final int TYPE_20 = 20;
	public static final int TYPE_21 = 21;
	public static final int TYPE_22 = 22;
	public static final int TYPE_23 = 23;
	public static final int TYPE_24 = 24;
	public static final int TYPE_25 = 25;
	public static final int TYPE_26 = 26;
	public static final int TYPE_27 = 27;
	public static final int TYPE_28 = 28;
    protected int type;
	protected int userId;
	private int pageSize;
	protected WorkListListener workListListener;
    protected int start;
	/**
	 * Fetched once in the constructor so that onDone can read the language setting when the reply
	 * arrives.
	 */
	private final AppContext appContext;
	public WorkListRequest(Context context, int userId, int start, int type,
			int pageSize, WorkListListener workListListener) {
		super(context);
		this.userId = userId;
		this.type = type;
		this.workListListener = workListListener;
		this.pageSize = pageSize;
        this.start=start;
        this.appContext=AppUtils.getAppContext(context);
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		return sendRequest(AppUrls.MAIN_RECOMMEND_URL + "&userid="
				+ this.userId + "&type=" + this.type + "&start=" + this.start
                + "&ui=0" + "&ui_id=0");
	}

	@Override
	protected String parseResponse(String responseText, Message msg)
			throws ApiException {
		return parseJsonResponse(responseText, msg);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder holder = (ResponseHolder) msg.obj;
        int languageId=appContext.getLanguageType();
		try {
			JSONObject json = holder.getJsonObject();
            int statusCode=0;
            // the reported status code depends on the language setting and the list type
            if (languageId==1) {
                switch (type){
                    case WorkListRequest.TYPE_1:
                        statusCode=2;
                        break;
                    case WorkListRequest.TYPE_18:
                        statusCode=4;
                        break;
                    case WorkListRequest.TYPE_20:
                        statusCode=3;
                        break;
                    case WorkListRequest.TYPE_21:
                        statusCode=9;
                        break;
                    case WorkListRequest.TYPE_22:
                        statusCode=10;
                        break;
                    case WorkListRequest.TYPE_23:
                        statusCode=11;
                        break;
                    case WorkListRequest.TYPE_27:
                        statusCode=15;
                        break;
                    case WorkListRequest.TYPE_28:
                        statusCode=16;
                        break;
                }
            }else {
                // Any other language uses the same codes plus 100, so TYPE_20 reports 103 instead
                // of 3.
                switch (type){
                    case WorkListRequest.TYPE_1:
                        statusCode=102;
                        break;
                    case WorkListRequest.TYPE_18:
                        statusCode=104;
                        break;
                    case WorkListRequest.TYPE_20:
                        statusCode=103;
                        break;
                    case WorkListRequest.TYPE_21:
                        statusCode=109;
                        break;
                    case WorkListRequest.TYPE_22:
                        statusCode=110;
                        break;
                    case WorkListRequest.TYPE_23:
                        statusCode=111;
                        break;
                    case WorkListRequest.TYPE_27:
                        statusCode=115;
                        break;
                    case WorkListRequest.TYPE_28:
                        statusCode=116;
                        break;
                }
            }
            // Types 19, 24, 25 and 26, and any other unlisted type, leave the code at 0, so
            // nothing is reported.
            if (statusCode!=0) {
                reportStatus(statusCode,json.toString());
            }
            if (json.has("data")) {
                json = json.getJSONObject("data");
                // The reply's end value is passed through unchanged, and a null end becomes 0.
                int end = json.isNull("end") ? 0 : json.getInt("end");
                if (json.has("data")) {
                    JSONArray array = json.getJSONArray("data");
                    List<Book2> list = new ArrayList<Book2>();
                    int size = array.length();
                    // pageSize caps the page. With 30 entries and a pageSize of 20 only the first
                    // 20 are kept, and a pageSize of 0 or less delivers an empty list.
                    for (int i = 0; i < size && i < this.pageSize; i++) {
                        JSONObject jso = array.getJSONObject(i);
                        Book2 book = new Book2();
                        Book2.fillBook(book, jso);
                        list.add(book);
                    }
                    // onLoaded runs only when both data and data.data exist. Otherwise no callback
                    // fires from onDone.
                    if (workListListener != null)
                        workListListener.onLoaded(list, this.start, end, this.userId, this.type);
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cleared after the try block, so this happens even when parsing throws.
		holder.clear();
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		// onFailed fires each time hideLoading runs. When that happens is decided by BaseRequest,
		// not by onError here.
		if (workListListener != null)
			workListListener.onFailed();
	}

	/**
	 * The start, userId and type passed to onLoaded come from the request, not the reply, so a
	 * listener can match a page to the call that asked for it.
	 */
	public interface WorkListListener {
		public void onLoaded(List<Book2> list, int start, int end, int userId, int type);

		public void onFailed();
	}
}
