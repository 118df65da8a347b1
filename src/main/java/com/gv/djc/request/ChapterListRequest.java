/*
 * Requests one page of entries for a user from MATRIALS_URL, beginning at a start offset. onDone
 * parses data.data into ContentDetail objects and reports them to ChapterListListener, together
 * with the requested start and the end value the server returns. getRequestUrl builds the query
 * and sends it, and parseResponse delegates to parseJsonResponse.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ContentDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListRequest extends BaseRequest {
	private int userId;
	/**
	 * Sent as the start query parameter and also echoed back in onLoaded, so the caller can match
	 * a response to the page it asked for.
	 */
	private int start;
	private ChapterListListener listener;

	public ChapterListRequest(Context context, int userId, int start,
			ChapterListListener listener) {
		super(context);
		this.userId = userId;
		this.start = start;
		this.listener = listener;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder response = (ResponseHolder) msg.obj;
		try {
			JSONObject jsonObj = response.getJsonObject();

			// Every path that reaches the listener overwrites this from the response first, so the
			// initial value of start never reaches onLoaded.
			int end = start;
			if (jsonObj.has("data")) {
				JSONObject obj = jsonObj.getJSONObject("data");

				// end is read as a string and then parsed, and a null end becomes 0. A non-numeric
				// string throws NumberFormatException, which the JSONException catch does not
				// handle.
				end = Integer.parseInt(obj.isNull("end") ? "0" : obj
						.getString("end"));

				// Stays null when the outer data object lacks an inner data key, so onLoaded can
				// receive null together with a valid end.
				List<ContentDetail> list = null;
				if (obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<ContentDetail>();
					for (int i = 0, l = array.length(); i < l; i++) {
						JSONObject item = array.getJSONObject(i);
						ContentDetail detail = new ContentDetail();

						// Each key is copied into the setter shown beside it, and a missing or
						// null key becomes an empty string.
						detail.setTitle(item.isNull("id") ? "" : item
								.getString("id"));
						detail.setAuthor(item.isNull("bookid") ? "" : item
								.getString("bookid"));
						detail.setSummary(item.isNull("title") ? "" : item
								.getString("title"));
						detail.setReleaseDate(item.isNull("thumb") ? "" : item
								.getString("thumb"));
						detail.setRegion(item.isNull("description") ? "" : item
								.getString("description"));
						detail.setGenre(item.isNull("author") ? "" : item
								.getString("author"));
						detail.setPlayUrl(item.isNull("gx_type") ? "" : item
								.getString("gx_type"));
						detail.setShareUrl(item.isNull("updatetime") ? ""
								: item.getString("updatetime"));
						detail.setImageUrl(item.isNull("update_chapter_name") ? ""
								: item.getString("update_chapter_name"));
						detail.setExtra(item.isNull("views") ? "" : item
								.getString("views"));

						list.add(detail);
					}
				}
				if (listener != null) {
					listener.onLoaded(start, end, list);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The parameters begin with "&" rather than "?", and ui_id and ui are always 0. For
		// example, userId 7 and start 20 append "&userid=7&start=20&ui_id=0&ui=0".
		return sendRequest(AppUrls.MATRIALS_URL + "&userid=" + userId
				+ "&start=" + start + "&ui_id=0&ui=0");
	}

	@Override
	protected String parseResponse(String content, Message msg)
			throws ApiException {
		return parseJsonResponse(content, msg);
	}

	public interface ChapterListListener {
		/**
		 * start is the constructor value, end is the server value (0 when null), and list may be
		 * null.
		 */
		public void onLoaded(int start, int end, List<ContentDetail> list);
	}

}
