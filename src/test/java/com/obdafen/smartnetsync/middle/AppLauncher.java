/*
 * Runs the app inside Robolectric as an interactive device: main runs the Device test through
 * JUnit, and run launches the first screen, then loops over standard-input commands, applying each
 * with act, advancing time with settle and describing the screen with print. The screens are kept
 * in stack, whose last entry is the one on top; launch pushes onto it, and settle pops finished
 * screens, hands back their results and resumes the screen below. settle must follow every
 * command, because Robolectric only records started activities and services, and settle is what
 * builds them. The links cache, the answered permission request and the toast counter carry state
 * between prints, so each prompt, page fetch and toast is handled once.
 */
package com.obdafen.smartnetsync.middle;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.*;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.*;

import com.privofen.smartnetsync.ui.RealActivityDialog;
import com.privofen.smartnetsync.ui.RealTabHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app under Robolectric the way a person uses it and acts on the screen from standard
 * input. Options (system properties): -Dlink=URL (opened as from a browser), -Dactivity=CLASS,
 * -Dnet=wifi|mobile|none. Commands: tap X, long X (X = text, id, list row text, tab tag or page
 * link), type X TEXT, enter, menu X, back, link URL, wait [s], allow, deny, net wifi|mobile|none,
 * sd mounted|eject PATH, push TITLE|DESC, quit. After each, the screen is printed.
 */
public class AppLauncher {

    /**
     * Prints the stack trace of each failure and then exits with status 0 whatever the outcome,
     * which also ends any threads still running.
     */
    public static void main(String[] args) {
        for (Failure f : new JUnitCore().run(Device.class).getFailures()) System.out.println(f.getTrace());
        System.exit(0);
    }

