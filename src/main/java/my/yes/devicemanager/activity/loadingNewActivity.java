/*
 * Runs the splash screen. It applies locale and font settings, sets file logging from a
 * preference, shows the app version, registers a non-exported receiver for device-setup actions
 * and asks for location and storage permissions. Once permissions are settled, StartNextOperations
 * either sends a first-time user to device selection or starts the mandatory app update check.
 * After that, control moves through broadcasts: each action handled in the receiver starts the
 * next step, such as a connect check, router login, authentication or firmware check, or hands off
 * to the update, Wi-Fi list or main screen.
 */
package my.yes.devicemanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.AppUpdateManager;
import my.yes.devicemanager.service.FirmwareUpgradeService;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.mActivityManager;

public class loadingNewActivity extends Activity {
	private final String TAG = "Splash";
	private boolean isFirstTimeStart = false;
	private Locale locale = null;
	/**
	 * Preference key for a stored count of MiFi activations, kept as a decimal string.
	 */
	private String activateMiFiKey = "ActivateMiFiKey";
	
	private BroadcastReceiver m_receiver = null;
	DeviceSearchManager m_devSearch_manager = null;

	/**
	 * Static so that getMyActivity can hand this Activity to other code. It is set in onCreate and
	 * points to the most recently created instance.
	 */
	public static Context m_context;
	/**
	 * Counts Action_Get_Device_Info_Request_Failed broadcasts for this instance. It is never
	 * reset, so the retry limit spans the whole splash session.
	 */
	private int m_retry_wifiConnect = 0;
	int MAX_CONNECT_RETRY = 2;

	int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 1001;
	int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 1002;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the locale chosen at startup to the application resources so that a system
		// configuration change does not switch the app's language.
		if(locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getApplicationContext().getResources().updateConfiguration(newConfig, getApplicationContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        locale = CommonMethods.createLocalConfig(this);
		CommonMethods.adjustFontScale(getResources().getConfiguration(), getApplicationContext());

		m_context = this;
		setContentView(R.layout.loading);
        // Boolean.valueOf yields true only for the string "true" in any case, so any other stored
        // value passes false along with LOGTYPE_FILE.
        Log.SetLogType(Log.LOGTYPE_FILE,
                Boolean.valueOf(SharedPreferencesTool.readStrConfig("advance_logs_settings", this)));
        Log.debug(TAG, "loadingNewActivity mifi");
		Log.debug(TAG, "start app...");

		TextView version = (TextView) findViewById(R.id.lbl_version);
		version.setText(getResources().getString(R.string.version_str) + CommonMethods.getAppVersionName(m_context));
		
		// Registered here so the receiver is in place before StartNextOperations, which
		// getLocationPermission may call at once.
		registerBrodcast();

		mActivityManager.addActivity(this);

		getLocationPermission();
	}

	/**
	 * A first run goes straight to device selection. Otherwise the device manager is finalized and
	 * the mandatory update status is requested, and the receiver handles Action_Mandatory_Update
	 * and Action_No_Mandatory_Update.
	 */
	private void StartNextOperations(){

		if(isFirstRun())
			startSelectYesDeviceActivity();
		else {
			CommonMethods.finalizeDeviceManager();
			AppUpdateManager updateMng = new AppUpdateManager();
			updateMng.GetAppMandatoryUpdateStatus(m_context);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Proceeds whatever the request code or grant results are, so a denied permission still
		// continues the startup flow.
		StartNextOperations();
		Log.debug(TAG, "onRequestPermissionsResult: code:" + requestCode);

		return;
	}

	public void getLocationPermission()
	{
		try {

			LocationManager lManager = ((LocationManager)getSystemService(Context.LOCATION_SERVICE));
			if(lManager != null)
			{
				// Runtime permissions exist only from API 23. On older versions, or when fine
				// location is already granted, the flow continues without a request. One request
				// covers location, Wi-Fi state and storage, and its answer arrives in
				// onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if(ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE},
								REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
					}
					else
						StartNextOperations();
				}else
					StartNextOperations();

			}
			else
				StartNextOperations();//lmanager not found
		}catch(Exception ex)
		{
			// Any exception while checking still lets startup continue instead of leaving the app
			// on the splash screen.
			StartNextOperations();
		}
	}

	public static Activity getMyActivity()
	{
		return (Activity)m_context;
	}


