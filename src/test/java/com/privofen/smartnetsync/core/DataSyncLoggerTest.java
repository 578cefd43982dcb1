/*
 * Tests two logging paths of SyncLogger. The first is per-enterprise logs, which are unreadable on
 * disk and shown as plain text in LogActivity. The second is the shared event log, which is cut to
 * its newest part once it has grown large. Each test writes through SyncLogger and then reads the
 * file on disk with read, so the assertions cover both the stored text and what the viewer shows.
 */
package com.privofen.smartnetsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.activity.LogActivity;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * J16: the event log file, and each enterprise's encrypted log read back in the log viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncLoggerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The log folder is cached in a static field; each test has its own app folders.
        SyncLogger.logDirectory = "";
    }

    /**
     * Reads the whole file as text through FileReader, appending chunks of up to 4096 chars until
     * read returns -1.
     */
    private static String read(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        FileReader reader = new FileReader(file);
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        reader.close();
        return sb.toString();
    }

    @Test
    public void enterpriseLogIsStoredEncryptedAndReadsBackInOrder() throws Exception {
        // The enterprise row for code LOGCO, with its key and IV, is inserted before any log is
        // written or viewed for that code.
        EnterpriseItem enterprise = new EnterpriseItem();
        enterprise.enterpriseCode = "LOGCO";
        enterprise.enterpriseName = "Log Co";
        enterprise.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        enterprise.aes256Iv = "YOUR_APP_SECRET_";
        enterprise.isRegistered = 0;
        new ContentDatabase(context, "SmartNetsyncDB").insertEnterprise(enterprise);

        SyncLogger.saveEncryptedLog(context, "LOGCO", "REQUEST", "Sender:register", "user=alice");
        SyncLogger.saveEncryptedLog(context, "LOGCO", "RESPONSE", "Sender:register", "result=Y");

        // Neither the payload text nor the entry type appears in the raw file, so entries are not
        // stored as plain text.
        String stored = read(new File(FileUtils.getFilePath(context, "LOGCO.txt")));
        assertFalse(stored.contains("alice"));
        assertFalse(stored.contains("REQUEST"));

        // LogActivity takes the enterprise from the enterpriseCode extra and writes the readable
        // entries into log_content, each as type, source and message on separate lines.
        Intent intent = new Intent(context, LogActivity.class).putExtra("enterpriseCode", "LOGCO");
        LogActivity viewer = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        String log = ((TextView) viewer.findViewById(R.id.log_content)).getText().toString();
        // The response was saved second, so its index must come after the request's; -1 from
        // indexOf would fail the first check.
        int request = log.indexOf("REQUEST\n");
        int response = log.indexOf("RESPONSE\n");
        assertTrue(request >= 0);
        assertTrue(response > request);
        assertTrue(log.contains("Sender:register\nuser=alice"));
        assertTrue(log.contains("Sender:register\nresult=Y"));
    }

    @Test
    public void eventLogKeepsTheNewestEntriesWhenTrimmed() throws Exception {
        // The first logEvent creates InkaLog.txt and fills in SyncLogger.logDirectory, which the
        // next line needs to locate the file.
        SyncLogger.logEvent(context, "APPROACH", "first", "");
        File logFile = new File(SyncLogger.logDirectory, "InkaLog.txt");
        assertTrue(read(logFile).contains("APPROACH\n"));

        // Each line "ENTRY %04d\n" is 11 chars, so the loop stops at 637 entries (7007 chars),
        // ENTRY 0000 to ENTRY 0636, and entries ends as 637.
        StringBuilder old = new StringBuilder();
        int entries = 0;
        while (old.length() < 7000) {
            old.append(String.format("ENTRY %04d\n", entries++));
        }
        // Overwrites the log with the oversized text so the next logEvent starts from a file far
        // above the trimmed size.
        FileWriter writer = new FileWriter(logFile, false);
        writer.write(old.toString());
        writer.close();

        SyncLogger.logEvent(context, "RESULT", "newest message", "detail");

        // After the trim the file is under 2000 chars, keeps ENTRY 0636 and the new entry, and has
        // lost ENTRY 0000, so trimming drops text from the start.
        String trimmed = read(logFile);
        assertTrue(trimmed.length() < 2000);
        assertTrue(trimmed.contains(String.format("ENTRY %04d\n", entries - 1)));
        assertFalse(trimmed.contains("ENTRY 0000"));
        assertTrue(trimmed.contains("newest message\ndetail"));
    }
}
