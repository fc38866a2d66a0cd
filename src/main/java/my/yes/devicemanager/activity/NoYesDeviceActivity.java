/*
 * Shows the yes_device_not_found layout with the locale from CommonMethods.createLocalConfig and
 * an adjusted font scale applied. Pressing the toolbar home item closes it with a slide animation.
 * The saved locale is forced back onto every configuration change.
 */
package my.yes.devicemanager.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.CommonMethods;

public class NoYesDeviceActivity extends AppCompatActivity {

    /**
     * Null until onCreate, so configuration changes arriving before then keep the system locale.
     */
    private Locale locale = null;

    private static final String TAG = "FAQs";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the incoming locale with the one chosen in onCreate before the font scale is
        // adjusted on a copy of the configuration.
        if (locale != null){
            newConfig.locale = locale;
            Locale.setDefault(locale);
        }
        CommonMethods.adjustFontScale(new Configuration(newConfig),getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls run before setContentView, so any configuration change they make is in place
        // when the layout inflates.
        CommonMethods.adjustFontScale(getResources().getConfiguration(),NoYesDeviceActivity.this);
        locale = CommonMethods.createLocalConfig(this);

        setContentView(R.layout.yes_device_not_found);

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After closing, the item still falls through to the superclass handler.
        if (id == android.R.id.home) {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {

        // The transition override follows the back press so the leaving animation replaces the
        // default one.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClicked(View view) {
        switch(view.getId())
        {

        }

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
