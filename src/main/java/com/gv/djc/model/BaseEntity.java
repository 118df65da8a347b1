/*
 * Abstract serializable base that only carries two string constants and one NoticeCount object
 * exposed through the user getter and setter.
 */
package com.gv.djc.model;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

	public static final String CHARSET = "UTF-8";
	public static final String APP_KEY = "demoapp";
	
	protected NoticeCount user;

	public NoticeCount getUser() {
		return user;
	}

	public void setUser(NoticeCount user) {
		this.user = user;
	}
	
	
}
