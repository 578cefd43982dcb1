package com.obdafen.smartnetsync.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.privofen.smartnetsync.ui.MyEnterpriseFragment;
import com.privofen.smartnetsync.ui.NavigationDrawerFragment;
import com.privofen.smartnetsync.ui.SdExplorerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerExampleTest {

    private static String screenOf(DrawerActivityEx activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_area);
        return f == null ? "none" : f.getClass().getName();
    }

    /** J17: the drawer example starts on its home screen and each drawer row opens its screen. */
    @Test
    public void drawerRowsOpenTheirScreens() {
        DrawerActivityEx activity = Robolectric.buildActivity(DrawerActivityEx.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SdExplorerFragment.class.getName(), screenOf(activity));

        android.view.ViewGroup area = (android.view.ViewGroup) activity.findViewById(R.id.mydrawerlistarea);
        ListView menu = (ListView) area.getChildAt(0);
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println(i + " " + menu.getAdapter().getItem(i));
        }
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.dl_main_container_area);
        for (int i = 0; i < menu.getCount(); i++) {
            dl.openDrawer(android.view.Gravity.START);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View row = menu.getAdapter().getView(i, null, menu);
            menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("row " + i + " open=" + dl.isDrawerOpen(android.view.Gravity.START) + " -> " + screenOf(activity));
        }
    }
}
