// Stand-in for the Umeng socialize (share) SDK (not served by any registry): only the members the app calls; holds the image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}
}
