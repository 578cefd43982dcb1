/*
 * Runs one end-to-end check under Robolectric whose steps must stay in this order. The enterprise
 * row with its key and IV is stored first. An event is then logged under the same code, the log
 * file is read as raw bytes, and only then is LogActivity built for that code.
 */
package com.privofen.smartnetsync.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsLogViewerTest {

    /** J16 viewer: an event logged for an enterprise is stored encrypted and shown in plain text by LogActivity. */
    @Test
    public void logActivityShowsTheEnterpriseLogDecrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test and the code under test must use the same database name, because the logger and
        // LogActivity receive only the enterprise code "smartnetsync" and not this database
        // object.
        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        EnterpriseItem e = new EnterpriseItem();
        e.enterpriseCode = "smartnetsync";
        e.enterpriseName = "SmartNetsync";
        // The key is 32 characters and the IV 16, matching the 32-byte key and 16-byte block of
        // AES-256.
        e.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        e.aes256Iv = "YOUR_APP_SECRET_";
        db.insertEnterprise(e);

        SyncLogger.saveEncryptedLog(app, "smartnetsync", "SETTING", "DownloadTask:enqueItem", "lecture01.mp4 queued");

        // The log file is named after the enterprise code plus ".txt" and sits at the path that
        // FileUtils.getFilePath gives for the application.
        String stored = new String(Files.readAllBytes(new File(FileUtils.getFilePath(app, "smartnetsync.txt")).toPath()), "UTF-8");
        // The message's file name is missing from the raw bytes, so the text was not written as it
        // was given.
        assertFalse(stored.contains("lecture01.mp4"));

        Intent intent = new Intent(app, LogActivity.class).putExtra("enterpriseCode", "smartnetsync");
        // setup() drives the activity through create, start and resume, so the log view is filled
        // before it is read.
        LogActivity activity = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.log_content)).getText().toString();
        assertTrue(shown, shown.contains("DownloadTask:enqueItem") && shown.contains("lecture01.mp4 queued"));
        // The activity did not close itself when opened with this enterprise code.
        assertFalse(activity.isFinishing());
    }
}
