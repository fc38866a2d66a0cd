package my.yes.devicemanager;

import my.yes.devicemanager.data.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric against the router at -Drouter.uri, and hands it the user's
 * input from -Dsteps, in order, separated by ';':
 * tap:VIEW_ID, tab:TITLE (a main tab by its title), type:VIEW_ID=TEXT, back, home (leave the app),
 * return, wait:MS. After each step it prints the screen and the notifications.
 * Run: mvn -q test -Dtest=AppStart -Drouter.uri=http://127.0.0.1:18080/ -Dsteps="tap:layout_huddle_4g"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.PhoneWifi.class)
public class AppStart {

    @Test
    public void run() {
        System.out.println("[router] " + GlobalVar.HTTPUri);
        AppDriver d = new AppDriver(System.getProperty("ssid", "YesMiFi-Test"));
        d.launch();
        d.run(3000);
        System.out.print("[start]\n" + d.describe());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                d.back();
            } else if (step.equals("home")) {
                d.leaveApp();
            } else if (step.equals("return")) {
                d.returnToApp();
            } else if (step.startsWith("tap:")) {
                d.tap(step.substring(4));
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
            d.run(3000);
            System.out.print("[" + step + "]\n" + d.describe());
        }
    }
}
