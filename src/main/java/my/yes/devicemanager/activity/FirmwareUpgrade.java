/*
 * Shows the firmware-update notice screen, with a restart-router button and a skip link. The title
 * and description text depend on the device type. Skipping either opens the main screen directly
 * or shows a wait dialog and starts a device search, whose outcome arrives as a broadcast.
 * Restarting asks for confirmation, then an AsyncTask sets the device power off the main thread. A
 * broadcast receiver is created and registered in onResume and unregistered in onPause; it closes
 * the wait dialog and routes each result action to a toast or to another screen.
 */
package my.yes.devicemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;

public class FirmwareUpgrade extends AppCompatActivity {

    private Locale locale = null;
    Context m_context = null;
    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later, so only a second
     * press inside that window exits the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    CustomWaitDialog m_waitDialog = null;
    /**
     * Rebuilt on every onResume and set to null in onPause, so it is non-null only while the
     * activity is resumed.
     */
    private BroadcastReceiver m_receiver = null;
    private static final String TAG = "FirmwareUpgrade";

    @Override
    public void onBackPressed() {
        // For example, a press at 0 ms shows the toast and a press at 1500 ms exits; a press at
        // 2500 ms only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            CommonMethods.ExitApp(this);
            Log.debug(TAG, "Backpress, exit App");
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_exit, GlobalVar.TOAST_DURATION).show();
        new Handler().postDelayed(new Runnable() {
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
        if(locale != null)
        {
            // Reapplies the locale captured in onCreate, so a configuration change such as a
            // rotation keeps the app's language instead of the system one.
            newConfig.locale = locale;
            Locale.setDefault(locale);
        }
        // A copy is passed, so adjusting the font scale does not change the newConfig object
        // handed to super.
        CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "OnCreate enter");
        // Stored so that onConfigurationChanged can reapply the same locale later.
        locale = CommonMethods.createLocalConfig(this);
        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);

        m_context = FirmwareUpgrade.this;
        setContentView(R.layout.firmware_update);

        m_waitDialog=new CustomWaitDialog(this);

