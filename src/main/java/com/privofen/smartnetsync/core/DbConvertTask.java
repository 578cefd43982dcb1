/*
 * Moves data from the older databases into the current one on a worker thread, once per install.
 * The background step first asks hasOldDbFile whether the converted flag is unset and a legacy
 * database file remains; only then does it show progress and call convertOldDb, which finds or
 * creates the session enterprise and hands it to LegacyDataConverter. Progress text reaches the
 * screen through messageHandler. When the work ends, the task toasts any errorMessage, sends
 * what=1 to the caller's handler and dismisses the progress dialog. The converted flag in
 * preferences is what stops later runs from converting again.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.LegacyDataConverter;
import com.privofen.smartnetsync.database.StoragePath;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;

/**
 * Handles upgrading the legacy database to the current schema off the UI thread,
 * showing progress as it goes.
 */
public class DbConvertTask extends AsyncTask<Void, String, Void> {
    private final String TAG = DownloadTask.class.toString();

    /**
     * Serves as the Context for preferences, database paths, strings, logging and toasts; the
     * caller's Handler is told when the task ends.
     */
    private ActionBarActivity activity = null;
    private Handler handler = null;
    /**
     * Starts as "" so onConvertFinished toasts only when some step stored a message; a later
     * failure overwrites an earlier one.
     */
    private String errorMessage = "";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the task. Only what=0 is acted on: msg.obj fills the format string and the result
     * becomes the progress text; other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String statusText = "";
            switch (msg.what) {
                case 0:
                    statusText = String.valueOf(activity.getString(R.string.class_normal_copy_file, msg.obj));
                    ProgressManager.getInstance().setProgressText(statusText);
                    break;
                default:
                    break;
            }
        }
    };

    public DbConvertTask(ActionBarActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Returns true only from inside the loop, when the flag is not "true" and at least one of the
     * three legacy database files exists. If none exists, the flag is set to "true" so later runs
     * skip the file checks. An exception leaves retCode false, so no conversion is tried.
     */
    private boolean hasOldDbFile() {
        SyncLogger.logEvent(this.activity, "APPROACH", TAG + ":isOldDbFileExists", "");
        boolean retCode = false;
        try {
            String converted = FileUtils.getPreference(this.activity, this.activity.getString(R.string.PREF_KEY_IS_DB_CONVERTED), "false");
            // Boolean.valueOf treats any text other than "true" (ignoring case), including the
            // "false" default, as false.
            if (Boolean.valueOf(converted) == true) {
                return false;
            }

            String[] databases = {
                    "myFolderDBi",
                    "myFolderDBo",
                    "myFolderDBe"
            };

            for (int i = 0; i < databases.length; i++) {
                File dbFile = this.activity.getDatabasePath(databases[i]);
                if (dbFile.exists()) {
                    return true;
                }
            }

            FileUtils.setPreference(this.activity, this.activity.getString(R.string.PREF_KEY_IS_DB_CONVERTED), "true");
        } catch (Exception e) {
            errorMessage = e.getMessage();
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        }
        return retCode;
    }

    /**
     * Uses the enterprise whose code matches the session enterprise code, and creates and inserts
     * a default one if none exists. Returns true whenever an enterprise is available, even when
     * openTargetDb fails and nothing is converted, so the caller then marks conversion as done.
     */
    private boolean convertOldDb() {
        SyncLogger.logEvent(this.activity, "APPROACH", TAG + ":convertOldVersionDBToNewDB", "");
        boolean retCode = false;
        ContentDatabase db = null;
        try {
            db = new ContentDatabase(this.activity, "SmartNetsyncDB");
            EnterpriseItem enterprise = db.getEnterpriseByCode(SessionInfo.getInstance().getEnterpriseCode());
            if (enterprise == null) {
                enterprise = createDefaultRecord();
                if (enterprise != null) {
                    long rowId = db.insertEnterprise(enterprise);
                    enterprise = db.getEnterpriseById((int) rowId);
                }
            }

            if (enterprise != null) {
                StoragePath storagePath = db.getSetting();
                LegacyDataConverter converter = new LegacyDataConverter(
                        this.activity,
                        this.messageHandler,
                        enterprise.userId,
                        storagePath,
                        enterprise
                );
                if (converter.openTargetDb() == true) {
                    converter.convertDatabases();
                }
                retCode = true;
            } else {
                retCode = false;
            }
        } catch (SyncException e) {
            errorMessage = e.getMessage();
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return retCode;
    }

    /**
     * Returns null when no ncg_user value is stored. The fields come from SessionInfo, so the
     * AES key and IV are "" while logged out. If an exception occurs after construction, the partly
     * filled record is returned.
     */
    private EnterpriseItem createDefaultRecord() {
        SyncLogger.logEvent(this.activity, "APPROACH", TAG + ":createDefaultEnterpriseRecord", "");
        EnterpriseItem enterprise = null;

        try {
            SharedPreferences prefs = this.activity.getSharedPreferences(
                    this.activity.getString(R.string.ncg_prefs_name),
                    Context.MODE_PRIVATE
            );
            String storagePathBase = prefs.getString(this.activity.getString(R.string.ncg_user), "");
            if (storagePathBase.equals("")) {
                return enterprise;
            }

            enterprise = new EnterpriseItem();
            enterprise.enterpriseId = -1;
            enterprise.userId = storagePathBase;
            enterprise.enterpriseCode = SessionInfo.getInstance().getEnterpriseCode();
            enterprise.enterpriseName = SessionInfo.getInstance().getEnterpriseName();
            enterprise.aes256Key = SessionInfo.getInstance().getDefaultAesKey();
            enterprise.aes256Iv = SessionInfo.getInstance().getDefaultAesIv();
            enterprise.isRegistered = 1;
            enterprise.playType = SessionInfo.getInstance().getPlayType();
            enterprise.logType = SessionInfo.getInstance().getLogType();
            enterprise.log = "";
            enterprise.registerDate = "";
            enterprise.serviceManager = "";
        } catch (Exception e) {
            //넘어가준다
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        }
        return enterprise;
    }

    protected Void convertInBackground(Void... params) {
        try {
            if (hasOldDbFile()) {
                SyncLogger.logEvent(this.activity, "RESULT", TAG + ":onCreate", activity.getString(R.string.function_logic_exist_oldversion_DB));
                ProgressManager.getInstance().showProgress(this.activity, this.activity.getString(R.string.class_normal_initializing_db));

                // The flag is written only on a true result, so when no enterprise could be found
                // or created, the next run checks and tries again.
                if (convertOldDb() == true) {
                    FileUtils.setPreference(this.activity, this.activity.getString(R.string.PREF_KEY_IS_DB_CONVERTED), "true");
                }
            }
        } catch (Exception e) {
            // Only exceptions that escape the helpers land here; the helpers catch their own and
            // store e.getMessage() instead of this text.
            errorMessage = this.activity.getString(R.string.business_logic_fail_to_convert_DB);
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        }
        return null;
    }

    /**
     * Reached through onPostExecute on the UI thread. The what=1 message is sent whether or not
     * conversion succeeded, so the receiver learns only that the task has ended.
     */
    protected void onConvertFinished(Void result) {
        if (errorMessage.equals("") == false) {
            Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
        }

        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        ProgressManager.getInstance().dismissProgress(this.activity);
        super.onPostExecute(result);
    }

    /**
     * Passes values to the base onProgressUpdate; the progress text this task shows goes through
     * messageHandler instead.
     */
    protected void reportProgress(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onProgressUpdate(String[] values) {
        reportProgress(values);
    }

    /**
     * AsyncTask runs this on its worker thread; the work itself lives in convertInBackground.
     */
    @Override
    protected Void doInBackground(Void[] params) {
        return convertInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onConvertFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
