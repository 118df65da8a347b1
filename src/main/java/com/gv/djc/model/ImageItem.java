/*
 * Holds metadata for one image, namely three timestamps, an id, a danma count, its URL and a
 * quality level, with toJsonString writing part of it out as a JSON object.
 */
package com.gv.djc.model;

import org.json.JSONException;
import org.json.JSONStringer;

public class ImageItem {

	protected long createTime;

	protected long updateTime;

	protected long expireTime;

	protected int imageUniqueId;

	protected int danmaCount;

	protected String imageUrl;

	protected int quality = 0;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setImageUniqueId(int imageUniqueId) {
		this.imageUniqueId = imageUniqueId;
	}

	public int getImageUniqueId() {
		return imageUniqueId;
	}

	public void setDanmaCount(int danmaCount) {
		this.danmaCount = danmaCount;
	}

	public int getDanmaCount() {
		return danmaCount;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}


	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
	

	/**
	 * Writes only ImageUniqueId, ImageUrl, DanmaCount and Quality, leaving out the three
	 * timestamps. A JSONException is caught and printed rather than passed on, and the method
	 * still returns whatever the stringer holds at that point.
	 */
	public String toJsonString() {
		JSONStringer buffer = new JSONStringer();
		try {
			buffer.object();
			buffer.key("ImageUniqueId").value(imageUniqueId);
			buffer.key("ImageUrl").value(imageUrl);
			buffer.key("DanmaCount").value(danmaCount);			
			buffer.key("Quality").value(quality);
			buffer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}					
		return buffer.toString();
	}
}
