/*
 * Drives the screen where the user joins the device's Wi-Fi network before the app can continue.
 * onResume registers one receiver for connectivity changes and device search results, and onPause
 * removes it. A connected or connecting Wi-Fi broadcast runs wifiConnected, which polls on a
 * worker thread and then broadcasts Action_Router_Wifi_Connect so that receiver starts
 * DeviceSearchManager's check. Search outcomes switch among four layouts through the show methods,
 * whose two flags decide what the main button does. A second receiver, registered only when the
 * user opens system Wi-Fi settings, lets authentication and firmware steps run while the app is in
 * the background.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.service.FirmwareUpgradeService;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class WifiListActivity extends Activity
{
	private static final String TAG = "WifiListActivity";
	private WifiManager m_wifi_manager;
	static int TWO_SEC = 2000;
	static int THREE_SEC = 3000;
	static int FIVE_SEC = 5000;
	static int One_SEC = 1000;
	/**
	 * Number of polling passes in wifiConnected. A pass sleeps TWO_SEC only while Wi-Fi is down,
	 * so the worker waits at most about 8 s for Wi-Fi.
	 */
	static int MAX_TRY = 4;	
	private BroadcastReceiver m_receiver = null;
	/**
	 * Set by the first back press and cleared by a 2000 ms timer. A second press while it is true
	 * exits the app.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * App-chosen locale from CommonMethods.createLocalConfig. onConfigurationChanged reapplies it
	 * so each new configuration keeps it.
	 */
	private Locale locale = null;
	private Context m_context=null;
	private CustomWaitDialog m_waitDialog=null;
	/**
	 * Counts Action_Get_Device_Info_Request_Failed retries in the current search. It is reset to 0
	 * when the search gives up or ends in a not-found or WiMAX result.
	 */
	private int m_retry_wifiConnect=0;
	int MAX_CONNECT_RETRY=2;
	/**
	 * True while the launch-time connection attempt still counts; wifiConnected then closes its
	 * dialog and allows only one more pass. It is cleared 2000 ms after onCreate, when Wi-Fi is
	 * off, or by that one pass.
	 */
	private boolean m_try_connect_at_splash=true;
	/**
	 * Delay in milliseconds before wifiConnected starts polling. Each call overwrites it from
	 * CommonMethods.getCheckMifiTimeout.
	 */
	private int m_connect_delay=One_SEC;
	private RelativeLayout m_layout_steps_find_yes_device=null;
	private RelativeLayout m_layout_no_yes_device=null;
	private RelativeLayout m_layout_wimax_device=null;	
	private RelativeLayout m_layout_wifi_off=null;	
	private Button m_btn_gotoWLAN=null;
	/**
	 * True while the not-found result view is showing. Together with the WiMAX flag it makes the
	 * main button return to the steps view instead of opening Wi-Fi settings.
	 */
	private boolean m_show_no_yes_device_layout=false;
	private boolean m_show_wimax_device_layout=false;
	private boolean m_search_yes_device_first_time=true;
	/**
	 * Extra receiver that exists only between a tap that opens Wi-Fi settings and the next
	 * onResume, identity result or onDestroy.
	 */
	private BroadcastReceiver m_recv_native_wlan = null;

	@Override
	public void onBackPressed()
	{
		// Second press inside the window: let the system finish the activity, then exit the whole
		// app.
		if (doubleBackToExitPressedOnce)
		{
			super.onBackPressed();
			CommonMethods.ExitApp(this);
			Log.debug(TAG, "Backpress, exit App");
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, R.string.press_exit, GlobalVar.TOAST_DURATION).show();
		// Arms the window. If no second press comes within 2000 ms, the flag is cleared and the
		// next press only shows the toast again.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale, and the default locale, so resources resolved after the
		// change keep the chosen language. Font scale is then adjusted on a copy of the
		// configuration.
		if (locale != null)
		{
			newConfig.locale = locale;
			Locale.setDefault(locale);
		}
		CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);		
		// Locale and font scale are set before setContentView so the inflated layout uses them.
		locale = CommonMethods.createLocalConfig(this);
		CommonMethods.adjustFontScale(getResources().getConfiguration(), this);

		setContentView(R.layout.wifi_list_activity);		
		m_context=this;
		
		m_layout_steps_find_yes_device = (RelativeLayout) findViewById(R.id.layout_steps_find_yes_device);
		m_layout_no_yes_device = (RelativeLayout) findViewById(R.id.layout_no_yes_device_found);	
		m_layout_wimax_device = (RelativeLayout) findViewById(R.id.layout_wimax_device_found);	
		m_layout_wifi_off = (RelativeLayout)   findViewById(R.id.layout_no_wifi_found);	
		
		m_btn_gotoWLAN = (Button) findViewById(R.id.btn_click_wlan);		

		m_wifi_manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		m_waitDialog = new CustomWaitDialog(this);
		
		// Reads whether the launch screen already tried to connect. The 2000 ms timer below ends
		// this window.
		m_try_connect_at_splash = CommonMethods.getAlreadyTryConnectFromSplash ();

		// If the step TextViews are missing, the rest of setup is skipped: the Wi-Fi check, the
		// version label, the status bar styling and the WiMAX link text.
		boolean isViewLoad = setupConnectionSteps();
		if(isViewLoad!=true)
		{
			Log.debug(TAG, "setupConnectionSteps return false, view not load");
			return ;
		}
		
		if (m_wifi_manager.isWifiEnabled())
		{
			showStepsFindYesDevice();
		} else
		{
			// With Wi-Fi off there is no launch-time connection to finish. The flag is cleared
			// both here and in CommonMethods, which keeps wifiConnected from taking its one-pass
			// shortcut later.
			m_try_connect_at_splash = false;	
			CommonMethods.setAlreadyTryConnectFromSplash (false);			
			showWifiOff();
		}

		// Stores the string "true" under load_main_tab_first_time and tells CommonMethods the app
		// is not connected to a device, each time this screen is created.
		SharedPreferencesTool.writeStrConfig("load_main_tab_first_time", String.valueOf(true), m_context);	
		CommonMethods.AppConnectedToDevice(false);
		
		TextView txt_version = (TextView) findViewById(R.id.txt_wifilist_app_version);
		String version_name = CommonMethods.getAppVersionName(m_context);
		String ver_str = this.getResources().getString(R.string.version_str);
		txt_version.setText(ver_str + version_name);		

		// Ends the launch-time window 2000 ms after creation. A Wi-Fi broadcast handled after that
		// runs the full polling loop.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_try_connect_at_splash)
				{
					m_try_connect_at_splash = false;
				}
			}
		}, 2000);
		
		// On API 21 and above the window draws the status bar itself and paints it white.
		if (Build.VERSION.SDK_INT >= 21)
		{
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.white));
		}
		
		
		//enable to click link and it will call brower
		TextView textViewWimax = (TextView) findViewById(R.id.wimax_device_found_msg);
	    textViewWimax.setMovementMethod(LinkMovementMethod.getInstance());
	    textViewWimax.setLinkTextColor(getResources().getColor(R.color.dark_blue_text_color));	
        textViewWimax.setHighlightColor(getResources().getColor(R.color.transparent));   
	}	
	
	/**
	 * Sets the step 2 and 3 instructions from the device type stored at first selection. "huddle"
	 * gets connect_step_2 and any other value gets zoom_connect_step_2; step 3 is the same either
	 * way. Returns false only when either TextView is missing, which makes onCreate stop early.
	 */
	public boolean setupConnectionSteps()
	{
		TextView txt_step2 = (TextView) findViewById(R.id.txt_wifilist_connect_step_2);
		TextView txt_step3 = (TextView) findViewById(R.id.txt_wifilist_connect_step_3);
		String selectDeviceType = SharedPreferencesTool.readStrConfig("firstTimeSelectedDeviceType", m_context);
		
		if(txt_step2==null || txt_step3==null)
		{
			Log.debug(TAG, "TextView Step2 Step3 returns Null");
			return false;
		}
		//enable to click link and it will call brower
		txt_step2.setMovementMethod(LinkMovementMethod.getInstance());
		txt_step2.setLinkTextColor(getResources().getColor(R.color.dark_blue_text_color));	
		txt_step2.setHighlightColor(getResources().getColor(R.color.transparent)); 
		
		if(selectDeviceType.equals("huddle"))
		{
			txt_step2.setText(R.string.connect_step_2);
			txt_step3.setText(R.string.connect_step_3);
		}
		else
		{
			txt_step2.setText(R.string.zoom_connect_step_2);
			txt_step3.setText(R.string.connect_step_3);
		}
		return true;
	}

	/**
	 * Dispatches clicks by view id. The WLAN button either opens settings or resets the view; the
	 * FAQ text opens TroubleShootingActivity.
	 */
	public void onClicked(View v)
	{
		int id = v.getId();
		switch (id)
		{			
			case R.id.btn_click_wlan:
				clickWlan();
				break;
			case R.id.txt_faq:
				Log.debug(TAG, "faq");	
				Hojy_Intent.startIntentForward(m_context, TroubleShootingActivity.class, false);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the one clickWlan uses to open Wi-Fi settings. On return this method
		// only logs; the broadcast receivers drive the connection.
		if (requestCode == 1) 
		{
			Log.debug(TAG, "onActivityResult");
			{
				if(m_wifi_manager.isWifiEnabled() && CommonMethods.isWifi(m_context))
				{
					Log.debug(TAG, "onActivityResult send brodcast wifi connect");
					Log.debug(TAG, "OnActivity, Wait show");
				}
			}

		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();	
		try
		{
			// Returning here ends the settings detour, so the native WLAN receiver is removed.
			// m_receiver, which handles the same actions while this screen is in front, is
			// registered anew below.
			if (m_recv_native_wlan != null)
			{
				unregisterReceiver(m_recv_native_wlan);
				m_recv_native_wlan = null;
			}
		} catch (Exception e)
		{
			Log.debug(TAG, "unregisterReceiver failed, catch exception");

		}
		
		// onPause unregistered the previous receiver, so each resume builds and registers a new
		// one.
		registerBrodcast();
		
		// Checked on each resume because Wi-Fi may have been switched in settings. This also
		// replaces any not-found or WiMAX result with the steps view.
		if (m_wifi_manager.isWifiEnabled())
		{
			showStepsFindYesDevice();
		} 
		else
		{
			showWifiOff();
		}
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();	
		try
		{
			// Only the main receiver is removed here. The native WLAN receiver stays registered
			// while system settings cover this activity.
			if (m_receiver != null)
			{
				unregisterReceiver(m_receiver);
				m_receiver = null;
			}
		} catch (Exception e)
		{
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			if (m_recv_native_wlan != null)
			{
				unregisterReceiver(m_recv_native_wlan);
				m_recv_native_wlan = null;
			}
		} catch (Exception e)
		{
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
		// The native receiver is also dropped here in case the activity is destroyed while
		// settings are open.
		if (m_waitDialog != null)
		{
			m_waitDialog.close();
		}
		Log.debug(TAG, "OnDestory, Wait close");
	}
	
	/**
	 * Filter for the main receiver: the app's router, search and firmware actions plus the system
	 * supplicant and connectivity broadcasts.
	 */
	private void registerBrodcast()
	{
		IntentFilter filter = new IntentFilter();		
		filter.addAction(GlobalVar.Action_Router_Identity_Fail);
		filter.addAction(GlobalVar.Action_Router_Identity_Success);
		filter.addAction(GlobalVar.Action_Router_Wifi_Connect);
		filter.addAction(GlobalVar.Action_Device_Unrechable);
		filter.addAction(GlobalVar.Action_Router_Wifi_Connect_Failed);
		filter.addAction(GlobalVar.Action_Do_Router_Authentication);
		filter.addAction(GlobalVar.Action_Get_Device_Info_Request_Failed);		
		filter.addAction(GlobalVar.Action_Router_Wifi_Auth_Failed);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(GlobalVar.Action_Yes_Device_Not_Found);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(GlobalVar.Action_Stat_Load_Main_Dashboard);
		filter.addAction(GlobalVar.Action_NO_Firmware_Update);	
		filter.addAction(GlobalVar.Action_Yes_Wimax_Device_Found);		

		// initReceiver replaces m_receiver with a new instance, so it must run before the register
		// call that uses it.
		initReceiver();
		registerAppReceiver(m_receiver, filter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED refuses broadcasts from other apps, while system broadcasts still
		// arrive.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}
	
	private void initReceiver()
	{
		// Actions are tested with separate ifs, not else-if, so every branch whose constant equals
		// the action runs.
		m_receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{			
				if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Fail))
				{
					Log.debug(TAG, "recv router identity failed, Wait close");					
					actionRouterIdentityFailed();
				}
				// Once identity succeeds the firmware check starts. The native receiver is dropped
				// because this receiver handles the rest.
				if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Success))
				{
					Log.debug(TAG, "recv Action_Router_Identity_Success");
					FirmwareUpgradeService.checkFirmwareUpdate(context);
					unRegisterNativeWlanReceiver();
				}
				// No firmware update: when IsHuayuDevice is true, go straight to the main
				// activity; otherwise a DeviceSearchManager sets the common device information.
				if (intent.getAction().equals(GlobalVar.Action_NO_Firmware_Update))
				{
					Log.debug(TAG, "recv Action_NO_Firmware_Update");
					if(CommonMethods.IsHuayuDevice())
					{
						CommonMethods.startMainActivityAndFinishCurrent(context);
					}
					else
					{
						DeviceSearchManager devSearch = new DeviceSearchManager(m_context);
						devSearch.setCommonDeviceInformation();
					}
				}

				if (intent.getAction().equals(GlobalVar.Action_Stat_Load_Main_Dashboard))
				{
					Log.debug(TAG, "recv Action_Stat_Load_Main_Dashboard");
					{
						CommonMethods.startMainActivityAndFinishCurrent(m_context);
					}
				}

				// Sent by wifiConnected's worker once Wi-Fi is up. Shows the wait dialog and asks
				// DeviceSearchManager to check for the device.
				if (intent.getAction().equals(GlobalVar.Action_Router_Wifi_Connect))
				{
					Log.debug(TAG, "WifiListActivity, recv wifi connect, Wait show");
					m_waitDialog.show();
					Log.debug(TAG, "WifiListActivity, recv Action_Router_Wifi_Connect");
					DeviceSearchManager devSearch = new DeviceSearchManager(m_context);
					devSearch.checkMifiConnect();
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Router_Wifi_Connect_Failed))
				{
					Log.debug(TAG, "recv Action_Router_Wifi_Connect_Failed");
					Log.debug(TAG, "recv wifi connect failed, Wait close");
					m_waitDialog.close();
					Toast.makeText(WifiListActivity.this, R.string.fail_to_connect_wifi, GlobalVar.TOAST_DURATION).show();
				}
				if (intent.getAction().equals(GlobalVar.Action_Router_Wifi_Auth_Failed))
				{
					Log.debug(TAG, "recv Action_Router_Wifi_Auth_Failed");
					Toast.makeText(context, R.string.wifi_auth_failed, GlobalVar.TOAST_DURATION).show();
				}				
				if (intent.getAction().equals(GlobalVar.Action_Device_Unrechable))
				{
					Log.debug(TAG, "recv device unrechable, Wait close");
					m_waitDialog.close();
					Log.debug(TAG, "recv Action_Device_Unrechable");
					Toast.makeText(WifiListActivity.this, R.string.unable_to_connect_device, Toast.LENGTH_LONG).show();
				}
				
				if (intent.getAction().equals(GlobalVar.Action_Do_Router_Authentication))
				{
					CommonMethods.doRouterAuthentication(context);
				}						 
				// With MAX_CONNECT_RETRY 2: the first failure tests 0<2 and retries, and the
				// second tests 1<2 and retries. The third tests 2<2, resets the counter and shows
				// the unsupported-device result, so each search gets two retries.
				if (intent.getAction().equals(GlobalVar.Action_Get_Device_Info_Request_Failed))
				{
					Log.debug(TAG, "recv Action_Get_Device_Info_Request_Failed");
					if(m_retry_wifiConnect++<MAX_CONNECT_RETRY)
					{
						Log.debug(TAG, "recv Action_Get_Device_Info_Request_Failed m_retry_wifiConnect:"+m_retry_wifiConnect);
						DeviceSearchManager devSearch = new DeviceSearchManager(m_context);
						devSearch.checkMifiConnect();
					}
					else
					{
						m_retry_wifiConnect  = 0;
						Log.debug(TAG, "recv no device found, Wait close");
						m_waitDialog.close();
						foundUnsupportedDevice();
					}							
				}
				// Both end results reset the retry counter so the next search starts with its full
				// retry budget.
				if (intent.getAction().equals(GlobalVar.Action_Yes_Device_Not_Found))
				{
					m_retry_wifiConnect=0;
					Log.debug(TAG, "recv no device found, Wait close");
					m_waitDialog.close();
					showYesDeviceNotFound();
				}					
				if (intent.getAction().equals(GlobalVar.Action_Yes_Wimax_Device_Found))
				{
					m_retry_wifiConnect=0;					
					Log.debug(TAG, "recv Wimax device found, Wait close");
					m_waitDialog.close();
					showYesWimaxDeviceFound();			
				}				
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{			
					Log.debug(TAG, ">>>>CONNECTIVITY_ACTION<<<<<<");	
					// Both CONNECTED and CONNECTING of the Wi-Fi network start an attempt, and every such
					// broadcast schedules its own, because nothing here collapses repeats.
					NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);				

					if (NetworkInfo.State.CONNECTED == netInfo.getState() || NetworkInfo.State.CONNECTING == netInfo.getState()) 				
					{
						wifiConnected();						
					}
				}
				
			}
		};

	}
	
	/**
	 * Shows the wait dialog only when the configured timeout is positive. After that delay it
	 * starts a worker thread that polls whether the phone is on Wi-Fi. On success the worker
	 * broadcasts Action_Router_Wifi_Connect to this activity's receiver instead of calling the
	 * search itself.
	 */
	private void wifiConnected()
	{

		m_connect_delay = CommonMethods.getCheckMifiTimeout();
		if(m_connect_delay>0)
		{
			m_waitDialog.show();
		}
	
		new Handler().postDelayed(new Runnable()
		{		
			@Override
			public void run()
			{
				Thread th = new Thread()
				{
		            @Override
		            public void run() 
		            {
		            	int i = 0;
		            	Log.debug(TAG, "Connected");
						// Example with the launch flag set on pass 0: i becomes 3 in the branch
						// below. The loop then increments it to 4 and exits, unless Wi-Fi is up at
						// that pass's check and the loop breaks.
						for ( i = 0; i < MAX_TRY; i++)
						{
							Log.debug(TAG, "Try wifi connect retry:"+i);
							try
							{
								if(CommonMethods.isWifi(m_context)!=true)
								{
									Log.debug(TAG, "not connected to Wifi, sleep 2sec");
									java.lang.Thread.sleep(TWO_SEC);
								}
							} catch (InterruptedException e)
							{
								m_waitDialog.close();
								e.printStackTrace();
							}
							// Launch-time attempt: close the dialog and clear the flag here and in
							// CommonMethods, which makes this the last pass.
							if (m_try_connect_at_splash)
							{
								m_waitDialog.close();
								Log.debug(TAG, "m_try_connect_at_splash true");
								m_try_connect_at_splash = false;
								CommonMethods.setAlreadyTryConnectFromSplash(false);								
								i = MAX_TRY - 1;
							}
							
							Log.debug(TAG, "check is wifi");
							if (CommonMethods.isWifi(m_context))
							{
								Log.debug(TAG, "connected to Wifi");							
								m_context.sendBroadcast(new Intent(GlobalVar.Action_Router_Wifi_Connect));
								break;
							} else
							{
								Log.debug(TAG, "not connected to Wifi");
							}
						}
						
						// i reaches MAX_TRY only when no pass hit the break. The wait dialog closes,
						// and the result view is shown only if Wi-Fi is up by this late re-check.
						if(i==MAX_TRY)
						{
							m_waitDialog.close();
							if(CommonMethods.isWifi(m_context))
							{
								// View changes must run on the main thread, so the worker posts
								// the result view with runOnUiThread.
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										showYesDeviceNotFound();
									}
								});
							}
						}
								
		            }
		        };
		        th.start();
				
			}
		}, m_connect_delay);
		
	}
	
	/**
	 * Reached when device info requests keep failing. Shows the WiMAX view when IsYesWimaxDevice
	 * reports one, and the not-found view otherwise.
	 */
	private void foundUnsupportedDevice()
	{
		if(IsYesMifiMAC.IsYesWimaxDevice(m_context))
		{
			showYesWimaxDeviceFound();
		}
		else
		{
			showYesDeviceNotFound();
		}
	}
	
	/**
	 * Each show method makes one layout visible and hides the other three. Flags change before the
	 * null check, so they update even when the layouts were not loaded. Result views set the
	 * button text to try_again.
	 */
	private void showYesDeviceNotFound()
	{
		m_show_no_yes_device_layout = true;
		
		if(m_layout_wifi_off==null)
		{
			Log.debug(TAG, "layout wifi off is null");
			return;
		}else
		{
			m_layout_wifi_off.setVisibility(View.GONE);
		}
		m_layout_wimax_device.setVisibility(View.GONE);
		m_layout_no_yes_device.setVisibility(View.VISIBLE);		
		m_layout_steps_find_yes_device.setVisibility(View.GONE);			
		m_btn_gotoWLAN.setText(getResources().getString(R.string.try_again));	

	}
	
	private void showYesWimaxDeviceFound()
	{
		m_show_wimax_device_layout = true;
		
		if(m_layout_wifi_off==null)
		{
			Log.debug(TAG, "layout wifi off is null");
			return;
		}else
		{
			m_layout_wifi_off.setVisibility(View.GONE);
		}
		
		m_layout_no_yes_device.setVisibility(View.GONE);
		m_layout_wimax_device.setVisibility(View.VISIBLE);		
		m_layout_steps_find_yes_device.setVisibility(View.GONE);			
		m_btn_gotoWLAN.setText(getResources().getString(R.string.try_again));	

	}
	
	/**
	 * Clears both result flags so the button opens Wi-Fi settings again, with the click_wlan text.
	 */
	private void showStepsFindYesDevice()
	{
		m_show_no_yes_device_layout = false;
		m_show_wimax_device_layout = false;
		
		if(m_layout_wifi_off==null)
		{
			Log.debug(TAG, "layout wifi off is null");
			return;
		}else
		{
			m_layout_wifi_off.setVisibility(View.GONE);
		}
		
		m_layout_wimax_device.setVisibility(View.GONE);		
		m_layout_no_yes_device.setVisibility(View.GONE);
		m_layout_steps_find_yes_device.setVisibility(View.VISIBLE);	
		m_btn_gotoWLAN.setText(getResources().getString(R.string.click_wlan));	

	}
	
	/**
	 * Also clears m_search_yes_device_first_time, and keeps the button on click_wlan so the tap
	 * leads to settings.
	 */
	private void showWifiOff()
	{
		m_show_no_yes_device_layout = false;
		m_show_wimax_device_layout = false;
		m_search_yes_device_first_time = false;
		if(m_layout_wifi_off==null)
		{
			Log.debug(TAG, "layout wifi off is null");
			return;
		}else
		{
			m_layout_wifi_off.setVisibility(View.VISIBLE);
		}
		
		m_layout_wimax_device.setVisibility(View.GONE);
		m_layout_no_yes_device.setVisibility(View.GONE);
		m_layout_steps_find_yes_device.setVisibility(View.GONE);	
		m_btn_gotoWLAN.setText(getResources().getString(R.string.click_wlan));	

	}
	
	/**
	 * When a result view is showing, the button only returns to the steps view. Otherwise it opens
	 * Wi-Fi settings with request code 1, registers the native receiver so setup can continue in
	 * the background, and tells CommonMethods the WLAN settings are in front.
	 */
	private void clickWlan()
	{
		Intent intent_wlan = new Intent(Settings.ACTION_WIFI_SETTINGS);
		{
			if(m_show_no_yes_device_layout ||m_show_wimax_device_layout)
			{
				showStepsFindYesDevice();
			}	
			else
			{
				startActivityForResult(intent_wlan, 1);
				registerNativeWlanBrodcast();
				CommonMethods.setWlanForground(true);
			}		
		}
	}
	
	/**
	 * A smaller filter than the main receiver's: only the authentication, identity, firmware and
	 * dashboard actions this receiver handles while settings are open.
	 */
	private void registerNativeWlanBrodcast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Do_Router_Authentication);		
		filter.addAction(GlobalVar.Action_Router_Identity_Fail);
		filter.addAction(GlobalVar.Action_Router_Identity_Success);
		filter.addAction(GlobalVar.Action_Stat_Load_Main_Dashboard);
		filter.addAction(GlobalVar.Action_NO_Firmware_Update);

		initNativeWlanReceiver();
		registerAppReceiver(m_recv_native_wlan, filter);
	}
	
	private void initNativeWlanReceiver()
	{
		m_recv_native_wlan = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// only handled while the app is in the background (system WLAN settings on top)
				if(Foreground.get().isForeground())
				{
					return;
				}
								
				if (intent.getAction().equals(GlobalVar.Action_Do_Router_Authentication ))
				{					
					CommonMethods.doRouterAuthentication(context);
				}		
				
				// Identity failure opens the router login screen and ends the settings detour by
				// dropping this receiver.
				if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Fail))
				{
					actionRouterIdentityFailed();
					unRegisterNativeWlanReceiver();
				}
			
				if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Success))
				{
					Log.debug(TAG, "recv Action_Router_Identity_Success");
					FirmwareUpgradeService.checkFirmwareUpdate(context);
				}
	
				if (intent.getAction().equals(GlobalVar.Action_NO_Firmware_Update))
				{
					Log.debug(TAG, "recv Action_NO_Firmware_Update");
					if (CommonMethods.IsHuayuDevice()) 
					{
						CommonMethods.startMainActivityAndFinishCurrent(context);
					} 
					else
					{
						DeviceSearchManager devSearch = new DeviceSearchManager(m_context);
						devSearch.setCommonDeviceInformation();
					}
	
				}
				if (intent.getAction().equals(GlobalVar.Action_Stat_Load_Main_Dashboard))
				{
					Log.debug(TAG, "recv Action_Stat_Load_Main_Dashboard");
					CommonMethods.startMainActivityAndFinishCurrent(m_context);
				}
				
			}
		};

	}
	
	/**
	 * Can be called repeatedly: the null check skips a second unregister and any exception is only
	 * logged.
	 */
	private void unRegisterNativeWlanReceiver()
	{
		try
		{
			if (m_recv_native_wlan != null)
			{
				unregisterReceiver(m_recv_native_wlan);
				m_recv_native_wlan = null;
			}
		} catch (Exception e)
		{
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
		// Runs even when nothing was registered, so the WLAN-in-front flag is cleared on every
		// call.
		CommonMethods.setWlanForground(false);
	}
	
	/**
	 * Used by both receivers: closes the wait dialog and opens the router login activity.
	 */
	private void actionRouterIdentityFailed()
	{
		m_waitDialog.close();
		Log.debug(TAG, "actionRouterIdentityFailed");
		CommonMethods.startRouterLoginActivity(m_context);
		
	}

}
