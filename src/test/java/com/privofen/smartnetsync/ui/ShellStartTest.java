/*
 * Checks how the app starts and what the main screen does next. It covers a launcher start through
 * the splash, refusal while a download runs or for a non-system user, the warning on mobile data,
 * the back key, and the reaction to connectivity and media broadcasts. Each test builds its own
 * ShellDevice, so background tasks run only when settle() is called, and checks made before
 * settle() see the state right after setup(). No server is started in this class.
 */
package com.privofen.smartnetsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.UserManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdafen.smartnetsync.middle.MainActivityEx;
import com.obdafen.smartnetsync.middle.R;
import com.obdafen.smartnetsync.middle.SplashActivityEx;
import com.privofen.smartnetsync.core.SyncApplication;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealActivityDialog.class})
public class ShellStartTest {

    // Uses the package's launcher intent, as a tap on the app icon would, so the splash sees a
    // plain start with no link.
    private SplashActivityEx launch(ShellDevice device) {
        Intent intent = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        return Robolectric.buildActivity(SplashActivityEx.class, intent).setup().get();
    }

    @Test
    public void launcherStartGoesFromSplashToTheMainScreenWithFourTabs() throws Exception {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // A setting row must already exist in the database before anything is launched.
        assertNotNull(new ContentDatabase(device.app, "SmartNetsyncDB").getSetting());
        SplashActivityEx splash = launch(device);
        // Nothing is started during setup(). The main screen appears only after settle() runs the
        // splash's pending work, which also finishes the splash.
        assertNull(shadowOf(device.app).peekNextStartedActivity());
        device.settle();
        assertTrue(splash.isFinishing());
        MainActivityEx main = device.next();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Expects four tabs, with TAB_WEBVIEW current and the action bar titled for the web view
        // fragment.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("TAB_WEBVIEW", tabs.getCurrentTabTag());
        assertEquals(main.getString(R.string.title_webview_fragment_tag), main.getSupportActionBar().getTitle());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        Intent intent = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        ActivityController<SplashActivityEx> splash = Robolectric.buildActivity(SplashActivityEx.class, intent).setup();
        // Presses back and tears the splash down before its pending work runs. settle() then runs
        // whatever is still queued, and no main screen may be started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        device.settle();
        assertNull(shadowOf(device.app).peekNextStartedActivity());
    }

    @Test
    public void mobileNetworkWarnsAndOkGoesOn() throws Exception {
        // On mobile data the splash waits for the user: it shows the warning dialog and starts
        // nothing until the positive button is clicked.
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_MOBILE);
        launch(device);
        device.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(device.app.getString(R.string.splash_3g_warning), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(device.app).peekNextStartedActivity());
        // The click alone is not checked. The main screen's intent is read only after settle()
        // lets queued work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(MainActivityEx.class.getName(), shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startIsRefusedWhileDownloading() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        ((SyncApplication) device.app).setState(SyncApplication.PlaybackState.STATE_DOWNLOAD);
        // With the application state set to downloading, the splash is already finishing after
        // setup(). The toast and the absence of any started activity are checked after settle().
        assertTrue(launch(device).isFinishing());
        device.settle();
        assertEquals(device.app.getString(R.string.application_status_downloading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(device.app).peekNextStartedActivity());
    }

    @Test
    public void guestUserIsRefused() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // Reports a non-system user, so the splash finishes at once. The guest-user toast is
        // already there without settle().
        shadowOf((UserManager) device.app.getSystemService(Context.USER_SERVICE)).setIsSystemUser(false);
        assertTrue(launch(device).isFinishing());
        assertEquals(device.app.getString(R.string.application_status_guest_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheMainScreenOffersTheCloseDialog() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        MainActivityEx main = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        device.settle();
        // Calls onKeyDown directly with a back key event. It must only show the close dialog and
        // not finish, and the positive button then finishes the activity once settled.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_message_close_application), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkAndStorageBroadcastsReachTheList() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        MainActivityEx main = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        device.settle();
        final List<String> events = new ArrayList<>();
        // Replaces the fragment listener with one that records each callback, in order, for the
        // final check.
        main.fragmentListener = new ListEventHandler() {
            public void onTitleChanged(String title) { events.add("title " + title); }
            public void onDataRefreshed() { events.add("refreshed"); }
            public void onDataCleared() { events.add("cleared"); }
        };
        // Both broadcasts are delivered when settle() runs the looper.
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard1")));
        device.settle();
        String key = main.getString(R.string.PREF_KEY_MANUAL_EXTERNAL_SD);
        // Mounting stores the path of the file URI under the manual external SD preference and
        // shows the recognition toast.
        assertEquals("/mnt/sdcard1", FileUtils.getPreference(main, key, ""));
        assertEquals(main.getString(R.string.setting_result_complete_sdcard_recognition), ShadowToast.getTextOfLatestToast());
        device.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/sdcard1")));
        device.settle();
        // The default "x" differs from the expected empty string, so the default alone cannot pass
        // this check.
        assertEquals("", FileUtils.getPreference(main, key, "x"));
        // Expects exactly three callbacks, in this order, across the connectivity, mount and eject
        // broadcasts.
        assertEquals("[refreshed, title /mnt/sdcard1, cleared]", events.toString());
    }
}
