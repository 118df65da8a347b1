/*
 * Serializable description of one novel, with ids, text fields, two label lists, update cadence,
 * view count and a status code, plus helpers that turn the codes into display values. status_bz
 * maps to a status drawable and a status text, and both 0 and any unknown value give the finished
 * state. gx_type maps values 1-10 to a tab icon and to an update-schedule image, and both helpers
 * return 0 for anything outside that range. NovelDetailLabel is a non-static inner class, so each
 * label is tied to an enclosing NovelDetailInfo.
 */
package com.gv.djc.qcbean;

import com.gv.app.R;

import java.io.Serializable;
import java.util.List;

public class NovelDetailInfo implements Serializable {
	private int bookid;
	private String thumb = "";// 图标 (placeholder items start empty; Uri.parse rejects null)
	private String title;// 小说名
	private String description;// 描述
	private String author;// 作者
	private String update_chapter_name;// 更新的章节名
	private int gx_type;// (1-10)
	private long updatetime;// 更新时间
	private int views;// 阅读量
	private List<NovelDetailLabel> label;
	private List<NovelDetailLabel> labeltwo;
    /**
     * Has no getter or setter; only the three status helpers below read it.
     */
    private int status_bz;
    private String inset_author_name;//插画作者
	private String show_label;
	private String show_str;

	public String getInset_author_name() {
		return inset_author_name;
	}

	public void setInset_author_name(String inset_author_name) {
		this.inset_author_name = inset_author_name;
	}

	public String getShow_label() {
		return show_label;
	}

	public void setShow_label(String show_label) {
		this.show_label = show_label;
	}

	public String getShow_str() {
		return show_str;
	}

	public void setShow_str(String show_str) {
		this.show_str = show_str;
	}
	public List<NovelDetailLabel> getLabeltwo() {
		return labeltwo;
	}

	public void setLabeltwo(List<NovelDetailLabel> labeltwo) {
		this.labeltwo = labeltwo;
	}

	public List<NovelDetailLabel> getLabel() {
		return label;
	}

	public void setLabel(List<NovelDetailLabel> label) {
		this.label = label;
	}

	
	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitile(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getGx_type() {
		return gx_type;
	}

	public void setGx_type(int gx_type) {
		this.gx_type = gx_type;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getUpdate_chapter_name() {
		return update_chapter_name;
	}

	public void setUpdate_chapter_name(String update_chapter_name) {
		this.update_chapter_name = update_chapter_name;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getStateResId() {
		int statusRes;
		// default shares the branch of case 0, so any code other than 1 or 2 (for example 5 or -1)
		// gives icon_finished.
		switch (status_bz) {
		default:
		case 0:
			statusRes = R.drawable.icon_finished;
			break;
		case 1:
			statusRes = R.drawable.icon_lianzaizhong;
			break;
		case 2:
			statusRes = R.drawable.icon_stopped;
			break;
		}
		return statusRes;
	}
	/**
	 * True only for status_bz 1, the same code that selects icon_lianzaizhong.
	 */
	public boolean isChapterContinue() {
		return status_bz == 1;
	}
	public String getStatusText() {
		// The finished text is assigned before the switch, and unknown codes fall through default
		// into case 0, which assigns the same text again.
		String status = "已完结";
		switch (status_bz) {
		default:
			case 0:
				status = "已完结";
				break;
			case 1:
				status = "连载中";
				break;
			case 2:
				status = "已停载";
				break;
		}
		return status;
	}
	public int getGxTypeResId() {
		int res = 0;
		// The mapping is not the same as the number in every case: 1 gives icon_tab_6 and 6 gives
		// icon_tab_1, and the other values match their icon number. Case 10 falls into default,
		// which only breaks, so it still returns icon_tab_10. Values outside 1-10 return 0, which
		// is not a drawable id, so callers must check for it.
		switch (getGx_type()) {
		case 1:
			res = R.drawable.icon_tab_6;
			break;
		case 2:
			res = R.drawable.icon_tab_2;
			break;
		case 3:
			res = R.drawable.icon_tab_3;
			break;
		case 4:
			res = R.drawable.icon_tab_4;
			break;
		case 5:
			res = R.drawable.icon_tab_5;
			break;
		case 6:
			res = R.drawable.icon_tab_1;
			break;
		case 7:
			res = R.drawable.icon_tab_7;
			break;
		case 8:
			res = R.drawable.icon_tab_8;
			break;
		case 9:
			res = R.drawable.icon_tab_9;
			break;
		case 10:
			res = R.drawable.icon_tab_10;

		default:
			break;
		}
		return res;
	}

	public int getGxTypeImageResId(){
		int res=0;
		// Uses the same 1-10 range as getGxTypeResId but returns the update-schedule image. For
		// example, 4 gives update_two_day and 11 gives 0.
		switch (getGx_type()){
			case 1:
				res=R.drawable.update_every_week;
				break;
			case 2:
				res=R.drawable.update_week_two;
				break;
			case 3:
				res=R.drawable.update_week_three;
				break;
			case 4:
				res=R.drawable.update_two_day;
				break;
			case 5:
				res=R.drawable.update_work_day;
				break;
			case 6:
				res=R.drawable.update_every_day;
				break;
			case 7:
				res=R.drawable.update_week_five;
				break;
			case 8:
				res=R.drawable.update_week_six;
				break;
			case 9:
				res=R.drawable.update_week_frou;
				break;
			case 10:
				res=R.drawable.update_day_two;
				break;
			default:
				break;
		}
		return res;
	}

	/**
	 * Because it is a non-static inner class, creating one needs an enclosing NovelDetailInfo, and
	 * serializing a label also serializes that enclosing instance.
	 */
	public class NovelDetailLabel implements Serializable {
		private int label_id;
		private String labelname;

		public String getLabelname() {
			return labelname;
		}

		public void setLabelname(String labelname) {
			this.labelname = labelname;
		}

		public int getLabel_id() {
			return label_id;
		}

		public void setLabel_id(int label_id) {
			this.label_id = label_id;
		}

	}
}