    /**
     * Runs inside the Robolectric environment, with extra shadow classes registered besides
     * Robolectric's own.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealActivityDialog.class})
    public static class Device {
        private final Application app = RuntimeEnvironment.getApplication();
        // Controllers of the open screens in launch order; the last one is on screen.
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        // Started services that have not yet stopped themselves; while any remain, settle counts
        // the device as busy.
        private final List<Service> services = new ArrayList<>();
        // The main looper's shadow; settle and the wait command advance its clock instead of
        // waiting in real time.
        private final ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Links of the cached web page as [href, text] pairs, refilled by links when the page
        // changes.
        private final List<String[]> links = new ArrayList<>();
        private final Set<Intent> forResult = new HashSet<>(); // screens started for a result
        // The last permission request that allow or deny answered, so print stops offering it.
        private ShadowActivity.PermissionsRequest answered = null;
        // page is the URL the links were fetched for; progress is the dialog text settle printed
        // last.
        private String page = "", progress = "";
        // The field last filled by type, which enter acts on while it is still shown.
        private EditText typed = null;
        // How many of the app's shown toasts have already been printed.
        private int toasts = 0;

        @Test
        public void run() throws Exception {
            // Set before launch so that the first screen already sees the chosen network; wifi is
            // the default.
            network(System.getProperty("net", "wifi"));
            // The second argument is a preparation delay of 0, so prepare finishes at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device plays any file for a minute
            String activity = System.getProperty("activity"), link = System.getProperty("link");
            // A link wins over an activity name; with neither, the package's launcher intent opens
            // the app as its icon would.
            launch(link != null ? browserIntent(link) : activity != null ? new Intent().setClassName(app, activity)
                    : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Printed once before settling to show the first frame, then again after background
            // work has finished.
            print();
            settle();
            print();
            for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
                String line = in.nextLine().trim();
                if (line.equals("quit")) break;
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                // The first word is the command and the rest is its argument, so "type query hello
                // world" gives command "type" and argument "query hello world"; any error is
                // printed and the loop goes on.
                try { act(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "", top()); } catch (Throwable t) { System.out.println("!! " + t); }
                settle();
                print();
            }
        }

        private void act(String command, String arg, Activity a) throws Exception {
            switch (command) {
                case "tap": case "long": touch(arg, command.equals("long")); break;
                // The first word of the argument finds the field (by id name, text or hint) and
                // the rest becomes its text; the field is remembered for enter.
                case "type": (typed = (EditText) find(arg.split(" ", 2)[0], EditText.class)).setText(arg.contains(" ") ? arg.split(" ", 2)[1] : ""); break;
                case "enter": // the soft keyboard's Enter/search key: the field's editor action
                    TextView field = typed != null && typed.isShown() ? typed : (TextView) (dialog() != null ? dialog().getCurrentFocus() : a.getCurrentFocus());
                    // Masking with IME_MASK_ACTION keeps only the action bits of imeOptions, such
                    // as the search action, so listeners get the same action id a keyboard would
                    // send.
                    field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                    break;
                case "menu":
                    // getIdentifier returns 0 for an unknown name, so such an item can still match
                    // by its title in the loop below.
                    int id = arg.equals("home") ? android.R.id.home : app.getResources().getIdentifier(arg, "id", app.getPackageName());
                    Menu bar = menu(a);
                    MenuItem item = null;
                    // When more than one visible item matches, the last one wins.
                    for (int i = 0; bar != null && id != android.R.id.home && i < bar.size(); i++) // what shows on the bar, not its home button
                        if (bar.getItem(i).isVisible() && (bar.getItem(i).getItemId() == id || arg.equalsIgnoreCase(String.valueOf(bar.getItem(i).getTitle())))) item = bar.getItem(i);
                    // Home and any item not found on the toolbar fall back to the activity
                    // shadow's clickMenuItem, which uses the id.
                    if (item != null) ((MenuBuilder) bar).performItemAction(item, 0); // a tap on the bar: an action view opens, other items go to the screen
                    else shadowOf(a).clickMenuItem(id);
                    break;
                case "back":
                    // An open dialog takes the back key before its activity does.
                    if (dialog() != null) { dialog().onBackPressed(); break; }
                    // A down and then an up event through the window callback follow the path of a
                    // real key press, so the activity's key handlers and onBackPressed run as they
                    // would on a device.
                    a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "link": launch(browserIntent(arg)); break;
                // Advances only looper time: one second by default, or the given number of
                // seconds.
                case "wait": main.idleFor(Duration.ofSeconds(arg.isEmpty() ? 1 : Long.parseLong(arg))); break;
                case "allow": case "deny":
                    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
                    // Every requested permission gets the same answer.
                    int[] res = new int[r.requestedPermissions.length];
                    Arrays.fill(res, command.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    // Allowing also grants the permissions in the application shadow, so later
                    // permission checks by the app see them as granted.
                    if (command.equals("allow")) shadowOf(app).grantPermissions(r.requestedPermissions);
                    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
                    answered = r;
                    break;
                // The network changes first and is then announced, so receivers that read the
                // network on CONNECTIVITY_ACTION find the new state.
                case "net": network(arg); app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); break;
                case "sd":
                    app.sendBroadcast(new Intent(arg.startsWith("eject") ? Intent.ACTION_MEDIA_EJECT : Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + arg.split(" ", 2)[1])));
                    break;
                case "push": // what the OS knows (the task on top) and what GCM delivers
                    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                    task.topActivity = a.getComponentName();
                    // The running-task list is set to the current screen, so code that asks the
                    // activity manager for the top task sees it.
                    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
                    // "push Sale|Ends soon" gives the title "Sale" and the desc "Ends soon".
                    String[] p = (arg + "|").split("\\|");
                    // The C2DM receive action with the package as category is the form that GCM
                    // receivers filter on.
                    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                            .putExtra("title", p[0].trim()).putExtra("desc", p[1].trim()));
                    break;
                default: System.out.println("?? unknown command");
            }
        }

        private Intent browserIntent(String link) {
            // The view action plus the browsable category match how a browser opens a link;
            // NEW_TASK is needed because this intent is started from outside any activity.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        private void network(String kind) {
            // Any kind other than wifi is mobile here; "none" is then replaced by a null active
            // network, for which FileUtils.getNetworkType returns -1.
            int type = kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            // The arguments are the detailed state, the type, subtype 0, available, and state
            // CONNECTED.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(kind.equals("none") ? null
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }

        private void launch(Intent intent) {
            // An explicit component is used as it is; otherwise the package manager resolves the
            // intent, and finds nothing when no activity matches.
            ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // printed as "system asks"
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) { System.out.println("(handed to another app: " + intent + ")"); return; }
            // With CLEAR_TOP, the topmost screen of the same class is closed together with every
            // screen above it, and a new instance is built below: with stack [Main, List, Detail]
            // and a CLEAR_TOP intent for List, both Detail and List are closed, Main is paused and
            // a new List is pushed.
            for (int i = stack.size() - 1; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0; i--)
                if (stack.get(i).get().getClass().getName().equals(cn.getClassName())) { while (stack.size() > i) close(stack.remove(stack.size() - 1)); break; }
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            // setup drives the new screen through create, start and resume, and makes it visible.
            stack.add(Robolectric.buildActivity(load(cn.getClassName(), Activity.class), intent.setComponent(cn)).setup());
        }

        @SuppressWarnings("unchecked")
        private <T> Class<? extends T> load(String name, Class<T> kind) throws RuntimeException {
            try { return (Class<? extends T>) Class.forName(name); } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
        }

        private void close(ActivityController<? extends Activity> c) {
            // Failures while tearing down are printed rather than thrown, so that one broken
            // screen does not stop settle.
            try { c.pause().stop().destroy(); } catch (Throwable t) { System.out.println("!! " + t); }
        }

        // Throws on an empty stack, but settle exits before the stack can stay empty.
        private Activity top() { return stack.get(stack.size() - 1).get(); }

        /** Lets time pass until background tasks and services are done and 3 s went by quietly; follows started and finished screens. */
        private void settle() throws Exception {
            // The AsyncTask pool is watched to tell whether background tasks are still running or
            // queued.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Runs at most 3000 steps of 100 ms, which is 300 s of looper time, and stops after 30
            // quiet steps in a row.
            for (int n = 0, quiet = 0; n < 3000 && quiet < 30; n++) {
                main.idleFor(Duration.ofMillis(100));
                // Done on every open screen, not only the top one, so that scrolling and web
                // history stay current under dialogs and covered screens too.
                for (ActivityController<? extends Activity> c : stack) frame(c.get().getWindow().getDecorView());
                // The for-result check runs before launch pushes the new screen, so top() is still
                // the screen that started it.
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; launch(next))
                    if (shadowOf(top()).getNextStartedActivityForResult().requestCode >= 0) forResult.add(next);
                for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
                    services.add(Robolectric.buildService(load(next.getComponent().getClassName(), Service.class), next).create().startCommand(0, 1).get());
                // Scans from the top down, so finished screens anywhere in the stack are removed
                // and closed.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (!stack.get(i).get().isFinishing()) continue;
                    ActivityController<? extends Activity> done = stack.remove(i);
                    close(done);
                    // Only when the removed screen was the top one and others remain does the
                    // screen below get its result, if it asked for one, and get resumed.
                    if (i != stack.size() || i == 0) continue;
                    if (forResult.remove(done.getIntent())) shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    stack.get(i - 1).resume();
                }
                boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
                // Iterates over a copy because services are removed during the loop; any service
                // that has not stopped itself keeps the device busy.
                for (Service s : new ArrayList<>(services)) if (shadowOf(s).isStoppedBySelf()) services.remove(s); else busy = true;
                if (stack.isEmpty()) { System.out.println("(app closed)"); System.exit(0); }
                // quiet counts consecutive idle steps; any busy step sets it back to zero.
                if (!busy) { quiet++; continue; }
                quiet = 0;
                // Real time for background threads, because advancing the looper's clock does not
                // wait for them.
                Thread.sleep(50);
                // While busy, the text of an open dialog, such as a progress message, is printed
                // once for each change.
                String now = dialog() == null ? "" : texts(dialog().getWindow().getDecorView()).replace('\n', ' ');
                if (!now.equals(progress) && !now.isEmpty()) System.out.println("  ... " + now);
                progress = now;
            }
        }

        /** What a drawn frame does for sliding views (the drawer) and a web view's history: Robolectric draws nothing. */
        private void frame(View v) {
            // Lets views driven by a Scroller, such as a sliding drawer, move on to their next
            // position.
            v.computeScroll();
            WebBackForwardList h = v instanceof WebView && ((WebView) v).getUrl() != null ? ((WebView) v).copyBackForwardList() : null;
            // Pushes the loaded URL when the history is empty or its current item differs, so back
            // navigation inside the web view has entries to go back to.
            if (h != null && (h.getSize() == 0 || !h.getCurrentItem().getUrl().equals(((WebView) v).getUrl()))) shadowOf((WebView) v).pushEntryToHistory(((WebView) v).getUrl());
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }

        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The shadow keeps dismissed dialogs in its list, so the newest one still showing is
            // chosen.
            for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
            return null;
        }

        /** The menu that the action bar holds, as the screen made and last changed it; none without a bar. */
        private Menu menu(Activity a) {
            // The first visible Toolbar anywhere in the window.
            View bar = find(a.getWindow().getDecorView(), "", Toolbar.class);
            return bar != null ? ((Toolbar) bar).getMenu() : null;
        }

        private void print() throws Exception {
            Activity a = top();
            // The support action bar's title when there is such a bar, otherwise the activity's
            // own title.
            CharSequence title = a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
                    ? ((AppCompatActivity) a).getSupportActionBar().getTitle() : a.getTitle();
            System.out.println("=== " + a.getClass().getSimpleName() + "  title: " + title);
            StringBuilder sb = new StringBuilder();
            Menu bar = menu(a);
            for (int i = 0; bar != null && i < bar.size(); i++) if (bar.getItem(i).isVisible()) sb.append(" [").append(bar.getItem(i).getTitle()).append("]");
            if (sb.length() > 0) System.out.println("menu:" + sb);
            System.out.print(texts(a.getWindow().getDecorView()));
            if (dialog() != null) System.out.print("--- dialog ---\n" + texts(dialog().getWindow().getDecorView()));
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            // A prompt is shown only for a request that allow or deny has not yet answered.
            if (r != null && r != answered) System.out.println("system asks: allow " + String.join(", ", r.requestedPermissions) + "? (allow/deny)");
            // The toast text lives in a private field of ShadowToast, so it is read by reflection.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            // Starts from the toasts counter, so each toast is printed only once across prints.
            for (List<Toast> shown = shadowOf(app).getShownToasts(); toasts < shown.size(); toasts++) System.out.println("toast: " + text.get(shadowOf(shown.get(toasts))));
        }

        private List<String> tabs(TabHost th) {
            List<String> tags = new ArrayList<>();
            try {
                // TabHost keeps its specs in the private mTabSpecs list, read here to get the tags
                // in tab order.
                Field f = TabHost.class.getDeclaredField("mTabSpecs");
                f.setAccessible(true);
                for (Object spec : (List<?>) f.get(th)) tags.add(((TabHost.TabSpec) spec).getTag());
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            return tags;
        }

        private String id(View v) {
            // Views with no id, or with an id that has no resource name, give "".
            try { return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { return ""; }
        }

        /** The visible texts of a view tree; list rows from their adapters, tabs, the web page's links. */
        private String texts(View v) {
            StringBuilder sb = new StringBuilder();
            // A hidden or gone view hides its whole subtree; find and rowTouch apply the same
            // rule.
            if (v.getVisibility() != View.VISIBLE) return "";
            if (v instanceof TabHost) {
                sb.append("tabs:");
                // The current tab is shown in brackets, as in "tabs: [home] list".
                for (String tag : tabs((TabHost) v)) sb.append(tag.equals(((TabHost) v).getCurrentTabTag()) ? " [" + tag + "]" : " " + tag);
                sb.append('\n');
            }
            if (v instanceof WebView) {
                sb.append("web page: ").append(((WebView) v).getUrl()).append('\n');
                for (String[] l : links(((WebView) v).getUrl())) sb.append("  link: ").append(l[1]).append('\n');
            } else if (v instanceof AbsListView) {
                ListAdapter ad = ((AbsListView) v).getAdapter();
                for (int i = 0; ad != null && i < ad.getCount(); i++) {
                    // Rows are built fresh from the adapter with no view to reuse, so every row is
                    // listed, not only the ones on screen.
                    View row = ad.getView(i, null, (ViewGroup) v);
                    if (row instanceof Checkable && ((AbsListView) v).getChoiceMode() != AbsListView.CHOICE_MODE_NONE) ((Checkable) row).setChecked(((AbsListView) v).isItemChecked(i)); // as the list sets the rows it shows
                    sb.append("  row ").append(i).append(": ").append(texts(row).replace('\n', ' ').trim()).append('\n');
                }
            } else if (v instanceof EditText) {
                sb.append("field ").append(id(v)).append(": ").append(((TextView) v).getText()).append('\n');
            } else if (v instanceof CompoundButton || v instanceof CheckedTextView) {
                sb.append(((Checkable) v).isChecked() ? "[on] " : "[off] ").append(((TextView) v).getText()).append('\n');
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(v instanceof Button ? "button: " : "").append(((TextView) v).getText()).append('\n');
            } else if (v instanceof ImageView && !id(v).isEmpty()) {
                sb.append("[image ").append(id(v)).append("]\n");
            }
            // A list's child views are skipped because its rows were already listed from the
            // adapter.
            for (int i = 0; v instanceof ViewGroup && !(v instanceof AbsListView) && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
            return sb.toString();
        }

        /** A WebView under Robolectric draws nothing: the device fetches the page here to show its links. */
        private List<String[]> links(String url) {
            // A page already fetched returns the cached list without being fetched again.
            if (url == null || url.equals(page)) return links;
            page = url;
            links.clear();
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // The \A delimiter reads the whole page as one token; each anchor gives its href
                // and its inner text with any tags removed.
                Matcher m = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(in.useDelimiter("\\A").next());
                while (m.find()) links.add(new String[]{m.group(1).replace("&amp;", "&"), m.group(2).replaceAll("<[^>]*>", "").trim()});
            } catch (Exception e) {
                // A failed fetch becomes a single entry with an empty href, so print shows why no
                // links appeared.
                links.add(new String[]{"", "(page not loaded: " + e + ")"});
            }
            return links;
        }

        private void touch(String target, boolean longPress) throws Exception {
            View root = (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
            TabHost th = (TabHost) top().findViewById(android.R.id.tabhost);
            // Without a dialog, a tab tag is matched before anything else on the screen.
            if (dialog() == null && th != null && tabs(th).contains(target)) { th.getTabWidget().getChildTabViewAt(tabs(th).indexOf(target)).performClick(); return; }
            WebView web = dialog() == null ? (WebView) find(root, "", WebView.class) : null;
            for (String[] l : web != null && web.isShown() ? links(web.getUrl()) : new ArrayList<String[]>())
                if (l[1].equalsIgnoreCase(target)) {
                    // The page's client may handle the link itself; when it does not, the web view
                    // loads it.
                    if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, l[0])) web.loadUrl(l[0]);
                    return;
                }
            // Then list rows are tried, and after them any view matched by id, text or hint.
            if (rowTouch(root, target, longPress)) return;
            View v = find(root, target, View.class);
            if (v == null) throw new IllegalArgumentException("nothing on screen named " + target);
            while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            if (longPress) v.performLongClick(); else v.performClick();
        }

        private boolean rowTouch(View v, String target, boolean longPress) {
            if (v.getVisibility() != View.VISIBLE) return false;
            ListAdapter ad = v instanceof AbsListView ? ((AbsListView) v).getAdapter() : null;
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                AbsListView list = (AbsListView) v;
                View row = ad.getView(i, null, list);
                // A row matches when any of its texts contains the target, or when the target is
                // its index, as in "row 3".
                if (!texts(row).contains(target) && !target.equals("row " + i)) continue;
                View sw = find(row, "", CompoundButton.class); // a row's switch, if it takes the tap and is not a button of its own
                // A long press reaches only the list's item long-click listener; with no listener
                // nothing happens, yet the row still counts as handled.
                if (!longPress && sw != null && sw.isClickable() && !sw.hasOnClickListeners()) sw.performClick();
                else if (!longPress) list.performItemClick(row, i, ad.getItemId(i));
                else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, i, ad.getItemId(i));
                return true;
            }
            // Lists nested deeper in the tree are searched in child order.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (rowTouch(((ViewGroup) v).getChildAt(i), target, longPress)) return true;
            return false;
        }

        private View find(String target, Class<?> kind) {
            // An open dialog is searched first, then the top screen's window.
            View v = dialog() != null ? find(dialog().getWindow().getDecorView(), target, kind) : null;
            return v != null ? v : find(top().getWindow().getDecorView(), target, kind);
        }

        private View find(View v, String target, Class<?> kind) {
            if (v.getVisibility() != View.VISIBLE) return null;
            // A view matches when it is of the given kind and the target is empty, equals its id
            // name, or equals its trimmed text or its hint, ignoring case.
            if (kind.isInstance(v) && (target.isEmpty() || target.equals(id(v)) || (v instanceof TextView && (((TextView) v).getText().toString().trim().equalsIgnoreCase(target)
                    || String.valueOf(((TextView) v).getHint()).equalsIgnoreCase(target))))) return v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), target, kind);
                if (f != null) return f;
            }
            return null;
        }
    }
}
