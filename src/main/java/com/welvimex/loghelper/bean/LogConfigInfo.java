/*
 * Holds one row of the log_config table: its id, package name, log level, file count and file
 * size. DBUtil builds instances from query cursors and reads them back in updateInfo. The class is
 * Serializable, so an instance can be passed whole where Java serialization is used.
 */
package com.welvimex.loghelper.bean;

import java.io.Serializable;

public class LogConfigInfo implements Serializable {

    /**
     * Mirrors the _id column. updateInfo matches rows by this value, so it must come from a stored
     * row.
     */
    private int mId;
    private String pkgName;
    private int logLevel;
    private int fileNum;
    private int fileSize;

    @Override
    public String toString() {
        return "id = " + mId + ", packageName = " + pkgName
                + ", logLevel = " + logLevel + ", fileNum = " + fileNum
                + ", fileSize = " + fileSize;
    }

    /**
     * Used for rows read back from the database, where the id is known.
     */
    public LogConfigInfo(int id, String pkgName, int logLevel, int fileNum, int fileSize) {
        this.mId = id;
        this.pkgName = pkgName;
        this.logLevel = logLevel;
        this.fileNum = fileNum;
        this.fileSize = fileSize;
    }

    /**
     * For values not yet stored: mId stays 0, which matches no autoincrement id, so updateInfo
     * with such an instance changes no row.
     */
    public LogConfigInfo(String pkgName, int logLevel, int fileNum, int fileSize) {
        this.pkgName = pkgName;
        this.logLevel = logLevel;
        this.fileNum = fileNum;
        this.fileSize = fileSize;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
