/*
 * Turns a numeric level or a LogLevel value into a logcat-style filter "*:X" for all tags. The
 * result goes into the public field priorityFilter of one lazily created shared instance.
 * Entry.initData sets it through setLevel.
 */
package com.welvimex.loghelper;

import android.util.Log;

public class LogPriority {

    private static final String TAG = "LogPriority";
    public static LogPriority logPriority = null;
    /**
     * Stays null until setLevel or setLogPriority runs.
     */
    public String priorityFilter;

    public enum LogLevel {
        Verbose, Debug, Info, Warn, Error
    }

    public static LogPriority getInstance() {
        if (null == logPriority) {
            logPriority = new LogPriority();
        }
        return logPriority;
    }

    /**
     * Levels 1 to 5 map to V, D, I, W, E in that order, and any other value, including 0 or a
     * negative, falls back to "*:V". For example setLevel(3) gives "*:I".
     */
    public void setLevel(int level){
        switch (level) {
            case 1:
                priorityFilter = "*:V";
                break;
            case 2:
                priorityFilter = "*:D";
                break;
            case 3:
                priorityFilter = "*:I";
                break;
            case 4:
                priorityFilter = "*:W";
                break;
            case 5:
                priorityFilter = "*:E";
                break;
            default:
                priorityFilter = "*:V";
                break;
        }
    }

    /**
     * 设置过滤等级
     */
    public boolean setLogPriority(LogLevel cmd) {
        // Each of the five enum values sets its filter and returns true, so false is reached only
        // when cmd is null.
        Log.d(TAG, "setLogPriority: " + cmd);
        if (cmd == LogLevel.Verbose) {
            priorityFilter = "*:V";
            return true;
        }
        if (cmd == LogLevel.Debug) {
            priorityFilter = "*:D";
            return true;
        }
        if (cmd == LogLevel.Info) {
            priorityFilter = "*:I";
            return true;
        }
        if (cmd == LogLevel.Warn) {
            priorityFilter = "*:W";
            return true;
        }
        if (cmd == LogLevel.Error) {
            priorityFilter = "*:E";
            return true;
        }

        return false;
    }
}
