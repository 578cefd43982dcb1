package com.privofen.smartnetsync.core;

/**
 * One file found for the PC download: a file name, b absolute path, c NCG content ID,
 * d NCG licence acquisition URL. c and d stay empty for files that are not NCG content.
 */
public class ContentEntry {
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
}
