package com.velsavia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import com.android.vending.billing.BillingStandIn;
import com.onesignal.OneSignal;
import com.velsavia.backend.BackendServer;

/**
 * The host's part of Robolectric as the app's host (PAUSED looper): starts activities and keeps a back stack,
 * runs the main looper while background work finishes, launches what the app starts (results go back), pops
 * finished activities, binds the billing stand-in and starts the backend stand-in. Used by tests and AppLauncher.
 */
public class Host {
    /**
     * Package prefix used by activityClass to turn a simple name into a class in the activity
     * package.
     */
    public static final String PKG = "com.velsavia";
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** One back-stack entry: the activity, the intent it got, and whom a result goes to. */
    public static class Entry {
        public final ActivityController<? extends Activity> ctl;
        public final Intent intent;
        /**
         * Negative (-1) for a plain start; remove only delivers a result when this is zero or more
         * and the parent is still on the stack.
         */
        final int requestCode;
        /**
         * The entry that was on top when this one was launched; null for the first entry or after
         * a cleared task.
         */
        final Entry parent;
        /**
         * resumed starts true because launch runs setup, which takes the activity to resumed; both
         * flags let the lifecycle helpers skip calls that already happened.
         */
        boolean resumed = true, stopped;
        Entry(ActivityController<? extends Activity> ctl, Intent intent, int requestCode, Entry parent) {
            this.ctl = ctl; this.intent = intent; this.requestCode = requestCode; this.parent = parent;
        }
        public Activity activity() { return ctl.get(); }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();   // last = top
    /**
     * Threads alive when the constructor finished; backgroundBusy ignores them, so only threads
     * started later count as pending work.
     */
    private final Set<Thread> baseline = new HashSet<>();
    /**
     * Intent-sender requests already answered by purchaseScreen; the shadow keeps reporting the
     * last request, so without this set one request would be cancelled again on every later
     * purchase screen.
     */
    private final Set<Object> answered = new HashSet<>();
    /** Intents for outside apps (market, mail, share...) that the app started, oldest first; not opened. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * quietMs is how long the looper, follow and background threads must stay idle before run
     * returns; maxIdleMs caps the wait past the minimum, so an app with a repeating timer still
     * returns at most 15 s after it.
     */
    public long quietMs = 300, maxIdleMs = 15000;
    /**
     * Toast count at the last texts call, so each new toast is reported once.
     */
    private int toastsSeen;
    /** The previous test's host: its activities are destroyed, so that their timers (e.g. a profile's comment reload) stop. */
    private static Host last;

    /**
     * Order matters: the backend and billing start before the thread snapshot, so their own
     * threads land in the baseline and are not mistaken for app work.
     */
    public Host() {
        if (last != null) last.destroyAll();
        last = this;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes an active, connected Wi-Fi network so the app's connectivity checks pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startBackend();
        bindBilling();
        baseline.addAll(Thread.getAllStackTraces().keySet());
        toastsSeen = ShadowToast.shownToastCount();
    }

    /**
     * Destroys top down; a failure in one activity's teardown is swallowed so the rest still stop,
     * then the stack is emptied.
     */
    private void destroyAll() {
        for (int k = stack.size() - 1; k >= 0; k--)
            try { destroy(stack.get(k)); } catch (RuntimeException ignored) { }
        stack.clear();
    }

    /** Starts the backend stand-in (once per JVM: it listens on fixed ports). */
    static synchronized void startBackend() {
        // A system property is shared by the whole JVM, while this class's statics belong to one
        // class loader, so the property is what tells a second sandbox that the server is already
        // up.
        if (System.getProperty("velsavia.backend") != null) return;   // another sandbox's class loader started it
        try {
            BackendServer.start();
        } catch (IllegalStateException e) {
            // Walks the cause chain for a BindException; any other start failure is rethrown.
            Throwable c = e;
            while (c != null && !(c instanceof java.net.BindException)) c = c.getCause();
            if (c == null) throw e;
            System.out.println("[host] WARNING: 127.0.0.1:80/443 already taken; using the backend stand-in already running there");
        }
        // Set even after a bind failure, because a server already answers on those ports.
        System.setProperty("velsavia.backend", "started");
    }

    /** Answers the app's bindService(InAppBillingService.BIND) with the billing stand-in's Binder. */
    void bindBilling() {
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new BillingStandIn(app));
    }

