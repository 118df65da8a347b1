/*
 * Fetches one page of hot users, optionally filtered by search text, and turns the JSON reply into
 * SquareGod objects. The constructors put the user id, the paging offset and any search text into
 * the base request's parameters. getRequestUrl runs the request against the hot-user endpoint, and
 * onDone parses the reply and passes the list to the inherited listener.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.bean.SquareGod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodListRequest extends BaseRequest{

	/**
	 * Used only by onDone, to load the empty-page message for the toast.
	 */
	private Context context;

	public GodListRequest(Context context, int user_id, int start) {
		super(context);
		this.context = context;
		setUserId(user_id);
		putParam("start",start);
		
	}
	
	public GodListRequest(Context context, int user_id, int start, String search_content) {
		super(context);
		try {
			this.context = context;
			setUserId(user_id);
			putParam("start",start);
			// The search text is URL-encoded as UTF-8 first, so "a b" is sent as "a+b".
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
			// Without a "data" key the listener is never called. An empty array instead shows a
			// toast and still delivers an empty list.
			if(!object.has("data")){
				return;
			}
			JSONArray jsonArray = object.getJSONArray("data");
			int len = jsonArray.length();
			List<SquareGod> squareGods = new ArrayList<SquareGod>();
			if(len==0){
				AppUtils.showToast(context, context.getString(R.string.no_more_data), Toast.LENGTH_LONG);
			}
			for (int i = 0; i < len; i++) {
				SquareGod god = new SquareGod();
				JSONObject zObject = jsonArray.getJSONObject(i);
				god.setId(zObject.isNull("id")?0:zObject.getInt("id"));
				god.setUserid(zObject.isNull("userid")?0:zObject.getInt("userid"));
				god.setNickname(zObject.isNull("nickname")?"":zObject.getString("nickname"));
				god.setWork_num(zObject.isNull("work_num")?0:zObject.getInt("work_num"));
				// Read with no null check, so a missing "attr" throws and ends parsing before the
				// listener runs.
				String  attr_array =zObject.getString("attr");
				
				// An empty string or "[]" means no attributes. Any other text is parsed as a JSON
				// object whose values, not its keys, become the list, with null values turned into
				// "".
				if(attr_array.equals("")||attr_array.equals("[]")){
						god.setAttr(new ArrayList<String>());
					}else{
						JSONObject combAttr=new JSONObject(attr_array);
						Iterator it = combAttr.keys();
						ArrayList<String> arrayList =new ArrayList<String>();
						while(it.hasNext()){
						    Object key= it.next();  
						    arrayList.add(combAttr.isNull((String)key)?"":combAttr.getString((String)key));
						}
						god.setAttr(arrayList);
					}
				god.setHead(zObject.isNull("head")?"":zObject.getString("head"));
				squareGods.add(god);
				}
			if (listener != null) 
				listener.onResult(squareGods, params, files);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		setUrl(AppUrls.PLAZA_HOT_USER_LIST_URL);
		return super.executeRequest();
	}
}
