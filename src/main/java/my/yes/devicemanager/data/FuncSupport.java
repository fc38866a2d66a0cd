/*
 * Fetches a feature-support XML list from the device over HTTP and turns its entries into the
 * static feature flags below, which the rest of the app reads. Each full constructor copies the
 * stored version string into "InnerVersion" and starts the request. The shared listener parses the
 * reply and retries on failure. After the tenth failure, and only for a 404 status, it falls back
 * to isFlowSupport, which derives flags from the stored version string. On success it stores
 * inner_version, builds a Macro_Support, notifies the optional RequestListener once and broadcasts
 * "UpdateViewPager". Flags and context are static, so each reply overwrites them for every reader.
 */
package my.yes.devicemanager.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.RequestListener;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.http.HttpSocket;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class FuncSupport {
	/**
	 * Each flag keeps the default shown here until a reply or the fallback sets it.
	 */
	public static boolean batterySupport = true;// 电池
	public static boolean fluxSetSupport = true;// 流量设置
	public static boolean fluxAdjustSupport = true;// 流量校正
	public static boolean allowUpdate = true;// 是否允许更新版本
	public static boolean supportUpdate = false;// 是否支持更新版本
	public static boolean isPlatform1202 = true;
	public static boolean supportPoweroff = false;
	public static boolean supportFlow_control = false;
	public static boolean support_user_control_flow_dangerous = false;
	public static boolean isNoPayday = false;
	public static boolean mApp_control = false;
	public static boolean isLteDevice = false;
	public static boolean activate_mifi = false;//激活
	public static boolean auto_switch = false;//自动拨号
	public static boolean black_list = false;//黑名单
	public static boolean mifiScreenPwdStatus = false;
	public static boolean new_client_remind = false;//新设备上线提醒
	public static boolean mTraffic_alarm = false;
	public static final String SPEEDTEST_PRODUCT = "681";// 测速关键字
	public static String MiFi_Model = "";
	/**
	 * Counts failed attempts for this instance. A reply holding a valid list resets it to 0, and
	 * retries stop once it reaches 10.
	 */
	private int failTime = 0;
	/**
	 * Optional caller callback, set to null after its first requestSuccess or requestFail so it is
	 * notified at most once.
	 */
	private RequestListener mContextListener = null;

	/**
	 * Filled from preferences and then replaced by inner_version from the reply. Characters 2..4
	 * are parsed as a number in two places.
	 */
	protected static String version_name = "";
	/**
	 * Static so that the static isFlowSupport and the listener can reach it. Only the constructors
	 * other than the int one set it.
	 */
	protected static Context context;
	public static boolean speedTestSupport = false;

	/**
	 * Paired by index with SupportVer, so both arrays must keep the same length. For example,
	 * product 319 with count 6 matches because 6 > 5, but count 5 does not.
	 */
	private final static int[] Devices = { 316, 319, 363, 818, 808, 681, 501, 561 };
	private final static int[] SupportVer = { 18, 5, 0, 7,  5, 0, 0, 0 };
	/**
	 * Version strings starting with this prefix take the all-enabled path in isFlowSupport.
	 */
	private static final String specialVer = "LM03";// 特殊版本号

	/**
	 * Copies versionNumberData into InnerVersion so that the fallback has a value before any
	 * reply, then requests the list with 0 as the last argument.
	 */
	public FuncSupport(Context ctx) {
		context = ctx;
		SharedPreferences preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
		version_name = preferences.getString("versionNumberData", "");
		SharedPreferences.Editor spe = preferences.edit();
		spe.putString("InnerVersion", version_name);
		spe.commit();

		HttpSocket.httpGet(new Object[] { "http://192.168.1.1/defaults/app_fun_support_list.xml", "app_fun_support_list", listener }, 0);
	}
	/**
	 * Sets no preferences or statics. A valid reply under this item name only resets failTime and
	 * sets GlobalVar.isMiFi, because only replies named app_fun_support_list update the flags.
	 */
	public FuncSupport(Context ctx, int ic) {
		HttpSocket.httpGet(new Object[] { "http://192.168.1.1/defaults/app_fun_support_list.xml", "MiFiNetWorkFoundction", listener }, 0);
	}

	/**
	 * Same as the first constructor, but keeps the callback and passes 300 as the last argument.
	 */
	public FuncSupport(Context ctx, RequestListener cl) {
		mContextListener = cl;
		context = ctx;
		SharedPreferences preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
		version_name = preferences.getString("versionNumberData", "");
		SharedPreferences.Editor spe = preferences.edit();
		spe.putString("InnerVersion", version_name);
		spe.commit();
		HttpSocket.httpGet(new Object[] { "http://192.168.1.1/defaults/app_fun_support_list.xml", "app_fun_support_list", listener }, 300);
	}
	/**
	 * Like the callback constructor, but the caller chooses the last httpGet argument.
	 */
	public FuncSupport(Context ctx, RequestListener cl, long timeout) {
		mContextListener = cl;
		context = ctx;
		SharedPreferences preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
		version_name = preferences.getString("versionNumberData", "");
		SharedPreferences.Editor spe = preferences.edit();
		spe.putString("InnerVersion", version_name);
		spe.commit();
		HttpSocket.httpGet(new Object[] { "http://192.168.1.1/defaults/app_fun_support_list.xml", "app_fun_support_list", listener }, timeout);
	}

	/**
	 * Shared by every request this instance starts, its retries included, so failTime accumulates
	 * across them.
	 */
	private final HttpRequestListener listener = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String itemName) {
			// Each retry requests app_fun_support_list, whatever item name failed. The first nine
			// failures retry and the tenth gives up.
			failTime++;
			if (failTime < 10) {
				HttpSocket.httpGet(
						new Object[] { "http://192.168.1.1/defaults/app_fun_support_list.xml", "app_fun_support_list", listener }, 300);
			} else {
				if (mContextListener != null) {
					mContextListener.requestFail();
					mContextListener = null;
				}

				GlobalVar.isMiFi = false;
				// The fallback runs only for a 404; for any other status the flags keep their
				// previous values.
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == 404) {				
					Log.v("fun_support_failed", "statusCode= " + statusCode);
					isFlowSupport(context);
				}

				Log.v("fun_support_failed", batterySupport + "," + fluxSetSupport + "," + fluxAdjustSupport + ","
				+ allowUpdate + "," + supportUpdate);
			}

		}

		@Override
		public void requestFinished(HttpResponse response, String itemName) {
			// Cleared first, so it ends true only if this reply's inner_version yields 501 below.
			isPlatform1202 = false;// 初始化
			XmlParser xmlParser = XmlFactory.getDefaultParser();
			String result = "";
			try {
				result = new EntityAdapter(response.getEntity()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty or unreadable body counts as a failure and goes through the retry path.
			if (result != null && !result.equals("")) {
				String function_list = xmlParser.getString(result, "function_list");
				String appFunSupport = xmlParser.getString(result, "app_fun_support_list");

				// The reply counts as valid only if at least one of the two root sections is
				// non-empty.
				if (function_list.equals("") && appFunSupport.equals("")) {
					Log.e("fun_support_finish", "xml is invalid");
					requestFailed(response, itemName);
					return;
				}

				failTime = 0;
				GlobalVar.isMiFi = true;
				// A fun_list_static reply only chains a request for app_fun_support_list. Only
				// that item name updates the flags.
				if (itemName.equals("fun_list_static")) {
					HttpSocket.httpGet("app_fun_support_list", listener, 0);

				} else if (itemName.equals("app_fun_support_list")) {
					String MiFiProductVersion = xmlParser.getString(result, "function_list/mifi_product_version");
					String battery = xmlParser.getString(result, "function_list/battery");
					String flux_set = xmlParser.getString(result, "function_list/flux_set");
					String flux_adjust = xmlParser.getString(result, "function_list/flux_adjust");
					String allow_update = xmlParser.getString(result, "function_list/allow_update");
					String support_update = xmlParser.getString(result, "function_list/support_update");
					String innerversion = xmlParser.getString(result, "function_list/inner_version");

					String support_poweroff = xmlParser.getString(result, "app_fun_support_list/support_poweroff");
					String hidden_passwd = xmlParser.getString(result, "app_fun_support_list/hidden_passwd");
					String flow_control = xmlParser.getString(result, "app_fun_support_list/flow_control");
					String auto_switch_support = xmlParser.getString(result, "app_fun_support_list/auto_switch");
					String black_list_support = xmlParser.getString(result, "app_fun_support_list/black_list");
					String activate_mifi_support = xmlParser.getString(result, "app_fun_support_list/activate_mifi");
					String sta_online_remind_support = xmlParser.getString(result, "app_fun_support_list/sta_online_remind");
					String no_payday = xmlParser.getString(result, "app_fun_support_list/no_payday");
					String traffic_alarm = xmlParser.getString(result, "app_fun_support_list/traffic_alarm");
					String app_control = xmlParser.getString(result, "app_fun_support_list/app_control");
					String traffic_excess = xmlParser.getString(result, "app_fun_support_list/traffic_excess");


					// black_list needs exactly "1", while auto_switch below needs exactly "V2".
					if (black_list_support != null && !black_list_support.equals("") && black_list_support.equals("1")) {
						black_list = true;
					} else {
						black_list = false;
					}
					if (auto_switch_support != null && !auto_switch_support.equals("") && auto_switch_support.equals("V2")) {
						auto_switch = true;
					} else {
						auto_switch = false;
					}

					// A non-empty inner_version replaces both the stored InnerVersion and
					// version_name, which then feed the speed-test check and any later fallback.
					if (innerversion != null && !innerversion.equals("")) {
						SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
						SharedPreferences.Editor spe = preferences.edit();
						spe.putString("InnerVersion", innerversion);
						spe.commit();
						version_name = innerversion;
						// This needs inner_version to have at least five characters, with digits
						// at 2..4. Otherwise isPlatform1202 stays false.
						try {
							// For example, "AB501" gives substring "501", so the flag is set;
							// "AB5x1" throws and is only logged.
							int product = Integer.parseInt(version_name.substring(2, 5));
							if (product == 501) {
								isPlatform1202 = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Stores the model tag as given. It is passed to Macro_Support below.
					if (MiFiProductVersion != null) {
						MiFi_Model = MiFiProductVersion;
					} else {
						MiFi_Model = "";
					}

					// Battery, flux set, flux adjust and update permission count as supported
					// unless the tag is exactly "0", so a missing tag leaves them true.
					if (battery != null && battery.equals("0")) {
						batterySupport = false;
					} else {
						batterySupport = true;
					}

					if (flux_set != null && flux_set.equals("0")) {
						fluxSetSupport = false;
					} else {
						fluxSetSupport = true;
					}

					if (flux_adjust != null && flux_adjust.equals("0")) {
						fluxAdjustSupport = false;
					} else {
						fluxAdjustSupport = true;
					}

					if (allow_update != null && allow_update.equals("0")) {
						allowUpdate = false;
					} else {
						allowUpdate = true;
					}

					// supportUpdate is true for "00" or "1"; any other value clears it.
					if ((support_update != null && support_update.equals("00")) || support_update.equals("1")) {
						supportUpdate = true;
					} else {
						supportUpdate = false;
					}

					// Speed test follows the version string, not the XML. Any version containing
					// "681" enables it.
					if (!version_name.equals("") && version_name.contains(SPEEDTEST_PRODUCT)) {
						speedTestSupport = true;
					} else {
						speedTestSupport = false;
					}

					// Power-off, hidden password, flow control, traffic excess, online remind, no
					// payday, traffic alarm and app control are enabled only by exactly "1".
					if (support_poweroff.equals("1")) {
						supportPoweroff = true;
					} else {
						supportPoweroff = false;
					}

					if (hidden_passwd != null && hidden_passwd.equals("1")) {
						mifiScreenPwdStatus = true;
					} else {
						mifiScreenPwdStatus = false;
					}

					if (flow_control != null && flow_control.equals("1")) {
						supportFlow_control = true;
					} else {
						supportFlow_control = false;
					}

					if (traffic_excess != null && traffic_excess.equals("1")) {
						support_user_control_flow_dangerous = true;
					} else {
						support_user_control_flow_dangerous = false;
					}

					// activate_mifi is the reverse of the others: "0" enables it and anything else
					// disables it.
					if (activate_mifi_support != null && activate_mifi_support.equals("0")) {
						activate_mifi = true;
					} else {
						activate_mifi = false;
					}
					if (sta_online_remind_support != null && sta_online_remind_support.equals("1")) {
						new_client_remind = true;
					} else {
						new_client_remind = false;
					}
					if (no_payday != null && no_payday.equals("1")) {
						isNoPayday = true;
					} else {
						isNoPayday = false;
					}
					if (traffic_alarm != null && traffic_alarm.equals("1")) {
						mTraffic_alarm = true;
					} else {
						mTraffic_alarm = false;
					}
					if (app_control != null && app_control.equals("1")) {
						mApp_control = true;
					} else {
						mApp_control = false;
					}

					// Built only after every flag above has been set, and it receives the model
					// and battery flag.
					new Macro_Support(context, MiFi_Model, batterySupport);

					// Fired after the flags are final, so the caller reads this reply's values. It
					// is then cleared so it cannot fire again.
					if (mContextListener != null) {
						mContextListener.requestSuccess(result);
						mContextListener = null;
					}
					Log.e("zx", "发送UpdateViewPager命令");
					// Sent after the callback, on every successful app_fun_support_list reply.
					Hojy_Intent.sendBroadcast(context, "UpdateViewPager");
				}

				Log.v("fun_support_finish", result);
				Log.v("fun_support_finish", batterySupport + "," + fluxSetSupport + "," + fluxAdjustSupport + ","
						+ allowUpdate + "," + supportUpdate + "," + supportPoweroff);
			} else {
				Log.e("fun_support_finish", "xml is null or no value");
				requestFailed(response, itemName);
			}

		}
	};

	/**
	 * Reads InnerVersion first and falls back to versionNumberData. The special prefix or "681"
	 * enables everything. Otherwise characters 2..4 give the product and 6..7 the count, which are
	 * checked against the Devices table.
	 */
	private static boolean isFlowSupport(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		version_name = preferences.getString("InnerVersion", null);
		if (version_name == null||version_name == "") {
			version_name = preferences.getString("versionNumberData", "");
		}
		if (null != version_name) {
			// A string that is too short or has non-digits at those positions throws into the
			// catch. That enables flux and battery, turns speed test off and returns true.
			try {
				if (version_name.startsWith(specialVer) || version_name.contains(SPEEDTEST_PRODUCT)) {// 特殊版本
					allowUpdate = true;
					supportUpdate = true;
					fluxAdjustSupport = true;
					fluxSetSupport = true;
					batterySupport = true;
					speedTestSupport = true;
					return true;
				}
				// For example, "xx319-06" gives product 319 and count 6; character 5 is skipped.
				int product = Integer.parseInt(version_name.substring(2, 5));
				int count = Integer.parseInt(version_name.substring(6, 8));
				// Update flags are set before the table check, so they stay true even when no row
				// matches.
				allowUpdate = true;
				supportUpdate = true;

				for (int i = 0; i < Devices.length; i++) {

					if (product == Devices[i] && count > SupportVer[i]) {
						fluxAdjustSupport = true;
						fluxSetSupport = true;
						return true;
					}
				}
			} catch (Exception e) {
				speedTestSupport = false;
				fluxAdjustSupport = true;
				fluxSetSupport = true;
				batterySupport = true;
				return true;
			}
		}
		// Reached when no row matches. Only the flux flags are cleared, and battery and speed test
		// keep their values.
		fluxAdjustSupport = false;
		fluxSetSupport = false;
		return false;
	}

	/**
	 * Parses support_sdk from a reply and caches "2" for "1" or "1" for anything else. The
	 * no-argument overload reads this value back, and context must already be set.
	 */
	public boolean isNewSdkVersion(String result) {
		String supportSdk = "";
		try {
			XmlParser xmlParser = XmlFactory.getDefaultParser();
			supportSdk = xmlParser.getString(result, "function_list/support_sdk");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (supportSdk != null && supportSdk.equals("1")) {
			SharedPreferencesTool.writeStrConfig("supportSdk", "2", context);
			return true;
		} else {
			SharedPreferencesTool.writeStrConfig("supportSdk", "1", context);
			return false;
		}

	}

	/**
	 * Reads only the cached value, so it returns false until the other overload has stored "2".
	 */
	public boolean isNewSdkVersion() {
		boolean flag = false;

		String supportSdk = SharedPreferencesTool.readStrConfig("supportSdk", context);
		if (null != supportSdk && supportSdk.equals("2")) {
			return true;
		}
		return flag;
	}
}
