/*
 * Wraps a native library loaded as "mifi-sdk" behind the DeviceManager interface, covering the
 * router's Wi-Fi, device, battery, SIM, client-list and power controls. GetInstance lazily creates
 * one instance, whose constructor builds the reusable holder objects and then calls the native
 * Init. Interface methods call private native methods that return instances of the inner holder
 * classes, then copy those fields into the interface's detail types through the copyTo helpers; a
 * null from native is passed back as null. GetSoftwareVersion and GetDeviceId return values cached
 * only by a non-null GetDeviceInformation, so they return null before then. Many interface methods
 * return fixed values without calling native code.
 */
package my.yes.devicemanager.exinterface;

import android.content.Context;

import java.util.List;

import my.yes.devicemanager.util.http.HttpRequestListener;

import org.json.JSONObject;

public class ExIHuayuMiFiSDK implements DeviceManager{
	
	static{
		// Runs when the class is initialized, so the library is loaded before any native method on
		// this class can be called.
		System.loadLibrary("mifi-sdk"); 
	}
 	
	/**
	 * Set on the first GetInstance call and returned unchanged on every later call.
	 */
	private static ExIHuayuMiFiSDK mInstance;
	/**
	 * Written only by copyToDeviceDetail, so it stays null until GetDeviceInformation gets a
	 * non-null DeviceInfos from native code.
	 */
	private String m_device_software_version = null;
	private String device_id = null;
	
	/**
	 * Plain field holders for native results; as non-static inner classes, each instance belongs
	 * to an enclosing ExIHuayuMiFiSDK.
	 */
	public class STAInfo{
		public String staName;
		public String macAddr;
		public String ipAddr;
		public String connectTime;
		public String connectType;
	}
	
	
	public class DeviceInfos{
		public String softwareVersion;
		public String hardwareVersion;
		public String deviceModel;
		public String deviceName;
		public String compileTime;
	}

	public class WifiConfig{
		public String ssid;
		public String authMode;
		public String password;
	}
	
	public class APConfig{
		public String bssid;
		public String ssid;
		public String capabilities;
		public String password;
	}
	
	public class BatteryInfos{
		public int state;
		public int capacity;
		public int power;
	}
	
	public class ChargeInfos{
		public int state;
		public int type;
	}
	
	public class PDPContext{
		public String ipAddress;
		public String ipType;
		public String primaryDns;
		public String secondDns;
		public String gatewayAddress;
	}
	
	public class BlackListInfo{
		public String mac_addr;
		public  String name;
		public String conn_type;
		public String ip_addr;
		public int conn_state;
		public String conn_time;
		public String start_time;
		public int filter_flag;
		public long day_flow;
	}
	
	/**
	 * Reused by UpdateWifiConfiguration, which overwrites all three fields on each call before
	 * passing this same object to the native SetWifiConfig.
	 */
	public WifiConfig wifiConfig;
	public APConfig apConfig;
	public BlackListInfo blackListInfo;
	
	private ExIHuayuMiFiSDK(){
		 System.loadLibrary("mifi-sdk");    
		 wifiConfig = new WifiConfig();
		 apConfig = new APConfig();
		 blackListInfo  = new BlackListInfo();
		 
		 // Init runs last, after the holder fields have been assigned.
		 Init();
	}
	 
	 
	 /**
	  * Creates the instance on first use, which also triggers the native Init; later calls return
	  * the same object.
	  */
	 public static ExIHuayuMiFiSDK GetInstance(){
		 if(mInstance==null) 
			 mInstance = new ExIHuayuMiFiSDK(); 
		 
		 return mInstance; 
	 } 
		 
	 @Override
	 public void finalize(){
	 }
	 
	//////===================================exposed APIs=====================================/////
	 /*
	  *  get the state of connect with mifi
	  */
	 public int exGetLocalConnectState(){
		 return GetLocalConnectState();
	 }
	 
	 /*
	  *  get the mac address of wifi
	  */
	  public String exGetWifiMacAddr(){
		  return GetWifiMacAddr();
	  }
	 
	  
	 /*
	  *  get sta informations
	  */ 
	 	public STAInfo[] exGetSTAInfos(){
	 		// The native array is returned as is, with no copy into an interface type.
	 		return GetSTAInfos();
	 	}

	 
	 
