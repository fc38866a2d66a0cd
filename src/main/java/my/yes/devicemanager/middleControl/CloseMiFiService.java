/*
 * Runs a background service that, while the phone is connected to the device's own hotspot, checks
 * whether the saved home Wi-Fi is in range with a strong enough signal and, if so, asks the device
 * to power off. A Timer task and the screen-on broadcast both drive the same check,
 * closeMifiProcess. That method scans, matches the first saved home network against the
 * connectable networks and calls closeMifi. Power-off goes through the vendor SDK or an HTTP
 * request, depending on a saved setting, and both success paths exit activities and show a
 * notification. Screen state switches the timer period between one and five minutes.
 */
package my.yes.devicemanager.middleControl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.WiFiAutoSwitchDb;
import my.yes.devicemanager.data.WiFiAutoSwitchItem;
import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.util.Hojy_Notify;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.WiFiManager;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.mActivityManager;

import org.apache.http.HttpResponse;

/**
 * Auto close mifi.
 * 当前连接的是移动热点且可连接列表中有信号足够强的家里wifi时，自动关闭移动热点。
 * 屏幕关闭的时候，时间间隔设置为5分钟。
 * 屏幕开启的时候，时间间隔设置为60秒。
 */
public class CloseMiFiService extends Service {

    private static final String TAG = "CloseWiFiService";
    private Context mContext;

