/*
 * Collects router credentials and leads a successful login on to the main tabs. A login click
 * validates the input, then starts RunLogin, which stores the password and asks
 * RouterIdentityManager to check the identity in the background. The result arrives as broadcasts
 * that a single receiver handles. On success the identity is saved and a firmware check starts. A
 * "no firmware update" broadcast then either opens the main screen directly or first loads device
 * information, whose dashboard broadcast opens the main tabs. While a login is running the
 * receiver stays registered through onPause. The screen also supports exiting with a double back
 * press, opens an admin dialog after repeated logo taps, and reverts pasted text in the password
 * field.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.service.FirmwareUpgradeService;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.PasswordEditListener;
import my.yes.devicemanager.util.PasswordEditView;
import my.yes.devicemanager.util.RouterIdentityManager;

public class RouterLoginActivity extends Activity {

    private static final String TAG = "RouterLoginActivity";
    private Locale locale = null;
    private EditText m_edt_userName = null;
    private PasswordEditView m_edt_password = null;
    private String m_userName = null;
    private String m_password = null;

    private Button m_btn_login = null;
    private BroadcastReceiver m_receiver = null;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press inside that window
     * exits the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    
    /**
     * Non-null while a login is in progress. clickLogin starts no second task, the failure
     * broadcast cancels and clears it, and onPause keeps the receiver while it is set.
     */
    private RunLogin runLogin = null;
    private CustomWaitDialog waitDlg = null;
    
    private Context mContext = null;
    
    /**
     * Replaced on every logo tap that does not open the dialog; its task resets the tap count when
     * 2 s pass without another tap.
     */
    Timer logoTimer = new Timer();
    private int aboutLogoPressed = 0;
	
    DeviceSearchManager m_devSearch_manager = null;
    /**
     * SSID captured on a fresh start and compared in onResume to detect a Wi-Fi change. When the
     * activity is recreated from saved state it is not set and stays null.
     */
    private String m_init_wifiname = null;
    
    /**
     * Reset to null on each login click, so a failure shows the error dialog at most once per
     * attempt.
     */
    private LoginErrorDlg mLoginErrorDlg = null;
    private TextView mTxtPasswordHelp = null;

    /**
     * Paste-blocking state: the text and change position recorded before each edit, and a pending
     * cursor position where -1 means nothing to restore.
     */
    private String m_password_before_paste = "";
    private int m_password_cursor = 0;
    private int m_password_cursor_before_paste = -1;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            CommonMethods.ExitApp(this);
            Log.debug(TAG, "Backpress, exit App");
            return;
        }

        // The first press only arms the flag and shows a hint; the posted runnable disarms it
        // after 2000 ms.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_exit, GlobalVar.TOAST_DURATION).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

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
        // The stored locale is kept so onConfigurationChanged can reapply it.
        locale = CommonMethods.createLocalConfig(this);
        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.router_login);
        mContext = this;

        TextView login_version = (TextView) findViewById(R.id.txt_routerlogin_app_version);
        // The label is the localized version prefix followed by the app's version name.
        login_version.setText(getResources().getString(R.string.version_str) + CommonMethods.getAppVersionName(this.mContext));

        m_edt_userName = (EditText) findViewById(R.id.edt_user_name);

        m_edt_password = (PasswordEditView) findViewById(R.id.edt_login_password);
        // Password input with suggestions off. The typeface is then set back to the default,
        // because a password input type can switch the field to a monospace face.
        m_edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_edt_password.setTypeface(Typeface.DEFAULT);
        m_btn_login = (Button) findViewById(R.id.btn_log_in);
        mTxtPasswordHelp = (TextView) findViewById(R.id.txt_pass_info);
        
        // Registered before the device-manager check, so the receiver exists even when onCreate
        // returns early below.
        registerBrodcast();

        // Without a device manager this broadcasts a disconnect and returns. The wait dialog, the
        // search manager and paste blocking are then left unset.
        if (CommonMethods.getDeviceManager() == null) {
            Log.debug(TAG, "Device manager is null, looks device disconnected");
            mContext.sendBroadcast(new Intent(GlobalVar.Action_Rounter_Disconnect));
            return;
        }
        
        // Depending on the device type, the user name is fixed to "admin" and disabled with focus
        // on the password, or left editable with focus on the user name; each branch shows its own
        // help text.
        if(CommonMethods.IsInfomarkDevice()) {
            infomarkSettings();
        }else{
            huayuSettings();
        }

        disableEditTextCopyPaste(m_edt_password);

        waitDlg = new CustomWaitDialog(this);
        Log.debug(TAG, "OnCreate");
        m_devSearch_manager = new DeviceSearchManager(mContext);
        // Captured only on a fresh start, never after recreation.
        if (savedInstanceState == null) {
            m_init_wifiname = IsYesMifiMAC.getWiFiSSID(this.mContext);
        }
        
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_white_color));
        }

        // Make the links in the terms and conditions text clickable
        TextView txt_login_terms_condition = (TextView) findViewById(R.id.txt_login_terms_condition);
        txt_login_terms_condition.setMovementMethod(LinkMovementMethod.getInstance());
        txt_login_terms_condition.setHighlightColor(getResources().getColor(R.color.transparent));
    }
    
    private void infomarkSettings(){
    	if(null!=m_edt_userName){
            m_edt_userName.setText("admin");
            m_edt_userName.setEnabled(false);
            m_edt_userName.setTextColor(getResources().getColor(R.color.app_light_grey_color));
        }
        if (mTxtPasswordHelp != null) {
            mTxtPasswordHelp.setText(R.string.device_password_help);
        }
        if (m_edt_password != null) {
        	m_edt_password.requestFocus();
        }
    }
    
    private void huayuSettings(){
    	if(null!=m_edt_userName){
            m_edt_userName.setEnabled(true);
            m_edt_userName.setTextColor(getResources().getColor(R.color.app_light_grey_color));
            m_edt_userName.requestFocus();
        }
        if (mTxtPasswordHelp != null) {
            mTxtPasswordHelp.setText(R.string.login_help_string);
        }
    }
    
    public void onClicked(View view) throws IOException {
        switch (view.getId()) {
            case R.id.btn_log_in:
                CommonMethods.hideSoftKeyboard(this, view);
                clickLogin();
                break;

            case R.id.txt_faq:
            	Log.debug(TAG, "txt_faq");
            	Hojy_Intent.startIntentForward(this, TroubleShootingActivity.class, false);
        		break;
            case R.id.router_login_yes_logo:
            	logoTimer.cancel();
            	// Each tap cancels the pending reset. Taps less than 2 s apart add up, and the tap
            	// that finds the count at 10 opens AdminLoginDialog and starts over. For example,
            	// taps 1 to 10 raise the count to 10 and the 11th opens the dialog.
            	if (aboutLogoPressed == 10) {
            		aboutLogoPressed = 0;
            		new AdminLoginDialog(mContext).show();
            	} else {
            		aboutLogoPressed++;
            		logoTimer = new Timer();
            		logoTimer.schedule(new TimerTask() {
            			@Override
            			public void run() {
            				aboutLogoPressed = 0;
            			}
            		}, 2000);
            	}
            	break;
            default:
                break;
        }
    }

    private void clickLogin() throws IOException {
        Log.debug(TAG, "click login");

        m_userName = m_edt_userName.getText().toString();
        m_password = m_edt_password.getText().toString();
        mLoginErrorDlg = null;
        
        // One device type needs both user name and password. Every other case needs only a
        // password, so an empty user name with password "x" passes there.
        if (CommonMethods.IsHuayuDevice() && (m_userName.isEmpty() || m_password.isEmpty())) {
            Toast.makeText(this, R.string.user_pass_input_warning, GlobalVar.TOAST_DURATION).show();
            Log.error(TAG, "user pass can not be empty");
            return;
        }
        else if (m_password.isEmpty()) {
            Toast.makeText(this, R.string.pass_input_warning, GlobalVar.TOAST_DURATION).show();
            Log.error(TAG, "user pass can not be empty");
            return;
        }
        
        // Only one login task runs at a time; later clicks are ignored until runLogin is cleared.
        if (runLogin == null) {
            runLogin = new RunLogin();
            runLogin.execute();
        }
    }
    
    /**
     * Shows the wait dialog on the UI thread, then stores the password and starts the identity
     * check in the background. The outcome is not returned here but arrives as success or failure
     * broadcasts handled in initReceiver.
     */
    private class RunLogin extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
        	CommonMethods.updateRouterPassword(mContext, m_password);

            new RouterIdentityManager(RouterLoginActivity.this).checkRoutherIdentity(m_userName, m_password);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private void startMainTabActivity() {
        // Unregistered first, so this finishing activity handles no further login broadcasts.
        unregisterBroadcastReceiver();
        Hojy_Intent.startIntentForward(this, MainTabActivity.class, true);
        this.finish();
    }

    private void registerBrodcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.Action_Router_Identity_Fail);
        filter.addAction(GlobalVar.Action_Router_Identity_Success);
        filter.addAction(GlobalVar.Action_Stat_Load_Main_Dashboard);
        filter.addAction(GlobalVar.Action_Device_Unrechable);
        filter.addAction(GlobalVar.Action_NO_Firmware_Update);
        initReceiver();
        if (m_receiver != null) {
            ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void loginFailedShowError() {
    	Log.debug(TAG, "loginFailedShowError");
    	// Creates and shows the error dialog only if this attempt has not shown one yet.
    	if (mLoginErrorDlg == null) {
    		mLoginErrorDlg = new LoginErrorDlg(this);
    		mLoginErrorDlg.show();
    	}
    }
    
    private void initReceiver() {
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // On failure the task is cancelled and cleared, so a new attempt can start and
                // onPause can release the receiver again. The password is emptied, focus returns
                // to the user name with the cursor at its end, and the wait dialog closes.
                if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Fail)) {
                	if (runLogin != null) {
	                    runLogin.cancel(true);
	                    runLogin = null;
                	}
                	Log.debug(TAG, "recv Action_Router_Identity_Fail");
                	loginFailedShowError();
                    m_edt_password.setText("");
                    m_edt_userName.setFocusableInTouchMode(true);
                    m_edt_userName.requestFocus();
                    m_edt_userName.setSelection(m_edt_userName.getText().length());
                    waitDlg.close();
                }

                if (intent.getAction().equals(GlobalVar.Action_Router_Identity_Success)) {
                    // The credentials are saved only after the check succeeds. The wait dialog
                    // stays open here and is closed in onDestroy once the activity ends.
                    CommonMethods.saveRouterIdentity(RouterLoginActivity.this, m_userName, m_password);
                    CommonMethods.updateRouterPassword(mContext, m_password);
                    Log.debug(TAG, "recv Action_Router_Identity_Success");
                    
                    // Start checking for firmware update
                    FirmwareUpgradeService.checkFirmwareUpdate(mContext);
                }
                
                // Marks the end of the firmware check. One device type goes straight to the main
                // screen; the other loads device details first and reaches the main tabs through
                // the dashboard broadcast below.
                if(intent.getAction().equals(GlobalVar.Action_NO_Firmware_Update)){
                	Log.debug(TAG, "recv Action_NO_Firmware_Update");
                	if(CommonMethods.IsHuayuDevice()){
                		unregisterBroadcastReceiver();
                		CommonMethods.startMainActivityAndFinishCurrent(mContext);
                	}else{
                		// As the splash does: the device's details and Wi-Fi first, then the main tabs
                		// on Action_Stat_Load_Main_Dashboard.
                		m_devSearch_manager.setCommonDeviceInformation();
                	}
                }
                
                if (intent.getAction().equals(GlobalVar.Action_Stat_Load_Main_Dashboard)) {
                    // Final step of the success path: releases the receiver, opens the main tabs
                    // and finishes this screen.
                    startMainTabActivity();
                }
            }
        };
    }
    
    /**
     * Safe to call more than once: after the first call m_receiver is null and nothing else
     * happens; exceptions from unregistering are only logged.
     */
    private void unregisterBroadcastReceiver() {
    	Log.debug(TAG, "unregisterReceiver called");
        try {
            if (m_receiver != null) {
            	Log.debug(TAG, "unregisterReceiver recv");
                unregisterReceiver(m_receiver);
                m_receiver = null;
            }
        } catch (Exception e) {
            Log.debug(TAG, "unregisterReceiver failed, catch exception");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // While a login is running the receiver stays registered so its outcome is not
            // missed; onDestroy releases it.
            if (m_receiver != null && runLogin == null) {
                unregisterReceiver(m_receiver);
                m_receiver = null;
            }
        } catch (Exception e) {
            Log.debug(TAG, "unregisterReceiver failed, catch exception");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Closes the wait dialog, releases a receiver that onPause may have kept during a login,
        // and cancels the logo timer so its reset task is dropped.
        if (waitDlg != null) {
        	waitDlg.close();
        }
        unregisterBroadcastReceiver();
        logoTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-register the receiver that onPause removed
        if (m_receiver == null) {
            registerBrodcast();
        }
        
        // When CommonMethods reports that the Wi-Fi differs from the one recorded in
        // m_init_wifiname, a disconnect broadcast is sent.
        if (CommonMethods.checkIsWifiChangedInBetween(this, this.m_init_wifiname)) {
        	Log.debug(TAG, "onResume, wifi changed in Between");
        	sendBroadcast(new Intent(GlobalVar.Action_Rounter_Disconnect));
        }
    }
    
    
    /**
     * Long press and selection are turned off. beforeTextChanged records the text and the position
     * of each edit. When the view reports a paste through onUpdate, the recorded text is put back
     * and that position is kept. afterTextChanged then moves the cursor there once and resets the
     * marker to -1. For example, if the text was "abc" and the edit started at 3, the field
     * returns to "abc" with the cursor at 3.
     */
    protected void disableEditTextCopyPaste(final PasswordEditView editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        // Restore the previous text and cursor when a paste is attempted
        editText.addListener(new PasswordEditListener() {
            @Override
            public void onUpdate() {
                // Copied before setText, because setText fires beforeTextChanged again and
                // overwrites m_password_cursor.
                m_password_cursor_before_paste = m_password_cursor;
                editText.setText(m_password_before_paste);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                m_password_before_paste = editText.getText().toString();
                m_password_cursor = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (m_password_cursor_before_paste >= 0) {
                    editText.setSelection(m_password_cursor_before_paste);
                    m_password_cursor_before_paste = -1;
                }
            }
        });
    }



}
