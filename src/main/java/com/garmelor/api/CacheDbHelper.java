/*
 * Stores string values under integer ids in one SQLite table, cache_data, where id is the primary
 * key and data holds the value. Creating and clearing the table take a raw SQLiteDatabase and
 * first check that it is open. Saving, loading and deleting go through DbManager instead, checking
 * isDbOpen before calling getDb(). Any SQLException is printed and swallowed, so callers are never
 * told that a statement failed.
 */
package com.garmelor.api;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CacheDbHelper {

	// cache keys
	public final static int CODE_114 = 114;
	public final static int CODE_17 = 17;
	public final static int CODE_18 = 18;
	public final static int CODE_118 = 118;
	public final static int CODE_34 = 34;
	
	public final static int CODE_19 = 19;
	public final static int CODE_119 = 119;
	
	public final static int CODE_20 = 20;
	public final static int CODE_120 = 120;
	
	public final static int CODE_21 = 21;
	public final static int CODE_121 = 121;
	
	public final static int CODE_22 = 22;
	public final static int CODE_23 = 23;
	public final static int CODE_24 = 24;
	public final static int CODE_25 = 25;
	public final static int CODE_26 = 26;
	public final static int CODE_27 = 27;
	public final static int CODE_28 = 28;
	public final static int CODE_29 = 29;
	public final static int CODE_30 = 30;
	public final static int CODE_31 = 31;
	public final static int CODE_32 = 32;
	public final static int CODE_33 = 33;
	
	public final static int CODE_1 = 1;
	public final static int CODE_100 = 100;
	public final static int CODE_2 = 2;
	public final static int CODE_102 = 102;
	
	public final static int CODE_3 = 3;
	public final static int CODE_103 = 103;
	
	public final static int CODE_4 = 4;
	public final static int CODE_104 = 104;
	public final static int CODE_5 = 5;

	public final static int CODE_6 = 6;
	public final static int CODE_7 = 7;
	public final static int CODE_8 = 8;
	public final static int CODE_9 = 9;
	public final static int CODE_109 = 109;
	public final static int CODE_10 = 10;
	public final static int CODE_110 = 110;
	public final static int CODE_11 = 11;
	public final static int CODE_111 = 111;
	public final static int CODE_15 = 15;
	public final static int CODE_115 = 115;
	public final static int CODE_16 = 16;
	public final static int CODE_116 = 116;
	
	public final static int CODE_12 = 12;
	public final static int CODE_13 = 13;
	public final static int CODE_113 = 113;
	
	public final static int CODE_14 = 14;
	
	/**
	 * @param dbManager
	 * @return true if db is open
	 */
	public static boolean isDatabaseOpen(SQLiteDatabase dbManager) {
		// A null database counts as not open, so callers skip their statement instead of throwing.
		return dbManager == null ? false : dbManager.isOpen();
	}
	
	public static void createCacheTable(SQLiteDatabase db){
		if(isDatabaseOpen(db)){
			// IF NOT EXISTS makes repeated calls harmless, and because id is the primary key each
			// id holds at most one row.
			db.execSQL("CREATE TABLE IF NOT EXISTS cache_data"
	    	        + "(id INTEGER, "
	    	        + "data VARCHAR(512),"
	    	        + "PRIMARY KEY(id))");
    	}
	}
	
	public static void clearCacheTable(SQLiteDatabase db){
		if(isDatabaseOpen(db)){
			// Removes every row but keeps the table, so later saves need no new createCacheTable
			// call.
			db.execSQL("delete from cache_data");
		}
	}
	
	/**
	 * key:id
	 * value:data
	 */
	public static void saveCacheData(DbManager dbHelperManager,int id,String data){
		// dbHelperManager must not be null; when the database is closed nothing is written and no
		// error is reported.
		if(dbHelperManager.isDbOpen()){
			Object[] bindArgs = {id,data};
			try {
				// REPLACE drops any row with the same id before inserting, so saving "a" and then
				// "b" under id 5 leaves only "b".
				dbHelperManager.getDb().execSQL("REPLACE INTO cache_data (id,data) VALUES(?,?)",bindArgs);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteAllCacheData(DbManager dbHelperManager){
		if(dbHelperManager.isDbOpen()){
			try{
				// nCount is the number of rows the delete reports as removed, and it is only
				// logged.
				int nCount = dbHelperManager.getDb().delete("cache_data", "", new String[] {});
				Log.d("db", "delCacheData nCount:" + nCount);
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}

	public static String loadCacheData(DbManager dbHelperManager,int id){		
		Cursor cursor = null;
		// The empty string is returned when the database is closed, no row matches, the stored
		// value is null or the query fails, so callers cannot tell a missing entry from an empty
		// one.
		String data = "";
		if(dbHelperManager.isDbOpen()){
			try {
				// The id is passed as a string selection argument, and "*" returns the table's
				// columns in order, so column 1 is data.
				cursor = dbHelperManager.getDb().query("cache_data", new String[]{"*"}, "id=?",
						new String[] {id+""}, null, null, null);
				if(cursor ==null){
					Log.d("db", "getCacheData cursor == null");
					return data;
				}
				
				// The primary key allows at most one matching row, so this loop runs at most once.
				while (cursor.moveToNext()) {
					int cacheId = cursor.getInt(0);
					data = cursor.isNull(1) ? "" : new String(cursor.getString(1));
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				// Runs on every path, including the early return for a null cursor, so the cursor
				// is always released.
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		return data;
	}

	/**
	 * Returns the stored string for id unchanged; no URL is put together here.
	 */
	public static String buildUrl(DbManager dbHelperManager, int id) { return loadCacheData(dbHelperManager, id); }
}
