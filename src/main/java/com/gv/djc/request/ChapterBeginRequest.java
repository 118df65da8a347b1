/*
 * Loads a book's chapter list starting at a given chapter id and writes it into the caller's
 * Book2. The book id and beginId travel in the bundle from the constructor to getRequestUrl and
 * onDone. parseDataField extracts the payload, and onDone parses it as JSON and calls
 * parseChapters. parseChapters replaces the book's chapters with DownloadConfig entries, reports
 * each one through onChapter, then sorts the list. onChapters fires only after a successful parse,
 * and onFinish comes from hideLoading.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gv.app.ApiException;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

public class ChapterBeginRequest extends BaseRequest {
	/**
	 * Bundle key for the starting chapter id, written by the constructor and read back by
	 * getRequestUrl and onDone.
	 */
	public static final String BEGIN_ID = "beginId";
	protected ChapterBeginListener listener52;
	protected Book2 chapters;

	public ChapterBeginRequest(Context context, int id, int beginId,
			Book2 book, ChapterBeginListener listener) {
		super(context);
		getBundle().putInt("id", id);
		getBundle().putInt(BEGIN_ID, beginId);
		this.listener52 = listener;
		this.chapters = book;
	}

	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);
		boolean error = true;
		try {
			JSONObject jsonObject = new JSONObject((String) msg.obj);
			// 解析数据
			try {
				// parseChapters either returns true or throws, so an ApiException leaves error
				// true and suppresses onChapters.
				error = !parseChapters(jsonObject, chapters);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			error = true;
			e.printStackTrace();
		}

		if (!error) {
			if (listener52 != null) {
				int id = getBundle().getInt("id");
				int beginId = getBundle().getInt(BEGIN_ID);
				listener52.onChapters(id, beginId, chapters);
			}
		}
	}

	@Override
	protected String parseResponse(String response, Message msg)
			throws ApiException {
		return parseDataField(response, msg);
	}

	@Override
	protected String getRequestUrl() throws ApiException {
		int id = getBundle().getInt("id");
		int beginId = getBundle().getInt(BEGIN_ID);
		String url = AppUrls.CHAPTER_INFO_URL + "?id=" + id
				+ "&beginId=" + beginId;
		return sendRequest(url);
	}

	protected boolean parseChapters(JSONObject object, Book2 book)
			throws ApiException {
		try {
			int id = getBundle().getInt("id");
			JSONArray jsonArray = object.getJSONArray("chapter");
			int length = jsonArray.length();
			Log.d("parseJsonBegin", "length:" + length);
			// Clearing first makes each call a replacement. If an element fails partway, the
			// JSONException propagates and the book keeps only the chapters added before it.
			book.getChapters().clear();
			for (int i = 0; i < length; i++) {
				JSONObject jsonTask = jsonArray.getJSONObject(i);
				DownloadConfig chapter = new DownloadConfig();
				// A missing or null field defaults to 0 or "", so a sparse entry does not abort
				// the loop. cid is stored through setQuality, name through setSavePath, vip
				// through setThreadCount, total through setRetryLimit and time through
				// setTempPath.
				int cid = jsonTask.isNull("cid") ? 0 : jsonTask
						.getInt("cid");
				chapter.setQuality(cid);

				String name = jsonTask.isNull("name") ? "" : jsonTask
						.getString("name");
				chapter.setSavePath(name);

				int vip = jsonTask.isNull("vip") ? 0 : jsonTask
						.getInt("vip");
				chapter.setThreadCount(vip);

				int total = jsonTask.isNull("total") ? 0 : jsonTask
						.getInt("total");
				chapter.setRetryLimit(total);

				String time = jsonTask.isNull("time") ? "" : jsonTask
						.getString("time");
				chapter.setTempPath(time);

				String size = jsonTask.isNull("size") ? "" : jsonTask
						.getString("size");
				// An empty size becomes "0" before StringUtils.parseLong; for example, a missing
				// "size" gives "", then "0", then 0.
				if (size.equals("") || size == null) {
					size = "0";
				}
				chapter.setCacheLimitLarge(StringUtils.parseLong(size));

				// n_size feeds setCacheLimitMedium, and l_size (read into nSize) feeds
				// setCacheLimitSmall, with the same empty-to-"0" rule.
				String smallSize = jsonTask.isNull("n_size") ? ""
						: jsonTask.getString("n_size");
				if (smallSize.equals("") || smallSize == null) {
					smallSize = "0";
				}
				chapter.setCacheLimitMedium(StringUtils.parseLong(smallSize));

				String nSize = jsonTask.isNull("l_size") ? "" : jsonTask
						.getString("l_size");
				if (nSize.equals("") || nSize == null) {
					nSize = "0";
				}
				chapter.setCacheLimitSmall(StringUtils.parseLong(nSize));

				// page goes into setBufferSize, which is the value both comparators compare; price
				// goes into setTimeout.
				int page = jsonTask.isNull("page") ? 0 : jsonTask
						.getInt("page");
				chapter.setBufferSize(page);

				int price = jsonTask.isNull("price") ? 0 : jsonTask
						.getInt("price");
				chapter.setTimeout(price);

				if (listener52 != null) {
					// The offset passed to onChapter is the entry's position in the reply array,
					// before sorting.
					listener52.onChapter(id, i, chapter);
				}
				book.addChapter(chapter);
			}
			// Sorting puts higher page values first; for example, pages 1, 3, 2 end up as 3, 2, 1.
			// Lists of zero or one chapter are left as they are.
			if (book.getChapters().size() > 1) {
				Collections.sort(book.getChapters(), new ChapterDescComparator());
			}
			return true;
		} catch (JSONException e) {
			throw ApiException.wrap(e);
		}
	}

	public interface ChapterBeginListener {
		void onFinish();

		void onChapter(int id, int offset, DownloadConfig chapter);

		void onChapters(int id, int offset, Book2 book);
	}

	/**
	 * Orders chapters by getBufferSize, smallest first.
	 */
	public class ChapterAscComparator implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			DownloadConfig m1 = (DownloadConfig) o1;
			DownloadConfig m2 = (DownloadConfig) o2;
			return m1.getBufferSize() - m2.getBufferSize();
		}
	}

	/**
	 * Orders chapters by getBufferSize, largest first; parseChapters uses this one.
	 */
	public class ChapterDescComparator implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			DownloadConfig m1 = (DownloadConfig) object1;
			DownloadConfig m2 = (DownloadConfig) object2;
			return m2.getBufferSize() - m1.getBufferSize();
		}
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (listener52 != null) {
			listener52.onFinish();
		}
	}
}
