package com.privofen.smartnetsync.database;

/**
 * Contents info record.
 *
 */

public class ContentInfo extends BaseRecord {

    /**
     * The numbers start at -1 and the strings empty until filled.
     */
    public int    index3      = -1;
    public int    count       = -1;
    public String title       = "";
    public String url         = "";
    public String description = "";
}
