package my.yes.devicemanager.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of open activities, so they can all be finished at once.
 */
public class mActivityManager {
	private static final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every listed activity and empties the list.
	 */
	public static synchronized void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityList.clear();
	}
}
