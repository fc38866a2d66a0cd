package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.activity.BlocklistActivity;
import my.yes.devicemanager.activity.HistoryFragment;
import my.yes.devicemanager.activity.HomeFragment;
import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.junit.Test;

import router.StandInRouter;

/** The home dashboard, the connected devices, blocking and unblocking, the history. */
public class DevicesHistoryTest extends RouterCase {

    private static final String LAPTOP = "02:11:22:33:44:02";
    /**
     * Each pair names a list's row header, the TextView showing the device name, and the id of
     * that list's block switch; here the Home tab.
     */
    private static final String HOME = "lbl_online_listHeader", HOME_SW = "toggle_onlinelist_block_dev";
    /**
     * The History tab's header and switch.
     */
    private static final String HIST = "lbl_history_listHeader", HIST_SW = "toggle_hislist_block_dev";
    /**
     * The block list's header and switch.
     */
    private static final String BL = "txt_block_device_name", BL_SW = "toggle_bllist_block_dev";

    /**
     * Set by open; page, tab, settingsIcon and switchOf read it.
     */
    private MainTabActivity main;

    /** A later launch with the login saved, this phone known by its MAC, the lists polled every listPoll ms. */
    private View open(String model, String listPoll) {
        savedLogin(model, "admin");
        d.phoneMac(StandInRouter.PHONE_MAC);
        // Both list timers get the same period; a long one such as 600000 leaves list changes to
        // the opening load and to pulls, which some tests rely on.
        SharedPreferencesTool.writeStrConfig("get_online_list_timer", listPoll, d.app);
        SharedPreferencesTool.writeStrConfig("get_history_list_timer", listPoll, d.app);
        main = openMainTabs();
        // The lists are asked for 300 ms after the main screen resumes, and Home hears the answer only once
        // its page is up, which a cold test JVM can make later. Coming back to the screen asks again.
        d.run(1000);
        d.pauseResume();
        d.run(4000);
        return page(HomeFragment.class);
    }

