package my.yes.devicemanager.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps android.net.wifi.WifiManager for the Wi-Fi switching services. Networks that are both
 * saved and in range are described by maps with the keys "ssid" (without quotes), "bssid",
 * "singnal" (level in dBm), "encryption" (the scan's capabilities text) and "netid" (the saved
 * network id as text).
 */
public class WiFiManager {
	private WifiManager mWifiManager;

	public WiFiManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * True when Wi-Fi is switched on.
	 */
	public boolean getWifiStatus() {
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * The connected SSID as the system reports it, usually in quotes.
	 */
	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/**
	 * Results of the latest scan.
	 */
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * The saved networks.
	 */
	public List<WifiConfiguration> getWifiConfigList() {
		return mWifiManager.getConfiguredNetworks();
	}

	/**
	 * One map per scan result whose SSID is a saved network, in scan order.
	 */
	public List<HashMap<String, Object>> filterAbleConnWifi(List<WifiConfiguration> configs, List<ScanResult> scanResults) {
		List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		for (ScanResult scan : scanResults) {
			for (WifiConfiguration config : configs) {
				if (config.SSID != null && config.SSID.replace("\"", "").equals(scan.SSID)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ssid", scan.SSID);
					map.put("bssid", scan.BSSID);
					map.put("singnal", scan.level);
					map.put("encryption", scan.capabilities);
					map.put("netid", String.valueOf(config.networkId));
					result.add(map);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * As filterAbleConnWifi, but without the network named ssid (quoted or not), which is the
	 * MiFi itself.
	 */
	public List<HashMap<String, Object>> getConfigcationwifi(List<WifiConfiguration> configs, List<ScanResult> scanResults, String ssid) {
		String excluded = ssid.replace("\"", "");
		List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : filterAbleConnWifi(configs, scanResults)) {
			if (!excluded.equals(map.get("ssid")))
				result.add(map);
		}
		return result;
	}

	/**
	 * Connects to the saved network with this id, leaving the others disabled. Returns whether
	 * the request was accepted.
	 */
	public boolean connNetWork(int netId) {
		return mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * Enables the saved network at this position of getWifiConfigList().
	 */
	public void connectConfiguration(int index, boolean disableOthers) {
		List<WifiConfiguration> configs = getWifiConfigList();
		mWifiManager.enableNetwork(configs.get(index).networkId, disableOthers);
	}

	public void disabaleNetwork(int netId) {
		mWifiManager.disableNetwork(netId);
	}
}
