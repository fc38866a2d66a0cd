/*
 * Drives the app's Settings tab against a "huddle" or "zoom" router started in each test, then
 * checks both the screen's texts and dialogs and what the router recorded: Wi-Fi names and
 * passwords, SIM state and PIN, and power commands. Each test starts the router, reaches the tab
 * through settingsTab with a saved admin login, taps a row and runs the app before asserting. The
 * helpers hide repeated steps: refused expects a Wi-Fi warning and dismisses it, openHidden, enter
 * and press drive the SIM rows and dialogs that cannot be tapped, and swapRouter restarts the
 * router on the same port with another SIM state so an open screen meets the change.
 */
package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.net.BindException;
import java.util.List;

import my.yes.devicemanager.data.GlobalVar;

import org.junit.Test;

import router.StandInRouter;

/** Settings tab: Wi-Fi setup, SIM status with its lock and PIN dialogs, reboot and power off. */
public class SettingsDeviceTest extends RouterCase {

    // ------------------------------------------------------------------ jobs

    @Test
    public void wifiSetupShowsTheRouterReadAndSavesWithReboot() throws Exception {
        // settingsTab in this class does not start a router, unlike the helper of the same name in
        // SettingsTabTest, so every test here starts one first.
        startRouter("huddle");
        settingsTab("huddle");
        webWifi(1, "WebNet", "webpass1");             // changed on the router after the app read it
        d.tap("setting_wifisetup");
        d.run(1000);
        // The screen must show the values webWifi just wrote, not those read at login, along with
        // WPA2 as the network's encryption.
        assertTrue(d.describe(), texts().containsAll(List.of("WebNet", "webpass1", "WPA2")));
        View save = d.current().findViewById(R.id.btn_wifi_save);
        // Save starts disabled while nothing differs from what was read, and typing a new name
        // turns it on.
        assertFalse(save.isEnabled());
        d.type("txt_wifi_setup_name", "HomeNet");
        assertTrue(save.isEnabled());
        d.tap("btn_wifi_save");
        // Saving does not send at once: the wifi_change_userpass_alert dialog comes first, and
        // only its positive button confirms.
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.wifi_change_userpass_alert)));
        d.tap("btn_positive");
        d.run(1500);
        assertEquals("HomeNet", router.getWifi(1).get("ssid_name"));
        // The save is followed by power command 1, the value the zoom restart test expects beside
        // wait_reboot, while turning off in powerRowTurnsOffAfterConfirming sends 0.
        assertEquals(1, router.getLastPowerCommand());
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.setting_wait_reboot)));
    }

    @Test
    public void zoomWifiSetupEditsEachBandAndAsksBeforeDiscarding() throws Exception {
        // Zoom has two bands switched by btn_wifi1 and btn_wifi2; the edit made on each band is
        // kept across the switch, and one save sends both.
        startRouter("zoom");
        settingsTab("zoom");
        d.tap("setting_wifisetup");
        d.run(1000);
        d.tap("btn_wifi2");
        // Band 2 starts named StandInRouter.SSID plus "-2", band 1 with the plain SSID.
        assertTrue(d.describe(), texts().contains(StandInRouter.SSID + "-2"));
        d.type("txt_wifi_setup_name", "Net5G");
        d.tap("btn_wifi1");
        assertTrue(d.describe(), texts().contains(StandInRouter.SSID));
        d.type("txt_wifi_setup_password", "newpass11");
        d.tap("btn_wifi_cancel");
        // Cancelling with unsaved edits asks first; the negative answer keeps the screen and both
        // edits, so the save below still carries them.
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.chancel_wifi_change_alert)));
        d.tap("btn_negative");                        // "No": stay
        d.tap("btn_wifi_save");
        d.tap("btn_positive");
        d.run(1500);
        // newpass11 was typed on band 1 and Net5G on band 2, so each landing on its own network
        // shows the edits were kept apart.
        assertEquals("newpass11", router.getWifi(1).get("password"));
        assertEquals("Net5G", router.getWifi(2).get("ssid_name"));
        assertEquals(1, router.getLastPowerCommand());
    }

    @Test
    public void simStatusRefreshesWhileOpenAndItsHiddenDialogsWork() throws Exception {
        // Set before the screen opens, so the SIM refresh it times comes round within the 2000 run
        // after swapRouter below.
        GlobalVar.GET_SIM_STAT_TIMER = 300;
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_simcardstatus");
        d.run(1000);
        assertTrue(d.describe(), texts().containsAll(
                List.of(s(R.string.sim_card_available), s(R.string.sim_card_connected))));
        // Both SIM rows are GONE, which is why openHidden clicks them directly instead of tapping.
        assertEquals(View.GONE, d.current().findViewById(R.id.layout_sim_lock).getVisibility());
        assertEquals(View.GONE, d.current().findViewById(R.id.layout_sim_pin_change).getVisibility());
        openHidden(R.id.toggle_sim_lock);             // the hidden row's switch: lock
        Dialog lock = d.dialog();
        enter(lock, R.id.edt_simlock_pin, "1234");
        press(lock, R.id.btn_simlock_positive);
        // Locking with the correct PIN 1234 leaves SIM state 2; elsewhere 3 means the PUK is
        // wanted and 1 follows a PUK unlock.
        assertEquals(2, router.getSimState());
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.sim_lock_reboot_warning)));
        // btn_neutral closes the reboot warning before the PIN row is opened.
        d.tap("btn_neutral");
        openHidden(R.id.layout_sim_pin_change);       // the hidden PIN row
        d.type("edt_simchange_pin", "1234");
        d.type("edt_new_sim_pin", "4321");
        d.type("edt_confirm_sim_pin", "4321");
        d.tap("btn_simchange_positive");
        // 1234 is the router's starting PIN, the value simDialogsReportRefusals finds unchanged
        // after a refusal.
        assertEquals("4321", router.getPin());
        assertEquals(s(R.string.change_sim_pin_success), d.toast());
        d.run(1500);
        swapRouter("huddle", 0);                      // the SIM taken out while the screen is open
        // The restarted router reports SIM state 0, and the open screen must show both
        // not-available and not-connected without being reopened.
        d.run(2000);
        assertTrue(d.describe(), texts().containsAll(
                List.of(s(R.string.sim_card_not_available), s(R.string.sim_card_not_connected))));
    }

    @Test
    public void powerRowTurnsOffAfterConfirming() throws Exception {
        // Huddle's power row offers a choice of restart or turn off; turning off is confirmed once
        // more and sends command 0.
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_onoff");
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.device_manager_reboot)));
        d.tap("layout_turn_off_btn");
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.device_manager_dialog_poweroff)));
        d.tap("btn_positive");
        d.run(1000);
        // Comparing the whole list checks that exactly one command was sent, not only that the
        // last one was 0.
        assertEquals(List.of(0), router.getPowerCommands());
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.wait_turnoff)));
    }

    @Test
    public void zoomPowerRowOnlyRestarts() throws Exception {
        // Zoom's power row skips the choice and goes straight to the restart confirmation, sending
        // only command 1.
        startRouter("zoom");
        settingsTab("zoom");
        d.tap("setting_onoff");
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.device_manager_reboot_content)));
        d.tap("btn_positive");
        d.run(1000);
        assertEquals(List.of(1), router.getPowerCommands());
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.wait_reboot)));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void wifiChecksRefuseBadValuesAndAFailedSaveSaysSo() throws Exception {
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_wifisetup");
        d.run(1000);
        // A name of one space is refused; refused types, saves and dismisses, so each check starts
        // from the screen as edited so far.
        refused("txt_wifi_setup_name", " ", R.string.security_dialog_content1);
        d.type("txt_wifi_setup_name", "HomeNet");
        // Empty and the seven-character seven77 get different warnings while the eight-character
        // eight888 passes, so the shortest password accepted is eight characters.
        refused("txt_wifi_setup_password", "", R.string.pass_input_warning);
        refused("txt_wifi_setup_password", "seven77", R.string.security_dialog_content2);
        d.type("txt_wifi_setup_password", "eight888");
        // With the router stopped, the confirmed save fails and shows the send-request toast
        // rather than a dialog.
        router.stop();
        d.tap("btn_wifi_save");
        d.tap("btn_positive");
        d.run(1500);
        assertEquals(s(R.string.device_manager_sendrequest_fail), d.toast());
    }

    @Test
    public void anOpenNetworkSavesWithoutAPassword() throws Exception {
        startRouter("huddle");
        // The open network is written before the tab opens, so the screen reads encryption none
        // with an empty password, and a save with only a new name passes where the empty-password
        // warning would otherwise refuse it.
        web("wifi_config", "{\"wifiid\":1,\"password\":\"\",\"encryption_mode\":\"none\"}");
        settingsTab("huddle");
        d.tap("setting_wifisetup");
        d.run(1000);
        d.type("txt_wifi_setup_name", "HomeNet");
        d.tap("btn_wifi_save");
        d.tap("btn_positive");
        d.run(1500);
        assertEquals("HomeNet", router.getWifi(1).get("ssid_name"));
    }

    @Test
    public void wifiSetupCancelsAfterThePhoneTurns() throws Exception {
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_wifisetup");
        d.run(1000);
        d.type("txt_wifi_setup_name", "HomeNet");
        // After the rotation the typed name must still count as an edit, so Cancel asks again
        // instead of leaving.
        d.rotate();
        d.tap("btn_wifi_cancel");
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.chancel_wifi_change_alert)));
    }

    @Test
    public void zoomRefusesAnOverlongPasswordOnTheOtherBand() throws Exception {
        startRouter("zoom");
        // The 64-character password is put on band 2 only, yet saving a new name on band 1 is
        // refused, so the length check covers the band not shown too.
        webWifi(2, StandInRouter.SSID + "-2", "x".repeat(64));
        settingsTab("zoom");
        d.tap("setting_wifisetup");
        d.run(1000);
        refused("txt_wifi_setup_name", "HomeNet", R.string.wifi_pass_above_limit);
    }

    @Test
    public void simLockChecksPinThenAsksForPuk() throws Exception {
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_simcardstatus");
        d.run(1000);
        openHidden(R.id.toggle_sim_lock);
        Dialog lock = d.dialog();
        // A two-digit PIN gets pin_empty and costs no attempt: the first wrong PIN below still
        // reports 2 left, leaving three tries in all.
        enter(lock, R.id.edt_simlock_pin, "12");
        press(lock, R.id.btn_simlock_positive);
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.pin_empty)));
        d.tap("btn_neutral");
        for (int left = 2; left >= 0; left--) {       // each wrong PIN costs one attempt
            enter(lock, R.id.edt_simlock_pin, "9999");
            press(lock, R.id.btn_simlock_positive);
            // Only the first two wrong PINs leave the dialog open with a count; the third closes
            // it, so nothing is read from it then.
            if (left > 0) {
                assertTrue(AppDriver.texts(lock.getWindow().getDecorView()).contains(left + " " + s(R.string.attempt_left)));
            }
        }
        assertEquals(3, router.getSimState());         // the last one closed it: the SIM wants its PUK
        assertFalse(lock.isShowing());
        d.tap("btn_neutral");
        d.run(1000);
        openHidden(R.id.toggle_sim_lock);             // shown locked now: unlock with the PUK
        Dialog puk = d.dialog();
        // The PUK dialog reuses the lock dialog's field ids and starts from 10 attempts.
        assertTrue(AppDriver.texts(puk.getWindow().getDecorView()).contains("10 " + s(R.string.attempt_left)));
        enter(puk, R.id.edt_simlock_pin, "12345678");
        enter(puk, R.id.edt_new_sim_pin, "5678");
        enter(puk, R.id.edt_confirm_sim_pin, "8765");
        press(puk, R.id.btn_simlock_positive);
        // A confirmation differing from the new PIN (8765 against 5678) is refused and the dialog
        // stays open, so only the confirmation is retyped below.
        assertTrue(d.describe(), dialogTexts().contains(s(R.string.new_confirm_not_match)));
        d.tap("btn_neutral");
        enter(puk, R.id.edt_confirm_sim_pin, "5678");
        press(puk, R.id.btn_simlock_positive);
        // The right PUK with a matching new PIN brings state 1 and makes 5678 the PIN.
        assertEquals(1, router.getSimState());
        assertEquals("5678", router.getPin());
        assertFalse(puk.isShowing());
    }

    @Test
    public void simDialogsReportRefusals() throws Exception {
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_simcardstatus");
        d.run(1000);
        openHidden(R.id.layout_sim_pin_change);
        Dialog change = d.dialog();
        enter(change, R.id.edt_simchange_pin, "1111");
        enter(change, R.id.edt_new_sim_pin, "4321");
        enter(change, R.id.edt_confirm_sim_pin, "4321");
        press(change, R.id.btn_simchange_positive);   // wrong old PIN
        assertEquals(s(R.string.change_sim_pin_failed), d.toast());
        // A refusal clears the old-PIN field and leaves the router's PIN at 1234.
        assertEquals("", ((EditText) change.findViewById(R.id.edt_simchange_pin)).getText().toString());
        assertEquals("1234", router.getPin());
        // The change dialog is closed by hand, so only the lock dialog opened next is showing.
        change.dismiss();
        openHidden(R.id.toggle_sim_lock);
        Dialog lock = d.dialog();
        // With the router stopped, even the valid PIN 1234 ends in the sim_lock_failed toast, and
        // the dialog closes rather than staying for a retry.
        router.stop();
        enter(lock, R.id.edt_simlock_pin, "1234");
        press(lock, R.id.btn_simlock_positive);
        assertEquals(s(R.string.sim_lock_failed), d.toast());
        assertFalse(lock.isShowing());
    }

    @Test
    public void zoomTakesAMissingSimOnlyOnTheThirdRead() throws Exception {
        startRouter("zoom");
        settingsTab("zoom");
        d.tap("setting_simcardstatus");
        d.run(1000);
        // Each pass asserts before it broadcasts, so after one and two reads of the missing SIM
        // the screen still says available, and only after the third does it change.
        swapRouter("zoom", 0);
        for (int read = 1; read <= 3; read++) {
            assertTrue(d.describe(), texts().contains(s(R.string.sim_card_available)));
            d.app.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));   // as the screen's timer does
            d.run(1000);
        }
        assertTrue(d.describe(), texts().contains(s(R.string.sim_card_not_available)));
    }

    @Test
    public void aRefusedPowerCommandShowsTheFailure() throws Exception {
        startRouter("huddle");
        settingsTab("huddle");
        d.tap("setting_onoff");
        // Restart is picked in the choice dialog before the router stops, so only the confirmed
        // command meets the failure.
        d.tap("layout_restart_btn");
        router.stop();
        d.tap("btn_positive");
        d.run(1500);
        assertEquals(s(R.string.device_manager_sendrequest_fail), d.toast());
    }

    // ------------------------------------------------------------------ helpers

    /** A later launch with the saved login, on the Settings tab. */
    private void settingsTab(String model) {
        // The tab is picked by its Settings label, and the router for this model must already be
        // running.
        savedLogin(model, "admin");
        openMainTabs();
        d.run(3000);
        d.tab("Settings");
    }

    /** The same router on the same address, restarted with this SIM state. */
    private void swapRouter(String model, int simState) throws Exception {
        StandInRouter.Options o = new StandInRouter.Options();
        o.model = model;
        o.simState = simState;
        // Keeping the old port lets the open screen's next request reach the restarted router.
        o.port = router.getPort();
        router.stop();
        // Tries up to 41 times, 50 ms apart (about two seconds), and rethrows the BindException if
        // the port is still taken on the last.
        for (int i = 0; ; i++) {
            try {
                startRouter(o);
                return;
            } catch (BindException e) {               // the old socket is still closing
                if (i == 40) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** Changes a Wi-Fi network on the router as its own web page would. */
    private void webWifi(int id, String ssid, String password) throws Exception {
        // The values go into the JSON body through String.format with no escaping, so ssid and
        // password must hold no quotes or backslashes.
        web("wifi_config", String.format("{\"wifiid\":%d,\"ssid\":\"%s\",\"password\":\"%s\"}", id, ssid, password));
    }

    /** Types a value, saves, and expects the warning with this text instead of the confirmation. */
    private void refused(String field, String value, int warning) {
        d.type(field, value);
        d.tap("btn_wifi_save");
        assertTrue(d.describe(), dialogTexts().contains(s(warning)));
        // btn_neutral closes the warning so the next check or save starts with no dialog left
        // over.
        d.tap("btn_neutral");
    }

    /** The SIM rows are hidden, so no finger reaches them: their click opens the dialog. */
    private void openHidden(int id) {
        d.current().findViewById(id).performClick();
        d.run(800);
    }

    /**
     * Fields are looked up in the given Dialog rather than the screen, since lock, PUK and change
     * dialogs share ids such as edt_new_sim_pin.
     */
    private void enter(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void press(Dialog dialog, int id) {
        // Clicked through the Dialog's own view, then the app runs 1500 ms as after every other
        // request in this class.
        dialog.findViewById(id).performClick();
        d.run(1500);
    }

    private List<String> texts() {
        return AppDriver.texts(d.current().getWindow().getDecorView());
    }

    private List<String> dialogTexts() {
        Dialog dialog = d.dialog();
        // No dialog gives an empty list, so a contains check fails with the screen description
        // instead of a NullPointerException.
        return dialog == null ? List.of() : AppDriver.texts(dialog.getWindow().getDecorView());
    }

    private String s(int id) {
        return d.app.getString(id);
    }
}
