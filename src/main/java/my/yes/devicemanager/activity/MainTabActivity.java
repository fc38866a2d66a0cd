/*
 * Runs the main tabbed screen: a ViewPager with a home page, an optional history page and a
 * settings page, bound to a TabLayout whose icons and label colours switch between active and
 * inactive forms as tabs change. onCreate builds the pages only when
 * CommonMethods.getDeviceManager() is non-null; otherwise it broadcasts the router-disconnect
 * action and stops. While resumed, four or five java.util.Timer polls call manager singletons for
 * battery, SIM, connected/blocked device, history and SMS data. onPause cancels the timers and
 * unregisters the in-app receiver, and onResume creates both again. The receiver flags SIM
 * warnings on the settings icon, closes a first-load wait dialog, and handles reconnection and
 * disconnection.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.HomeDataManager;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.middleControl.SmsManager;
import my.yes.devicemanager.myreceiver.NetworkStateChangedReceiver;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.GetDetectInfo;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class MainTabActivity extends AppCompatActivity {
    private final static String TAG = "MainTabActivity";
    /**
     * Static reference to the most recently created instance, set in onCreate; getMainTabContext
     * and recreateOnLangChange read it from static code, and it is also the context used here for
     * receivers, dialogs and preference reads.
     */
    public static Context m_context = null;
    private Toolbar m_toolbar = null;
    private TabLayout m_tabLayout = null;
    private ViewPager m_viewPager = null;
    private HomeFragment m_homeFragment = null;
    private SettingsFragment m_settingsFragment = null;
    private HistoryFragment m_historyFragment = null;
    private BroadcastReceiver mMainTabReceiver = null;
    /**
     * Locale built by CommonMethods.createLocalConfig in onCreate; onConfigurationChanged forces
     * it back onto each new configuration so a system change does not replace the app's language.
     */
    private Locale m_locale = null;
    private NewBlackListManager m_BlackManager = null;

    private Timer m_timer_onlineDevice = null;
    private TimerTask m_timerTask_onlineDevice = null;
    private Timer m_timer_history = null;
    private TimerTask m_timerTask_history = null;
    /**
     * Static so pauseBlackListTimer can be called without an instance; when true the online-device
     * and history tasks still fire but skip their requests, while battery, SIM and SMS polls
     * ignore it.
     */
    private static boolean m_pause_blacklist_timer = false;

    private Timer m_timer_battery = null;
    private TimerTask m_timerTask_battery = null;
    private Timer m_timer_sim_info = null;
    private TimerTask m_timerTask_sim_info = null;
    private GetDetectInfo m_detectInfo = null;

    /**
     * Set by the first back press on the home tab and cleared 2000 ms later; a second press inside
     * that window exits the app.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Wait dialog for first load and Wi-Fi reconnection; closeCustomWaitDialog sets it to null
     * after closing, so later reconnect broadcasts in this instance find it null and show nothing.
     */
    private CustomWaitDialog m_customWait = null;

    private HomeDataManager m_homeDataManager = null;

    // Add loading flag for loading tabfirst time
    boolean m_loadTabFirstTime = false;

    /**
     * setupTabIcons sets this to 1 when the history page is left out and 2 otherwise; the tab
     * listeners and updateSettingIcon use it to find the tab that carries the settings icons.
     */
    int settingtab_index = 2; // default is 2, if Router support history then it is 2, otherwise it is 1

    /**
     * SSID read in onCreate on a fresh start only; onResume passes it to
     * checkIsWifiChangedInBetween. After a recreate with saved state it stays null.
     */
    private String m_init_wifiname = null;
    // Sms timer
    Timer m_timer_sms = null;
    TimerTask m_timerTask_sms = null;

    SmsManager m_smsManager = null;

    /**
     * Registered in onCreate for connectivity and airplane-mode changes and unregistered only in
     * onDestroy, so unlike mMainTabReceiver it stays registered while the activity is paused.
     */
    private NetworkStateChangedReceiver mNetworkReceiver = null;

    /**
     * Inactive icons indexed by page kind: 0 home, 1 history, 2 settings. Index 2 is the settings
     * icon even when settings sits at position 1, which is why the listeners compare the position
     * with settingtab_index instead of indexing by position.
     */
    private int[] tabIcons = {
            R.drawable.home,
            R.drawable.history,
            R.drawable.settings
    };

    /**
     * Active counterparts of tabIcons, with the same index meaning.
     */
    private int[] tabIcons_active = {
            R.drawable.home_active,
            R.drawable.history_active,
            R.drawable.settings_active
    };

    /**
     * Back on any tab but the first returns to the first tab. On the first tab, the first press
     * shows a toast and arms doubleBackToExitPressedOnce for 2000 ms; a second press within that
     * time calls CommonMethods.ExitApp. For example, presses at 0 ms and 1500 ms exit, while
     * presses at 0 ms and 2500 ms only show the toast twice.
     */
    @Override
    public void onBackPressed() {
        //if the current tab is not the tab1 select the tab1 when hit backpressed
        if(m_viewPager.getCurrentItem() != 0){
            m_viewPager.setCurrentItem(0);
        } else {
            if (doubleBackToExitPressedOnce) {
                CommonMethods.ExitApp(m_context);
                Log.debug(TAG, "Backpress, exit App");
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_exit, GlobalVar.TOAST_DURATION).show();

            // Handler is bound to the UI thread's looper, so the reset runs on the same thread
            // that reads the flag in onBackPressed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Reapplies the stored locale to the incoming configuration and as the JVM default, then hands
     * adjustFontScale a copy rather than newConfig itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(m_locale != null){
            newConfig.locale = m_locale;
            Locale.setDefault(m_locale);
        }
        CommonMethods.adjustFontScale(new Configuration(newConfig), this.getApplicationContext());
    }

    /**
     * Font scale and locale are applied before setContentView so the layout inflates with them,
     * and m_context is assigned before the wait dialog and preference read that use it. The in-app
     * receiver is registered before setupViewPager, so the disconnect broadcast that
     * setupViewPager may send can reach this activity's own receiver. On that early return, tabs,
     * listeners, managers and the network receiver are never set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "OnCreate");
        CommonMethods.adjustFontScale(this.getResources().getConfiguration(), this);
        this.m_locale = CommonMethods.createLocalConfig(this);
        setContentView(R.layout.activity_icon_tabs);
        m_context = this;

        m_customWait = new CustomWaitDialog(m_context);
        // The flag is stored as a string; Boolean.valueOf gives true only for "true" ignoring
        // case, so any other value, including null, reads as false and no wait dialog is shown.
        m_loadTabFirstTime = Boolean.valueOf(SharedPreferencesTool.readStrConfig("load_main_tab_first_time", m_context));
        // LoadWaitDialog only shows the dialog from onPreExecute, which runs on this UI thread
        // during execute; its background step does nothing.
        new LoadWaitDialog().execute();


        this.m_tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.m_viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Toolbar becomes the action bar with home, title and logo display turned off.
        setSupportActionBar(m_toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        registerBrodcast();

        // When false, a disconnect broadcast has already been sent and the rest of setup is
        // skipped.
        if(setupViewPager(this.m_viewPager) == false){
            return;
        }

        // setupWithViewPager creates one tab per adapter page, so setupTabIcons must run after it
        // to find the tabs it decorates.
        this.m_tabLayout.setupWithViewPager(this.m_viewPager);
        setupTabIcons();

        // Manager singletons fetched through get(this); the blacklist manager is used later by the
        // reconnect path and the SMS manager by the SMS timer task.
        this.m_BlackManager = NewBlackListManager.get(this);
        this.m_homeDataManager = HomeDataManager.get(this);
        this.m_smsManager = SmsManager.get(this);
        // Settings tab starts unselected and without a SIM warning; the tab listeners and
        // updateSettingIcon read these two flags to choose among the four settings icons.
        CommonMethods.setIsSettingTabEnabled(false);
        CommonMethods.setSimWarningStatus(false);

        // Selected tabs get dark blue text and their active icon, unselected ones grey text and
        // the plain icon. For the settings tab the listener also records selection in
        // CommonMethods and, when a SIM warning is flagged, swaps in the matching alert icon, so
        // the warning survives tab switches.
        this.m_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.debug(TAG, "OnTabSelected");
                TabLayout.Tab tab_selected = null;

                // Custom view set on each tab in setupTabIcons; its text1 view is the label
                // recoloured here.
                View view = tab.getCustomView();
                TextView txt_value = view.findViewById(android.R.id.text1);
                txt_value.setTextColor(ContextCompat.getColor(m_context, R.color.dark_blue_text_color));

                tab_selected = m_tabLayout.getTabAt(tab.getPosition());
                if (tab_selected != null) {
                    // Example: with history hidden, settings is at position 1, so 1 ==
                    // settingtab_index picks tabIcons_active[2] rather than the history icon at
                    // index 1.
                    tab_selected.setIcon(tab.getPosition() == settingtab_index ? tabIcons_active[2] : tabIcons_active[tab.getPosition()]);
                }

                if(tab.getPosition() == settingtab_index){
                    CommonMethods.setIsSettingTabEnabled(true);
                    // Runs after the active icon was set above, so the alert icon wins when both
                    // apply.
                    if(CommonMethods.getSimWarningStatus() == true){
                        TabLayout.Tab tab_settings = m_tabLayout.getTabAt(settingtab_index);
                        if(tab_settings != null){
                            tab_settings.setIcon(R.drawable.settings_alert_active);
                        }
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.debug(TAG, "OnTabUnslected");
                TabLayout.Tab tab_selected = null;

                View view = tab.getCustomView();
                TextView txt_value = view.findViewById(android.R.id.text1);
                txt_value.setTextColor(ContextCompat.getColor(m_context, R.color.app_light_grey_color));

                tab_selected = m_tabLayout.getTabAt(tab.getPosition());
                if (tab_selected != null) {
                    tab_selected.setIcon(tab.getPosition() == settingtab_index ? tabIcons[2] : tabIcons[tab.getPosition()]);
                }
                // Mirror of the selection case: clears the settings-selected flag and restores the
                // inactive alert icon when a warning is flagged.
                if(tab.getPosition() == settingtab_index){
                    CommonMethods.setIsSettingTabEnabled(false);
                    if(CommonMethods.getSimWarningStatus() == true){
                        TabLayout.Tab tab_settings = m_tabLayout.getTabAt(settingtab_index);
                        if(tab_settings != null){
                            tab_settings.setIcon(R.drawable.settings_alert);
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Set device connection status;
        CommonMethods.AppConnectedToDevice(true);
        CommonMethods.setAlreadyTryConnectFromSplash(false);

        CommonMethods.storeAppLogInTime();

        // Register Network Change Recevier
        RegisterNetworkReceiver();
        // Only read on a fresh start; after a recreate with saved state the field stays null and
        // onResume passes null to checkIsWifiChangedInBetween.
        if (savedInstanceState == null) {
            m_init_wifiname = IsYesMifiMAC.getWiFiSSID(m_context);
        }
        // Window.setStatusBarColor exists from API 21, so older versions keep the theme's status
        // bar.
        if(Build.VERSION.SDK_INT >= 21){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
        }
    }

    /**
     * Registers NetworkStateChangedReceiver for CONNECTIVITY_ACTION and airplane-mode changes on
     * m_context, which is this activity; onDestroy unregisters it.
     */
    private void RegisterNetworkReceiver(){
        mNetworkReceiver = new NetworkStateChangedReceiver();
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        m_context.registerReceiver(mNetworkReceiver, networkFilter);
    }

    //Dynamic check if hide history for zoom
    private boolean hideHistoryForZoom(){
        // History is hidden only when both the CommonMethods zoom check and the
        // GlobalVar.HIDE_HISTORY_TAB_FOR_ZOOM switch are true; it is evaluated on each call, so
        // the history timer task re-checks it on every tick.
        if(CommonMethods.IsInfomarkZoom() && GlobalVar.HIDE_HISTORY_TAB_FOR_ZOOM){
            return true;
        }
        return false;
    }

    /**
     * Labels the tabs created by setupWithViewPager and sets settingtab_index. The
     * history-or-settings test repeats the one in setupViewPager, and the two must stay in step or
     * the labels will not match the pages. Each tab then gets the main_tab_image custom view, and
     * the home label is coloured dark blue here because the selection listener is only added
     * afterwards.
     */
    private void setupTabIcons() {
        Log.debug(TAG, "setupTabIcons");
        TabLayout tab_layout = this.m_tabLayout;
        if(tab_layout == null){
            Log.debug(TAG, "tab_layout is null");
            return;
        }
        TabLayout.Tab tab0 = tab_layout.getTabAt(0);
        TabLayout.Tab tab1 = tab_layout.getTabAt(1);
        TabLayout.Tab tab2 = tab_layout.getTabAt(2);
        if(tab0 != null){
            tab0.setIcon(R.drawable.home_active);
            tab0.setText(R.string.home_tab);
        }
        // A null device manager would fall to the else branch, but setupViewPager has already
        // returned false in that case, so onCreate never reaches this call.
        if(CommonMethods.getDeviceManager() != null && (CommonMethods.getDeviceManager().IsHistorySupport() == false || hideHistoryForZoom())){
            if(tab1 != null){
                tab1.setIcon(this.tabIcons[2]);
                tab1.setText(R.string.settings_tab);
                settingtab_index = 1;
            }
        }
        else{
            if(tab1 != null){
                tab1.setIcon(this.tabIcons[1]);
                tab1.setText(R.string.history_tab);
            }
            if(tab2 != null){
                tab2.setIcon(this.tabIcons[2]);
                tab2.setText(R.string.settings_tab);
            }
            settingtab_index = 2;
        }

        // The tab listeners look up android.R.id.text1 inside this custom view, so the layout must
        // contain a TextView with that id.
        for(int i=0; i<tab_layout.getTabCount(); i++) {
            TabLayout.Tab tab = tab_layout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.main_tab_image);
            }
        }
        if(tab0 != null) {
            View view = tab0.getCustomView();
            TextView txt_value = view.findViewById(android.R.id.text1);
            txt_value.setTextColor(ContextCompat.getColor(m_context, R.color.dark_blue_text_color));
        }
    }

    /*
        @return : status to control onCreate();
     */
    private boolean setupViewPager(ViewPager viewPager) {
        Log.debug(TAG, "setupViewPager");
        // A null device manager is treated as a lost connection: the disconnect action is
        // broadcast and false tells onCreate to stop.
        if(CommonMethods.getDeviceManager() == null){
            Log.debug(TAG, "Device manager is null, looks device disconnected");
            Intent intent = new Intent(GlobalVar.Action_Rounter_Disconnect);
            m_context.sendBroadcast(intent);
            return false;
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        this.m_homeFragment = new HomeFragment();
        adapter.addFrag(this.m_homeFragment, getString(R.string.home_tab));
        // Pages are added in display order: home, then either settings alone when history is
        // unsupported or hidden, or history then settings, giving two or three pages.
        if(CommonMethods.getDeviceManager() != null && (CommonMethods.getDeviceManager().IsHistorySupport() == false || hideHistoryForZoom())){
            this.m_settingsFragment = new SettingsFragment();
            adapter.addFrag(this.m_settingsFragment, getString(R.string.settings_tab));
        }else{
            this.m_historyFragment = new HistoryFragment();
            this.m_settingsFragment = new SettingsFragment();
            adapter.addFrag(this.m_historyFragment, getString(R.string.history_tab));
            adapter.addFrag(this.m_settingsFragment, getString(R.string.settings_tab));
        }

        viewPager.setAdapter(adapter);
        return true;
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only by addFrag, so index i in one
     * matches index i in the other; getItem and getPageTitle throw IndexOutOfBoundsException for
     * positions at or past getCount.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Builds the filter for the seven in-app actions and registers mMainTabReceiver as not
     * exported, so broadcasts sent by other apps do not reach it. Called from onCreate and again
     * from onResume whenever onPause has cleared the receiver.
     */
    private void registerBrodcast() {
        Log.debug(TAG, "registerBoradcast");
        IntentFilter infilter = new IntentFilter();
        infilter.addAction(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING);
        infilter.addAction(GlobalVar.Action_TAB_ICON_SIM_CARD);
        infilter.addAction(GlobalVar.Action_Get_Blacklist_Success);
        infilter.addAction(GlobalVar.Action_Update_Connected_Device_List_UI);
        infilter.addAction(GlobalVar.Action_Router_Pass_Change_From_Web);
        infilter.addAction(GlobalVar.Action_re_connecting_wifi);
        infilter.addAction(GlobalVar.Action_Rounter_Disconnect);
        initReceiver();
        if(mMainTabReceiver != null){
            ContextCompat.registerReceiver(this, mMainTabReceiver, infilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Creates the receiver without registering it; its branches run on the main thread. SIM
     * actions switch the settings icon between alert and plain, the device-list update closes the
     * wait dialog after 3000 ms on a first load, a web password change calls AuthenticationFailed,
     * a reconnect starts a delayed recheck, and a disconnect closes the dialog and calls
     * routerDisconnect. The blacklist action is only logged.
     */
    private void initReceiver() {
        mMainTabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                if(intent.getAction().equals(GlobalVar.Action_TAB_ICON_SIM_CARD)){
                    Log.debug(TAG, "recv Action_TAB_ICON_SIM_CARD");
                    updateSettingIcon(false);
                }else
                if(intent.getAction().equals(GlobalVar.Action_TAB_ICON_SIM_CARD_WARNING)){
                    Log.debug(TAG, "recv Action_TAB_ICON_SIM_CARD_WARNING");
                    updateSettingIcon(true);
                }else
                if(intent.getAction().equals(GlobalVar.Action_Get_Blacklist_Success)){
                    Log.debug(TAG, "recv Action_Get_Blacklist_Success");
                }else
                if(intent.getAction().equals(GlobalVar.Action_Update_Connected_Device_List_UI)){
                    Log.debug(TAG, "recv Action_Update_Connected_Device_List_UI");

                    // Only the first device-list update after a first load, or after a reconnect
                    // sets the flag again, acts; clearing the flag at once makes later updates
                    // inside the 3000 ms delay do nothing. The stored value becomes "false", so
                    // the next onCreate reads false and shows no dialog.
                    if(m_loadTabFirstTime){
                        // first load
                        m_loadTabFirstTime = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                closeCustomWaitDialog();
                                SharedPreferencesTool.writeStrConfig("load_main_tab_first_time", String.valueOf(false), m_context);
                                CommonMethods.sendDeviceInfo(MainTabActivity.this, MainTabActivity.this);
                            }
                        }, 3000);
                    }


                }else
                if(intent.getAction().equals(GlobalVar.Action_Router_Pass_Change_From_Web)){
                    CommonMethods.AuthenticationFailed(MainTabActivity.this);
                }else
                if(intent.getAction().equals(GlobalVar.Action_re_connecting_wifi)){
                    Log.debug(TAG, "recv Action_re_connecting_wifi");
                    Log.debug(TAG, "recv reconnect wifi, Wait show");
                    if(m_customWait != null){
                        m_customWait.show();
                    }

                    // After 3000 ms a new thread checks the connection off the UI thread.
                    // m_loadTabFirstTime is set to true so the next device-list update closes the
                    // dialog; when not connected the dialog is closed right away instead.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            new Thread() {
                                public void run() {
                                    m_loadTabFirstTime = true;

                                    boolean is_connected = CommonMethods.isMiFiConnected();
                                    if(is_connected == false){
                                        Log.debug(TAG, "recv reconnect wifi, Wait close");
                                        closeCustomWaitDialog();

                                    }else{
                                        // When connected, the home update broadcast and the home
                                        // data and full blacklist requests are issued from this
                                        // worker thread.
                                        Hojy_Intent.sendBroadcast(context, "update_home");
                                        HomeDataManager.get(MainTabActivity.this).getHomeData();

                                        m_BlackManager.GetAll();
                                    }

                                }
                            }.start();
                        }
                    }, 3000);
                }else
                if(intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect)){
                    Log.debug(TAG, "recv Action_Rounter_Disconnect");
                    closeCustomWaitDialog();
                    CommonMethods.routerDisconnect(MainTabActivity.this, true);
                }
            }
        };
    }

    /**
     * After a successful close the field is null, so later calls do nothing; if close throws, the
     * exception is logged and the field keeps its value.
     */
    public void closeCustomWaitDialog(){
        try{
            if(m_customWait != null){
                m_customWait.close();  //exit wait dialog
                m_customWait = null;
            }
        }catch (Exception e){
            Log.debug(TAG, "close customdialog failed, catch exception");
        }
    }

    /**
     * Picks one of four settings icons from two flags: need_warning chooses alert or plain, and
     * CommonMethods.isSettingTabEnabled, kept by the tab listener, chooses active or inactive. For
     * example, a warning while the home tab is showing gives settings_alert; the same warning
     * while settings is selected gives settings_alert_active.
     */
    public void updateSettingIcon(boolean need_warning){
        TabLayout tab_layout = this.m_tabLayout;
        if(tab_layout == null){
            Log.debug(TAG, "tab_layout is null");
            return;
        }

        TabLayout.Tab tab_settings = tab_layout.getTabAt(settingtab_index);
        if(need_warning == true){
            if(tab_settings != null){
                if(CommonMethods.isSettingTabEnabled()){
                    tab_settings.setIcon(R.drawable.settings_alert_active);
                }else{
                    tab_settings.setIcon(R.drawable.settings_alert);
                }
            }
        }else{
            if(tab_settings != null){
                if(CommonMethods.isSettingTabEnabled()){
                    tab_settings.setIcon(R.drawable.settings_active);
                }else{
                    tab_settings.setIcon(R.drawable.settings);
                }
            }
        }
    }

    /**
     * Returns the static context of the latest created instance, or null before any onCreate has
     * run.
     */
    public static Context getMainTabContext(){
        return m_context;
    }

    /**
     * Sets the static pause flag read by the online-device and history tasks on each tick; the
     * timers themselves keep running while paused.
     */
    public static void pauseBlackListTimer(boolean pause){
        m_pause_blacklist_timer = pause;
    }

    /**
     * Casts the static context to Activity and recreates it, so an instance must have run onCreate
     * first; with m_context null the call throws NullPointerException.
     */
    public static void recreateOnLangChange(){
        ((Activity) m_context).recreate();
    }

    /**
     * Only creates a new Timer and task; onResume schedules them. Each tick runs on the Timer's
     * own background thread and requests the connected and blocked device list unless paused.
     */
    private void initOnlineDeviceListTimer(){
        Log.debug(TAG, "initOnlineDeviceListTimer");

        this.m_timer_onlineDevice = new Timer();

        this.m_timerTask_onlineDevice = new TimerTask() {

            @Override

            public void run() {
                if(m_pause_blacklist_timer == false) {
                    // get now the connected and blocked device list
                    NewBlackListManager.get(MainTabActivity.this).GetConnectedAndBlocklist();
                }
            }
        };
    }

    /**
     * Same shape as the online-device timer, but each tick also skips the request while
     * hideHistoryForZoom returns true.
     */
    private void initHistoryListTimer(){
        Log.debug(TAG, "initHistoryListTimer");

        this.m_timer_history = new Timer();

        this.m_timerTask_history = new TimerTask() {
            @Override
            public void run() {
                if(m_pause_blacklist_timer == false) {
                    // get now the history device list
                    if(hideHistoryForZoom()){
                        return; // Infomark Zoom, hide history list
                    }
                    NewBlackListManager.get(MainTabActivity.this).GetHistoryListOnly();
                }
            }
        };
    }

    /**
     * Battery and SIM tasks poll through HomeDataManager with no pause check.
     */
    private void initGetBatteryInfoTimer(){
        Log.debug(TAG, "initGetBatteryInfoTimer");

        this.m_timer_battery = new Timer();

        this.m_timerTask_battery = new TimerTask() {

            @Override
            public void run() {
                HomeDataManager.get(MainTabActivity.this).getBatteryStat();
            }
        };
    }

    private void initGetSimInfoTimer(){
        Log.debug(TAG, "initGetSimInfoTimer");

        this.m_timer_sim_info = new Timer();

        this.m_timerTask_sim_info = new TimerTask() {

            @Override
            public void run() {
                HomeDataManager.get(MainTabActivity.this).getSIMStat();
            }
        };
    }

    /**
     * Creates the timer and task only when the CommonMethods SMS device check is true, otherwise
     * both stay null; onResume tests the same check together with GlobalVar.SHOW_SMS_NOTIFICATION
     * before scheduling.
     */
    private void initSmsTimer(){
        Log.debug(TAG, "initSmsTimer");
        if(CommonMethods.IsInfomarkHuddle()){
            this.m_timer_sms = new Timer();
            this.m_timerTask_sms = new TimerTask() {

                @Override
                public void run() {
                    m_smsManager.GetAllMessageList();
                }
            };
        }
    }

    /**
     * Cancels each Timer, which discards its scheduled tasks and ends its thread once any running
     * task finishes, then cancels each task and nulls both fields. A cancelled java.util.Timer and
     * an already scheduled TimerTask cannot be scheduled again, which is why onResume builds new
     * ones each time.
     */
    private void closeTimer(){
        Log.debug(TAG, "closetimer");

        if(this.m_timer_onlineDevice != null){
            this.m_timer_onlineDevice.cancel();
            this.m_timer_onlineDevice = null;
        }

        if(this.m_timerTask_onlineDevice != null){
            this.m_timerTask_onlineDevice.cancel();
            this.m_timerTask_onlineDevice = null;
        }

        if(this.m_timer_history != null){
            this.m_timer_history.cancel();
            this.m_timer_history = null;
        }

        if(this.m_timerTask_history != null){
            this.m_timerTask_history.cancel();
            this.m_timerTask_history = null;
        }

        if(this.m_timer_battery != null){
            this.m_timer_battery.cancel();
            this.m_timer_battery = null;
        }

        if(this.m_timerTask_battery != null){
            this.m_timerTask_battery.cancel();
            this.m_timerTask_battery = null;
        }

        if(this.m_timer_sim_info != null){
            this.m_timer_sim_info.cancel();
            this.m_timer_sim_info = null;
        }

        if(this.m_timerTask_sim_info != null){
            this.m_timerTask_sim_info.cancel();
            this.m_timerTask_sim_info = null;
        }

        // SMS fields are cleared only under the same device check that created them.
        if(CommonMethods.IsInfomarkHuddle()) {
            if (this.m_timer_sms != null) {
                this.m_timer_sms.cancel();
                this.m_timer_sms = null;
            }

            if (this.m_timerTask_sms != null) {
                this.m_timerTask_sms.cancel();
                this.m_timerTask_sms = null;
            }
        }
    }

    /**
     * Builds and schedules fresh timers on every resume, paired with closeTimer in onPause. Delays
     * and periods are in milliseconds; periods come from CommonMethods per data type, and first
     * runs are staggered at 30, 30, 300, 3000 and 2000 ms. It then fetches device and network
     * info, re-registers the receiver if onPause removed it, publishes itself through
     * setMainTabContext and checks whether the Wi-Fi network changed since onCreate.
     */
    public void onResume(){
        super.onResume();
        CommonMethods.adjustFontScale(this.getResources().getConfiguration(), this);
        //동작하는 timer부분을 다시 불러준다.

        initGetBatteryInfoTimer();
        // Timer.schedule throws IllegalArgumentException for a period of zero or less, so each
        // period getter must return a positive value.
        this.m_timer_battery.schedule(m_timerTask_battery, 30, CommonMethods.GetBatteryStatusRequestTimer(m_context));

        initGetSimInfoTimer();
        this.m_timer_sim_info.schedule(m_timerTask_sim_info, 30, CommonMethods.GetSimStatusRequestTimer(m_context));

        initOnlineDeviceListTimer();
        this.m_timer_onlineDevice.schedule(m_timerTask_onlineDevice, 300, CommonMethods.GetOnlineListRequestTimer(m_context));

        initHistoryListTimer();
        this.m_timer_history.schedule(m_timerTask_history, 3000, CommonMethods.GetHistoryListRequestTimer(m_context));

        if(CommonMethods.IsInfomarkHuddle() && GlobalVar.SHOW_SMS_NOTIFICATION) {
            initSmsTimer();
            this.m_timer_sms.schedule(m_timerTask_sms, 2000, CommonMethods.GetSMSListRequestTimer(m_context));
        }

        collectDeviceInfo();

        //if on resume reregister this brodcast
        if(this.mMainTabReceiver == null){
            registerBrodcast();
        }
        CommonMethods.setMainTabContext(MainTabActivity.this);

        // A changed network is treated as a disconnect through the same broadcast the receiver
        // handles; otherwise the connection is rechecked and the current SSID stored.
        if (CommonMethods.checkIsWifiChangedInBetween(MainTabActivity.this, m_init_wifiname)) {
            Log.debug(TAG, "onResume, wifi changed in Between");
            Intent intent = new Intent(GlobalVar.Action_Rounter_Disconnect);
            sendBroadcast(intent);
        } else {
            Log.debug(TAG, "MainTabActivity, reCheckMifiConnection");
            CommonMethods.reCheckMifiConnection(m_context);
            CommonMethods.setWifiSSIDName(m_context);
        }
    }

    /**
     * Stops all polling and unregisters the in-app receiver, nulling it so onResume registers a
     * new one; broadcasts sent while paused are not seen here. An unregister failure, such as
     * IllegalArgumentException for a receiver that is not registered, is logged and ignored.
     */
    public void onPause(){
        super.onPause();
        Log.debug(TAG, "onPause");
        closeTimer();
        Log.debug(TAG, "onPuase, Wait close");

        try {
            if(mMainTabReceiver != null) {
                unregisterReceiver(mMainTabReceiver);
                mMainTabReceiver = null;
            }
        }catch (Exception e){
            Log.debug(TAG, "unregisterReceiver failed, catch exception");
        }

    }

    /**
     * Clears the context published to CommonMethods and unregisters the network receiver before
     * the superclass call.
     */
    @Override
    protected void onDestroy() {
        Log.debug(TAG, "onDestory");
        CommonMethods.setMainTabContext(null);
        if (mNetworkReceiver != null) {
            m_context.unregisterReceiver(mNetworkReceiver);
        }
        super.onDestroy();
    }

    /**
     * AsyncTask used only for onPreExecute, which runs on the calling UI thread during execute and
     * shows the dialog when m_loadTabFirstTime was read as true. doInBackground returns at once
     * and there is no onPostExecute, so closing is left to the device-list update, reconnect and
     * disconnect paths.
     */
    private class LoadWaitDialog extends AsyncTask<Void, Integer, Void> {

        LoadWaitDialog() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_loadTabFirstTime == true){
                if(m_customWait != null){
                    m_customWait.show();
                }
            }

            Log.debug(TAG, "LoadWaitDialog, Wait show");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
    }

    /**
     * After 500 ms on the main handler, starts a new thread so the device and network info request
     * runs off the UI thread; each resume starts one such thread.
     */
    private void collectDeviceInfo(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                new Thread() {
                    public void run() {
                        HomeDataManager.get(MainTabActivity.this).getDeviceAndNetInfo();
                    }
                }.start();
            }
        }, 500L);
    }
}
