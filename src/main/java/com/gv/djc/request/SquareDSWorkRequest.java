/*
 * Fetches one page of works for a given dsid, optionally filtered by search text, and passes them
 * to the inherited listener as a map. The constructors store the user id, dsid, paging offset and
 * ui name as parameters, plus the UTF-8 URL-encoded text for searches. getRequestUrl runs the
 * request against the works endpoint. onDone copies the paging and header fields of the reply's
 * "data" object into the map and adds the parsed SquareDSWork list under "list".
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareDSWorkRequest extends BaseRequest{

	public SquareDSWorkRequest(Context context, int userId, int dsid, int start , String ui) {
		super(context);
		setUserId(userId);
		putParam("dsid",dsid);
		putParam("start",start);
		putParam("ui",ui);
		putParam("ui_id",0);
	}
	
	public SquareDSWorkRequest(Context context, int userId, int dsid, int start , String ui, String search_content) {
		super(context);
		try {
			setUserId(userId);
			putParam("dsid",dsid);
			putParam("start",start);
			putParam("ui",ui);
			putParam("ui_id",0);
			// Encoding comes last, so all other parameters are already set if it throws.
			putParam("content",URLEncoder.encode(search_content,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder holder = (ResponseHolder) msg.obj;	
		try {
			JSONObject object = holder.getJsonObject();
			// The map keys are "dsid", "userid", "start", "end" and "head", with 0 or "" for
			// nulls, plus "list" when the inner array exists.
			Map<String, Object> map = new HashMap<String, Object>();
			// Without an outer "data" object the listener is not called at all.
			if(object.has("data")){ 
				JSONObject dObject = object.getJSONObject("data");
				map.put("dsid", dObject.isNull("dsid")?0:dObject.getInt("dsid"));
				map.put("userid", dObject.isNull("userid")?0:dObject.getInt("userid"));
				map.put("start", dObject.isNull("start")?0:dObject.getInt("start"));
				map.put("end", dObject.isNull("end")?0:dObject.getInt("end"));
				map.put("head", dObject.isNull("head")?"":dObject.getString("head"));
				// If the inner "data" array is missing, the listener still gets the map, just
				// without a "list" entry, so readers must check for it.
				if(dObject.has("data")){
			
			JSONArray jsonArray = dObject.getJSONArray("data");
			List<SquareDSWork> squareDSWorks = new ArrayList<SquareDSWork>();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				SquareDSWork squareDSWork = new SquareDSWork();
				squareDSWork.setId(jObject.isNull("id")?0:jObject.getInt("id"));
				squareDSWork.setUserid(jObject.isNull("userid")?0:jObject.getInt("userid"));
				squareDSWork.setAuthor(jObject.isNull("author")?"":jObject.getString("author"));
				squareDSWork.setPraise(jObject.isNull("praise")?"":jObject.getString("praise"));
				squareDSWork.setContent(jObject.isNull("content")?"":jObject.getString("content"));
				squareDSWork.setTime(jObject.isNull("time")?"":jObject.getString("time"));
				squareDSWork.setThumb(jObject.isNull("thumb")?"":jObject.getString("thumb"));
				squareDSWork.setPraised(jObject.isNull("praised")?0:jObject.getInt("praised"));
				squareDSWork.setComment_num(jObject.isNull("comment_num")?0:jObject.getInt("comment_num"));
				squareDSWork.setShare_count(jObject.isNull("share_count")?0:jObject.getInt("share_count"));
				squareDSWork.setPage_count(jObject.isNull("page_count")?0:jObject.getInt("page_count"));
				squareDSWork.setSrc_server_id(jObject.isNull("src_server_id")?0:jObject.getInt("src_server_id"));
				// A work without "work_pic" never has setWork_pic called, so its picture list
				// keeps whatever SquareDSWork starts with. An empty array sets an empty list.
				if (jObject.has("work_pic")) {
					JSONArray p_array= jObject.getJSONArray("work_pic");
					ArrayList<WorkPic> p = new ArrayList<WorkPic>();
					int p_len = p_array.length();
					for (int j = 0; j < p_len; j++) {
						JSONObject p_object = p_array.getJSONObject(j);
						WorkPic workPic = new WorkPic();
						workPic.setId(p_object.isNull("id")?0:p_object.getInt("id"));
						workPic.setPage(p_object.isNull("page")?0:p_object.getInt("page"));
						workPic.setThumb(p_object.isNull("thumb")?"":p_object.getString("thumb"));
						workPic.setWork_id(p_object.isNull("work_id")?0:p_object.getInt("work_id"));
						workPic.setSrc_server_id(p_object.isNull("src_server_id")?0:p_object.getInt("src_server_id"));
						p.add(workPic);
					}
					squareDSWork.setWork_pic(p);
				}
				squareDSWorks.add(squareDSWork);
				}
			
				map.put("list", squareDSWorks);
				}

				if (listener != null)
					listener.onResult(map, params, files);
			}

		} catch (JSONException e) {
			// Any malformed field aborts the whole page, and the listener is not called.
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		setUrl(AppUrls.PLAZA_DS_WORKS_URL);
		return super.executeRequest();
	}

}
