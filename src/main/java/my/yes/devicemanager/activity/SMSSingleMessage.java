/*
 * Shows one SMS on its own screen. onCreate reads the message id that the list adapter saved with
 * CommonMethods.setSingleMessageShowID just before starting this activity, fetches that message
 * from SmsManager, and fills the date and body views, with the sender as the toolbar title. If no
 * message matches the id, both views stay empty and the toolbar shows the generic message title.
 * The locale built in onCreate is kept so that later configuration changes put it back. The Up
 * arrow leaves the screen with a slide animation.
 */
package my.yes.devicemanager.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import my.yes.devicemanager.R;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.SmsManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;

public class SMSSingleMessage extends AppCompatActivity{

    private static final String TAG = "About";
    private Locale locale = null;

    private int aboutLogoPressed = 0;
    Timer logoTimer = new Timer();
    Context m_context = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // locale stays null until onCreate sets it. Once it is set, a rotation or system change
        // gets this locale pushed back into the new configuration and the default locale, so the
        // screen keeps the app's chosen language.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * On Create
     * Get message detail to set on the screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG,"OnCreate enter");
        locale = CommonMethods.createLocalConfig(this);
        m_context = this;

        // set content
        setContentView(R.layout.sms_single_message_show);

        TextView txt_msg_date = (TextView) findViewById(R.id.txt_msg_date);
        TextView txt_msg_body = (TextView) findViewById(R.id.txt_msg_body);

        // The id is not passed in the intent. It is read from state in CommonMethods, which must
        // be set before this activity starts.
        int smsID = CommonMethods.getSingleMessageShowID();
        SmsManager smsManager = SmsManager.get(m_context);

        DeviceManager.SMSInfo smsInfo = smsManager.GetMessage(smsID);
        // A null result, such as for a message deleted since the list was loaded, leaves both
        // views blank.
        if(smsInfo != null) {
            // set date
            txt_msg_date.setText(getDateToShow(smsInfo.date));
            // set SMS content
            txt_msg_body.setText(smsInfo.body);
            setToolbar(smsInfo.sender);
        } else {
            setToolbar(m_context.getString(R.string.message));
        }
    }

    /**
     *  return date with string format
     * @param _smsDate - yy/MM/dd,hh:mm:ss
     * @return
     */
    private String getDateToShow(String _smsDate) {
        // Parses the yy/MM/dd,hh:mm:ss text and rebuilds it as the localized month name, a
        // two-digit day and a four-digit year. Calendar.MONTH is zero-based, so getMonthName gets
        // 0 for the first month. Any parse failure returns the empty string instead of throwing.
        String strDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd,hh:mm:ss");
            Date parsedDate = sdf.parse(_smsDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            String fullMonthName = CommonMethods.getMonthName(m_context, cal.get(Calendar.MONTH));
            strDate = String.format("%s %02d, %04d", fullMonthName, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.YEAR));
        } catch (Exception e) {
            Log.debug(TAG, "getDateToShow failed, ParseException");
        }

        return strDate;
    }

    private void setToolbar(String _sms_sender) {
        Log.debug(TAG,"setToolbar enter");
        Toolbar toolbar = findViewById(R.id.smsmsg_toolbar);
        setSupportActionBar(toolbar);
        // This must follow setSupportActionBar, which installs the toolbar as the action bar that
        // these calls use.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(_sms_sender);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Close the screen with a slide-out animation, used by the Up arrow of the toolbar
     */
    private void closeActivity() {
        Log.debug(TAG,"closeActivity enter");
        // The default back handling finishes the activity. overridePendingTransition has to come
        // right after it so the slide animation replaces the default one.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its background thread from outliving the activity.
        logoTimer.cancel();
        super.onDestroy();
    }

}
