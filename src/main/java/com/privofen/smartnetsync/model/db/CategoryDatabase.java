/*
 * Adds category queries to the per-user database, reading categoryTable through the cached
 * readable handle.
 */
package com.privofen.smartnetsync.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privofen.smartnetsync.core.SyncLogger;

class CategoryDatabase extends BaseDatabase {

    private final String tag = CategoryDatabase.class.toString();

    protected Context context2        = null;

    protected SyncLogger logger      = null;


    public CategoryDatabase(Context context, String userId, String path) {

        super(context, userId, path);

        context2 = context;
    }


    /**
     * Self-joins categoryTable: row a is a category whose parent b is top level (parent_idx -1). b
     * must belong to the same user or have an empty user_id, a must belong to userId and have type
     * 0 or 1, and results are sorted by a's name. With select * the columns of a come first, then
     * those of b. The caller owns the returned cursor and must close it.
     */
    public Cursor queryCategories() {

        Cursor cursor = null;

        // Reopens lazily, so this also works after close() has nulled the handle.
        if ( readableDb == null || !readableDb.isOpen() )
            readableDb = getReadableDatabase();

        String sql = "select * from categoryTable a," +
                     "                      categoryTable b " +
                     " where a.parent_idx<>-1 " +
                     "   and a.parent_idx=b.idx " +
                     "   and b.parent_idx=-1 " +
                     "   and ( a.user_id=b.user_id or b.user_id='' ) " +
                     "   and a.user_id=? " +
                     String.format("and ( a.type=%d or a.type=%d ) order by a.name", 0, 1 );

        cursor = readableDb.rawQuery(sql, new String[] { String.valueOf(userId) });

        return cursor;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        super.onUpgrade(db, oldVersion, newVersion);
    }
}
