package com.gv.djc.model;

import android.util.Xml;

import com.gv.app.ApiException;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 应用版本信息, read from the version XML: elements versionCode, versionName, downloadUrl and
 * updateLog.
 */
public class AppVersionInfo {

	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public static AppVersionInfo parse(InputStream input) throws ApiException {
		AppVersionInfo info = new AppVersionInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("versionCode".equalsIgnoreCase(tag)) {
						info.versionCode = Integer.parseInt(parser.nextText().trim());
					} else if ("versionName".equalsIgnoreCase(tag)) {
						info.versionName = parser.nextText();
					} else if ("downloadUrl".equalsIgnoreCase(tag)) {
						info.downloadUrl = parser.nextText();
					} else if ("updateLog".equalsIgnoreCase(tag)) {
						info.updateLog = parser.nextText();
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
