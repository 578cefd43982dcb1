/*
 * Drives the SD-card explorer fragment inside DrawerActivityEx under Robolectric, against .sd.ncg
 * files written into a fresh folder under /storage and a backend server process started for each
 * test. setUp writes the files, starts the server, stores one enterprise, points the session's
 * server addresses at the server, then builds the activity and rescans. The helpers read list rows
 * as "name | data" text and click rows, dialogs and menu items, idling the main looper after each
 * action so posted work and server replies land before the asserts. tearDown stops the server and
 * deletes the folder.
 */
package com.privofen.smartnetsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdafen.smartnetsync.middle.DrawerActivityEx;
import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.StubServerProcess;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SD-card explorer (J18) in the drawer example, on a card folder made for the try. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerSdCardTest {

    private Application app;
    private File card;
    /**
     * Computed when the test instance is built, before setUp writes anything; it is true only when
     * this test made /storage, so tearDown knows to remove it.
     */
    private final boolean madeStorage = !new File("/storage").exists();
    private StubServerProcess server;
    private DrawerActivityEx activity;
    private SdExplorerFragment explorer;

    /**
     * Writes a text header naming contentID and acquisitionURL, a blank line, then 2048 zero
     * bytes; parent folders are made first, so nested paths can be written directly.
     */
    private static void write(File f, String cid) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("NCGFILE_HEADER\ncontentID=" + cid + "\nacquisitionURL=http://127.0.0.1:9/acquisition\n\n").getBytes("UTF-8"));
            out.write(new byte[2048]);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // NcgFileScanner looks for *.sd.ncg files under /mnt and /storage
        card = new File("/storage/h8-try-" + System.nanoTime());
        // Three files in two folders before any test adds more.
        write(new File(card, "English/Lesson01 grammar.sd.ncg"), "SDCDENG-0001");
        write(new File(card, "English/Lesson02 reading.sd.ncg"), "SDCDENG-0002");
        write(new File(card, "Math/Algebra.sd.ncg"), "SDCDMAT-0001");

        // A null log sends the server's output to this process's own output.
        server = StubServerProcess.start(new File(app.getCacheDir(), "media"), null);
        // The enterprise row and the server addresses are set before the activity starts.
        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        EnterpriseItem e = new EnterpriseItem();
        e.enterpriseCode = "smartnetsync";
        e.enterpriseName = "SmartNetsync";
        e.playType = "0";
        e.logType = "0";
        e.serviceManager = server.base + "/service_manager";
        e.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        e.aes256Iv = "YOUR_APP_SECRET_";
        db.insertEnterprise(e);
        StubServerProcess.pointSettingsAt(server.base);

        // setup runs the activity through create, start and resume; idle then lets posted work run
        // before the fragment is looked up.
        activity = Robolectric.buildActivity(DrawerActivityEx.class).setup().get();
        idle();
        // The cast assumes the explorer is the fragment shown in fl_fragment_area once the
        // activity has settled.
        explorer = (SdExplorerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_area);
        // Rescans, so the list reflects the files written above.
        refresh();
    }

    /** The refresh action: the storage is scanned again. */
    private void refresh() throws Exception {
        explorer.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        idle();
    }

    @After
    public void tearDown() {
        // server stays null if start threw, so stop is skipped.
        if (server != null) server.stop();
        delete(card);
        // Removes /storage only when this test made it; File.delete leaves a directory that is not
        // empty.
        if (madeStorage) card.getParentFile().delete();
    }

    /**
     * Deletes depth first; listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /**
     * 30 rounds of 100 ms looper time plus 30 ms real sleep: 3 s of looper time in about 0.9 s of
     * wall time, the sleeps letting the server process and other threads answer.
     */
    private void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /**
     * The ListView is the first child of the explorer list area.
     */
    private ListView list() {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.myexplorerlistarea)).getChildAt(0);
    }

    /**
     * Builds a fresh row view with no recycled view, so the row reflects the adapter's data at the
     * moment of the call.
     */
    private View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    private List<String> rows() {
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            r.add(((TextView) row(i).findViewById(R.id.tv_fileitem_name)).getText() + " | "
                    + ((TextView) row(i).findViewById(R.id.tv_fileitem_data)).getText());
        return r;
    }

    /**
     * Matches on "name |" so that, for example, tap("Math") does not hit a row named
     * "Mathematics".
     */
    private void tap(String name) throws Exception {
        for (int i = 0; i < rows().size(); i++)
            if (rows().get(i).startsWith(name + " |")) {
                tapRow(i);
                return;
            }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private void tapRow(int i) throws Exception {
        // The position is also passed as the row id.
        list().performItemClick(row(i), i, i);
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void search(String query) throws Exception {
        // Expands the search action and submits the query in one step.
        MenuItemCompat.expandActionView(explorer.searchMenuItem);
        ((SearchView) MenuItemCompat.getActionView(explorer.searchMenuItem)).setQuery(query, true);
        idle();
    }

    /** Types a serial into the four fields of the serial dialog and confirms it. */
    private void enterSerial(String... parts) throws Exception {
        AlertDialog d = dialog();
        int[] ids = {R.id.edit_serial_number1, R.id.edit_serial_number2, R.id.edit_serial_number3, R.id.edit_serial_number4};
        for (int i = 0; i < 4; i++) ((TextView) d.findViewById(ids[i])).setText(parts[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** J18: folders, sort, files, up, search; a tapped file goes through licence check, serial, import; favourite. */
    @Test
    public void explorerListsSortsSearchesAndImports() throws Exception {
        // A fourth file in a third folder: the root then shows 3 folder rows and counts 4 files.
        write(new File(card, "History/Korea.sd.ncg"), "SDCDHIS-0001");
        refresh();
        assertEquals(3, rows().size());
        assertEquals("Files : 4", ((TextView) activity.findViewById(R.id.tv_file_number)).getText().toString());

        explorer.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        // The option at index 1 must order the folders Math, History, English.
        dialog().getListView().performItemClick(null, 1, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Math | Total 1 Lectures", "History | Total 1 Lectures", "English | Total 2 Lectures"), rows());

        tap("English");
        assertEquals(new File(card, "English").getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.tv_current_path)).getText().toString());
        assertEquals(2, rows().size());
        // Going up returns to the root, and Math still heads the list, so the chosen order is
        // kept.
        activity.findViewById(R.id.btn_up).performClick();
        idle();
        assertEquals("Math | Total 1 Lectures", rows().get(0));

        // Searching from the root finds a file inside the English folder by part of its name.
        search("reading");
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("Lesson02 reading.sd.ncg"));

        // favourites need the file to be certified first
        ToggleButton star = (ToggleButton) row(0).findViewById(R.id.is_favorite);
        star.performClick();
        assertEquals(app.getString(R.string.business_logic_use_favorite_after_certification), ShadowToast.getTextOfLatestToast());
        // A tap before certification shows a toast and leaves the star off.
        assertFalse(star.isChecked());

        // no licence on the device: the serial dialog, the server's serial check, the import, the licence server refuses
        tapRow(0);
        // Typed in lower case; the serial is found under AAAA1111BBBB2222, so the four parts are
        // joined and upper-cased before being stored.
        enterSerial("aaaa", "1111", "bbbb", "2222");
        File file = new File(card, "English/Lesson02 reading.sd.ncg");
        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        assertEquals("SDCDENG-0002", db.getSerialByNumber("AAAA1111BBBB2222").cid);
        assertEquals(1, db.getEnterpriseByCode("smartnetsync").isRegistered);
        // The imported row is looked up by the file's absolute path.
        ContentItem imported = db.getContentByFilePath(file.getAbsolutePath());
        assertNotNull(imported);
        // After the import the toast reports the certification failure, and the row still exists.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.business_logic_fail_to_file_certification)));

        // The row is rebuilt so the star reflects the imported content.
        star = (ToggleButton) row(0).findViewById(R.id.is_favorite);
        star.performClick();
        idle();
        assertEquals(app.getString(R.string.adapter_result_favorite_content_use), ShadowToast.getTextOfLatestToast());
        // Once the content is in the database, the star marks it as a favourite.
        assertEquals(1, db.getContentByFilePath(file.getAbsolutePath()).isFavoriteContent);
    }

    /** A serial the server does not know is refused with the server's message, and nothing is imported. */
    @Test
    public void unknownSerialIsRefused() throws Exception {
        // Opens the Math folder, then the file in it, which brings up the serial dialog.
        tap("Math");
        tap("Algebra.sd.ncg");
        enterSerial("zzzz", "9999", "yyyy", "8888");
        assertEquals(app.getString(R.string.dialog_title_pc_download),
                ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The dialog shows the message the server returned.
        assertTrue(message, message.contains("unknown serial"));
        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        // Neither a serial row nor a content row is written for a refused serial.
        assertNull(db.getSerialByNumber("ZZZZ9999YYYY8888"));
        assertNull(db.getContentByFilePath(new File(card, "Math/Algebra.sd.ncg").getAbsolutePath()));
    }
}
