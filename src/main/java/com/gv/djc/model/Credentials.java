package com.gv.djc.model;

/**
 * Plain data holder for the JSON keys userid and works_id.
 */
public class Credentials {

	private String username;
	private String worksId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

}
