/*
 * Declares the contract for reading and changing a connected device's state: SIM and PIN, battery,
 * network, Wi-Fi settings, online, history and blocked users, SMS, power, factory reset and
 * firmware. Results come back as the nested classes with public fields, seven of which carry
 * err_no and err_string next to their data. The two router identity calls that take an
 * HttpRequestListener return nothing and deliver their outcome through the listener. The user
 * count methods and per-user getters take a wifiId to select the Wi-Fi network.
 */
package my.yes.devicemanager.exinterface;

import android.content.Context;

import java.util.List;

import my.yes.devicemanager.util.http.HttpRequestListener;

import org.json.JSONObject;

public interface DeviceManager {

	/**
	 * Device Manager Data Structures
	 */

	static public class SIMStatus {
		/**
		 * Error number and text, filled in alongside the SIM fields by the implementation.
		 */
		public int err_no;
		public String err_string;
		public int sim_state;
		public int puk_attempt;
		public int pin_attempt;
		public String operator_name;
		public String msisdn;
		public int rf_status;
		public int signal_strength;
	}
	
	static public class CheckFirmState {
		public int err_no;
		public String err_string;
		public int firmware_state;
		public String new_firmware_version;
	}


	static public class UserDetail {
		public String name;
		public String ip_addr;
		public String mac_addr;
		public String conn_type;
		public long usage_limit_exceed;
		public long day_flow;
		public String total_conn_time;
		public int conn_state;
		public String start_time;
		public String conn_time;
		public int wifiid;
		public int filter_flag;
		public int err_no;
		public String err_string;
	}

	static public class NetworkInfo {

		public String ipAddress;

		public String primaryDns;

		public String secondDns;

		public String ipType;

		public String gatewayAddress;

		public int err_no;

		public String err_string;

	}

	/**
	 * Unlike most result classes here, SMSInfo and LANInfo carry no error fields.
	 */
	static public class SMSInfo {
		public int id;
		public String sender;
		public String body;
		public String date;
		public int read;
	};
	
	static public class LANInfo {
		public int id;				
		public int used;			
		public String dev_identifier;
		
		/**
		 * Starts with zeroes and an empty identifier instead of null, so a fresh LANInfo can be
		 * read without null checks on dev_identifier.
		 */
		public LANInfo() {
			id = 0;
			used = 0;
			dev_identifier = "";
		}
	};
	
	static public class WifiDetail {
		public int err_no;
		public String err_string;
		public int wifiid;	  
		public String ssid;	  			  
		public String password; 
		public String authMode;	  	  
		public int max_client;		
		public int band;
		public boolean power_status;	  
	};

	
	static public class BatteryDetail {
		public int err_no;
		public String err_string;		
		public int type;			
		public int state;			
		public int power;			
		public int capacity;		
		public int charging;		
	};
	
	static public class DeviceDetail {
		public int err_no;
		public String err_string;		
		public String softwareVersion;
		public String compileTime;
		public String hardwareVersion;
		public String deviceId;
		public String deviceName;		
		public String deviceModel;		
		public String vendorName;		
	};

	/**
	 * The following are generic functions that gets device specific information 
	 */
	
	public String GetMSISDN();

	/**
	 * on_off is an int rather than a boolean; the implementation decides which values it accepts.
	 */
	public boolean SetDevicePower(Context context, int on_off);

	public BatteryDetail GetBatteryInformation(Context context);

	public boolean GetDeviceBatterySupport();

	public DeviceDetail GetDeviceInformation(Context context);

	public boolean IsDeviceInfoSet();
	
	public void SetDeviceInfo(Context context, JSONObject info);
	
	public boolean IsBlockDeviceSupport();
	
	public boolean IsHistorySupport();
	
	public boolean IsHuayuDevice();

	public boolean IsInfomarkDevice();

	public boolean IsInfomarkZoom();
	
	public boolean IsInfomarkHuddle();
	/**
	 * The following are generic functions that gets network status and class information
	 */

	public NetworkInfo[] GetNetworkInformation(Context context);

	
	/**
	 * The following functions handle SMS
	 */
	
	public boolean SendSMS(Context context, String to, String text);

	public List<SMSInfo> ReadSMSList(Context context);

	public boolean SetSMSRead(Context context, int ref_id);

	public boolean DeleteSMS(Context context, int ref_id);

	/**
	 * The following are generic functions that gets Device Manager status and class information
	 */
        
	public SIMStatus GetSIMCardStatus(Context context);

	/**
	 * Returns a SIMStatus instead of a boolean, so the outcome carries the same attempt counters
	 * and error fields as GetSIMCardStatus.
	 */
	public SIMStatus LockUnlockSIM(Context context, int lock_unlock, int pinState, String pin, String puk);

	public boolean ChangeSIMPin(Context context, String old_pin, String new_pin);
  
	public int GetOnlineUserCount(Context context, int wifiId);

	public UserDetail GetOnlineUserInformation(Context context, int wifiId, int onlineUserId);
	
	/**
	 * void because the result is delivered to the listener.
	 */
	public void CheckRouterIdentity(Context context, String userName, String password, HttpRequestListener listener);
	
	public void ChangeRouterIdentity(Context context, String router_name, String password, HttpRequestListener listener);
	
	public void UpdateRouterPassword(Context context, String password);
	
	public void GetRouterIdentity(Context context);

	/**
	 * Unlike GetLANStatus, this takes no Context and selects one entry by lanId.
	 */
	public LANInfo GetLANInfos(int lanId);
		
	public int GetDeviceMaxClients();
	
	public LANInfo[] GetLANStatus(Context context);

	public String GetSoftwareVersion();

	public String GetDeviceId();

	public WifiDetail GetWifiDetails(Context _Context, int wifiId);

	public WifiDetail GetWifiConfiguration(Context _Context, int wifiId);
	/**
	 * The password is passed separately from the JSON settings object.
	 */
	public boolean SetWifiConfig(Context _Context, JSONObject info, String password);

	public int GetUserHistoryCount(Context context, int wifiId);

	public UserDetail GetUserHistoryInformation(Context context, int wifiId, int userHistoryId);

	public boolean ClearUserHistory(Context context);

	public int GetBlockUserCount(Context context, int wifiId);
	
	public UserDetail GetBlockUserInformation(Context context, int wifiId, int blockUserId);

	public UserDetail[] GetAllBlockUserInformation(Context context);

	/**
	 * Because interface methods are public, an implementing class must declare finalize as public,
	 * wider than Object's protected finalize.
	 */
	public void finalize();

	public int GetTotalWifiCount();
    
	public void SetWifiId(Context context, int wifiid);
	
	public int BlockDevice(Context _Context, String macAddr, int block_flag, int wifiId);

	public boolean SetFactoryReset(Context _Context);
	
	public String GetSSIDName(int wifiId);
	
	/**
	 * Takes the Wi-Fi settings as separate arguments instead of a JSONObject as SetWifiConfig
	 * does.
	 */
	public boolean UpdateWifiConfiguration(Context context, String ssid, String password, String authmode, int wifiid);

	/**
	 * Returns firmware_state and new_firmware_version together with the error fields.
	 */
	public CheckFirmState CheckFirmwareUpgradeStatus(Context _Context);
}
