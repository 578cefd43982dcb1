/*
 * Each test feeds FileUtils fixed inputs and compares exact results, so any change to FileUtils'
 * output formats fails here. The network test replaces the active network of the shadowed
 * ConnectivityManager. The SD card test writes the manual card preference and leaves it empty when
 * done. The date test swaps the JVM default time zone and restores it in a finally block, so later
 * tests see the original zone.
 */
package com.privofen.smartnetsync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privofen.smartnetsync.core.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * Rules of FileUtils that the download, delete, settings and bookmark steps rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFileUtilsTest {

    /**
     * Gives each test a fresh directory that is deleted afterwards; the SD card test uses it as
     * the mounted card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subtitleBesideAMediaFileIsFoundByCuttingOnlyTheFileExtension() {
        assertEquals("/data/app/lesson 1", FileUtils.getPathWithoutExtension("/data/app/lesson 1.mp4"));
        // Only the last extension is cut, so a name with two dots keeps its first one.
        assertEquals("/data/app/a.sd", FileUtils.getPathWithoutExtension("/data/app/a.sd.ncg"));
        // A dot in a directory name is not taken as an extension when the file name itself has
        // none.
        assertEquals("/data/app.v2/lesson", FileUtils.getPathWithoutExtension("/data/app.v2/lesson"));
    }

    @Test
    public void downloadUrlsAreEscapedAndNamedByTheirLastSegment() {
        String url = "http://localhost:18080/media/강의 1.mp4?token=a%20b";
        // The Korean characters and the space in the path become percent-encoded UTF-8 bytes. The
        // "%20" already in the query is kept as it is and not encoded a second time into "%2520".
        assertEquals("http://localhost:18080/media/%EA%B0%95%EC%9D%98%201.mp4?token=a%20b", FileUtils.buildFileUrl(url));
        // The file name is the last path segment with the query dropped, left undecoded.
        assertEquals("강의 1.mp4", FileUtils.getFileName(url));
    }

    @Test
    public void networkTypeIsWifiOneMobileZeroAndNoneMinusOne() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The shadow sets the network that getNetworkType and isNetworkAvailable read; a connected
        // Wi-Fi network gives 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, FileUtils.getNetworkType(context));
        assertTrue(FileUtils.isNetworkAvailable(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, FileUtils.getNetworkType(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network gives -1 even though its type is Wi-Fi, so the connection state
        // is checked before the type.
        assertEquals(-1, FileUtils.getNetworkType(context));
        assertFalse(FileUtils.isNetworkAvailable(context));
    }

    @Test
    public void sdCardRootComesFromTheMountedPathUntilItIsEjected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = context.getString(R.string.PREF_KEY_MANUAL_EXTERNAL_SD);
        // With no card path stored in the preference, the root is the empty string and no card
        // counts as available.
        assertEquals("", FileUtils.externalRootDir(context));
        assertFalse(FileUtils.isExternalSdAvailable(context));

        File card = tmp.newFolder("card");
        FileUtils.setPreference(context, key, card.getAbsolutePath());
        String root = FileUtils.externalRootDir(context);
        // The root is the stored mount path followed by "/Android/data/", the package name and
        // "/files".
        assertEquals(card.getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files", root);
        assertTrue(FileUtils.isExternalSdAvailable(context));

        // Storing an empty path stands for an ejected card, and the card then reads as unavailable
        // again.
        FileUtils.setPreference(context, key, "");
        assertFalse(FileUtils.isExternalSdAvailable(context));
    }

    @Test
    public void bookmarkPositionsShowAsHoursMinutesSeconds() {
        // 3665999 ms is 3665.999 s, and the fraction is dropped rather than rounded. 3665 s splits
        // into 3600 + 60 + 5, which gives one hour, one minute and five seconds.
        assertEquals("01:01:05", FileUtils.formatTime(3665999));
    }

    @Test
    public void licenceEndDateIsReadAsUtcAndShownInLocalTime() {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        // Asia/Seoul is UTC+9 with no daylight saving, so the expected value does not depend on
        // the machine running the test.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Seoul"));
        try {
            // The trailing Z is matched as a literal, yet the input is still read as UTC. 20:00
            // UTC plus nine hours is 05:00 local time, so the day shown is one later than the day
            // in the input.
            assertEquals("2027-01-02", FileUtils.convertDate("2027-01-01T20:00:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"));
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }
}
