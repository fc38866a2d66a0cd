/*
 * Keeps the router's known devices, blacklist and connection history as in-memory lists of maps,
 * all refreshed from one XML response, and sends requests that add a MAC to the blacklist or
 * remove one. A lazily created shared instance holds the application context. Results go out as
 * broadcasts. Fetch, add and delete each retry on failure with their own counter, which is reset
 * on success or final failure. Custom device names are kept in a "blacklist" SharedPreferences
 * file keyed by MAC.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlObject;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class BlackListManager {
    /**
     * The lists are cleared and refilled in place on each fetch, so callers holding these
     * references see new contents. Each map has "mac" and "name" entries, and history maps also
     * have "time".
     */
    public List<Map<String, Object>> mCurrentList; public List<Map<String, Object>> mBlackList;
    public List<Map<String, Object>> mHistoryList;

    private static final String ADD_BLACKLIST = "add_blacklist";
    private static final String DEL_BLACKLIST = "del_blacklist";

    /**
     * Created by get() and shared by all callers.
     */
    private static BlackListManager sBLManager;
    private Context mContext;
    private XmlParser xmlParser;

    /**
     * Failure counts per operation; each allows three retries after the first attempt before a
     * failure broadcast.
     */
    private int getFailTimes = 0;
    private int addFailTimes = 0;
    private int delFailTimes = 0;

    /**
     * Last MAC sent for each action, kept so that a retry resends the same address.
     */
    private String mAddMac = "";
    private String mDelMac = "";

    public BlackListManager(Context appContext) {
        mContext = appContext;
        xmlParser =	XmlFactory.getDefaultParser();
        mCurrentList = new ArrayList<Map<String, Object>>();
        mHistoryList = new ArrayList<Map<String, Object>>();
        mBlackList = new ArrayList<Map<String, Object>>();
    }

    /**
     * The first call fixes the application context, so no Activity is retained; later calls return
     * the same instance and ignore their argument.
     */
    public static BlackListManager get(Context c) {
            if (sBLManager == null) {
            sBLManager = new BlackListManager(c.getApplicationContext());
        }
            return sBLManager;
    }

    public void getBlackList() {
        ExIHuayuMiFi.getBlackList(listener);
    }

    public void addBlackList(String addMac) {
        mAddMac = addMac;
        ExIHuayuMiFi.addToBlackList(actionListener, ADD_BLACKLIST, mAddMac);
    }

    public void deleteBlackList(String delMac) {
        mDelMac = delMac;
        ExIHuayuMiFi.deleteFromBlackList(actionListener, DEL_BLACKLIST, mDelMac);
    }

    /**
     * commit() writes synchronously, and the saved name takes precedence in getDeviceName.
     */
    public void setDeviceName(String mac, String name) {
        mContext.getSharedPreferences("blacklist", Context.MODE_PRIVATE).edit().putString(mac, name).commit();
    }

    /**
     * Returns the name saved for the map's "mac" if there is one, else the "name" the router
     * reported.
     */
    public String getDeviceName(Map<String, Object> map) {
        String dName = (String) map.get("name");
        String mac = (String) map.get("mac");
        SharedPreferences sp = mContext.getSharedPreferences("blacklist", Context.MODE_PRIVATE);
        return sp.getString(mac, dName);
    }

    HttpRequestListener listener = new HttpRequestListener() {

        @Override
        public void requestFinished(HttpResponse response, String action) {
            Log.debug("BlackListManager", "qxz requestFinished:" + action);
            String result = new EntityAdapter(response.getEntity()).toString();
            // Cleared before the response is checked, so after an unparsable response this list
            // stays empty while the other two keep their old contents.
            mCurrentList.clear();
            String deviceManagement = xmlParser.getString(result, "device_management");
            List<XmlObject> tmplist = xmlParser.parseString(deviceManagement, "known_devices_list" + "/" + "Item");
            // A null result is treated like a failed request and shares the same counter with
            // requestFailed.
            if (tmplist != null) {
                getFailTimes = 0;
                for (int i = 0; i < tmplist.size(); i++) {
                    XmlObject obj = tmplist.get(i);
                    String xmlString = obj.getXml();
                    String connType = xmlParser.getString(xmlString, "conn_type");
                    // USB-connected entries and entries with an empty or missing MAC are skipped;
                    // the same filter is applied to all three sections.
                    if ("USB".equals(connType)) {
                        continue;
                    }
                    String mac = xmlParser.getString(xmlString, "mac");
                    String name = xmlParser.getString(xmlString, "name");
                    if (mac == null || mac.equals("")) {
                        continue;
                    }
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("mac", mac);
                    item.put("name", name);
                    mCurrentList.add(item);
                }
                Log.error("qxz", "qxz getBlackList success: " + result);
                // The blacklist and history are replaced only when the device list parsed; if
                // either section is absent, that list is left empty.
                mBlackList.clear();
                String blackManagement = xmlParser.getString(result, "black_list_management");
                List<XmlObject> lt = xmlParser.parseString(blackManagement, "black_list" + "/" + "Item");
                if (lt != null) {
                    for (int i = 0; i < lt.size(); i++) {
                        XmlObject obj = lt.get(i);
                        String xmlString = obj.getXml();
                        String connType = xmlParser.getString(xmlString, "conn_type");
                        if ("USB".equals(connType)) {
                            continue;
                        }
                        String mac = xmlParser.getString(xmlString, "mac");
                        String name = xmlParser.getString(xmlString, "name");
                        if (mac == null || mac.equals("")) {
                            continue;
                        }
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("mac", mac);
                        item.put("name", name);
                        mBlackList.add(item);
                    }
                }
                mHistoryList.clear();
                String historyManagement = xmlParser.getString(result, "history_connected_list_management");
                List<XmlObject> hlt = xmlParser.parseString(historyManagement, "history_connected_list" + "/" + "Item");
                if (hlt != null) {
                    for (int i = 0; i < hlt.size(); i++) {
                        XmlObject obj = hlt.get(i);
                        String xmlString = obj.getXml();
                        String connType = xmlParser.getString(xmlString, "conn_type");
                        if ("USB".equals(connType)) {
                            continue;
                        }
                        String mac = xmlParser.getString(xmlString, "mac");
                        String name = xmlParser.getString(xmlString, "name");
                        String time = xmlParser.getString(xmlString, "time");
                        if (mac == null || mac.equals("")) {
                            continue;
                        }
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("mac", mac);
                        item.put("name", name);
                        item.put("time", time);
                        mHistoryList.add(item);
                    }
                }
                mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
            }
            else {
                Log.error("qxz", "qxz getBlackList failed" + getFailTimes + ": not xml: " + result);
                // Trace: failures 1 to 3 raise getFailTimes from 0 to 3 and resend the request;
                // the fourth failure finds 3, resets it to 0 and broadcasts
                // Action_Get_Blacklist_Fail, so there are four attempts in all.
                if (getFailTimes < 3) {
                    getFailTimes++;
                    getBlackList();
                }
                else {
                    getFailTimes = 0;
                    mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Fail));
                }
            }
        }

        @Override
        public void requestFailed(HttpResponse response, String action) {
            Log.debug("BlackListManager", "qxz requestFailed: " + action);
            if (getFailTimes < 3) {
                getFailTimes++;
                getBlackList();
            }
            else {
                getFailTimes = 0;
                mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Fail));
            }
        }
    };

    /**
     * Shared by add and delete, told apart by the action tag passed with each request. Any
     * finished response counts as success, because the body is only logged.
     */
    HttpRequestListener actionListener = new HttpRequestListener() {

        @Override
        public void requestFinished(HttpResponse response, String action) {
            Log.debug("BlackListManager", "qxz requestFinished " + action + " response: " + new EntityAdapter(response.getEntity()).toString());
            if (action.equals(ADD_BLACKLIST)) {
                addFailTimes = 0;
                mContext.sendBroadcast(new Intent(GlobalVar.Action_Add_Blacklist_Success));
            }
            else if (action.equals(DEL_BLACKLIST)) {
                delFailTimes = 0;
                mContext.sendBroadcast(new Intent(GlobalVar.Action_Del_Blacklist_Success));
            }
        }

        @Override
        public void requestFailed(HttpResponse response, String action) {
            Log.debug("BlackListManager", "qxz requestFailed: " + action);
            if (action.equals(ADD_BLACKLIST)) {
                // Retries with mAddMac, so a new addBlackList call during retries replaces the
                // address that gets resent.
                if (addFailTimes < 3) {
                    addFailTimes++;
                    addBlackList(mAddMac);
                }
                else {
                    addFailTimes = 0;
                    mContext.sendBroadcast(new Intent(GlobalVar.Action_Add_Blacklist_Fail));
                }
            }
            else if (action.equals(DEL_BLACKLIST)){
                // Same retry rule as adding: after the first attempt and three retries, the
                // counter resets and Action_Del_Blacklist_Fail is broadcast.
                if (delFailTimes < 3) {
                    delFailTimes++;
                    deleteBlackList(mDelMac);
                }
                else {
                    delFailTimes = 0;
                    mContext.sendBroadcast(new Intent(GlobalVar.Action_Del_Blacklist_Fail));
                }
            }
        }
    };
}
