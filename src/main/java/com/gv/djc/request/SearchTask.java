/*
 * Request task that runs one paged keyword search against FILTER_URL and passes the results to a
 * SearchCallback. getRequestUrl builds a GET query from the type, the URL-encoded keyword, the
 * start offset and a click flag. onDone then calls onPageStart, turns each item of data.data into
 * a Book2, and calls onResults. onFinish is tied to hideLoading, which onOk calls directly.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.util.BaseRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends BaseRequest {

	private SearchCallback callback;
	private int start;
	private int type;
	private String keyword;
	private boolean clickOnly;

	public interface SearchCallback {
		void onPageStart(int start);
		void onResults(int start, List<Book2> books, int maxPage);
        void onFinish();
		void onError();
	}

	public SearchTask(Context context, int start, int type, String keyword, SearchCallback listener, boolean clickStatistics) {
		super(context, true);

		this.start = start;
		// A null keyword fails here with a NullPointerException.
		this.keyword = new String(keyword);
		this.callback = listener;
		this.type = type;
		this.clickOnly = clickStatistics;
	}

	@Override
	protected void onOk(Message msg) {

		// Hides the loading state directly instead of calling super.onOk, which also fires
		// onFinish, and then reports onError.
		hideLoading();
		if (callback != null) {
			callback.onError();
		}
	}

	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		if (callback != null) {
			callback.onError();
		}
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		JSONObject json = null;
		try {
			json = holder.getJsonObject();
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

				if (callback != null) {
					callback.onPageStart(start);
				}

				// A missing or null end counts as 0, and that value is passed to onResults as
				// maxPage.
				int maxStart = data.isNull("end") ? 0 : data.getInt("end");

                // getJSONArray throws when data.data is missing. The catch block then skips
                // onResults, although onPageStart has already run.
                JSONArray array = data.getJSONArray("data");

                int count = array.length();
                JSONObject item;
                Book2 bs;
                List<Book2> retList = new ArrayList<Book2>();
                for (int i = 0; i < count; i++) {
                    item = array.getJSONObject(i);
                    bs = new Book2();
                    bs.fromJson(item);
                    retList.add(bs);
                }
                if (callback != null) {
                    callback.onResults(start, retList, maxStart);
                }
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		holder.clear();
	}

    @Override
    protected void hideLoading() {
        super.hideLoading();
        if (callback != null) {
            callback.onFinish();
        }
    }

	@Override
	protected String getRequestUrl() throws ApiException {

		String url = AppUrls.FILTER_URL;
		try {
			// The keyword is URL-encoded as UTF-8, so "a b" becomes a+b; the other values are
			// numbers. Example: type 2, start 20 and click on give
			// ?type=2&str=a+b&start=20&click=1.
			String kw = URLEncoder.encode(keyword, "UTF-8");
			int click = clickOnly ? 1 : 0;
			url = sendRequest(new StringBuilder(url).append("?type=").append(type)
                    .append("&str=").append(kw)
					.append("&start=").append(start)
					.append("&click=").append(click).toString());

		} catch (Exception e) {
			// ApiExceptions pass through unchanged; anything else, such as an encoding failure, is
			// wrapped.
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
		}
		return url;
	}

	@Override
	protected String parseResponse(String text, Message msg) throws ApiException {

		return super.parseJsonResponse(text, msg);
	}
}
