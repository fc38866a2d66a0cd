/*
 * Lets the user pick which device type to set up. Tapping either 4G layout stores its type string
 * under firstTimeSelectedDeviceType. Both then go through clickHuddle4g, which saves the current
 * app version as old_version, opens WifiListActivity and finishes this screen. The other-devices
 * layout opens a WimaxDeviceDlg instead. Back must be pressed twice within two seconds to exit the
 * app. The locale and font scale are applied on create and again on every configuration change.
 */
package my.yes.devicemanager.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class SelectYesDevicesActivity extends AppCompatActivity {
    private static final String TAG = "SelectYesDevicesActivity";
    
    private Locale locale = null;
    private boolean doubleBackToExitPressedOnce = false;   
    private WimaxDeviceDlg m_wimaxDeviceDlg = null;

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set exits the whole app and clears every activity
        // in the task.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            CommonMethods.ExitApp(this);
            finishAffinity();
            Log.debug(TAG, "Backpress, exit App");
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_exit, GlobalVar.TOAST_DURATION).show();

        // The flag is cleared after 2000 ms. A press after that only shows the toast again and
        // restarts the window.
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
        
        // A copy of newConfig is passed, so adjustFontScale works on its own configuration object.
        CommonMethods.adjustFontScale(new Configuration(newConfig), this.getApplicationContext());       
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locale = CommonMethods.createLocalConfig(this);
        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.select_yes_device);
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect. These window calls exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(this.getResources().getColor(R.color.app_ytl_color));
        }
        
    }
    
    /**
     * Both 4G choices end in clickHuddle4g. Only the stored type string, huddle or zoom, tells
     * them apart.
     */
    public void onClicked(View v) {
        switch(v.getId()) {
        case R.id.layout_huddle_4g:
            Log.debug(TAG, "layout_huddle_4g");
            SharedPreferencesTool.writeStrConfig("firstTimeSelectedDeviceType", "huddle", this);
            clickHuddle4g();
            break;
        case R.id.layout_zoom_4g:
            Log.debug(TAG, "layout_zoom_4g");
            SharedPreferencesTool.writeStrConfig("firstTimeSelectedDeviceType", "zoom", this);
            clickHuddle4g();
            break;
        case R.id.layout_other_yes_devices:
            Log.debug(TAG, "layout_other_yes_devices");
            showWimaxDeviceDlg();
            break;
        }
    }
    
    private void showWimaxDeviceDlg() {
        Log.debug(TAG, "showWimaxDeviceDlg");
        m_wimaxDeviceDlg = new WimaxDeviceDlg(this);
        m_wimaxDeviceDlg.show();
    }
    
    private void clickHuddle4g() {       
        SharedPreferencesTool.writeStrConfig("old_version", String.valueOf(CommonMethods.getAppVersion(this)), this);
        Hojy_Intent.startIntentForward(this, WifiListActivity.class, true);
        // Finishing removes this screen from the back stack, so back from the Wi-Fi list does not
        // return here.
        finish();
    }
    
    private void clickZoom4g() {
        Hojy_Intent.startIntentForward(this, ZoomSetupActivity.class, true);
        finish();
    }
    
    /**
     * The dialog cannot be cancelled from outside, so only its close button dismisses it.
     */
    private void clickedOtherDevices() {
        Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(this);
        builder.setTitle(R.string.warning)
        .setMessage(R.string.other_devices_warning_message)
        .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setCancelable(false).create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is reported to analytics on every resume, not just the first one.
        CommonMethods.setAnalyticsScreenName(this, TAG);
    }
}