    /**
     * Check period while the screen is on is 60,000 ms; SCAN_TIME_OFF is 300,000 ms for when it is
     * off.
     */
    private final static long SCAN_TIME_ON = 60 * 1000;
    private final static long SCAN_TIME_OFF = 5 * 60 * 1000;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private ExIHuayuMiFiSDK mifiSdk ;
    /**
     * Set only while matching inside closeMifiProcess and reset before the signal test, so no
     * match carries over into the next check.
     */
    private boolean isExit = false;
    /**
     * Static, so every instance shares it; it holds the position of the matched home network in
     * the connectable list, or -1.
     */
    private static int index = -1;
    private WiFiAutoSwitchDb switchDb;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this ;
        // initTimer must run before the schedule call below, because it creates both mTimer and
        // mTimerTask.
        initTimer();
        Log.debug(TAG,"service start");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The service also listens for its own success broadcast, which closeMifi sends on the SDK
        // path.
        filter.addAction(GlobalVar.Action_poweroff_mifi_success);
        registerReceiver(receiver, filter);
        // A delay of 0 runs the first check at once; screen broadcasts later replace this schedule
        // through refreshTimer.
        mTimer.schedule(mTimerTask, 0, SCAN_TIME_ON);
    }

    /**
     * Builds a fresh Timer and task every time, because a cancelled java.util.Timer or TimerTask
     * cannot be scheduled again; refreshTimer relies on this after closeTimer.
     */
    private void initTimer(){
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    Log.debug(TAG,"Timer Run start");
                    //判断是否有家里wifi，如果有，自动关闭移动热点
                    WiFiManager wiFiManager = new WiFiManager(mContext);
                    // The database handle is reopened on each run and kept in the field that
                    // closeMifiProcess reads.
                    switchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();

                    // The check runs only when the current connection is identified as the
                    // device's hotspot; otherwise the run just logs.
                    if(IsYesMifiMAC.IsYesLTEMAC(mContext)) {    //当前连接的网络
                        closeMifiProcess(wiFiManager);
                    }else{
                        Log.debug(TAG,"Current connect not mifi or wifihandler is null");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Log.debug(TAG, "wifiHandler is NULL" + e.toString());
                }
            }
        };
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, and a screen-on check
     * here waits out the one-second scan delay there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Screen on restarts the timer at one minute and also checks right here; the timer's
            // zero delay queues another run, and the synchronized closeMifiProcess keeps the two
            // from overlapping.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.debug(TAG, "BroadCast: Screen ON");

                //设置WIFI自动关闭时间已为间隔60秒
                refreshTimer(SCAN_TIME_ON);

                //判断是否有家里wifi，如果有，自动关闭移动热点
                WiFiManager wiFiManager = new WiFiManager(mContext);
                switchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
                if(IsYesMifiMAC.IsYesLTEMAC(mContext)) {    //当前连接的网络
                    closeMifiProcess(wiFiManager);
                }else{
                    Log.debug(TAG,"Current connect not mifi or wifihandler is null");
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off only restarts the timer at five minutes; the new task still runs once
                // straight away.
                Log.debug(TAG, "BroadCast: Screen OFF");

                //设置WIFI自动关闭时间已为间隔5分钟
                refreshTimer(SCAN_TIME_OFF);

            } else if (intent.getAction().equals(GlobalVar.Action_poweroff_mifi_success)) {

                Log.debug(TAG, "call sdk interface to close mifi success");

                // Matches the HTTP listener's success handling: close the app's activities, then
                // post the notification.
                mActivityManager.exit();

                Hojy_Notify.showNotify(mContext.getResources().getString(R.string.close_mifi_notification), mContext.getResources().getString(R.string.close_mifi_content), 3);

            }
        }
    };


    /**
     * 关闭移动热点
     *
     */
    private synchronized void closeMifiProcess(final WiFiManager wm) {
        // Synchronized because both the timer thread and the receiver call it, and they share
        // isExit, index and switchDb.
        try{
            wm.startScan();
            try{
                // Waits one second after asking for a scan, so the scan list read next has time to
                // refresh.
                Thread.sleep(1000);
                Log.debug(TAG,"closeMifiProcess");
            }catch(Exception e){
                Log.debug(TAG,"Thread sleep ERROR");
            }

            // Keeps networks that are both configured and present in the scan, each as a map with
            // "ssid" and "singnal" keys; a null or empty result ends the check.
            final List<HashMap<String, Object>> ableConnwifi = wm.filterAbleConnWifi(wm.getWifiConfigList(), wm.getWifiList());
            if(ableConnwifi == null || ableConnwifi.size() ==0 ){
                Log.debug(TAG,"ableConnwifi == NULL");
                return;
            }else{
                for(int i=0; i<ableConnwifi.size(); i++){
                    Log.debug(TAG,"ableConnwifi["+i+"]="+ableConnwifi.get(i).get("ssid")+"signal="+ableConnwifi.get(i).get("singnal"));
                }
            }

            //读取保存的Home Wi-Fi
            List<WiFiAutoSwitchItem> homeWiFiList = switchDb.getData("home_wifi");
            // Only the first saved home network is compared; with none saved there is nothing to
            // match.
            if(homeWiFiList == null || homeWiFiList.size() == 0 ){
                Log.debug(TAG,"homeWiFiList is NULL");
                return;

            }

            //检测用户的家里wifi是否在可连接列表中
            for (int i = 0; i < ableConnwifi.size(); i++) {
                // Stops at the first SSID match; each non-match resets isExit and index, so after
                // the loop they describe either the matched entry or no match.
                if(ableConnwifi.get(i).get("ssid").equals(homeWiFiList.get(0).ssid)) {
                    isExit = true;
                    index = i;
                    Log.debug(TAG,"find home wifi, index is :"+index);
                    break;
                }else{
                    isExit = false;
                    index = -1;
                }
            }

            //如果可连接列表中有用户的家里wi-fi且信号足够强，自动关闭移动热点
            if(isExit){
                // Cleared before acting, so the next run cannot reuse this match.
                isExit = false;
                if(isClose(ableConnwifi, index)) {
                    Log.debug(TAG,"app auto close mifi");
                    // After a power-off request the method returns; a weak signal leaves the
                    // hotspot on until the next run.
                    closeMifi(Listener);
                    return;
                }else{
                    Log.debug(TAG,"may be home wifi signal low");
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            Log.debug("TAG","closeMiFiProcess ERROR");
        }
    }



    /**
     * 判断wifi的信号强度，来决定是否关闭移动热点
     *
     * @param ableConnwifi
     * @param i
     * @return
     */
    private boolean isClose(List<HashMap<String, Object>> ableConnwifi, int i) {
        // The signal value is turned to text; an empty value means no decision and returns false.
        String str = ableConnwifi.get(i).get("singnal").toString();
        if (str == null || str.equals(""))
            return false;
        else {
            int sc = Integer.parseInt(str);
            // Strictly above -85 closes the hotspot: "-70" gives -70 and returns true, while "-85"
            // or "-90" return false.
            if (sc > -85) {
                Log.debug(TAG, ableConnwifi.get(i).get("ssid") + "signal = " + sc);
                return true;
            } else {
                Log.debug(TAG, "signal value is :" + sc + "not right");
                return false;
            }
        }
    }

    /**
     * 关闭移动热点
     *
     * @param Listener
     */
    private void closeMifi(HttpRequestListener Listener) {
        // A saved "supportSdk" value of "2" selects the SDK call; any other value, or none, falls
        // back to the HTTP power-off request.
        String sdkStatus = SharedPreferencesTool.readStrConfig("supportSdk", mContext);
        if (sdkStatus != null && sdkStatus.equals("2")) {
            mifiSdk = ExIHuayuMiFiSDK.GetInstance();
            // Power value 0 asks for power off; on true the success broadcast reaches this
            // service's receiver, and on false the failure is only logged.
            boolean retBool = mifiSdk.SetDevicePower(mContext, 0);
            if (retBool) {
                Intent intent = new Intent();
                intent.setAction(GlobalVar.Action_poweroff_mifi_success);
                mContext.sendBroadcast(intent);
            } else {
                Log.debug(TAG, "Call SDK Interface to close MiFi failed");
            }
        } else {
            ExIHuayuMiFi.sendPoweroffRequest(Listener);
        }
    }


    /**
     * Callback for the HTTP path; only responses tagged "poweroff" are acted on, and failures are
     * only logged.
     */
    private HttpRequestListener Listener = new HttpRequestListener() {
        @Override
        public void requestFinished(HttpResponse response, String requestType) {
            if (requestType.equals("poweroff")) {
                Log.debug(TAG, "send close mifi request success");
                mActivityManager.exit();
                Hojy_Notify.showNotify(mContext.getResources().getString(R.string.close_mifi_notification), mContext.getResources().getString(R.string.close_mifi_content), 3);
            }
        }

        @Override
        public void requestFailed(HttpResponse response, String requestType) {
            if (requestType.equals("poweroff")) {
                Log.debug(TAG, "send close mifi request fail");
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which runs onCreate
        // again and restarts the timer.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops a screen broadcast from calling refreshTimer and recreating
        // the timer after it is closed.
        unregisterReceiver(receiver);
        closeTimer();
        Log.debug(TAG,"close mifi service onDestroy");
    }

    /**
     * Cancels and drops both the timer and the task; it does nothing for either one that is
     * already null.
     */
    private void closeTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null ;
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null ;
        }
        Log.debug(TAG,"close timer");
    }

    private void refreshTimer(long duration){
        closeTimer();
        initTimer();
        mTimer.schedule(mTimerTask, 0, duration);
    }


}
