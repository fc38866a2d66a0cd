package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.activity.AboutActivity;
import my.yes.devicemanager.activity.AppUpdateActivity;
import my.yes.devicemanager.activity.FirmwareUpgrade;
import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.activity.RouterLoginActivity;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.AppUpdateManager;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.junit.After;
import org.junit.Test;

import router.StandInRouter;

/** Firmware notice, mandatory app update, hidden admin login, About. */
public class NoticeUpdateAdminAboutTest extends RouterCase {

    private HttpServer updateServer;
    /**
     * The server's handler thread reads this while the test thread replaces it before each check,
     * hence volatile; one server can answer several files in turn.
     */
    private volatile String updateFile;

    /**
     * A router of the given model that reports a firmware update, with a saved login, then a
     * launch and a wait of up to 15 s for the notice. The result can be null, and callers assert
     * against that.
     */
    private FirmwareUpgrade firmwareNotice(String model) throws Exception {
        StandInRouter.Options o = new StandInRouter.Options();
        o.model = model;
        o.firmwareUpdate = true;
        startRouter(o);
        savedLogin(model, "admin");
        d.launch();
        FirmwareUpgrade f = d.waitFor(FirmwareUpgrade.class, 15000);
        d.run(500);
        return f;
    }

    private String text(int res) {
        return d.app.getString(res);
    }

    @Test
    public void firmwareNoticeRestartRebootsRouter() throws Exception {
        assertTrue(d.describe(), firmwareNotice("huddle") != null);
        assertTrue(d.describe(), d.describe().contains(text(R.string.firmupdate_tittle_huddle)));
        d.tap("restart_button_layout");
        d.tap("btn_positive");
        d.run(1000);
        assertEquals(1, router.getLastPowerCommand());
        assertTrue(d.describe(), d.describe().contains(text(R.string.wait_reboot)));
    }

    @Test
    public void firmwareNoticeSkipGoesToMainTabs() throws Exception {
        firmwareNotice("zoom");
        assertTrue(d.describe(), d.describe().contains(text(R.string.firmupdate_tittle_zoom)));
        d.tap("txt_skip");
        assertTrue(d.describe(), d.waitFor(MainTabActivity.class, 10000) != null);
        // Skipping must send no power command at all.
        assertTrue(router.getPowerCommands().isEmpty());
    }

    @Test
    public void firmwareRestartFailureIsToldAndEndsTheWait() throws Exception {
        firmwareNotice("huddle");
        d.tap("restart_button_layout");
        // Stopping the router after the restart dialog opens but before the confirm makes the
        // restart request fail. The app must then show the send-failure toast and close its
        // waiting dialog.
        router.stop();
        d.tap("btn_positive");
        d.run(2000);
        assertEquals(text(R.string.device_manager_sendrequest_fail), d.toast());
        assertNull(d.describe(), d.dialog());
    }

    /** The update server: this file served on loopback, the check's ping on this machine. */
    private void serveUpdateFile(String json) throws Exception {
        // Set on every call, so a server that is already running answers with the new file.
        updateFile = json;
        if (updateServer == null) {
            // Port 0 lets the system pick a free port, which is read back on the line that builds
            // the path; the server is made once per test.
            updateServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
            updateServer.createContext("/andupdate.json", x -> {
                byte[] b = updateFile.getBytes(StandardCharsets.UTF_8);
                // The length sent is the byte count of the UTF-8 encoding, not the string length.
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
            });
            updateServer.start();
            // The app's production update path and its ping program now point at this machine.
            GlobalVar.ENV_PROD_PATH = "http://127.0.0.1:" + updateServer.getAddress().getPort() + "/andupdate.json";
            GlobalVar.PING_PROGRAM = "ping";
        }
    }

    @After
    public void stopUpdateServer() {
        // Null when the test never served a file.
        if (updateServer != null) {
            updateServer.stop(0);
        }
    }

