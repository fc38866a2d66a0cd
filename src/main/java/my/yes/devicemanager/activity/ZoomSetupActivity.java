/*
 * Shows the zoom_steup setup screen. When its continue layout is tapped, it moves on to
 * SelectYesDevicesActivity and finishes itself. onCreate stores the locale from
 * CommonMethods.createLocalConfig so that onConfigurationChanged can reapply it, and Back must be
 * pressed twice within two seconds to exit the app.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class ZoomSetupActivity extends AppCompatActivity {

    final private static String TAG = "ZoomSetupActivity";
    private Locale locale = null;
    Context m_context = null;
    /**
     * Set by the first Back press and cleared 2000 ms later by a posted Runnable. A second press
     * while it is true exits the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    CustomWaitDialog m_waitDialog = null;


    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            CommonMethods.ExitApp(this);
            Log.debug(TAG, "Backpress, exit App");
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_exit, GlobalVar.TOAST_DURATION).show();
        // Example: Back at t=0 shows the toast. Back again at t=1.5 s exits, but at t=2.5 s the
        // flag is already false, so only the toast shows again.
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
        if(locale != null) {
            // Forces the stored app locale onto the incoming configuration so that a system change
            // does not swap the language. The font scale is then adjusted on a copy of that
            // configuration.
            newConfig.locale = locale;
            Locale.setDefault(locale);
        }

        CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.debug(TAG, "OnCreate enter");

        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);

        locale = CommonMethods.createLocalConfig(this);

        m_context = this;
        setContentView(R.layout.zoom_steup);
        m_waitDialog = new CustomWaitDialog(this);

        // Clears the same splash connect flag that loadingNewActivity resets before it opens
        // SelectYesDevicesActivity.
        CommonMethods.setAlreadyTryConnectFromSplash(false);

    }

    /**
     * Only the continue_button_layout view triggers continueButtonPressed, and clicks from any
     * other id are ignored.
     */
    public void onClicked(View v)
    {
        if(v.getId() == R.id.continue_button_layout)
            continueButtonPressed();
    }

    public void continueButtonPressed()
    {
        Log.debug(TAG, "continueButtonPressed");
        // Writing an empty old_version makes loadingNewActivity.isFirstRun treat the next launch
        // as a first run.
        SharedPreferencesTool.writeStrConfig("old_version", "", this);
        Hojy_Intent.startIntentBack(m_context, SelectYesDevicesActivity.class, true);
        ((Activity)m_context).finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
