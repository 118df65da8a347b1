package com.gv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.gv.db.core.DBUtil;
import com.gv.utils.google.billing.DatabaseHelper;

/**
 * The SDK's small bean store over DatabaseHelper's database: DBManager.getInstance() is the store,
 * getDao(Class) the table of that bean class, and on it save(entity) saves (replacing the row with the
 * same key), delete(id) deletes by key and find(id) finds by key (find also reads a bean given as JSON).
 * GameViewSDK.init hands it the application context.
 */
public class DBManager {

    private static DBManager instance;

    private final DatabaseHelper helper;

    private DBManager(Context context) {
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DBManager.init(Context) has not been called");
        }
        return instance;
    }

    public <T> Dao<T> getDao(Class<T> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        DBUtil.createTable(db, clazz);
        return new Dao<T>(db, clazz);
    }

    public static class Dao<T> {

        private final SQLiteDatabase db;
        private final Class<T> clazz;
        private final String table;
        private final String key;

        Dao(SQLiteDatabase db, Class<T> clazz) {
            this.db = db;
            this.clazz = clazz;
            this.table = DBUtil.getTableName(clazz);
            this.key = DBUtil.getKeyColumn(clazz);
        }

        /** Saves the bean; returns the row id, or -1 on failure. */
        public long save(Object entity) {
            return db.insertWithOnConflict(table, null, DBUtil.toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** Deletes the bean with this key; returns the number of rows deleted. */
        public int delete(String id) {
            return db.delete(table, "`" + key + "` = ?", new String[]{id});
        }

        /** The bean with this key (or the bean written as this JSON text), or null. */
        public T find(String id) {
            if (id == null) {
                return null;
            }
            if (id.trim().startsWith("{")) {
                return new Gson().fromJson(id, clazz);
            }
            Cursor cursor = db.query(table, null, "`" + key + "` = ?", new String[]{id}, null, null, null);
            try {
                return cursor.moveToFirst() ? DBUtil.fromCursor(cursor, clazz) : null;
            } finally {
                cursor.close();
            }
        }
    }
}
