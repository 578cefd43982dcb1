/*
 * Tests the app's handling of links taken from the server's home page, from start to finish. Each
 * test builds a fresh ShellDevice on a chosen network and opens a link as a browser or the home
 * WebView would. It then lets background work settle and checks the app database, the files on
 * disk, the shown tab and the toasts. One server runs for the whole class, and each test reads its
 * links for its own user value. The helpers read the enterprise row for the configured enterprise
 * code, and the contents of its Lectures category, from the app's SmartNetsyncDB database.
 */
package com.privofen.smartnetsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TabHost;

import com.obdafen.smartnetsync.middle.MainActivityEx;
import com.obdafen.smartnetsync.middle.PlayerActivityEx;
import com.obdafen.smartnetsync.middle.R;
import com.obdafen.smartnetsync.middle.SplashActivityEx;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.StoragePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Links from the stand-in server's home page (J2-J5), handled as the app handles them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealActivityDialog.class})
public class ShellLinkTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, since every test reads its links from this one running
        // server and the download counter shows on its pages.
        ShellDevice.startServer();
    }

    @AfterClass
    public static void stop() {
        // Stops the shared server after the last test of the class.
        ShellDevice.stopServer();
    }

    /** A link opened from a browser: splash, then the main screen that processes it. */
    private MainActivityEx open(ShellDevice device, String link) throws Exception {
        // The BROWSABLE category makes the intent look as if it came from a browser. The splash is
        // built with it and settled so it can start the next screen. next() then builds that
        // screen, and a ClassCastException follows if it is not a MainActivityEx.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        Robolectric.buildActivity(SplashActivityEx.class, intent).setup();
        device.settle();
        return device.next();
    }

    private EnterpriseItem enterprise(ShellDevice device) throws Exception {
        // Opens a new ContentDatabase handle on each call, so every check reads what the app has
        // stored so far.
        return new ContentDatabase(device.app, "SmartNetsyncDB").getEnterpriseByCode(device.app.getString(R.string.enterprise_code));
    }

    private ArrayList<ContentItem> lectures(ShellDevice device) throws Exception {
        ContentDatabase db = new ContentDatabase(device.app, "SmartNetsyncDB");
        CategoryItem category = db.getCategoryByName(enterprise(device).enterpriseId, "Lectures");
        // A missing category counts as no contents, so checks made before any download can expect
        // a size of 0 instead of failing on null.
        return category == null ? new ArrayList<ContentItem>() : db.getContentsByCategory(category.categoryId);
    }

    @Test
    public void downloadLinkRegistersDownloadsAndShowsMyFolder() throws Exception {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // The link comes from the home page served for user u2. Opening it must register the
        // device to u2 and download both Lectures mp4 files.
        MainActivityEx main = open(device, ShellDevice.link("?user=u2", "Download all of Lectures"));
        EnterpriseItem enterprise = enterprise(device);
        assertEquals(1, enterprise.isRegistered);
        assertEquals("u2", enterprise.userId);
        ArrayList<ContentItem> contents = lectures(device);
        assertEquals(2, contents.size());
        // 90000 bytes is the smaller server file, so a shorter local file would be an incomplete
        // download.
        for (ContentItem content : contents) assertTrue(new File(content.contentFilePath).length() >= 90000);
        assertEquals("TAB_MYFOLDER", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals(main.getString(R.string.download_all_complete), ShadowToast.getTextOfLatestToast());
        // Checks that the download was also reported to the server: its home page for u2 must show
        // one finished download.
        assertTrue(ShellDevice.page("/home?user=u2").contains("downloads done: 1"));
    }

    @Test
    public void playLinkWithThePassMarkerPlaysWithoutRegistering() throws Exception {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // The user value carries the pass marker and is URL-encoded so the pipes survive in the
        // query. The play link must then start PlayerActivityEx on the server's media URL without
        // registering the device.
        open(device, ShellDevice.link("?user=" + URLEncoder.encode("u3||PassDeviceRegister||", "UTF-8"), "Play intro.mp4"));
        Intent player = shadowOf(device.app).getNextStartedActivity();
        assertEquals(PlayerActivityEx.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localhost:" + ShellDevice.port + "/media/Lectures/intro.mp4", player.getStringExtra("path"));
        // Checks only that the value is not 1, so the unregistered row may hold any other value.
        assertNotEquals(1, enterprise(device).isRegistered);
    }

    @Test
    public void refundLinkDeletesTheCategoryItNames() throws Exception {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // Downloads the category first so the refund has files and rows to remove. The content
        // list is kept so the file paths can still be checked after the rows are gone.
        open(device, ShellDevice.link("?user=u4", "Download all of Lectures"));
        ArrayList<ContentItem> contents = lectures(device);
        assertEquals(2, contents.size());
        open(device, ShellDevice.link("?user=u4", "Refund Lectures"));
        for (ContentItem content : contents) assertFalse(new File(content.contentFilePath).exists());
        assertEquals(0, lectures(device).size());
        // startsWith allows more toast text after the category name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("refunded: Lectures"));
    }

    @Test
    public void homeTabLoadsTheHomePageAndHandsAnIntentLinkOn() throws Exception {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // Built without a link, so the main screen only loads home_url into its WebView.
        MainActivityEx main = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        device.settle();
        WebView web = (WebView) main.findViewById(R.id.web_view);
        assertEquals(main.getString(R.string.home_url), shadowOf(web).getLastLoadedUrl());
        // Ordinary http pages on the server stay in the WebView, so the client returns false for
        // them.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:" + ShellDevice.port + "/privacy"));
        String link = ShellDevice.link("?user=u5", "Download intro.mp4");
        String intentUrl = "intent:" + link.substring(link.indexOf(':') + 1) + "#Intent;scheme=" + main.getString(R.string.schemedownload) + ";end";
        // The client must take over such a URL by returning true and pass the link on. The
        // download itself runs during the next settle().
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, intentUrl));
        device.settle();
        assertEquals(1, lectures(device).size());
        assertEquals("u5", enterprise(device).userId);
    }

    @Test
    public void mobileDownloadNeedsTheMobileDataSetting() throws Exception {
        // On mobile data the download must be refused until the stored LTE-use setting is switched
        // on.
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_MOBILE);
        String link = ShellDevice.link("?user=u6", "Download lesson2.mp4");
        // Stores the link and its scheme as a pending link in SessionInfo, so the main screen
        // processes it when it is created, without any intent.
        SessionInfo.getInstance().setPendingLinkUri(link);
        SessionInfo.getInstance().setPendingLinkScheme(Uri.parse(link).getScheme());
        MainActivityEx main = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        device.settle();
        assertEquals(main.getString(R.string.download_no_wifi_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lectures(device).size());

        ContentDatabase db = new ContentDatabase(device.app, "SmartNetsyncDB");
        StoragePath setting = db.getSetting();
        // Turns on mobile-data use in the setting row and saves it before the same link is tried
        // again.
        setting.setLteUse(1);
        db.updateSetting(setting);
        WebView web = (WebView) main.findViewById(R.id.web_view);
        // Sends the link straight to the WebView client, as if it were clicked. This time an alert
        // toast appears and the download finishes during settle().
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(main.getString(R.string.download_3g_alert2), ShadowToast.getTextOfLatestToast());
        device.settle();
        assertEquals(1, lectures(device).size());
    }

    @Test
    public void anotherUserIsRefusedOnceTheDeviceIsRegistered() throws Exception {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        // Registers the device to u7 through one single-file download.
        open(device, ShellDevice.link("?user=u7", "Download intro.mp4"));
        open(device, ShellDevice.link("?user=u8", "Download all of Lectures"));
        // A link for a different user must be refused with this toast. u7 stays the user, only the
        // u7 download is present, and nothing is started for the refused link.
        assertEquals(device.app.getString(R.string.business_logic_register_device_fail_due_to_different_userid), ShadowToast.getTextOfLatestToast());
        assertEquals("u7", enterprise(device).userId);
        assertEquals(1, lectures(device).size());
        // peekNextStartedActivity does not consume the intent. open() already consumed the main
        // screen that the splash started, so null shows the refused link launched nothing more.
        assertNull(shadowOf(device.app).peekNextStartedActivity());
        assertNotNull(enterprise(device));
    }
}
