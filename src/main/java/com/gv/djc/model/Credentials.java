package com.gv.djc.model;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class Credentials {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
