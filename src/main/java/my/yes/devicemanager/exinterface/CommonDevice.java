/*
 * Singleton that queries and configures a router or hotspot over a JSON HTTP API, and caches what
 * it learns for cheap getters. Most public calls build a JSONObject of parameters, send it through
 * HttpJson.syncHttpGet or syncHttpPost with the stored username and password, screen the raw reply
 * with verifyHttpResponse, parse it and accept it only when errno is 0, then hand it to a private
 * parse method that fills a data object. Several calls also write shared fields: Wi-Fi slots, LAN
 * port slots, MSISDN, feature-support flags and the client limit. Getters such as GetSSIDName,
 * GetWifiDetails and GetLANInfos only return useful data after the matching fetch or
 * SetWifiConfig/SetDeviceInfo has run. The two router-identity calls are asynchronous and report
 * through an HttpRequestListener.
 */
package my.yes.devicemanager.exinterface;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.HttpJson;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDevice implements DeviceManager
{
	private static final String TAG = "CommonDevice";

	/**
	 * Created lazily by GetInstance and cleared by finalize, so every caller shares the cached
	 * fields below.
	 */
	private static CommonDevice mInstance;
	private static XmlParser xmlParser = XmlFactory.getDefaultParser();
	/**
	 * Credentials sent with every request; the password is replaced only through
	 * UpdateRouterPassword.
	 */
	private String m_stored_username = "admin";
	private String m_stored_password = "admin";
	/**
	 * Last Wi-Fi id seen; overwritten by each Wi-Fi parse loop, by SetWifiId, and forced to 1 by
	 * SetDeviceInfo for one model name.
	 */
	int m_wifiId = 1;
	/**
	 * Stays 10 until a Wi-Fi parse sums a positive max_client total; GetDeviceMaxClients may add
	 * the LAN port count on top.
	 */
	private int device_max_clients = 10;
	/**
	 * Starts true and is only ever set to false, when the battery endpoint answers with the
	 * not-found marker.
	 */
	private boolean bBattery_support = true;
	/**
	 * Model flags that SetDeviceInfo resets to false and then sets from an exact device-name
	 * match.
	 */
	private boolean bHuddle = false;
	private boolean bZoom = false;
	/**
	 * Identity strings stay null until SetDeviceInfo copies them from a device-info reply.
	 */
	private String device_compile_time = null;
	private String device_hardware_version = null;
	private String device_model = null;
	private String device_name = null;
	private String device_software_version = null;
	private String device_vendorname = null;
	private String device_id = null;
	/**
	 * Mirror the last network parsed in a loop, so with several networks they describe the final
	 * array element only.
	 */
	private String wifi_password = null;
	private String wifi_authMode = null;
	private String MSISDN = null;
	private int wifi_band = 0;
	private boolean power_status = false;
	private boolean m_bBlock_device_support = true;
	private boolean m_bHistory_support = true;
	/**
	 * Slot i holds the network with Wi-Fi id i+1; length is MAX_WIFI_COUNT, and entries past that
	 * bound are parsed but not stored.
	 */
	private WifiDetail m_deviceWifiDetail[] = null;
	/**
	 * Gate for GetSSIDName; it is set by the all-networks fetch, by SetWifiConfig, or by a single
	 * fetch once slot 0 is filled.
	 */
	private boolean m_wifiDetail_recv = false;
	/**
	 * Upper bound for the 1-based ids accepted by GetWifiDetails and GetSSIDName; only an
	 * all-networks fetch or SetWifiConfig changes it.
	 */
	private int  m_total_wifi_count = 1;
	private boolean m_is_device_info_set = false;
	/**
	 * One slot per LAN port, filled by GetLANStatus and read by GetLANInfos.
	 */
	private LANInfo[] m_LANInfo = null;

	/**
	 * Both cache arrays are allocated here, so later code can write slots without checking the
	 * arrays for null.
	 */
	private CommonDevice()
	{
		m_deviceWifiDetail = new WifiDetail[GlobalVar.MAX_WIFI_COUNT];
		m_LANInfo = new LANInfo[GlobalVar.MAX_LAN_PORT_COUNT];
	}

	/**
	 * Lazy singleton: the first call builds the instance and later calls return the same object
	 * and its cached state.
	 */
	public static CommonDevice GetInstance()
	{
		if( mInstance == null )
		{
			mInstance = new CommonDevice();
		}

		return mInstance;
	}

	@Override
	public void finalize()
	{
		// Dropping the static reference lets the next GetInstance call build a fresh instance with
		// default field values.
		mInstance = null; 
	}

	@Override
	public DeviceDetail GetDeviceInformation(Context context)
	{
		DeviceDetail devInfo = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			Log.debug(TAG,"Pass"+GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_DEVINFO);
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_DEVINFO, m_stored_username, m_stored_password, jsonObject);
			// A reply containing the failure marker returns null here instead of being handed to
			// the JSON parser.
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetDeviceInformation() failed" );
				return null;
			}
			
			Log.debug( TAG,"GetDeviceInformation()"+response );
			
			jsonObject = new JSONObject(response);
			// optInt yields 0 when errno is absent, so a reply without an errno key is treated as
			// success.
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0 )
			{
				devInfo = parseGetDeviceInfo(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return devInfo;
	}

	@Override
	public BatteryDetail GetBatteryInformation(Context context)
	{
		BatteryDetail batDetail = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_BATTERY, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetBatteryInformation() failed" );

				// Only the not-found marker clears the flag; other failures leave it unchanged.
				if( response.contains(GlobalVar.HTTP_NOT_FOUND_CODE_STRING))
				{
					bBattery_support = false;
				}
				return null;
			}
			
			Log.debug( TAG,"GetBatteryInformation()"+response );
			
			jsonObject = new JSONObject(response);
			int errno = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( errno == 0)
			{
				batDetail = parseGetBatteryInfo(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return batDetail;
	}

	@Override
	public NetworkInfo[] GetNetworkInformation(Context context)
	{
		NetworkInfo[] nwkInfo = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_GET_NETINFO, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetNetworkInformation() failed" );
				return null;
			}
				
			Log.debug( TAG,"GetNetworkInformation()"+response );
			
			jsonObject = new JSONObject(response);
			Integer err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				nwkInfo = parseGetNetworkInfo(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return nwkInfo;
	}

	@Override
	public SIMStatus GetSIMCardStatus(Context context)
	{
		SIMStatus simstatus = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			Log.debug(TAG,"Pass"+GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_SIM_STATUS);
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_SIM_STATUS, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetSIMCardStatus() failed" );
				return null;
			}
			
			Log.debug( TAG,"GetSIMCardStatus()"+response );
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				simstatus = parseGetSIMStatus(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return simstatus;
	}

	@Override
	public WifiDetail GetWifiConfiguration( Context context, int wifiId )
	{
		WifiDetail wifiDetail = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			if( wifiId == 0)
			{
				jsonObject.put("wifiid","all");
			}
			else
			{
				jsonObject.put("wifiid",String.valueOf(wifiId));
			}
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_WIFI_STATUS, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetWifiConfiguration() failed" );
				return null;
			}

			Log.debug( TAG,"GetWifiConfiguration() success" );
			jsonObject = new JSONObject(response);

			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no != 0)
			{
				return null;
			}
			
			int totalMaxClientsCount = 0;
			// getJSONArray throws when "wifi" is missing, which lands in the catch below and
			// returns the still-null detail.
			JSONArray jsonArray = jsonObject.getJSONArray("wifi");
			for(int i = 0; i< jsonArray.length(); i++)
			{
				wifiDetail = parseWIFIStatus(jsonArray.getJSONObject(i));
				if( wifiDetail == null )
				{
					// One bad entry aborts with null, but slots stored for earlier entries in this
					// loop stay cached.
					return null;
				}
				// For example, an all-networks reply with two entries fills slots 0 and 1, while
				// asking for wifiId 2 writes every returned entry into slot 1.
				int slot = ( wifiId == 0 ) ? i : wifiId - 1;
				if( slot < GlobalVar.MAX_WIFI_COUNT )
				{
					m_deviceWifiDetail[slot] = wifiDetail;
				}
				if( wifiId == 0 || m_deviceWifiDetail[0] != null )
					m_wifiDetail_recv = true;
				// Only the all-networks form knows how many networks exist, so a single-id fetch
				// leaves the total unchanged.
				if( wifiId == 0 )
					m_total_wifi_count = jsonArray.length();
				m_wifiId = wifiDetail.wifiid;
				totalMaxClientsCount += wifiDetail.max_client;
				wifi_password = wifiDetail.password;
				wifi_authMode = wifiDetail.authMode;
				wifi_band = wifiDetail.band;
				power_status = wifiDetail.power_status;
			}

			// The limit changes only when the sum is positive and the last parsed network is
			// powered; for example, powered networks with 8 and 16 clients give 24, but an
			// unpowered last network keeps the old value.
			if( totalMaxClientsCount > 0 )
			{
				if( power_status == true )
				{
					device_max_clients = totalMaxClientsCount;
				}
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return wifiDetail;
	}

	@Override
	public int GetOnlineUserCount( Context context, int wifiId )
	{
		int onlineCount = 0;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			if( wifiId == 0) // For all WIFI networks
			{
				jsonObject.put("wifiid","all");
			}
			else
			{
				jsonObject.put("wifiid",String.valueOf(wifiId));
			}
			Log.debug(TAG,"Pass"+GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_ONLINE_USER_COUNT);
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_ONLINE_USER_COUNT, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetOnlineUserCount() failed" );
				return 0;
			}

			Log.debug( TAG,"GetOnlineUserCount() "+response);
			jsonObject = new JSONObject(response);

			Integer err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				onlineCount = parseOnlineUserCount(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}

		return onlineCount;
	}
	@Override
	public UserDetail GetBlockUserInformation( Context context, int wifiid, int user_index)
	{
		return null;
	}

	@Override
	public UserDetail GetOnlineUserInformation( Context context, int wifiId, int uIndex )
	{
		UserDetail onlineUserInfo = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("wifiid",String.valueOf(wifiId));
			jsonObject.put("user_index",String.valueOf(uIndex));
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_ONLINE_USER_INFO, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetOnlineUserInformation() failed" );
				return null;
			}

			Log.debug( TAG,"GetOnlineUserInformation() "+response);
			jsonObject = new JSONObject(response);

			Integer err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				onlineUserInfo = parseOnlineUserInfo(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return onlineUserInfo;
	}

	@Override
	public int GetUserHistoryCount( Context context, int wifiid )
	{
		int historyCount = 0;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("wifiid",String.valueOf(wifiid));
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_HISTORY_USER_COUNT, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetUserHistoryCount() failed" );
				// As with the battery flag, only the not-found marker clears history support, and
				// nothing sets it back.
				if( response.contains(GlobalVar.HTTP_NOT_FOUND_CODE_STRING))
				{
					m_bHistory_support = false;
				}
				return 0;
			}
				
			Log.debug( TAG, "GetUserHistoryCount() "+response);
			jsonObject = new JSONObject(response);

			Integer err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				historyCount = parseHistoryUserCount(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return historyCount;
	}

	@Override
	public CheckFirmState CheckFirmwareUpgradeStatus( Context context )
	{
		CheckFirmState chkFirm = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_CHK_FIRM_UPDATE, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"CheckFirmwareUpgradeStatus() failed" );
				return null;
			}
			
			Log.debug( TAG,"CheckFirmwareUpgradeStatus()"+response );
			
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");

			if( err_no == 0)
			{
				chkFirm = parseCheckFirmwareState(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return chkFirm;
	}

	private CheckFirmState parseCheckFirmwareState( JSONObject jsObj )
	{
		CheckFirmState firmState = new CheckFirmState();

		try
		{
			firmState.err_no = jsObj.optInt("errno");
			firmState.err_string = jsObj.optString("errmsg");
			firmState.firmware_state = jsObj.optInt("firmware_state");
			firmState.new_firmware_version = jsObj.optString("new_firmware_version");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return firmState;
	}

	@Override
	public UserDetail GetUserHistoryInformation( Context context, int wifiid, int user_index )
	{
		UserDetail userInfo = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("wifiid",String.valueOf(wifiid));
			jsonObject.put("user_index",String.valueOf(user_index));
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_HISTORY_USER_INFO, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetUserHistoryCount() failed" );
				return null;
			}

			Log.debug( TAG,"GetUserHistoryInformation() "+response);
			jsonObject = new JSONObject(response);

			Integer err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				userInfo = parseHistoryUserInfo(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return userInfo;
	}

	@Override
	public UserDetail[] GetAllBlockUserInformation( Context context )
	{
		UserDetail blkInfo[] = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_BLOCK_USER_INFO, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetAllBlockUserInformation() failed" );
				if( response.contains(GlobalVar.HTTP_NOT_FOUND_CODE_STRING))
				{
					m_bBlock_device_support = false;
				}
				return null;
			}
				
			Log.debug( TAG, "GetAllBlockUserInformation() "+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0 )
			{
				blkInfo = parseBlockUserInfo(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return blkInfo;
	}

	@Override
	public boolean SetDevicePower( Context context, int powermode )
	{
		boolean bRes = false;
		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("power",powermode);

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_POWER, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"SetDevicePower() failed" );
				return false;
			}

			Log.debug( TAG, "SetDevicePower() "+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				bRes = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "SetDevicePower, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "SetDevicePower, Exception");
		}

		return bRes;
	}

	@Override
	public int BlockDevice( Context context, String mac_addr, int cmd, int wifiid )
	{
		int err_no = -1;
		boolean cmdval = false;

		try
		{
			// cmd is inverted before sending: 1 sends block_user "0", 0 sends "1", and any other
			// value also sends "0" because cmdval keeps its false default.
			if(cmd == 1)
			{
				cmdval = false;
			}
			else if(cmd == 0)
			{
				cmdval = true;
			}

			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("wifiid",String.valueOf(wifiid));
			jsonObject.put("block_user",String.valueOf(cmdval == true ? 1 : 0));
			jsonObject.put("mac_addr", mac_addr);

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGETNT_BLOCK_USER, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"BlockDevice() failed" );
				return err_no;
			}
				
			Log.debug( TAG, "BlockDevice()"+response);
			jsonObject = new JSONObject(response);
			int errno = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			err_no = errno;
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "Blockdevice, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "Blockdevice, Exception");
		}

		return err_no;
	}

	@Override
	public boolean ClearUserHistory( Context context)
	{
		boolean bRet = false;
		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_CLEAR_HISTORY, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"ClearUserHistory() failed" );
				return false;
			}
				
			Log.debug( TAG, "ClearUserHistory()"+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no == 0)
			{
				bRet = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "ClearUserHistory, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "ClearUserHistory, Exception");
		}
		return bRet;
	}

	@Override
	public boolean UpdateWifiConfiguration( Context context, String ssid, String pass, String authMode, int wifiid)
	{
		boolean bRet = false;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("wifiid",wifiid);
			jsonObject.put("ssid",ssid);
			jsonObject.put("password",pass);
			jsonObject.put("encryption_mode",authMode);

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_WIFI_CONFIG, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"UpdateWifiConfiguration() failed" );
				return false;
			}
				
			Log.debug( TAG, "UpdateWifiConfiguration()"+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");
			if( err_no == 0)
			{
				bRet = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return bRet;
	}

	@Override
	public boolean SetFactoryReset( Context context )
	{
		boolean bRet = false;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			response = HttpJson.syncHttpPost( context, GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_FACTORY_RESET, m_stored_username, m_stored_password, jsonObject );
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"SetFactoryReset() failed" );
				return false;
			}

			Log.debug( TAG, "SetFactoryReset()"+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");
			if( err_no == 0)
			{
				bRet = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return bRet;
	}

	@Override
	public SIMStatus LockUnlockSIM( Context context, int lockstatus, int pinState, String pin, String puk )
	{
		SIMStatus simState = new SIMStatus();

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("lock_state",lockstatus);
			// In the PIN_ENTER state only the PIN is sent; any other state sends both the PIN and
			// the PUK.
			if( pinState == GlobalVar.PIN_ENTER )
			{
				jsonObject.put("pin_code",pin);
			}
			else
			{
				Log.debug(TAG, "PUK required");
				jsonObject.put("pin_code",pin);
				jsonObject.put("puk_code",puk);
			}
			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_SIM_LOCK, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"LockUnlockSIM() failed" );
				return null;
			}
			
			Log.debug( TAG, "LockUnlockSIM()"+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			simState.err_no = err_no;
			simState.err_string = jsonObject.optString("errmsg");
			
			if( err_no == 0)
			{
				simState = parseLockUnlockSIM(jsonObject);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
			return null;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return simState;
	}

	@Override
	public boolean ChangeSIMPin( Context context, String oldPin, String newPin )
	{
		boolean bRet = false;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("old_pin_code",oldPin);
			jsonObject.put("new_pin_code",newPin);
			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_CHANGE_SIM_PIN, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"ChangeSIMPin() failed" );
				return false;
			}

			Log.debug( TAG, "ChangeSIMPin()"+response);

			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");
			if( err_no == 0)
			{
				bRet = true;
			}
			else
			{
				return false;
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return bRet;
	}

	private DeviceDetail parseGetDeviceInfo( JSONObject jsObj )
	{
		DeviceDetail devInfo = new DeviceDetail();

		try
		{
			devInfo.deviceId = jsObj.optString("device_id");
			devInfo.compileTime = jsObj.optString("compile");
			devInfo.hardwareVersion = jsObj.optString("hardware");
			devInfo.deviceModel = jsObj.optString("model");
			devInfo.deviceName = jsObj.optString("name");
			devInfo.softwareVersion = jsObj.optString("software");
			devInfo.vendorName = jsObj.optString("vendor");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return devInfo;
	}

	private BatteryDetail parseGetBatteryInfo( JSONObject jsObj )
	{
		BatteryDetail batteryDetail = new BatteryDetail();

		try
		{
			batteryDetail.capacity = jsObj.optInt("capacity");
			batteryDetail.power = jsObj.optInt("power");
			batteryDetail.state = jsObj.optInt("state");
			batteryDetail.charging = jsObj.optInt("charging_state");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return batteryDetail;
	}

	private void parseGetDataUsage( int wifiId, String mac_addr, JSONObject jsObj )
	{
		try
		{
			int total_data_limit = jsObj.optInt("total_data_limit");
			int user_data_limit = jsObj.optInt("user_data_limit");
			int cycle_reset_day = jsObj.optInt("cycle_reset_date");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	private NetworkInfo[] parseGetNetworkInfo( JSONObject jsObj )
	{
		NetworkInfo[] nwkInfo = null;

		try
		{
			JSONArray jsonArray = jsObj.getJSONArray("wifi");
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String wifi_id = jsonObject.optString("wifiid");
			String mac = jsonObject.optString("mac");

			int count = 0;

			jsonArray = jsonObject.getJSONArray("ipinfo");
			count = jsonArray.length();
			nwkInfo = new NetworkInfo[count];

			for( int i = 0; i< count; i++ )
			{
				jsonObject = jsonArray.getJSONObject(i);

				nwkInfo[i] = new NetworkInfo();
				nwkInfo[i].gatewayAddress = jsonObject.optString("gateway_address");
				nwkInfo[i].ipAddress = jsonObject.optString("ip_address");
				nwkInfo[i].ipType = jsonObject.optString("ip_type");
				nwkInfo[i].primaryDns = jsonObject.optString("primary_dns");
				nwkInfo[i].secondDns = jsonObject.optString("second_dns");
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return nwkInfo;
	}

	private SIMStatus parseGetSIMStatus( JSONObject jsObj )
	{
		SIMStatus simStatus = new SIMStatus();

		try
		{
			String strength = jsObj.optString("signal_strength");
			simStatus.sim_state = jsObj.optInt("sim_state");
			simStatus.rf_status = jsObj.optInt("rf_status");
			simStatus.operator_name = jsObj.optString("operator_name");
			simStatus.msisdn = jsObj.optString("MSISDN");
			String num = jsObj.optString("pin_attempt");
			if( num == null || num.equals(""))
				simStatus.pin_attempt = 0;
			else
				simStatus.pin_attempt = Integer.valueOf(num);

			num = jsObj.optString("puk_attempt");
			if( num == null || num.equals(""))
				simStatus.puk_attempt = 0;
			else
				simStatus.puk_attempt= Integer.valueOf(num);

			// Map the signal strength in dBm to a level from 1 to 5 (0 when unknown)
			int level = 0;
			// An empty or non-numeric strength throws here, so neither signal_strength nor MSISDN
			// is updated for that reply.
			float signalDbm = Float.valueOf(strength).floatValue();
			// 0 is taken as no reading and keeps level 0; otherwise, for example, -120 maps to 1,
			// -100 to 3, -90 to 4 and -80 to 5.
			if(signalDbm != 0)
			{
				if(signalDbm < -115)
				{
					level = 1;
				}
				else if( signalDbm < -105 )
				{
					level = 2;
				}
				else if( signalDbm < -95)
				{
					level = 3;
				}
				else if( signalDbm < -85)
				{
					level = 4;
				}
				else
				{
					level = 5;
				}
			}
			
			simStatus.signal_strength = level;

			Log.debug(TAG, "signal_strength Level:"+level);
			// Runs last, so the MSISDN cache only refreshes when every earlier field parsed.
			parseMSISDN(jsObj);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return simStatus;
	}

	private void parseMSISDN( JSONObject jsObj )
	{
		MSISDN = null;
		String strResponse = jsObj.optString("MSISDN");
		String strNumber;
		int index;
		
		boolean bValidMsisdn = ( strResponse.isEmpty() == false && strResponse.equals("null") == false && strResponse.equals("NULL") == false);
		if( bValidMsisdn )
		{
			MSISDN = strResponse;
		}
		else
		{
			if( jsObj.has("volte_status") )
			{
				String strVoLTE = jsObj.optString("volte_status");
				int voLte = Integer.valueOf(strVoLTE).intValue();
				if( voLte == 1 )
				{
					if( jsObj.has("volte_impu") )
					{
						// Take the number after ':' and before any '@' of the IMPU URI
						strNumber = jsObj.optString("volte_impu");
						index = strNumber.indexOf(':');
						// For example "tel:12345" gives "12345" and "sip:12345@host" also gives
						// "12345"; with no ':' indexOf returns -1, so the substring starts at 0.
						strResponse = strNumber.substring(index+1, strNumber.indexOf('@') < 0 ? strNumber.length() : strNumber.indexOf('@'));
						MSISDN = strResponse;
					}
				}
			}
			else
			{
				MSISDN = null;
			}
		}
	}

	private WifiDetail parseWIFIStatus( JSONObject jsObj )
	{
		WifiDetail wifiDet = new WifiDetail();

		try
		{
			wifiDet.wifiid = Integer.valueOf(jsObj.optString("wifiid"));
			wifiDet.ssid = jsObj.optString("ssid_name");
			wifiDet.password = jsObj.optString("password");
			wifiDet.authMode = jsObj.optString("encryption_mode");
			wifiDet.max_client = Integer.valueOf(jsObj.optString("web_max_clients"));
			wifiDet.band = Integer.valueOf(jsObj.optString("band"));
			// Any nonzero power_status counts as powered on.
			int power_status = jsObj.optInt("power_status");
			if( power_status == 0 )
				wifiDet.power_status = false;
			else
				wifiDet.power_status = true;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return null;
		}

		return wifiDet;
	}

	private int parseOnlineUserCount( JSONObject jsObj )
	{
		int count = 0;

		try
		{
			JSONArray jsonArray = jsObj.getJSONArray("wifi");
			for( int i = 0; i < jsonArray.length(); i++ )
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String wifi_id = jsonObject.optString("wifiid");
				count += jsonObject.optInt("online_user_count");
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return count;
	}

	private UserDetail parseOnlineUserInfo( JSONObject jsObj )
	{
		UserDetail usrDetail = new UserDetail();

		try
		{
			usrDetail.conn_time = String.valueOf(jsObj.optInt("conn_time"));
			usrDetail.day_flow = jsObj.optLong("data_flow");
			usrDetail.ip_addr = jsObj.optString("ip_addr");
			usrDetail.mac_addr = jsObj.optString("mac_addr");
			usrDetail.name = jsObj.optString("name");
			usrDetail.start_time = jsObj.optString("start_time");
			usrDetail.conn_type ="";
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return usrDetail;
	}

	private int parseHistoryUserCount( JSONObject jsObj)
	{
		int count = 0;

		try
		{
			JSONArray jsonArray = jsObj.getJSONArray("wifi");
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String wifi_id = jsonObject.optString("wifiid");
			count = jsonObject.optInt("user_history_count");

			int total_usage_limit_exceed_count = jsObj.optInt("total_usage_limit_exceed");
			int max_history_retained_count = jsObj.optInt("max_history_count_retained");
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return count;
	}

	private UserDetail parseHistoryUserInfo( JSONObject jsObj )
	{
		UserDetail userInfo = new UserDetail();

		try
		{
			userInfo.total_conn_time = String.valueOf(jsObj.optInt("conn_time"));
			userInfo.day_flow = jsObj.optLong("data_flow");
			userInfo.usage_limit_exceed = jsObj.optLong("user_usage_limit_exceed");
			userInfo.ip_addr = jsObj.optString("ip_addr");
			userInfo.mac_addr = jsObj.optString("mac_addr");
			userInfo.name = jsObj.optString("name");
			userInfo.start_time = jsObj.optString("start_time");
			userInfo.conn_type = "";

			if( jsObj.has("last_conn_time"))
			{
				userInfo.conn_time = String.valueOf(jsObj.optInt("last_conn_time"));
			}
			else
			{
				userInfo.conn_time = userInfo.total_conn_time;
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return userInfo;
	}

	private UserDetail[] parseBlockUserInfo( JSONObject jsObj )
	{
		UserDetail[] blockedInfo = null;

		try
		{
			JSONArray jsonArray = jsObj.getJSONArray("wifi");
			int len = jsonArray.length();
			int src_count = 0;

			for(int k = 0; k< len; k++ )
			{
				JSONObject jObj = jsonArray.getJSONObject(k);
				JSONArray jsArray = jObj.getJSONArray("block_list");
				src_count += jsArray.length();
			}

			UserDetail[] allBlocked = new UserDetail[src_count];
			int index = 0;

			for(int k = 0; k< len; k++)
			{
				JSONObject jObj = jsonArray.getJSONObject(k);
				JSONArray jsArray = jObj.getJSONArray("block_list");
				int len2 = jsArray.length();

				for( int i = 0; i< len2; i++ )
				{
					jObj = jsArray.getJSONObject(i);
					allBlocked[index] = new UserDetail();
					allBlocked[index].mac_addr = jObj.optString("mac_addr");
					allBlocked[index].name = jObj.optString("name");
					allBlocked[index].name = jObj.optString("name");
					allBlocked[index].wifiid = k+1;
					index++;
				}
			}

			// With no blocked users the method returns null rather than an empty array.
			if( index > 0 )
			{
				blockedInfo = allBlocked;
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return blockedInfo;
	}

	private SIMStatus parseLockUnlockSIM( JSONObject jsObj )
	{
		SIMStatus simStatus = new SIMStatus();

		try
		{
			simStatus.sim_state = jsObj.optInt("sim_state");
			String num = jsObj.optString("pin_attempt");
			if( num == null || num.equals(""))
				simStatus.pin_attempt = 0;
			else
				simStatus.pin_attempt = Integer.valueOf(num);

			num = jsObj.optString("puk_attempt");
			if( num == null || num.equals(""))
				simStatus.puk_attempt = 0;
			else
				simStatus.puk_attempt= Integer.valueOf(num);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		return simStatus;
	}

	@Override
	public void ChangeRouterIdentity(Context context, String oldUserName, String new_paswd, HttpRequestListener httpListener)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("username",m_stored_username);
			jsonObject.put("password",new_paswd);

			HttpJson.httpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_ROUTER_IDENTITY, GlobalVar.AGENT_ROUTER_IDENTITY,
					m_stored_username,m_stored_password,jsonObject,httpListener,GlobalVar.THREE_SEC, GlobalVar.THREE_SEC,100);
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "SetRouterIdentityAsync, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "SetRouterIdentityAsync, Exception");
		}
	}

	@Override
	public void CheckRouterIdentity( Context context, String userName, String password, HttpRequestListener httpListener)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("username",m_stored_username);
			jsonObject.put("password",password);

			HttpJson.httpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_ROUTER_IDENTITY, GlobalVar.AGENT_ROUTER_IDENTITY,
					m_stored_username,password,jsonObject,httpListener,GlobalVar.THREE_SEC, GlobalVar.THREE_SEC, 100);
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "SetRouterIdentityAsync, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "SetRouterIdentityAsync, Exception");
		}
	}

	@Override
	public void GetRouterIdentity( Context context )
	{
	}

	@Override
	public void UpdateRouterPassword( Context context, String newPassword )
	{
		this.m_stored_password = newPassword;
	}

	@Override
	public void SetWifiId( Context context, int wifiId )
	{
		m_wifiId = wifiId;
	}

	@Override
	public int GetDeviceMaxClients()
	{
		if( bZoom )
			return (device_max_clients + GlobalVar.MAX_LAN_PORT_COUNT);
		else
			return device_max_clients;
	}

	@Override
	public boolean GetDeviceBatterySupport()
	{
		return bBattery_support;
	}

	@Override
	public boolean IsInfomarkDevice()
	{
		return true;
	}

	@Override
	public boolean IsInfomarkHuddle()
	{
		return bHuddle;
	}

	@Override
	public boolean IsInfomarkZoom()
	{
		return bZoom;
	}

	@Override
	public boolean IsHuayuDevice()
	{
		return false;
	}

	@Override
	public void SetDeviceInfo( Context context, JSONObject jsonObject )
	{
		int err_no = jsonObject.optInt("errno");
		jsonObject.optString("errmsg");

		{
			device_id = jsonObject.optString("device_id");
			device_compile_time = jsonObject.optString("compile");
			device_hardware_version = jsonObject.optString("hardware");
			device_model = jsonObject.optString("model");
			device_name  = jsonObject.optString("name") ;
			device_software_version = jsonObject.optString("software");
			device_vendorname = jsonObject.optString("vendor");
			// Resetting both flags before matching means a later call with another name clears
			// flags left by an earlier one.
			bHuddle = false;
			bZoom = false;
			m_is_device_info_set = true;

			// The match is exact and case-sensitive; this model also pins m_wifiId to 1.
			if( device_name.equals("Huddle XS LTE"))
			{
				bHuddle = true;
				m_wifiId = 1;
			}
			if( device_name.equals("Zoom 4G LTE"))
				bZoom = true;

			if( device_software_version != null )
			{
				SharedPreferencesTool.writeStrConfig("version_num", device_software_version, context);
			}
			if( device_name != null )
			{
				SharedPreferencesTool.writeStrConfig("device_name", device_name, context);
			}
			if( device_model != null )
			{
				SharedPreferencesTool.writeStrConfig("model_name", device_model, context);
			}
		}
	}

	@Override
	public boolean SetWifiConfig( Context context, JSONObject jsonObj, String wifiList)
	{
		boolean bRet = false;
		WifiDetail wifiDetail = null;

		try
		{
			int totalMaxClientsCount = 0;

			JSONArray jsonArray = jsonObj.getJSONArray("wifi");
			for(int i = 0; i< jsonArray.length(); i++)
			{
				wifiDetail = parseWIFIStatus(jsonArray.getJSONObject(i));
				// A failed entry returns false at once, leaving slots stored from earlier entries
				// in place.
				if( wifiDetail == null )
				{
					return false;
				}

				if( i < GlobalVar.MAX_WIFI_COUNT )
				{
					m_deviceWifiDetail[i] = wifiDetail;
				}

				m_wifiDetail_recv = true;
				m_total_wifi_count = jsonArray.length();

				bRet = true;
				m_wifiId = wifiDetail.wifiid;
				totalMaxClientsCount += wifiDetail.max_client;
				wifi_password = wifiDetail.password;
				wifi_authMode = wifiDetail.authMode;
				wifi_band = wifiDetail.band;
				power_status = wifiDetail.power_status;
				bRet = true;
			}

			if( totalMaxClientsCount > 0 )
			{
				device_max_clients = totalMaxClientsCount;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return bRet;
	}

	public String GetDeviceName()
	{
		return device_name;
	}

	@Override
	public String GetSoftwareVersion()
	{
		return device_software_version;
	}

	private boolean verifyHttpResponse( String httpResponse )
	{
		if( httpResponse.contains(GlobalVar.HTTP_REQ_FAILED))
		{
			Log.debug(TAG, "verifyHttpResponse failed");
			return false;
		}

		return true;
	}

	@Override
	public boolean IsBlockDeviceSupport()
	{
		return m_bBlock_device_support;
	}

	@Override
	public boolean IsHistorySupport()
	{
		return m_bHistory_support;
	}

	@Override
	public String GetMSISDN()
	{
		return MSISDN;
	}

	@Override
	public WifiDetail GetWifiDetails( Context context, int wifiid )
	{
		if( wifiid > 0 && wifiid <= m_total_wifi_count )
			return m_deviceWifiDetail[wifiid-1];
		else
			return null;
	}

	@Override
	public int GetTotalWifiCount()
	{
		return m_total_wifi_count;
	}

	@Override
	public String GetSSIDName(int wifiid)
	{
		String ssidname = null;

		if( wifiid > 0 && wifiid <= m_total_wifi_count && m_wifiDetail_recv == true )
			ssidname = m_deviceWifiDetail[wifiid-1].ssid;

		return ssidname;
	}

	@Override
	public boolean IsDeviceInfoSet()
	{
		return m_is_device_info_set;
	}

	@Override
	public String GetDeviceId()
	{
		return device_id;
	}

	@Override
	public LANInfo[] GetLANStatus(Context context)
	{
		int count = 0;
		int len = 0;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;
			
			Log.debug(TAG,"Pass"+GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_GET_LAN_STATUS);
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_GET_LAN_STATUS, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"GetLANStatus() failed" );
				return null;
			}
			
			Log.debug( TAG,"GetLANStatus()"+response);
			
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no != 0)
			{
				return null;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("lanport");
			len = jsonArray.length();

			for( int i = 0; i< len; i++)
			{
				LANInfo lanInfo = parseLANInfos(jsonArray.getJSONObject(i));
				if( lanInfo == null )
				{
					return null;
				}
				else
					count++;

				if( i < GlobalVar.MAX_LAN_PORT_COUNT )
				{
					m_LANInfo[i] = lanInfo;
				}
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		if( count < GlobalVar.MAX_LAN_PORT_COUNT )
			return null;
		else
			return m_LANInfo;
	}

	private LANInfo parseLANInfos( JSONObject jsObj )
	{
		LANInfo lanInfo = new LANInfo();

		try
		{
			lanInfo.id = jsObj.optInt("lan_id");
			lanInfo.used = jsObj.optInt("lan_used");
			lanInfo.dev_identifier = jsObj.optString("device_identifier");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return null;
		}

		return lanInfo;
	}

	@Override
	public LANInfo GetLANInfos( int portId )
	{
		if( m_LANInfo == null || m_LANInfo.length <= portId )
		{
			Log.debug(TAG, "m_LANInfos.length not equal to max port count");
			return null;
		}

		return m_LANInfo[portId];
	}

	@Override
	public List<SMSInfo> ReadSMSList(Context context)
	{
		int len = 0;
		List<SMSInfo> SMSList = null;

		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("max_sms_count",CommonMethods.GetMaxSMSListCount(context));

			Log.debug(TAG,"Pass"+GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_GET_SMS_LIST);
			response = HttpJson.syncHttpGet(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_GET_SMS_LIST, m_stored_username, m_stored_password, jsonObject);
			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"ReadSMSList() failed" );
				return null;
			}
				
			Log.debug( TAG,"ReadSMSList()"+response);

			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");

			if( err_no != 0)
			{
				return null;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("sms");
			len = jsonArray.length();
			if( len > 0 )
			{
				SMSList = new ArrayList<SMSInfo>();
			}

			for( int i = 0; i< len; i++)
			{
				SMSInfo sms = parseSMSList(jsonArray.getJSONObject(i));
				SMSList.add(sms);
			}
		}
		catch( org.json.JSONException ex )
		{
			ex.printStackTrace();
			Log.debug(TAG, "ReadSMSList() exception");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			Log.debug(TAG, "ReadSMSList() exception");
		}

		return SMSList;
	}

	private SMSInfo parseSMSList( JSONObject jsObj )
	{
		SMSInfo sms = new SMSInfo();

		try
		{
			sms.id = jsObj.optInt("sms_id");
			sms.date = jsObj.optString("sms_datetime");
			sms.sender = jsObj.optString("sms_sender");
			sms.body = jsObj.optString("sms_body");
			sms.read = jsObj.optInt("sms_read");
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			Log.debug(TAG, "parseSMSList() exception");
			return null;
		}

		return sms;
	}

	@Override
	public boolean DeleteSMS(Context context, int id )
	{
		boolean bRet = false;
		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("sms_id",id);

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_DELETE_SMS, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"DeleteSMS() failed" );
				return false;
			}
				
			Log.debug( TAG, "DeleteSMS() "+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");
			if( err_no == 0)
			{
				bRet = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "DeleteSMS, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "DeleteSMS, Exception");
		}

		return bRet;
	}

	@Override
	public boolean SetSMSRead(Context context, int id )
	{
		boolean bRet = false;
		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("sms_id",id);
			jsonObject.put("sms_datetime","");

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_SET_SMS_READ, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"SetSMSRead() failed" );
				return false;
			}
				
			Log.debug( TAG, "SetSMSRead() "+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");
			if( err_no == 0)
			{
				bRet = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "SetSMSRead, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "SetSMSRead, Exception");
		}

		return bRet;
	}

	@Override
	public boolean SendSMS(Context context, String to, String text )
	{
		boolean bRet = false;
		try
		{
			JSONObject jsonObject = new JSONObject();
			String response;

			jsonObject.put("send_to",to);
			String encoded = Base64.encodeToString(text.getBytes(),Base64.NO_WRAP|Base64.URL_SAFE);
			jsonObject.put("sms_message",encoded);

			response = HttpJson.syncHttpPost(context,GlobalVar.HTTPUri+GlobalVar.APIV1+GlobalVar.AGENT_SEND_SMS, m_stored_username, m_stored_password, jsonObject);

			if(!verifyHttpResponse(response))
			{
				Log.debug( TAG,"SendSMS() failed" );
				return false;
			}
				
			Log.debug( TAG, "SendSMS() "+response);
			jsonObject = new JSONObject(response);
			int err_no = jsonObject.optInt("errno");
			jsonObject.optString("errmsg");
			if( err_no == 0)
			{
				bRet = true;
			}
		}
		catch( org.json.JSONException ex )
		{
			Log.error(TAG, "SendSMS, JSONException");
		}
		catch( Exception ex )
		{
			Log.error(TAG, "SendSMS, Exception");
		}

		return bRet;
	}

	@Override
	public int GetBlockUserCount(Context context, int wifiid) {
		return 0;
	}
}
