/*
 * Fetches a remote JSON file on a background thread, saves its config timers and update settings
 * in shared preferences, and broadcasts whether a mandatory app update is required.
 * GetAppMandatoryUpdateStatus first checks a stored timestamp and connectivity, while
 * GetAppConfigAndUpdateStatus checks connectivity only. Both request FILE_NAME from the path
 * stored under ENV_PATH_SELECTED, or the production path if none is stored, and hand the response
 * to the shared httpListener. The listener parses the "config" section before the "update"
 * section, and the update path ends in checkIsMandatoryUpdate broadcasting either
 * Action_Mandatory_Update or Action_No_Mandatory_Update. m_context is shared state written by each
 * entry point and read by the listener when the response arrives.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpJson;
import my.yes.devicemanager.util.http.HttpRequestListener;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager{
    private static String TAG = "AppUpdateManager";
    private static String FILE_NAME = "andupdate.json";
    /**
     * Key of the JSON object holding the update settings; the keys below it are read from inside
     * that object.
     */
    private static String JSON_UPDATE = "update";
    private static String JSON_APP_VER = "app_version";
    private static String JSON_MIN_APP = "min_app_version_required";
    private static String JSON_MANDATORY = "mandatory";
    private static String JSON_MIN_OS = "min_os_version";
    private static String JSON_PROMPT_DURATION = "prompt_duration";
    private static String JSON_CHECK_FIRM_UPDATE_DURATION = "check_firm_update_duration";


    /**
     * Key of the JSON object holding polling timers and limits; the keys below are read from
     * inside it and saved under the same names.
     */
    private static String JSON_CONFIG = "config";
    private static String JSON_GET_BATTERY_STATUS_TIMER = "get_battery_status_timer";
    private static String JSON_GET_SIM_STATUS_TIMER = "get_sim_status_timer";
    private static String JSON_GET_ONLINE_LIST_TIMER = "get_online_list_timer";
    private static String JSON_GET_HISTORY_LIST_TIMER = "get_history_list_timer";
    private static String JSON_GET_SIM_BATTERY_BACKGROUND_TIMER = "get_sim_battery_background_timer";
    private static String JSON_GET_MAX_SMS_LIST_COUNT = "get_max_sms_list_count";
    private static String JSON_GET_SMS_LIST_TIMER = "get_sms_list_timer";

    /**
     * Set by each public entry point before its thread starts, so the listener and helpers can use
     * it; a second call replaces it for any request still pending.
     */
    private Context m_context;

    /**
     * Runs on a new thread because isInternetAvailable blocks on a ping. Every early exit
     * broadcasts Action_No_Mandatory_Update, so a receiver always gets an answer, either here or
     * from the listener.
     */
    public void GetAppMandatoryUpdateStatus(Context context){
        m_context = context;

        new Thread(){
            public void run()
            {
                // While the last check is still inside the stored duration, no network work is
                // done at all.
                if(false == isMandatoryUpdateDurationExpired()){
                    m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
                    return;
                }

                if(false == isInternetAvailable(m_context)){
                    m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
                    return;
                }
                // The timestamp is written before the request, so a failed or unparsable response
                // still postpones the next check until the duration has passed again.
                SharedPreferencesTool.writeStrConfig(GlobalVar.MANDATORY_UPDATE_CHECKED_TIMESTAMP, CommonMethods.getPhoneTime(), context);

                Log.debug(TAG, "GetAppMandatoryUpdateStatus enter");
                String path = SharedPreferencesTool.readStrConfig(GlobalVar.ENV_PATH_SELECTED, m_context);
                if (path == null || path.isEmpty()) {
                    path = GlobalVar.ENV_PROD_PATH;
                }
                Log.debug(TAG, "GetAppMandatoryUpdateStatus path:" + path);
                // The response arrives in httpListener, which parses both the config and update
                // sections.
                HttpJson.httpGet(m_context, path, FILE_NAME, null, null, null, httpListener, GlobalVar.ONE_SEC, GlobalVar.TWO_SEC, 10);
            }
        }.start();
    }

    /**
     * Only Wi-Fi and mobile networks in the CONNECTED or CONNECTING state go on to the ping; no
     * active network, any other type or any other state gives false. Because of the ping this
     * blocks and belongs off the main thread.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null)
                return false;
            int netType = info.getType();
            switch ( netType )
            {
                case ConnectivityManager.TYPE_WIFI:
                    if (info.getState() == NetworkInfo.State.CONNECTED ||
                        info.getState() == NetworkInfo.State.CONNECTING ) {
                            return isInternet();
                    }
                    else
                        return false;
                case ConnectivityManager.TYPE_MOBILE:
                    if (info.getState() == NetworkInfo.State.CONNECTED ||
                        info.getState() == NetworkInfo.State.CONNECTING) {
                            return isInternet();
                    }
                    else
                        return false;
            }
        return false;
    }

   /**
    * Runs the ping program once ("-c 1") and waits for it to exit; exit code 0 counts as
    * reachable. An IOException or interruption gives false, and the finally block destroys the
    * process on every path.
    */
   private static boolean isInternet(){
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            ipProcess = runtime.exec(GlobalVar.PING_PROGRAM + " -c 1 " + GlobalVar.PING_ADDRESS);
            int  exitValue = ipProcess.waitFor();
            if (exitValue == 0)
                return true;
            else
                return false;
        } catch (IOException | InterruptedException e) { e.printStackTrace(); }
        finally { if (ipProcess != null) ipProcess.destroy(); }
        return false;
    }

    /**
     * Broadcasts a mandatory update only if every gate passes in this order: mandatory is true,
     * the OS meets requiredOS, the current app version is not below appVerReq, and the current
     * version is below appver. Any failing gate broadcasts Action_No_Mandatory_Update and stores
     * nothing.
     */
    void checkIsMandatoryUpdate(String appver, String appVerReq, boolean mandatory, String requiredOS, String promptDurationInHours){
        if(mandatory == false){
            m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
            return;
        }

        //not meet os version
        if(CommonMethods.CompareVersion(requiredOS, CommonMethods.GetOSVersion()) > 0){
            m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
            return;
        }
        //app version is below that requireed
        String current = CommonMethods.getAppVersionName(m_context);
        if(CommonMethods.CompareVersion(current, appVerReq) < 0){
            m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
            return;
        }
        //use higher version
        if(CommonMethods.CompareVersion(current, appver) >= 0){
            m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
            return;
        }

        //mandatory update, save prompt duration
        m_context.sendBroadcast(new Intent(GlobalVar.Action_Mandatory_Update));
        // Stored only on the mandatory path, after the broadcast; parseUpdateObject has already
        // saved the same value under "check_ydm_update_duration" when it was non-empty.
        SharedPreferencesTool.writeStrConfig("Mandatory.update.check.duration", String.valueOf(promptDurationInHours), m_context);
    }

    /**
     * Unlike GetAppMandatoryUpdateStatus, this neither checks nor writes the checked timestamp. It
     * uses the same request and listener, so it can also end in a mandatory update broadcast.
     */
    public void GetAppConfigAndUpdateStatus(Context context){
        m_context = context;

        new Thread(){
            public void run()
            {
                if(false == isInternetAvailable(m_context)){
                    m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
                    return;
                }

                Log.debug(TAG, "GetAppConfigAndUpdateStatus enter");
                String path = SharedPreferencesTool.readStrConfig(GlobalVar.ENV_PATH_SELECTED, m_context);
                if (path == null || path.isEmpty()) {
                    path = GlobalVar.ENV_PROD_PATH;
                }
                Log.debug(TAG, "GetAppConfigAndUpdateStatus path:" + path);
                HttpJson.httpGet(m_context, path, FILE_NAME, null, null, null, httpListener, GlobalVar.ONE_SEC, GlobalVar.TWO_SEC, 10);

            }
        }.start();

    }

    /**
     * Shared by both entry points. A top-level JSON parse error or a failed request broadcasts
     * Action_No_Mandatory_Update; the section parsers below catch their own errors.
     */
    HttpRequestListener httpListener = new HttpRequestListener() {
        @Override
        public void requestFinished(HttpResponse httpResponse, String tag) {
            Log.debug(TAG,"Update requestFinished");

            String jsonFileContent = new EntityAdapter(httpResponse.getEntity()).toString();
            try {

                JSONObject obj = new JSONObject(jsonFileContent);
                // parseConfigObject catches its own JSONException, so a missing "config" section
                // does not stop the update section from being parsed.
                parseConfigObject(obj);
                parseUpdateObject(obj);


            } catch (JSONException e) {
                m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
                e.printStackTrace();
            }
        }

        @Override
        public void requestFailed(HttpResponse httpResponse, String tag) {
            Log.debug(TAG,"Update requestFailed");
            m_context.sendBroadcast(new Intent(GlobalVar.Action_No_Mandatory_Update));
        }
    };

    /**
     * getJSONObject throws when "update" is missing or is not an object; that exception is caught
     * and printed here, so checkIsMandatoryUpdate is not reached and no broadcast is sent from
     * this path.
     */
    private void parseUpdateObject(JSONObject obj){
        try {
            JSONObject updateObject = obj.getJSONObject(JSON_UPDATE);
            if(updateObject == null) return;

            // optString returns "" for a missing key rather than null, so every value below is
            // non-null.
            String app_version = updateObject.optString(JSON_APP_VER);
            String min_app_version_required = updateObject.optString(JSON_MIN_APP);
            String mandatory  = updateObject.optString(JSON_MANDATORY);
            String min_os_version = updateObject.optString(JSON_MIN_OS);
            String prompt_duration = updateObject.optString(JSON_PROMPT_DURATION);
            String check_firm_update_duration = updateObject.optString(JSON_CHECK_FIRM_UPDATE_DURATION);
            // Empty values do not overwrite durations saved by an earlier response.
            if(prompt_duration != null && !prompt_duration.isEmpty()) SharedPreferencesTool.writeStrConfig("check_ydm_update_duration", prompt_duration, m_context);
            if(check_firm_update_duration != null && !check_firm_update_duration.isEmpty()) SharedPreferencesTool.writeStrConfig("check_firm_update_duration", check_firm_update_duration, m_context);
            // Only a value whose string form is exactly "1" counts as mandatory; for example
            // "true" or "0" gives false.
            checkIsMandatoryUpdate(app_version, min_app_version_required, mandatory.equals("1"), min_os_version, prompt_duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each non-empty timer or limit to shared preferences under the same name as its JSON
     * key, so missing keys keep their previously saved values. A missing "config" object throws
     * and is caught here, and nothing is written.
     */
    private void parseConfigObject(JSONObject obj){
        try {
            JSONObject configObject = obj.getJSONObject(JSON_CONFIG);
            if(configObject == null) return;

            String get_battery_status_timer = configObject.optString(JSON_GET_BATTERY_STATUS_TIMER);
            String get_sim_status_timer  = configObject.optString(JSON_GET_SIM_STATUS_TIMER);
            String get_online_list_timer = configObject.optString(JSON_GET_ONLINE_LIST_TIMER);
            String get_history_list_timer  = configObject.optString(JSON_GET_HISTORY_LIST_TIMER);
            String get_sim_battery_background_timer = configObject.optString(JSON_GET_SIM_BATTERY_BACKGROUND_TIMER);
            String get_max_sms_list_count = configObject.optString(JSON_GET_MAX_SMS_LIST_COUNT);
            String get_sms_list_timer = configObject.optString(JSON_GET_SMS_LIST_TIMER);

            if(get_battery_status_timer != null && !get_battery_status_timer.isEmpty()) SharedPreferencesTool.writeStrConfig("get_battery_status_timer", get_battery_status_timer, m_context);
            if(get_sim_status_timer != null && !get_sim_status_timer.isEmpty()) SharedPreferencesTool.writeStrConfig("get_sim_status_timer", get_sim_status_timer, m_context);
            if(get_online_list_timer != null && !get_online_list_timer.isEmpty()) SharedPreferencesTool.writeStrConfig("get_online_list_timer", get_online_list_timer, m_context);
            if(get_history_list_timer != null && !get_history_list_timer.isEmpty()) SharedPreferencesTool.writeStrConfig("get_history_list_timer", get_history_list_timer, m_context);
            if(get_sim_battery_background_timer != null && !get_sim_battery_background_timer.isEmpty()) SharedPreferencesTool.writeStrConfig("get_sim_battery_background_timer", get_sim_battery_background_timer, m_context);
            if(get_max_sms_list_count != null && !get_max_sms_list_count.isEmpty()) SharedPreferencesTool.writeStrConfig("get_max_sms_list_count", get_max_sms_list_count, m_context);
            if(get_sms_list_timer != null && !get_sms_list_timer.isEmpty()) SharedPreferencesTool.writeStrConfig("get_sms_list_timer", get_sms_list_timer, m_context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no check has been recorded yet. Otherwise the hour setting is converted to
     * milliseconds: 24 hours gives 24*60*60*1000 = 86,400,000 ms, so with a last check at time T
     * the check is due only when now is strictly greater than T + 86,400,000.
     */
    private boolean isMandatoryUpdateDurationExpired(){

        //get the timestamp that check update
        String checkedTimestamp = SharedPreferencesTool.readStrConfig(GlobalVar.MANDATORY_UPDATE_CHECKED_TIMESTAMP, m_context);
        if(checkedTimestamp == null || checkedTimestamp.isEmpty()) return true;

        long last_checked = CommonMethods.convertTimeToMs(checkedTimestamp);
        long now = CommonMethods.convertTimeToMs(CommonMethods.getPhoneTime());
        long duration_ms = CommonMethods.GetCheckYDMUpdateDuration(m_context)*60*60*1000;
        if(now > last_checked + duration_ms) return true;

        return false;
    }
}
