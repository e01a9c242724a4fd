/*
 * Wraps log.db in one lazily created instance that inserts, updates and reads LogConfigInfo rows.
 * open(context) must come first, because every operation goes through the helper it creates: the
 * two readers return null without it, and the writers dereference it directly. Each call fetches
 * the database again from the helper and stores it in the static mDb, which close() later closes.
 */
package com.welvimex.loghelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvimex.loghelper.bean.LogConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {

    private static final String TAG = "DBUtil";
    private DBOpenHelper mHelper;
    /**
     * Holds whichever database handle the last operation obtained, and is null until one runs.
     */
    private static SQLiteDatabase mDb;
    public static DBUtil dbUtil = null;
    public static final String IS_FIRST_START = "is_first_start";
    public static final String COL_ID = "_id";
    public static final String COL_PKG_NAME = "package_name";
    public static final String COL_LOG_LEVEL = "log_level";
    public static final String COL_FILE_NUM = "file_num";
    public static final String COL_FILE_SIZE = "file_size";

    /**
     * These positions follow the column order of the projection in getConfigInfoByPkgName.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_PKG_NAME = 1;
    public static final int INDEX_LOG_LEVEL = 2;
    public static final int INDEX_FILE_NUM = 3;
    public static final int INDEX_FILE_SIZE = 4;

    public static DBUtil getInstance(){
        if (dbUtil == null){
            dbUtil = new DBUtil();
        }
        return dbUtil;
    }

    /**
     * Only builds the helper, since SQLiteOpenHelper opens or creates the file at the first
     * getReadableDatabase or getWritableDatabase call. Each call replaces the previous helper.
     */
    public void open(Context context) {
        mHelper = new DBOpenHelper(context);
        Log.d(TAG, "open: ------------------");
    }

    /**
     * Does nothing unless open was called, and then closes the last handle stored in mDb.
     */
    public void close() {
        if (mHelper != null) {
            mDb.close();
        }
    }

    /**
     * No check for an existing row with the same package, so repeated calls add duplicates.
     * SQLiteDatabase.insert returns the new row id, or -1 on error.
     */
    public long insertInfo(String pkgName, int logLevel, int fileNum, int fileSize) {
        mDb = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_PKG_NAME, pkgName);
        values.put(COL_LOG_LEVEL, logLevel);
        values.put(COL_FILE_NUM, fileNum);
        values.put(COL_FILE_SIZE, fileSize);

        return mDb.insert(DBOpenHelper.TABLE_NAME, null, values);
    }

    /**
     * Matches on mId and writes all four fields, including the package name. It returns the count
     * of changed rows, which is 0 when no row has that id.
     */
    public int updateInfo(LogConfigInfo logConfigInfo) {
        mDb = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_PKG_NAME, logConfigInfo.getPkgName());
        values.put(COL_LOG_LEVEL, logConfigInfo.getLogLevel());
        values.put(COL_FILE_NUM, logConfigInfo.getFileNum());
        values.put(COL_FILE_SIZE, logConfigInfo.getFileSize());

        return mDb.update(DBOpenHelper.TABLE_NAME, values, COL_ID + "=?", new String[] {String.valueOf(logConfigInfo.getmId())});
    }

    public LogConfigInfo getConfigInfoByPkgName(String pkgName) {
        if (mHelper == null)
            return null;

        LogConfigInfo logConfigInfo;
        mDb = mHelper.getReadableDatabase();

        Cursor cursor = mDb.query(DBOpenHelper.TABLE_NAME,
                new String[]{COL_ID, COL_PKG_NAME, COL_LOG_LEVEL, COL_FILE_NUM, COL_FILE_SIZE},
                COL_PKG_NAME + "=?", new String[]{pkgName},null, null, null, null);
        // A missing package gives null rather than an empty object.
        if (cursor == null)
            return null;
        // The cursor is closed before returning so an empty result does not leak it.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // With duplicate package rows, only the first row the query returns is used.
        cursor.moveToFirst();
        logConfigInfo = new LogConfigInfo(cursor.getInt(INDEX_ID), cursor.getString(INDEX_PKG_NAME), cursor.getInt(INDEX_LOG_LEVEL), cursor.getInt(INDEX_FILE_NUM), cursor.getInt(INDEX_FILE_SIZE));
        cursor.close();

        return logConfigInfo;
    }

    /**
     * Returns rows ordered by _id ascending. An empty table gives an empty list, and null comes
     * only from a missing helper or cursor.
     */
    public List<LogConfigInfo> fetchAllNotes() {
        if (mHelper == null)
            return null;

        mDb = mHelper.getReadableDatabase();
        List<LogConfigInfo> logConfigInfos = new ArrayList<>();

        Cursor cursor = mDb.query(DBOpenHelper.TABLE_NAME,
                new String[]{COL_ID, COL_PKG_NAME, COL_LOG_LEVEL, COL_FILE_NUM, COL_FILE_SIZE},
                null, null, null, null, COL_ID + " asc");

        if (cursor == null)
            return null;

        while (cursor.moveToNext()) {
            // Columns are found by name here, unlike the fixed INDEX_ positions in
            // getConfigInfoByPkgName. Both give the same columns for this projection.
            int logid = cursor.getInt(cursor.getColumnIndex(COL_ID));
            String pkgName =  cursor.getString(cursor.getColumnIndex(COL_PKG_NAME));
            int logLevel = cursor.getInt(cursor.getColumnIndex(COL_LOG_LEVEL));
            int fileNum = cursor.getInt(cursor.getColumnIndex(COL_FILE_NUM));
            int fileSize = cursor.getInt(cursor.getColumnIndex(COL_FILE_SIZE));
            logConfigInfos.add(new LogConfigInfo(logid, pkgName, logLevel, fileNum, fileSize));
        }
        cursor.close();

        return logConfigInfos;
    }
}
