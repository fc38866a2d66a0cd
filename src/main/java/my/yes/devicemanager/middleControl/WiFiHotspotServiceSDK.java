/*
 * Polls a mobile hotspot device through the SDK singleton every 15 seconds and copies the results
 * into shared preferences and GlobalVar flags, then broadcasts "update_home" and "update_hotinfo"
 * so other screens can refresh. onCreate registers a receiver for screen and connectivity events.
 * onStartCommand, and any connectivity event where Wi-Fi is not connected, call startGetDataInfo,
 * which replaces the Timer and its CustomTimerTask on a background thread while holding the
 * service monitor. Each tick checks the background throttle and the device MAC, then runs a chain
 * of getters; one-time reads are skipped once their slot in isReqSuccessArray is set. onDestroy
 * sets isDestroyed and cancels the timer under the same lock.
 */
package my.yes.devicemanager.middleControl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.util.AutoSetSimInfo;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class WiFiHotspotServiceSDK extends Service {
    private final String TAG = "WiFiHotspotServiceSDK";
    private Context mContext = null;
    private AutoSetSimInfo autoSetSimInfo = null;
    private MifiSDKService mifiSdkObserver = null;
    /**
     * Rebuilt in place by getSTAInfos on the timer thread. It is cleared and refilled with one map
     * per Wi-Fi station (keys name, time, mac, ip), or with a single placeholder row when the SDK
     * reports zero stations.
     */
    public static List<Map<String, Object>> listItem = new ArrayList<>();
    /**
     * Both battery flags are written only by getBatteryInfos, and only after a reading passes its
     * range checks. isLowBattery is true at power 20 or below.
     */
    private static boolean isCharge = false;
    private static boolean isLowBattery =false;
    public static List<String> currentList = new ArrayList<>();
    /**
     * Receives the MAC list from the first non-empty station read, once; later reads do not touch
     * it.
     */
    public static List<String> lastList = new ArrayList<>();
    private Timer timer = null;
    private CustomTimerTask timerTask = null;
    /**
     * Read and written only while holding the service monitor, so a start thread that runs after
     * onDestroy sees true and does not schedule a new timer.
     */
    private boolean isDestroyed = false;
    ExIHuayuMiFiSDK mifiSdk = ExIHuayuMiFiSDK.GetInstance();
    String stringTest = "";
    /**
     * Scratch value shared by getModemState, getNetworkMode and getRoamingState; each overwrites
     * it with its own SDK result.
     */
    int intTest = 100;
    boolean boolTest = false;
    /**
     * Refreshed on every tick that passes the throttle, from the MAC check helper; it decides
     * whether the data chain runs at all.
     */
    private boolean isHojyMiFi = false;
    /**
     * Starts true and is flipped only by the screen on/off broadcasts handled in m_receiver.
     */
    private boolean isSreenOn = true;
    /**
     * Stays true until a station read returns at least one entry; an empty read does not clear it.
     */
    private boolean isFristTime = true;
    /**
     * Background throttle counter managed by isNeedReqFromCalcRunTimes; 0 also marks a tick where
     * the counter was just reset or the app is in the foreground.
     */
    private int runTimes = 0;
    private final int maxRunTimes = 60;

    public static final int MIFI_SDK_EVENT_LOCAL_NETWORK_CHANGED = 0;
    public static final int MIFI_SDK_EVENT_RADIO_STATE_CHANGED = 1;
    public static final int MIFI_SDK_EVENT_SIGNAL_STRENGTH_UPDATE = 2;
    public static final int MIFI_SDK_EVENT_REGISTERED_STATE_CHANGED = 3;
    public static final int MIFI_SDK_EVENT_SIM_STATE_CHANGED = 4;
    public static final int MIFI_SDK_EVENT_DATA_CONNECTED_STATE_CHANGED = 5;
    public static final int MIFI_SDK_EVENT_WIFI_STATE_CHANGED = 7;
    public static final int MIFI_SDK_EVENT_WIFI_STA_CHANGED = 8;
    public static final int MIFI_SDK_EVENT_USB_STATE_CHANGED = 9;
    public static final int MIFI_SDK_EVENT_CHARGE_STATE_CHANGED = 10;
    public static final int MIFI_SDK_EVENT_UPGRADE_QUERY_STATE_CHANGED = 11;
    public static final int MIFI_SDK_EVENT_UPGRADE_DOWNLOAD_STATE_CHANGED = 12;
    public static final int MIFI_SDK_EVENT_UPGRADE_APPLY_STATE_CHANGED = 13;
    public static final int MIFI_SDK_EVENT_NEW_SMS_NOTIFY = 14;
    public static final int MIFI_SDK_EVENT_MODIFY_SMS_NOTIFY = 15;
    public static final int MIFI_SDK_EVENT_DELETE_SMS_NOTIFY = 16;
    public static final int MIFI_SDK_EVENT_WIFI_STA_IP_STATE_NOTIFY = 17;
    public static final int MIFI_SDK_EVENT_TRAFFIC_EXCESS_STATE = 18;
    //表面是否超流量
    public void  saveFlowExcessfalg(String status)
    {
        // A null or empty status returns early, so the stored flag is never overwritten with
        // nothing.
        if(status == null || status.equals("")) return;

            SharedPreferencesTool.writeStrConfig("excessedisnet", status,
                    this.mContext);
        Log.debug("flow", "flow excess disnet, saved value yes");
    }


    @Override
    public void onCreate() {
        Log.debug(TAG, "onCreate enter!");
        super.onCreate();

        // Every getter and preference write uses mContext, so it must be set before the receiver
        // is registered and can trigger startGetDataInfo.
        mContext = this;
        mifiSdkObserver = new MifiSDKService();
        autoSetSimInfo = new AutoSetSimInfo(mContext);
        registerBrodcast();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug(TAG, "onStartCommand enter!");
        // Set true on every start command; a tick whose MAC check fails while the screen is on
        // sets them back to false.
        GlobalVar.isMiFi = true;
        GlobalVar.isWiFiNetSave = true;
        Log.debug(TAG, "onStartCommand connectState="+mifiSdk.exGetLocalConnectState());

        // Each start command replaces any running timer, so repeated starts restart the 15-second
        // cycle and do not stack timers.
        startGetDataInfo();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startGetDataInfo() {

        // The work runs on a new thread so the caller, the main thread or the receiver, never
        // blocks on the monitor while a tick holds it.
        new Thread() {
            @Override
            public void run() {
                synchronized (WiFiHotspotServiceSDK.this) {
                    // Without this check, a start thread that gets the lock after onDestroy would
                    // create a timer that nothing ever cancels.
                    if (isDestroyed) {
                        return;
                    }
                    // Closing before re-creating keeps at most one live timer; a cancelled Timer
                    // or TimerTask cannot be scheduled again, so fresh instances are needed.
                    closeTimer();
                    initTimer();

                    if (timer !=null  && timerTask != null) {
                        // Fixed-delay scheduling: the first tick runs after 10 ms, and each later
                        // tick runs 15000 ms after the previous one actually ran.
                        timer.schedule(timerTask, 10 ,15000);
                    }else {
                        timer = new Timer();
                        timerTask = new CustomTimerTask();
                        timer.schedule(timerTask, 10, 15000);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "onDestroy enter!");
        // The flag and the cancel are set under the monitor together, so a start thread either
        // runs fully before this block or sees isDestroyed and stops.
        synchronized (this) {
            isDestroyed = true;
            closeTimer();
        }
        // The receiver is unregistered and the field is nulled, so this block does not unregister
        // it twice.
        if (m_receiver != null) {
            unregisterReceiver(m_receiver);
            m_receiver = null;
        }
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through startService and the timer.
        return null;
    }

    /**
     * Only called with the service monitor held. Timer.cancel drops future runs but lets a running
     * tick finish, so exitTask also raises the flag that run checks between its getters, ending
     * that tick early.
     */
    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.exitTask();
            timerTask.cancel();
            timerTask = null;
        }
    }

    // get device informations
    private boolean getDeviceInfos() {
        Log.debug(TAG,"start getDeviceInfos");
        // Returns true only when the SDK gives a detail object; the four strings are then stored,
        // and a false result makes the tick retry on the next run.
        DeviceManager.DeviceDetail deviceDetail = mifiSdk.GetDeviceInformation(mContext);
        Log.debug(TAG,"end  getDeviceInfos");
        boolean isSuccess = false;
        if(deviceDetail!=null){
            Log.debug(TAG, "GetDeviceInfos \n" +
                    "    softwareVersion = "+deviceDetail.softwareVersion+"\n"+
                    "    hardwareVersion = "+deviceDetail.hardwareVersion+"\n"+
                    "    deviceModel = "+deviceDetail.deviceModel+"\n"+
                    "    deviceName = "+deviceDetail.deviceName);

            //save login info
            SharedPreferencesTool.writeStrConfig("version_num", deviceDetail.softwareVersion, mContext);
            SharedPreferencesTool.writeStrConfig("hardware_version", deviceDetail.hardwareVersion, mContext);
            SharedPreferencesTool.writeStrConfig("device_name", deviceDetail.deviceName, mContext);
            SharedPreferencesTool.writeStrConfig("model_name",deviceDetail.deviceModel, mContext);
            isSuccess = true;
        }
        return isSuccess;
    }


    private void getBatteryInfos() {
        Log.error(TAG,"start exGetBatteryInfos");
        DeviceManager.BatteryDetail batteryDetail = mifiSdk.GetBatteryInformation(mContext);
        Log.error(TAG,"end exGetBatteryInfos");
        if(batteryDetail!=null){
            // capacity == -1 or power <0 means read failed.
            if(batteryDetail.state == -1||batteryDetail.power<0||batteryDetail.power>100||batteryDetail.capacity<0){
                return;
            }

            // The threshold includes 20: power 20 gives low battery, and 21 does not.
            if (batteryDetail.power <=20){
                isLowBattery = true;
            }else{
                isLowBattery = false;
            }
            Log.error(TAG, "GetBatteryInfos \n" +
                    "    state = "+batteryDetail.state+"\n"+
                    "    capacity = "+batteryDetail.capacity+"\n"+
                    "    power = "+batteryDetail.power);

            // The "capacity" key holds the power percentage, not the capacity field.
            SharedPreferencesTool.writeStrConfig("capacity",
                    String.valueOf(batteryDetail.power), mContext);
            SharedPreferencesTool.writeStrConfig("battery/state",
                    String.valueOf(batteryDetail.state), mContext);
        }else{
            Log.error(TAG, "GetBatteryInfos null");
            return;
        }
        // State 0 means not charging; any other state, including values not checked above, counts
        // as charging.
        if(batteryDetail.state == 0){
            isCharge = false;
        }else{
            isCharge = true;
        }
        Log.error(TAG, "GetChargeInfos = \n" +
                "    state = "+batteryDetail.state+"\n"+
                "    type = "+batteryDetail.type);
        SharedPreferencesTool.writeStrConfig("type",
                String.valueOf(batteryDetail.type), mContext);
        // At 100 percent, "0" is written whatever the state. For example, state 1 with power 100
        // stores "0", and state 1 with power 99 stores "1".
        if(batteryDetail!=null && batteryDetail.power == 100){
            SharedPreferencesTool.writeStrConfig("charge/status",
                    "0", mContext);
        }else{
            SharedPreferencesTool.writeStrConfig("charge/status",
                    String.valueOf(batteryDetail.state), mContext);
        }

    }

    private boolean getWifiConfig() {
        boolean result = false;
        String ssid = "";
        String password="";
        String authMode="";
        // get wifi main ssid
        DeviceManager.WifiDetail wifiDetail = mifiSdk.GetWifiConfiguration(mContext,0);
        // On null, nothing is written and false is returned, so the tick asks again next time.
        if(wifiDetail!=null){
            ssid = wifiDetail.ssid;
            password = wifiDetail.password;
            authMode = wifiDetail.authMode;
            Log.debug(TAG, "GetWifiConfig = \n" +
                    "    ssid = "+wifiDetail.ssid+"\n"+
                    "    authMode = "+wifiDetail.authMode);

            result = true;
            SharedPreferencesTool.writeStrConfig("mifi_ssid",
                    ssid, mContext);
            SharedPreferencesTool.writeStrConfig("mifi_password",
                    password, mContext);
            SharedPreferencesTool.writeStrConfig("ssid_mode",
                    authMode, mContext);
        }else{
            Log.error(TAG, "exGetWifiConfig null");
        }

        return result;
    }

    /**
     * Returns the raw SDK array. A null array leaves listItem as it was, an empty array gives one
     * placeholder row, and otherwise only stations whose type is "wifi" become rows.
     */
    private ExIHuayuMiFiSDK.STAInfo[] getSTAInfos() {

        Log.debug(TAG, "start exGetSTAInfos");
        ExIHuayuMiFiSDK.STAInfo[] staInfoList = mifiSdk.exGetSTAInfos();
        Log.debug(TAG, "end exGetSTAInfos");
        int staCount = 0;

        if(staInfoList != null) staCount = staInfoList.length;

        Log.debug(TAG, "staCount = " + staCount);

        if(staInfoList != null){
            listItem.clear();
            if (staCount != 0) {
                int numOfWifi = 0;
                List<String> currentList = new ArrayList<>();
                for (int i = 0; i < staCount; i++) {
                    String staName = "";
                    String connectTime = "";
                    String macAddr = "";
                    String ipAddr = "";

                    // If a read in the try throws, the fields set so far keep their values, the
                    // rest stay empty, and the type check is skipped, so that station is still
                    // added as a row.
                    try {
                        staName = staInfoList[i].staName;
                        // connectTime is read in seconds and formatted as hh:mm:ss; for example,
                        // 3725 becomes "01:02:05".
                        connectTime = changeSecondToTime(Integer.valueOf(staInfoList[i].connectTime));
                        macAddr = staInfoList[i].macAddr ;
                        ipAddr = staInfoList[i].ipAddr;
                        // String.valueOf lets a non-string connectType still be compared; only the
                        // exact lowercase "wifi" counts toward numOfWifi.
                        if (String.valueOf(staInfoList[i].connectType).equals("wifi")) {
                            numOfWifi++;
                        } else {
                            // only wifi stations are listed
                            continue;
                        }
                    } catch (Exception e) {

                    }

                    Map<String, Object> mList = new HashMap<String, Object>();
                    mList.put("name", staName);
                    mList.put("time", connectTime);
                    mList.put("mac", macAddr);
                    mList.put("ip", ipAddr);
                    listItem.add(mList);
                    // Uses the local list declared above, not the static field, and fills it only
                    // on the first non-empty read.
                    if (isFristTime) {
                        currentList.add(macAddr);
                    }
                }

                // lastList is seeded once with the first snapshot's MACs, and the flag is cleared
                // only here, so an empty read does not use up the first snapshot.
                if (isFristTime) {
                    lastList.addAll(currentList);
                    isFristTime = false;
                }
                // Stores the Wi-Fi station count as a string; for example, 3 stations of which 2
                // are "wifi" stores "2".
                SharedPreferencesTool.writeStrConfig("RGW/device_management/known_devices_list/mac",
                        String.valueOf(numOfWifi), mContext);

            } else {
                // The placeholder keeps the list non-empty after an empty read, so readers always
                // get at least one row.
                Map<String, Object> mList2 = new HashMap<String, Object>();
                mList2.put("name", "none");
                mList2.put("time", "none");
                mList2.put("mac", "00:00:00:00:00:00");
                mList2.put("ip", "0.0.0.0 ");
                listItem.add(mList2);
            }
        }else{
            Log.error(TAG, "exGetSTAInfos null");
        }
        return staInfoList;
    }


    private boolean getModemState() {
        intTest = mifiSdk.exGetModemState();
        Log.debug(TAG, "GetModemState = " + intTest);
        // -1 means the read failed: nothing is written and false keeps the slot open for a retry.
        if(intTest == -1) return false;

        // 8 is stored as "Connected" and 4 as "Disconnected"; any other code, such as 0, is stored
        // as "Disabled".
        if(intTest == 8){
            SharedPreferencesTool.writeStrConfig("wan_link_status", "Connected", mContext);
        }else if( intTest == 4){
            SharedPreferencesTool.writeStrConfig("wan_link_status", "Disconnected", mContext);
        }else{
            SharedPreferencesTool.writeStrConfig("wan_link_status", "Disabled", mContext);
        }

        return true;
    }

    private boolean getNetworkMode() {
        intTest = mifiSdk.exGetNetworkMode();
        Log.debug(TAG, "GetNetworkMode = " + intTest);
        boolean result = true;

        // The SDK mode is reduced to 0, 2, 8 or 9: 1, 2, 4, 5 and 16 give 2; 3, 6 to 13, 15 and 17
        // give 8; 14 gives 9; 0 and unlisted values give 0. For -1 the result is false, but "-1"
        // is still written to sys_submode.
        switch(intTest){
            case -1: result = false;
                break;
            case 0: intTest = 0;
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 16:   intTest = 2;
                break;
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
                intTest = 8;
                break;
            case 14:
                intTest = 9;
                break;
            default:intTest = 0;
                break;
        }
        SharedPreferencesTool.writeStrConfig("sys_submode", String.valueOf(intTest), mContext);
        return result;
    }

    private boolean getSignalStrength() {
        // Returns true without asking the SDK; the signal strength value comes from getSimStatus.
        return true;
    }

    /**
     * Only logs the result and overwrites intTest; nothing is persisted.
     */
    private void getRoamingState() {
        intTest = mifiSdk.exGetRoamingState();
        Log.debug(TAG, "GetRoamingState = " + intTest);
    }



    private boolean getNetworkOperatorName() {
        // Returns true without a query, so the caller marks its slot done and starts the SIM
        // location setup on the first tick.
        return true;
    }

    private boolean getSimStatus() {
        String  pin_Status = "";
        String  sim_Status = "";

        String isNoNet= "";
        boolean result = true;

        // sim_state 0 gives sim_status "1"; 1, 4, 5 and 7 give "0"; 2 and 3 set pin_status to "1"
        // and "2"; 6 marks no network; -1 returns false. Strings that are not set are written as
        // "", so every call overwrites both keys.
        DeviceManager.SIMStatus infoSimStatus = mifiSdk.GetSIMCardStatus(mContext);
       switch(infoSimStatus.sim_state){
           case 0:
               sim_Status = "1";
               break;
           case 1:
           case 4:
           case 5:
           case 7:
               sim_Status = "0";
               break;
           case 2:
               pin_Status = "1";
               break;
           case 3:
               pin_Status = "2";
               break;
           case 6:
               isNoNet = "1";
               break;
           case -1:
               result = false;
               break;
           default:
               break;
       }

        Log.debug(TAG, "writeStrConfig: " + sim_Status);
        SharedPreferencesTool.writeStrConfig("sim_status", sim_Status, this.mContext);
        SharedPreferencesTool.writeStrConfig("pin_status", pin_Status, this.mContext);

        // Runs after getModemState in each tick, so this value replaces the one getModemState
        // wrote: "Connected" unless sim_state was 6.
        if(isNoNet.equals(""))SharedPreferencesTool.writeStrConfig("wan_link_status", "Connected", mContext);

        else SharedPreferencesTool.writeStrConfig("wan_link_status", "Disconnected", mContext);




        // Operator name and signal strength come from the same SIM status object, so they refresh
        // on every tick along with the SIM state.
        SharedPreferencesTool.writeStrConfig("ISP_name", infoSimStatus.operator_name, this.mContext);


        SharedPreferencesTool.writeStrConfig("rssi", String.valueOf(infoSimStatus.signal_strength), this.mContext);//signal strength


        return result;
    }

    private boolean getPDPContext() {
         boolean result = false;
        // get pdp ip
        DeviceManager.NetworkInfo[] networkInfo = mifiSdk.GetNetworkInformation(mContext);
        // The loop keeps the last entry whose ipType is "IPV4"; if there is none, index stays 0
        // and the first entry is used. For example, [IPV6, IPV4] picks index 1.
        if(networkInfo!=null&&networkInfo.length>0){
            int i;
            int index =0;
            for(i=0;i<networkInfo.length;i++){
                Log.debug(TAG, "GetPDPContext = \n" +
                        "    ipType = "+networkInfo[i].ipType+"\n"+
                        "    ipAddress = "+networkInfo[i].ipAddress+"\n"+
                        "    primaryDns = "+networkInfo[i].primaryDns+"\n"+
                        "    secondDns = "+networkInfo[i].secondDns+"\n"+
                        "    gatewayAddress = "+networkInfo[i].gatewayAddress);
                if(networkInfo[i].ipType.equals("IPV4")){
                    index = i;
                }
            }
            result =true;
            // A null field is stored as "", so old values from an earlier read are always
            // replaced.
            if(networkInfo[index].ipAddress!=null)
            SharedPreferencesTool.writeStrConfig("ip", networkInfo[index].ipAddress, mContext);
            else SharedPreferencesTool.writeStrConfig("ip", "", mContext);
            if(networkInfo[index].gatewayAddress!=null)
            SharedPreferencesTool.writeStrConfig("gateway", networkInfo[index].gatewayAddress, mContext);
            else SharedPreferencesTool.writeStrConfig("gateway", "", mContext);
            if(networkInfo[index].primaryDns!=null)
            SharedPreferencesTool.writeStrConfig("dns1", networkInfo[index].primaryDns, mContext);
            else SharedPreferencesTool.writeStrConfig("dns1", "", mContext);
            if(networkInfo[index].secondDns!=null)
            SharedPreferencesTool.writeStrConfig("dns2", networkInfo[index].secondDns, mContext);
            else SharedPreferencesTool.writeStrConfig("dns2", "", mContext);
            // The mask is a fixed string written whenever at least one entry exists.
            SharedPreferencesTool.writeStrConfig("mask", "255.255.255.0", mContext);


        }else{
            // A failed read clears all five keys and returns false, so the next tick tries again.
            Log.error(TAG, "exGetPDPContext null");
            SharedPreferencesTool.writeStrConfig("ip", "", mContext);
            SharedPreferencesTool.writeStrConfig("gateway", "", mContext);
            SharedPreferencesTool.writeStrConfig("dns1", "", mContext);
            SharedPreferencesTool.writeStrConfig("dns2", "", mContext);
            SharedPreferencesTool.writeStrConfig("mask", "", mContext);


        }
        return result;
    }

    private boolean getDeviceMacAddr() {
        boolean isSuccess = true;
        // A null MAC returns false and leaves the stored "mac" value as it was.
        String mac = mifiSdk.exGetWifiMacAddr();
        if(mac!=null){
            Log.debug(TAG, "mac="+mac);
            SharedPreferencesTool.writeStrConfig("mac", mac, mContext);
        }else{
            Log.debug(TAG, "mac is null!");
            isSuccess = false;
        }
        return isSuccess;
    }

    private boolean getIMEI() {
        boolean isSuccess = true;
        // On success, the IMEI goes both into GlobalVar and into preferences; on null, neither is
        // touched.
        String imei = mifiSdk.exGetModemIdentity();
        if(imei!=null){
            Log.debug(TAG, "imei="+imei);
            GlobalVar.imei = imei;
            SharedPreferencesTool.writeStrConfig("mifi_imei", imei, mContext);
        }else{
            Log.debug(TAG, "imei is null");
            isSuccess = false;
        }
        return isSuccess;
    }

    private boolean getIMSI() {
        boolean isSuccess = true;
        // The IMSI follows the same pattern as the IMEI: GlobalVar and preferences are updated
        // only on a non-null result.
        String imsi = mifiSdk.exGetIMSI();
        if(imsi!=null){
            Log.debug(TAG, "imsi="+imsi);
            GlobalVar.imsi = imsi;
            SharedPreferencesTool.writeStrConfig("mifi_imsi", imsi, mContext);
        }else{
            Log.debug(TAG, "imsi is null");
            isSuccess = false;
        }
        return isSuccess;
    }

    private void initTimer() {
        // Always assigns both fields, replacing any previous pair; the callers run closeTimer
        // first.
        timer = new Timer();
        timerTask = new CustomTimerTask();
    }

    public static String changeSecondToTime(int second) {
        // Each part is padded to two digits. Examples: 3725 gives "01:02:05", 75 gives "00:01:15",
        // 5 gives "00:00:05". Hours are not capped, so 360000 gives "100:00:00".
        if(second >= 60*60) {
            int f=0;
            String h = String.valueOf(second/(60*60));
            if(h.length() == 1) {
                h = "0"+h;
            }
            f=second%(60*60);
            String m = String.valueOf(f/60);
            if(m.length() == 1) {
                m = "0"+m;
            }
            String s = String.valueOf(f%60);
            if(s.length() == 1) {
                s = "0"+s;
            }
            return h+":"+m+":"+s;
        }else if (second >= 60) {
            String m = String.valueOf(second/60);
            if(m.length() == 1) {
                m = "0"+m;
            }
            String s = String.valueOf(second%60);
            if(s.length() == 1) {
                s = "0"+s;
            }
            return "00:"+m+":"+s;
        }else {
            String s = String.valueOf(second%60);
            if(s.length() == 1) {
                s = "0"+s;
            }
            return "00:00:"+s;
        }
    }

    private class CustomTimerTask extends TimerTask{
        private volatile boolean isExitTask = false;
        /**
         * One slot per getter: 0 device info, 1 modem state, 2 network mode, 3 signal, 4 SIM, 5
         * operator name, 6 MAC, 7 Wi-Fi config, 8 PDP context, 10 IMEI/IMSI. A set slot skips its
         * read on later ticks.
         */
        private boolean[] isReqSuccessArray = new boolean[11];//getdata数量

        public CustomTimerTask(){
            initReqSuccessArray();
        }

        private void initReqSuccessArray(){
            for(int i=0;i<isReqSuccessArray.length;i++){
                isReqSuccessArray[i] = false;
            }
        }

        public void exitTask(){
            // Called from closeTimer on another thread; volatile makes the running tick see the
            // new value at its next check.
            isExitTask = true;
        }

        @Override
        public void run() {
            Log.debug("WiFiHotSpotService SDK","------------------------------------------------------------------");
            Log.debug(TAG, "CustomTimerTask run in");
            synchronized (WiFiHotspotServiceSDK.this) {
                // Throttled background ticks end here, before the MAC check and before any SDK
                // call.
                if(!isNeedReqFromCalcRunTimes()){
                    return;
                }
                isHojyMiFi = IsYesMifiMAC.IsYesLTEMAC(mContext);
                // When the MAC check fails while the screen is on, the globals and stored config
                // array are cleared, the home screen is told to update, and every slot is reset,
                // so everything is read again once the MAC matches.
                if(!isHojyMiFi  && isSreenOn){
                    GlobalVar.isMiFi = false;
                    GlobalVar.isWiFiNetSave = false;

                    SharedPreferencesTool.RemoveStrArrayConfig(GlobalVar.ArrayConfig, mContext);

                    Hojy_Intent.sendBroadcast(mContext, "update_home");

                    initReqSuccessArray();
                }
            }

            Log.debug(TAG, "runTimes=" + runTimes
                                + " isHojyMiFi=" + isHojyMiFi
                                + " isSreenOn=" + isSreenOn);

            // This is checked outside the lock, because closeTimer may have run while this tick
            // waited for the monitor.
            if (isExitTask) {
                return;
            }

            // With the screen off, data is read only when runTimes is 1, which is the first
            // counted background tick after a reset; with the screen on, every tick that passes
            // the throttle reads.
            if (isHojyMiFi && (isSreenOn || runTimes == 1)) {
                GlobalVar.isMiFi = true;
                GlobalVar.isWiFiNetSave = true;
                // IMEI and IMSI share slot 10: success of either one sets it, and both are then
                // skipped on later ticks.
                if (!isReqSuccessArray[10]) {
                if (getIMEI()) {
                    isReqSuccessArray[10] = true;
                }
                if (isExitTask) {
                    return;
                }

                if (getIMSI()) {
                    isReqSuccessArray[10] = true;
                }
                if (isExitTask) {
                    return;
                }
                }
                if (!isReqSuccessArray[0]) {
                    if (getDeviceInfos()) {
                        isReqSuccessArray[0] = true;
                    }
                    if (isExitTask) {
                        return;
                    }
                }

                if (!isReqSuccessArray[1]) {
                    if (getModemState()) {
                        isReqSuccessArray[1] = true;
                    }
                    if (isExitTask) {
                        return;
                    }
                }

                if (!isReqSuccessArray[2]) {
                    if (getNetworkMode()) {
                        isReqSuccessArray[2] = true;
                    }
                    if (isExitTask) {
                        return;
                    }
                }

                // Signal and SIM status are not gated by their slots, so they run on every tick.
                if (getSignalStrength()) {
                    isReqSuccessArray[3] = true;
                }

                if (isExitTask) {
                    return;
                }

                if (getSimStatus()) {
                    isReqSuccessArray[4] = true;
                }
                if (isExitTask) {
                    return;
                }

                if (!isReqSuccessArray[5]) {
                    if (getNetworkOperatorName()) {
                        // Runs once after each slot reset, because slot 5 is set in the same step.
                        autoSetSimInfo.startAutoSetSimLocation();
                        isReqSuccessArray[5] = true;
                    }
                    if (isExitTask) {
                        return;
                    }
                }
                if (!isReqSuccessArray[6]) {
                    if (getDeviceMacAddr()) {
                        isReqSuccessArray[6] = true;
                    }
                    if (isExitTask) {
                        return;
                    }
                }
                // Battery data is read on every tick; its method does its own validation and has
                // no slot.
                getBatteryInfos();
                if (isExitTask) {
                    return;
                }

                if (!isReqSuccessArray[7]) {
                    if (getWifiConfig())
                        isReqSuccessArray[7] = true;
                    if (isExitTask) {
                        return;
                    }
                }

                // Once set, slot 8 is never cleared except by a MAC-check reset, so later IP
                // changes are not picked up until then.
                if (!isReqSuccessArray[8]) {
                    if (getPDPContext()) {
                        isReqSuccessArray[8] = true;
                    }

                    if (isExitTask) {
                        return;
                    }
                }

                // The station list is refreshed on every tick, just before the broadcasts.
                getSTAInfos();
                if (isExitTask) {
                    return;
                }


                // These broadcasts are sent only when the whole chain finished without an exit
                // request.
                Hojy_Intent.sendBroadcast(mContext, "update_home");
                Hojy_Intent.sendBroadcast(mContext, "update_hotinfo");
            }

        }
    }

    /**
     * Created by initReceiver and registered in onCreate; onDestroy unregisters it and sets it to
     * null.
     */
    private BroadcastReceiver m_receiver = null;

    private void registerBrodcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Connectivity changes are watched so the poll restarts when Wi-Fi drops.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        initReceiver();
        registerReceiver(m_receiver, filter);
    }

    private void initReceiver() {
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.debug("hourflow", "WiFiHotspotServiceSDK action="+action);
                // Screen broadcasts only flip isSreenOn; the current tick, or the next one, reads
                // the new value.
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    isSreenOn = true;
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    isSreenOn = false;
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connection = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    android.net.NetworkInfo.State wifiState = connection.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    Log.debug(TAG, "wifiState=" + wifiState);

                    // Any Wi-Fi state other than CONNECTED replaces the timer, so a new tick runs
                    // 10 ms later and then every 15 seconds.
                    if (wifiState != NetworkInfo.State.CONNECTED) {
                        startGetDataInfo();
                    }
                }
            }
        };
    }

    // while the app is in background, requests run only once every maxRunTimes timer ticks
    private boolean isNeedReqFromCalcRunTimes(){
        if(!CommonMethods.isTopActivity(mContext, CommonMethods.getAppPkgName(mContext))){
            Log.debug(TAG, "app is in background runTimes="+runTimes);
            if(runTimes == 0){
                runTimes++;
            }else if(runTimes<maxRunTimes){
                runTimes++;
                return false;
            }else{
                runTimes=0;
            }
        }else{
            runTimes=0;
        }
        return true;
    }

    /**
     * Has no members; onCreate only keeps an instance of it in mifiSdkObserver.
     */
    public class MifiSDKService  {
    }
}
