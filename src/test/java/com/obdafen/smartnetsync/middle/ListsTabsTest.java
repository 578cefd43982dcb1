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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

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

    private Application app;
    private MainActivityEx activity;
    private Process server;
    private String serverUrl = "";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        if (server != null) server.destroy();
    }

    /** Starts the stand-in backend server (stubs/server) on a free port of this machine. */
    private void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File media = new File(app.getCacheDir(), "media");
        media.mkdirs();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
                String.valueOf(port), media.getAbsolutePath()).inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        serverUrl = "http://127.0.0.1:" + port + "/service_manager";
    }

    private ContentDatabase db() throws Exception {
        return new ContentDatabase(app, "SmartNetsyncDB");
    }

    /** The rows a download of one category writes: enterprise, title, category, contents. */
    private int[] addDownload(String playType, String category, String... names) throws Exception {
        ContentDatabase db = db();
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
            e = db.getEnterpriseByCode("smartnetsync");
        }
        ContentInfo title = new ContentInfo();
        title.count = e.enterpriseId;
        title.title = category;
        int titleId = (int) db.insertTitle(title);
        CategoryItem c = new CategoryItem();
        c.enterpriseId = e.enterpriseId;
        c.titleId = titleId;
        c.categoryName = category;
        c.categoryPerson = "Prof. Kim";
        int[] ids = new int[names.length + 1];
        ids[0] = (int) db.insertCategory(c);
        for (int i = 0; i < names.length; i++) {
            File f = new File(app.getFilesDir(), names[i] + ".mp4");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
            ContentItem item = new ContentItem();
            item.categoryId = ids[0];
            item.contentName = names[i];
            item.contentFilePath = f.getAbsolutePath();
            item.contentDownloadDate = "20261217120000";
            item.lmsPercent = "0";
            item.orderId = "order-" + names[i];
            ids[i + 1] = (int) db.insertContent(item);
        }
        return ids;
    }

    static void settle() throws Exception {
        for (int t = 0; t < 30; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        settle();
    }

    private void tab(String tag) throws Exception {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        settle();
    }

    private <T extends ListView> T list(int areaId) {
        ViewGroup area = (ViewGroup) activity.findViewById(areaId);
        @SuppressWarnings("unchecked")
        T l = (T) area.getChildAt(0);
        l.measure(0, 0);
        l.layout(0, 0, 1000, 10000);
        return l;
    }

    private static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    static void tap(ListView l, int pos) throws Exception {
        l.performItemClick(row(l, pos), pos, l.getAdapter().getItemId(pos));
        settle();
    }

    static void longPress(ListView l, int pos) throws Exception {
        l.getOnItemLongClickListener().onItemLongClick(l, row(l, pos), pos, l.getAdapter().getItemId(pos));
        settle();
    }

    static String rows(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            collect(row(l, i), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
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
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The player screen PlayerTask started, or null. */
    private Intent started() {
        Intent next;
        Intent player = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PlayerActivityEx.class.getName()))
                player = next;
        return player;
    }

    @Test
    public void myFolderCategoriesOpenDeleteAndUploadLms() throws Exception {
        startServer();
        addDownload("2", "Math", "Lesson 1");
        int art = addDownload("2", "Art", "Drawing")[0];
        addDownload("2", "Music", "Scales");
        ContentDatabase db = db();
        ContentItem pending = db.getContentByName(art, "Drawing");
        pending.lmsPercent = "40";
        pending.contentLastPlayTime = "120000";
        pending.sendLmsInfo = 0;
        db.updateContent(pending);

        start();
        tab("TAB_MYFOLDER");
        ListView categories = list(R.id.mycategorylistarea);
        assertEquals("[Math][Prof. Kim]\n[Art][Prof. Kim]\n[Music][Prof. Kim]\n", rows(categories));
        // auto-update is on: LmsSyncTask uploaded the pending progress to the server
        assertEquals(1, db.getContentByName(art, "Drawing").sendLmsInfo);

        // tap opens the contents of the category on the tab's back stack; back returns
        tap(categories, 0);
        assertEquals("Math", activity.getSupportActionBar().getTitle());
        assertEquals("[Lesson 1][~ Not a protected file][0%][Not favourite]\n", rows(list(R.id.mycontentlistarea)));
        back();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        categories = list(R.id.mycategorylistarea);

        // long-press deletes a category with its files
        longPress(categories, 1);
        confirm();
        assertEquals("[Math][Prof. Kim]\n[Music][Prof. Kim]\n", rows(list(R.id.mycategorylistarea)));
        assertFalse(new File(app.getFilesDir(), "Drawing.mp4").exists());
        assertNull(db.getCategoryById(art));

        // edit mode: check Music, press edit again, confirm: only Music goes
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        categories = list(R.id.mycategorylistarea);
        tap(categories, 1);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        confirm();
        assertEquals("[Math][Prof. Kim]\n", rows(list(R.id.mycategorylistarea)));
        assertTrue(new File(app.getFilesDir(), "Lesson 1.mp4").exists());
        assertFalse(new File(app.getFilesDir(), "Scales.mp4").exists());
    }
}
