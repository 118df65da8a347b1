/*
 * Fetches the chapter list of one book and loads it into a Book2 volume supplied by the caller.
 * getRequestUrl sends the book id, parseResponse keeps the data field of the reply, and onDone
 * parses that text as JSON, rebuilds the volume's chapters, sorts them and hands the same volume
 * to onChaptersLoaded. The volume is changed in place, so anyone holding it sees the new chapters.
 * hideLoading reports onFinished.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.util.BaseRequest;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListTask extends BaseRequest {

	/** 图书ID。 */
	private int bookId;
	/**
	 * parseChapters fills this container in place and clears its old chapters on each parse that
	 * reaches the clear, so it must be non-null.
	 */
	protected Book2 volume;
	/** 请求结果回调。 */
	protected ChapterListCallback callback;

	/**
	 * 章节列表获取请求。
	 * 
	 * @param context 上下文环境
	 * @param bookId 图书ID
	 * @param listener 请求结果回调
	 */
	public ChapterListTask(Context context, int bookId, Book2 volume, ChapterListCallback listener) {
		super(context);

		this.bookId = bookId;
		this.callback = listener;
		this.volume = volume;
	}

	/**
	 *
	 * <p>
	 * <b>请求结果回调。</b>
	 * <p>
	 * onChaptersLoaded 获得章节列表。
	 * onFinished 请求结束回调。
	 */
	public interface ChapterListCallback {
		void onChapter(int bookId, int chapterCount, DownloadConfig chapter);
		void onChaptersLoaded(Book2 volume);
		void onFinished();
	}

	/**
	 * 解析JSON结果。
	 * 获取应答结果。
	 * 解析JSON应答。
	 * 
	 */
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		// ret stays false when msg.obj is not valid JSON or parseChapters throws, and then
		// onChaptersLoaded is not sent.
		boolean ret = false;

		try {
			// msg.obj must hold the reply text as a String here, or the cast throws.
			JSONObject json = new JSONObject((String) msg.obj);

			try {
				ret = parseChapters(json, volume);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ret && callback != null) {
			callback.onChaptersLoaded(volume);
		}
	}

	/**
	 * 发送请求。
	 * 组合请求参数。
	 * 获取章节信息。
	 * 
	 */
	@Override
	protected String getRequestUrl() throws ApiException {
		StringBuilder builder = new StringBuilder();

		builder.append(AppUrls.MATRIAL_CHAPTER_INFO_URL);
		// Parameters are appended with a leading &, so the base URL constant must already carry a
		// query string.
		builder.append("&ui=0&ui_id=0");
		builder.append("&id=").append(bookId);

		return sendRequest(builder.toString());
	}

	/**
	 * 解析响应。
	 * 获取应答结果。
	 * 解析数据字段。
	 * 
	 * @param response 响应结果
	 */
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return parseDataField(response, msg);
	}

	/**
	 * 解析章节信息。
	 * 
	 * @param json 目录信息
	 * @param volume 图书目录容器
	 * @throws ApiException 解析异常
	 */
	protected boolean parseChapters(JSONObject json, Book2 volume) throws ApiException {
		try {
			// A missing or non-array chapter key throws before the clear below, which leaves the
			// volume's chapters untouched; the wrapped error is caught in onDone as ApiException.
			JSONArray data = json.getJSONArray("chapter");
			int count = data.length();
			DownloadConfig chapter;
			JSONObject chapterData;

			volume.getChapters().clear();
			for (int i = 0; i < count; i++) {
				chapterData = data.getJSONObject(i);
				chapter = new DownloadConfig();
				// Each JSON field goes into a DownloadConfig setter named unlike the key: cid to
				// quality, name to savePath, vip to threadCount, total to retryLimit, time to
				// tempPath, size, n_size and l_size to the large, medium and small cache limits,
				// page to bufferSize and price to timeout. isNull is also true for absent keys, so
				// missing fields become 0 or empty text.
				chapter.setQuality(chapterData.isNull("cid") ? 0 : chapterData.getInt("cid"));
				chapter.setSavePath(chapterData.isNull("name") ? "" : chapterData.getString("name"));
				chapter.setThreadCount(chapterData.isNull("vip") ? 0 : chapterData.getInt("vip"));
				chapter.setRetryLimit(chapterData.isNull("total") ? 0 : chapterData.getInt("total"));
				chapter.setTempPath(chapterData.isNull("time") ? "" : chapterData.getString("time"));
				chapter.setCacheLimitLarge(chapterData.isNull("size") ? 0 : chapterData.getLong("size"));
				chapter.setCacheLimitMedium(chapterData.isNull("n_size") ? 0 : chapterData.getLong("n_size"));
				chapter.setCacheLimitSmall(chapterData.isNull("l_size") ? 0 : chapterData.getLong("l_size"));
				chapter.setBufferSize(chapterData.isNull("page") ? 0 : chapterData.getInt("page"));
				chapter.setTimeout(chapterData.isNull("price") ? 0 : chapterData.getInt("price"));
				if (callback != null) {
				}
				volume.addChapter(chapter);
			}
			// Sorts by bufferSize, which holds the page field, in descending order; for example
			// pages 1, 3, 2 end up as 3, 2, 1. Lists of zero or one chapter are left as they are.
			if (volume.getChapters().size() > 1) {
				Collections.sort(volume.getChapters(), new DescendingComparator());
			}
			return true;
		} catch (JSONException e) {
			throw ApiException.wrap(e);
		}
	}

	/**
	 * 章节序号递减比较器。
	 *
	 */
	public class DescendingComparator implements Comparator<Object> {

		/**
		 * Returns the rhs page minus the lhs page, so compare(page 3, page 5) gives 2 and the
		 * larger page sorts first; both arguments must be DownloadConfig or the cast throws.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			DownloadConfig chapter1 = (DownloadConfig) lhs;
			DownloadConfig chapter2 = (DownloadConfig) rhs;

			// 章节序号降序
			return chapter2.getBufferSize() - chapter1.getBufferSize();
		}
		
	}

	/**
	 * 章节序号递增比较器。
	 *
	 */
	public class AscendingComparator implements Comparator<Object> {

		/**
		 * Returns lhs minus rhs, so compare(page 3, page 5) gives -2 and page 3 sorts before page
		 * 5.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			DownloadConfig chapter1 = (DownloadConfig) lhs;
			DownloadConfig chapter2 = (DownloadConfig) rhs;

			// 章节序号递增
			return chapter1.getBufferSize() - chapter2.getBufferSize();
		}
		
	}

	/**
	 * The caller's finish notice is tied to the loading indicator being hidden, after the base
	 * class has hidden it.
	 */
	@Override
	protected void hideLoading() {
		super.hideLoading();
		if (callback != null) {
			callback.onFinished();
		}
	}

}
