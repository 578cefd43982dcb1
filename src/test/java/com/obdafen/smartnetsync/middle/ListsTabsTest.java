/*
 * Tests the my-folder and played-list tabs of MainActivityEx end to end under Robolectric. Each
 * test writes enterprise, category, content and bookmark rows and real local files, starts the
 * activity, then switches tabs, taps rows, presses menu items and confirms dialogs. After each
 * step it checks the list text, the database rows, the files and any player intent. The static
 * helpers settle, tap, longPress, rows and confirm share one rule: each UI step ends with settle,
 * so main-thread and off-thread work finishes before the next check. Tests that need answers from
 * a server start either StubServerProcess or an in-process HTTP server whose reply code the test
 * sets.
 */
package com.obdafen.smartnetsync.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.StubServerProcess;
import com.privofen.smartnetsync.core.SyncApplication;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentInfo;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.ui.RealTabHost;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The my-folder and played-list tabs of MainActivityEx (jobs J6-J9), with rows written through
 * ContentDatabase the way a download writes them, clear local media files, and the stand-in
 * backend server (stubs/server) where the app asks the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, ListsTabsTest.RealTabSpec.class})
public class ListsTabsTest {
    /** Robolectric's TabSpec shadow makes no indicator; this empty one lets the real TabSpec run. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // The Robolectric application, set in setUp; the database, files directory and
    // started-activity queue all come from it.
    private Application app;
    private MainActivityEx activity;
    // Stays null unless startServer runs; tearDown only stops it when set.
    private StubServerProcess server;
    // Stays empty unless startServer or startValidityServer sets it; addDownload copies it into
    // the enterprise row it creates.
    private String serverUrl = "";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants these permissions to the app up front, so permission checks in the app report
        // them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as active, so connectivity checks in the app see the
        // device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The validity server is not stopped here; each test that starts it stops it in its own
        // finally block.
        if (server != null) server.stop();
    }

    /** Starts the stand-in backend server (stubs/server) on a free port of this machine. */
    private void startServer() throws Exception {
        server = StubServerProcess.start(new File(app.getCacheDir(), "media"), null);
        // The service_manager path on this server becomes the URL that later enterprise rows
        // store.
        serverUrl = server.base + "/service_manager";
    }

    private ContentDatabase db() throws Exception {
        // Returns a new handle on each call, under the name the app uses, so the test and the
        // activity share one store.
        return new ContentDatabase(app, "SmartNetsyncDB");
    }

    /** The rows a download of one category writes: enterprise, title, category, contents. */
    private int[] addDownload(String playType, String category, String... names) throws Exception {
        ContentDatabase db = db();
        // Reuses an existing enterprise row with this code, so the first writer's playType and URL
        // win. For example, addCheckedDownload inserts its own row first, and this lookup then
        // finds that row and skips the insert below.
        EnterpriseItem e = db.getEnterpriseByCode("smartnetsync");
        if (e == null) {
            e = new EnterpriseItem();
            e.enterpriseCode = "smartnetsync";
            e.enterpriseName = "SmartNetsync";
            e.playType = playType;
            e.userId = "user1";
            e.serviceManager = serverUrl;
            e.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
            e.aes256Iv = "YOUR_APP_SECRET_";
            e.isRegistered = 1;
            db.insertEnterprise(e);
            // Reads the row back to get the enterprise id assigned on insert.
            e = db.getEnterpriseByCode("smartnetsync");
        }
        ContentInfo title = new ContentInfo();
        title.enterpriseId = e.enterpriseId;
        title.title = category;
        int titleId = (int) db.insertTitle(title);
        CategoryItem c = new CategoryItem();
        c.enterpriseId = e.enterpriseId;
        c.titleId = titleId;
        c.categoryName = category;
        c.categoryPerson = "Prof. Kim";
        // Slot 0 holds the category id and slot i+1 the content id of names[i]. For example,
        // "Lesson 1" and "Lesson 2" give {category, lesson1, lesson2}.
        int[] ids = new int[names.length + 1];
        ids[0] = (int) db.insertCategory(c);
        for (int i = 0; i < names.length; i++) {
            File f = new File(app.getFilesDir(), names[i] + ".mp4");
            // Writes a real 1024-byte file per content, so the rows show no missing-file text and
            // deletions can be checked on disk.
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
            ContentItem item = new ContentItem();
            item.categoryId = ids[0];
            item.contentName = names[i];
            item.contentFilePath = f.getAbsolutePath();
            item.contentDownloadDate = "20261217120000";
            // A zero percent here is what the rows show as "[0%]".
            item.lmsPercent = "0";
            item.orderId = "order-" + names[i];
            ids[i + 1] = (int) db.insertContent(item);
        }
        return ids;
    }

