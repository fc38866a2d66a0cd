package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.junit.Test;

import router.StandInRouter;

/** Alerts while the app is in the background: low battery, missing SIM, no mobile network. */
public class BackgroundAlertTest extends RouterCase {

    /** The stand-in reads battery, charging and rfStatus from these on each answer. */
    private StandInRouter.Options o = new StandInRouter.Options();

    /** The main tabs open on the router, the background poll every period ms. */
    private void openApp(String model, long period) throws Exception {
        // The model is set before startRouter, so the router starts as that model.
        o.model = model;
        startRouter(o);
        savedLogin(model, "admin");
        // The poll period goes into the app's config as a decimal string before the main tabs
        // open; 200 ms gives several readings within the 1500 ms runs below.
        SharedPreferencesTool.writeStrConfig("get_sim_battery_background_timer", String.valueOf(period), d.app);
        openMainTabs();
        // One second on the clock lets the first answers arrive before a test leaves the app.
        d.run(1000);
    }

    private List<Notification> alerts() {
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Holds every notification posted so far, and is empty when none has been posted.
        return shadowOf(nm).getAllNotifications();
    }

    private String title() {
        List<Notification> l = alerts();
        // Null when nothing is posted, so an assertEquals against a title fails on the value
        // instead of throwing on an empty list.
        return l.isEmpty() ? null : l.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void lowBatteryInBackgroundNotifies() throws Exception {
        o.battery = 5;
        openApp("huddle", 200);
        // While the app is in front, the same low reading must post nothing.
        assertTrue("no alert while in front", alerts().isEmpty());
        d.leaveApp();
        d.run(1500);
        List<Notification> l = alerts();
        assertEquals(1, l.size());
        Notification n = l.get(0);
        assertEquals("Low Battery", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The battery of your device is low. Please charge it.",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is looked up in the NotificationManager, so the notification must name a
        // channel the app created.
        assertNotNull("posted on a channel", nm.getNotificationChannel(String.valueOf(n.getChannelId())));
        // The shadow gives back the Intent the PendingIntent was built from, so tapping the alert
        // must open MainTabActivity.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void batteryAlertsAtTenPercentNotAbove() throws Exception {
        // 11 % is just above the threshold; dropping to 10 while still in the background must
        // alert, so 10 itself counts as low.
        o.battery = 11;
        openApp("huddle", 200);
        d.leaveApp();
        d.run(1500);
        assertTrue("11 %", alerts().isEmpty());
        o.battery = 10;
        d.run(1000);
        assertEquals("Low Battery", title());
    }

    @Test
    public void noBatteryAlertWhileCharging() throws Exception {
        o.battery = 5;
        o.charging = 1;
        openApp("huddle", 200);
        d.leaveApp();
        d.run(1500);
        assertTrue("charging", alerts().isEmpty());
        // unplugged, on the next trip to the background
        d.returnToApp();
        // Charging is cleared while the app is in front, so the alert can only come from the next
        // background spell.
        o.charging = 0;
        d.leaveApp();
        d.run(1500);
        assertEquals("Low Battery", title());
    }

    @Test
    public void zoomAlertsMissingSimOnTheThirdReading() throws Exception {
        o.simState = 0;
        openApp("zoom", 2000);
        d.leaveApp();
        // readings 2.5, 4.5 and 6.5 s after leaving
        d.run(5400);
        assertTrue("two readings", alerts().isEmpty());
        // 5400 ms covers the readings at 2.5 and 4.5 s; this run reaches past the one at 6.5 s,
        // when the third missing-SIM reading must alert.
        d.run(2000);
        assertEquals("No SIM Card", title());
    }

    @Test
    public void noNetworkNotifies() throws Exception {
        // An rfStatus of 0 must be reported as No Network.
        o.rfStatus = 0;
        openApp("huddle", 200);
        d.leaveApp();
        d.run(1500);
        assertEquals("No Network", title());
    }
}
