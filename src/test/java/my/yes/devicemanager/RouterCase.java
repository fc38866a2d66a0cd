package my.yes.devicemanager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Timer;

import my.yes.devicemanager.activity.Foreground;
import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.CommonDevice;
import my.yes.devicemanager.middleControl.HomeDataManager;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.middleControl.SmsManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.SharedPreferencesTool;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import router.StandInRouter;

/**
 * A test against the stand-in router on loopback: the app's statics put back as a new process has
 * them (a sandbox keeps them from test to test), the router started, the phone on its Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.PhoneWifi.class)
public abstract class RouterCase {

    protected StandInRouter router;
    protected AppDriver d;

    @Before
    public void freshProcess() throws Exception {
        Timer t = (Timer) get(Foreground.class, "m_Timer");
        if (t != null) {
            t.cancel();
        }
        set(Foreground.class, "m_Timer", null);
        // The Application's onCreate may have registered it already: one set of callbacks only.
        Foreground f = (Foreground) get(Foreground.class, "instance");
        if (f != null) {
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(f);
        }
        set(Foreground.class, "instance", null);
        set(Foreground.class, "m_sim_status_counter", 0);
        set(CommonMethods.class, "mDeviceManager", null);
        set(CommonMethods.class, "main_context", null);
        set(CommonMethods.class, "m_bShowAuthFailedDigalog", false);
        set(CommonMethods.class, "m_bSimWarningStatus", false);
        set(CommonMethods.class, "m_bHomeScreenLoadingFirstTime", true);
        set(CommonDevice.class, "mInstance", null);
        set(SqliteHelper.class, "instance", null);
        set(MainTabActivity.class, "m_context", null);
        set(MainTabActivity.class, "m_pause_blacklist_timer", false);
        set(NewBlackListManager.class, "sBLManager", null);
        set(HomeDataManager.class, "sHomeDataManager", null);
        set(SmsManager.class, "m_smsManager", null);
        GlobalVar.isMiFi = false;
        GlobalVar.GET_SIM_STAT_TIMER = 20 * GlobalVar.ONE_SEC;
        d = new AppDriver(StandInRouter.SSID);
        Foreground.init(d.app);
    }

    @After
    public void stopAll() {
        if (d != null) {
            d.closeAll();
        }
        if (router != null) {
            router.stop();
        }
    }

    /** Starts the stand-in router ("huddle" or "zoom", its login password) and points the app at it. */
    protected StandInRouter startRouter(StandInRouter.Options o) throws Exception {
        router = new StandInRouter(o);
        router.start();
        GlobalVar.HTTPUri = router.getUrl();
        return router;
    }

    protected StandInRouter startRouter(String model) throws Exception {
        StandInRouter.Options o = new StandInRouter.Options();
        o.model = model;
        return startRouter(o);
    }

    /** Posts a change to the router (apiv1/<agent>) as its own web page would, behind the app's back. */
    protected void web(String agent, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(router.getUrl() + "apiv1/" + agent).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes());
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The state a finished first run leaves: device chosen, version stored, login saved. */
    protected void savedLogin(String model, String password) {
        SharedPreferencesTool.writeStrConfig("firstTimeSelectedDeviceType", model, d.app);
        SharedPreferencesTool.writeStrConfig("old_version", "1", d.app);
        CommonMethods.saveRouterIdentity(d.app, "admin", password);
    }

    /** A later launch with a saved login, up to the main tabs. */
    protected MainTabActivity openMainTabs() {
        d.launch();
        return d.waitFor(MainTabActivity.class, 15000);
    }

    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
