package com.gv.djc.qcbean;

import com.gv.djc.bean.SquareComment;
import java.io.Serializable;
import java.util.List;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareCommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int bookid;
	private int m_floor_id;
	private int user_type;
	private int read_state;
	private String username;
	private String head;
	private String content;
	private long creat_at;
	private List<SquareComment.SquareCommentReply> reply;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getM_floor_id() {
		return m_floor_id;
	}

	public void setM_floor_id(int m_floor_id) {
		this.m_floor_id = m_floor_id;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getRead_state() {
		return read_state;
	}

	public void setRead_state(int read_state) {
		this.read_state = read_state;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreat_at() {
		return creat_at;
	}

	public void setCreat_at(long creat_at) {
		this.creat_at = creat_at;
	}

	public List<SquareComment.SquareCommentReply> getReply() {
		return reply;
	}

	public void setReply(List<SquareComment.SquareCommentReply> reply) {
		this.reply = reply;
	}

}
