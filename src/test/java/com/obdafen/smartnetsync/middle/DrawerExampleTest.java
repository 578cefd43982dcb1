/*
 * Runs DrawerActivityEx under Robolectric and checks which fragment class fills the fragment area
 * after each drawer action. The test first writes one enterprise and one category into the app's
 * database, so the enterprise list has a row to open. Every helper reads the activity field, so
 * the test must build the activity before calling screen or pick. Each action ends with idle, so
 * posted fragment changes are applied before the next assertion.
 */
package com.obdafen.smartnetsync.middle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.MyEnterpriseFragment;
import com.privofen.smartnetsync.ui.SdExplorerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerExampleTest {

    /**
     * Set once in the test by Robolectric.buildActivity; the helpers only read it.
     */
    private DrawerActivityEx activity;

    private void idle() {
        // Advances the paused main looper by two seconds, running every message and delayed post
        // that falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Class<?> screen() {
        // Gives null when nothing is in the area yet, so the assertion reports a null class
        // instead of throwing.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_area);
        return f == null ? null : f.getClass();
    }

    private static ListView listIn(View area) {
        // Expects the area to be a ViewGroup with the list as its first child; any other layout
        // fails with ClassCastException.
        return (ListView) ((ViewGroup) area).getChildAt(0);
    }

    /** Opens the drawer, taps a row and lets the drawer close, as the finger would. */
    private void pick(int row) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dl_main_container_area);
        ListView menu = listIn(activity.findViewById(R.id.mydrawerlistarea));
        drawer.openDrawer(Gravity.START, false);
        idle();
        // The row view comes from the adapter, not from the list's laid-out children, so the click
        // works even if the list was never measured.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, menu.getAdapter().getItemId(row));
        // Closing without animation, then idling, lets the fragment switch posted by the click run
        // before the caller asserts.
        drawer.closeDrawer(Gravity.START, false);
        idle();
    }

    /** J17: the drawer example starts on its home screen and each drawer row opens the screen made for it. */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the same database name as the app, so the activity reads these rows.
        ContentDatabase db = new ContentDatabase(app, "SmartNetsyncDB");
        EnterpriseItem e = new EnterpriseItem();
        e.enterpriseCode = "smartnetsync";
        e.enterpriseName = "SmartNetsync";
        e.isRegistered = 1;
        // The insert returns a long row id; it is narrowed to int for the category's enterprise
        // link.
        int enterpriseId = (int) db.insertEnterprise(e);
        CategoryItem c = new CategoryItem();
        c.enterpriseId = enterpriseId;
        c.categoryName = "Grammar";
        db.insertCategory(c);

        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // the work they posted.
        activity = Robolectric.buildActivity(DrawerActivityEx.class).setup().get();
        idle();
        assertEquals(SdExplorerFragment.class, screen());

        // rows: 0 Main, 1 Home, 2 Storage, 3 My folder, 4 Functions, 5 Recently played, 6 Favourites, 7 Information, 8 Settings
        pick(3);
        assertEquals(MyEnterpriseFragment.class, screen());
        ListView enterprises = listIn(activity.findViewById(R.id.myenterpriselistarea));
        // Taps the first enterprise, the one inserted above, passing 0 directly as the item id.
        enterprises.performItemClick(enterprises.getAdapter().getView(0, null, enterprises), 0, 0);
        idle();
        assertEquals(MyCategoryFragment.class, screen());
        // Back pops the category screen off the back stack, returning to the enterprise list.
        activity.onBackPressed();
        idle();
        assertEquals(MyEnterpriseFragment.class, screen());

        pick(5);
        assertEquals(PlayedListFragment.class, screen());
        pick(6);
        assertEquals(MyFavoriteFragment.class, screen());
        pick(8);
        assertEquals(SettingFragment.class, screen());
        pick(1);
        assertEquals(SdExplorerFragment.class, screen());
    }
}
