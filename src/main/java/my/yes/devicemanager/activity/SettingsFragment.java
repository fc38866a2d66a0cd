/*
 * Settings screen: it inflates a list of rows, opens the matching screen when a row is tapped, and
 * opens the device power dialog from the on/off row. Some rows first check the device connection
 * flags and only show a toast when the device is not connected. A broadcast receiver passes reset
 * and power-off results to the open power dialog and switches the SIM status icon. The receiver is
 * registered in onResume and unregistered in onPause. The wait dialog is built in onCreateView or
 * onResume and closed and nulled in onPause, and a saved-state flag brings the power dialog back
 * after the fragment is recreated.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Log tag for every debug line in this class.
	 */
	private static final String TAG = "Settings";

	/**
	 * Assigned in onCreateView from getFragmentManager through setFragmentManager.
	 */
	protected FragmentManager fragmentManager;
	
	/**
	 * Built in onCreateView. When it is non-null, onConfigurationChanged applies it again so that
	 * a system configuration change does not replace the app's language.
	 */
	private Locale locale = null;
	
	/**
	 * The most recently opened power dialog. It is replaced each time the on/off row is tapped or
	 * the dialog is restored after recreation.
	 */
	private DevicePowerActivity m_devicePowerDlg = null;
	/**
	 * Set when the dialog is opened from the on/off row and cleared by the first reset or
	 * power-off broadcast, so each opening hands at most one result to the dialog.
	 */
	private boolean m_showDevicePower = false;
	
	private Intent m_starterIntent = null;
	
	/**
	 * A new instance is made on each registerBrodcast call and set to null after it is
	 * unregistered in onPause.
	 */
	private BroadcastReceiver m_receiver = null;
	
	/**
	 * Shared with the power dialog. It is null between onPause and the next onResume.
	 */
	private CustomWaitDialog waitDialog = null;
	
	/**
	 * Shows either the normal or the alert SIM image. It is set in onCreateView and later changed
	 * by the receiver.
	 */
	ImageView m_img_simStatus = null;
	
	public void setFragmentManager(FragmentManager mgr) {
		fragmentManager = mgr;	
	}
	
	/**
	 * Every context-dependent call goes through the context from MainTabActivity's static
	 * accessor, not the fragment's attached activity, so that context must be an Activity.
	 */
	private Activity getMyActivity() {
		return (Activity) MainTabActivity.getMainTabContext();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Puts the saved locale back into the incoming configuration and the default Locale, then
	 * pushes it to the activity's resources.
	 */
	public void onConfigurationChanged(Configuration newConfiguration) {

		super.onConfigurationChanged(newConfiguration);

		if (locale != null) {
			newConfiguration.locale = locale;
			Locale.setDefault(locale);
			getMyActivity().getBaseContext().getResources().updateConfiguration(newConfiguration,
					getMyActivity().getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.debug(TAG, "OnCreateView");
		
		super.onCreate(savedInstanceState);

		// The locale is captured before any views are inflated so that onConfigurationChanged has
		// it from the first change onward.
		locale = CommonMethods.createLocalConfig(getMyActivity());

		View v = inflater.inflate(R.layout.settings_fragment, container, false);		

		setFragmentManager(getFragmentManager());
		
		m_img_simStatus = (ImageView)v.findViewById(R.id.img_sim_status);
		
		// assign click event
		LinearLayout wifiSetup = (LinearLayout) v.findViewById(R.id.setting_wifisetup);
		wifiSetup.setOnClickListener(this);
		LinearLayout simStatus = (LinearLayout) v.findViewById(R.id.setting_simcardstatus);
		simStatus.setOnClickListener(this);
		LinearLayout block = (LinearLayout) v.findViewById(R.id.setting_blocklist);
		block.setOnClickListener(this);
		LinearLayout contact = (LinearLayout) v.findViewById(R.id.setting_contact_us);
		contact.setOnClickListener(this);
		LinearLayout faq = (LinearLayout) v.findViewById(R.id.setting_faq);
		faq.setOnClickListener(this);
		LinearLayout profile = (LinearLayout) v.findViewById(R.id.setting_profile);
		profile.setOnClickListener(this);
		LinearLayout myYes4G = (LinearLayout) v.findViewById(R.id.setting_myyes4g);
		myYes4G.setOnClickListener(this);
		LinearLayout onOff = (LinearLayout) v.findViewById(R.id.setting_onoff);
		onOff.setOnClickListener(this);
		LinearLayout about = (LinearLayout) v.findViewById(R.id.setting_about);
		about.setOnClickListener(this);
		
		LinearLayout smsNotification = (LinearLayout) v.findViewById(R.id.setting_notifications);
		smsNotification.setOnClickListener(this);
		// The notifications row shows only when both the device check and the global switch are
		// true; otherwise it takes no layout space.
		if (CommonMethods.IsInfomarkHuddle() && GlobalVar.SHOW_SMS_NOTIFICATION) {
			smsNotification.setVisibility(View.VISIBLE);
		} else {
			smsNotification.setVisibility(View.GONE);
		}
		
		TextView txt_restart_onoff = (TextView)v.findViewById(R.id.txt_restart_onoff);
		ImageView img_restart_onoff = (ImageView)v.findViewById(R.id.img_restart_onoff);
		// The same row says reboot on one device type and on/off on the others; the click handler
		// treats both cases the same.
		if (CommonMethods.IsInfomarkZoom()) {
			img_restart_onoff.setImageResource(R.drawable.restart);
			txt_restart_onoff.setText(R.string.device_manager_reboot);
		} else {
			img_restart_onoff.setImageResource(R.drawable.turn_off);
			txt_restart_onoff.setText(R.string.setting_on_off);
		}
		
		
		m_starterIntent = getMyActivity().getIntent();
		
		waitDialog = new CustomWaitDialog(getMyActivity());
		
		// The key matches the one written in onSaveInstanceState. The restored dialog shares the
		// new wait dialog, and m_showDevicePower stays false, so results from earlier requests are
		// not passed to it.
		if ((savedInstanceState != null) && 
		     savedInstanceState.getBoolean("PowerDialogShowing", false)) {
			m_devicePowerDlg = new DevicePowerActivity(getMyActivity(), waitDialog);
			m_devicePowerDlg.show();
		}
		
		// Sets the starting SIM icon from the check; broadcasts received later switch it.
		if (CommonMethods.checkAndSendSIMAlert(getMyActivity())) {
			m_img_simStatus.setImageResource(R.drawable.sim_alert);
		} else {
			m_img_simStatus.setImageResource(R.drawable.sim);
		}
		
		return v;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// dismiss the power dialog and remember to show it again after recreation
		if ((m_devicePowerDlg != null) && m_devicePowerDlg.isShowing()) {
			m_devicePowerDlg.dismiss();
			// onCreateView reads this flag to decide whether to reopen the dialog.
			outState.putBoolean("PowerDialogShowing", true);
		}
	}

	@Override
	public void onClick(View v) {

		// Rows that call isConnected stop early with only a toast when the device is not
		// connected. Contact, FAQ, the manager row, notifications and about open without that
		// check.
		switch (v.getId()) {
		case R.id.setting_wifisetup:
			if (!isConnected()) return;
			Log.debug(TAG, "wifisetup");
			Hojy_Intent.startIntentForward(getMyActivity(), WifiSetupActivity.class, false);
			break;

		case R.id.setting_simcardstatus:
			if (!isConnected()) return;
			Log.debug(TAG, "simstatus");
			Hojy_Intent.startIntentForward(getMyActivity(), SimStatusActivity.class, false);
			break;

		case R.id.setting_blocklist:
			if (!isConnected()) return;
			Log.debug(TAG, "Blocklists");
			Hojy_Intent.startIntentForward(getMyActivity(), BlocklistActivity.class, false);
			break;
			
		case R.id.setting_contact_us:
			Log.debug(TAG, "contactus");
			Hojy_Intent.startIntentForward(getMyActivity(), TroubleShootingActivity.class, false);
			break;

		case R.id.setting_faq:
			Log.debug(TAG, "faq");
			// FAQ opens the same screen as contact but adds the extra FAQ=1. The intent and its
			// slide animation are built here directly instead of through the helper.
			Intent faqIntent = new Intent();
			faqIntent.setClass(getMyActivity(), TroubleShootingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("FAQ", 1);
			faqIntent.putExtras(bundle);
			getMyActivity().startActivity(faqIntent);
			getMyActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
			
		case R.id.setting_profile:
			if (!isConnected()) return;
			Log.debug(TAG, "profile");
			Hojy_Intent.startIntentForward(getMyActivity(), ProfileActivity.class, false);
			break;

		case R.id.setting_myyes4g:
			Log.debug(TAG, "myyes4g");
			CommonMethods.sendAnalyticsEvent(getMyActivity(), "Settings", "MyYes4G", "Select MyYes4G");
			// The instance is not kept; it is created only to start its own flow.
			new MyYes4GManager(getMyActivity());
			break;
			
		case R.id.setting_notifications:
			Log.debug(TAG, "setting_notifications");
			Hojy_Intent.startIntentForward(getMyActivity(), SMSListActivity.class, false);
			break;

		case R.id.setting_onoff:
			if (!isConnected()) return;
			Log.debug(TAG, "onoff");
			
			// Rebuilds the wait dialog in case it was nulled by onPause and not yet recreated.
			if (waitDialog == null) {
				waitDialog = new CustomWaitDialog(getMyActivity());
			}
			
			m_devicePowerDlg = new DevicePowerActivity(getMyActivity(), waitDialog);
			m_devicePowerDlg.show();
			// Arms the receiver so that the next reset or power-off result goes to this dialog.
			m_showDevicePower = true;
			
			break;
		case R.id.setting_about:
			Log.debug(TAG, "about");
			Hojy_Intent.startIntentForward(getMyActivity(), AboutActivity.class, false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Listens for four reset/power-off result actions and two SIM icon actions. A new receiver is
	 * created on each call so that onPause unregisters the same object. RECEIVER_NOT_EXPORTED
	 * limits delivery to broadcasts from this app.
	 */
	private void registerBrodcast() {
		
		IntentFilter intent_filter = new IntentFilter();
		intent_filter.addAction(GlobalVar.Action_SetResetSuccess);
		intent_filter.addAction(GlobalVar.Action_SetResetFail);
		intent_filter.addAction(GlobalVar.Action_SetPoweroffSuccess);
		intent_filter.addAction(GlobalVar.Action_SetPoweroffFail);
		
		intent_filter.addAction(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING);
		intent_filter.addAction(GlobalVar.Action_TAB_ICON_SIM_CARD);
		
		initReceiver();
		ContextCompat.registerReceiver(getMyActivity(), m_receiver, intent_filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	private void initReceiver() {
		m_receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String strAction = intent.getAction();
				
				// Result actions are forwarded only while the flag is armed, and the flag is then
				// disarmed. For example, a reset success followed by a power-off failure gives
				// only the first action to checkToDO.
				if (intent.getAction().equals(GlobalVar.Action_SetResetSuccess) ||
					intent.getAction().equals(GlobalVar.Action_SetResetFail) ||	
					intent.getAction().equals(GlobalVar.Action_SetPoweroffSuccess) ||	
					intent.getAction().equals(GlobalVar.Action_SetPoweroffFail)) {
					
					if ((m_devicePowerDlg != null) && m_showDevicePower) {
						m_devicePowerDlg.checkToDO(strAction);
						m_showDevicePower = false;
					}
					
				}
				
				// The two SIM actions only switch the icon image. Each runs on its own, with no
				// else chain.
				if (intent.getAction().equals(GlobalVar.Action_TAB_ICON_SIM_CARD)) {
					Log.debug(TAG, "recv Action_TAB_ICON_SIM_CARD");
					m_img_simStatus.setImageResource(R.drawable.sim);
				}
				if (intent.getAction().equals(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING)) {
					Log.debug(TAG, "recv Action_TAB_ICON_SIM_CARD_WARNING");
					m_img_simStatus.setImageResource(R.drawable.sim_alert);
				}
				
			}
		};
	}
	
	/**
	 * Returns true only when both global flags are set; otherwise it shows the not-connected toast
	 * and returns false.
	 */
	private boolean isConnected() {
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			return true;
		}
		else {
			Toast.makeText(getMyActivity(), R.string.not_connect_wifi,
					GlobalVar.TOAST_DURATION).show();
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the unregister in onPause, so the receiver is active only while the fragment
		// is resumed.
		registerBrodcast();
		CommonMethods.setAnalyticsScreenName(getMyActivity(), "Settings");
		if (null == waitDialog) {
			waitDialog = new CustomWaitDialog(getMyActivity());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A failed unregister is logged rather than allowed to crash the pause.
		try {
			if (m_receiver != null) {
				getMyActivity().unregisterReceiver(m_receiver);
				m_receiver = null;
			}
		} catch (Exception e) {
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
		
		try {
			if (waitDialog != null) {
				// Nulling the wait dialog here makes onResume or the on/off click build a fresh
				// one.
				waitDialog.close();
				waitDialog = null;
			}
		} catch (Exception e) {
			Log.debug(TAG, "close waitdlg failed, catch exception");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