	public void checkMifiConnect()
	{
		Log.debug(TAG, "loadingNewActivity, call checkMifiConnect");
		m_devSearch_manager = new DeviceSearchManager(m_context);
		m_devSearch_manager.checkMifiConnect();
	}
	private boolean isFirstRun()
	{
		Log.debug(TAG, "isFirstRun enter");
		String version = SharedPreferencesTool.readStrConfig("old_version", this);
		// An empty or absent old_version marks a first run, and only then is the default app
		// locale stored. load_main_tab_first_time is written as true on every call.
		if (version == null || version.isEmpty())
		{
			Log.debug(TAG, "first time run true");
			isFirstTimeStart = true;
			setFirstTimeLocale();
		}
		else
			isFirstTimeStart = false;

		Log.debug(TAG, String.format("isFirstrun %b", isFirstTimeStart));
		SharedPreferencesTool.writeStrConfig("load_main_tab_first_time", String.valueOf(true), this);
		return isFirstTimeStart;
	}

	private void setFirstTimeLocale()
	{
		String current = Locale.getDefault().getLanguage();
		// Keeps the device language only if its code is en, ms or zh. For example, a device set to
		// "fr" stores "en".
		if ((current.compareToIgnoreCase("en") == 0)
				|| (current.compareToIgnoreCase("ms") == 0)
				|| (current.compareToIgnoreCase("zh") == 0))
		{
			Log.debug(TAG, "Set local to selectd");
			SharedPreferencesTool.writeStrConfig("app_current_locale", current, this);
		}
		else
		{
			Log.debug(TAG, "Set Locale to english");
			SharedPreferencesTool.writeStrConfig("app_current_locale", "en", this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.debug(TAG, "OnResume");
        CommonMethods.setAnalyticsScreenName(this, "Splash");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.debug(TAG, "OnPause");

	}
	
	@Override
	protected void onDestroy() {
		mActivityManager.removeActivity(this);
		super.onDestroy();
		
        try
        {
    		// Nulling the field after unregistering prevents a second unregister. An exception
    		// from unregisterReceiver, such as for a receiver that is not registered, is only
    		// logged.
    		if (m_receiver != null) {
    			unregisterReceiver(m_receiver);
    			m_receiver = null;
    		}	
        }
        catch (Exception e) {
        	Log.debug(TAG, "unregisterReceiver failed, catch exception");
        }

		Log.debug(TAG, "OnDestory");
	}
	
	
	/**
	 * An empty string counts as 0, and the result is true while the count is below 3. For example,
	 * "2" gives true and "3" gives false.
	 */
	private boolean checkActivateMiFiDeviceNum(String input)
	{
		if (input.equals(""))
			input = "0";
		
		int num = Integer.valueOf(input);
		if (num < 3)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads the stored count, treating empty as 0, adds one and writes it back. An empty value
	 * returns and stores 1.
	 */
	protected int addNumToActivateMiFiDevice(Context context)
	{
		String readStr = SharedPreferencesTool.readStrConfig(activateMiFiKey, context);
		if (readStr.equals(""))
			readStr = "0";
		
		int num = Integer.valueOf(readStr) + 1;
		SharedPreferencesTool.writeStrConfig(activateMiFiKey, String.valueOf(num), context);
		
		return num;
	}
	
	protected boolean checkActivateMiFi(Context context)
	{
		String readStr = SharedPreferencesTool.readStrConfig(activateMiFiKey, context);
		return checkActivateMiFiDeviceNum(readStr);
	}
	
	private void startAppUpdateActivity()
	{
		Log.debug(TAG, "startAppUpdateActivity");
		Hojy_Intent.startIntentForward(this, AppUpdateActivity.class, true);
		// The splash finishes right after the hand-off so that Back does not return to it.
		finish();
	}

	private void startSelectYesDeviceActivity()
	{
		Log.debug(TAG, "startSelectYesDeviceActivity");
		CommonMethods.setAlreadyTryConnectFromSplash(false);
        Hojy_Intent.startIntentForward(this, SelectYesDevicesActivity.class, true);
        finish();
    }

	private void registerBrodcast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Router_Identity_Fail);
		filter.addAction(GlobalVar.Action_Router_Identity_Success);
        filter.addAction(GlobalVar.Action_Router_Wifi_Connect);
		filter.addAction(GlobalVar.Action_Device_Unrechable);
		filter.addAction(GlobalVar.Action_No_Mandatory_Update);
		filter.addAction(GlobalVar.Action_Mandatory_Update);
		filter.addAction(GlobalVar.Action_Do_Router_Authentication);
		filter.addAction(GlobalVar.Action_Start_WifiList_Activity);
		filter.addAction(GlobalVar.Action_Get_Device_Info_Request_Failed);
        filter.addAction(GlobalVar.Action_Yes_Device_Not_Found);
		filter.addAction(GlobalVar.Action_Stat_Load_Main_Dashboard);
		filter.addAction(GlobalVar.Action_NO_Firmware_Update);
		filter.addAction(GlobalVar.Action_Yes_Wimax_Device_Found);

		initReceiver();
		ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void startWifiListActivity()
	{
		Hojy_Intent.startIntentForward(m_context, WifiListActivity.class, true);		
		finish();		
	}
	private void initReceiver()
	{
		m_receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// The checks are separate ifs rather than else-ifs, so each incoming action is
				// compared against every handled action.
				if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Fail)) {
					Log.debug(TAG, "recv Action_Router_Identity_Fail");
					CommonMethods.startRouterLoginActivity(m_context);
				}

				if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Success)) {
					Log.debug(TAG, "recv Action_Router_Identity_Success");
					// After a successful router identity, the firmware update check starts using
					// the broadcast's context.
					FirmwareUpgradeService.checkFirmwareUpdate(context);
				}

				if (intent.getAction().equals(GlobalVar.Action_NO_Firmware_Update)) {
					Log.debug(TAG, "recv Action_NO_Firmware_Update");
					// With no firmware update, a device for which IsHuayuDevice is true goes
					// straight to the main screen. Any other device gets
					// DeviceSearchManager.setCommonDeviceInformation instead.
					if(CommonMethods.IsHuayuDevice())
						CommonMethods.startMainActivityAndFinishCurrent(m_context);
					else {
						DeviceSearchManager searchManager = new DeviceSearchManager(m_context);
						searchManager.setCommonDeviceInformation();
					}
				}

				if (intent.getAction().equals(GlobalVar.Action_Stat_Load_Main_Dashboard)) {
					Log.debug(TAG, "recv Action_Stat_Load_Main_Dashboard");
					CommonMethods.startMainActivityAndFinishCurrent(m_context);
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Device_Unrechable)) {
					Log.debug(TAG, "recv Action_Device_Unrechable");
					Toast.makeText(loadingNewActivity.this, R.string.unable_to_connect_device, Toast.LENGTH_LONG).show();
					startWifiListActivity();
				}
				
				if (intent.getAction().equals(GlobalVar.Action_No_Mandatory_Update)) {
					Log.debug(TAG, "loadingNewActivity:Action_No_Mandatory_Update checkMifiConnect");
					checkMifiConnect();
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Mandatory_Update)) {
					startAppUpdateActivity();
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Do_Router_Authentication)) {
					CommonMethods.doRouterAuthentication(context);
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Start_WifiList_Activity)) {
					startWifiListActivity();
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Get_Device_Info_Request_Failed)) {
					// Post-increment check against MAX_CONNECT_RETRY 2. The first and second
					// failures (counter 0 and 1) rebroadcast Action_No_Mandatory_Update to rerun
					// checkMifiConnect. The third failure (counter 2) broadcasts
					// Action_Start_WifiList_Activity, which opens the Wi-Fi list.
					if (m_retry_wifiConnect++ < MAX_CONNECT_RETRY) {
						Intent retry = new Intent(GlobalVar.Action_No_Mandatory_Update);
						context.sendBroadcast(retry);
					}
					else {
						Intent fail = new Intent(GlobalVar.Action_Start_WifiList_Activity);
						context.sendBroadcast(fail);						
					}
				}
                if(intent.getAction().equals(GlobalVar.Action_Yes_Device_Not_Found))
                {
                	startWifiListActivity();
                }
                // A WiMAX device, like an absent Yes device, is sent to the Wi-Fi list screen.
                if(intent.getAction().equals(GlobalVar.Action_Yes_Wimax_Device_Found))
				{
					startWifiListActivity();
				}
			}
		};	
	}
	

	
}
