/*
 * Reads one message record from an XML stream into a Message2, along with an optional notice block
 * of unread counts attached as a NoticeCount through setUser. parse walks pull-parser events,
 * creates the record at a message start tag, then fills fields from the text of recognised child
 * tags. Counter tags are applied only after a notice tag has created the NoticeCount. The stream
 * is closed when parsing ends, whether it succeeds or fails.
 */
package com.gv.djc.model;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import com.gv.app.ApiException;
import com.gv.djc.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Message2 extends ApiResult {
	/**
	 * These values equal XmlPullParser's own START_TAG, END_TAG, TEXT and CDSECT event codes;
	 * parse compares against the XmlPullParser constants directly.
	 */
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;
	public static final int TEXT = 4;
	public static final int CDSECT = 5;
	private String portrait;
	private int friendId;
	private String friendName;
	private String content;
	private String sender;
	private int senderId;
	private int messageCount;
	private String pubDate;
	
	public int getAppClient() {
		return appClient;
	}
	public void setAppClient(int appClient) {
		this.appClient = appClient;
	}
	private int appClient;
	
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public int getFriendId() {
		return friendId;
	}
	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public int getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	
	
	/**
	 * Returns null if the stream has no message start tag. If there are several, each one creates
	 * a fresh object, so only the last one's fields are returned. Tags are matched ignoring case,
	 * and numeric tags pass 0 as the fallback to parseIntOrDefault. IOException passes through,
	 * while parser errors are rethrown through ApiException.wrap.
	 */
	public static Message2 parse(InputStream inputStream)  
			throws IOException, ApiException {
		Message2 message2 = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "UTF-8"); ///解析输入流
			int evtType = xmlPullParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				// getName is only used inside the START_TAG case, where the parser reports an
				// element name.
				String tag = xmlPullParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG: //开始元素事件
					if(tag.equalsIgnoreCase("message")){
						message2 = new Message2();
					}else if(message2 != null){
						if(tag.equalsIgnoreCase("id")){
							// The id text goes into the inherited code field, not into a field
							// declared in this class.
							message2.code = StringUtils.parseIntOrDefault(xmlPullParser.nextText(), 0);
						}else if(tag.equalsIgnoreCase("portrait")){
							message2.setPortrait(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("friendid")){
							message2.setFriendId(StringUtils.parseIntOrDefault(xmlPullParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("friendname")){
							message2.setFriendName(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("content")){
							message2.setContent(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("sender")){
							message2.setSender(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("senderid")){
							message2.setSenderId(StringUtils.parseIntOrDefault(xmlPullParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("messageCount")){
							message2.setMessageCount(StringUtils.parseIntOrDefault(xmlPullParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("pubDate")){
							message2.setPubDate(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("appclient")){
							message2.setAppClient(StringUtils.parseIntOrDefault(xmlPullParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("notice")){
							message2.setUser(new NoticeCount());
						}else if(message2.getUser() != null){
							if(tag.equalsIgnoreCase("atmeCount")){
								message2.getUser().setAtmeCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
							}else if(tag.equalsIgnoreCase("msgCount")){
								message2.getUser().setMsgCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
							}else if(tag.equalsIgnoreCase("reviewCount")){
								message2.getUser().setReviewCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
							}else if(tag.equalsIgnoreCase("newFansCount")){
								message2.getUser().setNewFansCount(
									 StringUtils.parseIntOrDefault(xmlPullParser.nextText(),0));
							}
						 }
					}		
				    break;
				}
				// After nextText the parser sits on the field's end tag, so this next() moves past
				// it to the following event.
				evtType = xmlPullParser.next();
			}
		}	catch (XmlPullParserException e) {
			throw ApiException.wrap(e);
		} finally {
			inputStream.close();
		}
		return message2;
	}
	
	
}
