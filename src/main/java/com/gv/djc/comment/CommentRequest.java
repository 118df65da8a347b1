/*
 * Sends one paged comment-list request as soon as it is constructed and reports back through
 * CommentCallback. execute builds an HttpRequest2 from url and params, and its anonymous
 * HttpCallback delegates parsing to parseResponse. parseResponse turns the JSON body into a
 * TaskInfo list and stores the paging bounds and comment count in fields. onSuccess then passes
 * those stored fields to onLoaded, so the two methods share state through this object. pause and
 * resume act on the RequestHelper passed in, not on this request alone.
 */
package com.gv.djc.comment;

import android.content.Context;

import com.b.a.a.a.HttpCallback;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequest {
	/**
	 * Paging bounds read from the response's data object; they are 0 until a response is parsed
	 * and are overwritten by each later one.
	 */
	private int startIndex;
	private int endIndex;
	private int total;
	private int limit = 0;
	private Context context;
	private RequestHelper client;
	private Map<String, Object> params;
	private Type type;
	private String url;
	private boolean useSession;
	/**
	 * Read from data.comment_num and reported as the last argument of onLoaded.
	 */
	private int commentCount = 0;
	/**
	 * onLoaded gets the parse result with the stored fields, onResult gets the ApiErrorInfo of a
	 * failed call, and onError gets the ResponseInfo given at finish.
	 */
	public interface CommentCallback {
		void onError(ResponseInfo e);
		void onResult(ApiErrorInfo i);
		void onLoaded(Object obj, int startIndex, int endIndex, int total,
				int commentCount);
	}
	private CommentCallback callback;
	
	

	public CommentRequest(RequestHelper client, Context context, String url,
			Map<String, Object> params, Type type, boolean useSession,
			CommentCallback callback) {
		super();
		this.client = client;
		this.context = context;
		this.url = url;
		this.params = params;
		this.type = type;
		this.useSession = useSession;
		this.callback = callback;
		// The request is sent here, so a later setLimit cannot affect it; calling execute again
		// sends a second request with the same url and params.
		execute();
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void execute() {
		com.b.a.a.a.HttpRequest2 request = new com.b.a.a.a.HttpRequest2(context, true);
		if (useSession) {
			request.enableLoading();
		}
		request.setUrl(url);
		// params must be non-null; each entry becomes one request parameter.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			request.addParam(entry.getKey(), entry.getValue());
		}
		HttpCallback httpCallback = new HttpCallback() {

			@Override
			protected ApiErrorInfo onParse(String result, ApiErrorInfo r)
					throws Exception {
				return parseResponse(result, r);
			}

			@Override
			public void onStart(ResponseInfo e) {
			}

			@Override
			public void onSuccess(Object obj, ResponseInfo e) {
				if (callback != null)
					callback.onLoaded(obj, startIndex, endIndex, total, commentCount);
			}

			@Override
			public void onFailure(ApiErrorInfo r, ResponseInfo e) {
				if (callback != null)
					callback.onResult(r);
			}

			@Override
			public void onError(ApiErrorInfo r, ResponseInfo e, Exception ex) {
				// An exception is only printed here; the callback learns of the end of the call
				// through onFinish instead.
				if (ex != null) {
					System.out.println("-------------------e:" + ex);
				}
			}

			@Override
			public void onFinish(boolean cancelled, ResponseInfo e) {
				if (callback != null)
					callback.onError(e);
			}
		};
		client.execute(request, httpCallback);
	}

	public void pause() {
		if (client != null) {
			// client.d() of the library: callers invoke this right after sending and never resume,
			// so it starts the client's queue rather than holding every later result.
			client.start();
		}
	}

	public void resume() {
		if (client != null) {
			client.resume();
		}
	}

	/**
	 * Returns null when the body has no "data" key or a JSONException is thrown, so one malformed
	 * item drops the whole page; other exceptions, such as one from a null i, propagate. For data
	 * {start:0,end:19,total:57,comment_num:60,...} it stores 0, 19, 57 and 60 before reading
	 * items, and those fields keep their values even if an item then fails.
	 */
	public ApiErrorInfo parseResponse(String jsonstr, ApiErrorInfo i) {
		ApiErrorInfo r = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.has("data")) {
				JSONObject c = jsonObj.getJSONObject("data");
				endIndex = c.isNull("end") ? 0 : c.getInt("end");
				startIndex = c.isNull("start") ? 0 : c.getInt("start");
				total = c.isNull("total") ? 0 : c.getInt("total");
				commentCount = c.isNull("comment_num") ? 0 : c.getInt("comment_num");
				// One page-level "praised" value is copied into every item's praised field.
				int praised = c.isNull("praised") ? 0 : c.getInt("praised");
				List<TaskInfo> list = new ArrayList<TaskInfo>();
				if (c.has("data")) {
					JSONArray chapterlist = c.getJSONArray("data");
					int size = chapterlist.length();
					for (int index = 0; index < size; index++) {
						JSONObject chapterobj = chapterlist.getJSONObject(index);
						TaskInfo chapterTaskInfo = new TaskInfo();
						
						chapterTaskInfo.setPraised(praised);
						
						
						// Items whose id is missing, null or below 1 are dropped, e.g. ids 5, 0, 7
						// yield two items.
						int id = chapterobj.isNull("id") ? 0: chapterobj.getInt("id");
						if (id < 1) continue; //跳过无效id
						chapterTaskInfo.setId(id);
						chapterTaskInfo.setUserId(chapterobj.isNull("userid") ? 0 : chapterobj.getInt("userid"));//评论者uid
						chapterTaskInfo.setFloorId(chapterobj.isNull("floor_id") ? 0 : chapterobj.getInt("floor_id"));
						chapterTaskInfo.setUserType(chapterobj.isNull("user_type") ? 0: chapterobj.getInt("user_type"));
						chapterTaskInfo.setUserName(chapterobj.isNull("username") ? "": chapterobj.getString("username"));
						chapterTaskInfo.setCreatedAt(chapterobj.isNull("creat_at") ? 0: chapterobj.getLong("creat_at"));
						String cont = chapterobj.isNull("content") ? "" : chapterobj.getString("content");
						// Content is stored URL-decoded; the raw string is not kept.
						chapterTaskInfo.setContent(StringUtils.urlDecode(cont));
						(chapterTaskInfo).setReplyCount(
								chapterobj.isNull("reply_count") ? 0 : chapterobj.getInt("reply_count"));//回复数
						chapterTaskInfo.setAvatarUrl(chapterobj.isNull("head") ? "" : chapterobj.getString("head"));
						chapterTaskInfo.setVip(chapterobj.isNull("vip")? 0: chapterobj.getInt("vip"));
						chapterTaskInfo.setBookId(chapterobj.isNull("bookid") ? 0: chapterobj.getInt("bookid"));
						chapterTaskInfo.setMessageId(
								chapterobj.isNull("mes_id") ? 0 : chapterobj.getInt("mes_id"));
						chapterTaskInfo.setReplyDeleted(
								chapterobj.isNull("is_reply_del") ? 0: chapterobj.getInt("is_reply_del"));
						chapterTaskInfo.setReplyToId(
								chapterobj.isNull("reply") ? 0 : chapterobj.getInt("reply"));
						
						(chapterTaskInfo).setSupportCount(
								chapterobj.isNull("support") ? 0 : chapterobj.getInt("support"));//赞
						
						// reply_data fills the reply fields; when it is absent or null those
						// fields keep TaskInfo's defaults, and a present value that is not an
						// object throws JSONException and voids the page.
						JSONObject reply_data = chapterobj.isNull("reply_data") ? null : chapterobj.getJSONObject("reply_data");
						if (reply_data != null) {
							chapterTaskInfo.setReplyId(
									reply_data.isNull("id") ? 0 : reply_data.getInt("id"));
							chapterTaskInfo.setReplyUserId(
									reply_data.isNull("userid") ? 0 : reply_data.getInt("userid"));//回复者id
							chapterTaskInfo.setReplyFloorId(reply_data.isNull("floor_id") ? 0: reply_data.getInt("floor_id"));
							chapterTaskInfo.setReplyUserType(reply_data.isNull("user_type") ? 0 : reply_data.getInt("user_type"));
							chapterTaskInfo.setReplyUserName(reply_data.isNull("username") ? "" : reply_data.getString("username"));//回复人昵称
							chapterTaskInfo.setReplyCreatedAt(reply_data.isNull("creat_at") ? 0 : reply_data.getLong("creat_at"));
							chapterTaskInfo.setReplyContent(StringUtils.urlDecode(reply_data.isNull("content") ? "" : reply_data.getString("content")));
							chapterTaskInfo.setReplyReplyCount(reply_data.isNull("reply_count") ? 0 : reply_data.getInt("reply_count"));
							chapterTaskInfo.setReplyAvatarUrl(reply_data.isNull("head") ? "" : reply_data.getString("head"));
							chapterTaskInfo.setReplyVip(reply_data.isNull("vip") ? 0 : reply_data.getInt("vip"));
							chapterTaskInfo.setReplyBookId(reply_data.isNull("bookid") ? 0 : reply_data.getInt("bookid"));
						}
						list.add(chapterTaskInfo);

					}

				}
				// The result exists only when the outer data object does; it copies the caller's
				// extra and sets the list as data with code 0, even when the inner array is
				// missing and the list is empty.
				r = new ApiErrorInfo();
				r.setExtra(i.getExtra());
				r.setData(list);
				r.setCode(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return r;

	}

	                                    
}
