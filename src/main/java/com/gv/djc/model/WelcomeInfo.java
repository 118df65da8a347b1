package com.gv.djc.model;

import android.util.Xml;

import com.gv.app.ApiException;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 启动页图片信息, read from XML elements imageUrl, enabled (true/1), startDate and endDate
 * (yyyy-MM-dd).
 */
public class WelcomeInfo {

	private String imageUrl;
	private boolean enabled;
	private String startDate = "";
	private String endDate = "";

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public static WelcomeInfo parse(InputStream input) throws ApiException {
		WelcomeInfo info = new WelcomeInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("imageUrl".equalsIgnoreCase(tag)) {
						info.imageUrl = parser.nextText();
					} else if ("enabled".equalsIgnoreCase(tag)) {
						String v = parser.nextText().trim();
						info.enabled = "true".equalsIgnoreCase(v) || "1".equals(v);
					} else if ("startDate".equalsIgnoreCase(tag)) {
						info.startDate = parser.nextText();
					} else if ("endDate".equalsIgnoreCase(tag)) {
						info.endDate = parser.nextText();
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			throw ApiException.wrap(e);
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return info;
	}
}
