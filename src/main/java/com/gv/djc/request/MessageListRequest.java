/*
 * Pages through entries from ADVICE_REPLY_NEW_URL for a user, a target and a type. The user id and
 * start id are kept in the StorageRequest bundle and read back when the URL is built. onDone turns
 * data.data into ChapterInfo2 objects and reports them to MessageListListener with the server's
 * end as the next start. onOk, onError and the JSONException path all call onFinished without a
 * null check, so a listener is required.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.StringUtils;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ChapterInfo2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends StorageRequest {
	protected int beginId;
	protected MessageListListener listener;
	
	private int targetId;
	private int type;
	
	public static final String KEY_USER_ID = "userid";
	public static final String KEY_BEGIN_ID = "beginId";
	
	public MessageListRequest(Context context, int userId, int targetId, int beginId, int type, MessageListListener listener) {
		super(context);
		// getRequestUrl reads the user id and start from the bundle under these keys, not from
		// fields. The bundle must therefore hold them before the URL is built.
		super.getBundle().putInt(KEY_USER_ID, userId);
		super.getBundle().putInt(KEY_BEGIN_ID, beginId);
		this.listener = listener;
		this.beginId = beginId;
		this.type = type;
		this.targetId = targetId;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder response = (ResponseHolder) msg.obj;
		try {
			JSONObject jsonObj = response.getJsonObject();
			
			if (jsonObj.has("data"))
			{
				JSONObject obj = jsonObj.getJSONObject("data");
				if (obj.has("data"))
				{
					List<ChapterInfo2> list = new ArrayList<ChapterInfo2>();
					// The next start comes from end, and it is passed to onLoaded even when the
					// data string is empty. A missing or non-numeric end throws and leads to
					// onFinished instead.
					int beginId = obj.getInt("end");
					// The server may send an empty string in place of an array. That case delivers
					// an empty list rather than skipping the callback.
					if (!"".equals(obj.getString("data")))
					{
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0, l = array.length(); i < l; i++)
						{
							JSONObject item = array.getJSONObject(i);
							ChapterInfo2 chapterInfo = new ChapterInfo2();
							chapterInfo.setChapterId(item.isNull("id") ? 0 : item.getInt("id"));
							chapterInfo.setBookId(item.isNull("userid") ? 0 : item.getInt("userid"));
							// content is URL-decoded (a null becomes an empty string) and then
							// passed through the inherited getValue before it is stored.
							chapterInfo.setChapterPath(getValue(StringUtils.urlDecode(item.isNull("content") ? "" : item.getString("content"))));
							chapterInfo.setReadFlag(item.isNull("opid") ? 0 : item.getInt("opid"));
							chapterInfo.setUpdateTime(item.isNull("time") ? 0 : item.getLong("time"));
							
							list.add(chapterInfo);
						}
					}
					
					if (listener != null)
					{
						listener.onLoaded(beginId, list);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike onLoaded, this call has no null check.
			listener.onFinished();
		}
		
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		int userId = getBundle().getInt(KEY_USER_ID);
		int startId = getBundle().getInt(KEY_BEGIN_ID);
		
		String url = AppUrls.ADVICE_REPLY_NEW_URL;
		
		// For example, userId 3, start 0, targetId 9 and type 1 give
		// "?userid=3&start=0&targetid=9&type=1".
		url += "?userid=" + userId + "&start=" + startId + "&targetid=" + targetId + "&type=" + type;
		
		return sendRequest(url);
	}

	@Override
	protected String parseResponse(String content, Message msg)
			throws ApiException {
		return parseJsonResponse(content, msg);
	}

	@Override
	protected void onOk(Message msg){
		super.onOk(msg);
		listener.onFinished();
	}
	
	@Override
	protected void onError(Message msg){
		super.onError(msg);
		listener.onFinished();
	}
	
	public interface MessageListListener {
		public void onLoaded(int beginId, List<ChapterInfo2> list);
		public void onFinished();
	}
}
