/*
 * Sets up a Robolectric device for the UI tests. It fakes connectivity through the
 * ConnectivityManager shadow, grants fixed runtime permissions, and sends AsyncTask work to a
 * paused executor, so that work runs only when settle() drains it together with the main looper.
 * The static members start one server process per test class over a temporary media folder and
 * fetch its pages over HTTP, so tests can follow real links from the home page. Build the device
 * before building activities, so the executor and the network state are in place first. Call
 * startServer() before page() or link().
 */
package com.privofen.smartnetsync.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.privofen.smartnetsync.core.StubServerProcess;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: the device around the app (network, granted permissions, background work) and the stand-in server. */
public class ShellDevice {
    /**
     * Shared by every test in a class. startServer sets these values and page and link read them,
     * so a server must be running before either is called.
     */
    public static StubServerProcess server;
    public static int port;
    /**
     * Temporary root that holds the Lectures category folder and the server log file.
     */
    public static File media;
    public final Application app = RuntimeEnvironment.getApplication();
    public final PausedExecutorService tasks = new PausedExecutorService();

    public ShellDevice(int network) {
        // Must run before any activity starts an AsyncTask, so that the test decides through
        // settle() when queued tasks run.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        network(network);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    /** -1 none, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, so the app sees no connection. Any other type
        // is reported as a connected NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs background tasks and posted work (delays included) until nothing is left. */
    public void settle() {
        // Runs at most 50 rounds. Each round moves the main looper clock forward 3 s so delayed
        // posts fire, then runs the queued background tasks, whose results may post more
        // main-thread work. The loop stops early once a round finds no task queued. Work still
        // pending after 50 rounds is left undone.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            if (!tasks.hasQueuedTasks()) break;
            tasks.runAll();
        }
    }

    /** Builds the activity the app started last (as Android would) and settles. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() throws Exception {
        // Consumes the next started-activity intent. If nothing was started it is null, and
        // getComponent then throws a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    public static void startServer() throws Exception {
        media = Files.createTempDirectory("shell-media").toFile();
        File category = new File(media, "Lectures");
        category.mkdirs();
        // Writes two mp4 files of 150000 and 90000 zero bytes, with a SAMI subtitle file beside
        // the first. 90000 is the lower bound that ShellLinkTest checks for a downloaded file.
        Files.write(new File(category, "intro.mp4").toPath(), new byte[150000]);
        Files.write(new File(category, "intro.smi").toPath(), "<SAMI><BODY><SYNC Start=0><P>Hi</SYNC></BODY></SAMI>".getBytes("UTF-8"));
        Files.write(new File(category, "lesson2.mp4").toPath(), new byte[90000]);
        server = StubServerProcess.start(media, new File(media, "server.log"));
        port = server.port;
    }

    public static void stopServer() {
        server.stop();
    }

    public static String page(String path) {
        try (InputStream in = new URL("http://localhost:" + port + path).openStream()) {
            // The \A delimiter makes next() return the whole body as one token. Any failure gives
            // null, including a refused connection or an empty body, where next() throws.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    /** The href of the home page link with this text. */
    public static String link(String query, String text) {
        // The link text is quoted so regex characters in it match literally, and only the first
        // matching anchor counts. The href comes back with &amp; turned into & so it parses as a
        // URI, or null when no anchor matches. If page() returns null, matcher() throws.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page("/home" + query));
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }
}
