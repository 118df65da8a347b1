/*
 * Builds and migrates the app's local SQLite database for Android's SQLiteOpenHelper. The public
 * table-name constants are shared by callers and by the SQL built here. On a missing file the
 * framework calls onCreate, which makes every table at the current schema, partly through
 * CacheDbHelper. On an older file it calls onUpgrade with the stored and target versions, and the
 * loop applies each version's step in ascending order. Both paths are expected to end at identical
 * columns and keys, and most statements use CREATE TABLE IF NOT EXISTS so repeating them does not
 * fail.
 */
package com.garmelor.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens garmeLor.db and keeps its schema in step with DB_VERSION. onCreate writes the newest schema
 * in one pass, and onUpgrade replays one step per version for older files. A new table or column
 * must be added in both places.
 */
public class GarmeLorDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "garmeLor.db";
	/**
	 * Raising this number makes the framework call onUpgrade on every existing file, with
	 * oldVersion set to the number stored in that file. A new value needs its own case in
	 * onUpgrade, or the loop falls to default and changes nothing for that version.
	 */
	public static final int DB_VERSION = 9;
	// download book catalog
	public static final String DOWNLOAD_COMPLETE_TABLE = "download_complete";
	/**
	 * The qc_ download tables add sid and sname columns and a three-part key (bid,sid,cid), while
	 * the plain download tables key on (bid,cid) only.
	 */
	public static final String QC_DOWNLOAD_COMPLETE_TABLE = "qc_download_complete";
	public static final String DOWNLOAD_PAUSE_TABLE = "download_pause";
	public static final String QC_DOWNLOAD_PAUSE_TABLE = "qc_download_pause";
	// 缓存下来的快传小说
	public static final String QC_NOVEL_CATALOGUE_TABLE = "qc_novel_catalogue";
	/**
	 * Bookmark-style rows are keyed by book, user, chapter and mindex, so one user can hold
	 * several rows in one chapter as long as their mindex values differ.
	 */
	public static final String QC_NOVEL_BOOKFLAG_TABLE = "qc_novel_bookflag";
	public static final String READ_BOOK_STATE_TABLE = "read_book_state";
    // 快传小说
    public static final String QC_NOVEL_COLLECT_TABLE="qc_novel_collect";
    public static final String QC_READ_POSITION_TABLE="qc_read_position";
    public static final String QC_NOVEL_READED_TABLE="qc_novel_readed";
	// 阅读书籍状态
	public static final String READ_BOOK_CP_STATE_TABLE = "read_book_CP_state";

	/**
	 * collect_book and collect_book_en share the same columns and the same (userid,bid) key.
	 */
	public static final String COLLECT_BOOK_TABLE = "collect_book";
    public static final String COLLECT_BOOK_EN_TABLE = "collect_book_en";
	public static final String START_GUIDE_TABLE = "start_guide";

	// 缓存数据表
	public static final String CACHE_DATA_TABLE = "cache_data";

	public static final String SEARCH_HISTORY_TABLE = "search_history_data";

    public static final String SEARCH_NOVEL_HISTORY_TABLE = "search_novel_history_data";

	// 搜索的历史
    public static final String SQUARE_SEARCH_HISTORY_TABLE = "square_search_history_data";
    public static final String COLLEAGUES_SEARCH_HISTORY_TABLE = "colleagues_search_history_data";
    //广场的 搜索历史
    public static final String SQUARE_MAIN_SEARCH_HISTORY_TABLE = "square_main_search_history_data";
    //广场的主题的搜索历史
    public static final String SQUARE_MAIN_SEARCH_THEME_HISTORY_TABLE ="square_main_search_theme_history_data";
    //广场搜索主题的历史
    public static final String SQUARE_SEARCH_THEME_HISTORY_TABLE = "square_search_theme_history_data";
    //广场的所有类型的主题的搜索
    public static final String SQUARE_SEARCH_ALL_THEME_HISTORY_TABLE="square_search_all_theme_history_data";
    //广场的dswork的搜索历史
    public static final String SQUARE_SEARCH_DS_WORK_HISTORY_TABLE="square_search_ds_work_history_data";
    public static final String SQUARE_SEARCH_ALL_DS_HISTORY_TABLE="square_search_all_ds_history_data";

	// 用户对书评分历史记录
	public static final String GRADE_BOOK_TABLE = "grade_book";