    private static String sample() throws Exception {
        // A relative path, resolved against the working directory of the test run.
        return new String(Files.readAllBytes(Paths.get("stubs/update/andupdate.json")), StandardCharsets.UTF_8);
    }

    /** The action the app's own update check answers with for this file, or "none". */
    private String updateCheck(String json) throws Exception {
        serveUpdateFile(json);
        // Removed before every check, because updateFileRules runs seven checks in one test.
        SharedPreferencesTool.RemoveStrConfig(GlobalVar.MANDATORY_UPDATE_CHECKED_TIMESTAMP, d.app);
        int before = shadowOf(d.app).getBroadcastIntents().size();
        new AppUpdateManager().GetAppMandatoryUpdateStatus(d.app);
        // Polls in 100 ms steps, at most 30 times (about 3 s), until a broadcast beyond the
        // earlier count appears.
        for (int i = 0; i < 30 && shadowOf(d.app).getBroadcastIntents().size() == before; i++) {
            d.run(100);
        }
        List<Intent> sent = shadowOf(d.app).getBroadcastIntents();
        // Unchanged count means no answer. The config-only file, for one, gives "none" after all
        // 30 steps.
        return sent.size() == before ? "none" : sent.get(sent.size() - 1).getAction();
    }

    /**
     * For example, update("1","1.0.0","1.0.1","5") gives
     * {"update":{"mandatory":"1","min_app_version_required":"1.0.0","app_version":"1.0.1","min_os_version":"5","prompt_duration":"12"}}.
     */
    private static String update(String mandatory, String minApp, String app, String minOs) {
        return "{\"update\":{\"mandatory\":\"" + mandatory + "\",\"min_app_version_required\":\"" + minApp
                + "\",\"app_version\":\"" + app + "\",\"min_os_version\":\"" + minOs + "\",\"prompt_duration\":\"12\"}}";
    }

    @Test
    public void mandatoryUpdateOnALaterLaunchOpensStorePage() throws Exception {
        // The sample file as it stands is flagged mandatory, so the launch stops on the update
        // screen.
        serveUpdateFile(sample());
        startRouter("huddle");
        savedLogin("huddle", "admin");
        d.launch();
        AppUpdateActivity a = d.waitFor(AppUpdateActivity.class, 5000);
        assertTrue(d.describe(), a != null);
        a.findViewById(R.id.app_update_btn_update).performClick();
        Intent store = shadowOf(d.app).getNextStartedActivity();
        assertEquals("market://details?id=my.yes.devicemanager", store.getDataString());
    }

    @Test
    public void updateNotMandatoryGoesOnToTheRouterWithTheFilesTimers() throws Exception {
        // The replace needs the exact spacing of the sample's text. Without a match, the file
        // stays mandatory and the wait for the main tabs fails.
        serveUpdateFile(sample().replace("\"mandatory\": \"1\"", "\"mandatory\": \"0\""));
        startRouter("huddle");
        savedLogin("huddle", "admin");
        d.launch();
        assertTrue(d.describe(), d.waitFor(MainTabActivity.class, 15000) != null);
        // Both values come from the served file and are stored on the way to the main tabs.
        assertEquals("20000", SharedPreferencesTool.readStrConfig("get_sim_status_timer", d.app));
        assertEquals("12", SharedPreferencesTool.readStrConfig("check_ydm_update_duration", d.app));
    }

    @Test
    public void updateFileRules() throws Exception {
        String[] files = {
            update("1", "1.0.0", "1.0.1", "5"),  // mandatory
            update("0", "1.0.0", "1.0.1", "5"),  // not flagged
            update("1", "1.1", "2.0", "5"),      // app older than the minimum
            update("1", "1.0.0", "1.0.0", "5"),  // app already at the version
            update("1", "1.0.0", "1.0.1", "99"), // OS too old
            "{\"config\":{\"get_sim_status_timer\":\"700\"}}", // no update object: no answer
            "not json",
        };
        List<String> answers = new ArrayList<>();
        for (String f : files) {
            answers.add(updateCheck(f));
        }
        String yes = GlobalVar.Action_Mandatory_Update, no = GlobalVar.Action_No_Mandatory_Update;
        // Only the first file is answered mandatory. Malformed text still answers not mandatory,
        // while a file without an update object sends no broadcast.
        assertEquals(List.of(yes, no, no, no, no, "none", no), answers);
        // The config-only file gives no answer yet still stores its timer.
        assertEquals("700", SharedPreferencesTool.readStrConfig("get_sim_status_timer", d.app));
    }

