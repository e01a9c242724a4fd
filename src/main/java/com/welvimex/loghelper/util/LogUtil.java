/*
 * Manages per-package logcat files under a Syslog folder, which is on external storage when it was
 * mounted at class load and in the data directory otherwise. setLogDir must be called first,
 * because createLogDir, getLogName and both delete methods read logDir. Old files are pruned two
 * ways: by age, using the timestamp parsed from the file name against a 30-day cutoff, or by
 * count, removing the files with the oldest modification time beyond biggestFileNum. Helpers also
 * report free space in megabytes and look up a package's user or pid in a ProcessInfo list.
 */
package com.welvimex.loghelper.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.welvimex.loghelper.bean.ProcessInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public final static String WHOLE_FORDER = "/sdcard/Syslog";

    public final static String MASTER_PACKAGE = "com.welvimex.logcatcher";
    private static final int SDCARD_LOG_FILE_SAVE_DAYS = 30;
    /**
     * One shared formatter both names files in getLogName and parses those names back in
     * canDeleteSDLog, so the pattern must stay the same for both.
     */
    public static  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public String logDir = null;
    public String packageName = null;

    public int biggestFileNum;
    public int logBiggestFileSize;

    /**
     * Evaluated once at class initialization, so a later mount or unmount is not seen.
     */
    private static boolean sdCardExist = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);

    public static LogUtil logUtil = null;

    public static LogUtil getInstance() {
        if (logUtil == null) {
            logUtil = new LogUtil();
        }
        return logUtil;
    }


    public static long getSDFreeSize() {
        File path = null;
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        // Result is whole megabytes, truncated; e.g. 262144 free blocks of 4096 bytes is
        // 1073741824 bytes, which gives 1024.
        return freeBlocks * blockSize / 1024 / 1024;
    }

    public static String getRootPath() {
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            sdDir = Environment.getDataDirectory();
        }
        return sdDir.getAbsolutePath() + File.separator + "Syslog";
    }
    /**
     * The argument is stored as packageName and also used as the last path segment of logDir.
     */
    public void setLogDir(String dir) {
        packageName = dir;
        logDir = getRootPath() + File.separator + dir;
        changeDirsMode(logDir, "-R 777");
        Log.d(TAG,"log dir is " + logDir);
    }
    public static void changeDirsMode(String dirPath, String mode) {
        if (dirPath != null && !dirPath.isEmpty()) {
            // With mode "-R 777" this runs chmod recursively on the whole directory tree.
            String cmd = "chmod " + mode + " " + dirPath;
            executeRuntime(cmd);
        }
    }

    private static void executeRuntime(String cmd) {
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            // Blocks until chmod exits; the exit code is not checked, and exceptions are only
            // printed.
            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The process's three streams are closed whether exec succeeded or failed.
            if (proc != null) {
                try {
                    proc.getErrorStream().close();
                    proc.getInputStream().close();
                    proc.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setBiggestFileNum(int biggestFileNum) {
        this.biggestFileNum = biggestFileNum;
    }

    public void setLogBiggestFileSize(int logBiggestFileSize) {
        this.logBiggestFileSize = logBiggestFileSize;
    }

    public boolean createLogDir() {

        Log.d(TAG, "createLogDir: logDir = " + logDir);
        // Returns false only when logDir is unset or mkdirs fails; an existing directory counts as
        // success.
        if (logDir != null) {
            File file = new File(logDir);
            if (!file.isDirectory()) {
                boolean ret = file.mkdirs();
                Log.d(TAG, "create log directory result is " + ret);
                return ret;
            } else {
                Log.d(TAG, "log directory is already exist");
                return true;
            }
        } else {
            Log.e(TAG, "log directory is null");
            return false;
        }
    }

    public String getLogName() {
        createLogDir();
        // Names look like logcat-yyyy-MM-dd-HH-mm-ss.log, so two calls within the same second
        // produce the same path.
        String logFileName = "logcat-" + sdf.format(new Date()) + ".log";
        return logDir + File.separator + logFileName;
    }

    public static String getFileNameWithoutExtension(String fileName){
        // Removes the 7-character "logcat-" prefix and everything from the first '.', leaving only
        // the timestamp part; e.g. "logcat-X.log" gives "X".
        return fileName.substring("logcat-".length(), fileName.indexOf("."));
    }

    public void deleteExpiredLog(){
        File file = new File(logDir);
        File[] allFiles = file.listFiles();
        if (allFiles != null) {
            for (File logFile:         allFiles
            ) {
                String fileName = logFile.getName();
                String createDateInfo = getFileNameWithoutExtension(fileName);
                // Names whose middle part fails to parse are kept, since canDeleteSDLog returns
                // false on a ParseException.
                if (canDeleteSDLog(createDateInfo)){
                    logFile.delete();
                    Log.d(TAG,"delete expired log success,the log path is:"+logFile.getAbsolutePath());
                }
            }
        }

    }

    public static boolean canDeleteSDLog(String createDateStr) {
        Calendar calendar = Calendar.getInstance();
        // Cutoff is now minus 30 days; a file stamped 31 days ago falls before it and is deleted,
        // while one from 29 days ago is kept.
        calendar.add(Calendar.DAY_OF_YEAR, -SDCARD_LOG_FILE_SAVE_DAYS);
        Date expiredDate = calendar.getTime();
        try {
            Date createDate = sdf.parse(createDateStr);
            return createDate.before(expiredDate);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    public void deleteForwardLogcatFile() {
        File file = new File(logDir);
        File[] allFiles = file.listFiles();
        if (allFiles != null) {
            // Number of files over the limit; e.g. 12 files with biggestFileNum 10 means 2
            // deletions, and a zero or negative count skips the loop.
            int count = allFiles.length - biggestFileNum;
            Log.d(TAG, "deleteForwardLogcatFile: count = " + count);
            // The directory is listed again after each deletion, so each pass searches only the
            // files still present.
            for (int i = 0; allFiles != null && i < count; i++,allFiles = file.listFiles()) {
                File forwardFile = allFiles[0];
                for (File logFile : allFiles
                ) {
                    // Strict less-than keeps the earlier-listed file when modification times tie.
                    if (logFile.lastModified() < forwardFile.lastModified()){
                        forwardFile = logFile;
                    }
                }
                forwardFile.delete();
            }


        }
    }

    public  static File getLastLogcatFile(String dir) {
        File file = new File(dir);
        File[] allFiles = file.listFiles();
        // Returns null for a missing or empty directory; otherwise the file with the newest
        // modification time.
        if (allFiles != null && allFiles.length != 0) {
            File lastFile = allFiles[0];
            for (File logFile : allFiles
            ){
                if (logFile.lastModified() > lastFile.lastModified()){
                    lastFile = logFile;
                }
            }
            Log.d(TAG, "getLastLogcatFile: lastFile.name = " + lastFile.getName() + "lastFile.length = " + lastFile.length());
            return lastFile;
        }
        return null;
    }

    /**
     * Returns the user of the first entry whose name exactly equals packName, or null if none
     * matches.
     */
    public static String getAppUser(String packName, List<ProcessInfo> allProcList) {
        for (ProcessInfo processInfo:allProcList
             ) {
            if (processInfo.name.equals(packName)){
                return processInfo.user;
            }
        }
        return null;
    }

    /**
     * Same exact-name lookup as getAppUser, returning the pid instead.
     */
    public static String getPkgPid(String packName, List<ProcessInfo> allProcList) {
        for (ProcessInfo processInfo : allProcList
             ) {
            if (processInfo.name.equals(packName)){
                return processInfo.pid;
            }
        }
        return null;
    }
}
