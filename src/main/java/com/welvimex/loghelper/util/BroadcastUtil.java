/*
 * Sends and receives log configuration broadcasts (package name, log level, file count, file size)
 * under Entry.LOG_CONFIG_ACTION, carrying a LogConfigInfo serialized inside a Bundle. getInstance
 * stores the context in a static field that every later call uses, and register must run before
 * anything is received. On receipt, the config is written through DBUtil only when the stored
 * context belongs to LogUtil.MASTER_PACKAGE: it is inserted when no row exists for that package,
 * and updated otherwise.
 */
package com.welvimex.loghelper.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.welvimex.loghelper.Entry;
import com.welvimex.loghelper.bean.LogConfigInfo;
import com.welvimex.loghelper.database.DBUtil;

public class BroadcastUtil {

    private final static String TAG = "BroadcastUtil";

    /**
     * Only apps that hold this permission (signature level, declared in the manifest) can send
     * their config to the master app.
     */
    public final static String LOG_CONFIG_PERMISSION = "com.welvimex.loghelper.permission.LOG_CONFIG";

    private static Context mContext;

    public static BroadcastUtil broadcastUtil = null;

    private LogReceiver logReceiver;

    /**
     * Each call overwrites mContext, even when the singleton already exists, so the most recent
     * context is the one used for sending, registering and the master-package check.
     */
    public static BroadcastUtil getInstance(Context context) {
        mContext = context;
        if (broadcastUtil == null) {
            broadcastUtil = new BroadcastUtil();
        }
        return broadcastUtil;
    }
    private class LogReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Entry.LOG_CONFIG_ACTION.equals(intent.getAction())){

                Bundle bundle = intent.getBundleExtra("logConfigBundle");
                // A missing bundle or missing extra gives a null config, which the next check
                // skips.
                LogConfigInfo logConfigInfo = bundle == null ? null : (LogConfigInfo) bundle.getSerializable("logConfigInfo");
                Log.d(TAG, "currentPack" + mContext.getPackageName());
                // The package check reads the stored mContext, not the context passed to
                // onReceive.
                if (logConfigInfo != null && mContext.getPackageName().equals(LogUtil.MASTER_PACKAGE)){
                    Log.d(TAG, "onReceive: ---------");
                    LogConfigInfo existItem = DBUtil.dbUtil.getConfigInfoByPkgName(logConfigInfo.getPkgName());
                    if (existItem == null){
                        DBUtil.dbUtil.insertInfo(logConfigInfo.getPkgName(),
                                logConfigInfo.getLogLevel(), logConfigInfo.getFileNum(),
                                logConfigInfo.getFileSize());
                    }else {
                        // Copying the stored row id onto the incoming object lets updateInfo
                        // address the existing row for this package.
                        logConfigInfo.setmId(existItem.getmId());
                        DBUtil.dbUtil.updateInfo(logConfigInfo);
                    }
                }
            }

        }
    }

    public void sendBroadcast(String pkgName, int logLevel, int fileNum, int fileSize){

        Log.d(TAG, "sendBroadcast: ---------");

        Intent intent = new Intent(Entry.LOG_CONFIG_ACTION);

        Bundle bundle = new Bundle();
        // These two keys must match the ones read back in onReceive.
        bundle.putSerializable("logConfigInfo", new LogConfigInfo(pkgName, logLevel, fileNum, fileSize));
        intent.putExtra("logConfigBundle", bundle);
        mContext.sendBroadcast(intent);
    }

    public void register(){
        Log.d(TAG, "register: ----------");
        logReceiver = new LogReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Entry.LOG_CONFIG_ACTION);
        // Passing the permission limits delivery to senders that hold it, and the null scheduler
        // makes onReceive run on the main thread.
        mContext.registerReceiver(logReceiver, intentFilter, LOG_CONFIG_PERMISSION, null);

    }

    public void unregister() {
        Log.d(TAG, "unregister: --------logReceiver = " + logReceiver);
        // Skips the call when register has never run.
        if (logReceiver != null){
            mContext.unregisterReceiver(logReceiver);
        }
    }
}
