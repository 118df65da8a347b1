package com.gv.djc.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain data holder; field names are the JSON keys.
 */
public class SquareNewstInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int userid;
	private int praise;
	private int praised;
	private int comment_num;
	private int share_count;
	private int page_count;
	private int src_server_id;
	private int danmu_count;
	private int status;
	private long time;
	private String author;
	private String head;
	private String content;
	private String thumb;
	private ArrayList<WorkPic> work_pic;
	private int rowId;
	private String path;
	private String themeId;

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

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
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

	public int getDanmu_count() {
		return danmu_count;
	}

	public void setDanmu_count(int danmu_count) {
		this.danmu_count = danmu_count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	/** Local-only: a work still in the upload queue. */
	private boolean isLocal;

	public boolean isLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

}
