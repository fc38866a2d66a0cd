/*
 * Shows whether the SIM card is available, whether the device is connected, and the SIM lock
 * state, and lets a switch open a lock or unlock dialog. Each refresh runs a new updateView task:
 * its background step calls HomeDataManager and a GetDetectInfo check, then its main-thread step
 * parses the "sim_status" preference, updates the rows and broadcasts a warning or normal tab-icon
 * intent. While resumed, a Timer broadcasts Action_update_sim_status every GET_SIM_STAT_TIMER
 * milliseconds, and the receiver registered in onResume answers each such broadcast with a new
 * updateView. onPause cancels the timer and unregisters the receiver. Tapping the switch runs
 * UpdateSIMStatus, which reads the SIM status and opens SimLockDialog.
 */
package my.yes.devicemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.HomeDataManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.GetDetectInfo;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class SimStatusActivity extends AppCompatActivity {

	
	/**
	 * Each updateView calls existDetect on the previous instance, then replaces it with a new one.
	 */
	private GetDetectInfo m_detectInfo = null;
	
	private updateView m_udpateView;
	private TextView m_txt_simAvailable, m_txt_simConnected;
	private ImageView m_img_simAvailable, m_img_simConnected, m_img_simlock, m_img_simPinChnage;
	
	/**
	 * Written in updateView's background step and read in its onPostExecute, where its status
	 * picks the connected row and the tab-icon broadcast.
	 */
	GetDetectInfo.ItemInfo m_wifiInfo;
	
	private CustomWaitDialog waitDialog;
	
	private static final String TAG = "SIM Card Status";
	
	private Locale locale = null;
	
	SwitchCompat m_toggle_sim_lock = null;
	/**
	 * Replaced by each UpdateSIMStatus run that gets a non-null status.
	 */
	SimLockDialog m_dlg_simlock = null;
	
	private LinearLayout m_layout_sim_lock = null, m_layout_sim_pin_change = null, m_layout_sim_network = null;
	private Context m_context = null;
	/**
	 * Set in onResume and nulled in onPause, so onPause unregisters only when a receiver is held.
	 */
	private BroadcastReceiver m_receiver = null;
	
	private View m_view_sep1 = null, m_view_sep2 = null, m_view_sep3 = null;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so onResume builds a new timer and task
	 * each time.
	 */
	private Timer m_Timer = null;
    private TimerTask m_TimerTask = null;
    boolean m_toggle_touch = false;
    
    private TextView m_txt_sim_pin_change = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
	    if (locale!=null){
	        newConfig.locale = locale;
	        Locale.setDefault(locale);
	    }
	    CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
	}


	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.debug(TAG, "OnCreate");
		super.onCreate(savedInstanceState);
		
		CommonMethods.adjustFontScale(getResources().getConfiguration(), this);
		// The returned locale is kept for onConfigurationChanged.
		locale = CommonMethods.createLocalConfig(this);
		
		setContentView(R.layout.sim_card_status);
		
		this.setToolbar(R.string.setting_sim_status);
		
		m_context = this;
		m_txt_simAvailable = (TextView)this.findViewById(R.id.txt_sim_available);
		m_txt_simConnected = (TextView)this.findViewById(R.id.txt_sim_conn_net);
		m_img_simAvailable = (ImageView)this.findViewById(R.id.img_sim_available);
		m_img_simConnected = (ImageView)this.findViewById(R.id.img_sim_conn_net);
		m_img_simlock = (ImageView)this.findViewById(R.id.img_sim_lock);
		m_img_simPinChnage = (ImageView)this.findViewById(R.id.img_sim_pin_change);
		
		
        waitDialog = new CustomWaitDialog(this);
		
		m_layout_sim_lock = (LinearLayout)this.findViewById(R.id.layout_sim_lock);
		m_layout_sim_network = (LinearLayout)this.findViewById(R.id.layout_sim_network);
		
		m_layout_sim_pin_change = (LinearLayout)this.findViewById(R.id.layout_sim_pin_change);
		
		m_view_sep1 = this.findViewById(R.id.view_sep1);
		m_view_sep2 = this.findViewById(R.id.view_sep2);
		m_view_sep3 = this.findViewById(R.id.view_sep3);
		m_txt_sim_pin_change = (TextView)this.findViewById(R.id.txt_sim_pin_change);
		
		m_layout_sim_pin_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				clickSimPinChange();
				
			}
		});
		
	    // Starts unchecked; updateView later sets the real lock state.
	    m_toggle_sim_lock = (SwitchCompat)this.findViewById(R.id.toggle_sim_lock);
	    m_toggle_sim_lock.setChecked(false);
	    
	    // A click listener, unlike a checked-change listener, does not fire on setChecked, so
	    // updateView's calls never start toggleSIMLock; only user taps do.
	    m_toggle_sim_lock.setOnClickListener(new View.OnClickListener() {
			
	    	public void onClick(View v) {
	    		
	    		// The switch has already flipped when onClick runs, so isChecked is the state the
	    		// user asked for.
	    		boolean newState = ((SwitchCompat)v).isChecked();
	    		
	    		toggleSIMLock(v, newState);
	    				
	    	}
	    });
	    
	    CommonMethods.IsHuayuDevice();
	    // SIM lock and PIN change rows are always hidden
	    m_layout_sim_lock.setVisibility(View.GONE);
	    m_layout_sim_pin_change.setVisibility(View.GONE);
	    m_view_sep3.setVisibility(View.GONE);
	    
	    // The first status read starts at once; timer refreshes begin only in onResume.
	    m_udpateView = new updateView();
	    m_udpateView.execute();
	    
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
        }
	    
	    
	}

    private void setToolbar(int id)
    {
    	Toolbar toolbar = (Toolbar)findViewById(R.id.sim_toolbar);
    	setSupportActionBar(toolbar);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle(id);
    	
    } 
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == android.R.id.home)
		{
			closeActivity();
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Uses the back handling to leave, then sets a slide-out animation for the exit.
     */
    private void closeActivity()
    {
    	super.onBackPressed();
    	
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	
    }
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    public void onClicked(View v) {
    	
    	v.getId();
    	
    }
    
    
    private void clickSimPinChange() {
    	
    	// The PIN-change dialog opens only when isConnected passes; otherwise isConnected has
    	// already shown a toast.
    	if (!isConnected())
    		return;
    	
    	new SimChangePinDialog(m_context, waitDialog).show();
    }
    
    private boolean isConnected() {
    	
    	// Both flags must be true; if either is false the user sees the not-connected toast and
    	// the caller stops.
    	if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
    		return true;
    	
    	
    	Toast.makeText(m_context, R.string.not_connect_wifi, GlobalVar.TOAST_DURATION).show();
    	
    	return false;
    }
    
    /**
     * SIM lock switch
     * @param newState
     */
    private void toggleSIMLock(View v, boolean newState) {
    	
    	// When not connected the switch stays in its flipped position until a later updateView
    	// sets it from the status.
    	if (!isConnected())
    		return;
    	
		// Checked maps to DO_SIM_LOCK and unchecked to DO_SIM_UNLOCK; for example, switching on
		// passes DO_SIM_LOCK through UpdateSIMStatus to SimLockDialog.
		int nlock = 0;
		if (newState)
		{
			nlock = GlobalVar.DO_SIM_LOCK;
		}else {
			nlock = GlobalVar.DO_SIM_UNLOCK;
		}
		
		new UpdateSIMStatus(nlock).execute();
		
    }
	
	
	/**
	 * Builds a new receiver on every resume; RECEIVER_NOT_EXPORTED keeps other apps from
	 * delivering these actions to it.
	 */
	private void registerReceiver() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(GlobalVar.Action_update_sim_status);
    	filter.addAction(GlobalVar.Action_Rounter_Disconnect);
    	
    	initReceiver();
    	ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
	
	
	private void initReceiver() {

    	m_receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Timer ticks and a cancelled lock dialog both arrive here; an AsyncTask runs only
				// once, so each update needs a new instance.
				if (intent.getAction().equals(GlobalVar.Action_update_sim_status)) {
					m_udpateView = new updateView();
				    m_udpateView.execute();
				}
				
				
				if (intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect)) {

            		Log.debug(TAG, "recv Action_Rounter_Disconnect");
            		CommonMethods.routerDisconnect(SimStatusActivity.this, false);
            	}
				
			}
		};
		
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// the catch only logs it.
		this.closeTimer();
		
		try{
			
			if (m_receiver != null) {
				this.unregisterReceiver(m_receiver);
				m_receiver = null;
			}
				
			
		}catch(Exception e) {
			
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.iniSimStatTimer();
		// The first tick comes one period after resume, then one every period; with a period of
		// 5000 the first refresh broadcast comes 5 s after resume.
		m_Timer.schedule(m_TimerTask, GlobalVar.GET_SIM_STAT_TIMER, GlobalVar.GET_SIM_STAT_TIMER);
		
		CommonMethods.setAnalyticsScreenName(this, TAG);
		this.registerReceiver();
	}
	
	private void iniSimStatTimer () {
		
		Log.debug(TAG, "iniSimStatTimer");
		
		m_Timer = new Timer();
		// The task runs on the Timer's thread; sending a broadcast moves the refresh to the
		// receiver, which runs on the main thread, where updateView is started.
		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				// periodically request a SIM status refresh
				m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
			}
		};
	}

	
	/**
	 * Cancels and nulls both fields, so a second call finds nulls and does nothing.
	 */
	private void closeTimer() {
		
		Log.debug(TAG, "closeTimer");
		
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		
		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}
	}
	
	
	/**
	 * Shows the wait dialog, reads the SIM status off the main thread, then opens SimLockDialog
	 * with the requested lock action and that status.
	 */
	private class UpdateSIMStatus extends AsyncTask<Void, Integer, Void> {
		
		DeviceManager.SIMStatus simStatus = null;
		int retry = 0;
		int lock_status = 0;
		
		UpdateSIMStatus(int lockstatus) {
			
			lock_status = lockstatus;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();

			waitDialog.show();


		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			DeviceManager deviceManager = CommonMethods.getDeviceManager();
			// With no DeviceManager, simStatus stays null and onPostExecute only closes the wait
			// dialog.
			if (deviceManager == null)
				return null;
		
			// up to three attempts to read the SIM status
			while (true) {
				
				simStatus = deviceManager.GetSIMCardStatus(m_context);
				if (simStatus != null)
					break;
				
				// Counts null results; for example, null, null, status makes three calls and ends
				// with a status, and three nulls end with retry at 3 and simStatus null.
				retry++;
				
				if (retry >= 3)
					break;
			}
			
			
			return null;
		}
		
		protected void onPostExecute(Void v) {
			
			waitDialog.close();
			
			// With no status no dialog opens, and the switch keeps the position the user tapped.
			if (simStatus == null) {
				Log.debug(TAG, "Sim status null, do not open lock window");
				
				return;
			}
			
			m_dlg_simlock = new SimLockDialog(m_context, lock_status, simStatus, waitDialog);
			m_dlg_simlock.show();
			// Only a cancel, not any other dismissal, sends the update broadcast that makes the
			// screen read the status again.
			m_dlg_simlock.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
					
				}
			});
			
			
		}
	}
	
	private class updateView extends AsyncTask<Void, Integer, Void> {
		
		float size = 0;
        
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            

			//Check the device is a mifi device
			CommonMethods.isMiFiConnected();
			
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if (m_detectInfo != null) {
				
				m_detectInfo.existDetect();
				m_detectInfo = null;
			}
			
			// The result is not used here; onPostExecute reads the status from the "sim_status"
			// preference.
			HomeDataManager.get(m_context).getSIMStat();
			
			m_detectInfo = new GetDetectInfo(SimStatusActivity.this);
			m_wifiInfo = m_detectInfo.getWifiConnStatus();
				
			Log.debug(TAG, "close... custom wait dialog");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			
			Log.debug(TAG, "onPostExecute custom wait dialog");
			
			
			String status = SharedPreferencesTool.readStrConfig(
	                "sim_status", m_context);
			
			// An empty preference leaves every view as it is and sends no tab-icon broadcast.
			if (status.isEmpty())
				return;
			
			int nStatus = Integer.valueOf(status);
			
			String strRegState = "";
			
			// Blocked, disabled or missing SIM: the lock switch is unchecked and disabled, the
			// network and lock rows are disabled, and the status text comes from
			// GetSIMStatusString.
			if (nStatus == GlobalVar.SIM_BLOCKED || nStatus == GlobalVar.SIM_DISABLED || nStatus == GlobalVar.SIM_NOT_INSERTED) {
				
				strRegState = CommonMethods.GetSIMStatusString(m_context, nStatus);
				
				m_txt_simAvailable.setText(strRegState);
				m_img_simAvailable.setImageResource(R.drawable.sim_unavailable);
				m_layout_sim_lock.setEnabled(false);
				m_img_simlock.setImageResource(R.drawable.sim_card_lock);
				m_toggle_sim_lock.setChecked(false);
				m_toggle_sim_lock.setEnabled(false);
				m_layout_sim_network.setEnabled(false);
				
				m_txt_simConnected.setText(R.string.sim_card_not_connected);
				m_img_simConnected.setImageResource(R.drawable.sim_not_connected);
				
				m_layout_sim_pin_change.setEnabled(false);
				m_img_simPinChnage.setImageResource(R.drawable.sim_unavailable);
				
				
				
			}
			else if (nStatus == GlobalVar.SIM_INSERTED || nStatus == GlobalVar.PIN_REQUIRED || nStatus == GlobalVar.PUK_REQUIRED) {
				
				// SIM present: rows are enabled, and PIN or PUK required decides the lock state
				// below.
				m_txt_simAvailable.setText(R.string.sim_card_available);
				m_img_simAvailable.setImageResource(R.drawable.sim_available);
				m_layout_sim_network.setEnabled(true);
				m_layout_sim_lock.setEnabled(true);
				m_toggle_sim_lock.setEnabled(true);
				
				
				
				// Set by this task's background step.
				if (m_wifiInfo.status) {				
					
					m_txt_simConnected.setText(R.string.sim_card_connected);
					m_img_simConnected.setImageResource(R.drawable.sim_connected);
				} else if (!m_wifiInfo.status){
					
					m_txt_simConnected.setText(R.string.sim_card_not_connected);
					m_img_simConnected.setImageResource(R.drawable.sim_not_connected);
				}
				
				// Lock shows on and PIN change is enabled for PIN_REQUIRED or PUK_REQUIRED;
				// SIM_INSERTED shows unlocked with PIN change disabled.
				if (nStatus == GlobalVar.PIN_REQUIRED || nStatus == GlobalVar.PUK_REQUIRED) {//sim card lock
					m_img_simlock.setImageResource(R.drawable.sim_card_lock);
					m_toggle_sim_lock.setChecked(true);
					
					m_layout_sim_pin_change.setEnabled(true);
					
					m_img_simPinChnage.setImageResource(R.drawable.sim_available);
					
				}
				else //sim card unlock
				{
					m_img_simlock.setImageResource(R.drawable.sim_card_not_lock);
					m_toggle_sim_lock.setChecked(false);
					
					m_layout_sim_pin_change.setEnabled(false);
					m_img_simPinChnage.setImageResource(R.drawable.sim_unavailable);
				}
				
				
				
			}
			
	        
			// For example, SIM_BLOCKED while m_wifiInfo.status is true sends the normal icon, and
			// SIM_INSERTED while not connected sends the warning.
			if (nStatus == GlobalVar.SIM_NOT_INSERTED || nStatus == GlobalVar.PIN_REQUIRED || nStatus == GlobalVar.PUK_REQUIRED || !m_wifiInfo.status) {
				SimStatusActivity.this.sendBroadcast(new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING));
			}
			else {
				SimStatusActivity.this.sendBroadcast(new Intent(GlobalVar.Action_TAB_ICON_SIM_CARD));
			}
			
			Log.debug(TAG, "onPostExecute2 custom wait dialog");
			
		}
	}
	
}
