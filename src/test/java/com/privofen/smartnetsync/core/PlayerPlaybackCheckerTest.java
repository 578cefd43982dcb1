/*
 * Exercises PlaybackChecker.checkAndPlay on content rows built by content, each with its own play
 * type and file path. The return value and the latest toast show which check decided. A missing
 * file gives -1 with the file-missing text, and play type "1" with no active network gives -1 with
 * the offline text. When the server is reached, its code and message are passed through. The port
 * is reserved in setUp so each row's serviceManager URL names it whether or not a server runs.
 */
package com.privofen.smartnetsync.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The checks a list tap passes before PlayerTask: the file, the play type against the network and
 * the stand-in server's validity answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackCheckerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private ContentDatabase db;
    private StubServerProcess server;
    private int port;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = new ContentDatabase(context, "SmartNetsyncDB");
        port = StubServerProcess.freePort();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    /**
     * Inserts enterprise, category and content linked through their generated ids and returns the
     * content id that checkAndPlay takes; playType is stored on the enterprise.
     */
    private int content(String playType, String path) throws Exception {
        EnterpriseItem enterprise = new EnterpriseItem();
        enterprise.enterpriseCode = "smartnetsync";
        enterprise.enterpriseName = "Academy";
        enterprise.userId = "user1";
        enterprise.playType = playType;
        enterprise.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        enterprise.aes256Iv = "YOUR_APP_SECRET_";
        enterprise.serviceManager = "http://127.0.0.1:" + port + "/service_manager";
        enterprise.isRegistered = 1;
        CategoryItem category = new CategoryItem();
        category.enterpriseId = (int) db.insertEnterprise(enterprise);
        category.categoryName = "Course";
        ContentItem content = new ContentItem();
        content.categoryId = (int) db.insertCategory(category);
        content.contentName = "Lesson 1";
        content.contentFilePath = path;
        content.orderId = "ORDER-1";
        return (int) db.insertContent(content);
    }

    /**
     * Creates an empty file, enough for the existence check; TemporaryFolder.newFile fails if the
     * same name is created twice in one test.
     */
    private String file() throws Exception {
        return tmp.newFile("lesson1.mp4").getAbsolutePath();
    }

    @Test
    public void missingFileIsRefused() throws Exception {
        // The path names a file that is never created, so the file check stops playback before the
        // play type matters.
        int id = content("2", new File(tmp.getRoot(), "gone.mp4").getAbsolutePath());
        assertEquals(-1, new PlaybackChecker(context).checkAndPlay(id));
        assertEquals(context.getString(R.string.fragment_narmal_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineOnlyContentIsRefusedOffline() throws Exception {
        // Clearing the active network makes the device appear offline to the play-type check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int id = content("1", file());
        assertEquals(-1, new PlaybackChecker(context).checkAndPlay(id));
        assertEquals(context.getString(R.string.function_check_validity_restrict_play_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAnswerDecidesOnline() throws Exception {
        server = StubServerProcess.start(port, tmp.newFolder("media"), new File(tmp.getRoot(), "server.log"));
        // Play type "0" with a running server leads to the validity request; this device was never
        // registered, and code 3 matches what ServerProtocolTest gets for an unknown device.
        int id = content("0", file());
        // This device never registered with the server: limited play, with the server's text.
        assertEquals(3, new PlaybackChecker(context).checkAndPlay(id));
        assertEquals("this device is not registered: limited play", ShadowToast.getTextOfLatestToast());
    }
}