	 /*
	  *  get the state of modem
	  */
	 public int exGetModemState(){
		 return GetModemState();
	 }

	 /*
	  *  get the roaming state of modem
	  */
	 public int exGetRoamingState(){
		 return GetRoamingState();
	 }
	 
	 /*
	  *  get the network mode of modem
	  */
 	public int exGetNetworkMode(){
		return GetNetworkMode();
	}

 	/*
	  *  get the identity of modem
	  */
 	public String exGetModemIdentity(){
		return GetModemIdentity();
	}
	 		
 	/*
	  *  get imsi
	  */
 	public String exGetIMSI(){
		return GetIMSI();
	}

	 /*
	  *  activate data connect
	  */
 	public boolean exActiveDataConnect(){
		return ActiveDataConnect();
	} 
	 
	 /*
	  *  deactivate data connect
	  */
 	public boolean exDeactiveDataConnect(){
		return DeactiveDataConnect();
	} 
	

	 /*
	  *  get configuration to hide or show ssid
	  */
 	public int exGetShowSsidConfig(){
 		return GetShowSsidConfig();
 	}
		 
 	/*
	  *  set configuration to hide or show ssid
	  */
 	public boolean exSetShowSsidConfig(int show){
 		// The int is passed unchanged to the native SetShowSsidConfig.
 		return SetShowSsidConfig(show);
 	}
	 
 	/*
	  *  get smsc address
	  */
 	public String exGetSmscAddress(){
 		return GetSmscAddress();
 	}

 	@Override
	public WifiDetail GetWifiConfiguration(Context context, int nSsidIndex) {
		// Both context and nSsidIndex are ignored; the device exposes a single Wi-Fi
		// configuration, matching GetTotalWifiCount returning 1.
		WifiConfig config = GetWifiConfig();
		if(config!=null)
			return copyToWifiDetail(config);
		return null;
	}

	@Override
	public boolean UpdateWifiConfiguration(Context context, String ssid,
			String password, String authMode, int wifiId) {
		// context and wifiId are not used; the result is whatever the native SetWifiConfig
		// reports.
		wifiConfig.ssid = ssid;
		wifiConfig.password = password;
		wifiConfig.authMode = authMode;
		return SetWifiConfig(wifiConfig);
	}

	@Override
	public DeviceDetail GetDeviceInformation(Context context) {
		DeviceInfos infos = GetDeviceInfos();
		if(infos!=null)
			return copyToDeviceDetail(infos);
		return null;
	}
	
	@Override
	public SIMStatus GetSIMCardStatus(Context context) {
		SIMStatus status = new SIMStatus();
		
		String rf_status = "";
		String sim_status = "0";
		// Signal strength and operator name are copied straight through; only the SIM state code
		// is translated below.
		int signal_strength = GetSignalStrength();
		int nsim_state = GetSimState();
		String operator_name = GetNetworkOperatorName();
		String msisdn = "";

		status.signal_strength = signal_strength;
		status.operator_name = operator_name;

		// map the native sim state code
		switch (nsim_state) {
		// Native states 1, 4, 5 and 7 give sim_state 1, state 6 gives rf_status 0, and every other
		// state gives sim_state 0 with rf_status 2. For example, state 4 yields sim_state 1 and
		// rf_status 2, while state 6 yields sim_state 0 and rf_status 0.
		case 1:
		case 4:
		case 5:
		case 7:
			sim_status = "1";
			break;
		case 6:
			rf_status = "1";
			break;
		default:
			break;
		}
		// sim_status only ever holds "0" or "1" here, so parsing cannot throw.
		status.sim_state = Integer.parseInt(sim_status);

		// rf_status is non-empty only after native state 6.
		if (!rf_status.equals(""))
			status.rf_status = 0;
		else
			status.rf_status = 2;

		// PIN and PUK attempt counts are fixed at 0 and msisdn is always empty.
		status.pin_attempt = 0;
		status.puk_attempt = 0;
		status.msisdn = msisdn;
		
		return status;
	}

