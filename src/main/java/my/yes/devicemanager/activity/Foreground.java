package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import my.yes.devicemanager.R;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.JudgeIsNormalVersion;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * The Class Foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * A resume within this many milliseconds of a pause cancels the background check.
     */
    public static final long CHECK_DELAY = 500;
    public static final String TAG = "YDM:Foreground";
    private static final String ALERT_CHANNEL_ID = "device_alerts";
    private static Timer m_Timer;
    private static TimerTask m_TimerTask;
    private static Context m_Context;
    private boolean foreground = false, paused = true;
    private Handler handler = new Handler();
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private Runnable check;
    private static Foreground instance;
    static boolean m_bExitApp;
    static boolean m_bAlertServiceOn;
    private static boolean b_sentBatteryAlert;
    private static boolean b_sentNoSIMAlert;
    private static boolean b_sentNoNetworkAlert;
    private static DeviceManager deviceManager;
    private static volatile boolean isExitQuery;
    /**
     * This counts consecutive missing-SIM readings on Zoom devices.
     */
    private static int m_sim_status_counter;


    /**
     * Its not strictly necessary to use this method - _usually_ invoking
     * get with a Context gives us a path to retrieve the Application and
     * initialise, but sometimes (e.g. in test harness) the ApplicationContext
     * is != the Application, and the docs make no guarantees.
     *
     * @param application the Application
     * @return the application
     */
    public static Foreground init(Application application){
        // Only the first call registers the callbacks and resets the alert flags. Later calls
        // return the existing instance unchanged.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
            m_Context = application;
            b_sentBatteryAlert = false;
            b_sentNoSIMAlert = false;
            b_sentNoNetworkAlert = false;
        }
        return instance;
    }

    /**
     * Gets the application.
     *
     * @param application the application
     * @return the instance
     */
    public static Foreground get(Application application){
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Gets the.
     *
     * @param ctx the ctx
     * @return the foreground
     */
    public static Foreground get(Context ctx){
        if (instance == null) {
            // getApplicationContext() makes no guarantee of returning the Application
            m_Context = ctx.getApplicationContext();
            if (m_Context instanceof Application) {
                return init((Application) m_Context);
            }
            throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
        }
        return instance;
    }

    /**
     * Gets the.
     *
     * @return the foreground
     */
    public static Foreground get(){
        if (instance == null) {
            // The timer task calls this, so an init or get with an argument must have run first.
            throw new IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * Checks if is foreground.
     *
     * @return true, if is foreground
     */
    public boolean isForeground(){
        return foreground;
    }

    /**
     * Checks if is background.
     *
     * @return true, if is background
     */
    public boolean isBackground(){
        return !foreground;
    }

    /**
     * Adds the listener.
     *
     * @param listener the listener
     */
    public void addListener(Listener listener){
        listeners.add(listener);
    }

    /**
     * Removes the listener.
     *
     * @param listener the listener
     */
    public void removeListener(Listener listener){
        listeners.remove(listener);
    }



    @Override
    public void onActivityResumed(final Activity activity) {
        paused = false;
        // This is read before foreground is set, so listeners fire only on the change from
        // background to foreground, not on every activity resume.
        boolean wasBackground = !foreground;
        foreground = true;

        Log.debug(TAG,"onActivityResumed");

        // This cancels the pending background check posted by the previous activity's pause.
        if (check != null) {
            handler.removeCallbacks(check);
        }

        if (wasBackground){
            Log.debug(TAG, "YDM goes to foreground" + activity.getLocalClassName());
            // Background battery and SIM polling stops as soon as the app returns.
            closeTimer();

            for (Listener l : listeners) {
                // Each listener is isolated, so one that throws does not stop the rest.
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.error(TAG,"Listener threw exception!");
                }
            }
        }
        else {
            Log.debug(TAG,"still foreground");
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        paused = true;
        Log.debug(TAG,"onActivityPaused");
        if (check != null) {
            handler.removeCallbacks(check);
        }

        // The runnable is stored in check so that a later pause or resume can cancel it before it
        // runs.
        handler.postDelayed(check = new Runnable(){
            @Override
            public void run() {
                // Both flags must still be set after the delay. A resume in between clears paused,
                // so switching from one activity to another never reports background.
                if (foreground && paused) {
                    foreground = false;
                    Log.debug(TAG,"YDM goes to background" +  activity.getLocalClassName());
                    // initTimer must run before schedule because a cancelled Timer cannot be
                    // scheduled again, so each trip to background needs a new Timer and task.
                    initTimer(); //call to check battery and sim status background

                    // The same value is used for the first delay and the period, in milliseconds.
                    m_Timer.schedule(m_TimerTask, CommonMethods.GetBatterySIMBackgroundRequestTimer(m_Context), CommonMethods.GetBatterySIMBackgroundRequestTimer(m_Context));
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        }catch (Exception exc) {
                            Log.error(TAG,"Listener threw exception!" );
                        }
                    }
                }
                else {
                    Log.debug(TAG,"still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    public static void exitApp() {
        //Exit application from background.
        m_bExitApp = true;
    }

    /**
     * Checks whether the configured mandatory update duration (in hours)
     * has passed since user login.
     *
     * @param context the context
     */
    private void checkMandatoryUpdate(Context context) {

        try {
            String duration = SharedPreferencesTool.readStrConfig(
                    "Mandatory.update.check.duration", context);
            if(duration.isEmpty())
                return;

            // A non-numeric value throws here and is caught below. Zero or negative hours disable
            // the check.
            int hours = Integer.valueOf(duration);

            if(hours <= 0)
                return;

            Log.debug(TAG, "checkMandatoryUpdate, duration" + hours);
            Date eLoginTime = CommonMethods.getAppLoginTime();
            Date currentTime = new Date(System.currentTimeMillis());

            if(eLoginTime != null){
                Log.debug(TAG, "checkMandatoryUpdate, get loginTime:" + eLoginTime + "curretntTime:" + currentTime);
                Long timeDiff = currentTime.getTime() - eLoginTime.getTime();
                if(timeDiff <= 0)
                    return;
                // Integer division truncates. For example, 10,740,000 ms / 1000 / 3600 is 2 hours,
                // so 2h59m counts as 2.
                long elapsedHours = timeDiff / 1000L / 3600L;

                if(elapsedHours >= hours){
                    Log.debug(TAG, "Mandatory update req." + timeDiff);
                }

            }

        } catch (Exception ex) {
            Log.debug(TAG,"Checkmandoryupdate, exception");
        }

    }

    /**
     * Init a timer to call getBatteryInfos and getSimStatus while in background
     */
    private static void initTimer() {
        m_Timer = new Timer();
        isExitQuery = false;
        m_TimerTask = new TimerTask() {
            @Override public void run() {
                // The task stops itself if the app returned to foreground before closeTimer ran.
                // Queries run only when on wifi.
                if(get().isBackground()) {
                    if(CommonMethods.isWifi(m_Context)) {
                        // The device manager is fetched again on every tick, before both queries
                        // use it.
                        deviceManager = CommonMethods.getDeviceManager();
                        getBatteryInfos();
                        getSimStatus();
                    }
                }
                else {
                    closeTimer();
                }
            }
        };
    }

    /**
     * Cancel the background timer and its task and stop further queries.
     */
    private static void closeTimer() {
        if(m_Timer!=null) {
            m_Timer.cancel();
            m_Timer= null;
        }
        if(m_TimerTask!=null){
            // Setting isExitQuery makes a tick that is already running skip its remaining queries.
            isExitQuery = true;
            m_TimerTask.cancel();
            m_TimerTask = null;
        }
    }

    /**
     * If battery level is 10% or lower and not charging, send alert once;
     * if it rises above 10%, reset b_sentBatteryAlert to false.
     */
    private static void getBatteryInfos() {
        if(isExitQuery)
            return;
        if(!CommonMethods.isMiFiConnected()) return;
        else if(deviceManager.IsInfomarkZoom()) return; //For Zoom device, will not be called by this timer.
        DeviceManager.BatteryDetail mBatteryDetail = deviceManager.GetBatteryInformation(m_Context);

        // Readings that are marked invalid or fall outside 0 to 100 are ignored, and the alert
        // flag is left unchanged.
        if ((mBatteryDetail == null) || (mBatteryDetail.state == -1) || (mBatteryDetail.power < 0) || (mBatteryDetail.power > 100) || (mBatteryDetail.capacity < 0)) {
            return;
        }

        // The alert is sent once per drop. The flag is cleared only when power rises above 10, and
        // no alert is sent while charging. For example: 10 not charging alerts, 8 does not, 11
        // clears the flag, and then 9 alerts again.
        if(mBatteryDetail.power > 10) b_sentBatteryAlert = false;
        else if((mBatteryDetail.power <= 10) && (mBatteryDetail.charging == 0) && (!b_sentBatteryAlert)) {  //Send low battery alert
            NotifyEvent(m_Context.getString(R.string.battery_alert_title), m_Context.getString(R.string.battery_alert), 1);
            b_sentBatteryAlert = true;
            Log.debug(TAG, "sent low battery alert");
        }
    }

    /**
     * If SIM not inserted, send alert to user
     * Else is network not connected, send alert to user
     */
    private static void getSimStatus() {
        if(isExitQuery)
            return;
        if(!CommonMethods.isMiFiConnected()) { //Mifi not connected
            Log.debug(TAG, "SimStatus Mifi not connected");
            return;
        }
        DeviceManager.SIMStatus status = deviceManager.GetSIMCardStatus(m_Context);
        if(status == null) {
            return;
        }
        if(deviceManager.IsInfomarkZoom()) {
            if(status.sim_state == 0) { //For Zoom, tolerate a missing SIM reading until it repeats 3 times
                // On Zoom, the first two consecutive readings with sim_state 0 return early and
                // the third goes on to alert. For example, readings 0, 0, 0 alert on the third.
                if(++ m_sim_status_counter < 3) {
                    return;
                }
            }
        }
        // Any reading that gets this far resets the counter, so the three zero readings above must
        // come in a row.
        m_sim_status_counter = 0;
        // The no-SIM and no-network alerts clear each other's flag, so moving between the two
        // states alerts once for each state.
        if(status.sim_state == 0 && !b_sentNoSIMAlert) {
            NotifyEvent(m_Context.getString(R.string.sim_insert_alert_tittle), m_Context.getString(R.string.sim_insert_alert), 1);
            b_sentNoSIMAlert = true;
            b_sentNoNetworkAlert = false;
            Log.debug(TAG, "Send alert sim not found");
        }
        else if(status.sim_state == 1 && (status.rf_status == 0 || status.rf_status == 1) && !b_sentNoNetworkAlert) {
            NotifyEvent(m_Context.getString(R.string.sim_no_network_alert_tittle), m_Context.getString(R.string.sim_no_network_alert), 1);
            b_sentNoNetworkAlert = true;
            b_sentNoSIMAlert = false;
            Log.debug(TAG, "send alert no network found");
        }
        else if(status.sim_state == 1 && status.rf_status == 2) {
            b_sentNoSIMAlert = false;
            b_sentNoNetworkAlert = false;
            Log.debug(TAG, "make no network alert send to false");
        }
    }

    /**
     * Send out an event notification to alert user
     * @param title notification Title
     * @param message notification message
     * @param NotifyId id of notification
     */
    private static void NotifyEvent(String title, String message, int NotifyId) {
        // Every alert uses id 1, so a newer notification replaces the older one rather than
        // stacking.
        NotificationManager mgr = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence tickerText = JudgeIsNormalVersion.judgeAndsetTitle(m_Context);
        long when = System.currentTimeMillis();
        // From API 26 a notification shows only on a channel; creating an existing one changes nothing.
        NotificationManagerCompat.from(m_Context).createNotificationChannel(
                new NotificationChannelCompat.Builder(ALERT_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(m_Context.getString(R.string.alert_channel_name)).build());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(m_Context, ALERT_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.yesapp_icon);
        mBuilder.setWhen(when);
        mBuilder.setTicker(tickerText);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setAutoCancel(true);
        Intent intent = new Intent(m_Context, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Tapping the notification opens MainTabActivity. Request code 1 is shared by all alerts.
        PendingIntent pending = PendingIntent.getActivity(m_Context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pending);
        mgr.notify(NotifyId, mBuilder.build());
    }


    /**
     * Listener.
     */
    public interface Listener {

        /**
         * On became foreground.
         */
        public void onBecameForeground();

        /**
         * On became background.
         */
        public void onBecameBackground();

    }

    /* (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityCreated(android.app.Activity, android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /* (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityDestroyed(android.app.Activity)
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /* (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(android.app.Activity, android.os.Bundle)
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /* (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStarted(android.app.Activity)
     */
    @Override
    public void onActivityStarted(final Activity activity) {
    }

    /* (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStopped(android.app.Activity)
     */
    @Override
    public void onActivityStopped(Activity activity) {
    }

}
