/*
 * Loads a user's whole library into memory once: every content row as a ContentRecord and every
 * joined category row as a CategoryRecord with its parent. load fills the public lists in that
 * order and marks itself done, and rows that fail to parse are logged and skipped. Later calls
 * return at once, so the lists keep the first snapshot even if the database changes.
 */
package com.privofen.smartnetsync.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.legacy.ContentRecord;

import java.util.ArrayList;

public class LibraryDatabase extends ContentDatabase {

    private final String tag = LibraryDatabase.class.toString();

    /**
     * Holds CategoryRecord objects, typed as Object, so readers must cast them.
     */
    public ArrayList<Object>  categories = new ArrayList<Object> ();

    /**
     * Holds ContentRecord objects, typed as Object.
     */
    public ArrayList<Object>  contents   = new ArrayList<Object> ();

    private boolean loaded      = false;

    protected Context context4       = null;



    public LibraryDatabase(Context context, String userId, String path) {

        super(context, userId, path);

        context4 = context;
    }

    /**
     * The loaded flag is not synchronized, so two threads calling at once can both fill the lists.
     */
    public void load() {

        if ( loaded == false ) {

            Cursor cursor = null;

            cursor = queryAllContents();

            if ( cursor != null ) {

                // moveToFirst returns false on an empty result, which skips the loop and leaves
                // the list empty.
                if( cursor.moveToFirst() ) {

                    do {

                        ContentRecord cont = null;

                        try {

                            cont = new ContentRecord( cursor );
                            contents.add( cont );
                        }
                        catch (SyncException e) {

                            // One bad row is logged and skipped; the loop goes on with the next
                            // row.
                            SyncLogger.logException(context4, "EXCEPTION", e);
                        }
                    }
                    while ( cursor.moveToNext() );
                }

                // The cursor is closed after the loop because the caller, here, owns it.
                cursor.close();
            }

            cursor = queryCategories();

            if ( cursor != null ) {

                if( cursor.moveToFirst() ) {

                    do {

                        CategoryRecord cate = null;

                        try {

                            // hasParent is true because queryCategories returns each category
                            // joined with its parent's columns.
                            cate = new CategoryRecord( cursor, true );
                            categories.add( cate );
                        }
                        catch (SyncException e) {

                            SyncLogger.logException(context4, "EXCEPTION", e);
                        }
                    }
                    while ( cursor.moveToNext() );
                }

                cursor.close();
            }

            // Set after both passes, even if every row failed, so load never retries.
            loaded = true;
        }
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
