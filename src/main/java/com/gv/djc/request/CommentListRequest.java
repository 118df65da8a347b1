/*
 * Loads a list of AdItem from MAIN_ADVERTISE_URL for a user and type and reports it to
 * CommentListListener. For TYPE_FIRST and TYPE_FOURTH, onDone first passes the raw JSON text to
 * reportStatus with a code chosen by the current language. onOk skips the base success handling
 * only for TYPE_FIRST. Both onOk and onError then call onFinished.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.AdItem;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest extends BaseRequest {
	protected int userId;
	protected CommentListListener listener;
	protected int type;
	
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;
	public static final int TYPE_FOURTH = 3;
	/**
	 * Captured in the constructor, but the language is read from it in onDone. The code therefore
	 * follows the language in effect when the response arrives.
	 */
	private final AppContext appContext;
	
	public CommentListRequest(Context context, int userId, int type, CommentListListener listener) {
		super(context);
		this.userId = userId;
		this.listener = listener;
		this.type = type;
		this.appContext = AppUtils.getAppContext(context);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder response = (ResponseHolder) msg.obj;
		
		int lang = appContext.getLanguageType();
		
		try {
			JSONObject jsonObj = response.getJsonObject();
			
			if (type == TYPE_FIRST)
			{
				// TYPE_FIRST reports code 1 for language 1 and 100 otherwise. TYPE_FOURTH reports
				// 13 and 113 in the same way. TYPE_SECOND and TYPE_THIRD report nothing.
				switch (lang)
	            {
	                case 1: this.reportStatus(1, jsonObj.toString()); break;
	                case 2: this.reportStatus(100, jsonObj.toString()); break;
	                default: this.reportStatus(100, jsonObj.toString()); break;
	            }
				
			}
			else if (type == TYPE_FOURTH)
			{
				switch (lang)
	            {
	                case 1: this.reportStatus(13, jsonObj.toString()); break;
	                case 2: this.reportStatus(113, jsonObj.toString()); break;
	                default: this.reportStatus(113, jsonObj.toString()); break;
	            }
			}
			
			// onLoaded is called only when data exists and every item parses. A JSONException
			// anywhere skips it.
			if (jsonObj.has("data"))
			{
				JSONArray array = jsonObj.getJSONArray("data");
								
				List<AdItem> list = new ArrayList<AdItem>();
				
				for (int i = 0, l = array.length(); i < l; i++)
				{
					JSONObject item = array.getJSONObject(i);
					AdItem adItem = new AdItem();
					adItem.fromJson(item);
					list.add(adItem);
				}
				
				if (listener != null)
				{
					listener.onLoaded(list, type);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.MAIN_ADVERTISE_URL;
        
        // For example, userId 7 and type 2 append "&userid=7&type=2&ui_id=0&ui=0" to the base URL.
        url += "&userid=" + userId + "&type=" + type + "&ui_id=0&ui=0";
        
        return sendRequest(url);
	}

	@Override
	protected String parseResponse(String content, Message msg) throws ApiException {
		return parseJsonResponse(content, msg);
	}
	
	@Override
	protected void onOk(Message msg) {
		// The base onOk runs for every type except TYPE_FIRST.
		if (type != TYPE_FIRST)
		{
			super.onOk(msg);
		}
		
		if (listener != null) {
			listener.onFinished();
		}
	}
	
	@Override
	protected void onError(Message msg) {
		super.onError(msg);
		
		// Runs after the base error handling, so the listener hears onFinished on both the success
		// and the error path.
		if (listener != null) {
			listener.onFinished();
		}
	}
	
	public interface CommentListListener {
		public void onLoaded(List<AdItem> list, int type);
		public void onFinished();
	}
}