    @Test
    public void storePageFallsBackToWebLink() throws Exception {
        AppUpdateActivity a = org.robolectric.Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // With activities checked, starting the market intent fails because nothing resolves it.
        // Only the web intent gets a resolver below, so the click must fall back to it.
        shadowOf(d.app).checkActivities(true); // nothing handles the market link
        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse(GlobalVar.Google_playstore_url + GlobalVar.YDM_pkg_name));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        a.findViewById(R.id.app_update_btn_update).performClick();
        assertEquals(web.getDataString(), shadowOf(d.app).getNextStartedActivity().getDataString());
    }

    private RouterLoginActivity loginScreen() throws Exception {
        startRouter("huddle");
        // The wrong saved password stops the launch on the login screen.
        savedLogin("huddle", "not-the-password");
        d.launch();
        return d.waitFor(RouterLoginActivity.class, 15000);
    }

    /**
     * Each tap is followed by 50 ms of run time.
     */
    private void tapLogo(int times) {
        View logo = d.current().findViewById(R.id.router_login_yes_logo);
        for (int i = 0; i < times; i++) {
            logo.performClick();
            d.run(50);
        }
    }

    @Test
    public void adminLoginOpensOnElevenTapsAndRefusesWrongEntry() throws Exception {
        loginScreen();
        // Eleven taps in a row open the admin dialog.
        tapLogo(11);
        assertTrue(d.describe(), d.dialog() != null);
        // Both a wrong entry and empty fields must be refused with a toast while the settings stay
        // hidden.
        for (String entry : new String[] {"wrong", ""}) {
            d.type("admin_edt_user", entry);
            d.type("admin_edt_password", entry);
            d.tap("admin_btn_login");
            assertEquals(text(R.string.admin_login_refused), d.toast());
            assertEquals(View.GONE, d.dialog().findViewById(R.id.admin_layout_settings).getVisibility());
        }
        // After the refusals both admin settings still read back as empty strings.
        assertEquals("", SharedPreferencesTool.readStrConfig(GlobalVar.ENV_PATH_SELECTED, d.app));
        assertEquals("", SharedPreferencesTool.readStrConfig(GlobalVar.ADVANCE_LOGS, d.app));
    }

    @Test
    public void adminLogoCountRestartsAfterAPause() throws Exception {
        loginScreen();
        // Ten taps, a 2.5 s pause, then one more: the eleventh tap comes late, so no dialog opens.
        tapLogo(10);
        d.run(2500);
        tapLogo(1);
        assertNull(d.describe(), d.dialog());
    }

    @Test
    public void aboutShowsVersionsAndUpReturns() throws Exception {
        startRouter("huddle");
        savedLogin("huddle", "admin");
        MainTabActivity main = openMainTabs();
        // Reaching the main tabs has already made one firmware check, which the router answered
        // with 200.
        assertTrue(router.getRequests().contains("GET check_firmware_upgrade 200"));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        d.run(3500);
        d.tap("setting_about");
        AboutActivity about = (AboutActivity) d.current();
        String screen = d.describe();
        assertTrue(screen, screen.contains(text(R.string.version_str) + "1.0.0"));
        assertTrue(screen, screen.contains("1.0.0-standin"));
        // android.R.id.home is the Up item, and it must return to the same MainTabActivity
        // instance.
        shadowOf(about).clickMenuItem(android.R.id.home);
        d.run(800);
        assertEquals(main, d.current());
    }
}
