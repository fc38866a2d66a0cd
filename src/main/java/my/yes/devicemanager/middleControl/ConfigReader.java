/*
 * Holds two firmware-check switches, one for zoom and one for huddle, read from a remote JSON
 * config file and kept in shared preferences. downloadConfig fetches and parses the file. If the
 * request fails, the body is empty, a key is missing or parsing throws, it restores the last saved
 * values instead. The flags start as true and are static, so all instances and callers of the two
 * getters see the same state.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.HttpJson;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigReader {

    static private ConfigReader sConfigReader;

    private Context               mContext;
    private static String TAG   = "ConfigReader";
    private static String CONFIG_URL    = "http://dev.vendor.example/downloads/app_android/config.txt";
    private static String JSON_zoomFirmwareCheck    = "zoomFirmwareCheck";
    private static String JSON_huddleFirmwareCheck  = "huddleFirmwareCheck";
    private static boolean bZoomFirmwareCheck   = true;
    private static boolean bHuddleFirmwareCheck = true;

    /**
     * Creates one shared instance on first use, holding the application context rather than the
     * caller's.
     */
    public static ConfigReader get(Context context) {
        if (sConfigReader == null) {
            // Always pass in the Application Context
            sConfigReader = new ConfigReader(context.getApplicationContext());
        }
        return sConfigReader;
    }

    public ConfigReader(Context appContext) {
        mContext = appContext;
    }

    //download the config file.
    public void downloadConfig() {

        try {
            JSONObject params           = new JSONObject();
            Log.debug(TAG, "Pass"+ CONFIG_URL);
            String strZoomObject        = HttpJson.syncHttpGet(mContext, CONFIG_URL, null, null, params);
            // verifyHttpResponse treats any body containing the HTTP_REQ_FAILED marker as a failed
            // request.
            if(verifyHttpResponse(strZoomObject) == false) {
                Log.debug(TAG, "downloadConfig() failed");
                getValueFromSavedData();
                return;
            }

            if(strZoomObject.isEmpty()) {  //if the response is empty, get value from shared preferences
                getValueFromSavedData();
                return;
            }
            Log.debug(TAG, "downloadConfig()" + strZoomObject);

            JSONObject jsonZoomObject   = new JSONObject(strZoomObject);

            // optString returns "" for an absent key, so the check below treats missing and empty
            // values alike.
            String strZoomFirmwareCheck     = jsonZoomObject.optString(JSON_zoomFirmwareCheck);
            String strHuddleFirmwareCheck   = jsonZoomObject.optString(JSON_huddleFirmwareCheck);

            //parse the json and save it into SharedPreferences
            if( (strZoomFirmwareCheck.isEmpty() == true) || (strHuddleFirmwareCheck.isEmpty() == true) ) {
                // Both keys must be present; if either is missing, neither downloaded value is
                // applied.
                getValueFromSavedData();
                return;
            }

            // Example: {"zoomFirmwareCheck":"0","huddleFirmwareCheck":"1"} turns the zoom check
            // off and the huddle check on, and stores both strings.
            setZoomValue(strZoomFirmwareCheck);
            setHuddleValue(strHuddleFirmwareCheck);

        } catch (JSONException e) {
            e.printStackTrace();
            getValueFromSavedData();
        } catch (Exception e) {
            e.printStackTrace();
            getValueFromSavedData();
        }
    }

    private void setZoomValue(String strZoomFirmwareCheck) {

        // Only "0", in any case, disables the check; any other text, such as "1" or "no", enables
        // it.
        if(strZoomFirmwareCheck.equalsIgnoreCase("0"))
            bZoomFirmwareCheck = false;
        else
            bZoomFirmwareCheck = true;

        // Storing the raw string lets getValueFromSavedData restore the same setting later.
        SharedPreferencesTool.writeStrConfig(GlobalVar.ZOOM_FIRMWARE_UPDATE_CHECK, strZoomFirmwareCheck, mContext);
    }

    private void setHuddleValue(String strHuddleFirmwareCheck) {

        if(strHuddleFirmwareCheck.equalsIgnoreCase("0"))
            bHuddleFirmwareCheck = false;
        else
            bHuddleFirmwareCheck = true;

        SharedPreferencesTool.writeStrConfig(GlobalVar.HUDDLE_FIRMWARE_UPDATE_CHECK, strHuddleFirmwareCheck, mContext);
    }

    /**
     * Restores each flag only when its saved value is non-empty; otherwise the flag keeps its
     * current value, which is true until set.
     */
    private void getValueFromSavedData() {

        String strZoomFirmwareCheck = SharedPreferencesTool.readStrConfig(GlobalVar.ZOOM_FIRMWARE_UPDATE_CHECK, mContext);
        if(strZoomFirmwareCheck.isEmpty() == false)
            setZoomValue(strZoomFirmwareCheck);

        String strHuddleFirmwareCheck = SharedPreferencesTool.readStrConfig(GlobalVar.HUDDLE_FIRMWARE_UPDATE_CHECK, mContext);
        if(strHuddleFirmwareCheck.isEmpty() == false)
            setHuddleValue(strHuddleFirmwareCheck);
    }

    public boolean isZoomFirmwareEnable(){
        return bZoomFirmwareCheck;
    }

    public boolean isHuddleFirmwareEnable(){
        return bHuddleFirmwareCheck;
    }

    private boolean verifyHttpResponse(String response) {
        if(response.contains(GlobalVar.HTTP_REQ_FAILED)) {
            Log.debug(TAG, "verifyHttpResponse failed");
            return false;
        }
        else
            return true;
    }


}