//	编辑后的草稿表
	public static final String EDITOR_DRAFTS_TEXT_TABLE="editor_drafts_text";
	public static final String EDITOR_DRAFTS_BITMAP_TABLE="editor_drafts_bitmap";
	public static final String EDITOR_DRAFTS_NAME_TABLE="editor_drafts_name";
//	编辑后待上传的数据表
	public static final String EDITOR_UPLOAD_TABLE="editor_upload";


	/**
	 * The null factory means default cursors. The file is opened lazily on the first
	 * getReadableDatabase or getWritableDatabase call, and onCreate or onUpgrade runs at that
	 * point.
	 */
	public GarmeLorDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing statement skips every statement after it. The SQLException is only logged and
		// not rethrown, so onCreate returns normally and the framework still stamps the file with
		// DB_VERSION.
		try {
			// Key (bid,cid) allows one row per chapter of a book, and a second insert of the same
			// pair conflicts. chapter_index is already present here, so fresh files never need the
			// version 3 ALTER.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOAD_COMPLETE_TABLE
		 		+ " (bid INTEGER,bname VARCHAR,bthumb VARCHAR,"
		 		+ "bccount INTEGER,"
		 		+ "cid INTEGER, compelete_size BIGINT, name VARCHAR, page INTEGER, "
			 		+ "chapter_index INTEGER, PRIMARY KEY(bid,cid))");
	 	 
			 db.execSQL("CREATE TABLE IF NOT EXISTS "
			   		+ QC_DOWNLOAD_COMPLETE_TABLE +
			   		"(bid INTEGER,bname VARCHAR,bthumb VARCHAR,sid INTEGER, "
			   		+ "sname VARCHAR,spage INTEGER,"
			   		+ "cid INTEGER,cname VARCHAR,cpage INTEGER,updatetime LONG,"
			   		+ "submit_time LONG,"
			   		+ "size BIGINT, PRIMARY KEY(bid,sid,cid))");
			   
			 // The pause table has the columns of download_complete plus total_size and urls,
			 // which the complete table lacks.
			 db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOAD_PAUSE_TABLE
					+ " (bid INTEGER,bname VARCHAR,bthumb VARCHAR,"
					+ "bccount INTEGER,"
					+ "cid INTEGER, compelete_size BIGINT, name VARCHAR, page INTEGER, total_size BIGINT, urls VARCHAR, "
					+ "chapter_index INTEGER, PRIMARY KEY(bid,cid))");
			 
			 db.execSQL("CREATE TABLE IF NOT EXISTS " + QC_DOWNLOAD_PAUSE_TABLE +
	   				"(bid INTEGER,bname VARCHAR,bthumb VARCHAR,sid INTEGER, " 
	   				+ "sname VARCHAR,spage INTEGER,"
	   				+ "cid INTEGER,cname VARCHAR,cpage INTEGER,updatetime LONG,"
	   				+ "submit_time LONG,"
	   				+ "size BIGINT, PRIMARY KEY(bid,sid,cid))");
			 db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_CATALOGUE_TABLE+
					 	"(bid INTEGER,"
					 	+ "sid INTEGER, sname VARCHAR,spage INTEGER,"
					 	+ "cid INTEGER,cname VARCHAR,cpage INTEGER,"
					 	+ "urlzip VARCHAR,PRIMARY KEY(bid,sid,cid))");
			 db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_BOOKFLAG_TABLE+
						"(bid INTEGER,userid INTEGER,cid INTEGER,cname VARCHAR,mindex INTEGER,content VARCHAR,time BIGINT,"
						+ "PRIMARY KEY(bid,userid,cid,mindex))");

			// Key (bid,userid) keeps a single saved position per user per book, so a later save
			// for the same pair conflicts with the earlier row.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_READ_POSITION_TABLE+
					 	"(bid INTEGER,bname VARCHAR,thumb VARCHAR,userid INTEGER,"
					 	+ "cid INTEGER,mindex INTEGER,time LONG,PRIMARY KEY(bid,userid))");
			 
			db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_COLLECT_TABLE+
						 "(bid INTEGER,userid INTEGER,bname VARCHAR,thumb VARCHAR,"
				 		+ "PRIMARY KEY(bid,userid))");

		    // hit_time is part of the fresh schema, while files older than version 5 receive it
		    // through the ALTER in onUpgrade, with 0 in existing rows.
		    db.execSQL("CREATE TABLE IF NOT EXISTS "+READ_BOOK_STATE_TABLE+
					" (userid INTEGER,bid INTEGER,cid INTEGER,cpos INTEGER, name VARCHAR,thumb VARCHAR,"
				    + " hit_time BIGINT,PRIMARY KEY(userid,bid))");
			
			// The key here is (bid,cid) with no userid, unlike read_book_state, so two users
			// reading the same chapter share one key.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+READ_BOOK_CP_STATE_TABLE+
					" (userid INTEGER,bid INTEGER,cid INTEGER, name VARCHAR,thumb VARCHAR,"
				    + " hit_time BIGINT,PRIMARY KEY(bid,cid))");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_READED_TABLE+
					" (userid INTEGER,bid INTEGER,cid INTEGER,PRIMARY KEY(userid,bid,cid))");

		    db.execSQL("CREATE TABLE IF NOT EXISTS "+COLLECT_BOOK_TABLE+
					" (userid INTEGER,bid INTEGER,type INTEGER,name VARCHAR,cover VARCHAR,"
					+ "add_time TIMESTAMP, update_time VARCHAR, PRIMARY KEY(userid,bid))");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+COLLECT_BOOK_EN_TABLE+
                    " (userid INTEGER,bid INTEGER,type INTEGER,name VARCHAR,cover VARCHAR,"
                    + "add_time TIMESTAMP, update_time VARCHAR, PRIMARY KEY(userid,bid))");
		    // No primary key is declared, so repeated inserts add duplicate rows.
		    db.execSQL("CREATE TABLE IF NOT EXISTS "+START_GUIDE_TABLE+
					" (id INTEGER, sex TINYINT,select_type VARCHAR)");
			   
			// This is the same call the version 2 upgrade step makes, so the cache table's shape
			// is defined in one place, CacheDbHelper.
			CacheDbHelper.createCacheTable(db);
			
			// Each search-history table has a single column and no key, so the same text can be
			// stored more than once.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+SEARCH_HISTORY_TABLE+
				     	" (history_content VARCHAR)");

            db.execSQL("CREATE TABLE IF NOT EXISTS "+SEARCH_NOVEL_HISTORY_TABLE+
                    " (history_content VARCHAR)");

			db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_HISTORY_TABLE+
					" (history_content VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+COLLEAGUES_SEARCH_HISTORY_TABLE+
                    " (history_content VARCHAR)");

            db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_MAIN_SEARCH_HISTORY_TABLE+
                    " (history_content VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_MAIN_SEARCH_THEME_HISTORY_TABLE+
                    " (history_content VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_THEME_HISTORY_TABLE+
                    " (history_content VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_ALL_THEME_HISTORY_TABLE+
                    " (history_content VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_DS_WORK_HISTORY_TABLE+
                    " (history_content VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_ALL_DS_HISTORY_TABLE+
                    " (history_content VARCHAR)");

			// Keyed by bid alone, with no user column, so the table holds at most one score per
			// book.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+GRADE_BOOK_TABLE+
					" (bid INTEGER, score INTEGER, PRIMARY KEY(bid))");