    // ---- starting and the back stack ----

    /** The MAIN/LAUNCHER activity from the manifest, then idle. */
    public Activity launchApp() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts cls with extras given as key, value pairs, on top of the stack; then idle. */
    public Activity start(Class<? extends Activity> cls, Object... keyValues) {
        // Reads the varargs as pairs; a trailing key without a value is dropped, and a non-String
        // key throws ClassCastException. Example: start(X.class, "id", 5, "name", "a") puts
        // Integer 5 and String "a".
        Intent i = new Intent(app, cls);
        for (int k = 0; k + 1 < keyValues.length; k += 2) putExtra(i, (String) keyValues[k], keyValues[k + 1]);
        return start(i);
    }

    public Activity start(Intent intent) {
        // Passes -1 as the request code, so the new activity owes no result to the one below.
        launch(intent, -1, top());
        idle();
        // Returns whatever is on top after idling, which may differ from the started class if it
        // finished or started another screen.
        return current();
    }

    static void putExtra(Intent i, String key, Object v) {
        // Boxed types come before the Serializable test because they are Serializable too and
        // would lose their typed extra; a null value matches no branch and is stored as the string
        // "null".
        if (v instanceof Integer) i.putExtra(key, (Integer) v);
        else if (v instanceof Long) i.putExtra(key, (Long) v);
        else if (v instanceof Boolean) i.putExtra(key, (Boolean) v);
        else if (v instanceof Double) i.putExtra(key, (Double) v);
        else if (v instanceof java.io.Serializable) i.putExtra(key, (java.io.Serializable) v);
        else i.putExtra(key, String.valueOf(v));
    }

