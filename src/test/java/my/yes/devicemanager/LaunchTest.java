package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import my.yes.devicemanager.AppExManager.ApplicationHojy;
import my.yes.devicemanager.activity.Foreground;
import my.yes.devicemanager.activity.NoYesDeviceActivity;
import my.yes.devicemanager.activity.ZoomSetupActivity;
import my.yes.devicemanager.activity.loadingNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: its Application, the splash, and the screens no job opens. One method, one new process. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void appStarts() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationHojy.getAppContext());
        loadingNewActivity a = Robolectric.buildActivity(loadingNewActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) a.findViewById(R.id.lbl_version)).getText().toString());
        // The Application registered Foreground, so it sees the splash in front.
        assertTrue(Foreground.get().isForeground());
        Robolectric.buildActivity(ZoomSetupActivity.class).setup();
        Robolectric.buildActivity(NoYesDeviceActivity.class).setup();
    }
}
