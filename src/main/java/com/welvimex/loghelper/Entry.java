/*
 * Sets up an app's log capture and shares its settings through the static singletons LogUtil,
 * LogPriority and LogCatcher, then starts recording. The full constructor also fills the static
 * fields that the static helpers below read, so it must run before those helpers are used. In the
 * package equal to LogUtil.MASTER_PACKAGE it stores the settings in the log_config table through
 * DBUtil and calls broadcastUtil.register(). In any other package it passes the settings to
 * broadcastUtil.sendBroadcast instead.
 */
package com.welvimex.loghelper;

import android.content.Context;
import android.util.Log;

import com.welvimex.loghelper.bean.LogConfigInfo;
import com.welvimex.loghelper.database.DBOpenHelper;
import com.welvimex.loghelper.database.DBUtil;
import com.welvimex.loghelper.util.BroadcastUtil;
import com.welvimex.loghelper.util.LogUtil;

import java.util.List;

public class Entry {

    private static final String TAG = "Entry";
    private String packageName = "";
    private int logLevel = 1;
    private int fileNum = 5;
    private int fileSize = 2;
    private static LogUtil logUtil = null;
    private static LogPriority logPriority = null;
    private static LogCatcher logCatcher = null;
    private static Context context;
    private static DBUtil dbUtil = null;
    private static BroadcastUtil broadcastUtil = null;
    public final static String LOG_CONFIG_ACTION = "LOG_CONFIG_ACTION";

    public Entry(Context context, int level, int num, int size) {
        if (context == null) {
            Log.e(TAG, "Entry: context == null");
            return;
        }
        packageName = context.getPackageName();
        // A zero in any of the three arguments keeps all three defaults (1, 5, 2) for local
        // capture. The stored row and the broadcast still use the raw arguments: Entry(ctx, 3, 0,
        // 4) records locally with 1, 5, 2 but stores or sends 3, 0, 4.
        if (level == 0 || num == 0 || size == 0) {
            //do nothing
        } else {
            logLevel = level;
            fileNum = num;
            fileSize = size;
        }

        // Kept static because deleteDatabase() needs a Context after construction.
        Entry.context = context;
        logUtil = LogUtil.getInstance();
        logPriority = LogPriority.getInstance();
        logCatcher = LogCatcher.getInstance();
        dbUtil = DBUtil.getInstance();
        broadcastUtil = BroadcastUtil.getInstance(context);
        // Runs only after the singletons are fetched, because initData calls all three.
        initData();
        Log.d(TAG, "Entry: ------packageName = " + packageName);
        if (packageName.equals(LogUtil.MASTER_PACKAGE)) {
            // Must come before the lookup, since getConfigInfoByPkgName returns null while the
            // helper is unset, which would lead to a new row on every start.
            dbUtil.open(context);
            LogConfigInfo configInfo = dbUtil.getConfigInfoByPkgName(LogUtil.MASTER_PACKAGE);
            if (configInfo == null) {
                dbUtil.insertInfo(packageName, level, num, size);
            } else {
                // The existing row is overwritten in place, keeping its id, which updateInfo uses
                // as the key.
                configInfo.setPkgName(packageName);
                configInfo.setLogLevel(level);
                configInfo.setFileNum(num);
                configInfo.setFileSize(size);
                dbUtil.updateInfo(configInfo);
            }
            broadcastUtil.register();
        } else {
            broadcastUtil.sendBroadcast(packageName, level, num, size);
        }

    }

    /**
     * Lighter setup that keeps the defaults and touches neither the database nor broadcasts. It
     * leaves context, dbUtil and broadcastUtil as they were.
     */
    public Entry(Context context) {
        packageName = context.getPackageName();
        logUtil = LogUtil.getInstance();
        logPriority = LogPriority.getInstance();
        logCatcher = LogCatcher.getInstance();
        initData();
    }

    /**
     * Applies directory, priority, file count and size before startRecord, so capture begins with
     * these settings. The size is multiplied by 1024, so the default 2 is passed on as 2048.
     */
    private void initData() {
        logUtil.setLogDir(packageName);
        logPriority.setLevel(logLevel);
        logUtil.setBiggestFileNum(fileNum);
        logUtil.setLogBiggestFileSize(fileSize * 1024);
        Log.d(TAG, "initData: packageName = " + packageName + ";logLevel = " + logLevel + "; fileNum = " + fileNum + ";fileSize = " + fileSize * 1024);
        logCatcher.startRecord();
    }

    /**
     * Uses logCatcher and broadcastUtil as set by a constructor, and closes the shared DBUtil.
     */
    public static void exitLogCatcher() {
        logCatcher.exit();
        broadcastUtil.unregister();
        DBUtil.getInstance().close();
    }

    /**
     * Returns null when DBUtil.open has never been called, otherwise one entry per row ordered by
     * id.
     */
    public static List<LogConfigInfo> queryAll() {
        return DBUtil.getInstance().fetchAllNotes();
    }

    public static LogConfigInfo queryOneByPkgName(String pkgName) {
        return DBUtil.getInstance().getConfigInfoByPkgName(pkgName);
    }

    public static boolean deleteDatabase() {
        return context.deleteDatabase(DBOpenHelper.DATABASE_NAME);
    }
}
