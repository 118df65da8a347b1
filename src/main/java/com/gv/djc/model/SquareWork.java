package com.gv.djc.model;

import com.gv.djc.bean.WorkPic;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场作品 (work search result): set under its JSON names, read by the square list under its own names.
 */
public class SquareWork {

	private int id;
	private int userid;
	private int pageCount;
	private int praised;
	private int srcServerId;
	private int danmuCount;
	private int shareCount;
	private int commentNum;
	private String author;
	private String praise;
	private String status;
	private String content;
	private String time;
	private String thumb;
	private String width;
	private String height;
	private String size;
	private String head;
	private List<WorkPic> workPic;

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

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public int getSrcServerId() {
		return srcServerId;
	}

	public void setSrcServerId(int srcServerId) {
		this.srcServerId = srcServerId;
	}

	public int getDanmuCount() {
		return danmuCount;
	}

	public void setDanmuCount(int danmuCount) {
		this.danmuCount = danmuCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public List<WorkPic> getWorkPic() {
		return workPic;
	}

	public void setWorkPic(List<WorkPic> workPic) {
		this.workPic = workPic;
	}

	public int getUserId() { return userid; }

	public String getPraiseCount() { return praise; }

	public int getCommentCount() { return commentNum; }

	public int getServerId() { return srcServerId; }

	public int getFilePath() { return srcServerId; }

	public String getAvatarUrl() { return head; }

	public String getImagePath() { return thumb; }

	/** 1 for a one-page work, shown by its thumb; otherwise its pages are listed. */
	public int getWorkType() { return pageCount; }

	public ArrayList<WorkPic> getPics() {
		return workPic == null ? new ArrayList<WorkPic>() : new ArrayList<WorkPic>(workPic);
	}

}
