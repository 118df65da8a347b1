package com.gv.djc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareDSWork implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int userid;
	private int praised;
	private int comment_num;
	private int share_count;
	private int page_count;
	private int src_server_id;
	private String author;
	private String praise;
	private String content;
	private String time;
	private String thumb;
	private ArrayList<WorkPic> work_pic;
	private String title;
	private int bookid;
	private int chapters;
	private int bookId;
	private int userId;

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

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public int getPage_count() {
		return page_count;
	}

	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}

	public int getSrc_server_id() {
		return src_server_id;
	}

	public void setSrc_server_id(int src_server_id) {
		this.src_server_id = src_server_id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public ArrayList<WorkPic> getWork_pic() {
		return work_pic;
	}

	public void setWork_pic(ArrayList<WorkPic> work_pic) {
		this.work_pic = work_pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getChapters() {
		return chapters;
	}

	public void setChapters(int chapters) {
		this.chapters = chapters;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
