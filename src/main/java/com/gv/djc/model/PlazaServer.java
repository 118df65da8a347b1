package com.gv.djc.model;

/**
 * 广场图片服务器：its address (out), its CDN address and its source id.
 */
public class PlazaServer {

	private String outUrl;
	private String cdnUrl;
	private int srcId;
	private boolean enabled;

	public String getOutUrl() {
		return outUrl;
	}

	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	public void setCdnUrl(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}

	public int getSrcId() {
		return srcId;
	}

	public void setSrcId(int srcId) {
		this.srcId = srcId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public PlazaServer() {
	}

	public PlazaServer(String outUrl, String cdnUrl, int srcId, boolean enabled) {
		this.outUrl = outUrl;
		this.cdnUrl = cdnUrl;
		this.srcId = srcId;
		this.enabled = enabled;
	}

	public String getUrl() { return outUrl; }

}
