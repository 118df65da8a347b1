/*
 * Plain profile record for one user, with getters and setters only. No field is validated, strings
 * start as null and numbers start at 0.
 */
package com.gv.djc.model;

public class UserInfo {
	/**
	 * Starts at 0 until set, so 0 cannot be told apart from an unset id.
	 */
	private int userId; //用户ID
	private String nickname; //昵称
	private int level; //等级
	private String signature; //个性签名
	private String avatarUrl; //头像
	/**
	 * An int with no range check, so zero or negative ages are stored as given.
	 */
	private int age; //年龄
	private String location; //用户住址
	private String email; //邮箱
	/**
	 * Kept as a raw long, and this class fixes no unit or epoch for it.
	 */
	private long lastLogin; //最后登陆时间
	
	
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public long getLastLogin() {
		return lastLogin;
	}
	public void setLastLogin(long lastLogin) {
		this.lastLogin = lastLogin;
	}
	
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
