package com.privofen.smartnetsync.database.legacy;

import android.database.Cursor;

import com.privofen.smartnetsync.core.SyncException;

/**
 * Content row of the legacy databases (contentTable of myFolderDBi/o/e), read by column position:
 * 4 name, 5 path, 11 reg_date, 13 lms, 16 site_lms_info, 17 custom_info. The legacy table has no
 * order column: the order id travels in custom_info ("bgoods_id=..&bgoods_cnt=..&class_id=..
 * &course_id=..&cts_id=.."), so orderId stays "". NULL text columns read as "".
 */
public class ContentRecord
{
    public String name         = "";

    public String filePath     = "";

    public String downloadDate = "";

    public int    lmsPercent   = 0;

    public String lmsSection   = "";

    public String orderId      = "";

    public String extraParams  = "";

    public ContentRecord(Cursor cursor)
            throws SyncException
    {
        try {
            name         = text(cursor, 4);
            filePath     = text(cursor, 5);
            downloadDate = text(cursor, 11);
            lmsPercent   = cursor.getInt(13);
            lmsSection   = text(cursor, 16);
            extraParams  = text(cursor, 17);
        }
        catch (Exception ex)
        {
            throw new SyncException(ex);
        }
    }

    private static String text(Cursor cursor, int column)
    {
        String value = cursor.getString(column);
        return value == null ? "" : value;
    }
}
