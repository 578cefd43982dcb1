/*
 * Sets up the local content database once per call: it creates the tables and, when no settings
 * row exists yet, stores a default StoragePath built from the given storage type, player type and
 * play switch with logging and LTE use off. Failures are passed to SyncLogger.logException and
 * shown to the user as a long toast. The initializer is a lazily created singleton that keeps the
 * Context from the latest initialize call.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.StoragePath;

public class DatabaseInitializer {
    /**
     * Class.toString() yields "class " plus the full name, which prefixes the toast text.
     */
    private final String tag = DatabaseInitializer.class.toString();

    private Context context = null;

    private static DatabaseInitializer instance;

    private DatabaseInitializer() {}

    public static DatabaseInitializer getInstance() {
        if (instance == null) {
            instance = new DatabaseInitializer();
        }
        return instance;
    }

    /**
     * initDatabase catches its own failures, so the catches here only see exceptions raised
     * outside its inner try, such as while opening the database.
     */
    public void initialize(Context pContext, int pSwXPlay, int pStorageType, int pPlayerType) {
        this.context = pContext;

        try {
            initDatabase(pSwXPlay, pStorageType, pPlayerType);
        } catch (SyncException e) {
            SyncLogger.logException(context, "EXCEPTION", e);
            Toast.makeText(this.context, tag + ":initlize + \n" + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            SyncLogger.logException(context, "EXCEPTION", ex);
            Toast.makeText(this.context, tag + ":initlize + \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

	private void initDatabase(int pSwXPlay, int pStorageType, int pPlayerType) throws SyncException {

        AppSettings appConfig = AppSettings.getInstance();

        // The same database name is opened by SyncLogger, so both work on one store.
        ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");

		try {
            // Tables must exist before getSetting is queried.
            db.createTables();

            // For either license type a default row is inserted only when none exists, so repeated
            // initialisation keeps stored settings.
            if (appConfig.getLicenseType() == AppSettings.LicenseType.Proprietary) {
                if (db.getSetting() == null) {
                    StoragePath storagePath = new StoragePath();
                    storagePath.useLog = 0;
                    storagePath.setLteUse(0);
                    storagePath.setStorageType(pStorageType);
                    storagePath.setPlayerType(pPlayerType);
                    storagePath.setSwXPlay(pSwXPlay);
                    db.insertSetting(storagePath);
                }
            } else {
                if (db.getSetting() == null) {
                    StoragePath storagePath = new StoragePath();
                    storagePath.useLog = 0;
                    storagePath.setLteUse(0);
                    storagePath.setStorageType(pStorageType);
                    storagePath.setPlayerType(pPlayerType);
                    storagePath.setSwXPlay(pSwXPlay);
                    db.insertSetting(storagePath);
                }
            }
		} catch (Exception ex) {
            SyncLogger.logException(context, "EXCEPTION", ex);
            Toast.makeText(this.context, tag + ":initDatabase + \n" + ex.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
            // Closed in finally so the database is released even when creating tables or inserting
            // fails.
            db.close();
		}
	}
}
