package my.yes.devicemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's string settings, all kept in one private preferences file. Every
 * method can be called from any thread; writes are applied in memory at once and saved to disk in
 * the background.
 */
public class SharedPreferencesTool {
	/**
	 * Other classes open "data", "blacklist", "appUpgradeInfo", "mifiUpgradeInfo",
	 * "flow_calibrate" and "flowInfoSend" directly, so this file must not share any of those names.
	 */
	private static final String CONFIG_NAME = "devicemanager_config";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" for a key that was never written or has been removed, never null.
	 */
	public static String readStrConfig(String key, Context context) {
		return getSharedPreferences(context).getString(key, "");
	}

	/**
	 * A null value removes the key, so a later read gives "".
	 */
	public static void writeStrConfig(String key, String value, Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		editor.apply();
	}

	public static void RemoveStrConfig(String key, Context context) {
		getSharedPreferences(context).edit().remove(key).apply();
	}

	/**
	 * Removes every key in the array in one edit. A key listed twice is simply removed once.
	 */
	public static void RemoveStrArrayConfig(String[] keys, Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}
}
