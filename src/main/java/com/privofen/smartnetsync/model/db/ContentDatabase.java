/*
 * Adds contentTable to the per-user database: it creates the table when the database is first made
 * and queries a user's content rows. Queries share the lazily reopened readable handle from
 * BaseDatabase and hand their cursors to the caller, who must close them.
 */
package com.privofen.smartnetsync.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privofen.smartnetsync.core.SyncLogger;

class ContentDatabase extends CategoryDatabase
{

    private final String tag = ContentDatabase.class.toString();

    protected Context context3        = null;

    protected SyncLogger logger2      = null;


    public ContentDatabase(Context context, String userId, String path)
    {

        super(context, userId, path);

        context3 = context;
    }


    /**
     * Returns this user's contents in one category, ordered by org_idx and then name.
     */
    public Cursor queryContentsByCategory(int cateId)
    {

        Cursor cursor = null;

        if ( readableDb == null || readableDb.isOpen() == false )
            readableDb = getReadableDatabase();

        // cateId is an int, so only digits and a minus sign reach the SQL. The quoted '5' is
        // compared with the INTEGER column cate_idx, whose affinity turns it into 5 before the
        // comparison.
        String sql = "select * from contentTable where user_id = ? and cate_idx='" + cateId
                + "' order by org_idx, name";

        cursor = readableDb.rawQuery(sql, new String[] { String.valueOf(userId) });

        return cursor;
    }


    /**
     * IF NOT EXISTS makes repeat calls harmless. reg_date fills itself with the current timestamp
     * when an insert leaves it out.
     */
    protected void createContentTable(SQLiteDatabase db)
    {

        String sql = "CREATE TABLE IF NOT EXISTS contentTable ( " +
                 "idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "org_idx INTEGER, " +
                 "cate_idx INTEGER NOT NULL, " +
                 "org_cate_idx INTEGER," +
                 "name TEXT NOT NULL, " +
                 "path TEXT NOT NULL, " +
                 "size INTEGER NOT NULL, " +
                 "duration INTEGER, " +
                 "start_time INTEGER, " +
                 "end_time INTEGER, " +
                 "playing_time INTEGER, " +
                 "reg_date DATETIME DEFAULT CURRENT_TIMESTAMP," +
                 "user_id TEXT NOT NULL," +
                 "lms INTEGER," +
                 "bookmark INTEGER," +
                 "bookmark_info TEXT," +
                 "site_lms_info TEXT," +
                 "custom_info TEXT," +
                 "pending_lms INTEGER)";

        db.execSQL(sql);
    }

    /**
     * Returns every content row of this user, grouped by cate_idx and sorted by name within each
     * category.
     */
    public Cursor queryAllContents()
    {

        Cursor cursor = null;

        if ( readableDb == null || readableDb.isOpen() == false )
            readableDb = getReadableDatabase();

        String sql = "select * from contentTable where user_id = ? order by cate_idx, name";

        cursor = readableDb.rawQuery(sql, new String[] { String.valueOf(userId) });

        return cursor;
    }


    /**
     * Only contentTable is created here; the onCreate methods of CategoryDatabase and BaseDatabase
     * create no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        super.onCreate(db);

        createContentTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        super.onUpgrade(db, oldVersion, newVersion);
    }

}