    private View page(Class<? extends Fragment> c) {
        // Returns the first fragment of that class the activity's manager holds; its view is null
        // if the page was never created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f.getView();
            }
        }
        throw new IllegalStateException("no " + c.getSimpleName());
    }

    private void tab(int i) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(i).select();
        d.run(1000);
    }

    private int settingsIcon() {
        // Tells settings from settings_alert by the resource the Settings tab's icon was made
        // from.
        return shadowOf(((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).getIcon()).getCreatedFromResId();
    }

    private static View byId(View root, String idName) {
        // getIdentifier returns 0 for a name not in the app's package.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", "my.yes.devicemanager"));
    }

    private static String text(View root, String idName) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) byId(root, idName)).getText().toString();
    }

    private static List<String> texts(View root, String... idNames) {
        List<String> out = new ArrayList<>();
        for (String id : idNames) {
            // Texts come back in the order the ids are given.
            out.add(text(root, id));
        }
        return out;
    }

    /** A list's rows by the name they show, top to bottom. */
    private static Map<String, View> rows(View list, String header) {
        Map<String, View> out = new LinkedHashMap<>();
        // Only the list's current child views are visited, and children without the header id,
        // such as the detail row under an opened device, are skipped. A repeated name replaces the
        // row but keeps its first position.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View r = ((ViewGroup) list).getChildAt(i);
            if (byId(r, header) != null) {
                out.put(text(r, header), r);
            }
        }
        return out;
    }

    private static List<String> names(View list, String header) {
        return new ArrayList<>(rows(list, header).keySet());
    }

    private static SwitchCompat blockListSwitch(View list, String name) {
        // Throws NullPointerException when no row shows that name.
        return (SwitchCompat) byId(rows(list, BL).get(name), BL_SW);
    }

    /** The block switch of a device in a tab's list, its row opened by a tap if closed. */
    private SwitchCompat switchOf(View page, String header, String name, String switchId) {
        ExpandableListView lv = page.findViewById(android.R.id.list);
        // pos is the flat list position of the device's group row.
        int pos = lv.getPositionForView(rows(lv, header).get(name));
        // The row is tapped only when its group is closed, since a tap on an open group would
        // close it again.
        if (!lv.isGroupExpanded(ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(pos)))) {
            lv.performItemClick(rows(lv, header).get(name), pos, lv.getItemIdAtPosition(pos));
            d.run(300);
        }
        // The switch sits in the child row just below the group row; the row is looked up again
        // because opening it can rebuild the list's child views.
        return (SwitchCompat) byId(lv.getChildAt(lv.indexOfChild(rows(lv, header).get(name)) + 1), switchId);
    }

    /** A finger on a switch. */
    private void flip(View sw) {
        AppDriver.touch(sw);
        // Half a second for the app to react and show its dialog.
        d.run(500);
    }

    /** Flips the switch and answers the confirm dialog (or the message) with the given button. */
    private String flipAndAnswer(View sw, String button) {
        flip(sw);
        // The dialog's text is taken before the tap closes it, and is empty when no dialog is up.
        String asked = dialogText();
        d.tap(button);
        // 3.5 s for the router's answer and the list update.
        d.run(3500);
        return asked;
    }

    /** Pull-to-refresh: a finger pulls the list down, the widget calls the page's listener and ends its spinner. */
    private void pull(View page, String idName) throws Exception {
        d.refresh(idName);
        d.run(1700);
        // The spinner must have stopped within the 1700 ms run.
        assertFalse(((SwipeRefreshLayout) byId(page, idName)).isRefreshing());
    }

    private String dialogText() {
        // Every text under the dialog's decor view joined as a List's toString, so callers search
        // it with contains.
        return d.dialog() == null ? "" : AppDriver.texts(d.dialog().getWindow().getDecorView()).toString();
    }

    /** The router's own web page blocks ("0") or unblocks ("1") the laptop behind the app's back. */
    private void webBlock(String cmd) throws Exception {
        web("block_user", "{\"wifiid\":\"1\",\"block_user\":\"" + cmd + "\",\"mac_addr\":\"" + LAPTOP + "\"}");
    }

    @Test
    public void dashboardShowsTheRouterAndTimersRefreshIt() throws Exception {
        StandInRouter.Options o = new StandInRouter.Options();
        startRouter(o);
        // 300 ms timers for battery and SIM status let the changed options below reach the screen
        // within the 2 s run.
        SharedPreferencesTool.writeStrConfig("get_battery_status_timer", "300", d.app);
        SharedPreferencesTool.writeStrConfig("get_sim_status_timer", "300", d.app);
        View home = open("huddle", "10000");
        // The huddle defaults: 2 devices of 10, signal Excellent with the signal_5 icon, battery
        // 80%.
        assertEquals(Arrays.asList("Huddle 4G LTE", "2", "/10", "Excellent", "80%", StandInRouter.SSID), texts(home, "txt_device_type",
                "txt_device_connected", "txt_device_total_cnt", "lbl_sig_average", "txt_small_battery_status", "txt_Connected_ssid_name"));
        assertEquals(R.drawable.signal_5, shadowOf(((ImageView) byId(home, "img_signal_status")).getDrawable()).getCreatedFromResId());
        // A full battery while charging; rfStatus 0 turns the signal to No Signal, shows the SIM
        // error strip and puts the Settings tab on its alert icon.
        o.battery = 100;
        o.charging = 1;
        o.rfStatus = 0;
        d.run(2000);
        assertEquals(Arrays.asList("Full", "No Signal", "Not connected to network"),
                texts(home, "txt_small_battery_status", "lbl_sig_average", "txt_sim_error"));
        assertEquals(R.drawable.battery_charging, shadowOf(((ImageView) byId(home, "img_battery_charge_status")).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, byId(home, "layout_sim_error").getVisibility());
        assertEquals(R.drawable.settings_alert, settingsIcon());
        // rfStatus 2 clears the error: the strip goes INVISIBLE, not GONE, and the Settings icon
        // returns to normal.
        o.rfStatus = 2;
        d.run(2000);
        assertEquals(View.INVISIBLE, byId(home, "layout_sim_error").getVisibility());
        assertEquals(R.drawable.settings, settingsIcon());
    }

    @Test
    public void homeListsDevicesWithThisPhoneFirstAndPullRefreshesIt() throws Exception {
        startRouter("huddle");
        View home = open("huddle", "600000");
        View list = home.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("My Phone", "Test-Laptop"), names(list, HOME));
        String since = text(rows(list, HOME).get("Test-Laptop"), "txt_left");
        // The connected time reads 00:10:ss; it stays the same over 2 s since the 600000 ms poll
        // does not fire, and changes after a pull.
        assertTrue(since, since.matches("00:10:\\d\\d"));
        d.run(2000);
        assertEquals(since, text(rows(list, HOME).get("Test-Laptop"), "txt_left"));
        pull(home, "homeSwipeContainer");
        assertNotEquals(since, text(rows(list, HOME).get("Test-Laptop"), "txt_left"));
    }

    @Test
    public void zoomDashboardAndSheetFilterTheList() throws Exception {
        startRouter("zoom");
        View home = open("zoom", "10000");
        View list = home.findViewById(android.R.id.list);
        // The Zoom dashboard counts 3 of 34 devices and shows the network picker, while the
        // battery block is GONE.
        assertEquals(Arrays.asList("Zoom 4G LTE", "3", "/34", "See All", "All Connected Devices"), texts(home, "txt_device_type",
                "txt_device_connected", "txt_device_total_cnt", "btn_select_Wifi", "txt_Connected_ssid_name"));
        assertEquals(View.GONE, byId(home, "battery_layyout").getVisibility());
        assertEquals(Arrays.asList("My Phone", "Test-Laptop", "Desktop-PC"), names(list, HOME));
        // The bottom sheet lists each network with its devices; Wi-Fi 2 shows its SSID with a -2
        // suffix and an empty list, LAN 1 shows Desktop-PC alone, and Wi-Fi 1 shows the phone and
        // laptop without Desktop-PC.
        d.tap("btn_select_Wifi");
        assertTrue(dialogText(), dialogText().contains("LAN 1, Desktop-PC"));
        d.tap("layout_bottomsheet_wifi2");
        assertEquals(Arrays.asList("Wi-Fi 2", StandInRouter.SSID + "-2", "0 Connected Devices"),
                texts(home, "btn_select_Wifi", "txt_Connected_ssid_name", "txt_connect_dev_fixed"));
        assertEquals(Arrays.asList(), names(list, HOME));
        d.tap("btn_select_Wifi");
        d.tap("layout_bottomsheet_lan1");
        assertEquals(Arrays.asList("LAN 1", "1 Connected Devices"), texts(home, "btn_select_Wifi", "txt_connect_dev_fixed"));
        assertEquals(Arrays.asList("Desktop-PC"), names(list, HOME));
        d.tap("btn_select_Wifi");
        d.tap("layout_bottomsheet_wifi1");
        assertEquals(Arrays.asList("Wi-Fi 1", StandInRouter.SSID), texts(home, "btn_select_Wifi", "txt_Connected_ssid_name"));
        assertEquals(Arrays.asList("My Phone", "Test-Laptop"), names(list, HOME));
    }

    @Test
    public void blockAndUnblockFromHome() throws Exception {
        startRouter("huddle");
        View home = open("huddle", "600000");
        // This phone's own switch is disabled.
        assertFalse(switchOf(home, HOME, "My Phone", HOME_SW).isEnabled());
        // A negative answer leaves the switch off; the positive one blocks the laptop at the
        // router, and the History tab's switch follows.
        assertTrue(flipAndAnswer(switchOf(home, HOME, "Test-Laptop", HOME_SW), "btn_negative").contains("Block this device?"));
        assertFalse(switchOf(home, HOME, "Test-Laptop", HOME_SW).isChecked());
        flipAndAnswer(switchOf(home, HOME, "Test-Laptop", HOME_SW), "btn_positive");
        assertEquals(Arrays.asList(LAPTOP), router.getBlockedMacs());
        assertTrue(switchOf(home, HOME, "Test-Laptop", HOME_SW).isChecked());
        assertTrue(switchOf(page(HistoryFragment.class), HIST, "Test-Laptop", HIST_SW).isChecked());
        // Flipping a checked switch asks to unblock instead, and the router's blocked list
        // empties.
        assertTrue(flipAndAnswer(switchOf(home, HOME, "Test-Laptop", HOME_SW), "btn_positive").contains("Unblock this device?"));
        assertEquals(Arrays.asList(), router.getBlockedMacs());
        assertFalse(switchOf(home, HOME, "Test-Laptop", HOME_SW).isChecked());
    }

    @Test
    public void zoomBlockFromHistoryAndUnblockFromBlockList() throws Exception {
        startRouter("zoom");
        open("zoom", "600000");
        tab(1);
        // Blocking from the History tab, then checking it on the block list opened from Settings.
        flipAndAnswer(switchOf(page(HistoryFragment.class), HIST, "Test-Laptop", HIST_SW), "btn_positive");
        assertEquals(Arrays.asList(LAPTOP), router.getBlockedMacs());
        tab(2);
        d.tap("setting_blocklist");
        View list = d.waitFor(BlocklistActivity.class, 3000).findViewById(R.id.lv_blocklist);
        // The block list shows My Phone, Old-Tablet and Test-Laptop in this order, with only the
        // blocked laptop checked.
        assertEquals(Arrays.asList("My Phone", "Old-Tablet", "Test-Laptop"), names(list, BL));
        assertTrue(blockListSwitch(list, "Test-Laptop").isChecked());
        assertTrue(flipAndAnswer(blockListSwitch(list, "Test-Laptop"), "btn_positive").contains("Unblock this device?"));
        assertEquals(Arrays.asList(), router.getBlockedMacs());
        assertFalse(blockListSwitch(list, "Test-Laptop").isChecked());
    }

    @Test
    public void historyListsSortsRefreshesAndClears() throws Exception {
        startRouter("huddle");
        open("huddle", "600000");
        tab(1);
        View hist = page(HistoryFragment.class);
        View list = hist.findViewById(android.R.id.list);
        // The default order puts the online Test-Laptop first, showing Online as its end date, and
        // the offline Old-Tablet last.
        assertEquals(Arrays.asList("Test-Laptop", "My Phone", "Old-Tablet"), names(list, HIST));
        assertEquals("Online", text(rows(list, HIST).get("Test-Laptop"), "txt_end_date"));
        assertEquals(Arrays.asList("01 May 2024", "08:00:00", "01 May 2024"),
                texts(rows(list, HIST).get("Old-Tablet"), "txt_start_date", "txt_start_time", "txt_end_date"));
        String end = text(rows(list, HIST).get("Old-Tablet"), "txt_end_time");
        // The heaviest device, over 2 GB, fills its bar; the others are measured against it.
        assertEquals(100, ((ProgressBar) byId(rows(list, HIST).get("Old-Tablet"), "prg_data_used")).getProgress());
        // My Phone's bar, measured against Old-Tablet's, reads 0.
        assertEquals(0, ((ProgressBar) byId(rows(list, HIST).get("My Phone"), "prg_data_used")).getProgress());
        // Each tap on sort_time flips the order: the first reverses it, the second restores it.
        d.tap("sort_time");
        assertEquals(Arrays.asList("Old-Tablet", "My Phone", "Test-Laptop"), names(list, HIST));
        d.tap("sort_time");
        assertEquals(Arrays.asList("Test-Laptop", "My Phone", "Old-Tablet"), names(list, HIST));
        pull(hist, "historySwipeContainer");
        assertNotEquals(end, text(rows(list, HIST).get("Old-Tablet"), "txt_end_time"));
        d.tap("txt_clear_history");
        assertTrue(dialogText(), dialogText().contains("Clear all history?"));
        d.tap("btn_positive");
        d.run(3500);
        // Clearing empties the router's history records, while the two online devices stay listed.
        assertEquals(0, router.getHistoryCount());
        assertEquals(Arrays.asList("Test-Laptop", "My Phone"), names(list, HIST));
    }

    /** The SIM error text the dashboard shows for a router started with this SIM state; the Settings icon alerts. */
    private String simError(int simState) throws Exception {
        // Each call starts its own router, so a test calls this once.
        StandInRouter.Options o = new StandInRouter.Options();
        o.simState = simState;
        startRouter(o);
        View home = open("huddle", "10000");
        assertEquals(View.VISIBLE, byId(home, "layout_sim_error").getVisibility());
        assertEquals(R.drawable.settings_alert, settingsIcon());
        return text(home, "txt_sim_error");
    }

    @Test
    public void missingSimShowsNotAvailable() throws Exception {
        // SIM state 0 shows not available and also drops the signal to No Signal; state 3 shows
        // locked.
        assertEquals("SIM card not available", simError(0));
        assertEquals("No Signal", text(page(HomeFragment.class), "lbl_sig_average"));
    }

    @Test
    public void lockedSimShowsLocked() throws Exception {
        assertEquals("SIM card locked", simError(3));
    }

    @Test
    public void routerRefusalsShowTheirErrors() throws Exception {
        startRouter("huddle");
        View home = open("huddle", "600000");
        // The web blocks the laptop first, so the app's block is refused with already blocked, and
        // after btn_neutral the switch shows checked.
        webBlock("0");
        flipAndAnswer(switchOf(home, HOME, "Test-Laptop", HOME_SW), "btn_positive");
        assertTrue(dialogText(), dialogText().contains("This device is already blocked."));
        d.tap("btn_neutral");
        assertTrue(switchOf(home, HOME, "Test-Laptop", HOME_SW).isChecked());
        // The web unblocks it again, so the app's unblock is refused the same way and the switch
        // ends unchecked.
        webBlock("1");
        flipAndAnswer(switchOf(home, HOME, "Test-Laptop", HOME_SW), "btn_positive");
        assertTrue(dialogText(), dialogText().contains("This device is already unblocked."));
        d.tap("btn_neutral");
        assertFalse(switchOf(home, HOME, "Test-Laptop", HOME_SW).isChecked());
        // With the router stopped, the request fails and the app reports the failure.
        router.stop();
        flipAndAnswer(switchOf(home, HOME, "Test-Laptop", HOME_SW), "btn_positive");
        assertTrue(dialogText(), dialogText().contains("Failed to block the device."));
    }

    @Test
    public void thisPhoneCannotBeBlockedFromTheBlockList() throws Exception {
        startRouter("huddle");
        open("huddle", "600000");
        // The phone now has the MAC of the row flipped below, so that row counts as this phone and
        // the block is refused without reaching the router.
        d.phoneMac("02:11:22:33:44:03");
        tab(2);
        d.tap("setting_blocklist");
        View list = d.waitFor(BlocklistActivity.class, 3000).findViewById(R.id.lv_blocklist);
        assertTrue(flipAndAnswer(blockListSwitch(list, "Old-Tablet"), "btn_neutral").contains("You cannot block your own phone."));
        assertEquals(Arrays.asList(), router.getBlockedMacs());
        assertFalse(blockListSwitch(list, "Old-Tablet").isChecked());
    }
}
