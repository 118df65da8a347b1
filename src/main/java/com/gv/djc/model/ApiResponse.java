/*
 * Turns a JSON response text into a ResponseHolder that pairs a new ApiResponse with the parsed
 * JSONObject. parse copies the "code" and "msg" keys into the response and leaves the rest, such
 * as "data", in the holder's JSON for the caller. JSON failures are rethrown as ApiException.
 */
package com.gv.djc.model;

import android.util.Log;

import com.gv.app.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse{
	public static final String KEY_MSG = "msg";
	public static final String KEY_CODE = "code";
	public static final String KEY_DATA = "data";
	public static final int CODE_UNKNOWN = -1;
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_LEVEL_1 = 1;
	public static final int CODE_LEVEL_2 = 2;
	public static final int CODE_LEVEL_3 = 3;
	public static final int CODE_LEVEL_4 = 4;
	public static final int CODE_LEVEL_5 = 5;
	public static final int CODE_LEVEL_6 = 6;
	public static final int CODE_LEVEL_7 = 7;

	/**
	 * Defaults to 0, which equals CODE_SUCCESS, so isSuccess() is true until setCode runs. parse
	 * always sets the code on the responses it returns.
	 */
	int code;
	private String message="unknown";
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	/**
	 * Copies the current code and message into a new ApiError; getError makes the same call.
	 */
	public ApiError toResult() {
    	ApiError result = new ApiError();
    	result.setCode(code);
    	result.setMessage(message);
    	return result;
    }

	public ApiError getError() { return toResult(); }
	
	public static ResponseHolder parse(String string) throws ApiException{
		ResponseHolder holder = new ResponseHolder();
		holder.parseText(string);
		ApiResponse response = holder.getResponse();
		JSONObject json = null;
		try {
			json = holder.getJsonObject();
			int code = CODE_UNKNOWN;
			// When the text is null, json stays null. When a key is absent or JSON null, it is
			// skipped. In either case the code stays CODE_UNKNOWN and the message stays "unknown".
			if(json != null && !json.isNull(KEY_CODE)) {
				code = json.getInt(KEY_CODE);
			}
			response.setCode(code);
			Log.d("json", "code:"+code);
			if(json != null && !json.isNull(KEY_MSG)) {
				String msg = json.getString(KEY_MSG);
				response.setMessage(msg);
				Log.d("json", KEY_MSG+":"+msg);
			}
		} catch (JSONException e) {
			Log.e("json", string);
			e.printStackTrace();
			throw ApiException.wrapJson(e);
		}
		return holder;
	}

	public static class ResponseHolder {
			private ApiResponse response;
			private JSONObject json;
			
			/**
			 * newResponse runs first, so a response exists even if parseJson throws on malformed
			 * text. A null text leaves the JSON from an earlier parse in place until clear() is
			 * called.
			 */
			public void parseText(String text) throws ApiException{
				newResponse();
				parseJson(text);
			}
			
			public void clear() {
				response = null;
				json = null;
			}
			
			private ApiResponse newResponse() {
				response = new ApiResponse();
				return getResponse();
			}

			public ApiResponse getResponse() {
				return response;
			}
			
			private JSONObject parseJson(String string) throws ApiException {
				JSONObject json = null;
		    	if (string != null) {
		    		try {
		    			json = new JSONObject(string);
		    			this.json = json;
		    		} catch (JSONException e) {
		    			throw ApiException.wrapJson(e);
		    		}
		    	}
		    	return getJsonObject();
			}
			
			public JSONObject getJsonObject() {
				return json;
			}
	}
}
