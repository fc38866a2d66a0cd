/*
 * Holds the server root for updates and stores the last version-query time as a string under
 * "version_query_time" through SharedPreferencesTool.
 */
package my.yes.devicemanager.util;

import android.content.Context;

import my.yes.devicemanager.util.http.Http;

public class AppUpdate {
	private static final String TAG = "AppUpdate";
	public static final String WEB_ROOT = "http://203.0.113.1/wifihotspot/";
	/**
	 * One day in seconds: 60 * 60 * 24 = 86400.
	 */
	private static final int QUERY_INTERVAL_SECONDS = 60 * 60 * 24;
	public static final int UPDATE_APP = 1;
	private Context mContext = null;

	public AppUpdate(Context context) {
		this.mContext = context;
	}

	public void saveVersionQueryTime(String time) {
		// The time is stored exactly as the caller formats it; nothing here parses it.
		SharedPreferencesTool.writeStrConfig("version_query_time", time,
				mContext);
	}

	public String getVersionQueryTime() {
		return SharedPreferencesTool.readStrConfig("version_query_time",
				mContext);
	}

	public boolean isNeedQuery() {
		return false;
	}

	public void checkAppVersion(Http.NetActionListener listener) {

	}

}
