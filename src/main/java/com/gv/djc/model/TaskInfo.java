/*
 * Holds one comment or message record with its author, content and counters, a parallel set of
 * reply-prefixed fields, a read state and a title. It is filled only through its setters and read
 * back through getters. The one piece of behaviour is getClickThrottle, which creates an
 * ActionThrottle on first use so each record carries its own.
 */
package com.gv.djc.model;

import com.gv.djc.dispatch.ActionThrottle;

/**
 * Mutable holder with no validation. The setters for avatarUrl, userName, content and
 * targetUserName copy through new String, so they throw NullPointerException on null. The other
 * string setters store whatever they get, null included.
 */
public class TaskInfo {

	/**
	 * floorId and replyFloorId, like the other counters and ids here except mainCommentId, are
	 * int; no setter checks sign or range.
	 */
	private int floorId;
	private int userType;
	private int id;
	private String avatarUrl;
	private String userName;
	private int userId;
	private int vip;
	/**
	 * createdAt is long. replyId and replyUserType are int and cannot go past 2,147,483,647.
	 */
	private long createdAt;
	private String content;
	private String replyAvatarUrl;
	private int replyCount;
	private int bookId;
	/**
	 * mainCommentId is the one id held as long, so passing a long into any of the int id setters
	 * needs an explicit narrowing cast.
	 */
	private long mainCommentId;
	private int targetUserId;
	private int messageId;
	/**
	 * replyDeleted and readState are stored as given; no getter here interprets their values.
	 */
	private int replyDeleted;
	/**
	 * No setter covers this field and it stays null until getClickThrottle builds it, so a record
	 * keeps the same throttle for its whole life.
	 */
	private ActionThrottle clickThrottle;
	private int replyVip;
	private int replyUserType;
	private int replyToId;
	/**
	 * praised and supportCount are independent ints; setting one never changes the other.
	 */
	private int praised;
	private int replyReplyCount;
	private int supportCount;
	private String targetUserName;
	private String replyContent;
	/**
	 * replyCreatedAt is long like createdAt; neither setter converts units, so both hold whatever
	 * scale the caller supplies.
	 */
	private long replyCreatedAt;
	private int readState;
	private int replyFloorId;
	private int replyId;
	private int replyBookId;
	private int replyUserId;
	private String replyUserName;
	private String title;
	
	public int getPraised() {
		return praised;
	}
	public void setPraised(int praised) {
		this.praised = praised;
	}
	public int getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}
	public int getFloorId() {
		return floorId;
	}
	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = new String(avatarUrl);
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setUserName(String userName) {
		this.userName = new String(userName);
	}
	public String getUserName() {
		return userName;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getUserId() {
		return userId;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public int getVip() {
		return vip;
	}
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	public long getCreatedAt() {
		return createdAt;
	}
	public void setContent(String content) {
		this.content = new String(content);
	}
	public String getContent() {
		return content;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	public int getReplyCount() {
		return replyCount;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public int getBookId() {
		return bookId;
	}
	public void setMainCommentId(long mainCommentId) {
		this.mainCommentId = mainCommentId;
	}
	public long getMainCommentId() {
		return mainCommentId;
	}
	public void setTargetUserId(int targetUserId) {
		this.targetUserId = targetUserId;
	}
	public int getTargetUserId() {
		return targetUserId;
	}
	public void setTargetUserName(String targetUserName) {
		this.targetUserName = new String(targetUserName);
	}
	public String getTargetUserName() {
		return targetUserName;
	}
	
	/**
	 * The first call constructs the ActionThrottle and every later call returns that same object,
	 * so state kept inside it carries across calls for this record. Two TaskInfo objects never
	 * share one through this getter.
	 */
	public ActionThrottle getClickThrottle() {
		if (clickThrottle == null) {
			clickThrottle = new ActionThrottle();
		}
		return clickThrottle;
	}
	
	public int getReplyDeleted() {
		return replyDeleted;
	}
	public void setReplyDeleted(int replyDeleted) {
		this.replyDeleted = replyDeleted;
	}
	
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getReadState() {
		return readState;
	}
	public void setReadState(int readState) {
		this.readState = readState;
	}
	public int getReplyFloorId() {
		return replyFloorId;
	}
	public void setReplyFloorId(int replyFloorId) {
		this.replyFloorId = replyFloorId;
	}
	public int getReplyId() {
		return replyId;
	}
	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}
	public int getReplyBookId() {
		return replyBookId;
	}
	public void setReplyBookId(int replyBookId) {
		this.replyBookId = replyBookId;
	}
	public int getReplyUserId() {
		return replyUserId;
	}
	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}
	public String getReplyUserName() {
		return replyUserName;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
	public long getReplyCreatedAt() {
		return replyCreatedAt;
	}
	public void setReplyCreatedAt(long replyCreatedAt) {
		this.replyCreatedAt = replyCreatedAt;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public int getReplyReplyCount() {
		return replyReplyCount;
	}
	public void setReplyReplyCount(int replyReplyCount) {
		this.replyReplyCount = replyReplyCount;
	}
	public String getReplyAvatarUrl() {
		return replyAvatarUrl;
	}
	public void setReplyAvatarUrl(String replyAvatarUrl) {
		this.replyAvatarUrl = replyAvatarUrl;
	}
	public int getReplyVip() {
		return replyVip;
	}
	public void setReplyVip(int replyVip) {
		this.replyVip = replyVip;
	}
	public int getReplyUserType() {
		return replyUserType;
	}
	public void setReplyUserType(int replyUserType) {
		this.replyUserType = replyUserType;
	}
	public int getReplyToId() {
		return replyToId;
	}
	public void setReplyToId(int replyToId) {
		this.replyToId = replyToId;
	}

	
}
