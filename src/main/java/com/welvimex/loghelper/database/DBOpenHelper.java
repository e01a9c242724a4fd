/*
 * Creates and versions the SQLite file log.db, which holds the single table log_config with
 * columns named by DBUtil constants. When the stored version is lower than DATABASE_VERSION,
 * onUpgrade drops the table and builds it again, so all saved settings are lost.
 */
package com.welvimex.loghelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBOpenHelper";
    public static final String DATABASE_NAME = "log.db";
    public static final String TABLE_NAME = "log_config";
    public static final int DATABASE_VERSION = 1;

    /**
     * Column order _id, package_name, log_level, file_num, file_size matches DBUtil's INDEX_
     * constants 0 to 4. "if not exists" lets onCreate run against an existing table without
     * failing.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + TABLE_NAME +
            " ( " + DBUtil.COL_ID + " INTEGER PRIMARY KEY autoincrement, " +
            DBUtil.COL_PKG_NAME + " TEXT," +
            DBUtil.COL_LOG_LEVEL + " INTEGER," + DBUtil.COL_FILE_NUM + " INTEGER," +
            DBUtil.COL_FILE_SIZE + " INTEGER" +
            " );";
    private static final String UPGRADING_DATABASE = "DROP TABLE IF EXISTS " + TABLE_NAME;


    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.w(TAG, "onCreate: ");
        sqLiteDatabase.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(TAG, "onUpgrade: from version " + oldVersion + " to " + newVersion);
        // Drops first, then reuses onCreate, so the new schema is always the one in
        // DATABASE_CREATE.
        sqLiteDatabase.execSQL(UPGRADING_DATABASE);
        onCreate(sqLiteDatabase);
    }
}
