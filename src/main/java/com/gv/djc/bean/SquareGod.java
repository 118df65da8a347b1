package com.gv.djc.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareGod implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int userid;
	private int work_num;
	private int concern_id;
	private long concern_time;
	private String nickname;
	private String head;
	private ArrayList<String> attr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getWork_num() {
		return work_num;
	}

	public void setWork_num(int work_num) {
		this.work_num = work_num;
	}

	public int getConcern_id() {
		return concern_id;
	}

	public void setConcern_id(int concern_id) {
		this.concern_id = concern_id;
	}

	public long getConcern_time() {
		return concern_time;
	}

	public void setConcern_time(long concern_time) {
		this.concern_time = concern_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public ArrayList<String> getAttr() {
		return attr;
	}

	public void setAttr(List<String> attr) {
		this.attr = attr != null ? new ArrayList<String>(attr) : null;
	}

}
