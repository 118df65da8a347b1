/*
 * Fetches a flat data array of CategoryNode entries from CITY_LIST_URL and rebuilds it into a
 * tree. Only the top-level nodes are handed to the inherited listener's onResult. getRequestUrl
 * sets the URL and runs the inherited executeRequest.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.CategoryNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListRequest extends BaseRequest {

	public FavoriteListRequest(Context context, int userId) {
		super(context, true);
		this.setUserId(userId);
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		ResponseHolder response = (ResponseHolder) msg.obj;
		try {
			JSONObject obj = response.getJsonObject();
			if (obj.has("data")) 
			{
				JSONArray array = obj.getJSONArray("data");
				int size = array.length();
				
				// Only nodes that did not attach to a parent are stored in this map. Nodes
				// attached as children are absent, so their own children cannot find them.
				Map<Integer, CategoryNode> classMap = new HashMap<Integer, CategoryNode>();
				List<CategoryNode> list = new ArrayList<CategoryNode>();
				
				for (int i = 0; i < size; i++) 
				{
					JSONObject item = array.getJSONObject(i);
					
					CategoryNode classNode = new CategoryNode();
					classNode.fromJson(item);
					
					// children are attached to an already seen parent, everything else is indexed
					if (classNode.getParentId() > 0 && classMap.containsKey(classNode.getParentId())) 
					{
						CategoryNode parent = classMap.get(classNode.getParentId());
						parent.addChild(classNode);
					} 
					else 
					{
						classMap.put(classNode.getClassId(), classNode);
						// A node whose parent is positive but unseen, or negative, is indexed but
						// is neither a root nor a child. It is left out of the result.
						if (classNode.getParentId() == 0) 
						{
							list.add(classNode);
						}
					}
				}
				
				if (listener != null) {
					listener.onResult(list, params, files);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs whether parsing succeeded or threw.
		response.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		// The URL must be set before executeRequest so the base request targets it.
		this.setUrl(AppUrls.CITY_LIST_URL);
		return super.executeRequest();
	}

}
