package my.yes.devicemanager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.yes.devicemanager.data.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import router.StandInRouter;

/**
 * Starts the app under Robolectric against the router at -Drouter.uri, and hands it the user's
 * input from -Dsteps, in order, separated by ';':
 * tap:VIEW_ID, tap:VIEW_ID=TEXT (the list row, or the view in the list row, that shows TEXT),
 * tab:TITLE (a main tab by its title), type:VIEW_ID=TEXT, refresh:VIEW_ID (pull down), back,
 * home (leave the app), return, launch (open the app again), notification (tap the newest),
 * wifi:SSID, wifi:SSID/BSSID, wifi:off, wait:MS; STEP*N repeats a step N times quickly.
 * After each step it prints the screen and the notifications.
 * -Dinstalled=PKG: that app is installed; -Dphone.mac: the phone's Wi-Fi MAC (default the stand-in's first device).
 * Run: mvn -q test -Dtest=AppStart -Drouter.uri=http://127.0.0.1:18080/ -Dsteps="tap:layout_huddle_4g"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.PhoneWifi.class)
public class AppStart {

    /** The moment between the repeats of a quick step. */
    private static final long REPEAT_GAP = 100;

    @Test
    public void run() throws Exception {
        System.out.println("[router] " + GlobalVar.HTTPUri);
        AppDriver d = new AppDriver(System.getProperty("ssid", "YesMiFi-Test"));
        d.phoneMac(System.getProperty("phone.mac", StandInRouter.PHONE_MAC));
        if (System.getProperty("installed", "").length() > 0) {
            d.install(System.getProperty("installed"));
        }
        d.launch();
        d.run(3000);
        System.out.print("[start]\n" + d.describe());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            Matcher repeat = Pattern.compile("(.*)\\*(\\d+)").matcher(step);
            int times = repeat.matches() ? Integer.parseInt(repeat.group(2)) : 1;
            String action = repeat.matches() ? repeat.group(1) : step;
            String refused = "";
            try {
                for (int i = 0; i < times; i++) {
                    if (i > 0) {
                        d.run(REPEAT_GAP);
                    }
                    act(d, action, times > 1);
                }
            } catch (IllegalArgumentException e) {
                refused = "  " + e.getMessage().split("\n")[0] + "\n";
            }
            d.run(3000);
            System.out.print("[" + step + "]\n" + refused + d.describe());
        }
    }

    /** One step; a quick one (of a repeat) taps and presses back without waiting after. */
    private static void act(AppDriver d, String step, boolean quick) throws Exception {
        if (step.equals("back")) {
            if (quick) {
                d.pressBack();
            } else {
                d.back();
            }
        } else if (step.equals("home")) {
            d.leaveApp();
        } else if (step.equals("return")) {
            d.returnToApp();
        } else if (step.equals("launch")) {
            d.relaunch();
        } else if (step.equals("notification")) {
            d.tapNotification();
        } else if (step.equals("wifi:off")) {
            d.wifi(null, null);
        } else if (step.startsWith("wifi:")) {
            String[] net = step.substring(5).split("/", 2);
            d.wifi(net[0], net.length > 1 ? net[1] : AppDriver.ROUTER_BSSID);
        } else if (step.startsWith("tap:")) {
            if (quick) {
                d.press(step.substring(4));
            } else {
                d.tap(step.substring(4));
            }
        } else if (step.startsWith("refresh:")) {
            d.refresh(step.substring(8));
        } else if (step.startsWith("tab:")) {
            d.tab(step.substring(4));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            d.type(kv[0], kv[1]);
        } else if (step.startsWith("wait:")) {
            d.run(Long.parseLong(step.substring(5)));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
