package com.welvimex.loghelper.bean;

/**
 * One process of a process list as ps prints it.
 */
public class ProcessInfo {

    /**
     * All fields hold the text as ps prints it, pid included.
     */
    public String user;
    public String pid;
    public String name;
}
