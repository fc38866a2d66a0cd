/*
 * Reads battery, SIM, device, network and Wi-Fi data from the DeviceManager returned by
 * CommonMethods, checks it, and stores each value as a string entry through SharedPreferencesTool.
 * Each public entry point fetches the manager again, clears the stop flag, runs its own set of
 * private readers, then sends a broadcast so listening screens can reload the stored values. Every
 * private reader tests the volatile stop flag first, so exitQuery called from another thread makes
 * the remaining readers return and suppresses the broadcast. One instance is kept through get(),
 * and the private readers share its manager field and SIM counter.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class HomeDataManager {
	String TAG = "HomeDataManager";
	private static HomeDataManager sHomeDataManager;
	private DeviceManager deviceManager;
	/**
	 * Written by exitQuery and read by the readers, possibly on different threads; each public
	 * entry point resets it to false before reading.
	 */
	private volatile boolean isExitQuery = false;
	Context mContext;

	/**
	 * Counts consecutive SIM states of 0 on the IsInfomarkZoom path; it keeps its value between
	 * calls and is reset to 0 whenever a SIM status is stored.
	 */
	int m_sim_status_counter = 0;

	public HomeDataManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The first call stores the application context of c; later calls return that same instance
	 * and ignore their argument.
	 */
	public static HomeDataManager get(Context c){
		if (sHomeDataManager == null ) {
			sHomeDataManager = new HomeDataManager(c.getApplicationContext());
		}
		return sHomeDataManager;
	}

	/**
	 * Readers that have not started yet return at once and the pending broadcast is skipped; a
	 * DeviceManager call already in progress still completes.
	 */
	public void exitQuery() {
		isExitQuery = true;
	}

	public void getHomeData() {
		deviceManager = CommonMethods.getDeviceManager();
		// With no manager nothing is read, stored or broadcast.
		if (deviceManager == null) {
			return;
		}
		// Cleared here so an exitQuery from an earlier run does not block this one.
		isExitQuery = false;
		getBatteryInfos();
		getSimStatus();
		// Checked after the readers, so a stop requested during the reads suppresses the broadcast
		// even though values may already be stored.
		if (isExitQuery)
			return;
		Hojy_Intent.sendBroadcast(mContext,"update_home");
	}

	public void getBatteryStat() {
		deviceManager = CommonMethods.getDeviceManager();
		if (deviceManager == null) {
			return;
		}
		isExitQuery = false;
		getBatteryInfos();
		if (isExitQuery)
			return;
		mContext.sendBroadcast(new Intent(GlobalVar.Action_Update_Battery_Dashboard));
	}
	
	public void getSIMStat() {
		deviceManager = CommonMethods.getDeviceManager();
		if (deviceManager == null) {
			return;
		}
		isExitQuery = false;
		
		getSimStatus();
		if (isExitQuery)
			return;
		mContext.sendBroadcast(new Intent(GlobalVar.Action_Update_SIM_Dashboard));
	}

	public void getDeviceAndNetInfo() {
		deviceManager = CommonMethods.getDeviceManager();
		if (deviceManager == null) {
			return;
		}
		isExitQuery = false;
		
		getDeviceInfo();
		getNetworkInformation();
		getWifiConfig();
		
		if (isExitQuery)
			return;
		Hojy_Intent.sendBroadcast(mContext,"update_home");
	}

	// ************* GetBatteryInfos ************ //
	private void getBatteryInfos() {
		if (isExitQuery) {
			return ;
		}
		// On IsInfomarkZoom devices the battery is not read, and the stored battery values are
		// left as they were.
		if (deviceManager.IsInfomarkZoom()) {
			return ;
		}
		DeviceManager.BatteryDetail detail = deviceManager.GetBatteryInformation(mContext);
		if (detail != null) {
			// A reading with state -1, power outside 0..100 or negative capacity is dropped whole,
			// keeping the previous stored values.
			if (detail.state == -1 || detail.power < 0 || detail.power > 100 || detail.capacity < 0) {
				return ;
			}
			// A 0% reading is stored as "1"; the "capacity" key holds detail.power, not
			// detail.capacity.
			if ( detail.power == 0){
				detail.power = 1;
			}
			SharedPreferencesTool.writeStrConfig("capacity", String.valueOf(detail.power), mContext);
			SharedPreferencesTool.writeStrConfig("battery/state", String.valueOf(detail.state), mContext);
			SharedPreferencesTool.writeStrConfig("type", String.valueOf(detail.type),mContext);
			SharedPreferencesTool.writeStrConfig("charge/status",String.valueOf(detail.charging),mContext);
		} else {
			Log.error(TAG, "GetBatteryInfos null");
		}
	}

	// *************Get Sim Card Status *************//
	private void getSimStatus() {
		if (isExitQuery) {
			return ;
		}
		DeviceManager.SIMStatus sim_status = null;
		int retry_cnt = 0;
		
		// up to 3 attempts while the status is unavailable
		do {
			Log.debug(TAG, "getSimStatus, retry_cnt:"+retry_cnt);
			sim_status = deviceManager.GetSIMCardStatus(mContext);
			retry_cnt++;
		} while (retry_cnt < 3 && sim_status == null);

	
		// After three null results nothing is written.
		if (sim_status == null)
			return;
	
		Log.debug(TAG, "getSimStatus sim_state: " + String.valueOf(sim_status.sim_state));
		if (deviceManager.IsInfomarkZoom())
		{
			// On IsInfomarkZoom devices a state of 0 is stored only on its third consecutive
			// reading: the counter reaches 1 and 2 and returns, then at 3 falls through; any other
			// state is stored at once.
			if ( sim_status.sim_state == 0 ) {
				m_sim_status_counter++;
				if ( m_sim_status_counter < 3 ) {
					return;
				}
			}
		}
		
		m_sim_status_counter = 0;
		SharedPreferencesTool.writeStrConfig("sim_status", String.valueOf(sim_status.sim_state), mContext);
		// An rf_status of 0 or 1 is stored as "Disconnected"; any other value as "Connected".
		if (sim_status.rf_status == 0 || sim_status.rf_status == 1) {
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Disconnected",	mContext);
		} else {
			SharedPreferencesTool.writeStrConfig("wan_link_status", "Connected", mContext);
		}
		SharedPreferencesTool.writeStrConfig("ISP_name", sim_status.operator_name, mContext);
		SharedPreferencesTool.writeStrConfig("rssi",String.valueOf(sim_status.signal_strength), mContext);
	
		// The same signal_strength value is stored under both "rssi" and "signal_strength".
		SharedPreferencesTool.writeStrConfig("signal_strength", String.valueOf(sim_status.signal_strength), mContext);
	
	}

	private void getWifiConfig() {
		if (isExitQuery) {
			return ;
		}
		DeviceManager.WifiDetail detail = deviceManager.GetWifiConfiguration(mContext, 0);
		if (detail != null) {
			Log.debug(TAG, "GetWifiConfig = " + "\n      ssid = " + detail.ssid
					+ "\n    authMode = " + detail.authMode);
			SharedPreferencesTool.writeStrConfig("mifi_ssid", detail.ssid, mContext);
			// The Wi-Fi password is stored alongside the SSID and auth mode.
			SharedPreferencesTool.writeStrConfig("mifi_password", detail.password, mContext);
			SharedPreferencesTool.writeStrConfig("ssid_mode", detail.authMode, mContext);
		} else {
			Log.error(TAG, "exGetWifiConfig null");
		}
	}

	private void getNetworkInformation() {
		if (isExitQuery) {
			return ;
		}
		DeviceManager.NetworkInfo[] netinfos = deviceManager.GetNetworkInformation(mContext);
		if (netinfos != null && netinfos.length > 0) {
			int index = 0;
			// Picks the last entry whose ipType is "IPV4"; with none, index stays 0 and the first
			// entry is used, e.g. [IPV6, IPV4, IPV4] gives index 2.
			for (int i = 0; i < netinfos.length; i++) {
				if (netinfos[i].ipType.equals("IPV4")) {
					index = i;
				}
			}
			// Null fields are stored as empty strings so values from an earlier read are
			// overwritten.
			if (netinfos[index].ipAddress != null) {
				SharedPreferencesTool.writeStrConfig("ip", netinfos[index].ipAddress, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("ip", "", mContext);
			}
			if (netinfos[index].gatewayAddress != null) {
				SharedPreferencesTool.writeStrConfig("gateway", netinfos[index].gatewayAddress, mContext);
			}else{
				SharedPreferencesTool.writeStrConfig("gateway", "", mContext);
			}
			if (netinfos[index].primaryDns != null) {
				SharedPreferencesTool.writeStrConfig("dns1", netinfos[index].primaryDns, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("dns1", "", mContext);
			}
			if (netinfos[index].secondDns != null) {
				SharedPreferencesTool.writeStrConfig("dns2", netinfos[index].secondDns, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("dns2", "", mContext);
			}
			// The mask is a fixed value whenever any entry exists; it is not taken from the
			// device.
			SharedPreferencesTool.writeStrConfig("mask", "255.255.255.0", mContext);
		} else {
			// With no entries all five network keys are blanked.
			Log.error(TAG, "exGetPDPContext null");
			SharedPreferencesTool.writeStrConfig("ip", "", mContext);
			SharedPreferencesTool.writeStrConfig("gateway", "", mContext);
			SharedPreferencesTool.writeStrConfig("dns1", "", mContext);
			SharedPreferencesTool.writeStrConfig("dns2", "", mContext);
			SharedPreferencesTool.writeStrConfig("mask", "", mContext);
		}
	}

	private void getDeviceInfo() {
		if (isExitQuery) {
			return ;
		}
		DeviceManager.DeviceDetail device = deviceManager.GetDeviceInformation(mContext);
		// A null result writes nothing and logs nothing, so earlier device values stay.
		if (device != null) {
			SharedPreferencesTool.writeStrConfig("version_num", device.softwareVersion, mContext);
			SharedPreferencesTool.writeStrConfig("hardware_version", device.hardwareVersion, mContext);
			SharedPreferencesTool.writeStrConfig("device_name", device.deviceName, mContext);
			SharedPreferencesTool.writeStrConfig("model_name", device.deviceModel, mContext);
		}
	}
}
