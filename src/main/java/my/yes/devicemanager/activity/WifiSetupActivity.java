/*
 * Lets the user view and change the Wi-Fi network name, password and security mode of the
 * connected device, for one network or, when two are available, for each of two tabs. onCreate
 * binds the views, sets per-device input filters and spinner lists, then calls updateView, which
 * loads the current values and keeps them in m_ssidText, m_passwordText and m_ssidMode as the
 * baseline that isValueChanged and cancelBtnClicked compare the fields against. Saving validates
 * the input, asks for confirmation, and then runs SetRequest off the UI thread to push the
 * settings. On success it shows a reboot wait message and copies the stored router login to the
 * new network name. A receiver registered in onResume and removed in onPause refreshes the view
 * and reports results while the screen is in front. Spinner positions and the mode strings sent to
 * the device are converted in both directions by paired get/set methods for each device kind.
 */
package my.yes.devicemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.NetworkSetting;
import my.yes.devicemanager.module.mifimanager.MiFiInfoManage;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.InputFilterFactory;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.PasswordEditListener;
import my.yes.devicemanager.util.PasswordEditView;

public class WifiSetupActivity extends AppCompatActivity {

    /**
     * Also passed to setAnalyticsScreenName in onResume, so changing it also changes the reported
     * screen name.
     */
    private static final String TAG = "Wifi Setup";
    /**
     * A new receiver is created on each onResume and set back to null in onPause, so the null
     * check there keeps it from being unregistered twice.
     */
    private BroadcastReceiver m_receiver = null;
    private EditText m_ssidEditText=null;
    private PasswordEditView m_passwordEditText=null;
    private Spinner m_spin_security=null;
    private Spinner m_spin_wpa=null;
    private Button m_btnSave=null;
    /**
     * m_ssidText, m_passwordText and m_ssidMode are the baseline loaded by updateView; m_ssidText
     * still holds the name from before a save when updateRouterLoginDatabase reads it as the old
     * name.
     */
    private String m_ssidText=null;
    private String m_passwordText=null;
    private String m_ssidMode=null;
    private CheckBox m_chkShowPassword = null;
    private CustomWaitDialog waitDialog = null;
    private NetworkSetting m_net_manager;
    private Locale locale=null;
    private Context mContext=null;
    /**
     * Both layouts are shown or hidden to match the chosen security mode: neither is shown for an
     * open network, and the WPA row is never shown on devices where IsHuayuDevice is true.
     */
    private LinearLayout m_layout_wpa=null,m_layout_password=null;
    private String m_oldSSID=null;
    LinearLayout m_layout_wifi_switch=null;
    Button m_btn_selec_wifi1=null; View m_view_selec_wifi1=null;
    Button m_btn_selec_wifi2=null; View m_view_selec_wifi2=null;
    /**
     * The network ids are 1-based, so the slot in savedWifiDetail is always m_selected_wifi_id -
     * 1; without the two-network switch it stays WIFI_1.
     */
    int m_selected_wifi_id=1;
    /**
     * Set only by checkZoomSupport, and it decides both where updateView reads its values and
     * whether savedWifiChangeData stores anything.
     */
    boolean m_wifi_switch_enabled=false;
    private LinearLayout m_layout_main_wifi_param=null;
    int WIFI_1=1,WIFI_2=2;
    /**
     * Holds one entry per network. It is filled from the device on the first updateView call and
     * then updated with each tab's unsaved edits, so switching tabs keeps those edits.
     */
    DeviceManager.WifiDetail[] savedWifiDetail = null;
    /**
     * Makes updateView read the device only once. Later calls take their values from
     * savedWifiDetail, so edits stored there are not overwritten.
     */
    boolean m_bFirtTimeUpate=true;
    /**
     * These three fields are the state of the paste blocker set up in disableEditTextCopyPaste. A
     * cursor value of -1 means no cursor position is waiting to be restored.
     */
    private String m_password_before_paste = "";
    private int m_password_cursor = 0;
    private int m_password_cursor_before_paste = -1;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null)
        {
            newConfig.locale = locale;
            Locale.setDefault(locale);
        }
        CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "OnCreate");
        super.onCreate(savedInstanceState);
        // Font scale and locale are set before setContentView so that the inflated layout already
        // uses them.
        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);
        locale = CommonMethods.createLocalConfig(this);
        setContentView(R.layout.wifi_setup);

        setToolbar(R.string.setting_wifi_setups);

        mContext = this;

        //bind views
        m_ssidEditText=(EditText)findViewById(R.id.txt_wifi_setup_name);
        m_passwordEditText=(PasswordEditView)findViewById(R.id.txt_wifi_setup_password);
        m_spin_security=(Spinner)findViewById(R.id.spinner_security);
        m_spin_wpa=(Spinner)findViewById(R.id.spinner_wpa);
        m_layout_wpa = (LinearLayout)findViewById(R.id.layout_wpa);
        m_layout_password = (LinearLayout)findViewById(R.id.layout_password);
        m_layout_wifi_switch = (LinearLayout)findViewById(R.id.layout_switch_wifi);
        m_btn_selec_wifi1 = (Button)findViewById(R.id.btn_wifi1); m_view_selec_wifi1 = findViewById(R.id.view_wifi1_selector);
        // Network 1 is selected at start, so the second tab button begins in the grey colour that
        // updateWifiTabVisibility uses for an unselected tab.
        m_btn_selec_wifi2 = (Button)findViewById(R.id.btn_wifi2); m_btn_selec_wifi2.setTextColor(getResources().getColor(R.color.app_light_grey_color)); m_view_selec_wifi2 = findViewById(R.id.view_wifi2_selector);
        m_layout_main_wifi_param = (LinearLayout)findViewById(R.id.layout_wifi_setup_param);
        m_btnSave = (Button)findViewById(R.id.btn_wifi_save);
        // The array has to exist before updateView runs, because the two-network path reads from
        // it and stores into it.
        savedWifiDetail = new DeviceManager.WifiDetail[GlobalVar.MAX_WIFI_COUNT];
        // Runs after the tab views are bound, because it sets their visibility and labels.
        checkZoomSupport();

        // The adapters must be in place before updateView, because setSecurityCombo selects
        // positions in these spinners.
        setDropDownAdapter();

        m_chkShowPassword = (CheckBox)findViewById(R.id.chk_show_passwrod);
        m_chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setShowPassword(m_chkShowPassword.isChecked());
            }
        });
        LinearLayout layout_security = (LinearLayout)findViewById(R.id.layout_security);

        // The SSID field always gets the same length cap, with a set of allowed characters that
        // depends on the device kind. Here only letters, digits and underscore are accepted, and
        // the security row is made visible.
        if(CommonMethods.IsHuayuDevice())
        {
            InputFilter[] ssid_filters = new InputFilter[] {
                    new InputFilter.LengthFilter(GlobalVar.WIFI_SETUP_USERNAME_MAX_LENGTH),
                    InputFilterFactory.digitsFilter("_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")};
            m_ssidEditText.setFilters(ssid_filters);

            layout_security.setVisibility(View.VISIBLE);
        }
        else if(CommonMethods.IsInfomarkHuddle()){
            InputFilter[] ssid_filters = new InputFilter[] {
                    new InputFilter.LengthFilter(GlobalVar.WIFI_SETUP_USERNAME_MAX_LENGTH),
                    InputFilterFactory.digitsFilter(" !\"#$%&'()*+,-./:;<=>?@[\\]_`^{}|~0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")};
            m_ssidEditText.setFilters(ssid_filters);
        }
        else {
            InputFilter[] ssid_filters = new InputFilter[] {
                    new InputFilter.LengthFilter(GlobalVar.WIFI_SETUP_USERNAME_MAX_LENGTH),
                    InputFilterFactory.digitsFilter(" !@#^&*()+_-=[]|:.?0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")};
            m_ssidEditText.setFilters(ssid_filters);
        }

        // The password filter caps the length at the same maximum that validateUpdatedValues
        // checks. Its allowed set has no space character, so spaces cannot be typed.
        InputFilter[] password_filters = new InputFilter[] {
                new InputFilter.LengthFilter(GlobalVar.WIFI_SETUP_PASSWORD_MAX_LENGTH),
                InputFilterFactory.digitsFilter("!\"#$%&'()*+,-./:;<=>?@[\\]_`^{}|~0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")};
        m_passwordEditText.setFilters(password_filters);

        // The NetworkSetting object must exist before sendSSID_PasswordRequest is called below.
        m_net_manager = new NetworkSetting(this);

        // On a fresh start the current settings are requested and shown. After recreation the
        // loaded values are read again and the fields are then refilled from the bundle by
        // onRestoreInstanceState.
        if(savedInstanceState == null) {
            m_net_manager.sendSSID_PasswordRequest();
            updateView();
            setShowPassword(m_chkShowPassword.isChecked());
        } else {
            updateView();
        }

        // Installed after the first fill, so the text that updateView has just set is not treated
        // as a paste.
        disableEditTextCopyPaste(m_passwordEditText);

        waitDialog = new CustomWaitDialog(this);
        // Listeners are added after the fields are filled and Save starts disabled. The button
        // turns on only when a later edit differs from the baseline.
        setChangeListener();
        m_btnSave.setEnabled(false);
        m_btnSave.setTextColor(getResources().getColor(R.color.disable_text_color));

        // The status bar colour can be set only from API 21 on. The translucent flag is cleared
        // first so the colour shows.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.app_ytl_color));
        }
    }
    private void checkZoomSupport(){
        // The tab switch is shown only if all three checks pass: a device manager exists,
        // IsInfomarkZoom is true, and the device reports more than one network. saveBtnClicked
        // repeats the same test to choose its path.
        if(CommonMethods.getDeviceManager()!=null && CommonMethods.IsInfomarkZoom() && CommonMethods.getDeviceManager().GetTotalWifiCount()>1){
            m_wifi_switch_enabled=true;
            m_selected_wifi_id = WIFI_1;
            m_layout_wifi_switch.setVisibility(View.VISIBLE);
            m_view_selec_wifi1.setVisibility(View.VISIBLE); m_view_selec_wifi2.setVisibility(View.GONE);
            m_btn_selec_wifi1.setText(R.string.wifi1_24ghz); m_btn_selec_wifi2.setText(R.string.wifi2_5ghz);
        }
        else {
            m_wifi_switch_enabled=false;
            // Both branches reset the selection to network 1, so the screen always opens on the
            // first network.
            m_selected_wifi_id = WIFI_1;
            m_layout_wifi_switch.setVisibility(View.GONE);
            m_btn_selec_wifi1.setText(R.string.wifi1); m_btn_selec_wifi2.setText(R.string.wifi2);
        }
    }
    private void setToolbar(int int_id)
    {
        Toolbar toolbar = findViewById(R.id.wifi_toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has been called,
        // which is why that call comes first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(int_id);
    }
    private void isValueChanged()
    {
        // Returns while any baseline value is null. updateView sets m_ssidMode to null while it
        // fills the fields, so the text watchers fired during that fill change nothing.
        if (m_passwordText == null ||  m_btnSave==null || m_ssidText==null || m_ssidMode==null || m_passwordEditText==null ||
                m_ssidEditText==null)
        {
            Log.debug(TAG,"values are null");
            return;
        }
        // Once Save has been enabled, this returns at once, so going back to the original values
        // leaves Save enabled.
        if (m_btnSave.isEnabled() == true)
        {
            return;
        }
        // Text is compared exactly, and the mode is compared with the string getSecurity builds
        // from the spinners, which is why updateView saves m_ssidMode in that same form.
        if (m_passwordText.equals(m_passwordEditText.getText().toString())==false ||
                m_ssidText.equals(m_ssidEditText.getText().toString())==false ||
                m_ssidMode.equals(getSecurity()) == false)
        {
            m_btnSave.setEnabled(true);
            m_btnSave.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
        }
        else
        {
            m_btnSave.setEnabled(false);
            m_btnSave.setTextColor(getResources().getColor(R.color.disable_text_color));
        }
    }

    private void setChangeListener()
    {
        // Each text field checks for changes after every edit. The spinners make the same call
        // from the listeners set in setDropDownAdapter.
        m_ssidEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isValueChanged();
            }
        });

        m_passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isValueChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow leaves through the same path and slide animation as the Cancel
            // button when nothing has changed.
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }
    private void closeActivity() {
        // The default back handling finishes the screen, and the slide-out animation is then
        // applied to that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState) {
        // This runs after onCreate, which has already reloaded the baseline. Setting the restored
        // text fires the watchers, so Save turns on if the restored text differs from the device
        // values.
        super.onRestoreInstanceState(savedInstanceState);
        m_ssidEditText.setText(savedInstanceState.getString("EditUsername"));
        m_passwordEditText.setText(savedInstanceState.getString("EditPassword"));
        m_chkShowPassword.setChecked(savedInstanceState.getBoolean("Checkbox"));
        // The cursor goes to the end of each field, and setShowPassword is applied again so the
        // input type matches the restored checkbox.
        m_ssidEditText.setSelection(m_ssidEditText.getText().length());
        m_passwordEditText.setSelection(m_passwordEditText.getText().length());
        setShowPassword(m_chkShowPassword.isChecked());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onRestoreInstanceState. The password is kept in
        // the bundle as plain text.
        savedInstanceState.putString("EditUsername", m_ssidEditText.getText().toString());
        savedInstanceState.putString("EditPassword", m_passwordEditText.getText().toString());
        savedInstanceState.putBoolean("Checkbox", m_chkShowPassword.isChecked());
    }

    /**
     * The visible-password and hidden-password variations switch between showing and masking the
     * characters. NO_SUGGESTIONS keeps the keyboard from suggesting words for the field.
     */
    private void setShowPassword(boolean selected) {
        if(selected)
            m_passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        else
            m_passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // A password input type makes the field use a monospace font, so the default typeface is
        // set again. The cursor is then put back at the end of the text.
        m_passwordEditText.setTypeface(Typeface.DEFAULT);
        m_passwordEditText.setSelection(m_passwordEditText.getText().length());
    }
    /**
     * Called from the layout's click handlers. On a tab change, the edits of the tab being left
     * are stored before the id changes, because savedWifiChangeData writes to the slot of the
     * current id. updateView then loads the new tab's values.
     */
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_wifi_save:
                saveBtnClicked();
                break;

            case R.id.btn_wifi_cancel:
                cancelBtnClicked();
                break;
            case R.id.btn_wifi1:
                savedWifiChangeData();
                m_selected_wifi_id = WIFI_1;
                updateWifiTabVisibility();
                updateView();
                break;
            case R.id.btn_wifi2:
                savedWifiChangeData();
                m_selected_wifi_id = WIFI_2;
                updateWifiTabVisibility();
                updateView();
                break;
            default:
                break;
        }
    }
    private void updateWifiTabVisibility(){
        if(m_selected_wifi_id == WIFI_1){
            m_view_selec_wifi1.setVisibility(View.VISIBLE);
            m_view_selec_wifi2.setVisibility(View.GONE);
            m_btn_selec_wifi1.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
            m_btn_selec_wifi2.setTextColor(getResources().getColor(R.color.app_light_grey_color));
        } else {
            m_view_selec_wifi1.setVisibility(View.GONE);
            m_view_selec_wifi2.setVisibility(View.VISIBLE);
            m_btn_selec_wifi1.setTextColor(getResources().getColor(R.color.app_light_grey_color));
            m_btn_selec_wifi2.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
        }
    }

    private void savedWifiChangeData(){

        // Does nothing when there is only one network, because savedWifiDetail is filled only in
        // the two-network case.
        if(m_wifi_switch_enabled==false) return;

        savedWifiDetail[m_selected_wifi_id-1].ssid = m_ssidEditText.getText().toString();
        savedWifiDetail[m_selected_wifi_id-1].password = m_passwordEditText.getText().toString();
        savedWifiDetail[m_selected_wifi_id-1].authMode = getSecurity();
    }
    private void cancelBtnClicked(){
        // Without a connection there is no baseline to compare against, so the screen just closes.
        if(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
        {
            String ssid = m_ssidEditText.getText().toString();
            String password = m_passwordEditText.getText().toString();
            String security = getSecurity();
            // The mode is compared ignoring case, unlike isValueChanged. If name, password and
            // mode all match the baseline, the screen closes without asking; otherwise a yes/no
            // dialog asks before the changes are dropped.
            if(m_ssidText.equals(ssid) == true && m_passwordText.equals(password) == true &&
                    m_ssidMode.equalsIgnoreCase(security) == true)
            {
                closeActivity();
            }
            else
            {
                Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
                builder.setTitle(R.string.title_alert);
                builder.setMessage(R.string.chancel_wifi_change_alert);
                builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeActivity();
                    }
                });
                builder.create().show();
            }
        }
        else
        {
            closeActivity();
        }
    }
    private void updateView()
    {
        // Values are loaded only when both GlobalVar flags are set; otherwise a toast reports that
        // no device is connected. This method is also run by the receiver when the device sends
        // new SSID data.
        if(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
        {
            if(m_wifi_switch_enabled){
                if(m_bFirtTimeUpate){
                    DeviceManager m_DeviceManager = CommonMethods.getDeviceManager();
                    if(m_DeviceManager!=null){
                        // On the first call both networks are read from the device; the second
                        // slot is filled only when the device manager reports IsInfomarkZoom.
                        savedWifiDetail[0] = m_DeviceManager.GetWifiDetails(mContext,WIFI_1);
                        if(m_DeviceManager.IsInfomarkZoom()){
                            savedWifiDetail[1] = m_DeviceManager.GetWifiDetails(mContext,WIFI_2);
                        }
                    }
                    m_bFirtTimeUpate=false;
                }
                m_ssidText = savedWifiDetail[m_selected_wifi_id-1].ssid;
                m_passwordText = savedWifiDetail[m_selected_wifi_id-1].password;
                m_ssidMode = savedWifiDetail[m_selected_wifi_id-1].authMode;
            } else {
                // Single-network path: the values come from a map under the keys mifi_ssid,
                // mifi_password and ssid_mode, and each entry's toString is used.
                Map map = MiFiInfoManage.getSSID_PasswordInfoData(this);
                m_ssidText = map.get("mifi_ssid").toString();
                m_passwordText = map.get("mifi_password").toString();
                m_ssidMode = map.get("ssid_mode").toString();
            }
            // The mode is held back until the end, so isValueChanged skips the fields filled here.
            String mode = m_ssidMode;
            m_ssidMode = null;
            setSecurityCombo(mode);
            m_ssidEditText.setText(m_ssidText);
            m_passwordEditText.setText(m_passwordText);
            m_ssidEditText.setSelection(m_ssidEditText.getText().length());
            m_passwordEditText.setSelection(m_passwordEditText.getText().length());
            m_oldSSID = m_ssidText;
            // The baseline mode is read back from the spinners, so it has the same form as later
            // getSecurity results. For example, a stored mode of Mixed selects position 2, and
            // getHuayuSecurity then returns WPA-WPA2 Mixed, so the comparison in isValueChanged
            // matches.
            m_ssidMode=getSecurity();
        }
        else
        {
            Toast.makeText(this, R.string.not_connect_wifi,GlobalVar.TOAST_DURATION).show();
            Log.debug(TAG, "Not connected to device");
        }
    }
    /**
     * Runs the checks in order, and the first one that fails shows a single warning dialog and
     * returns false. A name made only of spaces counts as empty, because "   " trims to length 0.
     */
    private boolean validateUpdatedValues(String ssid, String password, String authMode) {
        if (ssid == null || ssid.isEmpty()|| ssid.trim().length() < 1) {
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.security_dialog_content1);
            builder.setNeutralButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        // The open setting needs no password, so the password checks are skipped for it.
        if (INFO_NONE.equalsIgnoreCase(authMode) || HUAYU_NONE.equalsIgnoreCase(authMode)) {
            return true;
        }
        // Both length limits are inclusive. A password exactly WIFI_SETUP_PASSWORD_MIN_LENGTH or
        // WIFI_SETUP_PASSWORD_MAX_LENGTH characters long passes.
        if (password == null || password.isEmpty()) {
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.pass_input_warning);
            builder.setNeutralButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        if (password != null &&  password.length() < GlobalVar.WIFI_SETUP_PASSWORD_MIN_LENGTH) {
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.security_dialog_content2);
            builder.setNeutralButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        if (password != null &&  password.length() > GlobalVar.WIFI_SETUP_PASSWORD_MAX_LENGTH) {
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.wifi_pass_above_limit);
            builder.setNeutralButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }
    private void saveBtnClicked()
    {
        // When no device is connected, a warning that cannot be cancelled is shown and nothing is
        // sent.
        if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
            Hojy_CustomDialog.Builder confirm_alert = new Hojy_CustomDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.security_dialog_nocontect)
                    .setNeutralButton(R.string.confirm,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            confirm_alert.create().show();
            Log.debug(TAG, "save, not connected to device");
            return;
        }

        // Two-network path: the current tab's edits are stored first so they are validated along
        // with the other tab. Checking stops at the first network that fails, and nothing is sent.
        if(CommonMethods.getDeviceManager()!=null && CommonMethods.IsInfomarkZoom() && CommonMethods.getDeviceManager().GetTotalWifiCount()>1) {
            savedWifiChangeData();
            for (int i = 0; i < GlobalVar.MAX_WIFI_COUNT; i++) {
                if (validateUpdatedValues(savedWifiDetail[i].ssid, savedWifiDetail[i].password, savedWifiDetail[i].authMode) == false) {
                    return;
                }
            }
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
            builder.setTitle(R.string.title_alert);
            builder.setMessage(R.string.wifi_change_userpass_alert);
            builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.debug(TAG, "send password request");
                    // Both networks go in one task: the first with WIFI_1 through the constructor,
                    // the second with WIFI_2 through SetWifi2.
                    SetRequest setRequest = new SetRequest(savedWifiDetail[0].ssid, savedWifiDetail[0].password, savedWifiDetail[0].authMode, WIFI_1);
                    setRequest.SetWifi2(savedWifiDetail[1].ssid, savedWifiDetail[1].password, savedWifiDetail[1].authMode, WIFI_2);
                    setRequest.execute(new Void[0]);
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else {
            // These final copies are taken when Save is pressed, so the confirm button sends the
            // values shown at that moment even if the fields are edited while the dialog is open.
            final String ssid = m_ssidEditText.getText().toString();
            final String password = m_passwordEditText.getText().toString();
            final String authMode = getSecurity();

            if (validateUpdatedValues(ssid, password, authMode) == false) {
                return;
            }
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
            builder.setTitle(R.string.title_alert);
            builder.setMessage(R.string.wifi_change_userpass_alert);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.debug(TAG, "send password request");
                    // Without the tab switch, m_selected_wifi_id is WIFI_1, so the single network
                    // is updated as network 1.
                    SetRequest setRequest = new SetRequest(ssid, password, authMode, m_selected_wifi_id);
                    setRequest.execute(new Void[0]);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    /**
     * Pushes the settings off the UI thread. The result is kept in bResult, which starts false and
     * is read in onPostExecute on the UI thread.
     */
    private class SetRequest extends AsyncTask<Void, Integer, Void> {
        String ssid, ssid2;
        String pwd, pwd2;
        String auth, auth2;
        boolean bResult;
        int wifiid,wifiid2;
        boolean bIsZoom;

        SetRequest(String ssid, String pwd, String auth,int wifiid) {
            this.ssid = ssid;
            this.pwd = pwd;
            this.auth = auth;
            this.wifiid=wifiid;
            bIsZoom=false;
        }

        /**
         * Calling this turns on the second update; without it, doInBackground updates only the
         * first network.
         */
        public void SetWifi2(String ssid2,String pwd2,String auth2,int wifiid2){
            this.ssid2= ssid2;
            this.pwd2 = pwd2;
            this.auth2 = auth2;
            this.wifiid2=wifiid2;
            bIsZoom=true;
        }
        @Override
        protected void onPreExecute() {
            // The wait dialog is shown before the background work starts, and either onPostExecute
            // or sendSuccessEvent closes or replaces it.
            super.onPreExecute();
            if(CommonMethods.IsHuayuDevice()) {
                waitDialog.show();
            }
            else
            {
                waitDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DeviceManager m_DeviceManager = CommonMethods.getDeviceManager();
            if(m_DeviceManager != null) {
                // The first network is always sent first. With no device manager nothing is sent
                // and bResult stays false.
                bResult = m_DeviceManager.UpdateWifiConfiguration(mContext,ssid,pwd,auth,wifiid);
                android.util.Log.d("sdk test", "SetWifiConfig-Wifi1 = " + bResult);
                if(bIsZoom) {
                    // bResult is combined here, so after both updates it is true only if both
                    // updates succeeded.
                    bResult = m_DeviceManager.UpdateWifiConfiguration(mContext,ssid2,pwd2,auth2,wifiid2) && bResult;
                    android.util.Log.d("sdk test", "SetWifiConfig-wifi2 = " + bResult);
                }
                // If any update failed, the method returns early and skips the power step below,
                // leaving bResult false.
                if(bResult != true) {
                    return null;
                }
            }
            // After a successful update, one device kind just waits five seconds. The other calls
            // SetDevicePower with 1, and that call's return value becomes the final result.
            if(CommonMethods.IsHuayuDevice())
            {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if(m_DeviceManager != null)
                bResult = m_DeviceManager.SetDevicePower(mContext,1);

            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if(CommonMethods.IsHuayuDevice())
                waitDialog.close();
            // On success the reboot wait message is shown and the stored login is copied to the
            // first network's new name.
            if(bResult)
            {
                sendSuccessEvent();
                updateRouterLoginDatabase(ssid);
            }
            else
            {
                if(CommonMethods.IsHuayuDevice())
                {}
                else
                {
                    // On failure the wait dialog is closed and a failure toast is shown.
                    waitDialog.close();
                    toastDisplay(R.string.device_manager_sendrequest_fail);
                }
            }
        }
    }
    private void sendSuccessEvent() {
        // The wait dialog is closed and shown again with the reboot message. The receiver also
        // calls this method when the device reports a successful change.
        waitDialog.close();
        waitDialog.show(mContext.getString(R.string.setting_wait_reboot));
        CommonMethods.sendAnalyticsEvent(this, "Wifi Setup", "Change Wifi Setup", "Change Wifi SSID name and password");
    }
    private void updateRouterLoginDatabase(String new_ssid) {
        // m_ssidText still holds the name loaded by the last updateView, which is the name from
        // before this save.
        String oldSSID = m_ssidText;
        SqliteHelper dbHelper = SqliteHelper.get(mContext);
        //copy the login stored for the old ssid to the new ssid
        SqliteHelper.LoginIdentity identity = dbHelper.findLoginIdentity(oldSSID);
        // If a login was stored under the old name, it is copied under the new one; this code does
        // not remove the old entry. If no login was stored, nothing is written.
        if(identity != null) {
            dbHelper.insertLoginIdentity(new_ssid, identity.username, identity.password);
        }
    }
    private void initReceiver() {
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                // A new SSID or MiFi status broadcast reloads the fields and baseline from the
                // device data.
                if (action.equals(GlobalVar.Action_SSID_Password) || action.equals(GlobalVar.Action_MIFI_SSID_STATUS)) {
                    updateView();
                }
                if(action.equals(GlobalVar.Action_SetSuccess)){
                    Log.debug(TAG, "change successfully");
                    sendSuccessEvent();
                }
                if(action.equals(GlobalVar.Action_SetFail)) {
                    toastDisplay(R.string.device_manager_sendrequest_fail);
                }
                if(action.equals(GlobalVar.Action_SetResetSuccess)) {
                    toastDisplay(R.string.device_manager_sendrequest_success);
                }
                if(action.equals(GlobalVar.Action_SetResetFail)) {
                    toastDisplay(R.string.device_manager_sendrequest_fail);
                }
                if (intent.getAction().equals(GlobalVar.Action_Router_Pass_Change_From_Web)) {
                    // A router password change made from the web page is handled as a failed
                    // authentication.
                    CommonMethods.AuthenticationFailed(WifiSetupActivity.this);
                }
                if (intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect)) {
                    // The wait dialog is closed before the disconnect handling so it does not stay
                    // on screen.
                    waitDialog.close();
                    Log.debug(TAG, "recv Action_Rounter_Disconnect");
                    CommonMethods.routerDisconnect(WifiSetupActivity.this,false);
                }
            }
        };
    }

    private void toastDisplay(int resID) {
            Toast.makeText(this,getResources().getString(resID), GlobalVar.TOAST_DURATION).show();
    }

    private void registerReceiver() {
        // The filter lists the actions this receiver handles. It is registered as not exported, so
        // only broadcasts sent from inside the app reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.Action_SSID_Password);
        filter.addAction(GlobalVar.Action_MIFI_SSID_STATUS);
        filter.addAction(GlobalVar.Action_SetSuccess);
        filter.addAction(GlobalVar.Action_SetFail);
        filter.addAction(GlobalVar.Action_Router_Pass_Change_From_Web);
        filter.addAction(GlobalVar.Action_Rounter_Disconnect);
        // A new receiver object is built on each registration, matching the null reset in onPause.
        initReceiver();
        ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from unregisterReceiver is caught and logged, so pausing the screen does
        // not crash it.
        try {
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
        // Registering here and unregistering in onPause means device results reach the screen only
        // while it is in the foreground.
        registerReceiver();

        CommonMethods.setAnalyticsScreenName(this, TAG);
    }
    // Blocks pasting into the password field by restoring the text and cursor from before the paste
    protected void disableEditTextCopyPaste(final PasswordEditView editText) {
        // Turning off long-click and text selection keeps the copy and paste menu from opening on
        // the field.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);

        // When the view's listener fires, the cursor index of the last change is kept, and the
        // field is set back to the text it had before that change.
        editText.addListener(new PasswordEditListener() {
            @Override
            public void onUpdate() {
                m_password_cursor_before_paste=m_password_cursor;
                editText.setText(m_password_before_paste);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The text and start index are recorded before every change, so they always
                // describe the state just before the latest edit.
                m_password_before_paste = editText.getText().toString();
                m_password_cursor=start;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // After the field is restored, the cursor is put back once at the index where the
                // change started, and -1 is stored so later edits leave the cursor alone. For
                // example, if a change started at index 2, the cursor ends at 2.
                if(m_password_cursor_before_paste >= 0)
                {
                    editText.setSelection(m_password_cursor_before_paste);
                    m_password_cursor_before_paste= -1;
                }
            }
        });

    }
    protected void setDropDownAdapter()
    {
        // The WPA sub-list is always loaded. The security list depends on whether the device
        // manager reports IsHuayuDevice, and on those devices the WPA row is hidden.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Infomark_spin_wifi_wpa, R.layout.wifisetup_spinner_item);
        adapter.setDropDownViewResource(R.layout.wifisetup_spinner_dropdown);
        m_spin_wpa.setAdapter(adapter);

        DeviceManager m_DeviceManager = CommonMethods.getDeviceManager();
        if(m_DeviceManager != null && m_DeviceManager.IsHuayuDevice()) {
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.huayu_spin_wifi_security, R.layout.wifisetup_spinner_item);
            adapter2.setDropDownViewResource(R.layout.wifisetup_spinner_dropdown);
            m_spin_security.setAdapter(adapter2);
            m_layout_wpa.setVisibility(View.GONE);
        } else {
            ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.Infomark_spin_wifi_security, R.layout.wifisetup_spinner_item);
            adapter2.setDropDownViewResource(R.layout.wifisetup_spinner_dropdown);
            m_spin_security.setAdapter(adapter2);
        }

        m_spin_security.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        // Position 0 in either security list is the open mode, so the WPA and
                        // password rows are hidden. Any other position shows them, except the WPA
                        // row on devices where IsHuayuDevice is true.
                        if (arg0.getSelectedItemPosition() == 0) {
                            m_layout_wpa.setVisibility(View.GONE);
                            m_layout_password.setVisibility(View.GONE);
                        } else {
                            m_layout_wpa.setVisibility(View.VISIBLE);
                            m_layout_password.setVisibility(View.VISIBLE);
                            DeviceManager m_DeviceManager = CommonMethods.getDeviceManager();
                            if(m_DeviceManager != null && m_DeviceManager.IsHuayuDevice()) {
                                m_layout_wpa.setVisibility(View.GONE);
                            }

                        }
                        // A change in either spinner can change the mode string, so Save is
                        // checked again.
                        isValueChanged();
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
        m_spin_wpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        isValueChanged();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
    }

    /**
     * Returns the mode string for the current spinner positions. It returns an empty string when
     * there is no device manager or the device is neither kind.
     */
    protected String getSecurity()
    {
        DeviceManager m_DeviceManager = CommonMethods.getDeviceManager();
        String security = "";

        if(m_DeviceManager != null) {
            if(m_DeviceManager.IsInfomarkDevice())
                security = getInfomarkSecurity();
            else if(m_DeviceManager.IsHuayuDevice())
                security = getHuayuSecurity();
        }

        return security;
    }

    /**
     * Mode strings exchanged with devices where IsHuayuDevice is true. Positions 0 to 4 of the
     * security spinner stand for NONE, WPA2, BOTH, WPA and WEP.
     */
    static String HUAYU_NONE = "Disabled";
    static String HUAYU_WPA = "WPA-PSK";
    static String HUAYU_WPA2 = "WPA2-PSK";
    static String HUAYU_BOTH = "WPA-WPA2 Mixed";
    /**
     * HUAYU_MIXED is accepted only when reading a mode; getHuayuSecurity returns HUAYU_BOTH for
     * that position instead.
     */
    static String HUAYU_MIXED = "Mixed";
    static String HUAYU_WEP = "WEP";

    protected void setSecurityCombo(String mode)
    {
        DeviceManager m_DeviceManager = CommonMethods.getDeviceManager();
        if(m_DeviceManager != null) {
            if(m_DeviceManager.IsInfomarkDevice())
                setInfomarkSecurityCombo(mode);
            else if(m_DeviceManager.IsHuayuDevice())
                setHuayuSecurityCombo(mode);
        }
    }

    protected void setHuayuSecurityCombo(String mode)
    {
        // Matching ignores case. An unknown mode leaves the spinner and password row as they were,
        // but the WPA row is still hidden.
        m_layout_wpa.setVisibility(View.GONE);
        if (mode.equalsIgnoreCase(HUAYU_NONE))
        {
            m_spin_security.setSelection(0);
            m_layout_password.setVisibility(View.GONE);
        }
        else if (mode.equalsIgnoreCase(HUAYU_WPA2))
        {
            m_spin_security.setSelection(1);
            m_layout_password.setVisibility(View.VISIBLE);
        }
        else if (mode.equalsIgnoreCase(HUAYU_BOTH) || mode.equalsIgnoreCase(HUAYU_MIXED))
        {
            m_spin_security.setSelection(2);
            m_layout_password.setVisibility(View.VISIBLE);
        }
        else if (mode.equalsIgnoreCase(HUAYU_WPA))
        {
            m_spin_security.setSelection(3);
            m_layout_password.setVisibility(View.VISIBLE);
        }
        else if (mode.equalsIgnoreCase(HUAYU_WEP))
        {
            m_spin_security.setSelection(4);
            m_layout_password.setVisibility(View.VISIBLE);
        }
    }
    protected String getHuayuSecurity() {
        String security="";
        // Positions outside 0 to 4 give an empty string.
        switch(m_spin_security.getSelectedItemPosition()) {
            case 0:
                security = HUAYU_NONE;
                break;
            case 1:
                security = HUAYU_WPA2;
                break;
            case 2:
                security = HUAYU_BOTH;
                break;
            case 3:
                security = HUAYU_WPA;
                break;
            case 4:
                security = HUAYU_WEP;
                break;
            default:
                break;
        }
        return security;
    }

    /**
     * Mode strings for devices where IsInfomarkDevice is true. INFO_WPAWP2 is accepted only when
     * reading a mode; the write path returns INFO_WPAWPA2.
     */
    static String INFO_NONE = "none";
    static String INFO_WPA = "wpa";
    static String INFO_WPA2 = "wpa2";
    static String INFO_WPAWPA2 = "wpawpa2";
    static String INFO_WPAWP2 = "wpawp2";

    protected void setInfomarkSecurityCombo(String mode)
    {

        // Security position 0 means open. Every WPA form uses security position 1, and the WPA
        // spinner picks the kind: 0 for wpa, 1 for wpa2, 2 for mixed. For example, "WPA2" selects
        // positions 1 and 1. An unknown mode leaves both spinners as they were.
        if (mode.equalsIgnoreCase(INFO_NONE))
        {
            m_spin_security.setSelection(0);
            m_layout_wpa.setVisibility(View.GONE);
            m_layout_password.setVisibility(View.GONE);
        }
        else if (mode.equalsIgnoreCase(INFO_WPA))
        {
            m_spin_security.setSelection(1);
            m_layout_wpa.setVisibility(View.VISIBLE);
            m_layout_password.setVisibility(View.VISIBLE);
            m_spin_wpa.setSelection(0);
        }
        else if (mode.equalsIgnoreCase(INFO_WPA2))
        {
            m_spin_security.setSelection(1);
            m_layout_wpa.setVisibility(View.VISIBLE);
            m_layout_password.setVisibility(View.VISIBLE);
            m_spin_wpa.setSelection(1);
        }
        else if (mode.equalsIgnoreCase(INFO_WPAWPA2) || mode.equalsIgnoreCase(INFO_WPAWP2))
        {
            m_spin_security.setSelection(1);
            m_layout_wpa.setVisibility(View.VISIBLE);
            m_layout_password.setVisibility(View.VISIBLE);
            m_spin_wpa.setSelection(2);
        }
    }

    /**
     * Reverses setInfomarkSecurityCombo. Any other pair of positions gives an empty string, which
     * matches no mode.
     */
    protected String getInfomarkSecurity()
    {
        if (m_spin_security.getSelectedItemPosition()==0)
        {
            return INFO_NONE;
        }
        else if (m_spin_security.getSelectedItemPosition()==1 && m_spin_wpa.getSelectedItemPosition()==0)
        {
            return INFO_WPA;
        }
        else if (m_spin_security.getSelectedItemPosition()==1 && m_spin_wpa.getSelectedItemPosition()==1)
        {
            return INFO_WPA2;
        }
        else if (m_spin_security.getSelectedItemPosition()==1 && m_spin_wpa.getSelectedItemPosition()==2)
        {
            return INFO_WPAWPA2;
        }
        else
        {
            return "";
        }
    }
    private void updateDisabledWifi(DeviceManager.WifiDetail wifiDetail){

    }
}
