package my.yes.devicemanager.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon through the BADGE_COUNT_UPDATE broadcast that
 * launchers supporting badges listen for. Launchers without badge support ignore it.
 */
public class BadgeUtils {
	private static final String TAG = "BadgeUtils";
	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	public static void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			Log.debug(TAG, "setBadge, no launcher activity");
			return;
		}
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	public static void clearBadge(Context context) {
		setBadge(context, 0);
	}

	// The activity the launcher starts for this package, or null if there is none.
	private static String getLauncherClassName(Context context) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null)
			return null;
		ComponentName component = launchIntent.getComponent();
		return component == null ? null : component.getClassName();
	}
}
