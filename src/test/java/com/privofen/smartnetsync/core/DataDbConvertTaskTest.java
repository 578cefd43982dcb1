/*
 * Builds an old-schema SQLite database and a media file, starts MainActivityEx and drains the
 * paused AsyncTask executor and main looper. It then reads the new ContentDatabase and checks the
 * enterprise, category and content converted from the old rows. It also checks that the conversion
 * flag preference is "true" and that the media file has moved. A second start must add no rows.
 */
package com.privofen.smartnetsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.obdafen.smartnetsync.middle.MainActivityEx;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.RealTabHost;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * J15: at the main screen's start the old app's database files are read into the new database,
 * once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DataDbConvertTaskTest {

    private Application app;
    // Background AsyncTasks queue here and run only when runAll is called, so the test decides
    // when the conversion runs.
    private PausedExecutorService executor;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        // This must happen before any activity is built so its AsyncTasks use this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        app = RuntimeEnvironment.getApplication();
        // These grants reach the shadow application, so the main screen's permission checks find
        // them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        // shutdownNow drops anything still queued so it cannot run during another test.
        executor.shutdownNow();
    }

    // Puts the file under filesDir/old. mkdirs does nothing when the directory already exists.
    private File legacyFile(String name, String text) throws Exception {
        File dir = new File(app.getFilesDir(), "old");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    // Creates category 1 "Korean" as the root (parent_idx −1) and category 2 " Grammar " beneath
    // it, holding one content row. The version is set to 3.
    private void makeOldDatabase(String fileName, String userId, File media) {
        File path = app.getDatabasePath(fileName);
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE categoryTable (idx INTEGER PRIMARY KEY, parent_idx INTEGER, user_idx INTEGER,"
                + " type INTEGER, name TEXT, path TEXT, reg_date TEXT, user_id TEXT, custom_info TEXT, sort_no INTEGER)");
        old.execSQL("CREATE TABLE contentTable (idx INTEGER PRIMARY KEY AUTOINCREMENT, org_idx INTEGER,"
                + " cate_idx INTEGER NOT NULL, org_cate_idx INTEGER, name TEXT NOT NULL, path TEXT NOT NULL,"
                + " size INTEGER NOT NULL, duration INTEGER, start_time INTEGER, end_time INTEGER, playing_time INTEGER,"
                + " reg_date DATETIME DEFAULT CURRENT_TIMESTAMP, user_id TEXT NOT NULL, lms INTEGER, bookmark INTEGER,"
                + " bookmark_info TEXT, site_lms_info TEXT, custom_info TEXT, pending_lms INTEGER)");
        old.execSQL("INSERT INTO categoryTable VALUES (1, -1, 0, 0, 'Korean', '', '2015-01-01', ?, '', 0)",
                new Object[] {userId});
        // The name is padded with spaces, yet the test later finds it as "Grammar". Conversion
        // therefore trims names. Its custom_info later appears as the content's QnA value.
        old.execSQL("INSERT INTO categoryTable VALUES (2, 1, 0, 0, ' Grammar ', '', '2015-01-02', ?, 'http://qna', 0)",
                new Object[] {userId});
        ContentValues row = new ContentValues();
        row.put("org_idx", 1);
        row.put("cate_idx", 2);
        row.put("name", "Lesson 1");
        row.put("path", media.getAbsolutePath());
        row.put("size", media.length());
        row.put("reg_date", "2015-02-02 10:00:00");
        row.put("user_id", userId);
        row.put("lms", 30);
        row.put("site_lms_info", "1-5");
        // Each key maps to one new field: bgoods_id to orderId "7", bgoods_cnt to goodsCount "2",
        // class_id to classId, course_id to courseId and cts_id to ctsId.
        row.put("custom_info", "bgoods_id=7&bgoods_cnt=2&class_id=c3&course_id=k4&cts_id=t5");
        old.insert("contentTable", null, row);
        old.setVersion(3);
        old.close();
    }

    // The order matters. Building the activity queues the task, runAll runs its background work,
    // and idle then runs the results it posted to the main thread.
    private void startMainScreen() {
        Robolectric.buildActivity(MainActivityEx.class).setup();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oldDatabaseIsConvertedOnceAndItsFilesMoved() throws Exception {
        String enterpriseCode = SessionInfo.getInstance().getEnterpriseCode();
        // The saved user "u1" is expected to become the converted enterprise's userId.
        app.getSharedPreferences(app.getString(R.string.ncg_prefs_name), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.ncg_user), "u1").commit();
        File media = legacyFile("lesson1.mp4", "media bytes");
        makeOldDatabase("myFolderDBi", "u1", media);

        startMainScreen();

        // The flag is stored as the string "true". Its presence is what makes a second start skip
        // the conversion.
        assertEquals("true", FileUtils.getPreference(app, app.getString(R.string.PREF_KEY_IS_DB_CONVERTED), ""));

        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        EnterpriseItem enterprise = db.getEnterpriseByCode(enterpriseCode);
        assertNotNull(enterprise);
        assertEquals("u1", enterprise.userId);
        CategoryItem category = db.getCategoryByName(enterprise.enterpriseId, "Grammar");
        assertNotNull(category);
        // The name of the parent category, "Korean", ends up in categoryPerson.
        assertEquals("Korean", category.categoryPerson);
        ArrayList<ContentItem> contents = db.getContentsByCategory(category.categoryId);
        assertEquals(1, contents.size());
        ContentItem content = contents.get(0);
        assertEquals("Lesson 1", content.contentName);
        assertEquals("2015-02-02 10:00:00", content.contentDownloadDate);
        assertEquals("http://qna", content.contentQna);
        assertEquals("30", content.lmsPercent);
        assertEquals("1-5", content.lmsSection);
        assertEquals("7", content.orderId);
        assertEquals("2", content.goodsCount);
        assertEquals("c3", content.classId);
        assertEquals("k4", content.courseId);
        assertEquals("t5", content.ctsId);
        // The file keeps its name but now lives at a new path. The old copy is gone, so it was
        // moved rather than copied.
        assertTrue(content.contentFilePath.endsWith("/lesson1.mp4"));
        assertTrue(new File(content.contentFilePath).exists());
        assertFalse(media.exists());

        // A second start finds the conversion recorded and adds nothing.
        startMainScreen();
        // A fresh ContentDatabase still shows a single row, so the second start made no duplicate
        // insert.
        assertEquals(1, new ContentDatabase(app, "SmartNetsyncDB").getContentsByCategory(category.categoryId).size());
    }
}
