/*
 * Tests the other Settings rows against a router started in each test: Contact Us and FAQ, the
 * companion app link, the profile screen for language, router password and logout, and the SMS
 * list with its selection toolbar and swipe delete. Each test reaches the last page of the main
 * tabs through settingsTab, acts on views, then checks started intents, toasts, shown texts,
 * stored preferences and the router's recorded password and messages. click and started work as a
 * pair: click leaves a started activity queued, and started runs the main looper until such an
 * intent appears and takes it. Static GlobalVar settings a test changes are reset by
 * restoreSettings after each test.
 */
package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.activity.RouterLoginActivity;
import my.yes.devicemanager.activity.SMSSingleMessage;
import my.yes.devicemanager.activity.WifiListActivity;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.junit.After;
import org.junit.Test;

/** The Settings tab: help and FAQ, the companion app, the profile, the SMS list. */
public class SettingsTabTest extends RouterCase {

    /**
     * Read once when the class loads, so restoreSettings can put back the ping program whichever
     * test replaced it.
     */
    private static final String PING_PROGRAM = GlobalVar.PING_PROGRAM;

    @After
    public void restoreSettings() {
        // Reset to false rather than to a saved value; tests that need the SMS row set it to true
        // before opening the tab.
        GlobalVar.SHOW_SMS_NOTIFICATION = false;
        GlobalVar.PING_PROGRAM = PING_PROGRAM;
    }

    // ---- jobs

