package com.privofen.smartnetsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdafen.smartnetsync.middle.MainActivityEx;
import com.privofen.smartnetsync.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SettingsScreenTest {

    static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static MainActivityEx startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivityEx main = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        idle(2000);
        return main;
    }

    static ListView settingList(MainActivityEx main) {
        ViewGroup area = (ViewGroup) main.findViewById(R.id.mysettinglistarea);
        return (ListView) area.getChildAt(0);
    }

    static void dump(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collect(row, sb);
            System.out.println(i + " id=" + list.getAdapter().getItemId(i) + " " + sb);
        }
    }

    static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    static int rowOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.privofen.smartnetsync.database.FunctionInfo
                    && ((com.privofen.smartnetsync.database.FunctionInfo) o).code.equals(label)) return i;
        }
        throw new AssertionError("no row " + label);
    }

    static void tap(ListView list, String label, boolean longPress) {
        int pos = rowOf(list, label);
        View row = list.getAdapter().getView(pos, null, list);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getAdapter().getItemId(pos));
        else list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
    }

    static android.support.v7.app.AlertDialog dialog() {
        return (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static void choose(int index) throws Exception {
        android.support.v7.app.AlertDialog d = dialog();
        ListView lv = d.getListView();
        lv.performItemClick(null, index, index);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sweep() throws Exception {
        MainActivityEx main = startMain();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("TAB_SETTING");
        idle(1000);
        ListView list = settingList(main);
        tap(list, "swXPlay", false); idle(300);
        System.out.println("swx dialog " + dialog());
        choose(1);
        System.out.println("toast " + toast());
        tap(list, "Content path", false); idle(300);
        choose(1);
        System.out.println("toast " + toast() + " dialog " + dialog());
        tap(list, "Content path", false); idle(300);
        choose(2);
        System.out.println("toast " + toast());
        dump(settingList(main));
        for (int i = 0; i < 5; i++) tap(list, "App version", false);
        idle(300);
        System.out.println("crash dialog " + dialog());
        choose(0);
        for (int i = 0; i < 5; i++) tap(list, "Company", false);
        idle(300);
        System.out.println("toast " + toast());
        tap(list, "Privacy policy", false);
        System.out.println("started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        for (int i = 0; i < 3; i++) tap(list, "App name", true);
        idle(300);
        System.out.println("admin dialog " + dialog());
    }

    @Test
    public void explore() throws Exception {
        MainActivityEx main = startMain();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("TAB_SETTING");
        idle(1000);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        System.out.println("fragment " + f);
        dump(settingList(main));
    }
}
