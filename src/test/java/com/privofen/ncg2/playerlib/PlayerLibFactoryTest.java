/*
 * Tests the player factory under Robolectric. Each test gets a player from the factory and
 * attaches listeners that append to one shared events list in callback order. It then calls init,
 * setDataSource and prepareAsync, moves the main looper forward and checks the events and player
 * state. Media info registered with ShadowMediaPlayer gives the native path a duration and
 * scheduled errors. The player's web server callback is read by reflection so server errors and
 * notifications can be injected.
 */
package com.privofen.ncg2.playerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2LocalWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerLibFactoryTest {
    /**
     * Gives each test a fresh directory that is deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private Ncg2PlayerLibFactory factory;
    private String clearFile;
    /**
     * Holds callbacks in arrival order. Assertions compare its toString, such as "[prepared,
     * completed]".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host the player
        // area and show dialogs and toasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout area = new FrameLayout(activity);
        activity.setContentView(area);
        factory = new Ncg2PlayerLibFactory(activity, area, "user1");

        // The bytes are not real media. ShadowMediaPlayer takes duration and errors from the
        // MediaInfo registered under this path.
        File file = tmp.newFile("lecture.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write("plain media bytes".getBytes("UTF-8"));
        out.close();
        clearFile = file.getAbsolutePath();
    }

    /**
     * Each listener records one line per callback. The error listener returns true, reporting the
     * error as handled.
     */
    private Ncg2Player listen(Ncg2Player player) {
        player.setOnPreparedListener(new Ncg2Player.OnPreparedListener() {
            public void onPrepared(Ncg2Player p) {
                events.add("prepared");
            }
        });
        player.setOnCompletionListener(new Ncg2Player.OnCompletionListener() {
            public void onCompletion(Ncg2Player p) {
                events.add("completed");
            }
        });
        player.setOnErrorListener(new Ncg2Player.OnErrorListener() {
            public boolean onError(Ncg2Player p, int what, int extra) {
                events.add("error " + what + " " + extra);
                return true;
            }
        });
        return player;
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due in that span.
     * This is how prepare, completion and scheduled errors fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reading the private mWebserverCallback field lets tests call WebServerListener methods
     * directly. Renaming that field breaks these tests.
     */
    private Ncg2LocalWebServer.WebServerListener webServerListenerOf(Ncg2Player player) throws Exception {
        Field f = Ncg2Player.class.getDeclaredField("mWebserverCallback");
        f.setAccessible(true);
        return (Ncg2LocalWebServer.WebServerListener) f.get(player);
    }

    @Test
    public void nativePlayerPlaysClearLocalFileToItsEnd() throws Exception {
        // A 3000 ms duration and a 0 ms preparation delay, so a short idle finishes prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clearFile), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Ncg2Player player = listen(factory.createMediaPlayer());
        player.init();
        player.setDataSource(clearFile);
        player.prepareAsync();
        idle(10);
        assertEquals("[prepared]", events.toString());
        assertEquals(3000, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        // Seek to 1000 ms, then play 500 ms, so the paused position must be 1000 + 500 = 1500.
        player.seek(1000);
        idle(500);
        player.pause();
        assertFalse(player.isPlaying());
        assertEquals(1500, player.getCurrentPosition());
        player.start();
        // 3000 − 1500 leaves 1500 ms to play. Idling 1600 ms passes the end, which records
        // "completed".
        idle(1600);
        assertEquals("[prepared, completed]", events.toString());
        player.release();
    }

    @Test
    public void defaultEnginePlayerOpensThroughItsAsyncOpenAndPlays() throws Exception {
        Ncg2Player player = listen(factory.createTelviNexPlayer());
        player.init();
        player.setDataSource(clearFile);
        player.prepareAsync();
        // The open is asynchronous, so the duration is still 0 until the looper runs the prepare.
        assertEquals(0, player.getDuration());
        idle(10);
        assertEquals("[prepared]", events.toString());

        player.start();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void mediaPlayerErrorReachesTheAppsErrorListener() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // When playback reaches 1000 ms the shadow raises error what=1, extra=-1004. Idling 1100
        // ms from the start passes that point.
        info.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clearFile), info);
        Ncg2Player player = listen(factory.createMediaPlayer());
        player.init();
        player.setDataSource(clearFile);
        player.prepareAsync();
        player.start();
        idle(1100);
        // contains is used because "prepared" is also recorded before the error.
        assertTrue(events.toString(), events.contains("error 1 -1004"));
    }

    @Test
    public void localWebServerErrorStopsPlaybackAndReachesTheAppOnce() throws Exception {
        // A 300000 ms duration keeps playback from completing during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clearFile), new ShadowMediaPlayer.MediaInfo(300000, 0));
        Ncg2Player player = listen(factory.createMediaPlayer());
        player.init();
        player.setDataSource(clearFile);
        player.prepareAsync();
        player.start();
        idle(10);

        Ncg2LocalWebServer.WebServerListener webServer = webServerListenerOf(player);
        // The same error is reported twice to check that the app's listener still fires only once.
        webServer.onError(10012, "trial time over");
        webServer.onError(10012, "trial time over");
        idle(10);

        assertFalse(player.isPlaying());
        // The app sees the server code as what and NCG_NOTIFY_CMD_MAGIC_CODE as extra, not the
        // server's text.
        assertEquals("[prepared, error 10012 " + Ncg2Player.NCG_NOTIFY_CMD_MAGIC_CODE + "]", events.toString());
        assertEquals("[LocalWebServer] error occurred!\ntrial time over", player.getLastErrorMessage());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The expected text must match the app's message exactly, character for character.
        assertEquals("Cannot play content longer than 3 minutes with tiral SDK. ",
                shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button is what finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenRecorderNotificationEndsThePlayerScreen() throws Exception {
        Ncg2Player player = listen(factory.createTelviNexPlayer());
        player.init();
        // This notification shows the screen-recorder toast and closes the activity straight away.
        webServerListenerOf(player).onNotification(1005, "recorder");
        assertEquals("Screen Recorder Detected", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The player was only initialised, never prepared, so no listener may fire.
        assertTrue(events.isEmpty());
    }

    @Test
    public void playerByPathGivesNexPlayerOnlyForHttpPlaylists() throws Exception {
        // Of the three cases, only the http .m3u8 URL gives NexPlayerAdapter. An http .mp4 and a
        // local path both give Ncg2NativePlayer.
        assertTrue(factory.createNcg2PlayerByPath("http://127.0.0.1:18080/live/index.m3u8") instanceof NexPlayerAdapter);
        assertTrue(factory.createNcg2PlayerByPath("http://127.0.0.1:18080/media/a.mp4") instanceof Ncg2NativePlayer);
        assertTrue(factory.createNcg2PlayerByPath(clearFile) instanceof Ncg2NativePlayer);
    }
}
