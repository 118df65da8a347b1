/*
 * Stores and reads the app's local SQLite data: reading positions, bookmarks, collections,
 * download queues, search histories, editor drafts and upload records. All of it goes through one
 * writable SQLiteDatabase that the constructor opens. Each method runs one or a few statements
 * against a fixed table, binding values as arguments. It then maps cursor columns by position into
 * model objects, so every reader depends on the table's column order. Methods guarded by isDbOpen
 * return a null, empty, zero or false fallback when the handle is missing or closed, and failures
 * are caught and only printed. Download state moves from pause tables to complete tables, and the
 * one-line methods at the end forward to the longer ones under the names callers use.
 */
package com.garmelor.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.gv.app.AppContext;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.editor.entry.DraftInfo;
import com.gv.djc.editor.entry.EditorDraftText;
import com.gv.djc.imagepages.ImagePageLoader;
import com.gv.djc.model.CartoonDownloadData;
import com.gv.djc.model.DownloadTask;
import com.gv.djc.model.DownloadTaskList;
import com.gv.djc.model.ImageItem;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.model.PlayHistory;
import com.gv.djc.model.SearchHistoryItem;
import com.gv.djc.util.AppUtils;
import com.gv.djc.qcbean.BookFlagBean;
import com.gv.djc.qcbean.BookHistoryBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.ReadedBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance builds its own helper and keeps its own handle; the only other state is the app
 * context used for choosing the collection table.
 */
public class DbManager {

	/**
	 * Set once in the constructor. It is null if the helper returned no database and stays closed
	 * after close(). isDbOpen reads it before the guarded queries.
	 */
	protected SQLiteDatabase db;

	/**
	 * Read only by getCollectTableName to pick between the two collection tables by language; when
	 * it is null the English table is used.
	 */
	private AppContext appContext;

