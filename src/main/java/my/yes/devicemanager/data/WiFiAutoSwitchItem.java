package my.yes.devicemanager.data;

/**
 * Plain value holder. Fields not set by a constructor stay null and are stored as NULL by
 * WiFiAutoSwitchDb.addData.
 */
public class WiFiAutoSwitchItem {
	public String ssid = null;
	public String encryption = null;
	public String bssid = null;

	/**
	 * Constructor
	 * 
	 * @param ssid
	 * @param encryption
	 * @param bssid
	 */
	public WiFiAutoSwitchItem(String ssid, String encryption, String bssid) {
		this.ssid = ssid;
		this.encryption = encryption;
		this.bssid = bssid;
	}

	/**
	 * Constructor
	 * 
	 * @param ssid
	 * @param encryption
	 */
	public WiFiAutoSwitchItem(String ssid, String encryption) {
		this.ssid = ssid;
		this.encryption = encryption;
	}

	/**
	 * Constructor
	 * 
	 * @param ssid
	 */
	public WiFiAutoSwitchItem(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * Constructor
	 * 
	 */
	public WiFiAutoSwitchItem() {

	}

}
