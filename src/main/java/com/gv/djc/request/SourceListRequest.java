/*
 * Requests the list of source servers and builds one PlazaServer per entry. Each server is keyed
 * by its src_id as a string. Non-zero ids are also cached in the shared AppUrls.PLAZA_SERVERS map,
 * and the full map goes to the base listener with the base params and files.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.PlazaServer;
import com.gv.djc.util.BaseRequest;

/**
 * 	获取广场服务器请求
 */
public class SourceListRequest extends BaseRequest{

	public SourceListRequest(Context context, int userId, int isAll, String ui) {
		super(context);
		setUserId(userId);
		
		// Values are stored as base params for executeRequest to send; src_server_id and ui_id are
		// always 0.
		putParam("src_server_id", 0);
		putParam("is_all", isAll);
		putParam("ui", ui);
		putParam("ui_id", 0);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		try {
			JSONObject json = holder.getJsonObject();
			// The map is created before the "data" check, so the listener receives an empty map
			// when "data" is missing.
			HashMap<String, PlazaServer> result = new HashMap<String, PlazaServer>();
			if (json.has("data")) {
					JSONArray array = json.getJSONArray("data");
					int counts = array.length();
					for (int i = 0; i < counts; i++) {
						PlazaServer server = new PlazaServer();
						JSONObject item = array.getJSONObject(i);
						server.setOutUrl(item.isNull("out") ? "" : item.getString("out"));
						// A server is enabled only when "out" is present and not null; otherwise
						// its out URL is empty.
						server.setEnabled(!item.isNull("out"));
						server.setCdnUrl(item.isNull("cdn") ? "" : item.getString("cdn"));
						int k = item.isNull("src_id") ? 0 : item.getInt("src_id");
						server.setSrcId(k);
						
						// Later entries with the same src_id replace earlier ones, and every entry
						// without a src_id lands under key "0".
						result.put(String.valueOf(k), server);
						// An id of 0 is kept in the returned map but never cached.
						if(k != 0){
							//缓存结果
							AppUrls.PLAZA_SERVERS.put(String.valueOf(k), server);
						}
					}
			}
			if (listener != null) {
				listener.onResult(result, params, files);
			}
		} catch (JSONException e) {
			// On a JSON error the listener is not called.
			e.printStackTrace();
		}
	}
	
	@Override
	protected String getRequestUrl() throws ApiException {
		// The URL must be set before executeRequest builds and sends the request.
		setUrl(AppUrls.PLAZA_SRC_SERVER_URL);
		return super.executeRequest();
	}
}
