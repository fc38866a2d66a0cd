package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import my.yes.devicemanager.activity.FirmwareUpgrade;
import my.yes.devicemanager.activity.LoginErrorDlg;
import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.activity.RouterLoginActivity;
import my.yes.devicemanager.activity.SelectYesDevicesActivity;
import my.yes.devicemanager.activity.WifiListActivity;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import router.StandInRouter;

/** First run, connecting, logging in, the saved login, losing the router, exit. */
public class ConnectLoginTest extends RouterCase {

    /**
     * Reads the view in the current activity; throws NullPointerException if that activity has no
     * view with this id.
     */
    private boolean shown(int id) {
        return d.current().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstRunStoresDeviceAndShowsItsGuide() throws Exception {
        d.wifi(null, null);                           // the phone's Wi-Fi off, its network gone with it
        d.launch();
        d.waitFor(SelectYesDevicesActivity.class, 3000);
        d.tap("layout_other_yes_devices");
        // The WiMAX info opens in a dialog whose text must be in the screen dump, and btn_gotit
        // must close it.
        assertTrue(d.describe(), d.describe().contains(d.app.getString(R.string.layout_wimax_info)));
        d.tap("btn_gotit");
        assertEquals(null, d.dialog());
        d.tap("layout_zoom_4g");
        d.waitFor(WifiListActivity.class, 3000);
        // Choosing a device stores its model under firstTimeSelectedDeviceType before the Wi-Fi
        // guide opens.
        assertEquals("zoom", SharedPreferencesTool.readStrConfig("firstTimeSelectedDeviceType", d.app));
        // The guide's second step must carry the Zoom wording, chosen from the stored model.
        String step2 = ((TextView) d.current().findViewById(R.id.txt_wifilist_connect_step_2)).getText().toString();
        assertEquals(d.app.getText(R.string.zoom_connect_step_2).toString(), step2);
        // Wi-Fi is off: the guide says so.
        assertTrue(shown(R.id.layout_no_wifi_found));
    }

    @Test
    public void firstRunLogsInWithTheRoutersPassword() throws Exception {
        RouterLoginActivity login = firstRunToLogin("huddle", false);
        // The user name field comes prefilled with admin.
        assertEquals("admin", ((TextView) login.findViewById(R.id.edt_user_name)).getText().toString());
        d.tap("btn_log_in");
        // An empty password is refused with the pass_input_warning toast.
        assertEquals(d.app.getString(R.string.pass_input_warning), d.toast());
        d.type("edt_login_password", "wrong99");
        d.tap("btn_log_in");
        d.run(2000);
        // A wrong password ends in LoginErrorDlg within the 2 s run, and the password field is
        // emptied for the next try.
        assertTrue(d.dialog() instanceof LoginErrorDlg);
        assertEquals("", ((TextView) login.findViewById(R.id.edt_login_password)).getText().toString());
        d.tap("btn_ok");
        d.type("edt_login_password", "secret9");
        d.tap("btn_log_in");
        d.waitFor(MainTabActivity.class, 15000);
        assertEquals("secret9", CommonMethods.getRouterPassword(d.app));
        assertTrue(router.getRequests().contains("GET check_firmware_upgrade 200"));
        d.run(3000);
        assertTrue(d.describe(), d.describe().contains(StandInRouter.SSID));
    }

    @Test
    public void aLoginAnsweredWhileTheAppIsAwayShowsItsErrorOnReturn() throws Exception {
        firstRunToLogin("huddle", false);
        d.type("edt_login_password", "wrong99");
        // press sends the login without waiting, so the router answers while the app is away; the
        // error dialog must still show once the app returns.
        d.press("btn_log_in");
        d.leaveApp();
        d.run(2000);
        d.returnToApp();
        assertTrue(d.describe(), d.dialog() instanceof LoginErrorDlg);
    }

    /** First run on a router ("huddle" or "zoom") whose password is secret9: the device chosen, up to the login. */
    private RouterLoginActivity firstRunToLogin(String model, boolean firmwareUpdate) throws Exception {
        // Fresh options on each call, so only model, password and firmwareUpdate differ from the
        // defaults.
        StandInRouter.Options o = new StandInRouter.Options();
        o.model = model;
        o.password = "secret9";
        o.firmwareUpdate = firmwareUpdate;
        startRouter(o);
        d.launch();
        d.waitFor(SelectYesDevicesActivity.class, 3000);
        // The layout id is built from the model, so zoom gives layout_zoom_4g.
        d.tap("layout_" + model + "_4g");
        // Returns the login activity so the caller can read its fields.
        return d.waitFor(RouterLoginActivity.class, 15000);
    }

    /** First run on a Zoom whose password is not the default: the device chosen, the password typed. */
    private void typedLoginOnZoom(boolean firmwareUpdate) throws Exception {
        // The wait for the next screen is left to the caller, since it depends on firmwareUpdate.
        firstRunToLogin("zoom", firmwareUpdate);
        d.type("edt_login_password", "secret9");
        d.tap("btn_log_in");
    }

    @Test
    public void typedLoginOnZoomOpensTheZoomDashboard() throws Exception {
        typedLoginOnZoom(false);
        d.waitFor(MainTabActivity.class, 15000);
        d.run(3000);
        // Both the Zoom model name and the See All button must be on the dashboard.
        assertTrue(d.describe(), d.describe().contains("Zoom 4G LTE") && d.describe().contains("See All"));
    }

    @Test
    public void typedLoginOnZoomTitlesTheFirmwareNoticeForZoom() throws Exception {
        typedLoginOnZoom(true);
        // With firmwareUpdate set, the login leads to FirmwareUpgrade, whose title must be the
        // Zoom one.
        d.waitFor(FirmwareUpgrade.class, 15000);
        assertTrue(d.describe(), d.describe().contains(d.app.getString(R.string.firmupdate_tittle_zoom)));
    }

    @Test
    public void savedLoginOpensMainTabsAndBackTwiceExits() throws Exception {
        startRouter("huddle");
        savedLogin("huddle", "admin");
        MainTabActivity main = openMainTabs();
        d.run(4000);
        assertTrue(d.describe(), d.describe().contains("Test-Laptop"));
        d.back();
        // The first back only warns with the press_exit toast and keeps the activity; the second
        // finishes it.
        assertEquals(d.app.getString(R.string.press_exit), d.toast());
        assertTrue(!main.isFinishing());
        d.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void routerGoneOrWifiChangedReturnsToGuide() throws Exception {
        startRouter("huddle");
        savedLogin("huddle", "admin");
        openMainTabs();
        router.stop();
        // With the router stopped, a connectivity broadcast must send the app to the guide with
        // the disconnect toast.
        d.connectivityChanged();
        d.waitFor(WifiListActivity.class, 15000);
        assertEquals(d.app.getString(R.string.yes_device_disconnect), d.toast());

        // The router back: the guide finds it again.
        router.start();
        d.connectivityChanged();
        d.waitFor(MainTabActivity.class, 15000);
        d.run(4000);
        // Another SSID with the router's BSSID; the app sees the change on this pause and resume
        // and returns to the guide.
        d.joinWifi("Another-Net", AppDriver.ROUTER_BSSID);
        d.pauseResume();
        d.waitFor(WifiListActivity.class, 5000);
    }

    @Test
    public void aWifiThatNeverComesUpClosesTheWaitDialog() throws Exception {
        d.wifi(null, null);
        d.launch();
        d.waitFor(SelectYesDevicesActivity.class, 3000);
        d.tap("layout_huddle_4g");
        d.waitFor(WifiListActivity.class, 3000);
        // Just after a Wi-Fi connect (its check countdown running), the phone's Wi-Fi says it is
        // connecting, but never becomes the active network.
        CommonMethods.setCheckMifiTimeout(1);
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports Wi-Fi as CONNECTING and available but not connected, so it never
        // becomes the active network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        d.connectivityChanged();
        // The wait dialog must be up right after the broadcast and gone after 10 s.
        assertNotNull(d.describe(), d.dialog());
        d.run(10000);
        assertEquals(d.describe(), null, d.dialog());
    }

    @Test
    public void passwordChangedOnWebAsksForLogin() throws Exception {
        startRouter("huddle");
        savedLogin("huddle", "admin");
        openMainTabs();
        // The router's password changes behind the app; within 15 s a poll with the saved login is
        // refused, the authorization error dialog shows, and its neutral button leads to the
        // login.
        router.setPassword("fromweb1");
        d.run(15000);
        assertNotNull(d.describe(), d.dialog());
        assertTrue(d.describe().contains(d.app.getString(R.string.authrization_error)));
        d.tap("btn_neutral");
        d.waitFor(RouterLoginActivity.class, 5000);
    }

    @Test
    public void searchOutcomes() throws Exception {
        // A router page that is not JSON: not one of ours.
        ServerSocket web = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Each connection gets one read of up to 4096 bytes and a fixed 13-byte HTML answer, then
        // is closed; the loop ends when accept throws after web.close().
        Thread t = new Thread(() -> {
            while (!web.isClosed()) {
                try (Socket s = web.accept(); OutputStream out = s.getOutputStream()) {
                    s.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 13\r\nConnection: close\r\n\r\n<html></html>".getBytes());
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.start();
        GlobalVar.HTTPUri = "http://127.0.0.1:" + web.getLocalPort() + "/";
        savedLogin("huddle", "admin");
        d.launch();
        d.waitFor(WifiListActivity.class, 15000);
        d.run(3000);
        assertTrue(d.describe(), shown(R.id.layout_no_yes_device_found));
        // After the not-found page, btn_click_wlan shows the steps for finding a device.
        d.tap("btn_click_wlan");
        assertTrue(shown(R.id.layout_steps_find_yes_device));

        // The same from a WiMAX device's Wi-Fi shows the WiMAX page.
        d.joinWifi(StandInRouter.SSID, "00:1e:31:00:00:01");
        // Joining with this BSSID and a connectivity broadcast makes the app search again, and the
        // 8 s run must end on the WiMAX page.
        d.connectivityChanged();
        d.run(8000);
        assertTrue(d.describe(), shown(R.id.layout_wimax_device_found));
        // Closing the server leaves the next search with no answer; the 20 s run covers its
        // retries before the not-found page.
        web.close();

        // No answer at all: retried, then not found.
        d.joinWifi(StandInRouter.SSID, AppDriver.ROUTER_BSSID);
        d.connectivityChanged();
        d.run(20000);
        assertTrue(d.describe(), shown(R.id.layout_no_yes_device_found));
    }
}
