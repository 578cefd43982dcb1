package com.privofen.smartnetsync.core;

/**
 * One file found for the PC download: its name, absolute path, NCG content ID and NCG licence
 * acquisition URL. The last two stay empty for files that are not NCG content.
 */
public class ContentEntry {
    public String fileName = "";
    public String filePath = "";
    public String contentId = "";
    public String licenseUrl = "";
}
