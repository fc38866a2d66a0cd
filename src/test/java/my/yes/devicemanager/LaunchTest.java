package my.yes.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.TextView;

import my.yes.devicemanager.AppExManager.ApplicationHojy;
import my.yes.devicemanager.activity.Foreground;
import my.yes.devicemanager.activity.loadingNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashShowsVersion() {
        loadingNewActivity a = Robolectric.buildActivity(loadingNewActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) a.findViewById(R.id.lbl_version)).getText().toString());
    }

    @Test
    public void applicationServesContextAndForeground() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationHojy.getAppContext());
        assertSame(Foreground.get(), Foreground.get(app));
    }
}