    static void settle() throws Exception {
        // Thirty rounds each advance the main looper by 100 ms and sleep 20 ms of real time. That
        // gives 3 s of looper time and at least 600 ms of wall time, so requests to the test
        // servers can finish and post their results, which a later round then runs.
        for (int t = 0; t < 30; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void start() throws Exception {
        // The activity is built with setup() before any helper that reads it can run.
        activity = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        settle();
    }

    private void tab(String tag) throws Exception {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        settle();
    }

    // The generic return type lets callers take a ListView or an ExpandableListView without a
    // cast. The list is measured and laid out at a fixed 1000 by 10000 pixels, so it has bounds
    // before it is read or tapped.
    private <T extends ListView> T list(int areaId) {
        ViewGroup area = (ViewGroup) activity.findViewById(areaId);
        @SuppressWarnings("unchecked")
        T l = (T) area.getChildAt(0);
        l.measure(0, 0);
        l.layout(0, 0, 1000, 10000);
        return l;
    }

    private static View row(ListView l, int pos) {
        // Passing no convert view builds a fresh row from the adapter's current data, whatever is
        // on screen.
        return l.getAdapter().getView(pos, null, l);
    }

    static void tap(ListView l, int pos) throws Exception {
        // Passes the adapter's item id, as a real click would, then settles.
        l.performItemClick(row(l, pos), pos, l.getAdapter().getItemId(pos));
        settle();
    }

    static void longPress(ListView l, int pos) throws Exception {
        // Calls the long-click listener directly, so the list must have one set.
        l.getOnItemLongClickListener().onItemLongClick(l, row(l, pos), pos, l.getAdapter().getItemId(pos));
        settle();
    }

    static String rows(ListView l) {
        StringBuilder sb = new StringBuilder();
        // Gives one line per adapter position. For example, a row whose visible texts are A and B
        // becomes "[A][B]" followed by a newline.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            collect(row(l, i), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // ToggleButton is a TextView, so a favourite toggle's current text appears in the output,
        // such as "[Not favourite]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    static void confirm() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a confirm dialog", d);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void back() throws Exception {
        // Sends a key-down and a key-up, the pair a real back press delivers, so the activity
        // handles back as it would on a device.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The player screen PlayerTask started, or null. */
    private Intent started() {
        Intent next;
        Intent player = null;
        // Drains the whole started-activity queue and keeps the last intent aimed at
        // PlayerActivityEx. Each call therefore clears the queue, and a later call only sees
        // activities started after it.
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PlayerActivityEx.class.getName()))
                player = next;
        return player;
    }

    @Test
    public void myFolderCategoriesOpenDeleteAndUploadLms() throws Exception {
        startServer();
        addDownload("2", "Math", "Lesson 1");
        // Index 0 is Art's category id.
        int art = addDownload("2", "Art", "Drawing")[0];
        addDownload("2", "Music", "Scales");
        ContentDatabase db = db();
        ContentItem pending = db.getContentByName(art, "Drawing");
        pending.lmsPercent = "40";
        pending.contentLastPlayTime = "120000";
        pending.sendLmsInfo = 0;
        // Marks Drawing's progress as not yet sent (sendLmsInfo 0), so the upload after start
        // shows up as that flag turning to 1.
        db.updateContent(pending);

        start();
        tab("TAB_MYFOLDER");
        ListView categories = list(R.id.mycategorylistarea);
        // The rows come out as Art, Math, Music, though the categories were inserted as Math, Art,
        // Music.
        assertEquals("[Art][Prof. Kim]\n[Math][Prof. Kim]\n[Music][Prof. Kim]\n", rows(categories));
        // auto-update is on: LmsSyncTask uploaded the pending progress to the server
        assertEquals(1, db.getContentByName(art, "Drawing").sendLmsInfo);
        // no favourite yet: the favourites button only says so
        activity.findViewById(R.id.btnFavorite).performClick();
        settle();
        assertEquals(app.getString(R.string.fragment_normal_no_favorite_content), ShadowToast.getTextOfLatestToast());
        // The favourites button only showed a toast and pushed no screen.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // tap opens the contents of the category on the tab's back stack; back returns
        tap(categories, 1);
        assertEquals("Math", activity.getSupportActionBar().getTitle());
        assertEquals("[Lesson 1][~ Not a protected file][0%][Not favourite]\n", rows(list(R.id.mycontentlistarea)));
        back();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The list is looked up again after back instead of reusing the earlier reference.
        categories = list(R.id.mycategorylistarea);

        // long-press deletes a category with its files
        longPress(categories, 0);
        confirm();
        assertEquals("[Math][Prof. Kim]\n[Music][Prof. Kim]\n", rows(list(R.id.mycategorylistarea)));
        assertFalse(new File(app.getFilesDir(), "Drawing.mp4").exists());
        assertNull(db.getCategoryById(art));

        // edit mode: check Music, press edit again, confirm: only Music goes
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        categories = list(R.id.mycategorylistarea);
        // Position 1 is now Music, since Art is gone.
        tap(categories, 1);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        confirm();
        assertEquals("[Math][Prof. Kim]\n", rows(list(R.id.mycategorylistarea)));
        assertTrue(new File(app.getFilesDir(), "Lesson 1.mp4").exists());
        assertFalse(new File(app.getFilesDir(), "Scales.mp4").exists());
    }

    @Test
    public void contentsAskTheServerThenPlayAndKeepTheFavourite() throws Exception {
        startServer();
        // The tests that expect a server check use play type "0"; those with no server at all use
        // "2".
        int[] ids = addDownload("0", "Math", "Lesson 1", "Lesson 2");
        start();
        tab("TAB_MYFOLDER");
        tap(list(R.id.mycategorylistarea), 0);
        ListView contents = list(R.id.mycontentlistarea);
        // The content screen also shows a one-row list with its category above the contents.
        assertEquals("[Math][Prof. Kim]\n", rows(list(R.id.onemycategorylistarea)));
        assertEquals("[Lesson 1][~ Not a protected file][0%][Not favourite]\n"
                + "[Lesson 2][~ Not a protected file][0%][Not favourite]\n", rows(contents));

        activity.findViewById(R.id.btnBookmark).performClick();
        settle();
        assertEquals(app.getString(R.string.fragment_normal_no_bookmark_content), ShadowToast.getTextOfLatestToast());
        // One back-stack entry, the content list: the bookmark button only showed a toast.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // favourite toggle is saved in the content row
        ((ToggleButton) row(contents, 0).findViewById(R.id.is_favorite)).performClick();
        assertEquals(1, db().getContentById(ids[1]).isFavoriteContent);

        // the server has no registered device yet: validity code 3, no playback
        tap(contents, 1);
        assertEquals("this device is not registered: limited play", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // as the download registered the device, the server answers 0 and the content plays
        com.privofen.smartnetsync.core.ServerMessages.RegisterDeviceRequest register = new com.privofen.smartnetsync.core.ServerMessages.RegisterDeviceRequest();
        register.userId = "user1";
        register.siteId = "smartnetsync";
        register.deviceId = FileUtils.getDeviceId(app);
        // Registers this device with the server directly, using the same user, site code and key
        // strings stored in the enterprise row, so the next check can succeed.
        assertTrue(new com.privofen.smartnetsync.core.ServerRequestManager(app, "YOUR_APP_KEY_0123456789abcdefghi",
                "YOUR_APP_SECRET_", "smartnetsync").sendRegisterDeviceRequest(register).success);
        Thread.sleep(2100); // the list ignores taps for two seconds after an accepted one
        settle();
        // The list is looked up again, and the tap is made after the wait above.
        tap(list(R.id.mycontentlistarea), 1);
        Intent player = started();
        assertNotNull(player);
        assertEquals("Lesson 2", ((ContentItem) player.getSerializableExtra("content")).contentName);
        // The play type extra is compared through its string form.
        assertEquals("PLAYTYPE_DOWNLOAD", String.valueOf(player.getSerializableExtra("playType")));
    }

    @Test
    public void bookmarksAndFavouritesListAndPlay() throws Exception {
        addDownload("2", "Art", "Drawing");
        // ids[2] is Lesson 2, the content both bookmarks belong to.
        int[] ids = addDownload("2", "Math", "Lesson 1", "Lesson 2");
        ContentDatabase db = db();
        // bookmarks as the player adds them: (0, contentId, date, position in ms, name)
        db.insertBookmark(new ParcelableRecord(0, ids[2], "20261217130000", "65000", "Lesson 2"));
        // The positions are in milliseconds. 65000 ms is 65 s and shows as 00:01:05; 125000 ms is
        // 2 min 5 s and shows as 00:02:05.
        db.insertBookmark(new ParcelableRecord(0, ids[2], "20261217130500", "125000", "Lesson 2"));
        start();
        tab("TAB_MYFOLDER");
        // Position 1 is Math, since Art sorts before it.
        tap(list(R.id.mycategorylistarea), 1);
        ListView contents = list(R.id.mycontentlistarea);
        ((ToggleButton) row(contents, 0).findViewById(R.id.is_favorite)).performClick();

        activity.findViewById(R.id.btnBookmark).performClick();
        settle();
        // Two back-stack entries: the content list and the bookmark list above it.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        ExpandableListView bookmarks = list(R.id.mybookmarklistarea);
        assertEquals("[Lesson 2][~ Not a protected file][0%][Not favourite]\n[00:01:05][Lesson 2][Delete]\n[00:02:05][Lesson 2][Delete]\n",
                rows(bookmarks));
        // Row 0 is the content header, so position 2 is the second bookmark, the one at 125000 ms
        // checked below.
        tap(bookmarks, 2);
        Intent player = started();
        assertNotNull(player);
        assertEquals("Lesson 2", ((ContentItem) player.getSerializableExtra("content")).contentName);
        assertEquals("125000", ((ParcelableRecord) player.getParcelableExtra("bookmark")).position);
        assertEquals("PLAYTYPE_BOOKMARK", String.valueOf(player.getSerializableExtra("playType")));

        // Back pops the bookmark screen, returning to the content list where the favourite button
        // is.
        back();
        activity.findViewById(R.id.btnFavorite).performClick();
        settle();
        ExpandableListView favourites = list(R.id.myfavoritelistarea);
        // Only the favourite content is listed, under its category header, so position 1 is Lesson
        // 1.
        assertEquals("[Math][Prof. Kim]\n[Lesson 1][~ Not a protected file][0%][Favourite]\n", rows(favourites));
        tap(favourites, 1);
        player = started();
        assertNotNull(player);
        assertEquals("Lesson 1", ((ContentItem) player.getSerializableExtra("content")).contentName);
        assertEquals("PLAYTYPE_FAVORITE", String.valueOf(player.getSerializableExtra("playType")));
    }

    @Test
    public void playedListShowsWhatWasPlayedAndPlaysIt() throws Exception {
        int[] ids = addDownload("2", "Math", "Lesson 1", "Lesson 2");
        String path = db().getContentById(ids[2]).contentFilePath;
        // ShadowMediaPlayer needs media info for a data source before the player can use it; this
        // gives Lesson 2's file a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        start();
        tab("TAB_PLAYEDLIST");
        assertEquals(0, list(R.id.playedlistarea).getAdapter().getCount());

        // play Lesson 2 from the my-folder tab for 5 s, then leave the player
        tab("TAB_MYFOLDER");
        tap(list(R.id.mycategorylistarea), 0);
        tap(list(R.id.mycontentlistarea), 1);
        // The player is built from the intent the tap queued.
        ActivityController<PlayerActivityEx> player = Robolectric.buildActivity(PlayerActivityEx.class, started()).setup();
        // Five seconds of looper time elapse while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(SyncApplication.PlaybackState.STATE_PLAY, ((SyncApplication) player.get().getApplication()).getState());
        // Pause, stop and destroy take the player down the way leaving the screen would.
        player.pause().stop().destroy();

        tab("TAB_PLAYEDLIST");
        ListView history = list(R.id.playedlistarea);
        // A history row shows the content name with its category texts.
        assertEquals("[Lesson 2][Math][Prof. Kim]\n", rows(history));
        tap(history, 0);
        Intent again = started();
        assertNotNull(again);
        assertEquals("Lesson 2", ((ContentItem) again.getSerializableExtra("content")).contentName);
        assertEquals("PLAYTYPE_PLAYEDLIST", String.valueOf(again.getSerializableExtra("playType")));
    }

    /** A test server that answers every validity check with the code in {@code answer}. */
    private com.sun.net.httpserver.HttpServer validityServer;
    // Records the mode of each request the server receives. This list and answer are shared with
    // the server's handler thread, hence a concurrent list and a volatile field.
    private final java.util.List<String> modes = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile String answer = "0";

    private void startValidityServer() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back into serverUrl
        // below.
        validityServer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        validityServer.createContext("/", x -> {
            java.io.ByteArrayOutputStream in = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the whole request body until read returns 0 or -1.
            for (int n; (n = x.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
            String body = new String(in.toByteArray(), "UTF-8");
            // Takes the text after the first '=' as the form value, then URL-decodes and
            // Base64-decodes it into JSON. With no '=', indexOf gives -1, so the whole body is
            // used.
            String data = java.net.URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8");
            String json = new String(java.util.Base64.getDecoder().decode(data.trim()), "UTF-8");
            // Pulls the value of the "mode" field; when the JSON has none, the whole JSON is
            // recorded instead.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"mode\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
            modes.add(m.find() ? m.group(1) : json);
            String reply = "{\"response\":\"" + answer + "\",\"message\":\"\"}";
            // The reply carries the current answer as its response code and is only
            // Base64-encoded.
            byte[] out = java.util.Base64.getEncoder().encode(reply.getBytes("UTF-8"));
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        validityServer.start();
        serverUrl = "http://127.0.0.1:" + validityServer.getAddress().getPort() + "/service_manager";
    }

    /** Rows of one category with an enterprise whose requests go to the validity server in Base64 (no cipher). */
    private int[] addCheckedDownload(String playType, String category, String... names) throws Exception {
        // This row is inserted first so addDownload's lookup finds it and skips its own insert; it
        // has no key fields set.
        EnterpriseItem e = new EnterpriseItem();
        e.enterpriseCode = "smartnetsync";
        e.enterpriseName = "SmartNetsync";
        e.playType = playType;
        e.userId = "user1";
        e.serviceManager = serverUrl;
        e.isRegistered = 1;
        db().insertEnterprise(e);
        return addDownload(playType, category, names);
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void validityCodesDecideWhatATapDoes() throws Exception {
        startValidityServer();
        try {
            int[] ids = addCheckedDownload("0", "Math", "Lesson 1", "Lesson 2");
            start();
            tab("TAB_MYFOLDER");
            tap(list(R.id.mycategorylistarea), 0);
            // Indexed by reply code. Codes 1, 3 and 5 have a message, those for 1 and 3 prefixed
            // with the content name; 0 plays and 2 and 4 are tested below, so their slots are
            // null.
            String[] toasts = { null, "Lesson 1" + text(R.string.function_check_validity_info_no_class), null,
                    "Lesson 1" + text(R.string.function_check_validity_info_limited_play), null,
                    text(R.string.function_check_validity_info_no_network) };
            // 0 plays; 1 (licence removed), 3 and 5 only tell why, and the rows stay
            for (int code : new int[] { 0, 1, 3, 5 }) {
                answer = String.valueOf(code);
                tap(list(R.id.mycontentlistarea), 0);
                // Each tap of Lesson 1 sends a validity check request to the server.
                assertEquals("Validity Check", modes.get(modes.size() - 1));
                Intent player = started();
                // The message names the code, so a failure shows which reply went wrong.
                assertEquals("code " + code, code == 0, player != null);
                if (code != 0) assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
                // Neither row was removed for these codes.
                assertEquals(2, list(R.id.mycontentlistarea).getAdapter().getCount());
            }
            // 4: the content was refunded, its row and file go
            answer = "4";
            tap(list(R.id.mycontentlistarea), 0);
            assertNull(started());
            // ids[1] is Lesson 1, the tapped row.
            assertNull(db().getContentById(ids[1]));
            assertFalse(new File(app.getFilesDir(), "Lesson 1.mp4").exists());
            assertEquals("[Lesson 2][~ Not a protected file][0%][Not favourite]\n", rows(list(R.id.mycontentlistarea)));
            // 2: the category was refunded, all of it goes and the screen returns to the categories
            answer = "2";
            // Position 0 is now Lesson 2, the only row left.
            tap(list(R.id.mycontentlistarea), 0);
            assertNull(started());
            assertNull(db().getCategoryById(ids[0]));
            assertFalse(new File(app.getFilesDir(), "Lesson 2.mp4").exists());
            // An empty back stack means the content screen closed.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(0, list(R.id.mycategorylistarea).getAdapter().getCount());
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            validityServer.stop(0);
        }
    }

    @Test
    public void missingFileIsShownAndNeitherAskedNorPlayed() throws Exception {
        startValidityServer();
        try {
            addCheckedDownload("0", "Math", "Lesson 1");
            // The file is removed before the activity starts, so the row is built with its file
            // already missing.
            new File(app.getFilesDir(), "Lesson 1.mp4").delete();
            start();
            tab("TAB_MYFOLDER");
            tap(list(R.id.mycategorylistarea), 0);
            ListView contents = list(R.id.mycontentlistarea);
            assertEquals("[Lesson 1][~ " + text(R.string.fragment_narmal_file_not_exist) + "][0%][Not favourite]\n", rows(contents));
            tap(contents, 0);
            assertEquals(text(R.string.fragment_narmal_file_not_exist), ShadowToast.getTextOfLatestToast());
            // The tap never reached the server: no request was recorded.
            assertTrue(modes.isEmpty());
            assertNull(started());
        } finally {
            validityServer.stop(0);
        }
    }

    @Test
    public void editModeDeletesTheCheckedContentsAndLongPressOne() throws Exception {
        int[] ids = addDownload("2", "Math", "Lesson 1", "Lesson 2", "Lesson 3", "Lesson 4");
        start();
        tab("TAB_MYFOLDER");
        tap(list(R.id.mycategorylistarea), 0);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        ListView contents = list(R.id.mycontentlistarea);
        assertEquals(View.VISIBLE, row(contents, 0).findViewById(R.id.edit_area).getVisibility());
        // These taps check 0, check 2, uncheck 2 and check 3. That leaves Lesson 1 and Lesson 4
        // checked, hence the count 2 in the message below.
        tap(contents, 0);
        tap(contents, 2);
        tap(contents, 2); // unchecked again
        tap(contents, 3);
        assertNull("a tap in edit mode does not play", started());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        assertEquals("2" + text(R.string.dialog_message_delete_contents),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        assertEquals("[Lesson 2][~ Not a protected file][0%][Not favourite]\n[Lesson 3][~ Not a protected file][0%][Not favourite]\n",
                rows(list(R.id.mycontentlistarea)));
        assertFalse(new File(app.getFilesDir(), "Lesson 1.mp4").exists());
        assertFalse(new File(app.getFilesDir(), "Lesson 4.mp4").exists());

        // Position 1 is Lesson 3, whose id is ids[3].
        longPress(list(R.id.mycontentlistarea), 1);
        confirm();
        assertNull(db().getContentById(ids[3]));
        assertEquals("[Lesson 2][~ Not a protected file][0%][Not favourite]\n", rows(list(R.id.mycontentlistarea)));
    }

    @Test
    public void aBookmarkRefusedByTheServerDeletesItsOwnContent() throws Exception {
        startValidityServer();
        try {
            int[] ids = addCheckedDownload("0", "Math", "Lesson 1", "Lesson 2");
            // bookmark id 1 belongs to content id 2
            db().insertBookmark(new ParcelableRecord(0, ids[2], "20261217130000", "65000", "Lesson 2"));
            start();
            tab("TAB_MYFOLDER");
            tap(list(R.id.mycategorylistarea), 0);
            activity.findViewById(R.id.btnBookmark).performClick();
            settle();
            answer = "4";
            // Row 0 is the content header, so position 1 is the bookmark.
            tap(list(R.id.mybookmarklistarea), 1);
            assertEquals("Lesson 2" + text(R.string.function_check_validity_info_refund_content), ShadowToast.getTextOfLatestToast());
            assertNull(db().getContentById(ids[2]));
            // Only the bookmark's own content goes; the other content and its file stay.
            assertNotNull(db().getContentById(ids[1]));
            assertTrue(new File(app.getFilesDir(), "Lesson 1.mp4").exists());
        } finally {
            validityServer.stop(0);
        }
    }

    @Test
    public void bookmarkEditModeDeletesTheCheckedOnesAndLeavesWhenNoneIsLeft() throws Exception {
        int[] ids = addDownload("2", "Math", "Lesson 1");
        ContentDatabase db = db();
        db.insertBookmark(new ParcelableRecord(0, ids[1], "20261217130000", "65000", "Lesson 1"));
        db.insertBookmark(new ParcelableRecord(0, ids[1], "20261217130500", "125000", "Lesson 1"));
        start();
        tab("TAB_MYFOLDER");
        tap(list(R.id.mycategorylistarea), 0);
        activity.findViewById(R.id.btnBookmark).performClick();
        settle();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        // Checks position 2, the 125000 ms bookmark, so the 00:01:05 one remains.
        tap(list(R.id.mybookmarklistarea), 2);
        assertNull("a tap in edit mode does not play", started());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        confirm();
        assertEquals("[Lesson 1][~ Not a protected file][0%][Not favourite]\n[00:01:05][Lesson 1][Delete]\n",
                rows(list(R.id.mybookmarklistarea)));
        assertEquals(1, db.getBookmarksByContent(ids[1]).size());

        // long-press on the last bookmark deletes it; with no bookmark left the screen closes
        longPress(list(R.id.mybookmarklistarea), 1);
        confirm();
        assertEquals(0, db.getBookmarksByContent(ids[1]).size());
        // With no bookmark left, one entry remains: the content list for Math.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Math", activity.getSupportActionBar().getTitle());
    }
}
