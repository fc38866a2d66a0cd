/*
 * Tracks when the day's flow counter is next due for reset. initAlarm picks the next 08:01:00
 * local time, stores it in milliseconds as a string under "nextTimeClearTodaysFlow", and schedules
 * a broadcast alarm for that same instant. isOverTime compares the current time with that stored
 * value. The two methods share only that preference key, so isOverTime reports true until
 * initAlarm has stored a time at least once.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import my.yes.devicemanager.util.AlarmHelper;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class TodaysFlowManager {
	private static final String TAG="TodaysFlow";
	private static final String PREFIX="TodaysFlowManager:";
	private static Object lock = new Object(); 
	public static Boolean isOverTime(Context context){
		Calendar now = Calendar.getInstance();
		Boolean ret = false;
		// With no stored key the result is true, so the first check on a fresh install counts as
		// overdue.
		if(SharedPreferencesTool.getSharedPreferences(context).contains("nextTimeClearTodaysFlow")){
			
			 // The value is the millisecond string written by initAlarm, parsed back to a Long.
			 Long timeMills =  Long.valueOf(SharedPreferencesTool.readStrConfig("nextTimeClearTodaysFlow",context)) ;
			 Calendar nextResetTime = Calendar.getInstance();
			 nextResetTime.setTimeInMillis(timeMills);
			 // after is strict, so at exactly the stored millisecond the result is still false.
			 if(now.after(nextResetTime)){
				 Log.i(TAG,PREFIX+"Overtime, need to clear."); 
				 Log.d("flowcollection", "isOverTime true");
				 ret = true;
			 }
			 else{
				 Log.i(TAG,PREFIX+"Still in range");
				 Log.d("flowcollection", "isOverTime false");
				 ret = false;
			 }
		}
		else{
			// No reset time stored yet, treat as overtime
			Log.d("flowcollection", "isOverTime null");
			ret = true;
		}
		return ret;
	}
	//设置闹钟
	public static void initAlarm(Context context){
		Intent intent = new Intent("hojy.action.alarm.clear.todays.flow");
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January is logged as 0.
		Log.i(TAG,"now time:"+cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DATE)+"-"
				+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND));
		Log.d("flowcollection", "now time:"+cal.getTime().toString());
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 1);
		cal.set(Calendar.SECOND, 0);
		//如果确定的时间比当前时间小，那么明天
		if(hour >8 || (hour==8 && min >=1)){
			// Move to next day
			cal.add(Calendar.DAY_OF_YEAR ,1);
		}
		Log.i(TAG,"new Alarm:"+cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DATE)+"/"
				+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND));
		Log.d("flowcollection", "new Alarm:"+cal.getTime().toString());
		// The stored time and the alarm use the same instant, so isOverTime turns true when the
		// alarm is due.
		SharedPreferencesTool.writeStrConfig("nextTimeClearTodaysFlow"
				,cal.getTimeInMillis()+"",context);
		AlarmHelper.setAlarmBroadcast(context,intent,cal.getTimeInMillis(),0);
	}
	

}
