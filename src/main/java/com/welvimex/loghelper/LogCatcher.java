package com.welvimex.loghelper;

import android.util.Log;

import com.welvimex.loghelper.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Copies the app's logcat, filtered by LogPriority, into rotating files in LogUtil's logDir.
 * Nothing is logged for a copied line, or the capture would read its own lines back.
 */
public class LogCatcher {

    private static final String TAG = "LogCatcher";
    public static LogCatcher logCatcher = null;
    private Process process;
    private FileOutputStream out;

    /**
     * Creates the one shared catcher on the first call and hands back that same instance after.
     */
    public static LogCatcher getInstance() {
        if (null == logCatcher) {
            logCatcher = new LogCatcher();
        }
        return logCatcher;
    }

    /**
     * Stops a capture that is already running, so the settings of the last call win.
     */
    public synchronized void startRecord() {
        // Destroying the earlier logcat makes its reading thread find proc != process and stop, so
        // two threads never write to the files.
        exit();
        LogUtil.getInstance().deleteExpiredLog();
        final Process proc;
        try {
            proc = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    LogPriority.getInstance().priorityFilter});
        } catch (IOException e) {
            Log.e(TAG, "startRecord: cannot start logcat", e);
            return;
        }
        process = proc;
        // The thread gets its own proc so it can tell once it has been replaced or stopped.
        new Thread(() -> record(proc), TAG).start();
    }

    private void record(Process proc) {
        LogUtil logUtil = LogUtil.getInstance();
        // logBiggestFileSize is in KB.
        long limit = logUtil.logBiggestFileSize * 1024L;
        File file = LogUtil.getLastLogcatFile(logUtil.logDir);
        long size = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (this) {
                    // Set to null or to a newer process by exit() or a restart. Checking under the
                    // lock means no line is written after exit() returns.
                    if (proc != process) {
                        return;
                    }
                    if (out == null || size >= limit) {
                        closeFile();
                        // The last file is reused while it is under the limit, so a restart
                        // appends to it instead of starting a new one.
                        if (file == null || file.length() >= limit) {
                            file = new File(logUtil.getLogName());
                        }
                        out = new FileOutputStream(file, true);
                        // Counting starts from what the file already holds, so an appended file
                        // still rotates at the limit.
                        size = file.length();
                        logUtil.deleteForwardLogcatFile();
                    }
                    // size counts encoded bytes, not characters, so it matches file.length().
                    byte[] bytes = (line + "\n").getBytes();
                    out.write(bytes);
                    size += bytes.length;
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                // exit() closes the stream under the reader: only other failures are reported.
                if (proc == process) {
                    Log.e(TAG, "record: ", e);
                }
            }
        }
    }

    private void closeFile() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "closeFile: ", e);
            }
            // Cleared even when close fails, so the next line opens a file again.
            out = null;
        }
    }

    /**
     * Ends the logcat process, which closes its stream and so ends the reading thread, and closes
     * the file.
     */
    public synchronized void exit() {
        if (process != null) {
            process.destroy();
            // Cleared before the file is closed, so the reading thread stops writing instead of
            // reopening a file.
            process = null;
            closeFile();
        }
    }
}