    @Test
    public void contactUsMailsZipOfLogDeviceAndPing_faqOpensTabAndPage() throws Exception {
        settingsTab("huddle");
        // A ping that answers its host after a second, as ping does.
        File ping = File.createTempFile("ping", ".sh");
        Files.write(ping.toPath(), "#!/bin/sh\necho \"PING $1\"; sleep 1; echo \"64 bytes from $1\"\n".getBytes());
        ping.setExecutable(true);
        // The script echoes its first argument, so the host names asserted in the ping output show
        // what the app pinged.
        GlobalVar.PING_PROGRAM = ping.getPath();
        d.tap("setting_contact_us");
        click(R.id.btn_contact_us);
        Intent chooser = started(8000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // The attachment is a zip at the stream Uri's path; unzip returns log, device details and
        // ping output in that order.
        List<String> zip = unzip(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(zip.get(0).contains("Contact Us:Attach file pre"));
        // The device details carry the model name read from the huddle router.
        assertTrue(zip.get(1), zip.get(1).contains("Router model :  :STANDIN-HUDDLE"));
        assertTrue(zip.get(2), zip.get(2).contains(">> Start Ping :www.yahoo.com"));
        assertTrue(zip.get(2), zip.get(2).contains("Ping: :64 bytes from www.apple.com"));

        d.back();
        click(R.id.setting_faq);
        d.run(800);
        // The FAQ row shows the FAQ layout and hides the contact-us one on the same screen.
        assertEquals(View.VISIBLE, d.current().findViewById(R.id.layout_faq).getVisibility());
        assertEquals(View.GONE, d.current().findViewById(R.id.layout_contactus).getVisibility());
        click(R.id.btn_more_faq);
        Intent page = started(1000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/faq"));
    }

    @Test
    public void companionAppOpensWhenInstalledElseItsStorePage() throws Exception {
        settingsTab("huddle");
        click(R.id.setting_myyes4g);
        // Without the package installed, the row opens the store details page for my.yes.yes4g.
        assertEquals("market://details?id=my.yes.yes4g", started(1000).getDataString());

        d.install("my.yes.yes4g");
        ComponentName main = new ComponentName("my.yes.yes4g", "my.yes.yes4g.Main");
        click(R.id.setting_myyes4g);
        // Once installed, the row starts that package's Main activity; peek leaves the intent
        // queued, and the app's own top screen is still the main tabs.
        assertEquals(main, shadowOf(d.app).peekNextStartedActivity().getComponent());
        d.run(200);
        assertTrue(d.current() instanceof MainTabActivity);
    }

    @Test
    public void profileSwitchesLanguageChangesLoginAndLogsOut() throws Exception {
        // Kept to show later that the language change replaced the tabs activity with a new one.
        MainTabActivity main = settingsTab("huddle");
        d.tap("setting_profile");
        Activity profile = d.current();
        assertEquals(d.app.getString(R.string.english), text(R.id.txt_current_language));
        assertEquals("60123456789", text(R.id.txt_phone_number));

        d.tap("txt_current_language");
        ((RadioGroup) d.dialog().findViewById(R.id.radio_lan_group)).check(R.id.radio_malay);
        d.tap("btn_language_save");
        // Malay is stored as ms under app_current_locale, while saving English stores an empty
        // string, as the next test shows.
        assertEquals("ms", SharedPreferencesTool.readStrConfig("app_current_locale", d.app));
        assertNotSame(profile, d.current());
        assertEquals("ms", d.current().getResources().getConfiguration().locale.getLanguage());
        // The main tabs are also replaced, by an instance already in the ms locale.
        Activity tabs = (Activity) MainTabActivity.getMainTabContext();
        assertNotSame(main, tabs);
        assertEquals("ms", tabs.getResources().getConfiguration().locale.getLanguage());

        d.tap("txt_change_user_pass");
        d.type("txt_password", "newpass1");
        d.tap("btn_login_save");
        d.tap("btn_positive");
        d.run(1500);
        // The new password is both sent to the router and stored as the app's router password.
        assertEquals("newpass1", router.getPassword());
        assertEquals("newpass1", CommonMethods.getRouterPassword(d.app));

        d.back();
        d.tap("txt_logout");
        assertTrue(d.describe(), shows(R.string.router_logout_alert));
        d.tap("btn_positive");
        assertTrue(d.waitFor(RouterLoginActivity.class, 3000) != null);
        // Logout returns to the login screen and empties the stored password.
        assertEquals("", CommonMethods.getRouterPassword(d.app));
    }

    @Test
    public void smsListMarksUnreadOpensMarksReadSelectsAndSwipesToDelete() throws Exception {
        // The SMS row appears only with this flag on and a huddle router;
        // zoomHidesPhoneNumberAndSmsRow shows zoom hides it even then.
        GlobalVar.SHOW_SMS_NOTIFICATION = true;
        settingsTab("huddle");
        d.tap("setting_notifications");
        ListView list = smsList(3);
        // Row 0 is read and row 1 unread: the read icon is shown only on unread rows.
        assertEquals(View.INVISIBLE, row(list, 0, R.id.img_read).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1, R.id.img_read).getVisibility());

        row(list, 1, R.id.frame_message_row).performClick();
        d.waitFor(SMSSingleMessage.class, 2000);
        assertEquals("Your data plan renews tomorrow.", text(R.id.txt_msg_body));
        // Opening row 1, message id 2, shows its body and sets its flag in the router's map to 0,
        // the value markread gives every message.
        assertEquals(0, (int) router.getSms().get(2));
        d.back();

        // The long click starts selection with row 0, then a plain click adds row 2, so the
        // toolbar counts 2.
        row(list, 0, R.id.frame_message_row).performLongClick();
        row(list, 2, R.id.frame_message_row).performClick();
        assertEquals("2 " + d.app.getString(R.string.selected), text(R.id.txt_toolbar_selected));
        d.tap("img_toolbar_delete");
        assertTrue(d.describe(), shows(R.string.confirm_delete_messages));
        d.tap("btn_positive");
        list = smsList(1);
        // Deleting rows 0 and 2 leaves only message 2, already read.
        assertEquals("{2=0}", router.getSms().toString());

        // The swipe opens the one row left to uncover delete_layout, whose click asks to delete
        // one message.
        swipeLeft(list.getChildAt(0));
        assertTrue(((SwipeRevealLayout) list.getChildAt(0)).isOpened());
        row(list, 0, R.id.delete_layout).performClick();
        d.run(300);
        assertTrue(d.describe(), shows(R.string.confirm_delete_message));
        d.tap("btn_positive");
        smsList(0);
        assertTrue(router.getSms().isEmpty());
    }

    // ---- the rules and error paths they rest on

    @Test
    public void contactUsOffTheRouterNotesItAndSaysWhenNoMailApp() throws Exception {
        startRouter("huddle");
        // The router is stopped before launch, so the saved login does not reach it and the app
        // lands on the Wi-Fi list, whose FAQ link leads to Contact Us.
        router.stop();
        savedLogin("huddle", "admin");
        d.launch();
        d.waitFor(WifiListActivity.class, 10000);
        d.tap("txt_faq");
        // With checkActivities on, starting an activity no app handles fails as on a phone without
        // a mail app, which the app reports with help_email_fail_msg.
        shadowOf(d.app).checkActivities(true);
        d.tap("btn_contact_us");
        d.run(3000);
        assertEquals(d.app.getString(R.string.help_email_fail_msg), d.toast());
        // The zip is still written to the log folder: device details without the router, and the
        // ping file noting no device connection.
        List<String> zip = unzip(Log.GetLogPath() + "Yes_dev_manager.zip");
        assertFalse(zip.get(1), zip.get(1).contains("Router"));
        assertTrue(zip.get(2), zip.get(2).contains("Not connected to Yes Device"));
    }

    @Test
    public void profileKeepsSameLanguageLoginOnCancelAndChecksNewPassword() throws Exception {
        settingsTab("huddle");
        // With SHOW_SMS_NOTIFICATION off, the SMS row is GONE even on huddle.
        assertEquals(View.GONE, d.current().findViewById(R.id.setting_notifications).getVisibility());
        d.tap("setting_profile");
        Activity profile = d.current();
        d.tap("txt_current_language");
        ((RadioGroup) d.dialog().findViewById(R.id.radio_lan_group)).check(R.id.radio_english);
        d.tap("btn_language_save");
        // Saving the language already in use stores an empty locale and keeps the same profile
        // screen, which is not finishing.
        assertEquals("", SharedPreferencesTool.readStrConfig("app_current_locale", d.app));
        assertTrue(profile == d.current() && !profile.isFinishing());
        d.tap("txt_logout");
        d.tap("btn_negative");
        // Declining logout keeps the stored password admin.
        assertEquals("admin", CommonMethods.getRouterPassword(d.app));

        d.tap("txt_change_user_pass");
        // The request count is noted so the check below looks only at requests made after this
        // point.
        int posts = router.getRequests().size();
        // Each pair is a password and the R.string field name of the warning it gets, resolved by
        // reflection; both the empty and the four-character abcd are refused.
        String[][] checks = {{"", "router_password_empty_error"}, {"abcd", "infomark_router_warning_pass_less"}};
        for (String[] c : checks) {
            d.type("txt_password", c[0]);
            d.tap("btn_login_save");
            assertTrue(d.describe(), shows(R.string.class.getField(c[1]).getInt(null)));
            d.tap("btn_neutral");
        }
        d.type("txt_password", "admin");              // the saved password again: Save goes off
        assertFalse(d.current().findViewById(R.id.btn_login_save).isEnabled());
        // No successful POST to router_identity was made during the checks, so refused passwords
        // were never sent.
        assertFalse(router.getRequests().subList(posts, router.getRequests().size()).contains("POST router_identity 200"));

        // Changing the router's password behind the app makes the confirmed change fail with
        // router_userpass_failed, leaving the stored password admin.
        router.setPassword("webpass1");
        d.type("txt_password", "newpass1");
        d.tap("btn_login_save");
        d.tap("btn_positive");
        d.run(1500);
        assertEquals(d.app.getString(R.string.router_userpass_failed), d.toast());
        assertEquals("admin", CommonMethods.getRouterPassword(d.app));
    }

    @Test
    public void loginChangeGoesOnAfterThePhoneTurns() throws Exception {
        settingsTab("huddle");
        d.tap("setting_profile");
        d.tap("txt_change_user_pass");
        // The rotation comes after the change screen opens, so typing and saving must work on the
        // recreated screen.
        d.rotate();
        d.type("txt_password", "newpass1");
        d.tap("btn_login_save");
        d.tap("btn_positive");
        d.run(1500);
        assertEquals("newpass1", router.getPassword());
    }

    @Test
    public void zoomHidesPhoneNumberAndSmsRow() throws Exception {
        GlobalVar.SHOW_SMS_NOTIFICATION = true;
        settingsTab("zoom");
        assertEquals(View.GONE, d.current().findViewById(R.id.setting_notifications).getVisibility());
        d.tap("setting_profile");
        // Zoom also hides the profile's phone number row.
        assertEquals(View.GONE, d.current().findViewById(R.id.layout_phone_number).getVisibility());
    }

    @Test
    public void smsSelectionTogglesMarksReadWithoutAskingAndCancelKeepsMessages() throws Exception {
        GlobalVar.SHOW_SMS_NOTIFICATION = true;
        settingsTab("huddle");
        d.tap("setting_notifications");
        ListView list = smsList(3);
        View bar = d.current().findViewById(R.id.toolbar_sms_selected);

        // A long click then a click on the same row deselects it, and with nothing selected the
        // toolbar hides.
        row(list, 1, R.id.frame_message_row).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(list, 1, R.id.frame_message_row).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        row(list, 0, R.id.frame_message_row).performLongClick();
        d.tap("img_toolbar_delete");
        // Declining deletion ends selection and deletes nothing, so all three messages remain.
        d.tap("btn_negative");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, router.getSms().size());

        row(list, 1, R.id.frame_message_row).performLongClick();
        row(list, 2, R.id.frame_message_row).performClick();
        d.tap("img_toolbar_markread");
        d.run(1500);
        // Mark-read sends flag 0 for the selected rows 1 and 2 without asking; row 0 was already
        // read, so all three end at 0 and row 2's icon hides.
        assertEquals("{1=0, 2=0, 3=0}", router.getSms().toString());
        assertEquals(View.INVISIBLE, row(list, 2, R.id.img_read).getVisibility());
    }

    // ---- helpers

    /** A later launch on the given router, up to the Settings tab (the last). */
    private MainTabActivity settingsTab(String model) throws Exception {
        // Starts the router itself, unlike the helper in SettingsDeviceTest, and reaches the
        // Settings page by ViewPager index rather than by tab name.
        startRouter(model);
        savedLogin(model, "admin");
        MainTabActivity main = openMainTabs();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The last page is at index count minus one.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        d.run(500);
        return main;
    }

    /** Clicks a view of the screen on top without running the app, so what it starts stays queued. */
    private void click(int id) {
        d.current().findViewById(id).performClick();
    }

    /** Runs the main looper until the app starts an activity, and takes that intent. */
    private Intent started(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (shadowOf(d.app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // The real sleep lets background work such as the ping script run while the looper's
            // clock moves on by the same 25 ms.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // After the timeout it returns whatever is queued, null if nothing started.
        return shadowOf(d.app).getNextStartedActivity();
    }

    /** Back on the screen on top (a dialog left showing by a screen below does not take it). */
    private String text(int id) {
        return ((TextView) d.current().findViewById(id)).getText().toString();
    }

    private boolean shows(int resId) {
        // Searches the whole description, so it finds a text in a dialog as well as on the screen.
        return d.describe().contains(d.app.getString(resId));
    }

    /** The SMS list once it holds n rows. */
    private ListView smsList(int n) {
        ListView list = d.current().findViewById(R.id.sms_list_view);
        // Up to 40 runs of 100 ms, four seconds, for the row count to reach n, then the assert
        // fails with the screen description if it has not.
        for (int i = 0; i < 40 && list.getChildCount() != n; i++) {
            d.run(100);
        }
        assertEquals(d.describe(), n, list.getChildCount());
        return list;
    }

    private static View row(ListView list, int i, int id) {
        // i is a child index, which matches the list position only while every row is on screen.
        return list.getChildAt(i).findViewById(id);
    }

    /** A finger drawn leftwards across the row, as the user swipes it. */
    private void swipeLeft(View row) {
        // Starts 10 px inside the right edge at mid-height, moves 30 px per 10 ms step to 300 px
        // at 100 ms and lifts at 200 ms; that passes the touch slop and is horizontal, so
        // SwipeRevealLayout takes the drag.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 300, y, 0));
        d.run(500);
    }

    /** The texts of the zip's entries: app log, device details, ping output. */
    private static List<String> unzip(String path) throws Exception {
        List<String> out = new ArrayList<>();
        try (ZipFile z = new ZipFile(new File(path))) {
            // A missing entry gives an empty string so the positions stay fixed; the \A delimiter
            // makes next return the whole entry.
            for (String name : new String[] {"Yes_dev_manager.txt", "Yes_Device_Info.txt", "YDM_Ping_Test.txt"}) {
                ZipEntry e = z.getEntry(name);
                out.add(e == null ? "" : new Scanner(z.getInputStream(e), "UTF-8").useDelimiter("\\A").next());
            }
        }
        return out;
    }
}