	@Override
	public LANInfo[] GetLANStatus(Context context) {
		return null;
	}

	/**
	 * Copies battery state from GetBatteryInfos and charging state from GetChargeInfos into one
	 * BatteryDetail, or null unless both are read. Any exception is logged, and whatever detail
	 * holds at that point is returned.
	 */
	@Override
	public BatteryDetail GetBatteryInformation(Context context) {
		BatteryDetail detail = null;
		try{
			BatteryInfos info = GetBatteryInfos();
			ChargeInfos info2 = GetChargeInfos();
			if(info!=null&&info2!=null){
				detail = new BatteryDetail();
				detail.state = info.state;
				detail.capacity = info.capacity;
				detail.power = info.power;
				// charging comes from ChargeInfos.state, separate from the battery state copied
				// into detail.state above.
				detail.charging = info2.state;
				detail.type = info2.type;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return detail;
	}

	@Override
	public boolean ChangeSIMPin(Context context, String old_pin, String new_pin) {
		return false;
	}

	@Override
	public LANInfo GetLANInfos(int nWhich_LAN) {
		return null;
	}

	@Override
	public boolean IsHuayuDevice() {
		return true;
	}


	@Override
	public void GetRouterIdentity(Context context) {
		
	}
	
	@Override
	public NetworkInfo[] GetNetworkInformation(Context context) {
		 // context is ignored; each PDP context returned by native code becomes one NetworkInfo in
		 // the same order.
		 PDPContext[] contexts = GetPDPContext();
		 if(contexts!=null)
			 return copyToNetworkInfo(contexts);
		return null;
	}
	
	@Override
	public int GetOnlineUserCount(Context context, int nInterfaceType) {
		// nInterfaceType is ignored; one native count covers all interfaces.
		return GetOnlineClientNum();
	}

	@Override
	public UserDetail GetOnlineUserInformation(Context context,
			int nInterfaceType, int nUserIndex) {
		// nUserIndex is passed unchanged to native code and nInterfaceType is not used; a null
		// result gives null.
		BlackListInfo info = GetOnlineClientInfo(nUserIndex);
		if(info!=null)
			return copyToUserDetails(info);
		return null;
	}
	 
	@Override
	public int GetUserHistoryCount(Context context, int nInterfaceType) {
		return GetHistoryClientNum();
	}

	@Override
	public UserDetail GetUserHistoryInformation(Context context,
			int nInterfaceType, int nUserIndex) {
		// Same pattern as the online lookup, reading history entries; pair the index with
		// GetUserHistoryCount.
		BlackListInfo info = GetHistoryClientInfo(nUserIndex);
		if(info!=null)
			return copyToUserDetails(info);
		return null;
	}

	@Override
	public UserDetail[] GetAllBlockUserInformation(Context context) {
		return null;
	}

	@Override
	public int GetBlockUserCount(Context context, int nInterfaceType) {
		return GetBlackClientNum();
	}

	@Override
	public UserDetail GetBlockUserInformation(Context context,
			int nInterfaceType, int nBlockUserIndex) {
		// Same pattern again for blocked clients, counted by GetBlockUserCount.
		BlackListInfo info = GetBlackClientInfo(nBlockUserIndex);
		if(info!=null)
			return copyToUserDetails(info);
		return null;
	}

	@Override
	public int BlockDevice(Context context, String mac_addr, int nFlag,
			int nInterfaceType) {
		// Converts the native boolean to 0 for success and -1 for failure; nFlag is passed
		// unchanged as the native enable argument.
		if(SetBlackClient(mac_addr,nFlag))	return 0;
		return -1;
	}
	
	@Override
	public boolean ClearUserHistory(Context context) {
		return ClearAllHistoryClientInfo();
	}

	@Override
	public boolean SetDevicePower(Context context, int nFlag) {
		// Only nFlag 0 shuts down; any other value, such as 1 or -1, reboots.
		if(nFlag==0) return ShutdownDevice();
		else return RebootDevice();
	}

	@Override
	public boolean SetFactoryReset(Context context) {
		// Delegates to the native RestoryFactorySettings.
		return RestoryFactorySettings();
	}

	@Override
	public WifiDetail GetWifiDetails(Context context, int nWhich_Wifi) {
		return null;
	}

	@Override
	public void SetDeviceInfo(Context context, JSONObject oSetDetail) {
		
	}

	@Override
	public int GetTotalWifiCount() {
		// Fixed at one network, consistent with the single configuration read by
		// GetWifiConfiguration.
		return 1;
	}

	@Override
	public String GetSSIDName(int nWhich_Wifi) {
		return null;
	}

	@Override
	public void SetWifiId(Context context, int wifi_id) {
		
	}

	@Override
	public boolean IsBlockDeviceSupport() {
		return true;
	}

	@Override
	public int GetDeviceMaxClients() {
		// A constant, not read from the device.
		return 10;
	}

	@Override
	public boolean IsInfomarkDevice() {
		return false;
	}

	public boolean IsInfomarkZoom(){
		return false;
	}
	
	public boolean IsInfomarkHuddle(){
		return false;
	}

	
	@Override
	public boolean IsHistorySupport() {
		return true;
	}

	@Override
	public void CheckRouterIdentity(Context context, String userName, String password,
			HttpRequestListener listener) {
		
	}

	@Override
	public void UpdateRouterPassword(Context context, String password) {
		
	}

	@Override
	public void ChangeRouterIdentity(Context context, String userName,
			String password, HttpRequestListener listener) {
		
	}

	@Override
	public boolean GetDeviceBatterySupport() {
		return true;
	}

	@Override
	public DeviceManager.CheckFirmState CheckFirmwareUpgradeStatus(Context context){
		return null;
	}

	@Override
	public SIMStatus LockUnlockSIM(Context context, int lockState,
			int pinState, String pin, String puk) {
		return null;
	}

	/**
	 * Copies every field one to one; callers pass only non-null info, and any exception is printed
	 * with the partly filled detail still returned.
	 */
	private UserDetail copyToUserDetails(BlackListInfo info){
		UserDetail detail = new UserDetail();
		try{
			detail.mac_addr = info.mac_addr;
			detail.name = info.name;
			detail.conn_type = info.conn_type;
			detail.ip_addr = info.ip_addr;
			detail.conn_state = info.conn_state;
			detail.conn_time = info.conn_time;
			detail.start_time = info.start_time;
			detail.filter_flag = info.filter_flag;
			detail.day_flow = info.day_flow;

		}catch(Exception e){
			e.printStackTrace();
		}
		return detail;
	}
	
	/**
	 * Besides copying fields, this caches the software version and device id for
	 * GetSoftwareVersion and GetDeviceId. vendorName and deviceId are constants, not read from
	 * native code.
	 */
	private DeviceDetail copyToDeviceDetail(DeviceInfos infos){
		 DeviceDetail detail = new DeviceDetail();
		 try{
			 detail.softwareVersion = infos.softwareVersion;
			 m_device_software_version = infos.softwareVersion;
			 detail.hardwareVersion = infos.hardwareVersion;
			 detail.deviceModel = infos.deviceModel;
			 detail.deviceName = infos.deviceName;
			 detail.compileTime = infos.compileTime;
			 detail.vendorName = "Huayu";
			 detail.deviceId = "1";
			 device_id = detail.deviceId;
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return detail;
	}
	
	private WifiDetail copyToWifiDetail(WifiConfig config){
		WifiDetail detail = new WifiDetail();
		try{
			detail.ssid = config.ssid;
			detail.password = config.password;
			detail.authMode = config.authMode;
		}catch(Exception e){
			e.printStackTrace();
		}
		return detail;
	}
	
	/**
	 * The result always has contexts.length entries, so an empty array gives an empty array. If an
	 * element is null, say contexts[1] of 3, info[0] is filled, info[1] is a new blank
	 * NetworkInfo, info[2] stays null, and the printed exception leaves that partial array
	 * returned.
	 */
	private NetworkInfo[] copyToNetworkInfo(PDPContext[] contexts){
		NetworkInfo[] info = new NetworkInfo[contexts.length];
		try{
			for(int i=0;i<contexts.length;i++){
				info[i] = new NetworkInfo();
				info[i].ipAddress = contexts[i].ipAddress;
				info[i].ipType = contexts[i].ipType;
				info[i].primaryDns = contexts[i].primaryDns;
				info[i].secondDns = contexts[i].secondDns;
				info[i].gatewayAddress = contexts[i].gatewayAddress;		
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return info;
	}
	
	@Override
	public String GetMSISDN() {
		return null;
	}

	@Override
	public boolean IsDeviceInfoSet() {
		return true;
	}

	@Override
	public boolean SendSMS(Context context, String phoneNum, String content) {
		return false;
	}

	@Override
	public List<SMSInfo> ReadSMSList(Context context) {
		return null;
	}

	@Override
	public boolean SetSMSRead(Context context, int which_msg) {
		return false;
	}

	@Override
	public boolean DeleteSMS(Context context, int id) {
		return false;
	}
	
	@Override
	public boolean SetWifiConfig(Context context, JSONObject obj,
			String old_ssid) {
		return false;
	}
	
	
	@Override
	public String GetSoftwareVersion() {
		// Null until GetDeviceInformation has cached a version through copyToDeviceDetail.
		return m_device_software_version;
	}
	
	@Override
	public String GetDeviceId() {
		// Null until copyToDeviceDetail runs, then always "1".
		return device_id;
	}
	

	/*************************************************************************************
	 *  native methods
	 *  
	 ************************************************************************************/
	 private native boolean 				Init();
	 private native boolean 				Destory();
	 private native int 						GetLocalConnectState();
	 private native STAInfo[] 				GetSTAInfos();
	 private native int 						GetSTACount();
	 private native String					GetWifiMacAddr();
	 /*device info*/
	 private native DeviceInfos 				GetDeviceInfos();
	 private native String					GetDeviceIdentity();
	 
	 /*wifi*/
	 private native WifiConfig				GetWifiConfig();
	 private native boolean					SetWifiConfig(WifiConfig config);
	 
	 private native ChargeInfos			GetChargeInfos();
	 /*battery*/
	 private native BatteryInfos			GetBatteryInfos();
	 
	 /*network*/
	 private native PDPContext[]			GetPDPContext();
	 
	 /*black list*/
	 private native int 						GetOnlineClientNum();
	 /**
	  * Each index-based lookup pairs with the count method just above it, which reports how many
	  * entries exist.
	  */
	 private native BlackListInfo		 		GetOnlineClientInfo(int index);
	 private native int 						GetHistoryClientNum();
	 private native BlackListInfo		 		GetHistoryClientInfo(int index);
	 private native int 						GetBlackClientNum();
	 private native BlackListInfo		 		GetBlackClientInfo(int index);
	 /**
	  * Receives BlockDevice's nFlag as enable; its boolean becomes BlockDevice's 0 or -1.
	  */
	 private native boolean					SetBlackClient(String mac, int enable);	
	 private native boolean					ClearAllHistoryClientInfo();	
	 
	 /*wwan modem*/
	 private native String                                 GetNetworkOperator();
	 private native String 					GetNetworkOperatorName();
	 /**
	  * Its integer codes are translated into SIMStatus fields by GetSIMCardStatus.
	  */
	 private native int 						GetSimState();
	 private native String					GetSimSerialNumber();
	 private native boolean 					SetFlowControlConfig(String mac, int flag);
	 /**
	  * ShutdownDevice and RebootDevice are chosen between by SetDevicePower's nFlag.
	  */
	 private native boolean					ShutdownDevice();	
	 private native boolean 					RebootDevice();
	 private native boolean					RestoryFactorySettings();
	 private native int 						GetSignalStrength();
	 
	 private native int 						GetModemState();
	 private native int 						GetNetworkMode();
	 private native int		 					GetRoamingState();
	 private native String 					GetModemVersion();
	 private native String 					GetModemIdentity();
	 private native String					GetIMSI();
	 private native boolean    				ActiveDataConnect();
	 private native boolean 					DeactiveDataConnect();
	 private native int  						GetShowSsidConfig();
	 private native boolean 					SetShowSsidConfig(int hide_ssid);
	 private native String 					GetSmscAddress();
	 
}
