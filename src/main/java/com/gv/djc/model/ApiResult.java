/*
 * Abstract base that adds a result code and message to BaseEntity; code has no setter here.
 */
package com.gv.djc.model;

public abstract class ApiResult extends BaseEntity{
	protected int code;
	protected String message;
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
