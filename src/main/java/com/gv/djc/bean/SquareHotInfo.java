package com.gv.djc.bean;

import java.io.Serializable;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareHotInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int rank_id;
	private int userid;
	private int width;
	private int height;
	private int src_server_id;
	private int page_count;
	private int danmu_count;
	private int praise;
	private int comment_num;
	private int share_count;
	private int thid;
	private String thubm;
	private String author;
	private String content;
	private String head;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRank_id() {
		return rank_id;
	}

	public void setRank_id(int rank_id) {
		this.rank_id = rank_id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSrc_server_id() {
		return src_server_id;
	}

	public void setSrc_server_id(int src_server_id) {
		this.src_server_id = src_server_id;
	}

	public int getPage_count() {
		return page_count;
	}

	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}

	public int getDanmu_count() {
		return danmu_count;
	}

	public void setDanmu_count(int danmu_count) {
		this.danmu_count = danmu_count;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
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

	public int getThid() {
		return thid;
	}

	public void setThid(int thid) {
		this.thid = thid;
	}

	public String getThubm() {
		return thubm;
	}

	public void setThubm(String thubm) {
		this.thubm = thubm;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
