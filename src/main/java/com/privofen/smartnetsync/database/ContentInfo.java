/*
 * Holds one content entry's title, enterprise id, icon path and description, with -1 and empty
 * strings until assigned.
 */
package com.privofen.smartnetsync.database;

/**
 * Contents info record.
 *
 */

public class ContentInfo extends BaseRecord {

    public int    titleId     = -1;
    public int    enterpriseId = -1;
    public String title       = "";
    public String iconPath    = "";
    public String description = "";
}
