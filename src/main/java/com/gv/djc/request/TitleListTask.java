/*
 * Request task that fetches the filter title list for a type and merges it into the list returned
 * by AppContext.getFilterList, marking the context for a forced refresh. onDone does not call
 * super.onDone. Items that share a title_id are folded into one ClassifyGroup, and groups keep the
 * order in which they were first seen.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ClassifyGroup;
import com.gv.djc.util.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleListTask extends BaseRequest {

	/**
	 * Public and not final; the constructor without a type uses this value of -1.
	 */
	public static int DEFAULT_TYPE = -1;
	private int type;

	public TitleListTask(Context context, int type) {
		super(context);
		setType(type);
	}

	public TitleListTask(Context context) {
		super(context);
		setType(DEFAULT_TYPE);
	}

	private void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDone(Message msg) {
		ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
		JSONObject json = null;
		try {
			json = holder.getJsonObject();
			if (json.has("data")) {
				AppContext ctx = getAppContext();
				List<ClassifyGroup> lst = ctx.getFilterList();
				ctx.setForceRefresh(true);

				JSONArray array = json.getJSONArray("data");
				int count = array.length();
				ClassifyGroup lastGroup = null;
				// The shared list is emptied only when the reply has at least one item, so an
				// empty array keeps the old groups; the forced-refresh flag is still set.
				if (count > 0) {
					lst.clear();
				}
				String nameHolder = null;

				for (int i = 0; i<count; i++) {
					JSONObject item = array.getJSONObject(i);
					// Items whose title_id is missing or zero are skipped.
					int titleId = item.isNull("title_id") ? 0 : item.getInt("title_id");
					if (titleId != 0) {
						ClassifyGroup group = null;
						int len = lst.size();
						// Linear search for an existing group with this title_id; group is left
						// null when none matches.
						for (int idx = 0; idx<len; idx++) {
							group = lst.get(idx);
							if (group.getTitleId() == titleId) {
								// 找到、跳出、准备设置
								break;

							} else {
								group = null;
							}
						}

						// 第一次遇到该类型，则添加并设置其title
						if (group == null) {
							group = new ClassifyGroup();
							group.setTitleId(titleId);
							group.setTitle(item.isNull("title") ? "" : item.getString("title"));
							lst.add(group); 		// 添加作为一个新类型

						}

						// Each later item with the same title_id overwrites the group's type and
						// name, so the last item that is not -1 wins. Example: items (id 1, type
						// 2, a) and then (id 1, type 3, b) leave type 3 and name b.
						int type = item.isNull("type") ? 0 : item.getInt("type");
						// an entry of type -1 only remembers its name and group; both are applied after the loop
						if (type != -1) {
							group.setType(type);
						}
						String name = item.isNull("name") ? "" : item.getString("name");
						if (type != -1) {
							group.setName(name);
						} else {
							nameHolder = new String(name);
							lastGroup = group;
						}

					}
				}

				// clean work
				if (lastGroup != null && nameHolder != null) {
					lastGroup.setType(-1);
					lastGroup.setName(nameHolder);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		holder.clear();
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.FILTER_LIST_URL;
		url = sendRequest(new StringBuilder(url).append("?type=").append(type).toString());

		return url;
	}

	@Override
	protected String parseResponse(String text, Message msg) throws ApiException {

		return super.parseJsonResponse(text, msg);
	}
}
