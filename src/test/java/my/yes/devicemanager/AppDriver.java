package my.yes.devicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import my.yes.devicemanager.activity.loadingNewActivity;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's part of a run, as a phone would do it: location permission granted, Wi-Fi joined to the
 * router, the connectivity broadcast, the main looper run while the app's threads work, and the
 * activities the app starts brought up (and the finished ones torn down). Used by AppStart and the tests.
 */
public class AppDriver {

    /** The phone's Wi-Fi connection, one for every WifiManager of the app. */
    @Implements(WifiManager.class)
    public static class PhoneWifi extends ShadowWifiManager {
        static WifiInfo info;

        @Implementation
        protected WifiInfo getConnectionInfo() {
            return info;
        }
    }

    public static final String ROUTER_BSSID = "02:11:22:33:44:55";

    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private ActivityController<? extends Activity> shown;
    private boolean away;
    private Dialog lastDialog;
    private CharSequence lastToast;
    /** Intents for other apps' screens since the screen was last described. */
    private final List<Intent> outside = new ArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();

    /** Grants location and joins the router's Wi-Fi (ssid without quotes). */
    public AppDriver(String ssid) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Storage mounted, as on a phone: the app's log files and the contact-us zip go there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        joinWifi(ssid, ROUTER_BSSID);
        // Sticky on a phone: each receiver that registers for it gets the current state.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void joinWifi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        PhoneWifi.info = info;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** The phone's Wi-Fi joins this network, or with a null ssid is turned off; the phone tells the app. */
    public void wifi(String ssid, String bssid) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(ssid != null);
        if (ssid != null) {
            joinWifi(ssid, bssid);
        } else {
            PhoneWifi.info = ShadowWifiInfo.newInstance();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        connectivityChanged();
    }

    /** The phone's own Wi-Fi MAC, where the app's lookup (LoaclMacManager) keeps what it read: this host has no wlan0. */
    public void phoneMac(String mac) {
        SharedPreferencesTool.writeStrConfig("localMac", mac.toUpperCase(Locale.ROOT), app);
    }