//			草稿存储表！
			db.execSQL("CREATE TABLE IF NOT EXISTS "+EDITOR_DRAFTS_TEXT_TABLE+
					" (textNo VARCHAR PRIMARY KEY, path VARCHAR ,isBubble INTEGER, text_resource INTEGER,text VARCHAR,text_color VARCHAR,text_size FLOAT ,center_x FLOAT,center_y FLOAT ,text_scale FLOAT ,text_degree FLOAT,text_points VARCHAR )");
			db.execSQL(" CREATE TABLE IF NOT EXISTS "+EDITOR_DRAFTS_BITMAP_TABLE+" (bitmapNo VARCHAR PRIMARY KEY,path VARCHAR ,isTemplate INTEGER,bitmap_path VARCHAR,matrix VARCHAR,shapes VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "+EDITOR_DRAFTS_NAME_TABLE+" (path varchar,name INTEGER,themeId varchar)");
            // id INTEGER primary key aliases SQLite's rowid, so an insert that leaves id out
            // receives the next row number.
            db.execSQL("CREATE TABLE IF NOT EXISTS "+EDITOR_UPLOAD_TABLE+" (id INTEGER primary key,works_id INTEGER ,path varchar,status INTEGER,content varchar,page_count INTEGER,current_page INTEGER,time Long ,user_id INTEGER,themeId INTEGER)");
		} catch (SQLException e) {
			Log.e("db", "onCreate fail");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a file stored at version 5, opened with DB_VERSION 9, runs i = 6, 7, 8, 9 in
		// that order. There is no case 1 because even a version-1 file starts the loop at 2.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
			case 2: // 升级到版本2时执行的脚本, 创建CacheTable
				CacheDbHelper.createCacheTable(db);
				break;
			// ADD COLUMN fails if the column already exists, unlike CREATE TABLE IF NOT EXISTS.
			// This step is therefore reached only for files below version 3, and rows already
			// present read chapter_index as 0.
			case 3: // 升级到版本3,DOWNLOAD_COMPLETE_TABLE and DOWNLOAD_PAUSE_TABLE增加章节索引
				db.execSQL("ALTER TABLE " + DOWNLOAD_COMPLETE_TABLE
						+ " ADD COLUMN chapter_index INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + DOWNLOAD_PAUSE_TABLE
						+ " ADD COLUMN chapter_index INTEGER DEFAULT 0");
				break;
			case 4:
				// IF NOT EXISTS lets this step succeed even when the table is already present, as
				// it would be on a file first built by a later onCreate.
				db.execSQL("CREATE TABLE IF NOT EXISTS "+SEARCH_HISTORY_TABLE+
						" (history_content VARCHAR)");
				db.execSQL("CREATE TABLE IF NOT EXISTS "+GRADE_BOOK_TABLE+
						" (bid INTEGER, score INTEGER, PRIMARY KEY(bid))");
				break;
			case 5:// 阅读时间
				// As with version 3, this ALTER runs exactly once per file because the loop visits
				// each version a single time. Old rows get hit_time 0.
				db.execSQL("ALTER TABLE " + READ_BOOK_STATE_TABLE
						+ " ADD COLUMN hit_time BIGINT DEFAULT 0");
				break;
			case 6:
				// Same definition and (bid,cid) key as in onCreate, so an upgraded file matches a
				// fresh one.
				db.execSQL("CREATE TABLE IF NOT EXISTS "+READ_BOOK_CP_STATE_TABLE+
						" (userid INTEGER,bid INTEGER,cid INTEGER, name VARCHAR,thumb VARCHAR,"
					    + " hit_time BIGINT,PRIMARY KEY(bid,cid))");
				break;
			case 7:
				db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_HISTORY_TABLE+
						" (history_content VARCHAR)");

                db.execSQL("CREATE TABLE IF NOT EXISTS "+COLLEAGUES_SEARCH_HISTORY_TABLE+
                        " (history_content VARCHAR)");

				// These editor draft and upload statements repeat the onCreate definitions, so
				// upgraded and fresh files end with identical columns.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + EDITOR_DRAFTS_TEXT_TABLE +
						" (textNo VARCHAR PRIMARY KEY, path VARCHAR ,isBubble INTEGER, text_resource INTEGER," +
						"text VARCHAR,text_color VARCHAR,text_size FLOAT ,center_x FLOAT,center_y FLOAT ,text_scale FLOAT ,text_degree FLOAT,text_points VARCHAR )");
				db.execSQL(" CREATE TABLE IF NOT EXISTS " + EDITOR_DRAFTS_BITMAP_TABLE + " (bitmapNo VARCHAR PRIMARY KEY,path VARCHAR ,isTemplate INTEGER," +
						"bitmap_path VARCHAR,matrix VARCHAR,shapes VARCHAR)");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + EDITOR_DRAFTS_NAME_TABLE + " (path varchar,name INTEGER,themeId varchar)");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + EDITOR_UPLOAD_TABLE + " (id INTEGER primary key,works_id INTEGER ,path varchar,status INTEGER," +
						"content varchar,page_count INTEGER,current_page INTEGER,time Long,user_id INTEGER,themeId INTEGER )");
			case 8:
				// From here the statements repeat the onCreate definitions of the qc_ tables and
				// of the remaining search-history tables, all using IF NOT EXISTS.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
			    	+ QC_DOWNLOAD_COMPLETE_TABLE +
			   		"(bid INTEGER,bname VARCHAR,bthumb VARCHAR,sid INTEGER, "
			   		+ "sname VARCHAR,spage INTEGER,"
			   		+ "cid INTEGER,cname VARCHAR,cpage INTEGER,updatetime LONG,"
			   		+ "submit_time LONG,"
			   		+ "size BIGINT, PRIMARY KEY(bid,sid,cid))");
			     
		        db.execSQL("CREATE TABLE IF NOT EXISTS " + QC_DOWNLOAD_PAUSE_TABLE +
				   		"(bid INTEGER,bname VARCHAR,bthumb VARCHAR,sid INTEGER, " 
				   		+ "sname VARCHAR,spage INTEGER,"
				   		+ "cid INTEGER,cname VARCHAR,cpage INTEGER,updatetime LONG,"
				   		+ "submit_time LONG,"
				   		+ "size BIGINT, PRIMARY KEY(bid,sid,cid))");
		     
			     db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_CATALOGUE_TABLE+
					 			"(bid INTEGER,"
					 			+ "sid INTEGER, sname VARCHAR,spage INTEGER,"
					 			+ "cid INTEGER,cname VARCHAR,cpage INTEGER,"
					 			+ "urlzip VARCHAR,PRIMARY KEY(bid,sid,cid))");
			     db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_BOOKFLAG_TABLE+
									"(bid INTEGER,userid INTEGER,cid INTEGER,"
									+ "cname VARCHAR,mindex INTEGER,content VARCHAR,time BIGINT,"
									+ "PRIMARY KEY(bid,userid,cid,mindex))");

			     db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_READ_POSITION_TABLE+
					 			"(bid INTEGER,bname VARCHAR,thumb VARCHAR,userid INTEGER,"
							 	+ "cid INTEGER,mindex INTEGER,time LONG,PRIMARY KEY(bid,userid))");
			     
			     db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_READED_TABLE+
							" (userid INTEGER,bid INTEGER,cid INTEGER,"
							+ "PRIMARY KEY(userid,bid,cid))");
			     
			     db.execSQL("CREATE TABLE IF NOT EXISTS "+QC_NOVEL_COLLECT_TABLE+
						 	       "(bid INTEGER,userid INTEGER,bname VARCHAR,"
						 		   + "thumb VARCHAR,PRIMARY KEY(bid,userid))");

                db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_MAIN_SEARCH_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_MAIN_SEARCH_THEME_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_THEME_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_ALL_THEME_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_DS_WORK_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                db.execSQL("CREATE TABLE IF NOT EXISTS "+SQUARE_SEARCH_ALL_DS_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                db.execSQL("CREATE TABLE IF NOT EXISTS "+SEARCH_NOVEL_HISTORY_TABLE+
                        " (history_content VARCHAR)");
                // This step ends by calling CacheDbHelper.clearCacheTable on the cache table that
                // CacheDbHelper created. What the call removes is defined in CacheDbHelper.
                CacheDbHelper.clearCacheTable(db);
				break;
			case 9:
				// Adds the collect_book_en table with the same columns and key as collect_book,
				// matching onCreate.
				db.execSQL("CREATE TABLE IF NOT EXISTS "+COLLECT_BOOK_EN_TABLE+
						" (userid INTEGER,bid INTEGER,type INTEGER,name VARCHAR,cover VARCHAR,"
						+ "add_time TIMESTAMP, update_time VARCHAR, PRIMARY KEY(userid,bid))");
				break;
			// Reached for any version value with no case of its own, which leaves the schema
			// untouched for that step.
			default:
				break;
			}
		}
	}
}
