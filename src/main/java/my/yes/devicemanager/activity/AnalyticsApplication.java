package my.yes.devicemanager.activity;

import com.google.android.gms.analytics.Tracker;

import my.yes.devicemanager.AppExManager.ApplicationHojy;

/**
 * The app's Application (manifest android:name). It starts the foreground tracking that
 * Foreground.get() needs, and holds the one analytics Tracker that
 * CommonMethods.setAnalyticsScreenName and its siblings fetch on every resume.
 */
public class AnalyticsApplication extends ApplicationHojy {

	private Tracker mTracker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Foreground.get() without arguments throws until init has run once.
		Foreground.init(this);
	}

	/**
	 * Made on the first call and reused after that.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
