/*
 * Parses an XML notice block into four counters: atmeCount, msgCount, reviewCount and
 * newFansCount. parse creates the object at the notice start tag and fills the counters from the
 * tags that follow. It mirrors the notice handling inside Message2.parse, but returns the
 * NoticeCount on its own.
 */
package com.gv.djc.model;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import com.gv.app.ApiException;
import com.gv.djc.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoticeCount implements Serializable{
	public static final String ENCODING = "UTF-8";
	public static final String APP_TAG = "oschina";
	public static final int TYPE_ATME = 1;
	public static final int TYPE_MSG = 2;
	public static final int TYPE_REVIEW = 3;
	public static final int TYPE_NEW_FANS = 4;
	
	/**
	 * Each counter stays 0 when its tag is absent, because 0 is also the fallback passed to
	 * parseIntOrDefault for unparsable text.
	 */
	private int atmeCount;
	private int msgCount;
	private int reviewCount;
	private int newFansCount;
	
	
	public int getAtmeCount() {
		return atmeCount;
	}
	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	public int getReviewCount() {
		return reviewCount;
	}
	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}
	public int getNewFansCount() {
		return newFansCount;
	}
	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}
	
	/**
	 * Returns null when no notice tag appears, and a later notice tag starts a new object,
	 * discarding earlier counts. Tags before a notice, and unrecognised tags, are skipped, and
	 * matching ignores case.
	 */
	public static NoticeCount parse(InputStream inputStream) throws IOException , ApiException {
		NoticeCount noticeCount = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, ENCODING); //解析输入流
			int evtType = xmlPullParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = xmlPullParser.getName();
				switch(evtType){
				case XmlPullParser.START_TAG: //开始元素事件
					if(tag.equalsIgnoreCase("notice")){
						noticeCount = new NoticeCount();
					}else if(noticeCount != null){
						if(tag.equalsIgnoreCase("atmeCount")){
							noticeCount.setAtmeCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("msgCount")){
							noticeCount.setMsgCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("reviewCount")){
							noticeCount.setReviewCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
						}else if(tag.equalsIgnoreCase("newFansCount")){
							noticeCount.setNewFansCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
						}
					 }
					break;
				}
				evtType = xmlPullParser.next();
			}
		}	catch (XmlPullParserException e) {
			throw ApiException.wrap(e);
		} finally {
			// Closed in finally, so the caller's stream is closed on success, on a wrapped parse
			// error and on IOException alike.
			inputStream.close();
		}
		return noticeCount;
	}
	
}
