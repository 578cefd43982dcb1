/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper at schema version 16. A
 * new file runs onCreate, which builds all seven tables directly in their version-16 form. An
 * existing file with a lower version runs onUpgrade instead, which steps from the stored version
 * to 16 one version at a time. Both paths must end with the same columns, so a schema change needs
 * both a new CREATE column and a new upgrade step.
 */
package com.privofen.smartnetsync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privofen.smartnetsync.core.SyncLogger;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Class.toString gives "class " plus the full class name, used as the prefix of every log
     * event here.
     */
    private final String tag;
    /**
     * Read only by the logging calls in onUpgrade.
     */
    protected Context context;

    DatabaseHelper(Context context, String name) {
        // 16 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on existing
        // files, so a matching step is needed below. A null factory means default cursors.
        super(context, name, null, 16);
        this.tag = DatabaseHelper.class.toString();
        this.context = null;

        this.context = context;
    }

    /**
     * Closes only a database that is still open, so a second call does nothing; a null db throws.
     */
    public void closeDatabase(SQLiteDatabase db) {
        if (db.isOpen())
            db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns here already include every column the upgrade steps add, so a fresh install
        // never runs onUpgrade.
        db.execSQL("CREATE TABLE IF NOT EXISTS Setting ( settingId INTEGER PRIMARY KEY AUTOINCREMENT, inkaLog TEXT NOT NULL,normalTerminate BOOL NOT NULL, isDeviceRegister BOOL NOT NULL, useLog BOOL NOT NULL, lte BOOL NOT NULL, downloadDirType INTEGER NOT NULL, playerType INTEGER NOT NULL, swXPlay INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Enterprise (enterpriseId INTEGER PRIMARY KEY AUTOINCREMENT, enterpriseCode TEXT NOT NULL, enterpriseName TEXT NOT NULL, enterpriseIconPath TEXT NOT NULL, userID TEXT NOT NULL, playType TEXT NOT NULL, serviceManager TEXT NOT NULL, aes256Key TEXT NOT NULL, aes256Iv TEXT NOT NULL, log TEXT NOT NULL, logType TEXT NOT NULL, isRegistered BOOL NOT NULL, registerDate DATE NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Serial (serialId INTEGER PRIMARY KEY AUTOINCREMENT, serialNumber TEXT NOT NULL, cid TEXT NOT NULL, productCode TEXT NOT NULL, productName TEXT NOT NULL, productIconPath TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Title (titleId INTEGER PRIMARY KEY AUTOINCREMENT, enterpriseId INTEGER, titleName TEXT NOT NULL, titleIconPath TEXT NOT NULL, titleDescription TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Category (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, enterpriseId INTEGER, categoryName TEXT NOT NULL, categoryPerson TEXT NOT NULL, categoryImage TEXT NOT NULL, categoryAssortment TEXT NOT NULL, lastPlayDate TEXT NOT NULL, titleId INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Content (contentId INTEGER PRIMARY KEY AUTOINCREMENT, categoryId INTEGER, playDate DATE NOT NULL, contentDownloadDate DATE NOT NULL, contentName TEXT NOT NULL, contentFilePath TEXT NOT NULL, contentURL TEXT NOT NULL, contentQna TEXT NOT NULL, contentLastPlayTime TEXT NOT NULL, isFavoriteContent BOOL NOT NULL, lmsPercent TEXT NOT NULL, lmsSection TEXT NOT NULL, sendLMSInfo BOOL NOT NULL, orderID TEXT NOT NULL, infoI TEXT NOT NULL, infoII TEXT NOT NULL, infoIII TEXT NOT NULL, infoIV TEXT NOT NULL, licenseInfo TEXT NOT NULL, serial TEXT NOT NULL, lmsRawSection TEXT NOT NULL, contentImage TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Bookmark (bookmarkId INTEGER PRIMARY KEY AUTOINCREMENT, contentId INTEGER, bookmarkDate DATE NOT NULL, bookmarkLocation TEXT NOT NULL, bookmarkMemo TEXT NOT NULL);");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Only delegates; nothing extra is configured or checked on open.
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is never read; the steps always run up to version 16.
        SyncLogger.logEvent(this.context, "APPROACH", this.tag + ":onUpgrade", "");

        // Each step tests the running oldVersion and then increments it, so steps chain: a file at
        // version 12 runs the 13, 14, 15 and 16 steps in order, adding Category.titleId,
        // Content.lmsRawSection, Content.contentImage and Title.titleDescription.
        if (oldVersion < 8) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            // SQLite needs a default when ADD COLUMN adds a NOT NULL column, so existing rows get
            // 0.
            db.execSQL("ALTER TABLE Setting ADD swXPlay INTEGER NOT NULL DEFAULT 0;");
            oldVersion++;
        }

        // Versions 9 and 10 change no schema; these steps only log and advance the counter.
        if(oldVersion < 9) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            oldVersion++;
        }

        if(oldVersion < 10) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            oldVersion++;
        }

        if (oldVersion < 11) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            // DEFAULT '' fills the new NOT NULL text column for rows already present.
            db.execSQL("ALTER TABLE Content ADD licenseInfo TEXT NOT NULL DEFAULT '';");
            oldVersion++;
        }

        if (oldVersion < 12) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            db.execSQL("ALTER TABLE Content ADD serial TEXT NOT NULL DEFAULT '';");
            oldVersion++;
        }

        if (oldVersion < 13) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            // titleId is nullable, so existing categories get NULL and no default is needed.
            db.execSQL("ALTER TABLE Category ADD titleId INTEGER;");
            oldVersion++;
        }

        if (oldVersion < 14) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            db.execSQL("ALTER TABLE Content ADD lmsRawSection TEXT NOT NULL DEFAULT '';");
            oldVersion++;
        }

        if (oldVersion < 15) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            db.execSQL("ALTER TABLE Content ADD contentImage TEXT NOT NULL DEFAULT '';");
            oldVersion++;
        }

        if(oldVersion < 16) {
            SyncLogger.logEvent(this.context, "RESULT", this.tag + ":onUpgrade -oldVersion", String.valueOf(oldVersion));
            db.execSQL("ALTER TABLE Title ADD titleDescription TEXT NOT NULL DEFAULT '';");
            oldVersion++;
        }
    }
}
