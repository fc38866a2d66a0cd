/*
 * Static helpers shared across the app, grouped by use: time strings and their parsing, version
 * and unit conversion, toasts, Wi-Fi and phone queries, analytics hits, and app state that every
 * screen reads and writes. Every field is static, so each flag, the reused toast and the single
 * DeviceManager live for the whole process. createHuayuDevice or createCommonDevice must run
 * before the device queries, password updates or reCheckMifiConnection can reach a device. Until
 * then those wrappers return false or do nothing. setMainTabContext must be called before
 * finishMainTab or routerDisconnect can close the tab screen. Screens move on through
 * routerDisconnect, AuthenticationFailed and the start-activity helpers, which finish the caller
 * and tear down the device manager where needed.
 */
package my.yes.devicemanager.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.activity.AnalyticsApplication;
import my.yes.devicemanager.activity.Foreground;
import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.activity.RouterLoginActivity;
import my.yes.devicemanager.activity.WifiListActivity;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.CommonDevice;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.module.mifimanager.FlowRelative;

import org.json.JSONObject;

public class CommonMethods {
	/**
	 * One toast is reused for the whole process, so a new message replaces the text on screen
	 * instead of queuing another toast.
	 */
	private static Toast toast = null;
	private static String TAG = "CommonMethods";
	/**
	 * Set after the first sendDeviceInfo call, so the device dimensions are sent once per process.
	 */
	static boolean sendDevInfoOnce = false;
	/**
	 * The single device backend used by every device query here; it stays null until one of the
	 * create methods runs.
	 */
	private static DeviceManager mDeviceManager;
	private static boolean m_isAppConnectToDevice = false;
	/**
	 * Stays true while the authentication-failed dialog is showing, so repeated failures don't
	 * stack more dialogs.
	 */
	private static boolean m_bShowAuthFailedDigalog = false;
	private static boolean m_bIsSettingTabEnabled = false;
	private static boolean m_bSimWarningStatus = false; 
	/**
	 * Starts true and is changed only through setAlreadyTryConnectFromSplash.
	 */
	private static boolean m_try_connect_at_splash = true;
	/**
	 * Holds the first login time of the process; storeAppLogInTime never overwrites it.
	 */
	private static Date m_app_login_time;
	/**
	 * The main tab activity, kept so other screens can finish it; cleared to null after it is
	 * finished.
	 */
	static Context main_context;
	private static boolean m_bHistory_list_pulled;
	private static boolean m_wlan_forground = false;
	private static int smsID_single_message_show;
	/**
	 * Stored in seconds; getCheckMifiTimeout returns it in milliseconds.
	 */
	private static int m_iCheckMifiTimeout;
	private static boolean m_bHomeScreenLoadingFirstTime = true;

	/**
	 * Returns the hour (0-23) from the Date header of a remote HTTP response, read from characters
	 * 8-10 of "yyyyMMddHHmm". Any failure returns 0, the same value as midnight. For example, a
	 * header time formatted as "202403151430" gives 14.
	 */
	public static int GetCurrentTime() {
		int hour = 0;
		try {  
			URL url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();
			uc.connect();
			long ld = uc.getDate();
			Date date = new Date(ld);
			String mlocalTime = new SimpleDateFormat("yyyyMMddHHmm").format(date);
			hour = Integer.parseInt(mlocalTime.substring(8, 10));

		} catch (Exception ee) {

		}
		return hour;
	}

	/**
	 * Same network time as GetCurrentTime but returns the full "yyyyMMddHHmm" string; returns null
	 * and logs on any failure.
	 */
	public static String GetCurrentNetTime(){
		String mlocalTime = null;
		try {  
			URL url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();
			uc.connect();
			long ld = uc.getDate();
			Date date = new Date(ld);
			mlocalTime = new SimpleDateFormat("yyyyMMddHHmm").format(date);
		} catch (Exception ee) {
			Log.error(TAG, "GetCurrentNetTime, error");
		}
		return mlocalTime;
	}

