// Stand-in for the Umeng socialize (share) SDK (not served by any registry): only the members the app calls; holds the link data.
package com.umeng.socialize.media;

public class UMWeb {

	private final String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toUrl() {
		return url;
	}
}
