/*
 * Shows a scanned Wi‑Fi list and connects to the network the user taps. getView draws each scan
 * result with its SSID, a Connected or Saved tag and a signal bar icon, and a tap calls
 * connectToSelectedNetwork. That method reuses a saved configuration, builds an open one, or asks
 * for a password and then builds a secured one in createWifiConfig. All three paths end in
 * tryConnectWifi, which runs WaitConnect to raise the priority, add, enable and reconnect. A
 * supplicant‑state receiver registered in the constructor reports the outcome by broadcast, so the
 * owner must call onDestroy to unregister it.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Log;

public class WifiListAdapter extends BaseAdapter{
	private static final String TAG = "WifiListAdapter";
	private Context m_context = null;
	private Activity m_activity = null;
	private LayoutInflater m_inflater = null;
	private List<ScanResult> m_wifiList = null;
	private List<WifiConfiguration> m_wifiConfigList = null;
	private WifiManager m_wifiManager = null;
	private WifiInfo m_wifi_conn_info = null;
	private CustomWaitDialog customWaitDialog = null;
	private WaitConnect m_waitConnect = null;
	private WifiConfiguration m_config_connect = null;
	/**
	 * Index into m_wifiList of the tapped network; -1 means none is chosen yet, and
	 * refreshWifiList uses that to decide whether to swap lists.
	 */
	private int m_slected_position = -1;
	private BroadcastReceiver m_receiverWifi = null;
	private boolean m_saved_config = false;
	/**
	 * When true, the first completed-connection callback is swallowed and the flag cleared, so
	 * only later connections save the configuration and broadcast success.
	 */
	private boolean m_try_connect_at_splash = false;
	private static final int SECURITY_NONE = 0;
	private static final int SECURITY_WEP = 1;
	private static final int SECURITY_PSK = 2;
	private static final int SECURITY_EAP = 3;
	/**
	 * Once the next priority would reach this value, all saved networks are renumbered from 0
	 * before the new one is ranked.
	 */
	private static final int MAX_PRIORITY = 999999;
	public WifiListAdapter(Context context, Activity activity , List<ScanResult> list, 
									WifiManager wifiManager, CustomWaitDialog customWaitDialog, boolean try_connect)
	{
		Log.debug(TAG, "WifiListAdapter init");
		m_context = context;
		m_activity = activity;
		m_wifiList = list;
		m_wifiManager = wifiManager;
		// The configured networks and the current connection are read once here, so the Connected
		// and Saved tags reflect this moment and not later changes.
		m_wifiConfigList = m_wifiManager.getConfiguredNetworks();
		m_wifi_conn_info = m_wifiManager.getConnectionInfo();
		m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		//register receiver
		IntentFilter filter = new IntentFilter();        	
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// The receiver must exist before it is registered, so initReceiver has to run first.
		initReceiver();
		m_activity.registerReceiver(m_receiverWifi, filter);
		this.customWaitDialog = customWaitDialog;
		m_try_connect_at_splash = try_connect;
	}


	public void refreshWifiList(List<ScanResult> list)
	{		
		// A new scan is ignored once a network is chosen, so the index held in m_slected_position
		// keeps pointing at the same entry.
		if(m_slected_position < 0)
		{
			m_wifiList = list;
			Log.debug(TAG, "notifyDataSetInvalidated");
			notifyDataSetInvalidated();			
		}
	}
	
	public void onDestroy()
	{
		try
		{
			// Clearing the field makes a second call skip the unregister; an exception from
			// unregistering is logged and swallowed.
			if(m_receiverWifi != null)
			{
				m_activity.unregisterReceiver(m_receiverWifi);
				m_receiverWifi = null;			
			}
		}
		catch(Exception e)
		{
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}
	
	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// number of items in list
	@Override
	public int getCount() {
		return m_wifiList.size();
	}


	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder {
		TextView txt_wifi_name;
		TextView txt_wifi_status;
		ImageView wifiSignal;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.wifi_dataset, null);
			holder = new Holder();

			holder.txt_wifi_name = (TextView) convertView.findViewById(R.id.wifi_ssid_name);
			holder.txt_wifi_status = (TextView) convertView.findViewById(R.id.wifi_ssid_status);
			holder.wifiSignal = (ImageView) convertView.findViewById(R.id.wifi_signal_img);
		
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The listener is set again on every bind, because a recycled row must connect to its new
		// position and not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
		    @Override 
		    public void onClick(View v) {
		    	connectToSelectedNetwork(position);
		    }
		});
		holder.txt_wifi_name.setText(m_wifiList.get(position).SSID);
		holder.txt_wifi_status.setText("");
		setWifiStatus(m_wifiList.get(position).SSID, holder.txt_wifi_status);
		
		// The level runs from 0 to 3 and picks a drawable by name; for example, level 2 on a
		// secured network looks up "wifi_bar2_lock", and on an open one "wifi_bar2".
		int levelintgr  = getSignalStrength(m_wifiList.get(position));
		int imgres;
		if(getWifiSecurity(m_wifiList.get(position)) != SECURITY_NONE)
		{
			String res = String.format("wifi_bar%d_lock", levelintgr);
			imgres = m_activity.getResources().getIdentifier(res, "drawable", m_activity.getPackageName());
		}
		else
		{
			String res = String.format("wifi_bar%d", levelintgr);
			imgres = m_activity.getResources().getIdentifier(res, "drawable", m_activity.getPackageName());
		}
		holder.wifiSignal.setImageResource(imgres);
		return convertView;
	}
	
	private void setWifiStatus(String ssid, TextView status)
	{
		// Saved configurations and WifiInfo hold the SSID in double quotes, so the scan SSID is
		// quoted before comparing; for example, Home becomes "Home" with its quotes. The tag stays
		// hidden when the network is neither current nor saved.
		String quote_ssid = "\"" + ssid + "\"";
		status.setVisibility(View.GONE);
		
		if(m_wifi_conn_info != null && quote_ssid.equals(m_wifi_conn_info.getSSID()))
		{
			status.setText("Connected");
			status.setVisibility(View.VISIBLE);
		}
		else
		{
			for(int i = 0; i < m_wifiConfigList.size(); i++)
			{
				WifiConfiguration wifiConfig = m_wifiConfigList.get(i);			
				if(wifiConfig.SSID.equals(quote_ssid))
				{
					status.setText("Saved");
					status.setVisibility(View.VISIBLE);
					break;
				}
			}			
		}
	}
	/**
	 * The order of the checks decides mixed cases: WEP wins over PSK, and PSK over EAP. A
	 * capabilities string such as "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and one with none of
	 * the three markers gives SECURITY_NONE.
	 */
	private static int getWifiSecurity(ScanResult scanResult) {

		if (scanResult.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (scanResult.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (scanResult.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}

		return SECURITY_NONE;
	}
	
	private int getSignalStrength(ScanResult scanResult){
		
		return WifiManager.calculateSignalLevel(scanResult.level, 4);
	}
	
	/**
	 * Returns the first saved configuration whose quoted SSID matches, or null if none does.
	 */
	private WifiConfiguration getWifiSavedConfig(String ssid)
	{
		String quote_ssid = "\"" + ssid + "\"";
		for(int i = 0; i < m_wifiConfigList.size(); i++)
		{
			WifiConfiguration wifiConfig = m_wifiConfigList.get(i);			
			if(wifiConfig.SSID.equals(quote_ssid))
			{				
				return wifiConfig;
			}
		}	
		return null;
	}
	
	/**
	 * Takes one of three paths. A saved network connects straight away, an open network gets a
	 * fresh configuration, and a secured unsaved one opens the password dialog, whose Connect
	 * button builds the configuration. Cancel only closes the dialog. The method always returns
	 * true.
	 */
	public boolean connectToSelectedNetwork(final int position)
	{
		Log.debug(TAG, "connectToSelectedNetwork");
		
		m_slected_position = position;
		final String ssid = m_wifiList.get(position).SSID;
		final int security = getWifiSecurity(m_wifiList.get(position));
		Log.debug(TAG, String.format("connectToSelectedNetwork %s", ssid));
		final WifiConfiguration savedConfig = getWifiSavedConfig(ssid);
		if(savedConfig != null)
		{
			Log.debug(TAG, "SavedConfiguration call tryConnectWifi");
			tryConnectWifi(savedConfig, true);
			m_saved_config = true;
		}
		else
		{
			m_saved_config = false;
			if(security == SECURITY_NONE)
			{
				createWifiConfig(ssid, "", security);
			}
			else
			{
				Log.debug(TAG, "Secured and not saved, ask password");
				final WifiPasswordActivity passDlg = new WifiPasswordActivity(m_activity, ssid);
				passDlg.setPositiveButton(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{									
						Log.debug(TAG, "Ask ssid password");
						String updated_password = passDlg.getEditPasswordString();										
						dialog.dismiss();
						createWifiConfig(ssid, updated_password, security);														
					}
				});
				
				passDlg.setNegativeButton(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int i) 
					{
						dialog.dismiss();
					}
				});
				// Not cancelable, so the dialog closes only through its own two buttons.
				passDlg.setCancelable(false);
				passDlg.show();
			}
		}
		
		return true; 
	}
	
	/**
	 * Another way in that takes the password from the "wifi_password" extra of an Intent; it does
	 * nothing unless a row has been tapped first.
	 */
	public void actionSetWifiPassword(Intent data)
	{
		Log.debug(TAG, "actionSetWifiPassword enter");
		if(m_slected_position >= 0)
		{
			String password = data.getStringExtra("wifi_password");			
			createWifiConfig(m_wifiList.get(m_slected_position).SSID, password, getWifiSecurity(m_wifiList.get(m_slected_position)));
		}
	}
	
	/**
	 * Stores the configuration where WaitConnect reads it, then starts the task; the saved_config
	 * argument is not read here.
	 */
	public void tryConnectWifi(WifiConfiguration config, boolean saved_config)
	{
		Log.debug(TAG, "tryConnectWifi enter");
		m_config_connect = config;
		m_waitConnect = new WaitConnect();
		m_waitConnect.execute();		
	}
	
	private void createWifiConfig(String ssid, String password, int security)
	{
		Log.debug(TAG, "createWifiConfig enter");		
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = "\"" + ssid + "\"";
		if(security == SECURITY_NONE)
		{			
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		else
		{
			// An empty password on a secured network falls back to the saved configuration with
			// the same quoted SSID, marked hidden and enabled. If none matches, only the SSID is
			// set on the new one.
			if(password.isEmpty())
			{
				List<WifiConfiguration> configuredWifiList = m_wifiManager.getConfiguredNetworks();
				for (WifiConfiguration existingConfig : configuredWifiList)
				{
				    if (existingConfig.SSID.equals(wifiConfig.SSID))
				    {
				        wifiConfig = existingConfig;
				        wifiConfig.hiddenSSID = true;
				        wifiConfig.status =  WifiConfiguration.Status.ENABLED;
				        break;
				    }
				}
			}
			else if(security == SECURITY_WEP)
			{
				// The WEP key is quoted like a pre-shared key and used as key 0.
				wifiConfig.wepKeys[0] = ssidFormat(password);
				wifiConfig.wepTxKeyIndex = 0;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			}
			else
			{
				// The priority set here is replaced in WaitConnect with one above every saved
				// network.
				wifiConfig.preSharedKey = ssidFormat(password);
				wifiConfig.hiddenSSID = true;
			    wifiConfig.status =  WifiConfiguration.Status.ENABLED;
			    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);	
			    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);	
			    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);			    
			    wifiConfig.priority = 1;
			}
		}
		tryConnectWifi(wifiConfig, false);
		
	}
	
	/**
	 * Quotes a non-empty value, so abc becomes "abc" with its quotes; an empty string is returned
	 * unchanged.
	 */
	public static String ssidFormat(String ssid)
	{
		if(!ssid.isEmpty())
		{
			ssid = "\"" + ssid + "\"";			
		}		
		return ssid;
	}
	
	/**
	 * True only when the active network of any type reports CONNECTED; a missing
	 * ConnectivityManager or no active network gives false.
	 */
	private static boolean isConnected(Context context)
	{
		ConnectivityManager connManager =
		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = (connManager != null) ? connManager.getActiveNetworkInfo(): null;
		return (activeNetwork != null) && (activeNetwork.getState() == NetworkInfo.State.CONNECTED);
	}
	
	private void initReceiver()
	{
		m_receiverWifi = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) 
			{
				String action = intent.getAction();
				if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
				{
					Log.debug("WifiReceiver",  ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");	
					SupplicantState state = (SupplicantState)intent.getParcelableExtra(
							WifiManager.EXTRA_NEW_STATE);
					// On COMPLETED the check waits 5 seconds, then up to 3 more once if Wi‑Fi is
					// not yet the link. After that it either saves the configuration and
					// broadcasts success or reports a failure. A splash-time connection is ignored
					// the first time.
					switch (state) 
					{
						case COMPLETED:
							new Handler().postDelayed(new Runnable()
							{
								private boolean m_waited = false;
								@Override
								public void run()
								{
									Log.debug(TAG, "Connected");									
									if(!m_waited && !CommonMethods.isWifi(m_context))
									{
										m_waited = true;
										new Handler().postDelayed(this, 3 * 1000);
										return;
									}
									if(m_try_connect_at_splash == true)
									{
										m_try_connect_at_splash = false;
										return;
									}
									Log.debug(TAG, "check is wifi");
									if(CommonMethods.isWifi(m_context))
									{
										Log.debug(TAG, "is wifi save configuration");
										m_wifiManager.saveConfiguration();
										Intent in = new Intent(GlobalVar.Action_Router_Wifi_Connect);
										m_context.sendBroadcast(in);
									}
									else
									{
										failedWifiConnect(m_activity.getString(R.string.fail_to_connect_wifi));
									}
								}
							}, 5000L);
							break;
						default:
							break;
					}
					
					if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
					{
						// An authentication error can arrive with any state, so it is checked
						// apart from the switch; it closes the wait dialog and shows a toast, but
						// sends no failure broadcast.
						int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,-1);
						if(error == WifiManager.ERROR_AUTHENTICATING)
						{
							Log.debug(TAG, "recv wifi authentication failed");	
							Toast.makeText(m_activity, R.string.wifi_auth_failed, GlobalVar.TOAST_DURATION).show();
							customWaitDialog.close();
						}
					}
				}
			}
		};
	}
	
	/**
	 * doInBackground returns at once, so the connection steps in onPostExecute run on the main
	 * thread right after the wait dialog is shown. Each failing step sends a failure broadcast
	 * through failedWifiConnect, which closes the dialog. When all steps succeed the dialog stays
	 * up and the receiver reports the result.
	 */
	private class WaitConnect extends AsyncTask<Void, Integer, Void> 
	{
		boolean m_bConnStatus = false;
		String m_strStatus = "";
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			customWaitDialog.show();
		}
		
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{					
				Log.debug(TAG, "waitConnect background");					
				// Set first so the catch block has a message to report even if an early step
				// throws.
				m_strStatus = m_activity.getString(R.string.fail_to_connect_wifi);		
				// The new network is ranked one above the highest saved priority; for example, a
				// highest of 5 gives 6.
				int priority = getMaxPriority();
				priority++;
				if(priority >= MAX_PRIORITY)
				{
					priority = shiftPriorityAndSave();
				}
				Log.debug(TAG, "waitConnect Increase priority");
								
				m_config_connect.priority = priority;
				m_wifiManager.updateNetwork(m_config_connect);
								
				// addNetwork returns -1 when the configuration is rejected.
				int netID = m_wifiManager.addNetwork(m_config_connect);				
				if(netID == -1)
				{
					failedWifiConnect(m_activity.getString(R.string.fail_to_add_wifi));
					Log.debug(TAG, "waitConnect failed to add wifi");
					return;
				}							
				m_wifiManager.disconnect();
				// poll a few times until the current connection drops
				int i = 0;
				do
				{
					// Checks at most six times and stops as soon as no network is connected; there
					// is no delay between checks.
					m_bConnStatus = isConnected(m_context);
				}
				while(i++ < 5 && m_bConnStatus);
				
				Log.debug(TAG, "waitConnect diconnect wifi first");	
				Log.debug(TAG, "waitConnect enableNetwork");	
				// Passing true disables the other networks, so the device joins only this one.
				if(m_wifiManager.enableNetwork(netID, true) == false)
				{
					failedWifiConnect(m_activity.getString(R.string.fail_to_enable_wifi));
					Log.debug(TAG, "waitConnect fail to enable");
					return;
				}							
				Log.debug(TAG, "waitConnect reconnect");	
				if(m_wifiManager.reconnect() == false)
				{
					failedWifiConnect(m_activity.getString(R.string.fail_to_connect_wifi));
					Log.debug(TAG, "waitConnect fail to connect wifi");
					return;
				}
			}
			catch(Exception e){
				Log.debug(TAG, "OnPostExecute, IOException" );
				failedWifiConnect(m_strStatus);
			}			
			return;
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{				
			return null;
		}			
	}
	
	/**
	 * Closes the wait dialog and broadcasts the failure action with the message in the "FailMsg"
	 * extra.
	 */
	private void failedWifiConnect(String msg)
	{
		customWaitDialog.close();		
		Log.debug(TAG, "waitConnect failedWifiConnect");
		Log.debug(TAG, msg);		
		Intent in = new Intent();
		in.setAction(GlobalVar.Action_Router_Wifi_Connect_Failed);			
		in.putExtra("FailMsg", msg);
		m_context.sendBroadcast(in);
	}
	
	/**
	 * Returns the highest priority among saved networks, or 0 when there are none.
	 */
	private int getMaxPriority()
	{
		int max = 0;
		List<WifiConfiguration> configs = m_wifiManager.getConfiguredNetworks();
	    for (WifiConfiguration wc : configs) 
	    {
	        if (wc.priority > max)
	            max = wc.priority;
	    }
	    return max;
	}
	
	/**
	 * Sorts in ascending order of priority, in place.
	 */
	private void sortByPriority(List<WifiConfiguration> configs) 
	{		
	    Collections.sort(configs, new Comparator<WifiConfiguration>() {
	   
			@Override
			public int compare(WifiConfiguration lhs, WifiConfiguration rhs)
			{
				return lhs.priority - rhs.priority;
			}
	    });
	}
	
	/**
	 * Renumbers the saved networks 0 to n-1 in their current order and saves them, then returns n
	 * so the caller's network ranks above all of them; for example, three saved networks get 0, 1
	 * and 2, and the new one gets 3.
	 */
	private int shiftPriorityAndSave()
	{
		List<WifiConfiguration> configs = m_wifiManager.getConfiguredNetworks();	    
	    sortByPriority(configs);
	    final int size = configs.size();
	    for(int i = 0; i < size; i++)
	    {
	        WifiConfiguration config = configs.get(i);
	        config.priority = i;
	        m_wifiManager.updateNetwork(config);
	    }
	    m_wifiManager.saveConfiguration();
	    return size; 
	}
	
}