	/**
	 * Device clock in the same "yyyyMMddHHmm" form as GetCurrentNetTime, so the two can be
	 * compared or sliced by the same helpers.
	 */
	public static String getCurrentSysTime() {
		long ts = System.currentTimeMillis();
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(ts));
	}

	public static String getPhoneTime() {
		long ts = System.currentTimeMillis();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts));
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", the format convertMsToTime and getPhoneTime produce; any parse
	 * failure returns 0.
	 */
	public static long convertTimeToMs(String strDate) {
		long ms = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(strDate);
			ms = date.getTime();        
		} catch (Exception e) {}
		return ms;
	} 

	public static String convertMsToTime(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(ms);
		return sdf.format(date);
	}

	public static String getYearMonthDay() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Keeps the first eight characters, the "yyyyMMdd" part of a "yyyyMMddHHmm" string; null or
	 * shorter input logs and returns null.
	 */
	public static String getYearMonthDay(String time) {
		String year = null;
		try {  
			year = time.substring(0, 8);
		} catch (Exception ee) {
			Log.error("getYear", "error");
		}
		return year;
	} 

	/**
	 * getYear, getMonth and getDay slice fixed positions 0-4, 4-6 and 6-8 of a "yyyyMMdd..."
	 * string and return 0 when the slice is missing or not numeric.
	 */
	public static int getYear(String time) {
		int year = 0;
		try {  
			year = Integer.parseInt(time.substring(0, 4));
		} catch (Exception ee) {
			Log.error(TAG, "getYear, error");
		}
		return year;
	} 

	public static int getMonth(String time) {
		int month = 0;
		try {  
			month = Integer.parseInt(time.substring(4, 6));
		} catch (Exception ee) {
			Log.error(TAG, "getYear, error");
		}
		return month;
	} 

	public static int getDay(String time) {
		int day = 0;
		try {  
			day = Integer.parseInt(time.substring(6, 8));
		} catch (Exception ee) {
			Log.error(TAG, "getYear, error");
		}
		return day;
	}

	/**
	 * Compares only the calendar day: 1 when time1 is a later day, 0 for the same day, -1 when
	 * earlier or when either string can't be parsed. For example, "202403151230" and
	 * "202403141000" reduce to 20240315 and 20240314 and return 1.
	 */
	public static int compareTimeYearMonthDay(String time1, String time2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int result = -1;

		try {  
			time1 = getYearMonthDay(time1);
			time2 = getYearMonthDay(time2);
			Date dt1 = sdf.parse(time1);
			Date dt2 = sdf.parse(time2);
			Long iDay = (dt1.getTime() - dt2.getTime()); 
			if (iDay > 0) {
				// dt1 is after dt2
				result = 1;
			} else if (iDay >= 0) {
				// same day
				result = 0;
			}
		} catch (Exception ee) {
			Log.error(TAG, "compareTime, error");
		}
		Log.debug(TAG, "compareTimeYearMonthDay, result="+result);
		return result;
	}

	/**
	 * Replaces characters 6-8 of a "yyyyMMdd..." string with day, which must be two characters to
	 * keep the layout. For example, "202403151230" with "07" gives "202403071230".
	 */
	public static String replaceDayOfTime(String time, String day) {
		String year_month = time.substring(0, 6);
		String time_left = time.substring(8);
		time = year_month+day+time_left;
		return time;
	}
	
	/**
	 * Returns 0 when the package can't be found; getAppVersion does the same with different
	 * logging.
	 */
	public static int getAppVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		int ver = 0;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
			ver = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.debug(TAG, "getAppVersion, ver="+ver);
		return ver;
	}

	public static String getAppVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String ver_name = "";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
			ver_name = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.debug(TAG, "getAppVersion Name, ver="+ver_name);
		return ver_name;
	}
	
	public static String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Compares dot-separated versions part by part; the first differing part decides numerically,
	 * so "1.2.10" against "1.2.9" returns 1. When one version is a prefix of the other, the longer
	 * one wins: "1.2" against "1.2.0" returns -1. Equal strings return 0. A differing part that
	 * isn't a number makes Integer.valueOf throw.
	 */
	public static int CompareVersion(String left, String right)
	{
		String[] leftParts = left.split("\\.");
		String[] rightParts = right.split("\\.");
		int i = 0;
		while(i< leftParts.length && i<rightParts.length)
		{
			if(leftParts[i].equals(rightParts[i]))
				i++;
			else
				break;
		}
		
		if( i<leftParts.length && i< rightParts.length)
		{
			int leftNumber= Integer.valueOf(leftParts[i]);
			int rightNumber= Integer.valueOf(rightParts[i]);
			return Integer.signum(Integer.compare(leftNumber, rightNumber));
		}
		else {	
			int leftLength = leftParts.length;
			int rightLength = rightParts.length;
			
			int dif = leftParts.length - rightParts.length;
			return Integer.signum(dif);
		}
		
    }
	
	
	
	
	/**
	 * based on resolution, converter dpi to pixel 
	 * 
	 * @param context
	 * @param dpValue
	 * @return px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; at density
		// 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, so 21.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		// The sp conversions use scaledDensity, which includes the user's font scale, unlike the
		// dp conversions that use density.
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Matches the full class name of each running service, so className must be fully qualified.
	 */
	public static boolean isServiceExisted(Context context, String className) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}

		return false;
	}

	public static StringBuilder deleteFirstWrap(StringBuilder contents) {
		if (contents == null || contents.length() <= 0) {
			return contents;
		}
		if(contents.charAt(0) == '\n') {
			contents.deleteCharAt(0);
		}
		return contents;
	}

	/**
	 * Removes one trailing newline only when it is the final character. Null input is caught and
	 * returned unchanged.
	 */
	public static StringBuilder deleteLastWrap(StringBuilder contents) {
		try {
			int last_warp = contents.lastIndexOf("\n");
			int size_str = contents.length();
			if (last_warp == (size_str -1)) {
				contents = contents.delete(contents.lastIndexOf("\n"), contents.length());
			}
		}catch (Exception e) {}
		return contents;
	}

	/**
	 * Formats a byte count with binary steps: under 1024 as "B", under 1 MiB as whole "K", then
	 * megabytes rounded to one decimal. For example, 1572864 gives round(1.5*10) = 15, then
	 * "1.50", then "1.5M". Counts from 1024*1000*1000 up to 1 GiB stay in "M" with two decimals.
	 * Larger counts become gigabytes rounded to two decimals, so 2147483648 gives "2G". Negative
	 * input returns "0B".
	 */
	public static String fluxUnitConvert(long flux) {
		String result = "0B";

		if(flux < 0) {
			return result;
		} else if(flux < 1024) {
			result = flux + "B";
		} else if(flux < 1024 * 1024) {
			result = (flux / 1024) + "K";
		} else if(flux < 1024 * 1000 * 1000) {
			flux = (long) (flux / 1024.0 / 1024.0 * 10 + 0.5);
			DecimalFormat df = new DecimalFormat("0.00");
			String value = df.format(flux / 10.0);
			value = delEndZeroAndDot(value);
			result = value + "M" ;
		} else if(flux < 1024 * 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("0.00");		
			String value = df.format(flux / 1024.0 / 1024.0);
			value = delEndZeroAndDot(value);
			result = value + "M";
		} else {
			flux = (long) (flux / 1024.0 / 1024.0 / 1024.0 * 100 + 0.5);
			DecimalFormat df = new DecimalFormat("0.00");
			String value = df.format(flux / 100.0);
			value = delEndZeroAndDot(value);
			result = value + "G";
		}

		return result;
	}

	/**
	 * Trims trailing zeros and then a trailing dot, so "1.50" becomes "1.5" and "2.00" becomes
	 * "2". A string without a dot after its first character returns "", so callers must pass
	 * formatted decimals.
	 */
	public static String delEndZeroAndDot(String s){
		String ret = "";
		try {
			if (s.indexOf(".") > 0){
				s = s.replaceAll("0+?$", "");//去掉多余的0 
				s = s.replaceAll("[.]$", "");//如最后一位是.则去掉 
				ret = s;
			}
		}catch (Exception e) {
			Log.error(TAG, "StatisticsItem, delEndZeroAndDot error");
		}
		return ret;
	}

	/**
	 * Formats seconds as "HH:MM:SS"; 3725 gives minute 62, hour 1, minute 2, second 3725-3600-120
	 * = 5, so "01:02:05". Zero or negative gives "00:00:00", and 100 hours or more is capped at
	 * "99:59:59".
	 */
	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;

		if (time <= 0) {
			return "00:00:00";
		} else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = unitFormat(0) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99) {
					return "99:59:59";
				}

				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			}
		}

		return timeStr;
	}

	/**
	 * Pads only 0-9 with a leading zero; negative values are returned unpadded.
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}

		return retStr;
	}

	public static void toastDisplay(Context context, int resource, int duration) {
		// The duration and context are used only when the shared toast is first created; later
		// calls change the text alone.
		if (toast == null) {
			toast = Toast.makeText(context, context.getResources().getString(resource), duration);
		} else {
			toast.setText(context.getResources().getString(resource));
		}

		toast.show();
	}
	
	public static void toastDisplay(Context context, String info, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, info, duration);
		} else {
			toast.setText(info);
		}

		toast.show();
	}

	public static void notConnectMiFiPrompt(Context context){
		// Shows the not-connected toast unless both the saved Wi-Fi flag and the device flag in
		// GlobalVar are true.
		if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
			toastDisplay(context, R.string.not_connect_wifi, GlobalVar.TOAST_DURATION);
		}
	}


	/**
	 * Same check as notConnectMiFiPrompt, but also returns whether requests to the device may go
	 * ahead.
	 */
	public static boolean ConnectMiFiPrompt(Context context){
		if (GlobalVar.isWiFiNetSave == false || GlobalVar.isMiFi == false) {
			// disable the requests
			toastDisplay(context, R.string.not_connect_wifi, GlobalVar.TOAST_DURATION);
			return false;
		}
		return true;
	}
	
	public static boolean isMiFiConnected(){
		if (GlobalVar.isWiFiNetSave == false || GlobalVar.isMiFi == false) {
			return false;
		}
		return true;
	}


	/**
	 * Returns "-1" when there is no telephony service; otherwise whatever the telephony manager
	 * reports as the device ID.
	 */
	public static String GetIphoneIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null) {
			return "-1";
		}
		
		return tm.getDeviceId();
	}

	public static void sleep(long ms){
		try{
			Thread.sleep(ms);
		}catch (Exception e) {
		}
	}

	/**
	 * Returns "" unless Wi-Fi is on and the supplicant state maps to CONNECTED or
	 * OBTAINING_IPADDR. The SSID is returned as the platform gives it, which can include
	 * surrounding quotes.
	 */
	public static String getSSIDFromWifiManager(Context context) {
		String wifiSSID = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		if (wifiManager.isWifiEnabled() == true) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());  
				if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
					wifiSSID = wifiInfo.getSSID();
				}
			} 
		}

		return wifiSSID;
	}
	
	public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
	
	/**
	 * Compares packageName with the top activity of the first running task only; null or empty
	 * names return false.
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		boolean isTop = false;
		if (packageName!=null && !packageName.equals("")) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> activities = am.getRunningTasks(1);
			if (activities != null && activities.size()>0) {
				if (packageName.equals(activities.get(0).topActivity.getPackageName())) {
					isTop = true;
				} 
			}
		}
		return isTop;
	}	
	
	public static String getAppPkgName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * True only when the flow-query SMS info has operator ID 0 and a fixed province string.
	 */
	public static boolean isBossSystem(Context context) {
		FlowRelative flowRel = new FlowRelative(context);
		FlowRelative.SmsQueryFlowInfo info = flowRel.getFlowQuerySmsContent();
		if (info.operatorId == 0 && info.province.equals("湖北")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getPhoneMac(Context context) {
	    String macAddress = "";
		try {
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    if (wifiInfo != null) {
		        macAddress = wifiInfo.getMacAddress();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return macAddress;
	}
	
	public static boolean isScreenOn(Context context) {
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerMgr.isScreenOn();
    }
	
	/**
	 * month is zero-based: 0 gives the January string and 11 December. Out-of-range values return
	 * "".
	 */
	public static String getMonthName(Context context, int month) {
		String month_str = "";
		
		switch (month+1) {
		case 1:
			month_str = context.getString(R.string.jan);
			break;
		case 2:
			month_str = context.getString(R.string.feb);
			break;
		case 3:
			month_str = context.getString(R.string.mar);
			break;
		case 4:
			month_str = context.getString(R.string.apr);
			break;
		case 5:
			month_str = context.getString(R.string.may);
			break;
		case 6:
			month_str = context.getString(R.string.jun);
			break;
		case 7:
			month_str = context.getString(R.string.jul);
			break;
		case 8:
			month_str = context.getString(R.string.aug);
			break;
		case 9:
			month_str = context.getString(R.string.sep);
			break;
		case 10:
			month_str = context.getString(R.string.oct);
			break;
		case 11:
			month_str = context.getString(R.string.nov);
			break;
		case 12:
			month_str = context.getString(R.string.dec);
			break;
		default:
			break;
		}
		
		return month_str;
	}
	
	/**
	 * Applies the locale saved under "app_current_locale" and returns it. It returns null when
	 * nothing is saved or the current language already contains the saved code, and in that case
	 * the configuration is left unchanged.
	 */
	public static Locale createLocalConfig(Activity activity) {
		Locale locale = null;
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        String current_locale = SharedPreferencesTool.readStrConfig("app_current_locale", activity);
        
        if (!"".equals(current_locale) && !config.locale.getLanguage().contains(current_locale)) {
        	locale = new Locale(current_locale);
        	Locale.setDefault(locale);
        	config.locale = locale;
        	activity.getBaseContext().getResources().updateConfiguration(config, 
        			activity.getBaseContext().getResources().getDisplayMetrics());
        }
        
        return locale;
    }
	
	// [START send analytics screen]
	public static void setAnalyticsScreenName(Activity activity, String screenName) {
		Tracker mTracker;
		mTracker = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();	
		if (mTracker == null) return;
	    Log.debug(TAG, "CommonMethouds, Setting screen name: " + screenName);
	    
	    mTracker.setScreenName(screenName);
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
	}
	// [END send analytics screen]
	
	// [START send analytics event]
	public static void sendAnalyticsEvent(Activity activity, String category, String action, String label) {
		Tracker mTracker;
		mTracker = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();	
		if (mTracker == null) return;
		
		Log.debug(TAG, "CommonMethouds, sendAnalyticsEvent: " + category + " " + action);
		mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
	}
	// [END send analytics event]
	
	// [START send analytics dimension]
	public static void sendAnalyticsDimension(Activity activity, int index, String dimension) {
		// Sends the custom dimension attached to a screen-view hit, since the dimension needs a
		// hit to travel with.
		Tracker mTracker;
		mTracker = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();
		if (mTracker == null) return;
		
		mTracker.send(new HitBuilders.ScreenViewBuilder()
        .setCustomDimension(index, dimension)
        .build());
		
	}
	// [END send analytics dimension]

	public static void createHuayuDevice() {
		mDeviceManager = ExIHuayuMiFiSDK.GetInstance();
		GlobalVar.isMiFi = true;
	}

	/**
	 * Uses the generic device backend; a missing stored password falls back to "admin". The device
	 * info, when given, is applied before the password.
	 */
	public static void createCommonDevice(Context context, JSONObject deviceInfo) {
		mDeviceManager = CommonDevice.GetInstance();
		GlobalVar.isMiFi = true;
		
		String password = CommonMethods.getRouterPassword(context);
		if(password.isEmpty())
			password = "admin";
		if(deviceInfo!=null)
			mDeviceManager.SetDeviceInfo(context, deviceInfo);
		mDeviceManager.UpdateRouterPassword(context, password);

	}
	
	public static DeviceManager getDeviceManager(){
		return mDeviceManager;
	}

	/**
	 * Leaves mDeviceManager set after finalizing, so getDeviceManager still returns the finalized
	 * object.
	 */
	public static void finalizeDeviceManager(){
		if (mDeviceManager != null) {
			mDeviceManager.finalize();
		}
	}
	
	public static void updateRouterPassword(Context context, String password) {
		DeviceManager mDeviceManager = getDeviceManager();
		if (mDeviceManager != null) {
			mDeviceManager.UpdateRouterPassword(context, password);
		}
	}

	public static String getRouterUsername(Context context) {
		return new RouterIdentityManager(context).getRouterUsername();
	}
	
	public static String getRouterPassword(Context context) {
		return new RouterIdentityManager(context).getRouterPassword();
	}
	
	public static void saveRouterIdentity(Context context, String username, String password) {
		new RouterIdentityManager(context).saveRouterIdentity(username, password);
		
	}

	public static void deleteRouterIdentity(Context context) {
		new RouterIdentityManager(context).deleteRouterIdentity();
	}
	
	/**
	 * Shows the error dialog only while the app is in the foreground and no such dialog is already
	 * open. Its only button opens the login screen, finishes both the current screen and the main
	 * tab, and clears the flag. context must be an Activity because it is finished on OK.
	 */
	public static void AuthenticationFailed(final Context context) {
		if (Foreground.get().isForeground() && !m_bShowAuthFailedDigalog) {
			Hojy_CustomDialog.Builder build = new Hojy_CustomDialog.Builder(
					context);
			build.setTitle(R.string.error);
			build.setMessage(R.string.authrization_error);
			build.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Activity mainTabContext = (Activity) MainTabActivity
									.getMainTabContext();
							Hojy_Intent.startIntentBack(context,
									RouterLoginActivity.class, true);
							((Activity) context).finish();
							mainTabContext.finish();
							m_bShowAuthFailedDigalog = false;
						}
					});

			build.setCancelable(false).create().show();
			m_bShowAuthFailedDigalog = true;
		}
	}
	
	/**
	 * Maps a SIM state code to its display string; PIN and PUK both read as locked, and unknown
	 * codes return "".
	 */
	public static String GetSIMStatusString(Context context, int nState)
	{
		String result = "";
		if(nState == GlobalVar.SIM_BLOCKED)
		{
			result = context.getString(R.string.sim_card_blocked);
		}
		else if(nState == GlobalVar.SIM_DISABLED)
		{
			result = context.getString(R.string.sim_card_disable);
		}
		else if(nState == GlobalVar.SIM_NOT_INSERTED)
		{
			//Not available
			result = context.getString(R.string.sim_card_not_available);
		}
		else if(nState == GlobalVar.PIN_REQUIRED || nState == GlobalVar.PUK_REQUIRED)
		{
			result = context.getString(R.string.sim_card_locked);
		}
		else if(nState == GlobalVar.SIM_INSERTED)
		{
			result = context.getString(R.string.sim_card_available);
		}
		return result;
	}

	public static void AppConnectedToDevice(boolean isConnected) {
		CommonMethods.m_isAppConnectToDevice = isConnected;
	}
	
	public static boolean isAppConnectedToDevice() {
		return CommonMethods.m_isAppConnectToDevice;
	}

	/**
	 * Warns when the SIM is blocked, disabled, missing or PIN/PUK locked, or when it is inserted
	 * but the Wi-Fi item reports no connection. The result is stored as the SIM warning status,
	 * and one of two tab-icon broadcasts goes out so the tab can switch its icon. Returns whether
	 * a warning was raised.
	 */
	public static boolean checkAndSendSIMAlert(Context context) {
		boolean status = false;
		
		Log.debug(TAG, "sendCheckAndSendSIMAlert enter");
		GetDetectInfo detect = new GetDetectInfo(context);
		int sim_stats = detect.getSimCardStatus();
		GetDetectInfo.ItemInfo wifi = detect.getWifiConnStatus();
		if (sim_stats == GlobalVar.SIM_BLOCKED
				|| sim_stats == GlobalVar.SIM_DISABLED 
				|| sim_stats == GlobalVar.SIM_NOT_INSERTED
				|| (sim_stats == GlobalVar.PIN_REQUIRED) 
				|| (sim_stats == GlobalVar.PUK_REQUIRED) 
				|| ((sim_stats == GlobalVar.SIM_INSERTED) && (!wifi.status)) ) {
			status = true;
		}

		if (status) {
			Log.debug(TAG, "Action_TAB_ICON_SIM_CARD_WARNING");
			setSimWarningStatus(true);
			Intent intent = new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING);
			context.sendBroadcast(intent);
		} else {
			Log.debug(TAG, "Action_TAB_ICON_SIM_CARD");
			setSimWarningStatus(false);
			Intent nosim = new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD);
			context.sendBroadcast(nosim);
		}

		return status;
	}


	public static boolean getAlreadyTryConnectFromSplash() {
		return m_try_connect_at_splash;
	}

	public static void setAlreadyTryConnectFromSplash(boolean try_connect_at_splash) {
		CommonMethods.m_try_connect_at_splash = try_connect_at_splash;
	}

	/**
	 * Only the first call records a time, so later logins in the same process keep the original
	 * value.
	 */
	public static void storeAppLogInTime() {
		if (m_app_login_time != null) {
			return;
		}
		m_app_login_time = new Date(System.currentTimeMillis());
	}

	public static Date getAppLoginTime() {
		return m_app_login_time;
	}

	public static void hideSoftKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Toasts the disconnect message and finishes the main tab unless the caller is the connect
	 * screen. It then tears down the device manager, opens the Wi-Fi list and finishes context,
	 * which must be an Activity.
	 */
	public static void routerDisconnect(Context context, boolean isConnectScreen) {
		Log.debug(TAG, "routerDisconnect");
		String tips = context.getResources().getString(R.string.yes_device_disconnect);
		Toast.makeText(context, tips, GlobalVar.TOAST_DURATION).show();
		if (!isConnectScreen && main_context != null) {
			Log.debug(TAG, "Finish maintab activity");
			((Activity)main_context).finish();
			main_context = null;
		}
		finalizeDeviceManager();
		Log.debug(TAG, "Start WifiListActivity");
		Hojy_Intent.startIntentBack(context, WifiListActivity.class, true);
		((Activity)context).finish();
	}

	/**
	 * Clears the block lists before finishing the main tab and then tears down the device manager
	 * even when no main tab was registered.
	 */
	public static void finishMainTab() {
		Log.debug(TAG, "finishMainTab");
		if (main_context != null) {
			NewBlackListManager.get(main_context).cleanAllList();
			Log.debug(TAG, "Finish maintab activity");
			((Activity)main_context).finish();
			main_context = null;
		}
		finalizeDeviceManager();
	}

	public static void setMainTabContext(Context context) {
		main_context = context;
	}

	/**
	 * Sends the stored device name as dimension 1 and version number as dimension 2; the flag is
	 * set after the first call whether or not a tracker existed.
	 */
	public static void sendDeviceInfo(Context context, Activity activity) {
		if (!CommonMethods.sendDevInfoOnce) {
			String device_name = SharedPreferencesTool.readStrConfig("device_name", context);
			String version_num = SharedPreferencesTool.readStrConfig("version_num", context);
			Log.debug(TAG, "sendAnalyticsDimenstion");
			CommonMethods.sendAnalyticsDimension(activity, 1, device_name);
			CommonMethods.sendAnalyticsDimension(activity, 2, version_num);
		}
		CommonMethods.sendDevInfoOnce = true;
	}

	public static void doRouterAuthentication(Context context) {
		//Do router authentication
		new RouterIdentityManager(context).doRouterAuthentication();
	}

	public static void startRouterLoginActivity(Context context) {
		Hojy_Intent.startIntentForward(context, RouterLoginActivity.class, true);
		((Activity)context).finish();
	}

	/**
	 * Pushes the stored router password into the device manager before the main tab opens, so its
	 * first requests use current credentials.
	 */
	public static void startMainActivityAndFinishCurrent(Context context) {
		String password = CommonMethods.getRouterPassword(context);      
		CommonMethods.updateRouterPassword(context, password);
		Log.debug(TAG, "startMainActivityAndFinishCurrent");
		Hojy_Intent.startIntentForward(context, MainTabActivity.class, true);
		((Activity)context).finish();
	}

	/**
	 * Starts an implicit ACTION_VIEW intent from the application context, which needs
	 * FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
	 */
	public static void startMainActivity(Context context) {
		String password = CommonMethods.getRouterPassword(context);
		CommonMethods.updateRouterPassword(context, password);
		Log.debug(TAG, "startMainActivity");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * Checks the device connection on a background thread. It passes on a Wi-Fi MAC match, or else
	 * on any of up to three device-info reads that return non-null. If the check fails, or the
	 * phone isn't on Wi-Fi with the device flag set, it clears the flag and broadcasts a home
	 * update and a router-disconnect action. Any exception, including one from a missing device
	 * manager, ends the check without a broadcast.
	 */
	public static void reCheckMifiConnection(final Context context){

		Log.debug(TAG, "CommonMethods, reCheckMifiConnection");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean bResult = false;
					DeviceManager MifiMgr = getDeviceManager();
					Log.debug(TAG, "recheckMifiIdentity");
					if (CommonMethods.isWifi(context) && GlobalVar.isMiFi) {
						GlobalVar.isWiFiNetSave = true;
						Log.debug(TAG, "check is Mifi huddle");
						if (IsYesMifiMAC.IsYesLTEMAC(context)) {
							bResult = true;
							Log.debug(TAG, "found huayu huddle");
						} else {
							Log.debug(TAG, "Get device Info");
							// try up to three times to read the device information
							for(int i = 0; i<3; i++)
							{
								if(MifiMgr.GetDeviceInformation(context)!=null)
								{
									bResult = true;
									Log.debug(TAG, "found infomark huddle");
									break;
								}
							}
						}
					}

					if (bResult != true) {
						GlobalVar.isMiFi = false;
						Hojy_Intent.sendBroadcast(context, "update_home");
						context.sendBroadcast(new Intent(GlobalVar.Action_Rounter_Disconnect));
					}
				} catch (Exception e) {
					Log.debug(TAG, "reCheckMifiConnection, Exception");
				}

			}
		});
		thread.start();
	}

	public static boolean isHistoryListPulled() {
		return m_bHistory_list_pulled;
	}

	public static void setHistoryListPulled(boolean m_bHistory_list_pulled) {
		CommonMethods.m_bHistory_list_pulled = m_bHistory_list_pulled;
	}

	/**
	 * Strips the surrounding quotes the platform puts around SSIDs, so "\"Home\"" is saved as
	 * Home; null is saved as "". getConnectedWifiName reads the same key.
	 */
	public static void setWifiSSIDName(Context context){
		String wifiSSIDName = IsYesMifiMAC.getWiFiSSID(context); 
		if (wifiSSIDName != null && wifiSSIDName.startsWith("\"") && wifiSSIDName.endsWith("\"")) {
			wifiSSIDName = wifiSSIDName.substring(1, wifiSSIDName.length()-1);
		} else if(wifiSSIDName == null) {
			wifiSSIDName = "";
		}

		SharedPreferencesTool.writeStrConfig("Wifi.ssid.name", wifiSSIDName, context);
	}

	public static void setCheckMifiTimeout(int timeout) {
		m_iCheckMifiTimeout = timeout;
	}

	/**
	 * Converts the stored seconds to milliseconds, so a stored 5 returns 5000.
	 */
	public static int getCheckMifiTimeout() {
		int timeout = m_iCheckMifiTimeout * 1000;
		Log.debug(TAG, "getCheckMifiTimeout, timeout:"+timeout);
		return timeout;
	}

	public static void setHomeScreenLoadingFirstTime(boolean loading) {
		m_bHomeScreenLoadingFirstTime = loading;
	}

	public static boolean getHomeScreenLoadingFirstTime() {
		return m_bHomeScreenLoadingFirstTime;
	}

	public static String getConnectedWifiName(Context context) {
		return SharedPreferencesTool.readStrConfig("Wifi.ssid.name", context);
	}

	/**
	 * Each Get...Timer, Duration or Count helper reads a stored string and falls back to its
	 * GlobalVar default when it is null or empty. A stored non-numeric value makes Integer.valueOf
	 * throw.
	 */
	public static int GetBatteryStatusRequestTimer(Context context){
		String timerStr = SharedPreferencesTool.readStrConfig("get_battery_status_timer", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.BATTERY_STATUS_REQ_TIMER;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}

	public static int GetSimStatusRequestTimer(Context context){
		String timerStr = SharedPreferencesTool.readStrConfig("get_sim_status_timer", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.SIM_STATUS_REQ_TIMER;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}
	
	public static int GetOnlineListRequestTimer(Context context) {
		String timerStr = SharedPreferencesTool.readStrConfig("get_online_list_timer", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.ONLINE_DEVICE_LIST_REQ_TIMER;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}
	
	public static int GetHistoryListRequestTimer(Context context) {
		String timerStr = SharedPreferencesTool.readStrConfig("get_history_list_timer", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.HISTORY_DEVICE_LIST_REQ_TIMER;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}
	
	public static int GetBatterySIMBackgroundRequestTimer(Context context) {
		String timerStr = SharedPreferencesTool.readStrConfig("get_sim_battery_background_timer", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.BKG_SIM_BATTERY_REQ_TIMER;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}

	public static int GetCheckYDMUpdateDuration(Context context) {
		String timerStr = SharedPreferencesTool.readStrConfig("check_ydm_update_duration", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.YDM_UPDATE_DURATION;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}
	
	public static int GetCheckFirmwareUpdateDuration(Context context) {
		String timerStr = SharedPreferencesTool.readStrConfig("check_firm_update_duration", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.FIRMWARE_UPDATE_DURATION;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}
	
	public static int  GetMaxSMSListCount(Context context) {
		int count;
		String countStr = SharedPreferencesTool.readStrConfig("get_max_sms_list_count", context);
		if (countStr == null || countStr.isEmpty()) {
			count = GlobalVar.DEFAULT_MAX_SMS_COUNT;
		} else {
			count = Integer.valueOf(countStr);
		}
		return count;
	}
	
	public static int GetSMSListRequestTimer(Context context) {
		String timerStr = SharedPreferencesTool.readStrConfig("get_sms_list_timer", context);
		int timer;
		if (timerStr == null || timerStr.isEmpty()) {
			timer = GlobalVar.SMS_LIST_REQ_TIMER;
		} else {
			timer = Integer.valueOf(timerStr);
		}
		return timer;
	}
	
	public static void setWlanForground(boolean status) {
		m_wlan_forground = status;
	}
	
	public static boolean isWlanForground(){
		return m_wlan_forground;
	}
	
	/**
	 * Returns false when no device manager exists; IsBlockDeviceSupport gives the same result.
	 */
	public static boolean isBlockDeviceSupport()
	{
		DeviceManager mgr = getDeviceManager();
		if(mgr!=null)
		{
			return mgr.IsBlockDeviceSupport();
		}
		return false;
	}

	public static int getAppVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		int ver = 0;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
			ver = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.debug(TAG, "getappversion failed, NameNotFoundException");
		}

		return ver;
	}

	/**
	 * True only when a non-empty previous SSID differs from the current one; a null or empty
	 * previous name always returns false.
	 */
	public static boolean checkIsWifiChangedInBetween(Context context, String ssidName){
		Log.debug(TAG, "checkIsWifiChangedInBetween");
		boolean bResult = false;

		if (ssidName == null || ssidName.isEmpty()) {
			return bResult;
		}

		String curWifi = IsYesMifiMAC.getWiFiSSID(context);
		if (!ssidName.equals(curWifi)) {
			bResult = true;
			Log.debug(TAG, "not same, close maintab, curWifi:"+curWifi+", prvWifi:"+ssidName);
		}
		return bResult;
	}

	/**
	 * context must be an Activity, since finishAffinity closes it along with the activities below
	 * it in the same task.
	 */
	public static void ExitApp(Context context) {
		Foreground.exitApp();
		((Activity) context).finishAffinity(); 
	}

	public static void setSingleMessageShowID(int id) {
		smsID_single_message_show = id;
	}

	public static int getSingleMessageShowID() {
		return smsID_single_message_show;
	}

	public static void setIsSettingTabEnabled(boolean enable) {
		m_bIsSettingTabEnabled = enable;
	}
	
	public static boolean isSettingTabEnabled() {
		return m_bIsSettingTabEnabled;
	}
	
	public static void setSimWarningStatus(boolean status) {
		m_bSimWarningStatus = status;
	}
	
	public static boolean getSimWarningStatus() {
		return m_bSimWarningStatus;
	}

	/**
	 * Each device-type query returns false until a device manager has been created.
	 */
	public static boolean IsHuayuDevice()
	{
		boolean result = false;
		if(CommonMethods.getDeviceManager()!=null)
			result = CommonMethods.getDeviceManager().IsHuayuDevice();
		
		return result;
	}
	
	public static boolean IsInfomarkDevice()
	{
		boolean result = false;
		if(CommonMethods.getDeviceManager()!=null)
			result = CommonMethods.getDeviceManager().IsInfomarkDevice();
		
		return result;
	}
	
	public static boolean IsInfomarkHuddle()
	{
		boolean result = false;
		if(CommonMethods.getDeviceManager()!=null)
			result = CommonMethods.getDeviceManager().IsInfomarkHuddle();
		
		return result;
	}
	
	public static boolean IsInfomarkZoom()
	{
		boolean result = false;
		
		if(CommonMethods.getDeviceManager()!=null)
			result = CommonMethods.getDeviceManager().IsInfomarkZoom();
		
		return result;
	}
	
	public static boolean IsBlockDeviceSupport()
	{
		boolean result = false;
		if(CommonMethods.getDeviceManager()!=null)
			result = CommonMethods.getDeviceManager().IsBlockDeviceSupport();
		
		return result;
	}	
	
	public static void UnregisterManifestReceiver(Context rootContext)
	{
		
	}
    /**
     * Caps the font scale at 1.1 and rebuilds scaledDensity to match, so sp sizes stop growing
     * past that point. For example, a user scale of 1.3 at density 2.0 becomes 1.1 with
     * scaledDensity 2.2. Scales at or below 1.1 leave the configuration untouched.
     */
    public static void adjustFontScale( Configuration configuration, Context context ) {
        if ( configuration.fontScale > 1.1 ) {
        	configuration.fontScale = (float) 1.1 ;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration( configuration, metrics );
        }
    }
	
}