    /** The phone holds this app installed, with a launcher screen. */
    public void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Tells the app, as the phone does, that the connectivity changed. */
    public void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(200);
    }

    /** Opens the launcher screen and lets the app work. */
    public Activity launch() {
        if (shown != null) {
            shown.pause().stop();
            stopped.add(shown);
        }
        shown = Robolectric.buildActivity(loadingNewActivity.class).setup();
        live.add(shown);
        run(1500);
        return current();
    }

    /** The user opens the app again from the launcher: the open screens close and the splash starts. */
    public Activity relaunch() {
        closeAll();
        away = false;
        return launch();
    }

    /** The user taps the newest notification: it goes (if it cancels itself) and its screen comes up. */
    public void tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (newest == null || n.getPostTime() >= newest.getPostTime()) {
                newest = n;
            }
        }
        if (newest == null) {
            throw new IllegalArgumentException("no notification");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(newest.getTag(), newest.getId());
        }
        newest.getNotification().contentIntent.send();
        away = false;
        run(800);
    }

    /**
     * Runs the main looper for about ms milliseconds of real time, its clock moving with it, while
     * the app's threads work; brings up each activity the app starts.
     */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            startPending();
            if (current() != null) {
                frame(current().getWindow().getDecorView());
            }
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null) {
                lastDialog = d;
            }
            CharSequence t = ShadowToast.getTextOfLatestToast();
            if (t != null) {
                lastToast = t;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** What a drawn frame does that this host, which draws none, leaves out: scrolls move on (a tab's page). */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                frame(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs until the shown activity is of the given class, for at most ms. */
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cls.isInstance(current()) && System.currentTimeMillis() < end) {
            run(100);
        }
        return cls.cast(current());
    }

    /**
     * As a phone's activity stack: the shown screen pauses before a started one resumes and stops
     * after it; a finished screen pauses, stops and is destroyed, and the one below it comes back.
     */
    private void startPending() {
        List<ActivityController<? extends Activity>> ended = new ArrayList<>();
        endFinished(ended);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents and other apps' screens are recorded, not launched.
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                outside.add(next);
                continue;
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : live) {
                    c.get().finish();
                }
                endFinished(ended);
            }
            ActivityController<? extends Activity> below = shown;
            if (below != null) {
                below.pause();
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, new Intent(next)).setup();
                live.add(shown);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            if (below != null) {
                below.stop();
                stopped.add(below);
            }
            endFinished(ended);
        }
        ActivityController<? extends Activity> top = live.isEmpty() ? null : live.get(live.size() - 1);
        if (top != null && top != shown && !away) {
            top.restart().resume();
            stopped.remove(top);
            shown = top;
        }
        for (ActivityController<? extends Activity> c : ended) {
            if (!stopped.remove(c)) {
                c.stop();
            }
            c.destroy();
        }
    }

    private void endFinished(List<ActivityController<? extends Activity>> ended) {
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            if (c.get().isFinishing()) {
                live.remove(c);
                if (c == shown) {
                    c.pause();
                    shown = null;
                }
                ended.add(c);
            }
        }
    }

    /** The user leaves the shown screen for a while and comes back to it. */
    public void pauseResume() {
        leaveApp();
        returnToApp();
    }

    /** The phone turned: the shown screen is built again from its saved state. */
    public void rotate() {
        shown.recreate();
        run(300);
    }

    /** Closes every screen still open, as leaving the app does. */
    public void closeAll() {
        for (ActivityController<? extends Activity> c : live) {
            c.get().finish();
        }
        startPending();
    }

    /** Leaves the app with the home button: the shown screen paused and stopped. */
    public void leaveApp() {
        if (shown != null) {
            shown.pause().stop();
            stopped.add(shown);
            shown = null;
        }
        away = true;
        run(100);
    }

    /** Comes back to the app: the screen on top started and resumed again. */
    public void returnToApp() {
        away = false;
        run(100);
    }

    /** The screen on top: the newest activity still running. */
    public Activity current() {
        return live.isEmpty() ? null : live.get(live.size() - 1).get();
    }

    /** The dialog showing now, or null. */
    public Dialog dialog() {
        if (lastDialog == null || !lastDialog.isShowing()) {
            return null;
        }
        Context c = lastDialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && c != current() ? null : lastDialog;
    }

    public String toast() {
        return lastToast == null ? null : lastToast.toString();
    }

    /** The views with this id on the dialog showing, else on the screen. */
    private List<View> views(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            withId(d.getWindow().getDecorView(), id, out);
        }
        if (out.isEmpty() && current() != null) {
            withId(current().getWindow().getDecorView(), id, out);
        }
        return out;
    }

    private static void withId(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                withId(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /**
     * The view VIEW_ID, or for VIEW_ID=TEXT the row of that list that shows TEXT, or the view of that id
     * in the list row that shows TEXT; one in view first (not on a tab's page off the screen).
     */
    private View find(String spec) {
        String[] p = spec.split("=", 2);
        List<View> found = new ArrayList<>();
        for (View v : views(p[0])) {
            if (p.length == 1) {
                found.add(v);
                continue;
            }
            if (v instanceof AdapterView) {
                for (int i = 0; i < ((AdapterView<?>) v).getChildCount(); i++) {
                    if (texts(((AdapterView<?>) v).getChildAt(i)).contains(p[1])) {
                        found.add(((AdapterView<?>) v).getChildAt(i));
                    }
                }
            }
            View row = v;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView && texts(row).contains(p[1])) {
                found.add(v);
            }
        }
        for (View v : found) {
            if (v.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no view " + spec + " on "
                    + (current() == null ? "no screen" : current().getClass().getSimpleName()));
        }
        return found.get(0);
    }

    /** A finger on a view: refused unless it is shown and enabled; a list row opens as its list opens it. */
    public void press(String spec) {
        View v = find(spec);
        if (!v.isShown() || !v.isEnabled()) {
            throw new IllegalArgumentException("refused: " + spec + (v.isShown() ? " is not enabled" : " is not shown"));
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else if (v instanceof CompoundButton) {
            touch(v);
        } else {
            v.performClick();
        }
    }

    public void tap(String spec) {
        press(spec);
        run(800);
    }

    /** A finger down and up on the view, as the touch screen sends them. */
    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A finger pulls this SwipeRefreshLayout down, again while its list scrolls back to the top first. */
    public void refresh(String idName) throws Exception {
        SwipeRefreshLayout v = (SwipeRefreshLayout) find(idName);
        float x = v.getWidth() / 2f;
        for (int pull = 0; pull < 3 && !v.isRefreshing(); pull++) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, 310, 0));
        }
        // This host draws no frames, so the spinner's animation, whose end starts the refresh, is ended here.
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i).getAnimation() != null) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(v.getChildAt(i));
            }
        }
        run(800);
    }

    /** Selects the tab with this title on the shown screen, as tapping it does. */
    public void tab(String title) {
        TabLayout tabs = (TabLayout) find("tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        run(800);
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        run(100);
    }

    /** The back button, for the dialog showing or the screen. */
    public void pressBack() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            current().onBackPressed();
        }
    }

    public void back() {
        pressBack();
        run(800);
    }

    /** The visible texts of the view tree below v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            } else if (v instanceof CompoundButton) {
                out.add(((CompoundButton) v).isChecked() ? "[on]" : "[off]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The screen the app shows: activity, its texts, a dialog's texts, the latest toast, the notifications,
     * and the intents handed to other apps since it was last described.
     */
    public String describe() {
        StringBuilder b = new StringBuilder();
        Activity a = current();
        b.append("[screen] ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            b.append("  texts: ").append(texts(a.getWindow().getDecorView())).append('\n');
        }
        Dialog d = dialog();
        if (d != null) {
            b.append("  dialog: ").append(texts(d.getWindow().getDecorView())).append('\n');
        }
        if (lastToast != null) {
            b.append("  toast: ").append(lastToast).append('\n');
        }
        for (Intent i : outside) {
            b.append("  to another app: ").append(said(i)).append('\n');
        }
        outside.clear();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            b.append("  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" - ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return b.toString();
    }

    /** An intent's action, data and target, and those of the intent it carries (a chooser's). */
    private static String said(Intent i) {
        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return i.getAction() + (i.getData() == null ? "" : " " + i.getData())
                + (i.getComponent() == null ? "" : " " + i.getComponent().flattenToShortString())
                + (inner == null ? "" : " of " + said(inner));
    }
}
