package my.yes.devicemanager.service;

import android.content.Context;
import android.content.Intent;

import my.yes.devicemanager.activity.FirmwareUpgrade;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.http.HttpJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the router whether a firmware update is pending, after the router login succeeded. Not an
 * Android service: a plain class with one static method.
 *
 * The check ends in exactly one of two ways: the FirmwareUpgrade screen is started, or
 * Action_NO_Firmware_Update is broadcast for the screen that asked to carry on.
 */
public class FirmwareUpgradeService {

	private static final String TAG = "FirmwareUpgradeService";

	/**
	 * Runs on any thread and with any context (an Activity or not); the request itself runs on a
	 * new thread because it blocks. Devices without the HTTP/JSON interface (none, or the SDK
	 * kind) have no firmware check and go on at once.
	 */
	public static void checkFirmwareUpdate(Context context) {
		final Context appContext = context.getApplicationContext();
		final DeviceManager deviceManager = CommonMethods.getDeviceManager();

		if (deviceManager == null || deviceManager.IsHuayuDevice()) {
			Log.debug(TAG, "checkFirmwareUpdate, no firmware check for this device");
			sendNoFirmwareUpdate(appContext);
			return;
		}

		new Thread() {
			public void run() {
				DeviceManager.CheckFirmState state = deviceManager.CheckFirmwareUpgradeStatus(appContext);

				// firmware_state 0 means no update; any other value means one is pending. A failed
				// request (null) counts as no update, so the app is never held up by it.
				if (state != null && state.firmware_state != 0) {
					Log.debug(TAG, "checkFirmwareUpdate, firmware update pending, state="
							+ state.firmware_state + " version=" + state.new_firmware_version);
					if (!deviceManager.IsDeviceInfoSet()) {
						readDeviceDetails(appContext);
					}
					startFirmwareUpgrade(appContext);
				} else {
					Log.debug(TAG, "checkFirmwareUpdate, no firmware update");
					sendNoFirmwareUpdate(appContext);
				}
			}
		}.start();
	}

	/**
	 * After a typed login the search had no details of the device (its device_info was refused
	 * before the password was known); the notice is titled by them, so they are read first, as the
	 * search reads them.
	 */
	private static void readDeviceDetails(Context context) {
		String info = HttpJson.syncHttpGet(context, GlobalVar.HTTPUri + GlobalVar.APIV1 + GlobalVar.AGENT_DEVINFO,
				"admin", CommonMethods.getRouterPassword(context), new JSONObject());
		try {
			CommonMethods.createCommonDevice(context, new JSONObject(info));
		} catch (JSONException e) {
			Log.debug(TAG, "readDeviceDetails, no details: " + info);
		}
	}

	/**
	 * Starts the update screen in a new task that replaces the screens under it, so their
	 * receivers do not react to the broadcasts that follow.
	 */
	private static void startFirmwareUpgrade(Context context) {
		Intent intent = new Intent(context, FirmwareUpgrade.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Kept inside the app: the receivers are registered at run time, and not exported.
	 */
	private static void sendNoFirmwareUpdate(Context context) {
		Intent intent = new Intent(GlobalVar.Action_NO_Firmware_Update);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
