/*
 * SQLite helper for the billing package's local database: it opens a fixed-name file at version 1
 * and builds tables for Developer and Company through DBUtil.
 */
package com.gv.utils.google.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gv.db.core.DBUtil;

public class DatabaseHelper extends SQLiteOpenHelper {

    public final static String DB_NAME = "jackzzppsss.db";
    public final static int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBUtil.createTable(db, Developer.class);
        DBUtil.createTable(db, Company.class);
    }

    /**
     * Repeats the onCreate table creation on any version change; what an upgrade keeps depends on
     * how DBUtil.createTable treats existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        DBUtil.createTable(sqLiteDatabase, Developer.class);
        DBUtil.createTable(sqLiteDatabase, Company.class);
    }
}
