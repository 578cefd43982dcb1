/*
 * Tests the player screen the way the app's lists start it. A PlayerTask runs on a host activity,
 * its AsyncTask work is held in a paused executor until runAll, and then the main looper is idled.
 * The PlayerActivityEx intent that the task started for result is then built into a real activity.
 * Each test starts from one enterprise, one category and one plain content file in the app
 * database. Every registered media path is given a 60 s duration in ShadowMediaPlayer, so playback
 * moves with the looper clock. Tests read back the saved position, progress fields, bookmarks,
 * dialogs and result code.
 */
package com.privofen.smartnetsync.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdafen.smartnetsync.middle.PlayerActivityEx;
import com.obdafen.smartnetsync.middle.PlayerTask;
import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.SchemeMetadata;
import com.privofen.smartnetsync.core.SyncApplication;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.database.StoragePath;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The player screen as the lists start it: PlayerTask -> PlaybackLicenseTask -> PlayerActivityEx.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Holds the media and subtitle files written by the tests. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Receives every AsyncTask the app starts once setUp overrides the executor, so background
     * steps run only at background.runAll().
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActionBarActivity host;
    private ContentDatabase db;
    /**
     * Row id of the plain media file inserted in setUp.
     */
    private int contentId;
    private String mediaPath;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A bare ActionBarActivity hosts the task as a list screen would, and receives the
        // player's startActivityForResult.
        host = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
        // The progress shown while the licence step runs goes into this container.
        FrameLayout progressArea = new FrameLayout(host);
        progressArea.setId(R.id.progresscontent);
        host.setContentView(progressArea);
        db = new ContentDatabase(host, "SmartNetsyncDB");

        EnterpriseItem enterprise = new EnterpriseItem();
        enterprise.enterpriseCode = "E100";
        enterprise.enterpriseName = "Academy";
        enterprise.userId = "user1";
        enterprise.playType = "2";
        enterprise.isRegistered = 1;
        CategoryItem category = new CategoryItem();
        // Insert methods return row ids as long. They are cast to int to link the category to the
        // enterprise and the content to the category.
        category.enterpriseId = (int) db.insertEnterprise(enterprise);
        category.categoryName = "Course";
        // Plain text without the header that the NCG test writes, so the content is played
        // directly.
        mediaPath = write("lesson1.mp4", "plain media bytes");
        contentId = insertContent((int) db.insertCategory(category), "Lesson 1", mediaPath);
    }

    private String write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file.getAbsolutePath();
    }

    private int insertContent(int categoryId, String name, String path) throws Exception {
        ContentItem content = new ContentItem();
        content.categoryId = categoryId;
        content.contentName = name;
        content.contentFilePath = path;
        // Registers the path with ShadowMediaPlayer as 60000 ms long with no preparation delay.
        // Every content path the player will open must be registered this way.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return (int) db.insertContent(content);
    }

    private void usePlayerSetting(int playerType) throws Exception {
        StoragePath setting = db.getSetting();
        // The chosen player type is saved in the setting row, so set it before play() runs the
        // task.
        setting.setPlayerType(playerType);
        db.updateSetting(setting);
    }

    /**
     * Moves the main looper clock forward by ms and runs posted work due within that span. idle(0)
     * runs only work that is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the app's own PlayerTask and returns the player it starts, created and resumed. */
    private ActivityController<PlayerActivityEx> play(int id, int bookmarkId, PlayerActivity.PlayType playType) {
        // Runs the lists' own task. runAll runs its background step, and idle() delivers its
        // result, including the started activity.
        new PlayerTask(host, id, bookmarkId, playType).execute();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("player not started", started);
        // Checks request code 1000 and the player component before the intent is used to build the
        // player.
        assertEquals(1000, started.requestCode);
        assertEquals(PlayerActivityEx.class.getName(), started.intent.getComponent().getClassName());
        // setup() creates, starts and resumes the player with the task's intent, so the intent's
        // extras decide what is played and from where.
        return Robolectric.buildActivity(PlayerActivityEx.class, started.intent).setup();
    }

    /** Plays 5 s, adds a bookmark, lists it, leaves the screen; returns the saved content row. */
    private ContentItem playsSavesAndBookmarks(int playerSetting) throws Exception {
        usePlayerSetting(playerSetting);
        ActivityController<PlayerActivityEx> controller = play(contentId, -1, PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD);
        PlayerActivityEx player = controller.get();
        // While the player is up the application state is STATE_PLAY. It must return to
        // STATE_READY after destroy.
        assertEquals(SyncApplication.PlaybackState.STATE_PLAY, ((SyncApplication) player.getApplication()).getState());
        // Moves the clock 5 s forward, so the media shadow reports about 5000 ms played.
        idle(5000);
        assertTrue(player.player.isPlaying());
        // The position is captured before the click so it can be compared with the bookmark's
        // stored string.
        String position = String.valueOf(player.player.getCurrentPosition());

        player.findViewById(R.id.player_add_bookmark).performClick();
        ArrayList<ParcelableRecord> bookmarks = db.getBookmarksByContent(contentId);
        assertEquals(1, bookmarks.size());
        assertEquals(position, bookmarks.get(0).position);

        player.findViewById(R.id.player_bookmarks).performClick();
        idle(0);
        // The bookmark list opens as a DialogFragment tagged bookmark, and its ListView is the
        // first child of the list area.
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("bookmark");
        ListView list = (ListView) ((android.view.ViewGroup) dialog.getDialog().findViewById(R.id.playerbookmarklistarea)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        dialog.dismiss();
        idle(0);

        // Pausing saves the position and progress fields, so the row is read only after pause().
        controller.pause();
        ContentItem saved = db.getContentById(contentId);
        assertEquals(String.valueOf(player.player.getCurrentPosition()), saved.contentLastPlayTime);
        assertEquals(0, saved.sendLmsInfo);

        player.finish();
        controller.stop().destroy();
        // Leaving the player for a downloaded file gives RESULT_CANCELED. The progressive test
        // expects RESULT_FIRST_USER instead.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
        assertEquals(SyncApplication.PlaybackState.STATE_READY, ((SyncApplication) player.getApplication()).getState());
        return saved;
    }

    @Test
    public void clearFilePlaysOnNativePlayer() throws Exception {
        ContentItem saved = playsSavesAndBookmarks(1);
        int position = Integer.parseInt(saved.contentLastPlayTime);
        // 5 s of play puts the position between 5000 and 5999 ms. The section "0:5" and the
        // percent "8" match 5 s watched out of 60 s, which is 8.3 %.
        assertTrue(position >= 5000 && position < 6000);
        assertEquals("0:5", saved.lmsSection);
        assertEquals("8", saved.lmsPercent);
    }

    /** The default setting selects the OSMP engine, whose stand-in renders nothing. */
    @Test
    public void clearFilePlaysOnDefaultPlayer() throws Exception {
        // Runs the shared checks with setting 0. Only the assertions inside playsSavesAndBookmarks
        // apply here.
        playsSavesAndBookmarks(0);
    }

    @Test
    public void nextPlayResumesAtSavedPositionAndBookmarkPlayAtItsPosition() throws Exception {
        usePlayerSetting(1);
        ContentItem content = db.getContentById(contentId);
        content.contentLastPlayTime = "20000";
        db.updateContent(content);
        // Adds a bookmark at position 42000 for the same content, and reads its generated id back
        // from the database.
        db.insertBookmark(new ParcelableRecord(0, contentId, "20240101000000", "42000", "Lesson 1"));
        int bookmarkId = db.getBookmarksByContent(contentId).get(0).id;

        ActivityController<PlayerActivityEx> resumed = play(contentId, -1, PlayerActivity.PlayType.PLAYTYPE_PLAYEDLIST);
        idle(1000);
        // Resumes from the saved 20000 ms and plays 1 s, giving 21000.
        assertEquals(21000, resumed.get().player.getCurrentPosition());
        resumed.pause().stop().destroy();

        ActivityController<PlayerActivityEx> fromBookmark = play(contentId, bookmarkId, PlayerActivity.PlayType.PLAYTYPE_BOOKMARK);
        idle(1000);
        // Starts from the bookmark at 42000 and plays 1 s, giving 43000, so the bookmark position
        // takes priority over the saved 20000.
        assertEquals(43000, fromBookmark.get().player.getCurrentPosition());
    }

    @Test
    public void seekingBackKeepsTheProgressWatched() throws Exception {
        usePlayerSetting(1);
        ContentItem content = db.getContentById(contentId);
        content.contentLastPlayTime = "20000";
        db.updateContent(content);
        ActivityController<PlayerActivityEx> controller = play(contentId, -1, PlayerActivity.PlayType.PLAYTYPE_PLAYEDLIST);
        idle(2000);
        // After 2 s from 20000 the player is at 22000. Seeking back to 19000 and playing 1 s
        // reaches 20000, yet the section stays 20:22 and the percent 3, about 2 s of 60 s, so
        // going back removes none of the progress watched.
        controller.get().player.seek(19000);
        idle(1000);
        controller.pause();
        ContentItem saved = db.getContentById(contentId);
        assertEquals("20:22", saved.lmsSection);
        assertEquals("3", saved.lmsPercent);
    }

    @Test
    public void subtitlesBesideTheFileFollowThePosition() throws Exception {
        usePlayerSetting(1);
        // Writes a SAMI file with the media file's base name beside it. It shows two lines from
        // 1000 ms and a non-breaking space from 4000 ms.
        write("lesson1.smi", "<SAMI><BODY><SYNC Start=1000><P Class=KRCC>Hello<br>class"
                + "<SYNC Start=4000><P Class=KRCC>&nbsp;</BODY></SAMI>");
        ActivityController<PlayerActivityEx> controller = play(contentId, -1, PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD);
        TextView subtitle = (TextView) controller.get().findViewById(R.id.player_subtitle);
        idle(2000);
        // At 2000 ms the first cue is shown, with its <br> as a newline. After 5000 ms the &nbsp;
        // cue leaves the text empty.
        assertEquals("Hello\nclass", subtitle.getText().toString());
        idle(3000);
        assertEquals("", subtitle.getText().toString());
    }

    @Test
    public void playbackToTheEndFinishesAndStartsOverNextTime() throws Exception {
        usePlayerSetting(1);
        ActivityController<PlayerActivityEx> controller = play(contentId, -1, PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD);
        // 61 s runs past the 60000 ms duration, so playback completes. The saved position resets
        // to 0 and the percent reaches 100.
        idle(61000);
        assertTrue(controller.get().isFinishing());
        controller.pause();
        ContentItem saved = db.getContentById(contentId);
        assertEquals("0", saved.contentLastPlayTime);
        assertEquals("100", saved.lmsPercent);
    }

    @Test
    public void pushForThePlayerIsShownOverIt() throws Exception {
        usePlayerSetting(1);
        PlayerActivityEx player = play(contentId, -1, PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD).get();
        Bundle push = new Bundle();
        push.putString("title", "Notice");
        push.putString("desc", "Class starts at nine");
        // The action is the package name followed by .push_player, and the title and description
        // travel in a Bundle extra named push.
        player.sendBroadcast(new Intent(player.getPackageName() + ".push_player").putExtra("push", push));
        idle(0);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ncgFileStopsAtTheRefusedLicence() throws Exception {
        // Writes a file that starts with the NCG header, a content id and a local acquisition URL.
        // The test expects the licence step to fail with 403 and start no player.
        String ncgPath = write("lesson2.mp4", "NCGFILE_HEADER\ncontentID=CID-1\nacquisitionURL=http://localhost:18080/license\n\npayload");
        // Added to the same category as the plain file and registered with the media shadow like
        // it.
        int ncgId = insertContent(db.getContentById(contentId).categoryId, "Lesson 2", ncgPath);

        new PlayerTask(host, ncgId, -1, PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD).execute();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(host).getNextStartedActivityForResult());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(host.getString(R.string.license_exception_server_error, "403"), message.getText().toString());
        // The refusal is also written to the content row as the not-exist licence text.
        assertEquals(host.getString(R.string.license_not_exist_license), db.getContentById(ncgId).licenseInfo);
    }

    @Test
    public void progressiveUrlPlaysFromTheServersLastPositionAndAsksForTemporaryLicenceCleanup() throws Exception {
        usePlayerSetting(1);
        // A JDK HttpServer on an ephemeral port serves the progressive file. The finally block
        // stops it even when an assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lesson3.mp4", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "plain media bytes".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lesson3.mp4";
            // Builds the metadata for a progressive download with last_play_time 10, parsed with
            // the METATYPE_PD type.
            JSONObject json = new JSONObject().put("user_id", "user1").put("play_type", "0").put("log_type", "0")
                    .put("content_file", url).put("content_name", "Lesson 3").put("last_play_time", "10");
            DownloadMetadata metadata = new DownloadMetadata(json, SchemeMetadata.MetaType.METATYPE_PD);
            String playUrl = metadata.getContents().get(0).getContentFile();
            // Takes the URL back from the parsed metadata, so the media shadow is registered under
            // exactly the path the player opens.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));

            // Starts the task from metadata instead of a database row. The started intent is read
            // back the same way as in play().
            new PlayerTask(host, metadata, true).execute();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            ActivityController<PlayerActivityEx> controller = Robolectric.buildActivity(PlayerActivityEx.class, started.intent).setup();
            idle(1000);
            PlayerActivityEx player = controller.get();
            // A last_play_time of 10 counts as 10 s, and 1 s of play makes 11000 ms.
            assertEquals(11000, player.player.getCurrentPosition());
            // The add-bookmark button is hidden for a streamed file.
            assertEquals(View.GONE, player.findViewById(R.id.player_add_bookmark).getVisibility());
            player.finish();
            controller.pause().stop().destroy();
            // A streamed file ends with RESULT_FIRST_USER, unlike RESULT_CANCELED after a
            // downloaded file.
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(player).getResultCode());
        } finally {
            server.stop(0);
        }
    }
}
