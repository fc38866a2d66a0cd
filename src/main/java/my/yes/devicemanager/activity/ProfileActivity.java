/*
 * Runs the profile settings screen, which shows the current app language, an optional phone number
 * row, and actions for choosing a language, logging out and changing router credentials. onCreate
 * builds the views and reopens the language dialog after recreation, because onSaveInstanceState
 * dismisses it and records a flag. A router-disconnect receiver is created and registered in
 * onResume and removed in onPause, so it reacts only while the screen is in front. Logout asks for
 * confirmation, deletes the stored router identity, opens the login screen and finishes both this
 * screen and the main tab screen.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class ProfileActivity extends AppCompatActivity {

	/**
	 * Also used as the analytics screen name in onResume and as the event category in
	 * ClickedLogout.
	 */
	private static final String TAG = "Profile";
	/**
	 * Built in onCreate from the app's stored language; onConfigurationChanged reapplies it so a
	 * system configuration change does not switch the app's language.
	 */
	private Locale locale = null;
	private TextView m_txt_language = null;
	private TextView m_txt_phone_number = null;
	private Intent m_starterIntent = null;
	/**
	 * Held as a field so onSaveInstanceState can check whether the dialog is on screen.
	 */
	LanguageActivity  langDlg = null;

	private BroadcastReceiver m_receiver = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
		}
		CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Font scale and locale are set up before setContentView, so the layout is inflated after
		// these configuration changes.
		CommonMethods.adjustFontScale(getResources().getConfiguration(), this);
		locale = CommonMethods.createLocalConfig(this);
		setContentView(R.layout.profile);
		setToolbar(R.string.setting_profile);

		m_starterIntent = getIntent();
		m_txt_language = (TextView) findViewById(R.id.txt_current_language);
		m_txt_phone_number = (TextView) findViewById(R.id.txt_phone_number);
		LinearLayout layout_phone_number = (LinearLayout)findViewById(R.id.layout_phone_number);
		// The row starts hidden. It is shown only when a device manager exists, the device-type
		// check passes and GetMSISDN returns a non-empty number.
		layout_phone_number.setVisibility(View.GONE);

		setCurrentLanguage();
		Log.debug(TAG, "OnCreate");

		// Reopens a new language dialog when the previous instance recorded that one was showing.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("LangDialogShowing", false)) {
				langDlg = new LanguageActivity(this);
				langDlg.show();
			}
		}

		if (CommonMethods.getDeviceManager() != null) {
			if(CommonMethods.IsInfomarkHuddle()){
				String number = CommonMethods.getDeviceManager().GetMSISDN();
				layout_phone_number.setVisibility(View.VISIBLE);
				if(number!= null && !number.isEmpty()){
					m_txt_phone_number.setText(number);
				}else{
					layout_phone_number.setVisibility(View.GONE);
				}
			}
		}

		// Status bar colouring needs API 21 or later; older versions keep the theme's status bar.
		if(Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Save the state of dialog in case the configuration was changed
	    if (langDlg != null && langDlg.isShowing()) {
	        langDlg.dismiss();
	        savedInstanceState.putBoolean("LangDialogShowing", true);
	    }
	}


	/**
	 * setSupportActionBar must run first; without it getSupportActionBar has no toolbar-backed bar
	 * to configure.
	 */
	private void setToolbar(int title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				closeActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the normal back behaviour, then a slide-right animation so leaving looks like going
	 * back.
	 */
	private void closeActivity() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * Maps the stored locale code to a label, ignoring case. Only "en", "ms" and "zh" are handled;
	 * any other code leaves the label as the layout set it.
	 */
	private void setCurrentLanguage() {
		String lang = SharedPreferencesTool.readStrConfig(
				"app_current_locale", this);
		if (lang.compareToIgnoreCase("en") == 0) {
			m_txt_language.setText(R.string.english);
		} else if (lang.compareToIgnoreCase("ms") == 0) {
			m_txt_language.setText(R.string.bahasa_malay);
		} else if (lang.compareToIgnoreCase("zh") == 0) {
			m_txt_language.setText(R.string.simplified_chiese);
		}
	}

	/**
	 * Dispatches clicks by view id. Logout and the credential change first need isConnected, which
	 * shows a toast and stops the action otherwise.
	 */
	public void onClicked(View view) throws IOException {
		switch (view.getId()) {
			case R.id.txt_current_language:
			langDlg = new LanguageActivity(this);
			langDlg.show();
			break;
			case R.id.txt_logout:
			if (!isConnected()) {
				return;
			}
			ClickedLogout();
			break;
			case R.id.txt_change_user_pass: {
			if (!isConnected()) {
				return;
			}
			Hojy_Intent.startIntentForward(this,
					RouterLoginChangeActivity.class, false);

			}
			break;
			default:
			break;
		}
	}

	/**
	 * Returns true only when both GlobalVar.isWiFiNetSave and GlobalVar.isMiFi are true; otherwise
	 * it shows a toast and logs.
	 */
	private boolean isConnected() {
		if (GlobalVar.isWiFiNetSave == false || !GlobalVar.isMiFi) {
			Toast.makeText(this, R.string.not_connect_wifi, GlobalVar.TOAST_DURATION)
			.show();
			Log.debug(TAG, "Not connected");
			return false;
		}
		return true;
	}

	/**
	 * Copies the dialog's current window attributes so other settings are kept, then makes the
	 * window full width with its height fitted to the content.
	 */
	private static void doKeepDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * initReceiver makes a new receiver on every call, so each onResume registers a fresh one
	 * after onPause released the old one. Not exported, so other apps cannot deliver this action
	 * to it.
	 */
	private void registerBrodcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Rounter_Disconnect);
		initReceiver();
		ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void initReceiver() {
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect)) {
					Log.debug(TAG, "recv Action_Rounter_Disconnect");
					// The disconnect handling is left to CommonMethods.routerDisconnect with this
					// activity as the context.
					CommonMethods.routerDisconnect(ProfileActivity.this, false);
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The null check and the reset let onPause run again without a matching registration;
			// a failed unregister is only logged.
			if (null != m_receiver) {
				unregisterReceiver(m_receiver);
				m_receiver = null;
			}
		} catch (Exception e) {
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonMethods.setAnalyticsScreenName(this, TAG);
		registerBrodcast();
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its two buttons, and only the
	 * confirm button calls Logout.
	 */
	private void ClickedLogout() {
		CommonMethods.sendAnalyticsEvent(this, TAG, "Logout", "Logout from router");
		Hojy_CustomDialog.Builder builer = new Hojy_CustomDialog.Builder(this);
		builer.setTitle(R.string.title_alert);
		builer.setMessage(R.string.router_logout_alert);
		builer.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builer.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Logout();
					}
		});
		builer.setCancelable(false);
		builer.create().show();
	}

	/**
	 * The identity is deleted before the login screen starts. The main tab activity is looked up
	 * through MainTabActivity and finished after this screen.
	 */
	private void Logout() {
		Log.debug(TAG, "Clicked Logout");
		CommonMethods.deleteRouterIdentity(this);
		Activity tabActivity = (Activity) MainTabActivity.getMainTabContext();
		Hojy_Intent.startIntentBack(this, RouterLoginActivity.class, true);
		ProfileActivity.this.finish();
		tabActivity.finish();
	}
}
