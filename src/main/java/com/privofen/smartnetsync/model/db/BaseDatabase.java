/*
 * Opens a per-user SQLite database at a given path at schema version 3 and keeps cached readable
 * and writable handles for subclasses. onCreate and onUpgrade do nothing here; subclasses chain to
 * them and add their own tables. close releases both cached handles before the helper itself
 * closes.
 */
package com.privofen.smartnetsync.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BaseDatabase extends SQLiteOpenHelper
{

    String userId                         = null;

    protected SQLiteDatabase readableDb   = null;

    protected SQLiteDatabase writableDb   = null;

    protected Context context             = null;


    /**
     * path is passed as the database name and null as the cursor factory, so the default cursor is
     * used.
     */
    public BaseDatabase(Context context, String userId, String path) {

        // database version 3
        super(context, path, null, 3 );

        this.userId  = userId;
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Nulling the handles after closing them makes the next query reopen a fresh database through
     * the helper.
     */
    @Override
    public synchronized void close() {

        if ( readableDb != null )
            readableDb.close();

        if ( writableDb != null )
            writableDb.close();

        readableDb = null;
        writableDb = null;

        super.close();
    }
}