        CommonMethods.setAlreadyTryConnectFromSplash(false);
        TextView mTextView = findViewById(R.id.txt_skip);
        // Bitwise OR adds the underline while keeping the paint flags already set on the view.
        mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setUpdateTitle();

    }

    public void onClicked(View v){

        // Views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.restart_button_layout:
                Log.debug(TAG,"restart_button_layout");
                restartRouter();
                break ;
            case R.id.txt_skip:
                Log.debug(TAG, "skip_button pressed");
               skipFirmwareUpgrade();
               break ;
        }
    }

    /**
     * setting update title base don device type
     */
    private void setUpdateTitle() {
        TextView updateTittle = findViewById(R.id.txt_new_update_title);
        TextView updateDescription = findViewById(R.id.txt_new_update_description);
        DeviceManager deviceManager = CommonMethods.getDeviceManager();
        // A null device manager falls back to the huddle texts.
        if(deviceManager != null && deviceManager.IsInfomarkZoom()) {
            updateTittle.setText(R.string.firmupdate_tittle_zoom);
            updateDescription.setText(R.string.firmupdate_tittle_zoom_desc);
        } else {
            updateTittle.setText(R.string.firmupdate_tittle_huddle);
            updateDescription.setText(R.string.firmupdate_tittle_huddle_desc);
        }

    }

    /**
     * Skip firmware update
     */
    private void skipFirmwareUpgrade() {

        // Huayu devices go straight to the main screen. On all other devices the wait dialog stays
        // open until m_receiver gets one of its registered actions.
        if(CommonMethods.IsHuayuDevice())
        {
            CommonMethods.startMainActivityAndFinishCurrent(m_context);
        }
        else {
            m_waitDialog.show();

            DeviceSearchManager deviceSearchManager = new DeviceSearchManager(m_context);
            deviceSearchManager.setCommonDeviceInformation();
        }
    }

    /**
     * register with broadcast receiver
     */
    private void registerBrodcast()
    {
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction(GlobalVar.Action_Rounter_Disconnect);
        intentFilter.addAction(GlobalVar.Action_SetResetSuccess);
        intentFilter.addAction(GlobalVar.Action_SetPoweroffSuccess);
        intentFilter.addAction(GlobalVar.Action_SetResetFail);
        intentFilter.addAction(GlobalVar.Action_Device_Unrechable);
        intentFilter.addAction(GlobalVar.Action_Stat_Load_Main_Dashboard);
        intentFilter.addAction(GlobalVar.Action_Router_Identity_Fail);
        intentFilter.addAction(GlobalVar.Action_Start_WifiList_Activity);

        // Must run before registration, or a null receiver would be registered.
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to it.
        initReceiver();
        ContextCompat.registerReceiver(this, m_receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * init device manager receiver
     */
    private void initReceiver()
    {
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Runs before any action check, so any registered action ends the waiting state,
                // whether it reports success or failure.
                m_waitDialog.close();

                // The checks are separate ifs, not else-ifs, so one action can match several
                // blocks. Action_Device_Unrechable matches this block and a later one: it calls
                // routerDisconnect and also shows the unable-to-connect toast.
                if(action.equals(GlobalVar.Action_Rounter_Disconnect) || action.equals(GlobalVar.Action_Device_Unrechable)
                        || action.equals(GlobalVar.Action_Start_WifiList_Activity))
                {
                    Log.debug(TAG, "recv Action_Rounter_Disconnect");
                    CommonMethods.routerDisconnect(FirmwareUpgrade.this, false);
                }

                if (action.equals(GlobalVar.Action_SetResetSuccess))
                {
                    Toast.makeText(m_context, R.string.device_manager_restart_success, GlobalVar.TOAST_DURATION).show();
                    Log.debug(TAG, "device about to restart please wait");
                }

                if (action.equals(GlobalVar.Action_SetPoweroffSuccess))
                {
                    Toast.makeText(m_context, R.string.device_manager_poweroff_success, GlobalVar.TOAST_DURATION).show();
                    Log.debug(TAG, "Device about to turnoff please wait");
                }

                if (action.equals(GlobalVar.Action_SetResetFail) || action.equals(GlobalVar.Action_SetPoweroffFail))
                {
                    Toast.makeText(m_context,R.string.device_manager_sendrequest_fail, GlobalVar.TOAST_DURATION).show();
                    Log.debug(TAG, "setting failed please try later");
                }

                if(action.equals(GlobalVar.Action_Device_Unrechable))
                {
                    Log.debug(TAG, "Action_Device_Unrechable or Action_Start_WifiList_Activity");
                    Toast.makeText(m_context,R.string.unable_to_connect_device, GlobalVar.TOAST_DURATION).show();

                }

                if(action.equals(GlobalVar.Action_Stat_Load_Main_Dashboard))
                {
                    CommonMethods.startMainActivityAndFinishCurrent(m_context);
                }

                if(action.equals(GlobalVar.Action_Router_Identity_Fail))
                {
                    CommonMethods.startRouterLoginActivity(m_context);
                }


            }
        };

    }

    /**
     * restart router
     */
    private void restartRouter() {


        // Both flags must be true for the confirmation dialog to appear; otherwise only a
        // not-connected toast is shown.
        if(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
        {
            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(m_context);
            builder.setTitle(R.string.device_manager_reboot);
            builder.setMessage(R.string.device_manager_reboot_content);
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.confirm,new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    // The wait dialog stays open until m_receiver gets a broadcast, such as the
                    // reset-fail action sent by SetPowerRequest.
                    m_waitDialog.show(m_context.getString(R.string.wait_reboot));

                    SetPowerRequest task=new SetPowerRequest(1); //int restartPower = 1
                    task.execute();

                    Log.debug(TAG, "send request to restart device");

                }
            });
            // Not cancelable, so the user must choose either cancel or confirm.
            builder.setCancelable(false);
            builder.create().show();
        }
        else
        {
            Toast.makeText(m_context, R.string.not_connect_wifi, GlobalVar.TOAST_DURATION).show();
            Log.debug(TAG, "Restart not connected to device");
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged. Setting the field to null lets the next onResume register a fresh receiver.
        try {
            if(m_receiver != null) {
                unregisterReceiver(m_receiver);
                m_receiver = null;
            }
        } catch (Exception e) {
            Log.debug(TAG,"unregisterReceiver failed, catch exception");
        }
        
    }

    @Override
    protected void onResume() {

        super.onResume();
        CommonMethods.setAnalyticsScreenName(this,TAG);
        // The receiver is registered before the connection check. If that check sends the user to
        // the Wi-Fi list and finishes, the later onPause still unregisters it.
        registerBrodcast();

        //check if mifi connected or not
        boolean isWifiConnecte=CommonMethods.isMiFiConnected();
        if(!isWifiConnecte)
        {
            Hojy_Intent.startIntentBack(m_context,WifiListActivity.class,true);
            finish();
        }
    }

    /**
     * Calls SetDevicePower on a background thread and reports failure on the main thread as a
     * broadcast; success is left to other broadcasts.
     */
    private class SetPowerRequest extends AsyncTask<Void, Integer, Void> {

        /**
         * Stays false when getDeviceManager returns null, so that case is reported the same way as
         * a failed request.
         */
        boolean bResult;
        int power;

        SetPowerRequest(int power) {
            this.power = power;
        }
        @Override
        protected Void doInBackground(Void... params) {

            DeviceManager deviceManager = CommonMethods.getDeviceManager();
            if(deviceManager != null) {
                bResult = deviceManager.SetDevicePower(m_context,power);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            if(!bResult)
            {
                // m_receiver handles this broadcast only while it is registered, between onResume
                // and onPause. It then closes the wait dialog and shows the send-request-failed
                // toast.
                m_context.sendBroadcast(new Intent(GlobalVar.Action_SetResetFail));
            }
        }

    }

}
