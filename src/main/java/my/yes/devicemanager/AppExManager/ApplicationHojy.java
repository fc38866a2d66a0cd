package my.yes.devicemanager.AppExManager;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the app. It keeps the application context for classes that have no
 * context of their own (static fields such as Hojy_Notify.context read it).
 */
public class ApplicationHojy extends Application {

	/**
	 * Set in onCreate, so it is null only before the Application has been created.
	 */
	private static Context mAppContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return mAppContext;
	}
}
