/*
 * Checks that playback progress still marked unsent (sendLmsInfo 0) is sent by LmsSyncTask and
 * flagged as sent only when the server answers. AsyncTask work runs on a paused executor, so
 * pendingContent drives each step itself. It inserts the enterprise, category and content rows,
 * starts the task, runs the queued background work, then drains the main looper before the row is
 * read back. The two tests differ only in whether a server is listening on the reserved port.
 */
package com.privofen.smartnetsync.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Pending LMS progress of played contents goes to the stand-in server through
 * LmsSyncTask -> PlayerActivity.uploadLms -> ServerRequestManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLmsUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds AsyncTask background work in a queue instead of running it; runAll in pendingContent
     * executes it.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActionBarActivity host;
    private ContentDatabase db;
    private StubServerProcess server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Must be set before any task executes so that LmsSyncTask runs on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        host = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
        // Gives the host activity a content view with id progresscontent, so a view with that id
        // exists while the sync runs.
        FrameLayout progressArea = new FrameLayout(host);
        progressArea.setId(R.id.progresscontent);
        host.setContentView(progressArea);
        db = new ContentDatabase(host, "SmartNetsyncDB");
        // The port is reserved in every test so that the serviceManager URL can name it even when
        // no server is started, in which case the request finds nothing listening.
        port = StubServerProcess.freePort();
    }

    @After
    public void tearDown() {
        // server stays null in the test that never starts one.
        if (server != null)
            server.stop();
    }

    private void startServer() throws Exception {
        server = StubServerProcess.start(port, tmp.newFolder("media"), new File(tmp.getRoot(), "server.log"));
    }

    /** A content row of enterprise "smartnetsync" whose progress is waiting to be sent. */
    private int pendingContent() throws Exception {
        EnterpriseItem enterprise = new EnterpriseItem();
        enterprise.enterpriseCode = "smartnetsync";
        enterprise.enterpriseName = "Academy";
        enterprise.userId = "user1";
        enterprise.playType = "0";
        enterprise.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        enterprise.aes256Iv = "YOUR_APP_SECRET_";
        // Points the enterprise at the local port; the upload reaches the server only if one was
        // started on it.
        enterprise.serviceManager = "http://127.0.0.1:" + port + "/service_manager";
        enterprise.isRegistered = 1;
        int enterpriseId = (int) db.insertEnterprise(enterprise);
        CategoryItem category = new CategoryItem();
        category.enterpriseId = enterpriseId;
        category.categoryName = "Course";
        ContentItem content = new ContentItem();
        content.categoryId = (int) db.insertCategory(category);
        content.contentName = "Lesson 1";
        content.contentFilePath = tmp.newFile("lesson1.mp4").getAbsolutePath();
        content.orderId = "ORDER-1";
        content.contentLastPlayTime = "24000";
        content.lmsPercent = "40";
        content.lmsSection = "0:24";
        // 0 marks the progress as not yet sent; the first test expects it to read 1 after a
        // successful upload.
        content.sendLmsInfo = 0;
        int contentId = (int) db.insertContent(content);
        new LmsSyncTask(host, enterpriseId).execute();
        // Runs the queued background work first, then idles the main looper so the completion
        // posted to it runs; reading the row before both steps would still see 0.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return contentId;
    }

    @Test
    public void pendingProgressIsSentAndMarkedSent() throws Exception {
        startServer();
        int contentId = pendingContent();
        assertEquals(1, db.getContentById(contentId).sendLmsInfo);
    }

    @Test
    public void progressStaysPendingWhenTheServerIsNotReached() throws Exception {
        // No server is started here, so the request to the reserved port fails and the flag must
        // stay 0.
        int contentId = pendingContent();
        assertEquals(0, db.getContentById(contentId).sendLmsInfo);
    }
}
