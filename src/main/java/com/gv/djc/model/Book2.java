/*
 * Models a book record from the server and turns its raw codes into display values. fillBook
 * copies a JSON object into the fields, and fromJson is the instance entry point that EditorBook
 * and SourceBook extend. Getters then map statusCode to text and icons, gxType to a badge
 * drawable, a show_label string to a theme background and the seconds-based updateTime to relative
 * or formatted dates. A book also owns a list of DownloadConfig entries searched by quality, and
 * two tag lists that fillBook refills in place.
 */
package com.gv.djc.model;

import android.content.Context;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book2 implements Serializable {

	/**
	 * Genre label to background drawable; only iconResFromLabel reads it, and a label not present
	 * here yields icon 0.
	 */
	private static Map<String, Integer> ICON_RES_BY_LABEL = new HashMap<String, Integer>();

	static {
		ICON_RES_BY_LABEL.put("耽美", R.drawable.bg_danmei);
		ICON_RES_BY_LABEL.put("搞笑", R.drawable.bg_gaoxiao);
		ICON_RES_BY_LABEL.put("魔幻", R.drawable.bg_mohuan);
		ICON_RES_BY_LABEL.put("生活", R.drawable.bg_shenhuo);
		ICON_RES_BY_LABEL.put("动作", R.drawable.bg_dongzuo);
		ICON_RES_BY_LABEL.put("科幻", R.drawable.bg_kehuan);
		ICON_RES_BY_LABEL.put("悬疑", R.drawable.bg_xuanyi);
		ICON_RES_BY_LABEL.put("恐怖", R.drawable.bg_kongbu);
		ICON_RES_BY_LABEL.put("校园", R.drawable.bg_xiaoyuan);
		ICON_RES_BY_LABEL.put("玄幻", R.drawable.bg_xuanhuan);
		ICON_RES_BY_LABEL.put("恋爱", R.drawable.bg_lianai);
		ICON_RES_BY_LABEL.put("都市", R.drawable.bg_dushi);
		ICON_RES_BY_LABEL.put("百合", R.drawable.bg_baihe);
		ICON_RES_BY_LABEL.put("古风", R.drawable.bg_gufen);
		ICON_RES_BY_LABEL.put("热血", R.drawable.bg_rexue);
		ICON_RES_BY_LABEL.put("励志", R.drawable.bg_lizhi);
		ICON_RES_BY_LABEL.put("少女", R.drawable.bg_shaonv);
		ICON_RES_BY_LABEL.put("少年", R.drawable.bg_shaonian1);
		ICON_RES_BY_LABEL.put("竞技", R.drawable.bg_jinji);
		ICON_RES_BY_LABEL.put("同人", R.drawable.bg_tongren1);
	}

	public static final int DEFAULT_PAGE_SIZE = 10;

	protected static Book2 instance = null;

	protected int bookId;

	protected int catId;

	protected int extraFlag;

	protected String title;

	protected String thumb;

	protected String thumb1;

	protected String sourceName;

	protected String author;

	protected int statusCode;

	protected int viewCount;

	protected int helpCount;

	protected String description;
	
	protected int gxType;

	/**
	 * 该书籍所属主题ID
	 */
	protected int themeId;

	/**
	 * 显示主题图标的资源id
	 */
	protected int iconRes;

	protected String updateChapterName;

	protected long updateTime;

	protected double score;

	protected int commentCount;
	
	/**
	 * Searched by findChapter; addChapter appends without checking for an entry of the same
	 * quality, so a later duplicate is shadowed by the earlier one.
	 */
	protected List<DownloadConfig> chapters = new ArrayList<DownloadConfig>();

	/**
	 * Both tag lists are created once, then cleared and refilled in place by fillBook, so lists
	 * already returned by getTags or getSecondaryTags show the new contents.
	 */
	protected List<Label> tags = new ArrayList<Book2.Label>();

	protected List<Label> secondaryTags = new ArrayList<Book2.Label>();
	
	public String getUpdateChapterName() {
		return updateChapterName;
	}

	public void setUpdateChapterName(String updateChapterName) {
		this.updateChapterName = updateChapterName;
	}

	/**
	 * Creates one Book2 on the first call and returns that same object afterwards; objects made
	 * with new or filled by fillBook are separate from it.
	 */
	public static Book2 getInstance() {
		if (instance == null) {
			instance = new Book2();
		}
		return instance;
	}
	
	public void addChapter(DownloadConfig item) {
		this.chapters.add(item);
	}
	
	public List<DownloadConfig> getChapters() {
		return chapters;
	}

	/**
	 * Linear scan in insertion order returning the first entry whose quality matches, or null when
	 * none does or the list is empty.
	 */
	public DownloadConfig findChapter(int quality) {
		int len = chapters.size();
		DownloadConfig item;
		for (int i=0; i < len; i++) {
			item = chapters.get(i);
			if (item.getQuality() == quality) {
				return item;
			}
		}
		return null;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setGxType(int type) {
		this.gxType = type;
	}

	public int getGxType() {
		return gxType;
	}

	/**
	 * Update-schedule badge for gxType (the server's gx_type, 1 to 10), the same icons as
	 * NovelDetailInfo.getGxTypeResId. Any other value returns 0, meaning no badge.
	 */
	public int getGxTypeResId() {
		// Codes 1 and 6 take each other's numbered icon, while codes 2 to 5 and 7 to 10 keep their
		// own number.
		switch (gxType) {
		case 1: return R.drawable.icon_tab_6;
		case 2: return R.drawable.icon_tab_2;
		case 3: return R.drawable.icon_tab_3;
		case 4: return R.drawable.icon_tab_4;
		case 5: return R.drawable.icon_tab_5;
		case 6: return R.drawable.icon_tab_1;
		case 7: return R.drawable.icon_tab_7;
		case 8: return R.drawable.icon_tab_8;
		case 9: return R.drawable.icon_tab_9;
		case 10: return R.drawable.icon_tab_10;
		default: return 0;
		}
	}

	public int getBadgeRes() {
		return getGxTypeResId();
	}

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int type) {
		this.themeId = type;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int res) {
		this.iconRes = res;
	}

	public String getThumb1() {
		return thumb1;
	}

	public void setThumb1(String thumb1) {
		this.thumb1 = thumb1;
	}

	/**
	 * Returns null when updateTime lies in the future. Under a minute reports 1 minute, under an
	 * hour whole minutes, otherwise whole hours plus leftover minutes when not zero: 5,400,000 ms
	 * gives 1 hour and 5,400,000 % 3,600,000 / 60,000 = 30 minutes. An updateTime of 0, which
	 * fillBook stores for a missing key, counts from the epoch and gives a very large hour count.
	 */
	public String getUpdatedAgo() {
		long now = System.currentTimeMillis();
		// updateTime 以秒为单位
		long time = updateTime * 1000;
		String ret = null;
		if (time > now) {
			return ret;
		}
		time = now - time;
		long OneHour = 60 * 60 * 1000;
		long minute;
		if (time < 60 * 1000) {
			minute = 1;
			ret = "已更新 " + " " + minute + "分钟";
		} else if (time < OneHour) {
			minute = time / (60 * 1000);
			ret = "已更新 " + minute + " 分钟";
		} else {
			long hour = time / OneHour;
			ret = "已更新 " + hour + " 小时";
			if ((minute = time % OneHour / (60 * 1000)) > 0) {
				ret += minute + "分钟";
			}
		}

		return ret;
	}

	public int getPlaceholderA() {
		return 0;
	}

	public int getPlaceholderB() {
		return 0;
	}

	/**
	 * Any statusCode other than 1 or 2, including the default 0, maps to the finished icon;
	 * getStatusText and isNotDownloading use the same three-way split.
	 */
	public int getStatusIcon() {
		int result;
		switch (statusCode) {
		case 1: // 连载中
			result = R.drawable.icon_lianzaizhong;
			break;
		case 2: // 停载
			result = R.drawable.icon_stopped;
			break;
		default:
			result = R.drawable.icon_finished;
			break;
		}
		return result;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public int getExtraFlag() {
		return extraFlag;
	}

	public void setExtraFlag(int extraFlag) {
		this.extraFlag = extraFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Copying through new String throws NullPointerException on null, so this and the other
		// copying setters below need a non-null argument; fillBook passes an empty string in place
		// of JSON null.
		this.title = new String(title);
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = new String(thumb);
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String name) {
		this.sourceName = new String(name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = new String(description);
	}

	public void setAuthor(String author) {
		this.author = new String(author);
	}

	public String getAuthor() {
		return author;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setHelpCount(int helpCount) {
		this.helpCount = helpCount;
	}

	public int getHelpCount() {
		return helpCount;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		String result;
		switch (statusCode) {
		case 1: // 连载中
			result = "连载中";
			break;
		case 2: // 停载
			result = "停载";
			break;
		default:
			result = "已完结";
			break;
		}
		return result;
	}

	public boolean isNotDownloading() {
		return statusCode != 1 && statusCode != 2;
	}

	public boolean isStopped() {
		return statusCode == 2;
	}

	public boolean isDownloading() {
		return statusCode == 1;
	}

	public List<Label> getTags() {
		return tags;
	}

	public List<Label> getSecondaryTags() {
		return secondaryTags;
	}

	/**
	 * Titles longer than 10 characters become their first 7 plus three dots, 10 characters in all,
	 * so a 12-character title shows 7 of them; shorter titles come back unchanged. title must have
	 * been set.
	 */
	public String getShortTitle() {
		return title.length() > 10 ? title.substring(0, 7) + "..." : title;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getScoreText() {
		// Formats with one decimal in the default locale, so 8.46 gives 8.5; some locales write a
		// comma as the separator.
		return String.format("%.1f", score);
	}

	/**
	 * One tag entry; fillBook sets id from label_id and name from labelname, with 0 and an empty
	 * string when a key is missing.
	 */
	public static class Label implements Serializable {
		public int id;

		public String name;
	}
	

	/**
	 * Each scalar key that is missing or JSON null falls back to 0 or an empty string, except
	 * update_chapter_name, whose fallback is a fixed placeholder text. extraFlag and sourceName
	 * are never read from JSON and keep their old values, as do iconRes and either tag list when
	 * their key is absent.
	 */
	public static void fillBook(Book2 book, JSONObject object) throws JSONException {
		
		book.setBookId(object.isNull("bookid") ? 0 : object.getInt("bookid"));
		book.setCatId(object.isNull("catid") ? 0 : object.getInt("catid"));
		book.setTitle(object.isNull("title") ? "" : object.getString("title"));
		book.setThumb(object.isNull("thumb") ? "" : object.getString("thumb"));
		book.setThumb1(object.isNull("thumb_1") ? "" : object.getString("thumb_1"));
		book.setDescription(object.isNull("description") ? "" : object.getString("description"));
		book.setAuthor(object.isNull("author") ? "" : object.getString("author"));
		book.setHelpCount(object.isNull("help") ? 0 : object.getInt("help"));
		book.setViewCount(object.isNull("views") ? 0 : object.getInt("views"));
		book.setStatusCode(object.isNull("status_bz") ? 0 : object.getInt("status_bz"));
		book.setUpdateTime(object.isNull("updatetime") ? 0 : object.getLong("updatetime"));

		book.setGxType(object.isNull("gx_type") ? 0 : object.getInt("gx_type"));

		book.setUpdateChapterName(object.isNull("update_chapter_name") ? "暂无数据" : object.getString("update_chapter_name"));

		// 评论数与评分
		book.setCommentCount(object.has("comment_num") ? object.getInt("comment_num") : 0);

		// Like comment_num above, average_score and theme_id are tested with has() rather than
		// isNull(), so a key present with JSON null reaches getDouble or getInt, which throws
		// JSONException.
		book.setScore(object.has("average_score") ? object.getDouble("average_score") : 0);

		book.setThemeId(object.has("theme_id") ? object.getInt("theme_id") : 0);
		// show_label only changes iconRes when the key exists; a JSON null becomes an empty
		// string, which iconResFromLabel turns into 0.
		if (object.has("show_label")) {
			book.setIconRes(iconResFromLabel(object.isNull("show_label") ? "" : object.getString("show_label")));
		}
		
		if (object.has("label")) {

			// getJSONArray throws JSONException when label holds anything but an array, JSON null
			// included, and each element must itself be an object.
			JSONArray labelArr = object.getJSONArray("label");
			JSONObject jsonLabel;

			int count = labelArr.length();
			Label lb;
			List<Label> tags = book.getTags();
			tags.clear(); // cleanup
			for (int i = 0; i < count; i++) {
				jsonLabel = labelArr.getJSONObject(i);
				lb = new Label();
				lb.id = jsonLabel.has("label_id") ? jsonLabel.getInt("label_id") : 0;
				lb.name = jsonLabel.has("labelname") ? jsonLabel.getString("labelname") : "";
				tags.add(lb);
			}
		}

		if (object.has("labeltwo")) {
			JSONArray labelArr = object.getJSONArray("labeltwo");
			JSONObject jsonLabel;

			int count = labelArr.length();
			Label lb;
			List<Label> tags = book.getSecondaryTags();
			tags.clear(); // cleanup
			for (int i = 0; i < count; i++) {
				jsonLabel = labelArr.getJSONObject(i);
				lb = new Label();
				lb.id = jsonLabel.has("label_id") ? jsonLabel.getInt("label_id") : 0;
				lb.name = jsonLabel.has("labelname") ? jsonLabel.getString("labelname") : "";
				tags.add(lb);
			}
		}
	}
	
	// 取标签串中第二项，映射到主题背景图资源
	private static int iconResFromLabel(String text) {
		// Strips double brackets and quotes, splits on commas and looks up the second item:
		// [["5","x"]] becomes 5,x, so x is the key. No comma, or a second item not in the map,
		// gives 0; spaces are not trimmed, so a space after the comma prevents a match.
		text = text.replace("[[", "").replace("]]", "").replace("\"", "");
		String[] tmp = text.split(",");
		String type = tmp.length > 1 ? tmp[1] : "";
		return ICON_RES_BY_LABEL.containsKey(type) ? ICON_RES_BY_LABEL.get(type) : 0;
	}

	/**
	 * Instance form of fillBook; subclasses override it, call super first and then read their own
	 * keys.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		fillBook(this, json);
	}

	public String getResourceString(Context context) {
		return context.getResources().getString(0);
	}

	/**
	 * Both date helpers pass updateTime, in seconds, to ApiUtils; getDateText asks for a month-day
	 * pattern.
	 */
	public String getUpdateDate(boolean isDiff) {
		return ApiUtils.formatTimeWithFlag(getUpdateTime(), isDiff);
	}
	public String getDateText(){
		return ApiUtils.formatTimeWithPattern(getUpdateTime(), true, "MM-dd");
	}

	public void setCommentCount(int count) {
		this.commentCount = count;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
