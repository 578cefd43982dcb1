package com.obdafen.smartnetsync.middle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.privofen.smartnetsync.ui.RealActivityDialog;
import com.privofen.smartnetsync.ui.RealTabHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app under Robolectric the way a person uses it and acts on the screen from standard
 * input. Options (system properties): -Dlink=URL (opened as from a browser), -Dactivity=CLASS,
 * -Dnet=wifi|mobile|none. Commands: tap X, long X, type X TEXT, menu X, back, link URL, wait [s],
 * allow, deny, net wifi|mobile|none, sd mounted|eject PATH, push TITLE|DESC, quit.
 */
public class AppLauncher {

    public static void main(String[] args) {
        for (Failure f : new JUnitCore().run(Device.class).getFailures()) System.out.println(f.getTrace());
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealActivityDialog.class})
    public static class Device {
        private final Application app = RuntimeEnvironment.getApplication();
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Service> services = new ArrayList<>();
        private final ShadowLooper main = shadowOf(Looper.getMainLooper());
        private int toasts = 0;
        private ShadowActivity.PermissionsRequest answered = null;
        private String page = "", pageHtml = "";
        private final List<String[]> links = new ArrayList<>();

        @Test
        public void run() throws Exception {
            network(System.getProperty("net", "wifi"));
            Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (System.getProperty("activity") != null)
                start = new Intent().setClassName(app, System.getProperty("activity"));
            launch(System.getProperty("link") != null ? browserIntent(System.getProperty("link")) : start);
            settle();
            print();
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                String line = in.nextLine().trim();
                if (line.isEmpty()) continue;
                if (line.equals("quit")) break;
                System.out.println("> " + line);
                try {
                    act(line);
                } catch (Throwable t) {
                    System.out.println("!! " + t);
                }
                settle();
                print();
            }
        }

        private void act(String line) throws Exception {
            String[] w = line.split(" ", 2);
            String arg = w.length > 1 ? w[1] : "";
            Activity a = top();
            switch (w[0]) {
                case "tap": case "long": touch(arg, w[0].equals("long")); break;
                case "type": {
                    String[] p = arg.split(" ", 2);
                    ((EditText) find(p[0], EditText.class)).setText(p.length > 1 ? p[1] : "");
                    break;
                }
                case "menu": {
                    int id = app.getResources().getIdentifier(arg, "id", app.getPackageName());
                    if (arg.equals("home")) id = android.R.id.home;
                    Menu m = menu(a);
                    for (int i = 0; id == 0 && i < m.size(); i++)
                        if (arg.equalsIgnoreCase(String.valueOf(m.getItem(i).getTitle()))) id = m.getItem(i).getItemId();
                    shadowOf(a).clickMenuItem(id);
                    break;
                }
                case "back": {
                    Dialog d = dialog();
                    if (d != null) d.onBackPressed();
                    else {
                        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    break;
                }
                case "link": launch(browserIntent(arg)); break;
                case "wait": main.idleFor(Duration.ofSeconds(arg.isEmpty() ? 1 : Long.parseLong(arg))); break;
                case "allow": case "deny": {
                    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
                    int[] res = new int[r.requestedPermissions.length];
                    for (int i = 0; i < res.length; i++)
                        res[i] = w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    if (w[0].equals("allow")) shadowOf(app).grantPermissions(r.requestedPermissions);
                    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
                    answered = r;
                    break;
                }
                case "net":
                    network(arg);
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    break;
                case "sd": {
                    String[] p = arg.split(" ", 2);
                    app.sendBroadcast(new Intent(p[0].equals("eject") ? Intent.ACTION_MEDIA_EJECT : Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + p[1])));
                    break;
                }
                case "push": {
                    String[] p = arg.split("\\|", 2);
                    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                    task.topActivity = a.getComponentName();
                    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
                    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                            .putExtra("title", p[0].trim()).putExtra("desc", p.length > 1 ? p[1].trim() : ""));
                    break;
                }
                default: System.out.println("?? unknown command");
            }
        }

        private Intent browserIntent(String link) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            return i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        private void network(String kind) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (kind.equals("none")) {
                shadowOf(cm).setActiveNetworkInfo(null);
                shadowOf(cm).setDefaultNetworkActive(false);
                return;
            }
            int type = kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(kind.equals("wifi") ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }

        private void launch(Intent intent) {
            ComponentName cn = intent.getComponent();
            if (cn == null && intent.resolveActivity(app.getPackageManager()) != null) cn = intent.resolveActivity(app.getPackageManager());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // shown as "system asks"
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                System.out.println("(handed to another app: " + intent + ")");
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                for (int i = stack.size() - 1; i >= 0; i--)
                    if (stack.get(i).get().getClass().getName().equals(cn.getClassName())) {
                        while (stack.size() > i) close(stack.remove(stack.size() - 1));
                        break;
                    }
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
                stack.add(Robolectric.buildActivity(cls, intent.setComponent(cn)).setup());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        private void close(ActivityController<? extends Activity> c) {
            try { c.pause().stop().destroy(); } catch (Throwable t) { System.out.println("!! " + t); }
        }

        private Activity top() { return stack.get(stack.size() - 1).get(); }

        /** Runs what the app left to do: background tasks, services, posted work; follows started and finished activities. */
        private void settle() throws Exception {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            long quiet = 0;
            for (int n = 0; n < 3000 && quiet < 30; n++) {
                main.idleFor(Duration.ofMillis(100));
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
                while ((next = shadowOf(app).getNextStartedService()) != null) startService(next);
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (!stack.get(i).get().isFinishing()) continue;
                    ActivityController<? extends Activity> done = stack.remove(i);
                    close(done);
                    if (i == stack.size() && i > 0) {
                        Intent started = done.getIntent();
                        shadowOf(top()).receiveResult(started, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                        stack.get(i - 1).resume();
                    }
                }
                boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
                for (Service s : new ArrayList<>(services))
                    if (shadowOf(s).isStoppedBySelf()) services.remove(s); else busy = true;
                if (busy) { Thread.sleep(50); quiet = 0; progress(); } else quiet++;
                if (stack.isEmpty()) { System.out.println("(app closed)"); System.exit(0); }
            }
        }

        private void startService(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        }

        private String lastProgress = "";

        private void progress() {
            Dialog d = dialog();
            String now = d == null ? "" : texts(d.getWindow().getDecorView());
            if (!now.equals(lastProgress) && !now.isEmpty()) System.out.println("  ... " + now.replace('\n', ' '));
            lastProgress = now;
        }

        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
            return null;
        }

        private Menu menu(Activity a) {
            Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
            a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
            a.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, m);
            return m;
        }

        private void print() throws Exception {
            Activity a = top();
            CharSequence title = a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
                    ? ((AppCompatActivity) a).getSupportActionBar().getTitle() : a.getTitle();
            System.out.println("=== " + a.getClass().getSimpleName() + "  title: " + title);
            StringBuilder sb = new StringBuilder();
            Menu m = menu(a);
            for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) sb.append(" [").append(m.getItem(i).getTitle()).append("]");
            if (sb.length() > 0) System.out.println("menu:" + sb);
            System.out.print(texts(a.getWindow().getDecorView()));
            Dialog d = dialog();
            if (d != null) System.out.print("--- dialog ---\n" + texts(d.getWindow().getDecorView()));
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r != null && r != answered) System.out.println("system asks: allow " + String.join(", ", r.requestedPermissions) + "? (allow/deny)");
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                java.lang.reflect.Field f = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
                f.setAccessible(true);
                System.out.println("toast: " + f.get(shadowOf(shown.get(toasts))));
            }
        }

        private List<String> tabs(TabHost th) {
            List<String> tags = new ArrayList<>();
            try {
                java.lang.reflect.Field f = TabHost.class.getDeclaredField("mTabSpecs");
                f.setAccessible(true);
                for (Object spec : (List<?>) f.get(th)) tags.add(((TabHost.TabSpec) spec).getTag());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return tags;
        }

        private String id(View v) {
            try { return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { return ""; }
        }

        /** The visible texts of a view tree, list rows from their adapters, tabs and the web page's links. */
        private String texts(View v) {
            StringBuilder sb = new StringBuilder();
            if (v.getVisibility() != View.VISIBLE) return "";
            if (v instanceof TabHost) {
                TabHost th = (TabHost) v;
                sb.append("tabs:");
                for (String tag : tabs(th)) sb.append(tag.equals(th.getCurrentTabTag()) ? " [" + tag + "]" : " " + tag);
                sb.append('\n');
            }
            if (v instanceof WebView) {
                String url = shadowOf((WebView) v).getLastLoadedUrl();
                sb.append("web page: ").append(url).append('\n');
                for (String[] l : links(url)) sb.append("  link: ").append(l[1]).append('\n');
            } else if (v instanceof AbsListView) {
                ListAdapter ad = ((AbsListView) v).getAdapter();
                for (int i = 0; ad != null && i < ad.getCount(); i++)
                    sb.append("  row ").append(i).append(": ").append(texts(ad.getView(i, null, (ViewGroup) v)).replace('\n', ' ').trim()).append('\n');
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                String kind = v instanceof EditText ? "field " + id(v) + ": " : v instanceof android.widget.Button ? "button: " : "";
                sb.append(kind).append(((TextView) v).getText()).append('\n');
            } else if (v instanceof EditText) {
                sb.append("field ").append(id(v)).append(": (empty)\n");
            }
            if (v instanceof ViewGroup && !(v instanceof AbsListView))
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
            return sb.toString();
        }

        /** A WebView under Robolectric draws nothing: the page is fetched here to show its links. */
        private List<String[]> links(String url) {
            if (url == null || url.equals(page)) return links;
            page = url;
            links.clear();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
                StringBuilder html = new StringBuilder();
                for (String l; (l = r.readLine()) != null; ) html.append(l).append('\n');
                Matcher m = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(html);
                while (m.find())
                    links.add(new String[]{m.group(1).replace("&amp;", "&"), m.group(2).replaceAll("<[^>]*>", "").trim()});
            } catch (Exception e) {
                links.add(new String[]{"", "(page not loaded: " + e + ")"});
            }
            return links;
        }

        private void touch(String target, boolean longPress) {
            Activity a = top();
            Dialog d = dialog();
            View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
            if (d == null) {
                TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
                if (th != null && tabs(th).contains(target)) {
                    th.getTabWidget().getChildTabViewAt(tabs(th).indexOf(target)).performClick();
                    return;
                }
                WebView web = (WebView) find(root, "", WebView.class);
                if (web != null && web.isShown())
                    for (String[] l : links(shadowOf(web).getLastLoadedUrl()))
                        if (l[1].equalsIgnoreCase(target) || l[0].equals(target)) {
                            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, l[0])) web.loadUrl(l[0]);
                            return;
                        }
                if (rowTouch(root, target, longPress)) return;
            }
            View v = find(root, target, View.class);
            if (v == null) throw new IllegalArgumentException("nothing on screen named " + target);
            while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            if (longPress) v.performLongClick(); else v.performClick();
        }

        private boolean rowTouch(View v, String target, boolean longPress) {
            if (v.getVisibility() != View.VISIBLE) return false;
            if (v instanceof AbsListView) {
                AbsListView list = (AbsListView) v;
                ListAdapter ad = list.getAdapter();
                for (int i = 0; ad != null && i < ad.getCount(); i++) {
                    View row = ad.getView(i, null, list);
                    if (!texts(row).contains(target) && !target.equals("row " + i)) continue;
                    if (!longPress) list.performItemClick(row, i, ad.getItemId(i));
                    else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, i, ad.getItemId(i));
                    return true;
                }
            }
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (rowTouch(((ViewGroup) v).getChildAt(i), target, longPress)) return true;
            return false;
        }

        private View find(String target, Class<?> kind) {
            Dialog d = dialog();
            View v = d != null ? find(d.getWindow().getDecorView(), target, kind) : null;
            return v != null ? v : find(top().getWindow().getDecorView(), target, kind);
        }

        private View find(View v, String target, Class<?> kind) {
            if (v.getVisibility() != View.VISIBLE) return null;
            boolean named = target.isEmpty() || target.equals(id(v))
                    || (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(target))
                    || (v instanceof TextView && String.valueOf(((TextView) v).getHint()).equalsIgnoreCase(target));
            if (named && kind.isInstance(v)) return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), target, kind);
                    if (f != null) return f;
                }
            return null;
        }
    }
}
