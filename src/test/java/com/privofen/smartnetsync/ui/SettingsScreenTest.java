/*
 * Runs MainActivityEx under Robolectric with the real TabHost shadows, opens the settings tab and
 * works its list rows by label. It checks the stored Setting row, toasts, dialogs and started
 * activities. setUp grants the permissions the app asks for and reports a connected Wi-Fi network.
 * Tests that need the backend start a server process, point the session's addresses at it, and
 * tearDown stops it. Helpers find a row by each adapter item's FunctionInfo code, build a fresh
 * row view for reads and clicks, and idle the main looper with short real sleeps so dialogs,
 * broadcasts and server replies settle.
 */
package com.privofen.smartnetsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdafen.smartnetsync.middle.MainActivityEx;
import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.ServerMessages;
import com.privofen.smartnetsync.core.ServerRequestManager;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.StubServerProcess;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.FunctionInfo;
import com.privofen.smartnetsync.database.StoragePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings tab (J11) as the app shows it: MainActivityEx, tab TAB_SETTING. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SettingsScreenTest {

    Application app;
    ActivityController<MainActivityEx> controller;
    MainActivityEx main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screen runs without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // Stays null unless a test calls startServer; tearDown checks this.
    StubServerProcess server;
    String base;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Starts the stand-in backend server (stubs/server) on a free port of this machine. */
    void startServer() throws Exception {
        server = StubServerProcess.start(new File(app.getCacheDir(), "media"), null);
        base = server.base;
        // Points every server address slot at this server.
        StubServerProcess.pointSettingsAt(base);
    }

    // Steps of 100 ms looper time, rounded up: idle(300) runs 3 rounds and idle(250) also runs 3;
    // each round also sleeps 20 ms of real time.
    static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the main screen and opens the settings tab. */
    void openSettings() throws Exception {
        controller = Robolectric.buildActivity(MainActivityEx.class).setup();
        main = controller.get();
        // 20 idle rounds let the screen's start-up work finish before the tab is switched.
        idle(2000);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("TAB_SETTING");
        idle(1000);
    }

    ListView list() {
        return (ListView) ((ViewGroup) main.findViewById(R.id.mysettinglistarea)).getChildAt(0);
    }

    // Skips adapter items that are not FunctionInfo, and the first item whose code equals the
    // label wins; no match fails the test.
    int rowOf(String label) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof FunctionInfo && ((FunctionInfo) o).code.equals(label)) return i;
        }
        throw new AssertionError("no row " + label);
    }

    View row(String label) {
        return list().getAdapter().getView(rowOf(label), null, list());
    }

    String value(String label) {
        return ((TextView) row(label).findViewById(R.id.list_text_value)).getText().toString();
    }

    void tap(String label) throws Exception {
        int pos = rowOf(label);
        // The id comes from the adapter, as a real click would supply it.
        list().performItemClick(row(label), pos, list().getAdapter().getItemId(pos));
        idle(300);
    }

    void longPress(String label) throws Exception {
        int pos = rowOf(label);
        // Calls the long-click listener directly with the same position and id a real long press
        // would pass.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(label), pos, list().getAdapter().getItemId(pos));
        idle(300);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Selects the item at index, then confirms with the positive button.
    static void choose(int index) throws Exception {
        AlertDialog d = dialog();
        d.getListView().performItemClick(null, index, index);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    StoragePath setting() throws Exception {
        // A fresh ContentDatabase reads the Setting row from the file each time.
        return new ContentDatabase(app, "SmartNetsyncDB").getSetting();
    }

    /** Internal storage is always usable; the external card only while one is mounted; "no card" is never chosen. */
    @Test
    public void contentPathFollowsTheCardRules() throws Exception {
        openSettings();
        assertEquals("Internal storage", value("Content path"));

        tap("Content path");
        // With no card mounted, choosing the card shows a retry message and leaves the storage
        // type at 0.
        choose(1);
        assertEquals(app.getString(R.string.dialog_message_retry_insert_after_removing_sdcard),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, setting().getStorageType());

        tap("Content path");
        // Choosing "no card" only shows a toast, and the stored type does not change.
        choose(2);
        assertEquals("No SD card is available.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, setting().getStorageType());

        File card = new File(app.getCacheDir(), "sdcard1");
        card.mkdirs();
        // Announces a card folder mounted; 3 s of looper time lets the receiver handle it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + card.getAbsolutePath())));
        idle(3000);
        tap("Content path");
        choose(1);
        assertEquals("The content path has been changed.", ShadowToast.getTextOfLatestToast());
        // With a card mounted, choosing it stores type 1 and the row shows it.
        assertEquals(1, setting().getStorageType());
        assertEquals("External SD card", value("Content path"));

        // the card goes away: the stored path falls back to "no card"
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file://" + card.getAbsolutePath())));
        idle(3000);
        // Ejecting the card changes the stored type to 2 without any tap.
        assertEquals(2, setting().getStorageType());
        assertEquals("No SD card", value("Content path"));

        tap("Content path");
        choose(0);
        // Choosing internal storage again stores 0.
        assertEquals(0, setting().getStorageType());
        assertEquals("Internal storage", value("Content path"));
    }

    /** The switches and the swXPlay choice live in the Setting row, so a new start of the app shows them again. */
    @Test
    public void settingValuesSurviveARestart() throws Exception {
        openSettings();
        ((CompoundButton) row("Allow 3G/LTE").findViewById(R.id.list_switch_allow)).setChecked(true);
        ((CompoundButton) row("Use native player").findViewById(R.id.list_switch_allow)).setChecked(true);
        // Picks index 1 in the swXPlay dialog, which the row later shows as "Allowed".
        tap("swXPlay");
        choose(1);
        // Ends the activity, so the values seen on the next start must come from the stored
        // Setting row.
        controller.pause().stop().destroy();
        idle(500);

        StoragePath stored = setting();
        assertEquals(1, stored.getLteUse());
        assertEquals(1, stored.getPlayerType());
        assertEquals(1, stored.getSwXPlay());

        // Builds a new activity, which reads the stored values again.
        openSettings();
        assertTrue(((CompoundButton) row("Allow 3G/LTE").findViewById(R.id.list_switch_allow)).isChecked());
        assertTrue(((CompoundButton) row("Use native player").findViewById(R.id.list_switch_allow)).isChecked());
        assertEquals("Allowed", value("swXPlay"));

        ((CompoundButton) row("Use native player").findViewById(R.id.list_switch_allow)).setChecked(false);
        // Switching one off is written at once, and only playerType changes while lteUse stays 1.
        assertEquals(0, setting().getPlayerType());
        assertEquals(1, setting().getLteUse());
    }

    /** The hidden admin menus open only after the server at acquisition_url accepts the password. */
    @Test
    public void adminPasswordIsCheckedByTheServer() throws Exception {
        startServer();
        openSettings();
        // The acquisition address is set after the screen opens, so the password check reaches
        // this server.
        SessionInfo.getInstance().setAcquisitionUrl(base + "/acquisition");

        // Three long presses on a row open the password dialog.
        for (int i = 0; i < 3; i++) longPress("App version");
        AlertDialog auth = dialog();
        ((TextView) auth.findViewById(R.id.edit_admin_pw)).setText("guess");
        auth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // A wrong password leaves the same dialog on top and starts no activity.
        assertTrue(dialog() == auth);
        assertNull(shadowOf(app).getNextStartedActivity());

        for (int i = 0; i < 3; i++) longPress("App name");
        auth = dialog();
        ((TextView) auth.findViewById(R.id.edit_admin_pw)).setText("  ADMIN1234 ");
        // The entry with spaces around it is accepted, and MetaActivity starts.
        auth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(com.privofen.smartnetsync.ui.activity.MetaActivity.class.getName(), started.getComponent().getClassName());
    }

    /** J11: releasing the device asks the server, then removes the enterprise's files, subtitles and rows. */
    @Test
    public void releaseDeviceRemovesFilesAndRows() throws Exception {
        startServer();
        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        EnterpriseItem e = new EnterpriseItem();
        e.enterpriseCode = "smartnetsync";
        e.enterpriseName = "SmartNetsync";
        e.userId = "user1";
        e.playType = "0";
        e.logType = "0";
        e.serviceManager = base + "/service_manager";
        e.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        e.aes256Iv = "YOUR_APP_SECRET_";
        e.isRegistered = 1;
        int enterpriseId = (int) db.insertEnterprise(e);
        CategoryItem c = new CategoryItem();
        c.enterpriseId = enterpriseId;
        c.categoryName = "Grammar";
        int categoryId = (int) db.insertCategory(c);
        // A media file and a subtitle file with the same base name in the app's files folder.
        File media = new File(app.getFilesDir(), "Lesson01.mp4");
        File smi = new File(app.getFilesDir(), "Lesson01.smi");
        for (File f : new File[] {media, smi}) new FileOutputStream(f).close();
        ContentItem item = new ContentItem();
        item.categoryId = categoryId;
        item.contentName = "Lesson01";
        item.contentFilePath = media.getAbsolutePath();
        // Only the media file has a content row, yet the subtitle is expected gone too.
        db.insertContent(item);

        ServerMessages.RegisterDeviceRequest register = new ServerMessages.RegisterDeviceRequest();
        register.userId = "user1";
        register.siteId = "smartnetsync";
        register.deviceId = FileUtils.getDeviceId(app);
        // Registers the device for user1 with the server first, so the release later has a device
        // to release.
        assertTrue(new ServerRequestManager(app, e.aes256Key, e.aes256Iv, "smartnetsync").sendRegisterDeviceRequest(register).success);

        openSettings();
        // Points the server addresses at the server again after the screen has opened.
        StubServerProcess.pointSettingsAt(base);
        // The release row is enabled while a registered enterprise exists.
        assertTrue(row("Release device").findViewById(R.id.list_text_title).isEnabled());
        tap("Release device");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        // The toast starts with the text the server returned for the release.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("device released for user1"));
        assertNull(db.getEnterpriseByCode("smartnetsync"));
        // The enterprise row is gone, and the category has no contents left.
        assertEquals(0, db.getContentsByCategory(categoryId).size());
        assertFalse(media.exists());
        assertFalse(smi.exists());
        // With no enterprise left, the release row is disabled.
        assertFalse(row("Release device").findViewById(R.id.list_text_title).isEnabled());
    }

    /** The fifth tap on the version row offers crash reporting; with it on, the fifth tap on the company row reports through MINT. */
    @Test
    public void crashReportIsSentOnlyWhenSwitchedOn() throws Exception {
        openSettings();
        // Five taps on Company while crash reporting is off give only the "off" toast.
        for (int i = 0; i < 5; i++) tap("Company");
        assertEquals(app.getString(R.string.setting_normal_crash_report_off), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 5; i++) tap("App version");
        // Index 0 in the dialog that five taps on the version row open switches reporting on.
        choose(0);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("TAB_PLAYEDLIST");
        // The tab is switched away and back before the next taps.
        idle(500);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("TAB_SETTING");
        idle(1000);
        // Clears the log, so only entries written by the taps below are counted.
        org.robolectric.shadows.ShadowLog.clear();
        for (int i = 0; i < 5; i++) tap("Company");
        assertEquals(app.getString(R.string.setting_normal_logcat_info_reported), ShadowToast.getTextOfLatestToast());
        // True if any entry under the tag checked below carries a throwable whose message starts
        // with sendCrashReport.
        boolean reported = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("Mint"))
            reported |= item.throwable != null && item.throwable.getMessage().startsWith("sendCrashReport");
        assertTrue(reported);
    }
}
