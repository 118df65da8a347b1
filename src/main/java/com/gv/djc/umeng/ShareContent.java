package com.gv.djc.umeng;

import com.umeng.socialize.media.UMImage;

/**
 * What one share carries: the text and title, the link, the image, and the names appended for the
 * Weibo targets (atSuffix + sinaName / txwbName). ShareHelper's build*Payload methods fill it and
 * shareTo sends it.
 */
public class ShareContent {
	public String text;
	public String url;
	public String title;
	public String sinaName;
	public String txwbName;
	public String appName;
	public String atSuffix;
	public UMImage image;
}
