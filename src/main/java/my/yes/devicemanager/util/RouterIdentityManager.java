package my.yes.devicemanager.util;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;

/**
 * Keeps the router login of each Wi-Fi network in the login_identity table, keyed by the SSID the
 * phone is connected to (without quotes), and checks or changes that login on the router through
 * the current device manager. Every check and change ends in exactly one broadcast,
 * Action_Router_Identity_Success or Action_Router_Identity_Fail, sent from the HTTP thread.
 */
public class RouterIdentityManager {
	private static final String TAG = "RouterIdentityManager";
	private static final String DEFAULT_ROUTER_USER = "admin";
	private static final String DEFAULT_ROUTER_PASSWORD = "admin";
	private Context mContext;

	public RouterIdentityManager(Context context) {
		// The application context, so an Activity passed in is not kept by the HTTP listener.
		mContext = context.getApplicationContext();
	}

	/**
	 * Returns "" when nothing is stored for the current SSID, never null.
	 */
	public String getRouterUsername() {
		SqliteHelper.LoginIdentity identity = SqliteHelper.get(mContext).findLoginIdentity(getCurrentSSID());
		if (identity == null || identity.username == null)
			return "";
		return identity.username;
	}

	/**
	 * Returns "" when nothing is stored for the current SSID, never null.
	 */
	public String getRouterPassword() {
		SqliteHelper.LoginIdentity identity = SqliteHelper.get(mContext).findLoginIdentity(getCurrentSSID());
		if (identity == null || identity.password == null)
			return "";
		return identity.password;
	}

	/**
	 * Replaces any login stored for the current SSID.
	 */
	public void saveRouterIdentity(String username, String password) {
		SqliteHelper.get(mContext).insertLoginIdentity(getCurrentSSID(), username, password);
	}

	public void deleteRouterIdentity() {
		SqliteHelper.get(mContext).deleteLoginIdentity(getCurrentSSID());
	}

	/**
	 * Checks the stored login, or admin/admin when none is stored, and on success stores it
	 * before the success broadcast, so the password later pushed into the device manager is the
	 * one the router accepted.
	 */
	public void doRouterAuthentication() {
		String username = getRouterUsername();
		if (username.isEmpty())
			username = DEFAULT_ROUTER_USER;
		String password = getRouterPassword();
		if (password.isEmpty())
			password = DEFAULT_ROUTER_PASSWORD;
		Log.debug(TAG, "doRouterAuthentication, check stored identity");
		checkIdentity(username, password, true);
	}

	/**
	 * Checks the login the user typed. Nothing is stored here: the receiver of the success
	 * broadcast stores it.
	 */
	public void checkRoutherIdentity(String username, String password) {
		checkIdentity(username, password, false);
	}

	/**
	 * The SDK device has no login check and always succeeds; without a device manager the check
	 * fails.
	 */
	private void checkIdentity(String username, String password, boolean saveOnSuccess) {
		DeviceManager deviceManager = CommonMethods.getDeviceManager();
		if (deviceManager == null) {
			Log.debug(TAG, "checkIdentity, no device manager");
			sendIdentityResult(false);
			return;
		}
		if (deviceManager instanceof ExIHuayuMiFiSDK) {
			Log.debug(TAG, "checkIdentity, SDK device");
			sendIdentityResult(true);
			return;
		}
		deviceManager.CheckRouterIdentity(mContext, username, password,
				new IdentityListener(saveOnSuccess, username, password));
	}

	/**
	 * Sets a new login on the router, authenticating with the password the device manager holds.
	 * Nothing is stored here: the receiver of the success broadcast stores it. The SDK device
	 * cannot change its login, so it fails.
	 */
	public void setRoutherIdentity(String username, String password) throws IOException {
		DeviceManager deviceManager = CommonMethods.getDeviceManager();
		if (deviceManager == null || deviceManager instanceof ExIHuayuMiFiSDK) {
			Log.debug(TAG, "setRoutherIdentity, not supported by the device");
			sendIdentityResult(false);
			return;
		}
		deviceManager.ChangeRouterIdentity(mContext, username, password,
				new IdentityListener(false, username, password));
	}

	// Strips one pair of surrounding quotes, as CommonMethods.setWifiSSIDName does.
	private String getCurrentSSID() {
		String ssid = IsYesMifiMAC.getWiFiSSID(mContext);
		if (ssid == null)
			return "";
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	private void sendIdentityResult(boolean success) {
		Log.debug(TAG, "sendIdentityResult " + success);
		Intent intent = new Intent(success ? GlobalVar.Action_Router_Identity_Success
				: GlobalVar.Action_Router_Identity_Fail);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Success means a 200 reply whose JSON has errno 0 (or none). An unreadable body, another
	 * errno, a non-200 status or an I/O error is a failure.
	 */
	private class IdentityListener implements HttpRequestListener {
		private boolean saveOnSuccess;
		private String username;
		private String password;

		IdentityListener(boolean saveOnSuccess, String username, String password) {
			this.saveOnSuccess = saveOnSuccess;
			this.username = username;
			this.password = password;
		}

		@Override
		public void requestFinished(HttpResponse response, String payload) {
			boolean success = false;
			try {
				String body = new EntityAdapter(response.getEntity()).toString();
				success = new JSONObject(body).optInt("errno") == 0;
			} catch (Exception e) {
				Log.error(TAG, "requestFinished, " + e.toString());
			}
			if (success && saveOnSuccess)
				saveRouterIdentity(username, password);
			sendIdentityResult(success);
		}

		@Override
		public void requestFailed(HttpResponse response, String payload) {
			if (response != null)
				Log.debug(TAG, "requestFailed, " + response.getStatusLine());
			sendIdentityResult(false);
		}
	}
}