    /** Resolves a class name: full, or simple in com.velsavia.activity, or any manifest activity ending so. */
    public Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        // Candidates in order: the name as given, then the activity package plus the name, then
        // each manifest activity ending in "." plus the name; the first that loads wins. Example:
        // "Main" tries "Main", then "com.velsavia.activity.Main".
        List<String> tries = new ArrayList<>(List.of(name, PKG + ".activity." + name));
        try {
            for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities)
                if (ai.name.endsWith("." + name)) tries.add(ai.name);
        } catch (PackageManager.NameNotFoundException ignored) { }
        for (String n : tries)
            try { return Class.forName(n).asSubclass(Activity.class); } catch (ClassNotFoundException ignored) { }
        throw new ClassNotFoundException(name);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode, Entry parent) {
        // An implicit intent is resolved and used only when the match belongs to this app; other
        // apps' screens fall through to the cases below.
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName))
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls = null;
        // Any load or cast failure leaves cls null, so the intent is handled as an outside screen.
        if (c != null) try { cls = Class.forName(c.getClassName()).asSubclass(Activity.class); } catch (Exception ignored) { }
        if (cls == null && BillingStandIn.PURCHASE_SCREEN_ACTION.equals(intent.getAction())) {
            purchaseScreen(intent);
            return;
        }
        // Only answered for a start for result with a parent, since the result has nowhere to go
        // otherwise.
        if (cls == null && "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(intent.getAction()) && requestCode >= 0 && parent != null) {
            // Play services' account chooser: closes at once with OK; the Auth stand-in reads its account
            System.out.println("[host] Google sign-in screen: OK, result to " + parent.activity().getClass().getSimpleName());
            shadowOf(parent.activity()).receiveResult(intent, Activity.RESULT_OK, new Intent());
            return;
        }
        // Everything else is recorded in outside and not opened, so tests can inspect where the
        // app tried to go.
        if (cls == null) {
            System.out.println("[host] outside the app (not opened): " + intent + describeExtras(intent));
            outside.add(intent);
            return;
        }
        int flags = intent.getFlags();
        // CLEAR_TASK counts only together with NEW_TASK; the whole stack is removed without
        // resuming anything, and the new entry gets no parent, so no result goes back.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) remove(stack.size() - 1, false);
            parent = null;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Finds the topmost entry of the target class; with no match the intent falls through
            // to a normal start.
            int at = -1;
            for (int k = stack.size() - 1; k >= 0 && at < 0; k--) if (stack.get(k).activity().getClass() == cls) at = k;
            if (at >= 0) {
                while (stack.size() > at + 1) remove(stack.size() - 1, false);
                Entry e = stack.get(at);
                // With SINGLE_TOP the existing instance is kept and gets onNewIntent between pause
                // and resume.
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    System.out.println("[host] new intent to " + cls.getName());
                    pause(e);
                    e.ctl.newIntent(intent);
                    resume(e);
                    return;
                }
                // Otherwise that instance finishes too and a fresh one is created above the new
                // top. Example: stack A, B, C with CLEAR_TOP for B removes C and B, then starts a
                // new B whose parent is A.
                remove(at, false);
                parent = top();
            }
        }
        // REORDER_TO_FRONT is ignored when CLEAR_TOP is set; it moves the topmost non-finishing
        // instance to the top instead of creating one, and the old top stops only after the moved
        // entry resumes.
        if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            for (int k = stack.size() - 1; k >= 0; k--) {
                Entry e = stack.get(k);
                if (e.activity().getClass() != cls || e.activity().isFinishing()) continue;
                Entry was = top();
                System.out.println("[host] bring to front " + cls.getName() + describeExtras(intent));
                if (was != e) { pause(was); stack.remove(k); stack.add(e); }
                pause(e);
                // Restarts before the new intent so a stopped activity passes through
                // onRestart/onStart first.
                if (e.stopped) { e.ctl.restart(); e.stopped = false; }
                e.ctl.newIntent(intent);
                resume(e);
                if (was != e) stop(was);
                return;
            }
        }
        // Normal start: the old top pauses, the new activity is set up, then the old top stops,
        // the order a device uses.
        Entry below = top();
        if (popup() != null) popup().dismiss();   // the new screen covers it
        if (below != null) pause(below);
        System.out.println("[host] start " + cls.getName() + describeExtras(intent)
                + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        Entry e = new Entry(ctl, intent, requestCode, parent);
        stack.add(e);
        // setup drives the activity to resumed and visible, matching Entry.resumed being true.
        ctl.setup();
        if (below != null) stop(below);
    }

    /** Play's purchase screen (the billing stand-in's BUY_INTENT): the buyer always cancels. */
    private void purchaseScreen(Intent intent) {
        // Scans from the top for an activity whose latest intent-sender request is still
        // unanswered; the answered set gives each request exactly one cancel.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Activity a = stack.get(k).activity();
            ShadowActivity.IntentSenderRequest req = shadowOf(a).getLastIntentSenderRequest();
            if (req == null || !answered.add(req)) continue;
            System.out.println("[host] purchase screen" + describeExtras(intent) + ": cancelled, result to "
                    + a.getClass().getSimpleName() + " (request " + req.requestCode + ")");
            shadowOf(a).callOnActivityResult(req.requestCode, Activity.RESULT_CANCELED, BillingStandIn.purchaseScreenResult());
            return;
        }
        System.out.println("[host] purchase screen opened with no request to answer: " + intent);
    }

    static String describeExtras(Intent i) {
        // Builds " {k=v, ...}", or "" with no extras; the length check skips the comma only before
        // the first pair, since " {" is two chars. Example: extras id=5 and name=a give " {id=5,
        // name=a}" in key-set order.
        if (i.getExtras() == null || i.getExtras().isEmpty()) return "";
        StringBuilder sb = new StringBuilder(" {");
        for (String k : i.getExtras().keySet()) sb.append(sb.length() > 2 ? ", " : "").append(k).append('=').append(i.getExtras().get(k));
        return sb.append('}').toString();
    }

    private Entry top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

    /** Takes entry k off the stack: a new top resumes and gets the result it asked for (before onResume). */
    private void remove(int k, boolean resumeBelow) {
        Entry e = stack.remove(k);
        Activity a = e.activity();
        System.out.println("[host] finish " + a.getClass().getName());
        pause(e);
        // Resumes the entry below only when the removed entry was the top and the caller asks; a
        // finishing entry below stays paused because follow removes it next.
        Entry t = resumeBelow && k == stack.size() ? top() : null;
        if (t != null && t.activity().isFinishing()) t = null;
        // Restarting before the result puts onActivityResult after onRestart/onStart and before
        // onResume, as on a device.
        if (t != null && t.stopped) { t.ctl.restart(); t.stopped = false; }
        // The result carries the child's original intent and whatever result code and data it set;
        // a parent already gone, for example after a cleared task, gets nothing.
        if (e.requestCode >= 0 && e.parent != null && stack.contains(e.parent))
            shadowOf(e.parent.activity()).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        if (t != null) resume(t);
        // Destroys the removed activity only after the new top has resumed.
        destroy(e);
    }

    /**
     * Each helper first runs the earlier steps it needs, and the flags make repeated calls no-ops:
     * destroy on a resumed entry pauses, stops, then destroys; resume on a stopped one restarts
     * first.
     */
    private static void pause(Entry e) { if (e.resumed) { e.ctl.pause(); e.resumed = false; } }
    private static void stop(Entry e) { pause(e); if (!e.stopped) { e.ctl.stop(); e.stopped = true; } }
    private static void destroy(Entry e) { stop(e); if (!e.activity().isDestroyed()) e.ctl.destroy(); }
    private static void resume(Entry e) {
        if (e.stopped) { e.ctl.restart(); e.stopped = false; }
        if (!e.resumed) { e.ctl.resume(); e.resumed = true; }
    }

    /** Launches every activity the app started (results go back), pops finished ones; true if anything changed. */
    public boolean follow() {
        boolean did = false;
        IntentForResult r;
        while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) {
            // The app's start is also recorded in the plain started-activities list; popping it
            // here keeps that list in step so it does not fill with starts already handled.
            shadowOf(app).getNextStartedActivity();   // the same start, kept in the other list
            // The parent is the top at that moment, which can be an activity launched earlier in
            // this same loop when the app started several.
            launch(r.intent, r.requestCode, top());
            did = true;
        }
        // Walks from the top so removing a finishing top resumes the entry below and hands it the
        // result; a finishing entry lower down is removed without resuming anything.
        for (int k = stack.size() - 1; k >= 0; k--)
            if (k < stack.size() && stack.get(k).activity().isFinishing()) { remove(k, true); did = true; }
        return did;
    }

    // ---- running ----

    /** Runs the main looper (its clock following real time) and follows, until nothing happened for quietMs. */
    public void idle() { run(0); }

    /** Lets seconds pass (timers fire as on a device), then idle. */
    public void waitFor(double seconds) { run((long) (seconds * 1000)); }

    private void run(long atLeastMs) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each pass advances the paused looper by the real milliseconds since the previous pass,
        // so timers fire on wall-clock time.
        long start = System.currentTimeMillis(), last = start, quietSince = start;
        while (true) {
            long t = System.currentTimeMillis();
            boolean busy = !main.isIdle();
            main.idleFor(Duration.ofMillis(t - last));
            last = t;
            // Non-short-circuit | so the scroll step runs even when follow already changed
            // something.
            if (follow() | scrollFrame()) busy = true;
            if (busy || backgroundBusy()) quietSince = t;
            // Returns no earlier than atLeastMs, then once quiet for quietMs or maxIdleMs past the
            // minimum. Example: waitFor(2) with defaults returns after 2000 ms plus 300 quiet ms,
            // and at the latest after about 17000 ms.
            if (t - start >= atLeastMs && (t - quietSince >= quietMs || t - start >= atLeastMs + maxIdleMs)) break;
            // The 50 ms sleep gives background threads time to finish; an interrupt restores the
            // flag and ends the run early.
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    /** The scrolling part of a drawn frame, which nothing runs here: pagers and scroll views move on; true if one moved. */
    private boolean scrollFrame() {
        boolean moved = current() != null && scrollFrame(current().getWindow().getDecorView());
        for (Dialog d : dialogs()) if (d.getWindow() != null) moved |= scrollFrame(d.getWindow().getDecorView());
        return moved;
    }

    private static boolean scrollFrame(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        // computeScroll lets a Scroller-driven view advance its offset; comparing before and after
        // tells whether it moved, and children are visited even when the parent moved, while
        // invisible subtrees are skipped.
        int x = v.getScrollX(), y = v.getScrollY();
        v.computeScroll();
        boolean moved = x != v.getScrollX() || y != v.getScrollY();
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) moved |= scrollFrame(((ViewGroup) v).getChildAt(k));
        return moved;
    }

    /** AsyncTask work, or any thread started since the host began that is running (e.g. an HTTP call). */
    private boolean backgroundBusy() {
        // An active worker in the AsyncTask pool counts as busy.
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) return true;
        for (Thread th : Thread.getAllStackTraces().keySet()) {
            // Baseline threads, this thread, and threads blocked, waiting or sleeping do not
            // count.
            if (baseline.contains(th) || th == Thread.currentThread() || th.getState() != Thread.State.RUNNABLE) continue;
            StackTraceElement[] st = th.getStackTrace();
            if (st.length == 0) continue;
            String top = st[0].getClassName() + "." + st[0].getMethodName();
            // A thread whose top frame is polling, selecting or accepting is waiting on sockets
            // while reported RUNNABLE, and reference-queue threads are runtime housekeeping, so
            // neither counts as work.
            if (top.contains("EPoll") || top.contains("Selector") || top.contains("accept") || top.contains("KQueue")
                    || top.contains("socketAccept") || top.startsWith("java.lang.ref.")) continue;
            return true;
        }
        return false;
    }

    // ---- what is on screen ----

    public Activity current() { Entry t = top(); return t == null ? null : t.activity(); }

    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        // Also fails with "found null" when the stack is empty.
        if (!cls.isInstance(a)) throw new AssertionError("expected " + cls.getName() + " on top, found " + a);
        return cls.cast(a);
    }

    public List<Activity> stack() {
        List<Activity> l = new ArrayList<>();
        for (Entry e : stack) l.add(e.activity());
        return l;
    }

    /** The showing dialogs of the current activity (or of no activity), latest last. */
    public List<Dialog> dialogs() {
        List<Dialog> l = new ArrayList<>();
        // The shadow's list can hold dismissed dialogs and repeats, so only showing ones are kept
        // once each, and only those owned by the current activity or by no activity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = activityOf(d.getContext());
            if (d.isShowing() && !l.contains(d) && (owner == null || owner == current())) l.add(d);
        }
        return l;
    }

    static Activity activityOf(Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * The last shown dialog is treated as the one on top.
     */
    public Dialog dialog() { List<Dialog> l = dialogs(); return l.isEmpty() ? null : l.get(l.size() - 1); }

    public PopupMenu popup() {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        return p != null && shadowOf(p).isShowing() ? p : null;
    }

    public String lastToast() { return ShadowToast.getTextOfLatestToast(); }

    /** Visible texts with their view ids: activity, then showing dialogs, popup menu items, a new toast. */
    public List<String> texts() {
        // Each line is "#id \"text\"" or "\"text\"", indented two spaces inside dialogs, in tree
        // order.
        List<String> out = new ArrayList<>();
        Activity a = current();
        if (a != null) dump(a.getWindow().getDecorView(), out, "");
        for (Dialog d : dialogs()) {
            out.add("[dialog " + d.getClass().getSimpleName() + "]");
            if (d.getWindow() != null) dump(d.getWindow().getDecorView(), out, "  ");
        }
        PopupMenu p = popup();
        if (p != null) {
            out.add("[popup menu]");
            for (int k = 0; k < p.getMenu().size(); k++) out.add("  " + item(p.getMenu().getItem(k)));
        }
        // Reports only the latest toast's text, even if several appeared since the last call.
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.add("[toast] \"" + lastToast() + "\"");
        }
        return out;
    }

    /** True if some visible text (activity, dialogs, popup) contains s. */
    public boolean shows(String s) {
        for (String line : texts()) if (line.contains(s)) return true;
        return false;
    }

    private String item(MenuItem m) { String id = idName(m.getItemId()); return (id != null ? "#" + id + " " : "") + "\"" + m.getTitle() + "\""; }

    /** Visible, and not a page scrolled off sideways (ViewPager pages, tab strips). */
    static boolean onScreen(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        // Views without a parent or not laid out yet count as on screen; otherwise the view must
        // overlap the parent's horizontal scroll window. Example: a parent 1080 wide scrolled to
        // 1080 hides a child spanning 0 to 1080, the first pager page.
        if (!(v.getParent() instanceof ViewGroup) || v.getWidth() == 0) return true;
        ViewGroup g = (ViewGroup) v.getParent();
        return g.getWidth() == 0 || (v.getRight() > g.getScrollX() && v.getLeft() < g.getScrollX() + g.getWidth());
    }

    private void dump(View v, List<String> out, String indent) {
        if (!onScreen(v)) return;
        String id = v.getId() == View.NO_ID ? null : idName(v.getId());
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence s = tv.getText();
            // An empty field shows its hint in brackets; an empty field with an id is still
            // listed, as "", so tests can find it to type into.
            if (s.length() == 0 && v instanceof EditText && tv.getHint() != null) s = "[" + tv.getHint() + "]";
            if (s.length() > 0 || (id != null && v instanceof EditText))
                out.add(indent + (id != null ? "#" + id + " " : "") + "\"" + s + "\"");
        } else if (id != null && (v.isClickable() || v.hasOnClickListeners()) && !(v instanceof ViewGroup)) {
            out.add(indent + "#" + id + " <" + v.getClass().getSimpleName() + ">");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) dump(g.getChildAt(k), out, indent);
        }
    }

    String idName(int id) {
        // Resource ids carry a nonzero package byte in the top eight bits; ids made by
        // View.generateViewId are below that and have no name.
        if (id == View.NO_ID || (id & 0xFF000000) == 0) return null;   // not a resource id
        // A failed lookup yields null rather than an exception.
        try { return app.getResources().getResourceEntryName(id); } catch (RuntimeException e) { return null; }
    }

    /** A visible view by id entry name or text: in the latest dialog first (it is modal), then the activity. */
    public View view(String idOrText) {
        List<Dialog> ds = dialogs();
        // Dialogs are searched latest first, and the activity only when no dialog has a match.
        for (int k = ds.size() - 1; k >= 0; k--) {
            View v = ds.get(k).getWindow() == null ? null : find(ds.get(k).getWindow().getDecorView(), idOrText);
            if (v != null) return v;
        }
        return current() == null ? null : find(current().getWindow().getDecorView(), idOrText);
    }

    View find(View root, String key) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        // Four passes with falling precedence: id entry name, exact trimmed text, case-insensitive
        // text, then case-insensitive substring; each pass covers the whole tree, so an id match
        // anywhere beats any text match. Example: "save" finds the view with id save before a
        // button labelled "Save".
        for (View v : all) if (v.getId() != View.NO_ID && key.equals(idName(v.getId()))) return v;
        for (View v : all) if (v instanceof TextView && key.equals(((TextView) v).getText().toString().trim())) return v;
        for (View v : all) if (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(key.toLowerCase())) return v;
        return null;
    }

    private void collect(View v, List<View> out) {
        // Pre-order collection that skips off-screen subtrees, which fixes the order the passes in
        // find see views.
        if (!onScreen(v)) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    public String text(String id) {
        View v = view(id);
        // Also fails when no view matches, since view returns null then.
        if (!(v instanceof TextView)) throw new AssertionError("no text view '" + id + "'");
        return ((TextView) v).getText().toString();
    }

    // ---- doing things ----

    /** Taps a popup menu item, a view (dialog first, then activity; lists get an item click) or an options menu item. */
    public void tap(String idOrText) {
        if (!tapOnce(idOrText)) throw new AssertionError("nothing to tap named '" + idOrText + "' on " + current());
        idle();
    }

    /**
     * Tries popup menu items first, then views, then the options menu; the popup is dismissed
     * before its listener runs, as a real popup does on a tap.
     */
    private boolean tapOnce(String key) {
        PopupMenu p = popup();
        if (p != null) {
            MenuItem m = findItem(p.getMenu(), key);
            if (m != null) {
                PopupMenu.OnMenuItemClickListener l = shadowOf(p).getOnMenuItemClickListener();
                p.dismiss();
                if (l != null) l.onMenuItemClick(m);
                return true;
            }
        }
        View v = view(key);
        if (v != null) { click(v); return true; }
        Activity a = current();
        if (a == null) return false;
        // Builds a fresh options menu on each tap through onCreateOptionsMenu and
        // onPrepareOptionsMenu, so items reflect the activity's current state.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem m = findItem(menu, key);
        // "home" and "up" fall back to a synthetic android.R.id.home item when the menu has no
        // item by that name.
        if (m == null && (key.equals("home") || key.equals("up"))) m = new RoboMenuItem(android.R.id.home);
        if (m == null) return false;
        // Dispatched as an options-panel selection, which reaches the activity's
        // onOptionsItemSelected.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m);
        return true;
    }

    private MenuItem findItem(Menu menu, String key) {
        for (int k = 0; k < menu.size(); k++) {
            MenuItem m = menu.getItem(k);
            // Matches by id entry name or by trimmed title ignoring case; the first match in menu
            // order wins.
            if (key.equals(idName(m.getItemId())) || (m.getTitle() != null && key.equalsIgnoreCase(m.getTitle().toString().trim()))) return m;
        }
        return null;
    }

    /** Clicks v as a finger would: the nearest clickable view up from it, or the list item it is in. */
    public static void click(View v) {
        for (View n = v; n != null; n = n.getParent() instanceof View ? (View) n.getParent() : null) {
            // A view sitting directly in a list or grid gets an item click with its position and
            // item id instead of a plain click.
            if (n.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) n.getParent();
                int pos = list.getPositionForView(n);
                list.performItemClick(n, pos, list.getItemIdAtPosition(pos));
                return;
            }
            // The root view is skipped when merely clickable, so a tap on a dead area does not
            // land on the whole window; with no match the view itself is clicked.
            if (n.hasOnClickListeners() || (n.isClickable() && n != v.getRootView())) { n.performClick(); return; }
        }
        v.performClick();
    }

    public void type(String id, String text) {
        View v = view(id);
        if (!(v instanceof TextView)) throw new AssertionError("no text field '" + id + "' on " + current());
        ((TextView) v).setText(text);
        idle();
    }

    /** Back: closes a popup menu or a cancelable dialog first, else the activity's onBackPressed. */
    public void back() {
        PopupMenu p = popup();
        Dialog d = dialog();
        // Handles one thing per call: a popup, else the top dialog, which only closes if
        // cancelable, else the activity.
        if (p != null) p.dismiss();
        else if (d != null) d.onBackPressed();
        else if (current() != null) current().onBackPressed();
        idle();
    }

    /** Opens a push notification with this payload (its additional data) through the OneSignal stand-in. */
    public void notify(String json) {
        try {
            if (!OneSignal.openNotification(json)) System.out.println("[host] notification not delivered (unsubscribed)");
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException("not JSON: " + json, e);
        }
        idle();
    }

    // ---- pictures (native graphics only) ----

    /** Draws the current activity and its showing dialogs (dimmed behind) to a PNG file. */
    public void screenshot(File png) throws java.io.IOException {
        Activity a = current();
        // The bitmap is the display size from resources, filled white before anything is drawn.
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(0xFFFFFFFF);
        if (a != null) draw(a.getWindow().getDecorView(), c, w, h, false);
        for (Dialog d : dialogs()) {
            // Each dialog dims everything drawn so far, so with two dialogs the lower one is
            // dimmed twice.
            c.drawColor(0x99000000);
            if (d.getWindow() != null) draw(d.getWindow().getDecorView(), c, w, h, true);
        }
        PopupMenu p = popup();
        if (p != null) {   // popup menus have no window here: list their items in a plain box
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setTextSize(16 * app.getResources().getDisplayMetrics().density);
            // The box spans 45% to 97% of the width from 8% down, each row 2.2 text heights.
            // Example: density 2 gives 32 px text and 70.4 px rows, so three items make a box
            // 211.2 px tall.
            float lh = paint.getTextSize() * 2.2f, x = w * 0.45f, y = h * 0.08f;
            paint.setColor(0xFF9E9E9E);
            c.drawRect(x - 2, y - 2, w * 0.97f + 2, y + lh * p.getMenu().size() + 2, paint);
            paint.setColor(0xFFFAFAFA);
            c.drawRect(x, y, w * 0.97f, y + lh * p.getMenu().size(), paint);
            paint.setColor(0xFF212121);
            for (int k = 0; k < p.getMenu().size(); k++) c.drawText(String.valueOf(p.getMenu().getItem(k).getTitle()), x + lh / 3, y + lh * (k + 0.65f), paint);
        }
        png.getParentFile().mkdirs();
        // PNG is lossless, so the quality argument has no effect.
        try (FileOutputStream fos = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
    }

    private static void draw(View root, Canvas c, int w, int h, boolean centred) {
        // Views never laid out are measured here: the activity exactly at screen size, a dialog at
        // most 90% of the width and the full height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int ws = centred ? View.MeasureSpec.makeMeasureSpec((int) (w * 0.9), View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            int hs = centred ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
            root.measure(ws, hs);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int save = c.save();
        // Centres a dialog. Example: a 972 by 600 dialog on a 1080 by 1920 screen is shifted by 54
        // and 660.
        if (centred) c.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
        // view animations are drawn at the attach info's drawing time, which no frame updates here: draw them "now"
        Object attach = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attach != null) org.robolectric.util.ReflectionHelpers.setField(attach, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(c);
        // Restoring the saved state keeps one dialog's translation from shifting the next layer.
        c.restoreToCount(save);
    }
}
