/*
 * Drives the home dashboard of a mobile router. It shows signal strength, battery, SIM state,
 * connected-device counts, an expandable list of online, LAN-port and blocked clients, a Wi-Fi/LAN
 * filter picked from a bottom sheet, and an unread SMS alert. Most updates run only while
 * GlobalVar.isWiFiNetSave and GlobalVar.isMiFi are both true; otherwise the dashboard is reset to
 * blank values. Client data comes from the NewBlackListManager singleton, is copied into this
 * fragment's lists and handed to ConnectDevExpandAdapter. Later refreshes arrive as broadcasts to
 * a receiver that exists only between onResume and onPause, so onCreateView must already have
 * bound the views and created the managers.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.HomeDataManager;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.middleControl.SmsManager;
import my.yes.devicemanager.module.mifimanager.Battery;
import my.yes.devicemanager.module.mifimanager.ConnectInfo;
import my.yes.devicemanager.util.BadgeUtils;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.GetDetectInfo;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;

public class HomeFragment extends ListFragment implements View.OnClickListener {

	private static final String TAG = "Home";
	private static final String PERCN = "%";
	/**
	 * Non-null only while registered: onCreateView clears it, onResume registers only when it is
	 * null, and onPause unregisters it and nulls it again.
	 */
	private BroadcastReceiver mHomeReceiver = null;
	ConnectDevExpandAdapter m_expandAdapter = null;
	ExpandableListView m_expListView = null;
	ScrollView m_scrollView = null;

	View rootView = null;
	/**
	 * Local copies of the manager's lists. They are cleared and refilled in place by
	 * loadOnlineList and loadBlockList, then passed to the adapter; updateBlankView empties them
	 * when no device is connected.
	 */
	private List<Map<String, Object>> m_onlineList = null;
	private List<Map<String, Object>> m_blockList = null;
	private List<DeviceManager.LANInfo> m_LANPortList = null;

	/**
	 * Singleton fetched once in setAdapter; it supplies the two Wi-Fi lists, the LAN port details,
	 * the blacklist and the connected counts.
	 */
	NewBlackListManager m_BlackManager = null;
	/**
	 * Set from CommonMethods.createLocalConfig in onCreateView; onConfigurationChanged reapplies
	 * it and does nothing while it is still null.
	 */
	private Locale locale = null;

	// Dash board view
	ImageView m_img_signal_status = null;
	ImageView m_img_battery_status = null;
	ImageView m_img_battery_charge_status = null;
	ImageView m_img_small_signal_status = null;
	TextView m_txt_battery_status = null;
	TextView m_txt_dev_conn = null;
	TextView m_txt_total_dev_cnt = null;
	TextView m_txt_data_usage = null;
	TextView m_txt_device_type = null;
	TextView m_txt_signal_label = null;
	Button m_btn_select_wifi = null;

	RelativeLayout m_layout_no_sim_error = null;
	RelativeLayout m_layout_sim_error = null;
	TextView m_txt_sim_error = null;
	/**
	 * Count for the current filter, written by loadOnlineList and shown by updateDeviceConnected;
	 * it keeps its last value whenever the manager's lists are not ready.
	 */
	int m_online_dev_count = 0;
	/**
	 * Created in onCreateView; provides the SIM card status and Wi-Fi connection status read by
	 * updateSignalView and updateSIMStatus.
	 */
	GetDetectInfo m_detectInfo = null;

	private SwipeRefreshLayout swipeContainer = null;
	LinearLayout m_battery_layout = null;
	RelativeLayout m_device_connect_layout = null;
	LinearLayout m_signal_layout = null;
	/**
	 * The constants name signal levels 0 to 5; updateSignalView shows 1-2 as low, 3 as good and
	 * above 3 as excellent.
	 */
	private static final int NETWORK_SIGNAL_NONE = 0;
	private static final int NETWORK_SIGNAL_1 = 1;
	private static final int NETWORK_SIGNAL_2 = 2;
	private static final int NETWORK_SIGNAL_3 = 3;
	private static final int NETWORK_SIGNAL_4 = 4;
	private static final int NETWORK_SIGNAL_5 = 5;	
	/**
	 * Filter values for m_selected_wifi.
	 */
	static final int ALL_WIFI = 0;
	static final int WIFI1 = 1;
	static final int WIFI2 = 2;
	static final int LAN1 = 3;
	static final int LAN2 = 4;
	
	/**
	 * Current filter, saved under "Selected_Wifi" across recreation; the Huddle layout forces it
	 * to WIFI1 on every resume.
	 */
	int m_selected_wifi = ALL_WIFI;
	int mInitialHeight;
	/**
	 * A new sheet is created on each filter button click; the receiver dismisses it when a filter
	 * broadcast arrives.
	 */
	BottomSheetDialogFragment bottomSheetDialogFragment;
	TextView m_txt_connected_ssid_name = null;
	TextView m_txt_connected_fixed = null;
	LinearLayout m_layout_sms_alert = null;
	ImageView m_img_sms_alert = null;
	TextView m_txt_unread_sms_count = null;
	private BottomSheetBehavior m_bottomSheetBehavior;

	SmsManager m_smsManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the stored locale to the new configuration, the process default and the base
		// context resources, so a rotation or other configuration change keeps the language chosen
		// through createLocalConfig.
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getMyActivity().getBaseContext()
					.getResources()
					.updateConfiguration(newConfig,
							getMyActivity().getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Calls made through this helper use MainTabActivity's static context instead of the
	 * fragment's host; the cast requires that context to be an Activity.
	 */
	private Activity getMyActivity() {
		return (Activity) MainTabActivity.getMainTabContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and with it every field below, across activity recreation.
		setRetainInstance(true);
		// Drops any stale receiver reference so the next onResume registers a fresh receiver.
		mHomeReceiver = null;
		locale = CommonMethods.createLocalConfig(getMyActivity());
		Log.debug(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		m_detectInfo = new GetDetectInfo(getMyActivity());
		// getViewId must run first, because the visibility calls and every dashboard update below
		// read the fields it fills.
		getViewId(rootView);
	
		// Starts with the SIM error panel hidden and the normal panel shown; updateSIMDashBoard
		// below may swap them.
		m_layout_sim_error.setVisibility(View.INVISIBLE);
		m_layout_no_sim_error.setVisibility(View.VISIBLE);
        m_expListView =  (ExpandableListView) rootView.findViewById(android.R.id.list);
        m_scrollView = (ScrollView) rootView.findViewById(R.id.home_scrollViewDrawer);
        LinearLayout layoutData = (LinearLayout) rootView.findViewById(R.id.layout_data_usage);
        if (CommonMethods.IsHuayuDevice()) {
        	layoutData.setVisibility(View.GONE);
        } else {
    		layoutData.setVisibility(View.GONE);
        }
		// setAdapter also creates m_BlackManager, which updateDeviceConnected needs inside
		// updateBatteryDashBoard, so it has to come before the dashboard updates.
		setAdapter();
		m_scrollView.scrollTo(0, 0);
		setSwipeContainer();
      	updateBatteryDashBoard();
       	updateSIMDashBoard();
        CommonMethods.setHomeScreenLoadingFirstTime(false);
        // The restored filter is read after the lists were already loaded with the default, so it
        // takes effect on the next load; a bundle without the key yields WIFI1.
        if (savedInstanceState != null) {
        	m_selected_wifi = savedInstanceState.getInt("Selected_Wifi", WIFI1);
        }	
        // Hidden by default; updateSMSAlertNotification in onResume shows it only for an Infomark
        // Huddle with SHOW_SMS_NOTIFICATION set.
        m_layout_sms_alert.setVisibility(View.GONE);
       return rootView;
	}

	/**
	 * Binds every view field and makes this fragment the click listener for the filter button and
	 * the SMS alert row; onClick tells them apart by id.
	 */
	private void getViewId(View view) {
		m_img_signal_status = (ImageView) view.findViewById(R.id.img_signal_status);
		m_img_small_signal_status = (ImageView) view.findViewById(R.id.small_signal);
		m_img_battery_status = (ImageView) view.findViewById(R.id.img_battery_status);
		m_img_battery_charge_status = (ImageView) view.findViewById(R.id.img_battery_charge_status);
		m_txt_battery_status = (TextView) view.findViewById(R.id.txt_small_battery_status);

		m_txt_total_dev_cnt = (TextView) view.findViewById(R.id.txt_device_total_cnt);
		m_txt_dev_conn = (TextView) view.findViewById(R.id.txt_device_connected);
		m_txt_device_type = (TextView) view.findViewById(R.id.txt_device_type);

		m_layout_no_sim_error = (RelativeLayout) view.findViewById(R.id.layout_no_sim_error);
		m_layout_sim_error = (RelativeLayout) view.findViewById(R.id.layout_sim_error);
		m_txt_sim_error = (TextView) view.findViewById(R.id.txt_sim_error);
		m_txt_data_usage = (TextView) view.findViewById(R.id.txt_data_usage);
		m_txt_signal_label = (TextView) view.findViewById(R.id.lbl_sig_average);
		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.homeSwipeContainer);
		m_battery_layout = (LinearLayout) rootView.findViewById(R.id.battery_layyout);
		m_device_connect_layout = (RelativeLayout) rootView.findViewById(R.id.device_connect_layout);
		m_signal_layout = (LinearLayout) rootView.findViewById(R.id.signal_layyout);
		m_btn_select_wifi = (Button) rootView.findViewById(R.id.btn_select_Wifi);
		m_btn_select_wifi.setOnClickListener(this);
		m_txt_connected_ssid_name = (TextView) rootView.findViewById(R.id.txt_Connected_ssid_name);
		m_txt_connected_fixed = (TextView) rootView.findViewById(R.id.txt_connect_dev_fixed);
		m_layout_sms_alert = (LinearLayout) rootView.findViewById(R.id.layaout_sms_alert);
		m_layout_sms_alert.setOnClickListener(this);
		m_img_sms_alert = (ImageView) rootView.findViewById(R.id.img_sms_alert);
		m_txt_unread_sms_count = (TextView) rootView.findViewById(R.id.txt_sms_count);

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Stored under the same key that onCreateView reads back.
	    savedInstanceState.putInt("Selected_Wifi", m_selected_wifi);
	}
	
	/**
	 * Huddle layout: the filter is fixed to WIFI1, the filter button is hidden and the battery
	 * panel is shown. For Infomark devices the SSID label takes the device manager's WIFI1 name
	 * when one is returned; every other case falls back to CommonMethods.getConnectedWifiName.
	 */
	private void updateHuddleDashBoard() {
		// Update Device type for Huddle
		m_selected_wifi = WIFI1;
		m_btn_select_wifi.setVisibility(View.GONE);
		m_txt_device_type.setText(R.string.huddle_4g_lte);
		m_battery_layout.setVisibility(View.VISIBLE);
		if (CommonMethods.IsInfomarkDevice()) {
			DeviceManager devManager = CommonMethods.getDeviceManager();
			if (devManager != null) {
				if (devManager.GetSSIDName(m_selected_wifi) != null) {
					m_txt_connected_ssid_name.setText(devManager.GetSSIDName(m_selected_wifi));
				} else {
					m_txt_connected_ssid_name.setText(CommonMethods.getConnectedWifiName(getMyActivity()));
				}
			} else {
				m_txt_connected_ssid_name.setText(CommonMethods.getConnectedWifiName(getMyActivity()));
			}	
		} else  {
			m_txt_connected_ssid_name.setText(CommonMethods.getConnectedWifiName(getMyActivity()));
		}
		// A width of 0 with a weight makes LinearLayout split the row by weight, here 1.5 for the
		// device panel against 1.25 for the 200 dp high signal panel.
		LinearLayout.LayoutParams param =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
		param.setMargins(0, 0, 0, 0);
		m_device_connect_layout.setLayoutParams(param);

		LinearLayout.LayoutParams param1 =  new LinearLayout.LayoutParams(0, CommonMethods.dip2px(getMyActivity(), 200), 1.25f);
		param1.setMargins(0, 0, CommonMethods.dip2px(getMyActivity(), 20), 0);
		m_signal_layout.setLayoutParams(param1);
		m_signal_layout.setWeightSum(1);
		m_signal_layout.setOrientation(LinearLayout.HORIZONTAL);
		
	}

	/**
	 * Zoom layout: shows the filter button, redraws the SSID label and button text for the current
	 * filter, hides the battery panel, and gives both panels weight 1.9 with a 40 dp left margin
	 * on the device panel.
	 */
	private void updateZoomDashBoard() {
		// Update Device type for Zoom
		m_txt_device_type.setText(R.string.zoom_4g_lte);
		m_btn_select_wifi.setVisibility(View.VISIBLE);
		updateConnectedBottomList();
		m_battery_layout.setVisibility(View.GONE);

		LinearLayout.LayoutParams param =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.9f);
		param.setMargins(CommonMethods.dip2px(getMyActivity(), 40), 0, 0, 0);
		m_device_connect_layout.setLayoutParams(param);

		LinearLayout.LayoutParams param1 =  new LinearLayout.LayoutParams(0, CommonMethods.dip2px(getMyActivity(), 200), 1.9f);
		m_signal_layout.setLayoutParams(param1);
	}

	/**
	 * Pull-to-refresh starts a reload. The spinner is stopped by the receiver on
	 * Action_Get_Blacklist_Success, or here when no device is connected.
	 */
	private void setSwipeContainer() {
		 // Setup refresh listener which triggers new data loading
		if (swipeContainer == null) {
			// findViewById returned null, so no pull-to-refresh is set up.
			Log.debug(TAG, "SwipeContainer is null");
			return;
		}
		 swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        		@Override
	        		public void onRefresh() {
	         	// With no connected device there is nothing to reload, so the spinner is stopped
	         	// at once.
	         	if (!(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)) {
	         		swipeContainer.setRefreshing(false);
	         		return;
	         	}
	        
	         	// The reload runs off the UI thread and touches no views. The flags are checked
	         	// again inside because they are shared state that can change before the thread
	         	// runs.
	         	new Thread(){  
	         		@Override
	        			public void run() {
	        				// Reload the home data and the connected device list
	        				if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
	        					HomeDataManager.get(getMyActivity()).getHomeData();
	        					m_BlackManager.GetConnectedList();
	        				}
	        			}
	         	}.start();

	      		}
	    	});
	    	// Configure the refreshing colors
	   	swipeContainer.setColorSchemeResources(R.color.app_ytl_color,
	      	R.color.app_ytl_color, R.color.app_ytl_color, R.color.app_ytl_color);
	}
	
	/**
	 * Manager singletons are fetched only on the first call. With a device connected the lists are
	 * copied from the manager; otherwise fresh empty lists are handed to the adapter.
	 */
	private void setAdapter() {
		if (m_BlackManager == null) {
			m_BlackManager = NewBlackListManager.get(MainTabActivity.getMainTabContext());
		}
		if (m_smsManager == null) {
			m_smsManager = SmsManager.get(MainTabActivity.getMainTabContext());
		}
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			loadOnlineList();
			loadBlockList();
		} else {
			m_onlineList = new ArrayList<Map<String, Object>>();
			m_blockList = new ArrayList<Map<String, Object>>();
			m_LANPortList = new ArrayList<DeviceManager.LANInfo>();
		}
		// If the constructor throws ParseException, m_expandAdapter keeps its previous value,
		// which is null on first creation, and that value is set on the list.
		try {
			m_expandAdapter = new ConnectDevExpandAdapter(getActivity(), m_expListView, m_scrollView, m_onlineList, m_LANPortList, m_blockList);
		} catch (ParseException e) {
			Log.debug(TAG, "create connectdevexpander failed, ParseException");
		}
		m_expListView.setAdapter(m_expandAdapter);
		Log.debug(TAG, "SetAdapter");
	}

	/**
	 * Resets every dashboard widget to zero or empty values and broadcasts the plain SIM tab icon,
	 * not the warning one.
	 */
	private void updateBlankView() {
		Log.debug(TAG, "updateBlankView enter");

		m_img_signal_status.setImageResource(R.drawable.signal_0);
		m_img_battery_status.setImageResource(R.drawable.battery_0);
		
		m_txt_battery_status.setText("0%");
		m_img_battery_charge_status.setImageResource(R.drawable.battery_not_charging);
		m_txt_signal_label.setText("");
		m_txt_dev_conn.setText("0");
		m_txt_total_dev_cnt.setText("/0");
		m_txt_data_usage.setText(""); 

		
		getMyActivity().sendBroadcast(new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD));

		m_layout_sim_error.setVisibility(View.INVISIBLE);
		m_layout_no_sim_error.setVisibility(View.VISIBLE);
		m_txt_device_type.setText(R.string.no_yes_device);
		// Update adapter
		if (m_onlineList != null) {
			// The lists are cleared in place rather than replaced, then passed back to the adapter
			// so it shows no clients.
			m_onlineList.clear();
		}
		if (m_blockList != null) {
			m_blockList.clear();
		}
		if (m_LANPortList != null) {
			m_LANPortList.clear();
		}
		// Synchronizes on the adapter so this refresh cannot interleave with any other code that
		// locks the same adapter.
		if (m_expandAdapter != null) synchronized (m_expandAdapter) {
			try {
				m_expandAdapter.refreshOnlineList(m_onlineList, m_LANPortList, m_blockList);
			} catch (ParseException e1) {
				Log.debug(TAG, "refreshOnlineList failed, ParseException");
			}
		}		
		// Pull-to-refresh stays off until updateBatteryDashBoard or updateSIMDashBoard sees a
		// connected device and enables it again.
		if (swipeContainer != null) {
			swipeContainer.setEnabled(false);
		} 
	}

	/**
	 * Battery half of the dashboard. With a device connected it updates the battery, the device
	 * counts and the data usage text, and re-enables pull-to-refresh; otherwise it calls
	 * updateBlankView.
	 */
	public void updateBatteryDashBoard() {
		Log.debug(TAG, "updateBatteryDashBoard enter");
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			udpateBatteryView();
			updateDeviceConnected();
			if (swipeContainer != null) {
				swipeContainer.setEnabled(true);
			}
			CommonMethods.getConnectedWifiName(getMyActivity());
			m_txt_data_usage.setText(HistoryFragment.getTotalDataUsage()); 
		} else {
			Log.debug(TAG, "no device conneted");
			updateBlankView();
		}		
	}

	/**
	 * SIM half of the dashboard: signal icon, signal label and SIM warning state, with the same
	 * connection check and blank fallback as updateBatteryDashBoard.
	 */
	public void updateSIMDashBoard() {
		Log.debug(TAG, "updateSIMDashBoard enter");
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			updateSignalView();
			updateSIMStatus();
			if (swipeContainer != null) {
				swipeContainer.setEnabled(true);
			}
		} else {
			Log.debug(TAG, "no device conneted");
			updateBlankView();
		}
	}
	
	/**
	 * Without a device manager the maximum is 0, shown as "/0", and a negative total such as -1 is
	 * shown as 0. Example: max 10, total 4, filter count 3 gives "/10", "4" and "3" followed by
	 * the connected_devices string.
	 */
	private void updateDeviceConnected() {
		DeviceManager devManager = CommonMethods.getDeviceManager();
		int maxCount = 0;
		if (devManager != null) {
			maxCount = devManager.GetDeviceMaxClients();
		} 
		m_txt_total_dev_cnt.setText(String.format("/%d", maxCount));

		int connected_total_count = m_BlackManager.GetTotalConnectedDevice();
		if (connected_total_count < 0) {
			connected_total_count = 0;
		}
		m_txt_dev_conn.setText(String.format("%d", connected_total_count));
		m_txt_connected_fixed.setText(String.format("%d %s", getOnlineDeviceForSelectedWifi(), getMyActivity().getResources().getString(R.string.connected_devices)));
	}
	
	/**
	 * Clamps negative counts to 0: -2 gives 0 and 5 gives 5.
	 */
	private int getOnlineDeviceForSelectedWifi() {
		if (m_online_dev_count <= 0) {
			return 0;
		} else {			
			return m_online_dev_count;
		}
	}

	/**
	 * The level is 0 when the SIM status is 0 or the Wi-Fi connection status is false; otherwise
	 * ConnectInfo supplies it. The icon is looked up by name, so level 3 loads drawable signal_3,
	 * and a name with no drawable makes getIdentifier return 0.
	 */
	private void updateSignalView() {
		int state = m_detectInfo.getSimCardStatus();
		GetDetectInfo.ItemInfo status = m_detectInfo.getWifiConnStatus();
		boolean isNoSignal = false;
		if (state == 0) {
			Log.debug(TAG, "Sim not available");
			isNoSignal = true;
		} else if (status.status) {
		} else {
			Log.debug(TAG, "sim not connect to network");
			isNoSignal = true;
		}

		int sigNum = NETWORK_SIGNAL_NONE;
		if (!isNoSignal) {
			sigNum = ConnectInfo.getSingalLevel(getActivity());
		}
		String signal = String.format("signal_%d", sigNum);
		int imgId = getResources().getIdentifier(signal, "drawable", getMyActivity().getPackageName());
		m_img_signal_status.setImageResource(imgId);

		String rtnMessage = String.format("Signal view %d", sigNum);
		Log.debug("Home", rtnMessage);

		// The small icon is set here first and replaced by signal_not_available only in the
		// no-signal branch.
		m_img_small_signal_status.setImageResource(R.drawable.signal_small);

		// Levels 1-2 read low, 3 reads good and above 3 reads excellent; 0 or a negative level
		// reads no signal.
		if ((sigNum > 0) && (sigNum <= 2)) {
			m_txt_signal_label.setText(R.string.low);
		} else if ( sigNum == 3 ) {
			m_txt_signal_label.setText(R.string.good);
		} else if (sigNum > 3) {
			m_txt_signal_label.setText(R.string.excellent);
		} else {
			m_txt_signal_label.setText(R.string.no_signal);
			m_img_small_signal_status.setImageResource(R.drawable.signal_not_available);
		}
		
	}

	/**
	 * The icon name comes from Battery.getImgNum, so 2 loads battery_2, while the text uses the
	 * level: 100 shows the full string and 57 shows "57%".
	 */
	private void udpateBatteryView() {
		int level = Battery.getbatteryNum(getMyActivity());

		
		String battery = String.format("battery_%d", Battery.getImgNum(getMyActivity()));
		int imgId = getResources().getIdentifier(battery, "drawable", getMyActivity().getPackageName());
		m_img_battery_status.setImageResource(imgId);
		String persent = String.format("%d%s", level, PERCN);
		
		if (level == 100) {
			m_txt_battery_status.setText(R.string.full);
		} else {
			m_txt_battery_status.setText(persent);
		}
		
		

		// A charge state of 0 selects the not-charging icon, replaced by no_battery_small when the
		// level is also 0; any other state selects the charging icon.
		int state = Battery.getCharge_status(getActivity());
		if (state == 0) {
			m_img_battery_charge_status.setImageResource(R.drawable.battery_not_charging);
			if (state == 0 && level == 0) {
				m_img_battery_charge_status.setImageResource(R.drawable.no_battery_small);
			}
		} else {
			m_img_battery_charge_status.setImageResource(R.drawable.battery_charging);
		}


		String rtnMessage = String.format("Battery view %d charging %d", level, state);
		Log.debug("Home", rtnMessage);
		
	}

	/**
	 * Reloads the online, LAN and blocked lists from the manager and pushes them into the adapter;
	 * it does nothing while no device is connected.
	 */
	private void updateOnlineDevice() {
		Log.debug(TAG, "updateOnlineDevice enter");
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			loadOnlineList();
			loadBlockList();
			if (m_expandAdapter != null) {
				try {
					m_expandAdapter.refreshOnlineList(m_onlineList, m_LANPortList, m_blockList);
				} catch (ParseException e1) {
					Log.debug(TAG, "refreshOnline List failed, ParseException");
				}
			}
		} 
	}
	
	private int getSelectedWifi() {
		// get m_selectedWifi raw value
		return m_selected_wifi;
	}

	/**
	 * Refills the lists only when both of the manager's Wi-Fi lists are non-null. Otherwise the
	 * lists and m_online_dev_count keep their last values, but the counts are still redrawn at the
	 * end.
	 */
	private void loadOnlineList() {
		if (m_BlackManager.mCurrentList1 != null &&
			m_BlackManager.mCurrentList2 != null) {
		if (m_onlineList == null) {
			m_onlineList = new ArrayList<Map<String, Object>>();
		}
        if (m_LANPortList == null) {
        	m_LANPortList = new ArrayList<DeviceManager.LANInfo>();
        }
		// clean Online List
		m_onlineList.clear();
        // clean LANPort List
        m_LANPortList.clear();
        
        Log.debug("Home", "loadOnlineList selectedwifi:" + String.valueOf(getSelectedWifi()));
        
        // All: both Wi-Fi lists plus each LAN port entry that is present. The count is the
        // manager's total plus GetLanPortCount(0), so 5 plus 2 gives 7.
        if (getSelectedWifi() == ALL_WIFI) {
			m_onlineList.addAll(m_BlackManager.mCurrentList1);
			m_onlineList.addAll(m_BlackManager.mCurrentList2);
			
			m_online_dev_count = m_BlackManager.GetTotalConnectedDevice();
			if (m_BlackManager.GetLanPortDetails(0) != null) {
				m_LANPortList.add(m_BlackManager.GetLanPortDetails(0));
			}
			if (m_BlackManager.GetLanPortDetails(1) != null) {
				m_LANPortList.add(m_BlackManager.GetLanPortDetails(1));
			}
			m_online_dev_count += m_BlackManager.GetLanPortCount(0);
        }
        
        // A single Wi-Fi filter takes that band's list and that band's own count.
        if (getSelectedWifi() == WIFI1) {
			m_onlineList.addAll(m_BlackManager.mCurrentList1);
			m_online_dev_count = m_BlackManager.GetConnectedDeviceAtWifi1();
        }
        if (getSelectedWifi() == WIFI2) {
			m_onlineList.addAll(m_BlackManager.mCurrentList2);
			m_online_dev_count = m_BlackManager.GetConnectedDeviceAtWifi2();
        }
        // A LAN filter lists one port entry; when its details are null, the list stays empty and
        // the previous count is kept.
        if (getSelectedWifi() == LAN1) {
			if (m_BlackManager.GetLanPortDetails(0) != null) {
				m_LANPortList.add(m_BlackManager.GetLanPortDetails(0));
				m_online_dev_count = m_BlackManager.GetLanPortCount(1);
			}
        }
        if (getSelectedWifi() == LAN2) {
			if (m_BlackManager.GetLanPortDetails(1) != null) {
				m_LANPortList.add(m_BlackManager.GetLanPortDetails(1));
				m_online_dev_count = m_BlackManager.GetLanPortCount(2);
			}
        }
		}
        
        // Runs whether or not the lists were refilled, so the count texts always reflect the
        // current m_online_dev_count.
        updateDeviceConnected();

	}
	/**
	 * Blocked, disabled or status 0 are warnings, and so are PIN or PUK required. Status 1 with
	 * the Wi-Fi connection down is also a warning. Any other status counts as fine. The result
	 * drives the SIM error view, the tab icon broadcast and the shared warning flag.
	 */
	public void updateSIMStatus() { 
		Log.debug(TAG, "udpateSimStatus enter");
		boolean bNetworkStatus = true;
		int state = m_detectInfo.getSimCardStatus();
		GetDetectInfo.ItemInfo status = m_detectInfo.getWifiConnStatus();
		String simMessage = null;
		if (state == GlobalVar.SIM_BLOCKED || 
				state == GlobalVar.SIM_DISABLED || 
				state == 0) {
			simMessage = CommonMethods.GetSIMStatusString(getMyActivity(), state);
			bNetworkStatus = false;
		} else if (state == GlobalVar.PIN_REQUIRED || 
				state == GlobalVar.PUK_REQUIRED) {
			Log.debug(TAG, "Sim is locked");
			bNetworkStatus = false;
			simMessage = getString(R.string.sim_card_locked);
		} else {
			
			if (state == 1) {
				if (status.status) {
				} else {
					Log.debug(TAG, "sim not connect to network");
					bNetworkStatus = false;
					simMessage = getString(R.string.sim_card_not_connected);
				}
			}
		}
		
		// simMessage is set on every path that clears bNetworkStatus, so the error text is never
		// null here. The shared flag set through CommonMethods mirrors the result.
		if (bNetworkStatus == false) {
			Log.debug(TAG, "Action_TAB_ICON_SIM_CARD_WARNING");
			getMyActivity().sendBroadcast(new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING));
			CommonMethods.setSimWarningStatus(true);
			m_txt_sim_error.setText(simMessage);
			m_layout_sim_error.setVisibility(View.VISIBLE);
			m_layout_no_sim_error.setVisibility(View.INVISIBLE);
		} else {
			Log.debug(TAG, "Action_TAB_ICON_SIM_CARD");
			getMyActivity().sendBroadcast(new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD));
			// remove warning
			m_layout_sim_error.setVisibility(View.INVISIBLE);
			m_layout_no_sim_error.setVisibility(View.VISIBLE);
			CommonMethods.setSimWarningStatus(false);
		}
	}
	
	/**
	 * Replaces the contents with the manager's mBlackList; a null blacklist leaves the list empty.
	 */
	private void loadBlockList() 
	{
		if(m_blockList == null)
		{
			m_blockList = new  ArrayList<Map<String, Object>>();
		}
		m_blockList.clear();
		if (m_BlackManager.mBlackList != null) {
			m_blockList.addAll(m_BlackManager.mBlackList);
		}
	}

	/**
	 * Builds the filter for every action the receiver handles, then registers the receiver as not
	 * exported, so other apps cannot deliver these actions to it.
	 */
	private void registerBrodcast() {
		// Homefragment Receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalVar.Action_Home);
		intentFilter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		intentFilter.addAction(GlobalVar.Action_Current_Add_Blacklist_Success);
		intentFilter.addAction(GlobalVar.Action_Current_Add_Blacklist_Fail);
		intentFilter.addAction(GlobalVar.Action_Add_blacklist_cancel);
		intentFilter.addAction(GlobalVar.Action_Del_Blacklist_Fail);
		intentFilter.addAction(GlobalVar.Action_Del_Blacklist_Success);
		intentFilter.addAction(GlobalVar.Action_Get_Total_Data_Usage);
		
		intentFilter.addAction(GlobalVar.Action_Rounter_Disconnect);
		intentFilter.addAction(GlobalVar.Action_Pause_Home_Scroll_Bar);
		intentFilter.addAction(GlobalVar.Action_Start_Home_Scroll_Bar);
		intentFilter.addAction(GlobalVar.Action_Current_Add_To_Blocklist_Start);
		intentFilter.addAction(GlobalVar.Action_Update_SIM_Dashboard);
		intentFilter.addAction(GlobalVar.Action_Update_Battery_Dashboard);
		intentFilter.addAction(GlobalVar.Action_Bottom_sheet_select_all);
		intentFilter.addAction(GlobalVar.Action_Bottom_sheet_select_wifi1);
		intentFilter.addAction(GlobalVar.Action_Bottom_sheet_select_wifi2);
		intentFilter.addAction(GlobalVar.Action_Bottom_sheet_select_lan1);
		intentFilter.addAction(GlobalVar.Action_Bottom_sheet_select_lan2);		
		intentFilter.addAction(GlobalVar.Action_Get_SMS_Update_List);
		// initReceiver always assigns mHomeReceiver, so it must run before the null check.
		initReceiver();
		if (mHomeReceiver != null) {
			ContextCompat.registerReceiver(getActivity(), mHomeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}

	}

	private void initReceiver() {
		mHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				String action = intent.getAction();
				// Each action is tested with its own if rather than else-if. The filter actions
				// therefore run both their own branch and the shared tail further down.
				if (action.equals(GlobalVar.Action_Home)) {
					Log.debug(TAG, "recv Action_Home");
					updateBatteryDashBoard();
					updateSIMDashBoard();
				}

				if (action.equals(GlobalVar.Action_Update_Battery_Dashboard)) {
					Log.debug(TAG, "recv Action_Update_Battery_Dashboard");
					updateBatteryDashBoard();
				}
				
				if (action.equals(GlobalVar.Action_Update_SIM_Dashboard)) {
					Log.debug(TAG, "recv Action_Update_SIM_Dashboard");
					updateSIMDashBoard();
				}

				// A finished connected-list fetch refreshes the lists and stops any
				// pull-to-refresh spinner.
				if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
					Log.debug(TAG, "recv Action_Get_Blacklist_Success");
					updateOnlineDevice();
					if (swipeContainer != null) {
						swipeContainer.setRefreshing(false);
					}
				}
				// A cancelled block ends the adapter's block state and redraws the current lists
				// without reloading them from the manager.
				if (action.equals(GlobalVar.Action_Add_blacklist_cancel)) {

					Log.debug(TAG, "recv Action_Add_blacklist_cancel");
					if (m_expandAdapter != null) {
						m_expandAdapter.blockDeviceFinish();
						try {
							m_expandAdapter.refreshOnlineList(m_onlineList, m_LANPortList, m_blockList);
						} catch (ParseException e) {
							Log.debug(TAG, "refresh Online List failed_1, ParseException");							
						}
					}

				}
				
				if(action.equals(GlobalVar.Action_Current_Add_To_Blocklist_Start))
				{
					if (m_expandAdapter != null) {
						m_expandAdapter.blockDeviceStart();
					}
				}
				
				
				if (action.equals(GlobalVar.Action_Get_Total_Data_Usage)) {
					Log.debug(TAG, "recv Action_Get_Total_Data_Usage");
					m_txt_data_usage.setText(HistoryFragment.getTotalDataUsage()); 
				} 
				
				if (action.equals(GlobalVar.Action_Pause_Home_Scroll_Bar) ||
						action.equals(GlobalVar.Action_Start_Home_Scroll_Bar)) {
					m_scrollView.scrollTo(0, 0);
				}

				// The Error extra is a string: an empty one becomes -1 and "5" becomes 5. The
				// lists are reloaded before the message, which is shown only when the adapter's
				// isBlockDeviceClicked is true.
				if (action.equals(GlobalVar.Action_Current_Add_Blacklist_Fail)
						|| action.equals(GlobalVar.Action_Del_Blacklist_Fail)) {
					String err = intent.getExtras().getString("Error");
					int error = -1;
					if (!err.isEmpty()) {
						error = Integer.valueOf(err);
					}
					BlockDeviceManager block = new BlockDeviceManager();
					if (m_expandAdapter != null) {
						m_expandAdapter.blockDeviceFinish();
					}
					updateOnlineDevice();
					if (m_expandAdapter != null && m_expandAdapter.isBlockDeviceClicked()) {
						block.showBlockMessage(getMyActivity(), action, error);	
					}

				}
				// Success only ends the adapter's block state here; the lists are left as they
				// are.
				if (action.equals(GlobalVar.Action_Current_Add_Blacklist_Success)
						|| action.equals(GlobalVar.Action_Del_Blacklist_Success) ) {

					if (m_expandAdapter != null) {
						m_expandAdapter.blockDeviceFinish();
					}
				}

				// updateConnectedBottomList sets the button text again afterwards.
				if (action.equals(GlobalVar.Action_Bottom_sheet_select_all)) {
					m_selected_wifi = ALL_WIFI;
					m_btn_select_wifi.setText(R.string.see_all);
				}
				
				if (action.equals(GlobalVar.Action_Bottom_sheet_select_wifi1)) {
					m_selected_wifi = WIFI1;
					m_btn_select_wifi.setText(R.string.wifi1);
				}
				
				if (action.equals(GlobalVar.Action_Bottom_sheet_select_wifi2)) {
					m_selected_wifi = WIFI2;
					m_btn_select_wifi.setText(R.string.wifi2);
				}
				
				if (action.equals(GlobalVar.Action_Bottom_sheet_select_lan1)) {
					m_selected_wifi = LAN1;
					m_btn_select_wifi.setText(R.string.lan1);
				}
				
				if (action.equals(GlobalVar.Action_Bottom_sheet_select_lan2)) {
					m_selected_wifi = LAN2;
					m_btn_select_wifi.setText(R.string.lan2);
				}

				// Shared tail of every filter choice: it closes the sheet opened in onClick,
				// redraws the SSID label and count visibility, and reloads the lists for the new
				// filter.
				if (action.equals(GlobalVar.Action_Bottom_sheet_select_all) ||
						action.equals(GlobalVar.Action_Bottom_sheet_select_wifi1) ||
						action.equals(GlobalVar.Action_Bottom_sheet_select_wifi2) ||
						action.equals(GlobalVar.Action_Bottom_sheet_select_lan1) ||
						action.equals(GlobalVar.Action_Bottom_sheet_select_lan2) ) {
					bottomSheetDialogFragment.dismiss();
					updateConnectedBottomList();
            		updateOnlineDevice();
				}

				// An SMS list update only redraws the alert row and the launcher badge.
				if (intent.getAction().equals(GlobalVar.Action_Get_SMS_Update_List)) {
					Log.debug(TAG, "recv Action_Get_SMS_Update_List");
					updateSMSAlertNotification();
				}
			}
		};
	}
	
	/**
	 * All hides the per-filter count line and shows the all-devices label. Any other filter shows
	 * the count line and the manager's SSID name for that filter value, or an empty label when
	 * there is no manager. The switch needs no default because ALL_WIFI is handled above.
	 */
	private void updateConnectedBottomList() {
		if (m_selected_wifi == ALL_WIFI) {
			// Bottom sheet
			m_txt_connected_fixed.setVisibility(View.GONE);
			m_txt_connected_ssid_name.setText(R.string.all_connected_devices);
			m_btn_select_wifi.setText(R.string.see_all);
		} else {
			m_txt_connected_fixed.setVisibility(View.VISIBLE);
			String ssidName = "";
			if (CommonMethods.getDeviceManager() != null) {
				ssidName = CommonMethods.getDeviceManager().GetSSIDName(m_selected_wifi);
			} 			
			// Bottom sheet
			m_txt_connected_ssid_name.setText(ssidName);
	
			// button text
			switch (m_selected_wifi) {
			case WIFI1:
				m_btn_select_wifi.setText(R.string.wifi1);
				break;
			case WIFI2:
				m_btn_select_wifi.setText(R.string.wifi2);
				break;
			case LAN1:
				m_btn_select_wifi.setText(R.string.lan1);
				break;
			case LAN2:
				m_btn_select_wifi.setText(R.string.lan2);
				break;
			}
		}
	}
	
	/**
	 * Acts only for an Infomark Huddle with SHOW_SMS_NOTIFICATION set; otherwise the row keeps its
	 * visibility. With 3 unread messages it shows "3", the new-alert icon and a launcher badge of
	 * 3; with none it shows the plain icon and clears the badge.
	 */
	private void updateSMSAlertNotification() {
		if (CommonMethods.IsInfomarkHuddle() && GlobalVar.SHOW_SMS_NOTIFICATION) {
			m_layout_sms_alert.setVisibility(View.VISIBLE);
			if (m_smsManager.GetUnreadMessgeCount() > 0) {
				m_txt_unread_sms_count.setVisibility(View.VISIBLE);
				m_img_sms_alert.setImageResource(R.drawable.msg_new_alert);
				m_txt_unread_sms_count.setText(String.format("%d", m_smsManager.GetUnreadMessgeCount()));
				BadgeUtils.setBadge(MainTabActivity.getMainTabContext(), m_smsManager.GetUnreadMessgeCount());
			} else {
				m_img_sms_alert.setImageResource(R.drawable.msg_no_alert);
				m_txt_unread_sms_count.setVisibility(View.GONE);
				BadgeUtils.clearBadge(MainTabActivity.getMainTabContext());
			}			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_Wifi:
			Log.debug(TAG, "btn_select_Wifi clicked");
			// The sheet is kept in a field so the receiver can dismiss it once a filter broadcast
			// arrives.
			bottomSheetDialogFragment = new HomeBottomsheet();
			bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(),
					bottomSheetDialogFragment.getTag());   
            break;
		case R.id.layaout_sms_alert:
			Log.debug(TAG, "layaout_sms_alert");
 			Hojy_Intent.startIntentForward(getMyActivity(), SMSListActivity.class, false);
			break;
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		// Registers only when no receiver is held, matching onPause, which unregisters it and
		// nulls the field.
		if (mHomeReceiver == null) {
			registerBrodcast();
		}

		CommonMethods.setAnalyticsScreenName(getMyActivity(), "Home");
		// The layout variant is reapplied on every resume; for Huddle this also resets the filter
		// to WIFI1.
		if (CommonMethods.IsInfomarkZoom()) {
			updateZoomDashBoard();
		} else {
			updateHuddleDashBoard();
		}
		updateSMSAlertNotification();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering fails with an exception if the receiver is not registered, so any failure
		// is only logged; the field is nulled only after a successful unregister.
		try {
			if (mHomeReceiver != null) {
				getMyActivity().unregisterReceiver(mHomeReceiver);
				mHomeReceiver = null;
			}
		} catch (Exception e) {
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
