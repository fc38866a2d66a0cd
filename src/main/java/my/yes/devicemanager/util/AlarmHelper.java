package my.yes.devicemanager.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules a one-time broadcast with AlarmManager.
 */
public class AlarmHelper {

	/**
	 * Sends intent as a broadcast at triggerAtMillis (wall-clock time, waking the device). An
	 * alarm set earlier with the same intent and requestCode is replaced.
	 */
	public static void setAlarmBroadcast(Context context, Intent intent, long triggerAtMillis, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
	}
}