	/**
	 * A null database is only logged, not thrown. isDbOpen then reports false, so every guarded
	 * method returns its fallback instead of touching db.
	 */
	public DbManager(Context context) {
		GarmeLorDbHelper helper = new GarmeLorDbHelper(context);
		db = helper.getWritableDatabase();
		appContext = AppUtils.getAppContext(context);

		if (db == null) {
			Log.e("DBManager", "mDB == null");
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * After this, isDbOpen returns false and the guarded methods return their fallbacks rather
	 * than using the closed handle.
	 */
	public void close() {
		db.close();

	}

	/**
	 * Gate for the guarded methods: false both when the constructor got no database and after
	 * close().
	 */
	public boolean isDbOpen() {
		if (db == null) {
			return false;
		} else {
			return db.isOpen();
		}
	}

	/**
	 * Stores the task's fields by position. Priority goes into bid, local path into bname, URL
	 * into bthumb, last percent into bccount, error code into cid and version into chapter_index.
	 * getDownloadCompleteList reads them back through the matching setters, so both sides must
	 * change together.
	 */
	public void saveDownloadComplete(DownloadTask task) {
		if (!isDbOpen()) {
			return;
		} else if (task == null) {
			return;
		}
		String sql = "REPLACE INTO download_complete (bid,bname,bthumb,bccount, cid, compelete_size, name, page,chapter_index) VALUES(?,?,?,?,?,?,?,?,?)";
		Object[] args = new Object[] { task.getPriority(),
				task.getLocalPath(), task.getUrl(), task.getLastPercent(),
				task.getErrorCode(), task.getTotalSize(), task.getFileName(),
				task.getPages(), task.getVersion() };
		try {
			db.execSQL(sql, args);
			// savePauseDownload writes the same priority and error code into bid and cid, so this
			// delete removes the paused row for this task. It runs only after the REPLACE
			// succeeded; on an SQLException both steps are skipped and the pause row stays.
			deletePauseDownload(task.getPriority(), task.getErrorCode());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same pattern for the other download model. The completion row carries book,
	 * section and chapter fields, and the paused row with the same bid, sid and cid is deleted on
	 * success.
	 */
	public void saveQcDownloadComplete(com.gv.djc.qcdownload.DownloadTask task) {
		if (!isDbOpen()) {
			return;
		} else if (task == null) {
			return;
		}

		String sql = "REPLACE INTO qc_download_complete (bid,bname,bthumb,sid,sname,spage,cid,cname,cpage,updatetime,submit_time,size) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] args = new Object[] { task.getBid(), task.getBname(),
				task.getBthumb(), task.getSid(), task.getSname(),
				task.getSpage(), task.getCid(), task.getCname(),
				task.getCpage(), task.getUpdatetime(), task.getSubmitTime(),
				task.getSize() };
		try {
			db.execSQL(sql, args);
			// Runs only when the REPLACE above did not throw, so a failed save leaves the paused
			// entry in place.
			deleteQcPauseDownload(task.getBid(), task.getSid(), task.getCid());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新阅读记录
	 */
	public void saveReadPosition(int bookid, String bookname, String thumb,
			int userid, int cid, int mindex, long time) {
		// REPLACE deletes any row that conflicts on a unique key before inserting, so saving the
		// same book again overwrites rather than fails. The time value is what getReadPositionList
		// sorts on, newest first.
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO qc_read_position (bid,bname,thumb,userid,cid,mindex,time) VALUES(?,?,?,?,?,?,?)";

		Object[] args = new Object[] { bookid, bookname, thumb, userid, cid,
				mindex, time };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a chapter as read for a user; getNovelReaded finds it again with the same three keys.
	 */
	public void saveNovelReaded(int userid, int bid, int cid) {
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO qc_novel_readed (userid,bid,cid) VALUES(?,?,?)";
		Object[] args = new Object[] { userid, bid, cid };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ReadedBean getNovelReaded(int userid, int bid, int cid) {
		// A bid of 0 is treated as no book and returns null without querying.
		if (!isDbOpen() || bid == 0) {
			return null;
		}
		ReadedBean mDownInfo = null;
		Cursor mCursor = null;
		try {
			mCursor = db.query("qc_novel_readed", new String[] { "*" },
					"userid=? and bid=? and cid=?",
					new String[] { "" + userid, "" + bid, "" + cid }, null,
					null, null);
			if (mCursor == null) {
				return null;
			}

			// If several rows match, the last one read wins; with none, mDownInfo stays null and
			// null is returned.
			while (mCursor.moveToNext()) {
				mDownInfo = new ReadedBean();
				// Columns are read by position, so the table must hold userid, bid and cid as its
				// first three columns in that order.
				mDownInfo.setUserid(mCursor.getInt(0));
				mDownInfo.setBid(mCursor.getInt(1));
				mDownInfo.setCid(mCursor.getInt(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return mDownInfo;
	}

	/**
	 * 小说---保存收藏
	 */
	public void saveNovelCollect(int bookId, int userid, String bookname,
			String picpath) {
		// Writes the four columns that getNovelCollect and getCollectList read back by position:
		// bid, userid, bname and thumb.
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO qc_novel_collect (bid,userid,bname,thumb) VALUES(?,?,?,?)";

		Object[] Args = new Object[] { bookId, userid, bookname, picpath };
		try {
			db.execSQL(sql, Args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 小说---获取收藏的一本的内容
	 */
	public BookHistoryBean getNovelCollect(int bookId, int userId) {
		// As in getNovelReaded, bookId 0 returns null at once. Otherwise the last matching row is
		// returned, or null when none matches.
		if (!isDbOpen() || bookId == 0) {
			return null;
		}
		Cursor mCursor = null;
		BookHistoryBean bookmarkBean = null;
		try {
			mCursor = db.query("qc_novel_collect", new String[] { "*" },
					"bid=? and userid=?",
					new String[] { "" + bookId, "" + userId }, null, null, null);
			if (mCursor == null) {
				return null;
			}

			while (mCursor.moveToNext()) {
				bookmarkBean = new BookHistoryBean();
				bookmarkBean.setBid(mCursor.getInt(0));
				bookmarkBean.setUserid(mCursor.getInt(1));
				bookmarkBean.setBookname(mCursor.getString(2));
				bookmarkBean.setThumb(mCursor.getString(3));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return bookmarkBean;
	}

	/**
	 * 获取阅读进度
	 */
	public BookHistoryBean getReadPosition(int bookId, int userId) {
		// Returns null both for bookId 0 and for no match. The stored time column is not copied
		// into the bean, and the last matching row wins.
		if (!isDbOpen() || bookId == 0) {
			return null;
		}
		Cursor mCursor = null;
		BookHistoryBean readBean = null;
		try {
			mCursor = db.query("qc_read_position", new String[] { "*" },
					"bid=? and userid=?",
					new String[] { "" + bookId, "" + userId }, null, null, null);
			if (mCursor == null) {
				return null;
			}

			while (mCursor.moveToNext()) {
				readBean = new BookHistoryBean();
				readBean.setBid(mCursor.getInt(0));
				readBean.setBookname(mCursor.getString(1));
				readBean.setThumb(mCursor.getString(2));
				readBean.setUserid(mCursor.getInt(3));
				readBean.setCid(mCursor.getInt(4));
				readBean.setMindex(mCursor.getInt(5));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return readBean;
	}

	/**
	 * Lists every book a user has a reading position for, newest time first. A closed database or
	 * a null cursor gives null, but no rows gives an empty list, so callers must handle both.
	 */
	public ArrayList<BookHistoryBean> getReadPositionList(int userid) {
		if (!isDbOpen()) {
			return null;
		}
		Cursor mCursor = null;
		ArrayList<BookHistoryBean> readlist = new ArrayList<BookHistoryBean>();
		try {
			mCursor = db.query("qc_read_position", new String[] { "*" },
					"userid=?", new String[] { "" + userid }, null, null,
					"time desc");
			if (mCursor == null) {
				return null;
			}

			while (mCursor.moveToNext()) {
				BookHistoryBean bean = new BookHistoryBean();
				bean.setBid(mCursor.getInt(0));
				bean.setBookname(mCursor.getString(1));
				bean.setThumb(mCursor.getString(2));
				bean.setUserid(mCursor.getInt(3));
				bean.setCid(mCursor.getInt(4));
				bean.setMindex(mCursor.getInt(5));
				readlist.add(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return readlist;
	}

	/**
	 * 获取收藏的列表
	 */
	public ArrayList<BookHistoryBean> getCollectList(int userid) {
		// Unlike getReadPositionList this has no ORDER BY, so books come back in whatever order
		// SQLite returns them.
		if (!isDbOpen()) {
			return null;
		}
		Cursor mCursor = null;
		ArrayList<BookHistoryBean> readlist = new ArrayList<BookHistoryBean>();
		try {
			mCursor = db.query("qc_novel_collect", new String[] { "*" },
					"userid=?", new String[] { "" + userid }, null, null, null);
			if (mCursor == null) {
				return null;
			}

			while (mCursor.moveToNext()) {
				BookHistoryBean bean = new BookHistoryBean();
				bean.setBid(mCursor.getInt(0));
				bean.setUserid(mCursor.getInt(1));
				bean.setBookname(mCursor.getString(2));
				bean.setThumb(mCursor.getString(3));
				readlist.add(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return readlist;
	}

	/**
	 * Removes the novel collection row for one book and user; the deleted count is only logged.
	 */
	public void deleteCollect(int bookId, int userid) {
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("qc_novel_collect", "bid=? and userid=?",
					new String[] { "" + bookId, "" + userid });
			Log.d("db", "delhistory nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the row saveReadPosition wrote for this book and user, so getReadPosition then
	 * returns null for it.
	 */
	public void deleteReadPosition(int bookId, int userid) {
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("qc_read_position", "bid=? and userid=?",
					new String[] { "" + bookId, "" + userid });
			Log.d("db", "delhistory nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bookmarks for one chapter. This returns an empty list, not null, for a closed database and a
	 * null cursor alike.
	 */
	public ArrayList<BookFlagBean> getBookFlagList(int userid, int bookid,
			int cid) {
		ArrayList<BookFlagBean> flaglist = new ArrayList<BookFlagBean>();
		if (!isDbOpen()) {
			return flaglist;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("qc_novel_bookflag", new String[] { "*" },
					"userid=? and bid=? and cid=?", new String[] { "" + userid,
							"" + bookid, "" + cid }, null, null, null);
			if (mCursor == null) {
				return flaglist;
			}

			while (mCursor.moveToNext()) {
				BookFlagBean bean = new BookFlagBean();
				// Seven columns are read by position in the order saveBookFlag writes them: bid,
				// userid, cid, cname, mindex, content and time.
				bean.setBid(mCursor.getInt(0));
				bean.setUserid(mCursor.getInt(1));
				bean.setCid(mCursor.getInt(2));
				bean.setCname(mCursor.getString(3));
				bean.setIndex(mCursor.getInt(4));
				bean.setValue(mCursor.getString(5));
				bean.setTime(mCursor.getLong(6));
				flaglist.add(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}

		}

		return flaglist;
	}

	/**
	 * 获取图书的所有书签，按照时间降序
	 * 
	 * @param userid
	 * @param bookid
	 * @return
	 */
	public ArrayList<BookFlagBean> getBookFlagListByTime(int userid, int bookid) {
		ArrayList<BookFlagBean> flaglist = new ArrayList<BookFlagBean>();
		if (!isDbOpen()) {
			return flaglist;
		}
		Cursor mCursor = null;
		try {
			// Matches every chapter of the book, newest bookmark first. The same time value is the
			// key deleteBookFlagByTime deletes by.
			mCursor = db.query("qc_novel_bookflag", new String[] { "*" },
					"userid=? and bid=?", new String[] { "" + userid,
							"" + bookid }, null, null, "time desc ");
			if (mCursor == null) {
				return flaglist;
			}

			while (mCursor.moveToNext()) {
				BookFlagBean bean = new BookFlagBean();
				bean.setBid(mCursor.getInt(0));
				bean.setUserid(mCursor.getInt(1));
				bean.setCid(mCursor.getInt(2));
				bean.setCname(mCursor.getString(3));
				bean.setIndex(mCursor.getInt(4));
				bean.setValue(mCursor.getString(5));
				bean.setTime(mCursor.getLong(6));
				flaglist.add(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}

		}

		return flaglist;
	}

	/**
	 * Finished downloads of one book, rebuilt from download_complete. Each task gets its total
	 * size added as downloaded and is marked complete before it is listed.
	 */
	public DownloadTaskList getDownloadCompleteList(
			int bid) {
		DownloadTaskList list = new DownloadTaskList();
		if (!isDbOpen()) {
			return list;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("download_complete", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				return list;
			}
			while (mCursor.moveToNext()) {
				DownloadTask downloadInfo = new DownloadTask();
				downloadInfo.setPriority(mCursor.getInt(0));
				downloadInfo.setLocalPath(new String(mCursor.getString(1)));
				downloadInfo.setUrl(new String(mCursor.getString(2)));
				downloadInfo.setLastPercent(mCursor.getInt(3));
				downloadInfo.setErrorCode(mCursor.getInt(4));
				downloadInfo.setTotalSize(mCursor.getLong(5));
				// download_complete stores no separate progress, so the total is added as the
				// downloaded amount.
				downloadInfo.addDownloadedSize(downloadInfo.getTotalSize());
				downloadInfo.setFileName(new String(mCursor.getString(6)));
				downloadInfo.setPages(mCursor.getInt(7));
				downloadInfo.setVersion(mCursor.getInt(8));
				downloadInfo.markComplete();
				list.add(downloadInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Rebuilds completed chapters of the other download model for one book, reading size as a
	 * long, and marks each one complete.
	 */
	public com.gv.djc.qcdownload.QcDownloadList getQcDownloadCompleteByBid(int bid) {
		com.gv.djc.qcdownload.QcDownloadList list = new com.gv.djc.qcdownload.QcDownloadList();
		if (!isDbOpen()) {
			return list;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("qc_download_complete", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				return list;
			}
			while (mCursor.moveToNext()) {
				com.gv.djc.qcdownload.DownloadTask downloadInfo = new com.gv.djc.qcdownload.DownloadTask();
				downloadInfo.setBid(mCursor.getInt(0));
				downloadInfo.setBname(new String(mCursor.getString(1)));
				downloadInfo.setBthumb(new String(mCursor.getString(2)));
				downloadInfo.setSid(mCursor.getInt(3));
				downloadInfo.setSname(new String(mCursor.getString(4)));
				downloadInfo.setSpage(mCursor.getInt(5));
				downloadInfo.setCid(mCursor.getInt(6));
				downloadInfo.setCname(new String(mCursor.getString(7)));
				downloadInfo.setCpage(mCursor.getInt(8));
				downloadInfo.setUpdatetime(mCursor.getLong(9));
				downloadInfo.setSubmitTime(mCursor.getLong(10));
				downloadInfo.setSize(mCursor.getLong(11));
				downloadInfo.markComplete();
				list.add(downloadInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}


	/**
	 * Same column mapping as getDownloadCompleteList without the bid filter, so every completed
	 * download of every book is returned.
	 */
	public DownloadTaskList getAllDownloadComplete() {
		DownloadTaskList list = new DownloadTaskList();
		if (!isDbOpen()) {
			return list;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("download_complete", new String[] { "*" }, null,
					null, null, null, null);
			if (mCursor == null) {
				return list;
			}
			while (mCursor.moveToNext()) {
				DownloadTask downloadInfo = new DownloadTask();
				downloadInfo.setPriority(mCursor.getInt(0));
				downloadInfo.setLocalPath(new String(mCursor.getString(1)));
				downloadInfo.setUrl(new String(mCursor.getString(2)));
				downloadInfo.setLastPercent(mCursor.getInt(3));
				downloadInfo.setErrorCode(mCursor.getInt(4));
				downloadInfo.setTotalSize(mCursor.getLong(5));
				downloadInfo.addDownloadedSize(downloadInfo.getTotalSize());
				downloadInfo.setFileName(new String(mCursor.getString(6)));
				downloadInfo.setPages(mCursor.getInt(7));
				downloadInfo.setVersion(mCursor.getInt(8));
				downloadInfo.markComplete();
				list.add(downloadInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Saves a paused download together with its image list. Each ImageItem becomes a JSON string,
	 * and the strings are collected in a JSONArray, so urls holds an array of strings rather than
	 * of objects. getPauseDownloadsWithImages parses each element again with new JSONObject.
	 * Childlist and down must not be null.
	 */
	public void savePauseDownload(DownloadTask down,
			List<ImageItem> Childlist) {
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO download_pause (bid,bname,bthumb,bccount, cid, compelete_size, name, page, total_size, urls,chapter_index) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		Object[] args = null;
		// An empty child list keeps this value, which readers parse to zero images.
		String ChildImageUrl = "[]";
		int size = Childlist.size();
		if (!Childlist.isEmpty()) {
			JSONArray array = new JSONArray();

			for (int i = 0; i < size; i++) {
				ImageItem childinfo = Childlist.get(i);
				String jsonString = childinfo.toJsonString();
				array.put(jsonString);
			}
			ChildImageUrl = array.toString();
		}
		// Here compelete_size gets the amount downloaded so far and total_size the full size. In
		// download_complete, by contrast, the compelete_size column holds the total.
		args = new Object[] { down.getPriority(),
				down.getLocalPath(), down.getUrl(),
				down.getLastPercent(), down.getErrorCode(),
				down.getDownloadedSize(), down.getFileName(), down.getPages(),
				down.getTotalSize(), ChildImageUrl, down.getVersion() };

		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs the same statement as replaceQcDownloadPause; getQcPauseDownloads reads the twelve
	 * columns back by position.
	 */
	public void saveQcDownloadPause(com.gv.djc.qcdownload.DownloadTask task) {
		if (!isDbOpen()) {
			return;
		}

		String sql = "REPLACE INTO qc_download_pause (bid,bname,bthumb,sid,sname,spage,cid,cname,cpage,updatetime,submit_time,size)VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] args = new Object[] { task.getBid(), task.getBname(),
				task.getBthumb(), task.getSid(), task.getSname(),
				task.getSpage(), task.getCid(), task.getCname(),
				task.getCpage(), task.getUpdatetime(), task.getSubmitTime(),
				task.getSize() };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * book must not be null. mindex gets the bookmark's index and content its value, matching the
	 * columns getBookFlagList reads.
	 */
	public void saveBookFlag(BookFlagBean book) {
		if (!isDbOpen()) {
			return;
		}

		String sql = "REPLACE  INTO qc_novel_bookflag (bid,userid,cid,cname,mindex,content,time) VALUES(?,?,?,?,?,?,?)";
		Object[] Args = new Object[] { book.getBid(), book.getUserid(),
				book.getCid(), book.getCname(), book.getIndex(),
				book.getValue(), book.getTime() };
		try {
			db.execSQL(sql, Args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes one bookmark identified by user, book, chapter and index together.
	 */
	public void deleteBookFlag(int userid, int bid, int cid, int mindex) {
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("qc_novel_bookflag",
					"userid=? and bid=? and cid=? and mindex=?", new String[] {
							"" + userid, "" + bid, "" + cid, "" + mindex });
			Log.d("db", "delCompleteDownInfo nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on user and time only, so every bookmark of that user with the same time value is
	 * removed, whatever its book.
	 */
	public void deleteBookFlagByTime(int userid, long time) {
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("qc_novel_bookflag", "userid=? and time=?",
					new String[] { "" + userid, "" + time });
			Log.d("db", "delbookflag==== nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a chapter from an ImagePageLoader as a paused row with no progress. Its bid and cid
	 * are the book and chapter ids that deletePauseDownload later matches on.
	 */
	public void savePauseImagePage(ImagePageLoader page) {
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO download_pause (bid,bname,bthumb,bccount, cid, compelete_size, name, page, total_size, urls,chapter_index) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		Object[] args = null;
		// A placeholder row: compelete_size and page are 0, and urls is the empty string, which
		// every reader treats as having no images. The book title and the chapter name are the
		// loader's download task fields (its title and file name), as addDownTask reads them.
		args = new Object[] { page.getBookId(), page.getTitle(),
				page.getBookThumb(), page.getBookCount(), page.getChapterId(),
				0, page.getFileName(), 0, page.getTotalSize(), "",
				page.getChapterIndex() };

		try {
			db.execSQL(sql, args);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identical statement to saveQcDownloadPause; either can be used to overwrite a paused
	 * chapter.
	 */
	public void replaceQcDownloadPause(com.gv.djc.qcdownload.DownloadTask task) {
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO qc_download_pause(bid,bname,bthumb,sid,sname,spage,cid,cname,cpage,updatetime,submit_time,size)VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] args = new Object[] { task.getBid(), task.getBname(),
				task.getBthumb(), task.getSid(), task.getSname(),
				task.getSpage(), task.getCid(), task.getCname(),
				task.getCpage(), task.getUpdatetime(), task.getSubmitTime(),
				task.getSize() };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 删除下载时的暂停信息
	public void deletePauseDownload(int bid, int cid) {
		// saveDownloadComplete calls this after a completion is stored, so a chapter does not stay
		// in both tables.
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("download_pause", "bid=? and cid=?",
					new String[] { "" + bid, "" + cid });
			Log.d("db", "delPauseDownInfo nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * saveQcDownloadComplete calls this once the completion row is stored; all three keys must
	 * match for a row to go.
	 */
	public void deleteQcPauseDownload(int bid, int sid, int cid) {
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("qc_download_pause",
					"bid=? and sid=? and cid=?", new String[] { "" + bid,
							"" + sid, "" + cid });
			Log.d("--qcdb---", "delPauseDownInfo nCount:" + nCount);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 删除下载时完成的信息
	public void deleteCompleteDownload(int bid, int cid) {
		// Removes one finished chapter; the pause table is left as it is.
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("download_complete", "bid=?  and cid=?",
					new String[] { "" + bid, "" + cid });
			Log.d("db", "delCompleteDownInfo nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 删除下载时完成的信息
	public void deleteQcCompleteByBid(int bid) {
		// Drops every finished chapter of the book at once, whereas deleteQcComplete needs sid and
		// cid as well.
		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("qc_download_complete", "bid=?",
					new String[] { "" + bid });
			Log.d("db", "delCompleteQCDownInfo nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a single finished chapter of the other download model by book, section and chapter.
	 */
	public void deleteQcComplete(int bid, int sid, int cid) {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("qc_download_complete",
					"bid=? and sid=? and cid=?", new String[] { "" + bid,
							"" + sid, "" + cid });
			Log.d("db", "delCompleteDownInfo nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every paused download across all books. The urls column is read and discarded, so these
	 * tasks come back without children; getPauseDownloadsWithImages rebuilds them.
	 */
	public DownloadTaskList getPauseDownloads() {
		DownloadTaskList list = new DownloadTaskList();
		if (!isDbOpen()) {
			return list;
		}

		Cursor mCursor = null;
		try {
			mCursor = db.query("download_pause", new String[] { "*" },
					null, null, null, null, null);
			if (mCursor == null) {
				return list;
			}

			while (mCursor.moveToNext()) {
				DownloadTask downloadInfo = new DownloadTask();
				downloadInfo.setPriority(mCursor.getInt(0));
				downloadInfo.setLocalPath(new String(mCursor.getString(1)));
				downloadInfo.setUrl(new String(mCursor.getString(2)));
				downloadInfo.setLastPercent(mCursor.getInt(3));
				downloadInfo.setErrorCode(mCursor.getInt(4));
				// The stored progress is added to the new task's downloaded size rather than set,
				// and total_size is read as an int.
				downloadInfo.addDownloadedSize(mCursor.getLong(5));
				downloadInfo.setFileName(new String(mCursor.getString(6)));
				downloadInfo.setPages(mCursor.getInt(7));
				downloadInfo.setTotalSize(mCursor.getInt(8));
				mCursor.getString(9);
				downloadInfo.setVersion(mCursor.getInt(10));
				list.add(downloadInfo);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Same rows as getPauseDownloads filtered to one book, with the image list checked but not
	 * attached.
	 */
	public DownloadTaskList getPauseDownloadsByBid(
			int bid) {
		DownloadTaskList list = new DownloadTaskList();
		if (!isDbOpen()) {
			return list;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("download_pause", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				return list;
			}
			while (mCursor.moveToNext()) {
				DownloadTask downloadInfo = new DownloadTask();
				downloadInfo.setPriority(mCursor.getInt(0));
				downloadInfo.setLocalPath(new String(mCursor.getString(1)));
				downloadInfo.setUrl(new String(mCursor.getString(2)));
				downloadInfo.setLastPercent(mCursor.getInt(3));
				downloadInfo.setErrorCode(mCursor.getInt(4));
				downloadInfo.addDownloadedSize(mCursor.getLong(5));
				downloadInfo.setFileName(new String(mCursor.getString(6)));
				downloadInfo.setPages(mCursor.getInt(7));
				downloadInfo.setTotalSize(mCursor.getInt(8));
				String ImageUrlString = mCursor.getString(9);
				// The empty string savePauseImagePage stores skips the parse. A malformed list
				// throws JSONException, which leaves the loop, so only tasks from earlier rows are
				// returned.
				if (!ImageUrlString.isEmpty()) {
					// parsed only to check the stored image list
					new JSONArray(ImageUrlString).length();
				}
				downloadInfo.setVersion(mCursor.getInt(10));
				list.add(downloadInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * Rebuilds the paused downloads of one book with their image lists attached and each task put
	 * into the paused state.
	 */
	public DownloadTaskList getPauseDownloadsWithImages(int bid, com.gv.djc.ui.DownCartoonQueue queue, Context context, CartoonDownloadData downData) {
		DownloadTaskList list = new DownloadTaskList();
		if (!isDbOpen()) {
			return list;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("download_pause", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				return list;
			}
			while (mCursor.moveToNext()) {
				DownloadTask downloadInfo = new DownloadTask();
				downloadInfo.setPriority(mCursor.getInt(0));
				downloadInfo.setLocalPath(new String(mCursor.getString(1)));
				downloadInfo.setUrl(new String(mCursor.getString(2)));
				downloadInfo.setLastPercent(mCursor.getInt(3));
				downloadInfo.setErrorCode(mCursor.getInt(4));
				downloadInfo.addDownloadedSize(mCursor.getLong(5));
				downloadInfo.setFileName(new String(mCursor.getString(6)));
				downloadInfo.setPages(mCursor.getInt(7));
				downloadInfo.setTotalSize(mCursor.getInt(8));
				// pause() runs before the children are set, so every returned task is already
				// paused.
				downloadInfo.pause();
				String ImageUrlString = mCursor.getString(9);
				downloadInfo.setVersion(mCursor.getInt(10));
				JSONArray imagearray = null;
				int imagecnt = 0;
				// A row holding an empty string or "[]" leaves imagecnt at 0, and the task gets no
				// children list here.
				if (!ImageUrlString.isEmpty()) {
					imagearray = new JSONArray(ImageUrlString);
					imagecnt = imagearray.length();
				}
				if (imagecnt > 0) {
					List<ImageItem> Childlist = new ArrayList<ImageItem>();
					for (int i = 0; i < imagecnt; i++) {
						// Each element is the string ImageItem.toJsonString produced in
						// savePauseDownload, so it is parsed again as an object. Missing or null
						// keys fall back to an empty URL or to 0.
						JSONObject jsonObj = new JSONObject(imagearray.getString(i));
						ImageItem ChildImage = new ImageItem();
						ChildImage.setImageUrl(jsonObj.isNull("ImageUrl") ? ""
								: new String(jsonObj.getString("ImageUrl")));
						int imageID = jsonObj.isNull("ImageUniqueId") ? 0
								: jsonObj.getInt("ImageUniqueId");
						ChildImage.setImageUniqueId(imageID);
						ChildImage
								.setDanmaCount(jsonObj.isNull("DanmaCount") ? 0
										: jsonObj.getInt("DanmaCount"));
						ChildImage
								.setQuality(jsonObj.isNull("Quality") ? 0 : jsonObj.getInt("Quality"));
						Childlist.add(ChildImage);
					}
					downloadInfo.setChildren(Childlist);
				}
				list.add(downloadInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}


	/**
	 * Paused chapters of the other download model for one book, each marked paused; here size is
	 * read as an int.
	 */
	public com.gv.djc.qcdownload.QcDownloadList getQcPauseDownloads(int bid) {
		com.gv.djc.qcdownload.QcDownloadList list = new com.gv.djc.qcdownload.QcDownloadList();
		if (!isDbOpen()) {
			return list;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("qc_download_pause", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				return list;
			}
			while (mCursor.moveToNext()) {
				com.gv.djc.qcdownload.DownloadTask downloadInfo = new com.gv.djc.qcdownload.DownloadTask();
				downloadInfo.setBid(mCursor.getInt(0));
				downloadInfo.setBname(new String(mCursor.getString(1)));
				downloadInfo.setBthumb(new String(mCursor.getString(2)));
				downloadInfo.setSid(mCursor.getInt(3));
				downloadInfo.setSname(new String(mCursor.getString(4)));
				downloadInfo.setSpage(mCursor.getInt(5));
				downloadInfo.setCid(mCursor.getInt(6));
				downloadInfo.setCname(new String(mCursor.getString(7)));
				downloadInfo.setCpage(mCursor.getInt(8));
				downloadInfo.setUpdatetime(mCursor.getLong(9));
				downloadInfo.setSubmitTime(mCursor.getLong(10));
				downloadInfo.setSize(mCursor.getInt(11));
				downloadInfo.markPaused();
				list.add(downloadInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取该本书目的所有章节信息
	 * 
	 * @param bid
	 * @return
	 */
	public ArrayList<ChapterInfo> getChapterInfos(int bid) {
		ArrayList<ChapterInfo> chapterInfoList = new ArrayList<ChapterInfo>();
		if (!isDbOpen()) {
			return chapterInfoList;
		}
		Cursor mCursor = null;
		try {
			// Ascending section page and then chapter page. The eight columns are read in the
			// order saveChapterInfo writes them.
			mCursor = db.query("qc_novel_catalogue", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null,
					"spage asc,cpage asc");
			if (mCursor == null) {
				return chapterInfoList;
			}

			while (mCursor.moveToNext()) {
				ChapterInfo chapterInfo = new ChapterInfo();
				chapterInfo.setBookid(mCursor.getInt(0));
				chapterInfo.setSid(mCursor.getInt(1));
				chapterInfo.setSname(new String(mCursor.getString(2)));
				chapterInfo.setSpage(mCursor.getInt(3));
				chapterInfo.setCid(mCursor.getInt(4));
				chapterInfo.setName(new String(mCursor.getString(5)));
				chapterInfo.setPage(mCursor.getInt(6));
				chapterInfo.setUrlzip(mCursor.getString(7));
				chapterInfoList.add(chapterInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return chapterInfoList;
	}

	/**
	 * Pages through a user's read_book_state rows, grouped by bid and ordered by hit_time
	 * ascending. page is a row offset, not a page number: 20 gives LIMIT "20,10", which is rows 21
	 * to 30, and -1 or below gives no limit.
	 */
	public List<DownloadProgress> getReadBookGroups(int sqlid, int page) {
		if (!isDbOpen()) {
			return null;
		}

		List<DownloadProgress> resultList = null;
		Cursor mCursor = null;
		try {
			String limitAsString = null;
			if (page > -1) {
				int limitChapter = page;
				limitAsString = limitChapter + ",10";
			}

			mCursor = db.query("read_book_state", new String[] { "*" },
					"userid=?", new String[] { "" + sqlid }, "bid", null,
					"hit_time ASC", limitAsString);
			if (mCursor == null) {
				Log.d("db", "getCompleteDownInfoGroup cursor == null");
				return null;
			}
			// No rows gives null rather than an empty list, as do a closed database and a null
			// cursor.
			if (mCursor.getCount() == 0) {
				return null;
			}

			resultList = new ArrayList<DownloadProgress>();
			while (mCursor.moveToNext()) {
				DownloadProgress down = new DownloadProgress();
				// If the table's columns follow the order saveReadBookState writes them, then
				// progress gets the user id, total the book id, offset the cid and length cpos.
				// Column 6 is read but not kept.
				down.setProgress(mCursor.getInt(0));
				down.setTotal(mCursor.getInt(1));
				down.setOffset(mCursor.getInt(2));
				down.setLength(mCursor.getInt(3));
				down.setFileName(mCursor.getString(4));
				down.setFilePath(mCursor.getString(5));
				mCursor.getLong(6);
				resultList.add(down);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return resultList;

	}

	/**
	 * total is preset to bid so it still names the book when no row matches. The query matches on
	 * bid alone, and with several rows the last one read overwrites the fields.
	 */
	public DownloadProgress getReadBookState(int bid) {
		if (!isDbOpen()) {
			return new DownloadProgress();
		}

		DownloadProgress down = new DownloadProgress();
		Cursor mCursor = null;
		try {
			down.setTotal(bid);
			mCursor = db.query("read_book_state", new String[] { "*" },
					"bid=?", new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				return down;
			}

			while (mCursor.moveToNext()) {
				down.setProgress(mCursor.getInt(0));
				down.setTotal(mCursor.getInt(1));
				down.setOffset(mCursor.getInt(2));
				down.setLength(mCursor.getInt(3));
				down.setFileName(mCursor.getString(4));
				down.setFilePath(mCursor.getString(5));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return down;

	}

	/**
	 * Five columns go by position into progress, total, offset, file name and file path. A pair
	 * with no row returns an empty DownloadProgress.
	 */
	public DownloadProgress getReadBookCpState(int bid, int cid) {
		if (!isDbOpen()) {
			return new DownloadProgress();
		}

		DownloadProgress down = new DownloadProgress();
		Cursor mCursor = null;
		try {
			mCursor = db.query("read_book_CP_state", new String[] { "*" },
					"bid=? and cid=?", new String[] { "" + bid, "" + cid },
					null, null, null);
			if (mCursor == null) {
				return down;
			}

			while (mCursor.moveToNext()) {
				down.setProgress(mCursor.getInt(0));
				down.setTotal(mCursor.getInt(1));
				down.setOffset(mCursor.getInt(2));
				down.setFileName(mCursor.getString(3));
				down.setFilePath(mCursor.getString(4));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return down;

	}

	/**
	 * progress and offset fill the cid and cpos columns. REPLACE overwrites a row that conflicts
	 * on a unique key, so repeated saves update in place.
	 */
	public void saveReadBookState(int sqlid, int bid, int progress, int offset,
			String name, String filepath, long hit_time) {

		if (!isDbOpen()) {
			return;
		}

		String sql = "REPLACE INTO read_book_state (userid,bid,cid, cpos,name,thumb,hit_time) VALUES(?,?,?,?,?,?,?)";
		Object[] args = new Object[] { sqlid, bid, progress, offset, name,
				filepath, hit_time };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The chapter-level counterpart of saveReadBookState, with no position column.
	 */
	public void saveReadBookCpState(int sqlid, int bid, int cid, String name,
			String filepath, long hit_time) {
		if (!isDbOpen()) {
			return;
		}

		String sql = "REPLACE INTO read_book_CP_state (userid,bid,cid,name,thumb,hit_time) VALUES(?,?,?,?,?,?)";
		Object[] args = new Object[] { sqlid, bid, cid, name, filepath,
				hit_time };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds a first entry with cid -1 and cpos 0. Being a plain INSERT, a row that breaks a unique
	 * constraint raises an SQLException subclass, which is caught, so nothing is written.
	 * saveReadBookState is the one that overwrites.
	 */
	public void insertReadBookState(int sqlid, int bid, String filename,
			String filepath, long hit_time) {

		if (!isDbOpen()) {
			return;
		}

		String sql = "INSERT INTO read_book_state (userid,bid,cid, cpos,name,thumb,hit_time) VALUES(?,?,?,?,?,?,?)";
		Object[] args = new Object[] { sqlid, bid, -1, 0, filename, filepath,
				hit_time };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as insertReadBookState but for the chapter table, with cid -1.
	 */
	public void insertReadBookCpState(int sqlid, int bid, String name,
			String filepath, long hit_time) {
		if (!isDbOpen()) {
			return;
		}

		String sql = "INSERT INTO read_book_CP_state (userid,bid,cid,name,thumb,hit_time) VALUES(?,?,?,?,?,?)";
		Object[] args = new Object[] { sqlid, bid, -1, name, filepath, hit_time };
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears one user's rows from read_book_state only; read_book_CP_state is untouched.
	 */
	public void deleteAllViewHistory(int userid) {

		if (!isDbOpen()) {
			return;
		}
		int nCount = 0;
		try {
			nCount = db.delete("read_book_state", "userid=?",
					new String[] { "" + userid });
			Log.d("db", "deleteAllViewHistory res:" + nCount);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counts with a full SELECT and getCount. A closed database, a null cursor and a query failure
	 * all give 0.
	 */
	public int getReadBookCount(int userid) {
		if (!isDbOpen()) {
			return 0;
		}
		int nCount = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("read_book_state", new String[] { "*" },
					"userid=?", new String[] { "" + userid }, null, null, null);
			if (cursor == null) {
				return 0;
			} else {
				nCount = cursor.getCount();
				return nCount;
			}

		} catch (SQLException e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Finds the user's least recently hit entry by ordering hit_time ascending with LIMIT "0,1",
	 * so at most one row is read. An SQLException is swallowed without being printed.
	 */
	public void deleteOldestReadBook(int userid) {
		if (!isDbOpen()) {
			return;
		}
		Cursor mCursor = null;
		DownloadProgress down = new DownloadProgress();
		try {
			mCursor = db.query("read_book_state", new String[] { "*" },
					"userid=?", new String[] { "" + userid }, null, null,
					"hit_time ASC", "0,1");
			if (mCursor == null) {
				return;
			}
			while (mCursor.moveToNext()) {
				down.setProgress(mCursor.getInt(0));
				down.setTotal(mCursor.getInt(1));
				down.setOffset(mCursor.getInt(2));
				down.setLength(mCursor.getInt(3));
				down.setFileName(mCursor.getString(4));
				down.setFilePath(mCursor.getString(5));
				// The delete uses the value read from column 1 and matches on bid alone.
				db.delete("read_book_state", "bid=?",
						new String[] { "" + down.getTotal() });
			}
		} catch (SQLException e) {

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * Resets the AUTOINCREMENT counter of the named table. SQLite takes the larger of this counter
	 * and the largest rowid present, so the next key is 1 only when the table is empty. There is
	 * no isDbOpen check here.
	 */
	protected void resetSequence(String table) {


		try {
			String sql = "update sqlite_sequence set seq=0 where name=?";
			db.execSQL(sql, new Object[] { table });
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True when at least one row exists for this user and book; a closed database or no row gives
	 * false.
	 */
	public boolean hasReadBook(int bid, int userid) {

		if (!isDbOpen()) {
			return false;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.query("read_book_state", new String[] { "*" },
					"userid=? and bid=?", new String[] { "" + userid,
							"" + bid }, null, null, null);
			if (mCursor == null) {
				return false;
			}
			if (mCursor.getCount() == 0) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			return true;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * Language type 1 selects collect_book. Type 2, any other value and a null app context select
	 * collect_book_en. Every collection method below calls this, so changing the language changes
	 * which table is read and written.
	 */
	private String getCollectTableName() {
		String table = "collect_book_en";

		if (appContext != null) {
			switch (appContext.getLanguageType()) {
			case 1:
				table = "collect_book";
				break;
			case 2:
				table = "collect_book_en";
				break;
			default:
				table = "collect_book_en";
				break;
			}
		}

		return table;
	}

	/**
	 * Looks in the table for the current language only; a book collected under the other language
	 * is not found.
	 */
	public boolean hasCollectBook(int bid, int userid) {
		if (!isDbOpen()) {
			return false;
		}

		String collectTable = getCollectTableName();

		Cursor mCursor = null;
		try {
			mCursor = db.query(collectTable, new String[] { "*" },
					"userid=? and bid=?",
					new String[] { "" + userid, "" + bid }, null, null, null);
			if (mCursor == null) {
				return false;
			}
			if (mCursor.getCount() == 0) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			return true;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * Returns the first matching row as a PlayHistory. bid is put back into position and userid
	 * into duration, as saveCollect stores them, while type, name, cover and the two times fill
	 * episode, url, title, start time and update time.
	 */
	public PlayHistory getCollectItem(int bid, int userid) {
		if (!isDbOpen()) {
			return null;
		}

		String collectTable = getCollectTableName();

		PlayHistory mInfo = null;
		Cursor mCursor = null;
		try {
			mCursor = db.query(collectTable, new String[] { "*" },
					"userid=? and bid=?",
					new String[] { "" + userid, "" + bid }, null, null, null);
			if (mCursor == null) {
				return mInfo;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}
			// getCount above has already ruled out an empty cursor, so this move always lands on
			// the first row.
			mCursor.moveToNext();

			mInfo = new PlayHistory();
			mInfo.setPosition(bid);
			mInfo.setDuration(userid);

			mInfo.setEpisode(mCursor.getInt(2));
			mInfo.setUrl(mCursor.getString(3));
			mInfo.setTitle(mCursor.getString(4));
			mInfo.setStartTime(mCursor.getLong(5));

			mInfo.setUpdateTime(mCursor.getLong(6));

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return mInfo;
	}

	/**
	 * Uses the same paging rule as getReadBookGroups: page is a row offset with up to 10 rows per
	 * call, or -1 for all, ordered by add_time ascending. A closed database or no rows gives null.
	 */
	public List<PlayHistory> getCollectItems(int userid, int page) {
		if (!isDbOpen()) {
			return null;
		}

		String collectTable = getCollectTableName();

		List<PlayHistory> resultList = null;
		Cursor mCursor = null;
		try {
			String limitAsString = null;
			if (page > -1) {
				int limitChapter = page;
				limitAsString = limitChapter + ",10";
			}

			mCursor = db.query(collectTable, new String[] { "*" },
					"userid=?", new String[] { "" + userid }, null, null,
					"add_time ASC", limitAsString);
			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			resultList = new ArrayList<PlayHistory>();
			while (mCursor.moveToNext()) {
				PlayHistory down = new PlayHistory();

				// Columns 0 and 1 hold userid and bid in saveCollect's order, so duration gets the
				// user id and position the book id, as in getCollectItem.
				down.setDuration(mCursor.getInt(0));
				down.setPosition(mCursor.getInt(1));

				down.setEpisode(mCursor.getInt(2));
				down.setUrl(mCursor.getString(3));
				down.setTitle(mCursor.getString(4));
				down.setStartTime(mCursor.getLong(5));

				down.setUpdateTime(mCursor.getLong(6));

				resultList.add(down);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return resultList;

	}

	/**
	 * Counts the user's rows in the table for the current language; any failure gives 0.
	 */
	public int getCollectCount(int userid) {
		if (!isDbOpen()) {
			return 0;
		}

		String collectTable = getCollectTableName();

		int nCount = 0;
		Cursor cursor = null;
		try {
			cursor = db.query(collectTable, new String[] { "*" }, "userid=?",
					new String[] { "" + userid }, null, null, null);
			if (cursor == null) {
				return 0;
			} else {
				nCount = cursor.getCount();
				return nCount;
			}

		} catch (SQLException e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * PlayHistory fields map to collection columns: position to bid, episode to type, url to name
	 * and title to cover. The start time is bound as a string. This is a plain INSERT, so a save
	 * that breaks a unique constraint is caught and printed.
	 */
	public void saveCollect(PlayHistory history, int userid) {
		if (!isDbOpen()) {
			return;
		}

		try {
			String sql = "INSERT INTO "
					+ getCollectTableName()
					+ " (userid,bid,type,name,cover,add_time,update_time) VALUES(?,?,?,?,?,?,?)";

			Object[] Args = new Object[] { userid, history.getPosition(),
					history.getEpisode(), history.getUrl(),
					history.getTitle(), "" + history.getStartTime(),
					history.getUpdateTime() };
			db.execSQL(sql, Args);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only from the table chosen by the current language; a row in the other language's
	 * table stays.
	 */
	public void deleteCollectItem(int bid, int userid) {

		if (!isDbOpen()) {
			return;
		}

		try {
			String collectTable = getCollectTableName();
			db.delete(collectTable, "userid=? and bid=?", new String[] { "" + userid, "" + bid });

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes one user's row for a book from read_book_state; updateRecordStatus forwards here.
	 */
	public void deleteReadBookState(int bid, int userid) {
		if (!isDbOpen()) {
			return;
		}
		try {
			db.delete("read_book_state", "userid=? and bid=?",
					new String[] { "" + userid, "" + bid });

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the guide choice in the single row with id 1, replaced on each call. Only the map's
	 * keys are kept, in iteration order, as a JSON array; values are dropped. A map iterating keys
	 * 3 then 7 stores "[3,7]", and an empty map stores "[]". Any exception, a null map included,
	 * returns the string built so far.
	 */
	public String saveStartGuide(int sex, Map<Integer, Integer> selectConfig) {
		if (!isDbOpen()) {
			return "[]";
		}
		String typeString = "[]";
		try {
			if (!selectConfig.isEmpty()) {
				JSONArray jsonarray = new JSONArray();

				for (Map.Entry<Integer, Integer> entry : selectConfig.entrySet()) {
					jsonarray.put(entry.getKey());
				}

				typeString = jsonarray.toString();
			}
			String sqlString = "REPLACE INTO start_guide (id,sex,select_type) VALUES(?,?,?)";
			Object[] Args = new Object[] { 1, sex, typeString };
			db.execSQL(sqlString, Args);

			return typeString;
		} catch (Exception e) {
			e.printStackTrace();
			return typeString;
		}

	}

	/**
	 * Returns the stored row as a JSON object whose select_type is the array text from
	 * saveStartGuide, kept as a string, e.g. {"id":1,"sex":0,"select_type":"[3,7]"}. An empty
	 * string stands for a closed database, no row or a failure.
	 */
	public String getStartGuide() {
		if (!isDbOpen()) {
			return "";
		}
		Cursor cursor = null;
		try {
			cursor = db.query("start_guide", new String[] { "*" }, "id=?", new String[] { "1" }, null, null, "", "");
			if (cursor == null) {
				return "";
			}
			if (cursor.getCount() == 0) {
				return "";
			}

			JSONObject json = new JSONObject();
			while (cursor.moveToNext()) {

				int id = cursor.getInt(0);
				int sex = cursor.getInt(1);
				String typeString = cursor.getString(2);

				json.put("id", id);
				json.put("sex", sex);
				json.put("select_type", typeString);
			}

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * True only when exactly one row holds this text; no match, duplicate rows or a failure give
	 * false.
	 */
	public boolean hasSearchHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("search_history_data", new String[] { "*" },
					"history_content=?", new String[] { key }, null, null,
					null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same exact-one-row rule as hasSearchHistory, on the novel search table.
	 */
	public boolean hasNovelSearchHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("search_novel_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Keeps at most 10 entries. When 10 are stored and the key is new, the first row of the
	 * unordered read is deleted, so the count stays at 10. getSearchHistory and hasSearchHistory
	 * each run their own query before the write.
	 */
	public void saveSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSearchHistory();
		boolean hasHistory = hasSearchHistory(key);
		if (itemList != null && itemList.size() >= 10) {

			if (!hasHistory) {
				deleteSearchHistory(itemList.get(0).getContent());

			}
		}

		String sql = null;
		Object[] Args = null;

		if (!hasHistory) {
			sql = "REPLACE INTO search_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		} else {
			// A key already present is deleted and inserted again rather than stored twice; the
			// count does not change.
			deleteSearchHistory(key);
			sql = "REPLACE INTO search_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same limit and repeat rules as saveSearchHistory, on the novel search table.
	 */
	public void saveNovelSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getNovelSearchHistory();
		boolean hasHistory = hasNovelSearchHistory(key);
		if (itemList != null && itemList.size() >= 10) {

			if (!hasHistory) {
				deleteNovelSearchHistory(itemList.get(0).getContent());

			}

		}

		String sql = null;
		Object[] Args = null;

		if (!hasHistory) {
			sql = "REPLACE INTO search_novel_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		} else {
			deleteNovelSearchHistory(key);
			sql = "REPLACE INTO search_novel_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes every catalogue row of a book that saveChapterInfo stored; deleteBookRecord and
	 * deleteChapters forward here.
	 */
	public void deleteChaptersByBid(int bid) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("qc_novel_catalogue", "bid=?",
					new String[] { "" + bid });

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes rows whose text equals key exactly; the save methods use it both for eviction and
	 * for re-inserting a repeated key.
	 */
	public void deleteSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("search_history_data", "history_content=?",
					new String[] { key });

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void deleteNovelSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("search_novel_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * With an empty where clause, SQLiteDatabase.delete adds no WHERE, so every row is removed;
	 * the empty args array matches that.
	 */
	public void clearSearchHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("search_history_data", "",
					new String[0]);

			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void clearNovelSearchHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("search_novel_history_data", "",
					new String[0]);

			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows come in the order the unordered query returns them, and position is the 0-based index
	 * in that order. No rows gives null rather than an empty list, which the save method checks
	 * before evicting.
	 */
	public List<SearchHistoryItem> getSearchHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("search_history_data", new String[] { "*" },
					null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	/**
	 * Same reading rules as getSearchHistory, on the novel search table.
	 */
	public List<SearchHistoryItem> getNovelSearchHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("search_novel_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	/**
	 * Same exact-one-row rule as hasSearchHistory, on the square search table.
	 */
	public boolean hasSquareSearchHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db
					.query("square_search_history_data",
							new String[] { "*" }, "history_content=?",
							new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * The order differs from saveSearchHistory. The first row is evicted whenever 10 or more are
	 * stored, before the key is checked, and a key already present is not inserted again. With 10
	 * rows that include the key (not first), one other row goes and the total drops to 9.
	 */
	public void saveSquareSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareSearchHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareSearchHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareSearchHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_search_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * REPLACE with the eight catalogue columns in the order getChapterInfos reads them back.
	 */
	public void saveChapterInfo(ChapterInfo info) {
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO qc_novel_catalogue (bid,sid,sname,spage,cid,cname,cpage,urlzip) VALUES(?,?,?,?,?,?,?,?)";
		Object[] Args = new Object[] { info.getBookid(), info.getSid(),
				info.getSname(), info.getSpage(), info.getCid(),
				info.getName(), info.getPage(), info.getUrlzip() };

		try {
			db.execSQL(sql, Args);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the exact text; saveSquareSearchHistory uses it to evict the first row.
	 */
	public void deleteSquareSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_search_history_data",
					"history_content=?", new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareSearchHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_search_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same reading rules as getSearchHistory: null when empty, and positions counted from 0.
	 */
	public List<SearchHistoryItem> getSquareSearchHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_search_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	// 朋友圈搜索历史记录
	public boolean hasColleaguesSearchHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("colleagues_search_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same evict-first and no-reinsert rules as saveSquareSearchHistory, on the colleagues table;
	 * addSearchHistory forwards here.
	 */
	public void saveColleaguesSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getColleaguesSearchHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteColleaguesSearchHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasColleaguesSearchHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO colleagues_search_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public void deleteColleaguesSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("colleagues_search_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearColleaguesSearchHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("colleagues_search_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same reading rules as getSearchHistory, on the colleagues table.
	 */
	public List<SearchHistoryItem> getColleaguesSearchHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("colleagues_search_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	// 广场主搜索历史记录
	public boolean hasSquareMainSearchHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("square_main_search_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * The repeat rule matches saveSearchHistory, but eviction happens whenever 10 or more are
	 * stored, even for a repeated key. With 10 rows including the key, the first is removed and
	 * the key is moved by delete and insert, leaving 9.
	 */
	public void saveSquareMainSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareMainSearchHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareMainSearchHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareMainSearchHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_main_search_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		} else {
			// Deleting first means a repeated key is written again rather than stored twice.
			deleteSquareMainSearchHistory(key);
			sql = "REPLACE INTO square_main_search_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public void deleteSquareMainSearchHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_main_search_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareMainSearchHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_main_search_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<SearchHistoryItem> getSquareMainSearchHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_main_search_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	// 主页主题搜索历史记录
	public boolean hasSquareMainThemeHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("square_main_search_theme_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same evict-first and delete-then-insert rules as saveSquareMainSearchHistory, on the main
	 * theme table.
	 */
	public void saveSquareMainThemeHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareMainThemeHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareMainThemeHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareMainThemeHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_main_search_theme_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		} else {
			deleteSquareMainThemeHistory(key);
			sql = "REPLACE INTO square_main_search_theme_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public void deleteSquareMainThemeHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_main_search_theme_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareMainThemeHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_main_search_theme_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same reading rules as getSearchHistory, on the main theme table.
	 */
	public List<SearchHistoryItem> getSquareMainThemeHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_main_search_theme_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	// Square 主题搜索历史记录
	public boolean hasSquareThemeHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("square_search_theme_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same evict-first and no-reinsert rules as saveSquareSearchHistory; addThemeHistory forwards
	 * here.
	 */
	public void saveSquareThemeHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareThemeHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareThemeHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareThemeHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_search_theme_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public void deleteSquareThemeHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_search_theme_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareThemeHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_search_theme_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<SearchHistoryItem> getSquareThemeHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_search_theme_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	// 全部主题搜索历史记录
	public boolean hasSquareAllThemeHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("square_search_all_theme_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same evict-first and no-reinsert rules as saveSquareSearchHistory; addAllThemeHistory
	 * forwards here.
	 */
	public void saveSquareAllThemeHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareAllThemeHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareAllThemeHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareAllThemeHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_search_all_theme_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public void deleteSquareAllThemeHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_search_all_theme_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareAllThemeHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_search_all_theme_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<SearchHistoryItem> getSquareAllThemeHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_search_all_theme_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	public boolean hasSquareDsWorkHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("square_search_ds_work_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same evict-first and no-reinsert rules as saveSquareSearchHistory; addWorkHistory forwards
	 * here.
	 */
	public void saveSquareDsWorkHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareDsWorkHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareDsWorkHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareDsWorkHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_search_ds_work_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public void deleteSquareDsWorkHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_search_ds_work_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareDsWorkHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_search_ds_work_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<SearchHistoryItem> getSquareDsWorkHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_search_ds_work_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	public boolean hasSquareAllDsHistory(String key) {
		if (!isDbOpen()) {
			return false;
		}

		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.query("square_search_all_ds_history_data",
					new String[] { "*" }, "history_content=?",
					new String[] { key }, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() == 1) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return result;

	}

	/**
	 * Same evict-first and no-reinsert rules as saveSquareSearchHistory; addDsHistory forwards
	 * here.
	 */
	public void saveSquareAllDsHistory(String key) {
		if (!isDbOpen()) {
			return;
		}
		List<SearchHistoryItem> itemList = getSquareAllDsHistory();
		if (itemList != null && itemList.size() >= 10) {
			deleteSquareAllDsHistory(itemList.get(0).getContent());
		}

		String sql = null;
		Object[] Args = null;

		boolean hasHistory = hasSquareAllDsHistory(key);
		if (!hasHistory) {
			sql = "REPLACE INTO square_search_all_ds_history_data (history_content) VALUES(?)";
			Args = new Object[] { key };

			try {
				db.execSQL(sql, Args);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public void deleteSquareAllDsHistory(String key) {
		if (!isDbOpen()) {
			return;
		}

		try {
			db.delete("square_search_all_ds_history_data", "history_content=?",
					new String[] { key });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void clearSquareAllDsHistory() {
		if (!isDbOpen()) {
			return;
		}

		int nCount = 0;
		try {
			nCount = db.delete("square_search_all_ds_history_data", "",
					new String[0]);
			Log.d("db", "delCacheData nCount:" + nCount);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<SearchHistoryItem> getSquareAllDsHistory() {
		if (!isDbOpen()) {
			return null;
		}

		Cursor mCursor = null;
		List<SearchHistoryItem> resultList = null;
		try {
			mCursor = db.query("square_search_all_ds_history_data",
					new String[] { "*" }, null, null, null, null, null, null);

			if (mCursor == null) {
				return null;
			}
			if (mCursor.getCount() == 0) {
				return null;
			}

			int position = 0;
			resultList = new ArrayList<SearchHistoryItem>();
			while (mCursor.moveToNext()) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.setContent(mCursor.getString(0));
				item.setPosition(position);

				resultList.add(item);
				position++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return resultList;

	}

	/**
	 * REPLACE overwrites a row that conflicts on a unique key, so saving again replaces the score;
	 * getBookStar reads it.
	 */
	public void saveGradeBook(int bid, int score) {
		if (!isDbOpen()) {
			return;
		}
		String sql = "REPLACE INTO grade_book (bid,score) VALUES(?,?)";
		Object[] Args = new Object[] { bid, score };

		try {
			db.execSQL(sql, Args);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A closed database gives 0, unlike the -1 for a missing score. With several rows, the last
	 * score read is returned.
	 */
	public int getBookStar(int bid) {
		if (!isDbOpen()) {
			return 0;
		}
		// -1 when no score is stored or the query fails
		int result = -1;
		Cursor mCursor = null;
		try {
			mCursor = db.query("grade_book", new String[] { "score" }, "bid=?",
					new String[] { "" + bid }, null, null, null);
			if (mCursor == null) {
				Log.d("db", "getBookStar cursor == null");
				return -1;
			}

			while (mCursor.moveToNext()) {
				result = mCursor.getInt(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;

	}

	/**
	 * Binds all twelve columns with no column list, so the argument order must follow the table's
	 * column order. getEditorDraftTexts reads them with the same indexes.
	 */
	public boolean saveEditorDraftText(EditorDraftText text) {
		if (!isDbOpen() || text == null) {
			return false;
		}

		try {
			String sql = "REPLACE INTO editor_drafts_text VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] Args = new Object[] {text.getName(),
					text.getPath(), text.getType(), text.getStatus(),
					text.getText(), text.getTitle(), text.getIndex(),
					text.getX(), text.getY(), text.getWidth(),
					text.getHeight(), text.getExtra() };
			db.execSQL(sql, Args);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * An empty or null path does nothing; otherwise every text row for that exact path is removed.
	 */
	public boolean deleteEditorDraftText(String path) {
		if (!isDbOpen()) {
			return false;
		}

		try {
			if (!TextUtils.isEmpty(path)) {
				String sql = "delete from editor_drafts_text where path=?";
				Object[] Args = new Object[] { path };
				db.execSQL(sql, Args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Returns null for a closed database, an empty path or a failure, and an empty list when the
	 * path has no rows. x, y, width and height are read as floats.
	 */
	public List<EditorDraftText> getEditorDraftTexts(String path) {
		if (!isDbOpen()) {
			return null;
		}

		List<EditorDraftText> resultList = null;

		try {
			if (!TextUtils.isEmpty(path)) {
				Cursor cursor = db.query("editor_drafts_text",
						new String[] { "*" }, "path=?",
						new String[] { path }, null, null, null);
				if (cursor != null) {
					resultList = new ArrayList<EditorDraftText>();
					while (cursor.moveToNext()) {
						EditorDraftText text = new EditorDraftText();
						text.setName(cursor.getString(0));
						text.setPath(cursor.getString(1));
						text.setType(cursor.getInt(2));
						text.setStatus(cursor.getInt(3));
						text.setText(cursor.getString(4));
						text.setTitle(cursor.getString(5));
						text.setIndex(cursor.getInt(6));
						text.setX(cursor.getFloat(7));
						text.setY(cursor.getFloat(8));
						text.setWidth(cursor.getFloat(9));
						text.setHeight(cursor.getFloat(10));
						text.setExtra(cursor.getString(11));
						resultList.add(text);
					}
					cursor.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;

	}

	/**
	 * Six positional columns, in the order getEditorDraftBitmaps reads them back.
	 */
	public boolean saveEditorDraftBitmap(DraftInfo bitmap) {
		if (!isDbOpen() || bitmap == null) {
			return false;
		}

		try {
			String sql = "REPLACE INTO editor_drafts_bitmap VALUES(?,?,?,?,?,?)";
			Object[] Args = new Object[] { bitmap.getName(),
					bitmap.getPath(), bitmap.getType(), bitmap.getThumb(),
					bitmap.getCachePath(), bitmap.getExtra() };
			db.execSQL(sql, Args);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * An empty or null path does nothing; otherwise every bitmap row for that exact path is
	 * removed.
	 */
	public boolean deleteEditorDraftBitmap(String path) {
		if (!isDbOpen()) {
			return false;
		}

		try {
			if (!TextUtils.isEmpty(path)) {
				String sql = "delete from editor_drafts_bitmap where path=?";
				Object[] Args = new Object[] { path };
				db.execSQL(sql, Args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Returns null for a closed database, an empty path or a failure, and an empty list when the
	 * path has no rows.
	 */
	public List<DraftInfo> getEditorDraftBitmaps(String path) {
		if (!isDbOpen()) {
			return null;
		}

		List<DraftInfo> resultList = null;

		try {
			if (!TextUtils.isEmpty(path)) {
				Cursor cursor = db.query("editor_drafts_bitmap",
						new String[] { "*" }, "path=?",
						new String[] { path }, null, null, null);
				if (cursor != null) {
					resultList = new ArrayList<DraftInfo>();
					while (cursor.moveToNext()) {
						DraftInfo bitmap = new DraftInfo();
						bitmap.setName(cursor.getString(0));
						bitmap.setPath(cursor.getString(1));
						bitmap.setType(cursor.getInt(2));
						bitmap.setThumb(cursor.getString(3));
						bitmap.setCachePath(cursor.getString(4));
						bitmap.setExtra(cursor.getString(5));
						resultList.add(bitmap);
					}
					cursor.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;

	}

	/**
	 * Matches by prefix with LIKE: prePath "/d/a" also matches "/d/ab/x". A % or _ inside prePath
	 * acts as a wildcard, and SQLite's LIKE ignores ASCII case. Each path is returned once;
	 * getDraftCount counts them.
	 */
	public List<String> getEditorDraftBitmapPaths(String prePath) {
		if (!isDbOpen()) {
			return null;
		}

		List<String> resultList = null;

		try {
			if (!TextUtils.isEmpty(prePath)) {
				String sql = "select distinct path from editor_drafts_bitmap  where path like ?";
				Cursor cursor = db.rawQuery(sql, new String[] { prePath + "%" });
				if (cursor != null) {
					resultList = new ArrayList<String>();
					while (cursor.moveToNext()) {
						resultList.add(cursor.getString(0));
					}
					cursor.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;

	}

	public boolean saveEditorDraftName(String path, String name, String extra) {
		if (!isDbOpen()) {
			return false;
		}

		try {
			if (!TextUtils.isEmpty(path)) {
				String sql;
				Object[] Args;
				// An empty or null name asks SQL for the next number: stored names 1, 2 and 5 give
				// 6, and IFNULL turns an empty table's null maximum into 1.
				if (TextUtils.isEmpty(name)) {
					// next name is one above the largest stored name
					sql = "REPLACE INTO editor_drafts_name VALUES(?,(select IFNULL(max(name)+1,1) from editor_drafts_name),?)";
					Args = new Object[] { path, extra };
					db.execSQL(sql, Args);
				} else {
					sql = "REPLACE INTO editor_drafts_name VALUES(?,?,?)";
					Args = new Object[] { path, name, extra };
					db.execSQL(sql, Args);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Returns the name column of the first row for the path, or an empty string when there is
	 * none.
	 */
	public String getEditorDraftName(String path) {
		if (!isDbOpen()) {
			return "";
		}

		String result = "";

		try {
			if (!TextUtils.isEmpty(path)) {
				Cursor cursor = db.query("editor_drafts_name",
						new String[] { "*" }, "path=?", new String[] { path },
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						result = cursor.getString(1);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Distinct paths ordered by name descending, so with numbered names the draft with the highest
	 * number comes first.
	 */
	public List<String> getEditorDraftPaths() {
		if (!isDbOpen()) {
			return null;
		}

		List<String> resultList = null;

		try {
			String sql = "select distinct path from editor_drafts_name order by name desc";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				resultList = new ArrayList<String>();
				while (cursor.moveToNext()) {
					resultList.add(cursor.getString(0));
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;

	}

	/**
	 * Deletes by prefix from the bitmap, text and name tables, in that order, with no transaction
	 * and no isDbOpen check. An exception stops the remaining deletes and is only printed.
	 */
	public void deleteEditorDraft(String prePath) {
		try {
			if (!TextUtils.isEmpty(prePath)) {
				Object[] Args = new Object[] { prePath + "%" };
				String sql = "delete from editor_drafts_bitmap where path like ?";
				db.execSQL(sql, Args);
				sql = "delete from editor_drafts_text where path like ?";
				db.execSQL(sql, Args);
				sql = "delete from editor_drafts_name where path like ?";
				db.execSQL(sql, Args);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets every upload whose status is not 3 to 2. Status 3 is the one state left alone, and
	 * getEditorUploads hides it.
	 */
	public void resetEditorUploadStatus() {
		try {
			String sql = "update editor_upload set status =2 where status!=3";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A user's uploads other than status 3, newest id first. userid is an int joined into the SQL
	 * text. Column 6 is not copied into the info object.
	 */
	public List<SquareNewstInfo> getEditorUploads(int userid) {
		if (!isDbOpen()) {
			return new ArrayList<SquareNewstInfo>();
		}

		List<SquareNewstInfo> resultList = new ArrayList<SquareNewstInfo>();

		try {
			String sql = "select * from editor_upload where status!=3 and user_id ="
					+ userid + " order by id desc";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				resultList = new ArrayList<SquareNewstInfo>();
				while (cursor.moveToNext()) {
					SquareNewstInfo info = new SquareNewstInfo();
					info.setRowId(cursor.getInt(0));
					info.setId(cursor.getInt(1));
					info.setPath(cursor.getString(2));
					info.setStatus(cursor.getInt(3));
					info.setContent(cursor.getString(4));
					info.setPage_count(cursor.getInt(5));
					info.setTime(cursor.getLong(7));
					info.setUserid(cursor.getInt(8));
					info.setThemeId(cursor.getString(9));
					resultList.add(info);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;

	}

	/**
	 * Inserts with current_page 1 and returns the new rowid. last_insert_rowid() selected from
	 * editor_upload yields one row per table row, all with the same value, so reading the first is
	 * enough. It returns 0 when info is null or an exception is thrown.
	 */
	public int saveEditorUpload(SquareNewstInfo info) {
		if (info == null) {
			return 0;
		}

		int id = 0;

		try {
			ContentValues cv = new ContentValues();

			cv.put("path", info.getPath());
			cv.put("status", info.getStatus());
			cv.put("content", info.getContent());
			cv.put("works_id", info.getId());
			cv.put("page_count", info.getPage_count());
			cv.put("current_page", 1);
			cv.put("time", info.getTime());
			cv.put("user_id", info.getUserid());
			cv.put("themeId", info.getThemeId());

			db.insert("editor_upload", null, cv);

			// This must run straight after the insert on the same connection, because
			// last_insert_rowid reports that connection's latest insert.
			Cursor cursor = db.rawQuery(
					"select last_insert_rowid() from editor_upload", null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;

	}

	/**
	 * Returns 0 when no row has this id or the read fails.
	 */
	public int getEditorUploadStatus(int id) {
		int result = 0;

		try {
			Cursor cursor = db.query("editor_upload",
					new String[] { "status" }, "id=?",
					new String[] { "" + id }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Changes only the status column of the row with this id; setState forwards here.
	 */
	public void updateEditorUploadStatus(int id, int status) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", status);

			db.update("editor_upload", cv, "id=?", new String[] { "" + id });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores works_id as the given string on the row with this id.
	 */
	public void updateEditorUploadWorksId(int id, String works_id) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("works_id", works_id);

			db.update("editor_upload", cv, "id=?", new String[] { "" + id });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the upload row by id; there is no isDbOpen check.
	 */
	public void deleteEditorUpload(int id) {
		try {
			db.delete("editor_upload", "id=?", new String[] { "" + id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- the names the screens call these methods by ----

	public void addCollect(int bookId, int userid, String bookname, String picpath) { saveNovelCollect(bookId, userid, bookname, picpath); }
	/**
	 * This overload writes the table for the current language, while the four-argument one writes
	 * qc_novel_collect.
	 */
	public void addCollect(PlayHistory history, int userid) { saveCollect(history, userid); }
	public BookHistoryBean getCollect(int bookId, int userId) { return getNovelCollect(bookId, userId); }
	public void removeCollect(int bookId, int userid) { deleteCollect(bookId, userid); }
	/**
	 * hasCollect and isBookCollected both check the table for the current language, not the
	 * qc_novel_collect table that getCollect reads.
	 */
	public boolean hasCollect(int bid, int userid) { return hasCollectBook(bid, userid); }
	public boolean isBookCollected(int bid, int userid) { return hasCollectBook(bid, userid); }
	public int countCollects(int userid) { return getCollectCount(userid); }
	public List<PlayHistory> queryCollects(int userid, int page) { return getCollectItems(userid, page); }
	public ArrayList<BookHistoryBean> getCollects(int userid) { return getCollectList(userid); }
	/**
	 * deleteBookRecord and deleteChapters both remove a book's catalogue rows.
	 */
	public void deleteBookRecord(int bid) { deleteChaptersByBid(bid); }
	public ArrayList<ChapterInfo> getChapters(int bid) { return getChapterInfos(bid); }
	public ArrayList<ChapterInfo> getChapterList(int bid) { return getChapterInfos(bid); }
	public void saveChapter(ChapterInfo info) { saveChapterInfo(info); }
	public void deleteChapters(int bid) { deleteChaptersByBid(bid); }
	public ArrayList<BookFlagBean> getBookFlags(int userid, int bookid, int cid) { return getBookFlagList(userid, bookid, cid); }
	/**
	 * The two-argument overload lists all of a book's bookmarks newest first; the three-argument
	 * one lists a single chapter's.
	 */
	public ArrayList<BookFlagBean> getBookFlags(int userid, int bookid) { return getBookFlagListByTime(userid, bookid); }
	public void deleteBookFlag(int userid, long time) { deleteBookFlagByTime(userid, time); }
	/**
	 * Book records are the read-chapter marks in qc_novel_readed, and getChapterHistory reads the
	 * same row.
	 */
	public void addBookRecord(int userid, int bid, int cid) { saveNovelReaded(userid, bid, cid); }
	public ReadedBean getBookRecord(int userid, int bid, int cid) { return getNovelReaded(userid, bid, cid); }
	public ReadedBean getChapterHistory(int userid, int bid, int cid) { return getNovelReaded(userid, bid, cid); }
	/**
	 * This overload writes qc_read_position, while the five-argument saveReadRecord inserts into
	 * read_book_CP_state.
	 */
	public void saveReadRecord(int bookid, String bookname, String thumb, int userid, int cid, int mindex, long time) { saveReadPosition(bookid, bookname, thumb, userid, cid, mindex, time); }
	public BookHistoryBean getBookHistory(int bookId, int userId) { return getReadPosition(bookId, userId); }
	public ArrayList<BookHistoryBean> getReadHistory(int userid) { return getReadPositionList(userid); }
	public void deleteReadHistory(int bookId, int userid) { deleteReadPosition(bookId, userid); }
	/** A downloaded novel is one that is collected. */
	public BookHistoryBean getDownloadStatus(int bookId, int userId) { return getNovelCollect(bookId, userId); }
	/**
	 * The seven-argument saveRecord overwrites in read_book_state, while the six-argument one
	 * overwrites in read_book_CP_state.
	 */
	public void saveRecord(int sqlid, int bid, int progress, int offset, String name, String filepath, long hitTime) { saveReadBookState(sqlid, bid, progress, offset, name, filepath, hitTime); }
	public void saveRecord(int sqlid, int bid, int cid, String name, String filepath, long hitTime) { saveReadBookCpState(sqlid, bid, cid, name, filepath, hitTime); }
	public List<DownloadProgress> getRecords(int sqlid, int page) { return getReadBookGroups(sqlid, page); }
	public int getRecordCount(int userid) { return getReadBookCount(userid); }
	/**
	 * Removes only the single least recently hit entry for the user.
	 */
	public void removeRecord(int userid) { deleteOldestReadBook(userid); }
	/** Called with a book id and the user id when history entries are deleted. */
	public void updateRecordStatus(int bid, int userid) { deleteReadBookState(bid, userid); }
	public void saveReadHistory(int sqlid, int bid, String filename, String filepath, long hitTime) { insertReadBookState(sqlid, bid, filename, filepath, hitTime); }
	public void saveReadRecord(int sqlid, int bid, String name, String filepath, long hitTime) { insertReadBookCpState(sqlid, bid, name, filepath, hitTime); }
	public void clearReadHistory(int userid) { deleteAllViewHistory(userid); }
	/**
	 * With one argument, getProgress, getReadRecord and getDownloadProgress all read
	 * read_book_state by bid; with a cid, getProgress reads the chapter table.
	 */
	public DownloadProgress getProgress(int bid) { return getReadBookState(bid); }
	public DownloadProgress getReadRecord(int bid) { return getReadBookState(bid); }
	public DownloadProgress getDownloadProgress(int bid) { return getReadBookState(bid); }
	public DownloadProgress getProgress(int bid, int cid) { return getReadBookCpState(bid, cid); }
	public DownloadTaskList getDownloadTaskList(int bid) { return getDownloadCompleteList(bid); }
	public DownloadTaskList loadFinished(int bid) { return getDownloadCompleteList(bid); }
	/**
	 * Returns one book's paused tasks with their image lists rebuilt and each task paused.
	 */
	public DownloadTaskList loadDowning(int bid, com.gv.djc.ui.DownCartoonQueue queue, Context context, CartoonDownloadData downData) { return getPauseDownloadsWithImages(bid, queue, context, downData); }
	public DownloadTaskList getDownloadingTasks() { return getPauseDownloads(); }
	/**
	 * Returns every row of download_complete, for all books.
	 */
	public DownloadTaskList getFailedTasks() { return getAllDownloadComplete(); }
	public void saveQueueItem(ImagePageLoader page) { savePauseImagePage(page); }
	public void saveTask(DownloadTask task) { saveDownloadComplete(task); }
	public void saveTaskChildren(DownloadTask down, List<ImageItem> children) { savePauseDownload(down, children); }
	/**
	 * removeChapter, deleteDowning and deleteDowningTask all delete the same pause row by bid and
	 * cid.
	 */
	public void removeChapter(int bid, int cid) { deletePauseDownload(bid, cid); }
	public void deleteDowning(int bid, int cid) { deletePauseDownload(bid, cid); }
	public void deleteDowningTask(int bid, int cid) { deletePauseDownload(bid, cid); }
	public void deleteFinished(int bid, int cid) { deleteCompleteDownload(bid, cid); }
	public void deleteFinishedTask(int bid, int cid) { deleteCompleteDownload(bid, cid); }
	public void saveBookGrade(int bid, int score) { saveGradeBook(bid, score); }
	public int getBookGrade(int bid) { return getBookStar(bid); }
	public String saveGuideSettings(int sex, Map<Integer, Integer> selectConfig) { return saveStartGuide(sex, selectConfig); }
	public List<SquareNewstInfo> getNewsList(int userid) { return getEditorUploads(userid); }
	public void setState(int id, int status) { updateEditorUploadStatus(id, status); }
	/**
	 * Counts distinct bitmap paths under the prefix. A null list, from a closed database, an empty
	 * prefix or a failure, counts as 0.
	 */
	public int getDraftCount(String path) { List<String> paths = getEditorDraftBitmapPaths(path); return paths == null ? 0 : paths.size(); }
	public void addThemeHistory(String key) { saveSquareThemeHistory(key); }
	public List<SearchHistoryItem> getThemeHistory() { return getSquareThemeHistory(); }
	public void clearThemeHistory() { clearSquareThemeHistory(); }
	public void addAllThemeHistory(String key) { saveSquareAllThemeHistory(key); }
	public List<SearchHistoryItem> getAllThemeHistory() { return getSquareAllThemeHistory(); }
	public void clearAllThemeHistory() { clearSquareAllThemeHistory(); }
	public void addWorkHistory(String key) { saveSquareDsWorkHistory(key); }
	public List<SearchHistoryItem> getWorkHistory() { return getSquareDsWorkHistory(); }
	public void clearWorkHistory() { clearSquareDsWorkHistory(); }
	public void addDsHistory(String key) { saveSquareAllDsHistory(key); }
	public List<SearchHistoryItem> getDsHistory() { return getSquareAllDsHistory(); }
	public void clearDsHistory() { clearSquareAllDsHistory(); }
	/**
	 * addSearchHistory writes the colleagues table while updateSearchHistory writes the main
	 * search table, and the two follow different repeat rules.
	 */
	public void addSearchHistory(String key) { saveColleaguesSearchHistory(key); }
	public void updateSearchHistory(String key) { saveSearchHistory(key); }
}
