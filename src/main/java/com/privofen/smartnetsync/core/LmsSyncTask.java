/*
 * Sends pending LMS data for one category's contents to the server on a worker thread and records
 * which items went through. onPreExecute shows a wait dialog and opens a database,
 * syncInBackground does the uploads, and onSyncFinished dismisses the dialog.
 */
package com.privofen.smartnetsync.core;

import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.List;

/**
 * Uploads pending LMS records of a category's contents in the background.
 */
public class LmsSyncTask extends AsyncTask<Void, String, Void> {
    private static final String TAG = LmsSyncTask.class.toString();

    protected ActionBarActivity activity = null;
    protected ContentDatabase database = null;
    /**
     * Stays -1 until the constructor sets it; it selects which contents getSendLmsContents
     * returns.
     */
    protected int categoryId = -1;

    public LmsSyncTask(ActionBarActivity activity, int categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
    }

    protected Void syncInBackground(Void... params) {
        SyncLogger.logEvent(this.activity, "APPROACH", TAG + ":doInBackground", "");

        try {
            // Uploads happen only for the premium app type with strict mode off; any other setting
            // returns without touching the database or logging a result.
            if (AppSettings.getInstance().getAppType() == AppSettings.AppType.PremiumApp && AppSettings.getInstance().isStrictMode() == false) {
                if (FileUtils.isNetworkAvailable(this.activity) == true) {
                    ContentDatabase sqlitedb = new ContentDatabase(this.activity, "SmartNetsyncDB");
                    List<ContentItem> itemList = sqlitedb.getSendLmsContents(categoryId);
                    // Only items with sendLmsInfo 0 are tried. A successful upload clears
                    // lmsRawSection and sets the flag to 1, so the item is skipped next time; a
                    // failed one keeps 0 and stays pending. Either way the item is written back
                    // with updateContent.
                    for (ContentItem content : itemList) {
                        if (content.sendLmsInfo == 0) {
                            if (PlayerActivity.uploadLms(this.activity, content)) {
                                content.lmsRawSection = "";
                                content.sendLmsInfo = 1;
                            } else {
                                content.sendLmsInfo = 0;
                            }
                            sqlitedb.updateContent(content);
                        }
                    }
                } else {
                    SyncLogger.logEvent(this.activity, "RESULT", TAG + ":updateLMS", activity.getString(R.string.custom_uri_fail_to_lms_no_network));
                }
            }
        } catch (SyncException e) {
            // An exception stops the loop at that item. Items already written keep their new
            // state, and the dialog is still dismissed in onPostExecute.
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        }

        return null;
    }

    protected void onSyncFinished(Void result) {
        ProgressManager.getInstance().dismissProgress(this.activity);
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return syncInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSyncFinished(result);
    }

    @Override
    protected void onPreExecute() {
        ProgressManager.getInstance().showProgress(this.activity, this.activity.getString(R.string.class_normal_please_wait));

        try {
            this.database = new ContentDatabase(this.activity, "SmartNetsyncDB");
        } catch (SyncException e) {
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(this.activity, "EXCEPTION", e);
        }

        super.onPreExecute();
    }
}
