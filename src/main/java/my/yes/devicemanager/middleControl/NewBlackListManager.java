/*
 * Keeps in-memory snapshots, per wifi id, of the devices a router reports: the currently connected
 * devices, the connection history and the block list, along with LAN port states and
 * connected-device counts. The public Get* methods fetch the device manager from CommonMethods and
 * run the private fetchers, then broadcast a success intent. Each fetcher pages through the device
 * manager's 1-based entries and turns each one into a string map with a lowercase, colon-separated
 * MAC. It then filters or renames entries using the SQLite name store. A volatile flag lets
 * exitQuery stop a running fetch; the list being built is then dropped and the stored lists keep
 * their previous contents. Block and unblock requests go straight to the device manager.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;

public class NewBlackListManager {
    private static String TAG = "NewBlackListManager";
    private Context mContext;
    /**
     * Shared by every instance and assigned only by get() on its first call; the fetchers use it
     * to look up or save device names by MAC.
     */
    private static SqliteHelper database = null;

    /**
     * The lists numbered 1 and 2 hold entries for wifi ids 1 and 2; entries for higher wifi ids
     * are fetched but not kept. Each entry maps keys such as mac_addr, name, conn_type and wifi_id
     * to strings.
     */
    public List<Map<String, Object>> mHistoryList1;
    public List<Map<String, Object>> mCurrentList1;
    /**
     * Holds block entries from all sources in one list, and each entry carries its own wifi_id.
     */
    public List<Map<String, Object>> mBlackList;
    public List<Map<String, Object>> mHistoryList2;
    public List<Map<String, Object>> mCurrentList2;

    /**
     * These record the MAC passed to the last addBlackList or deleteBlackList call.
     */
    private String mAddMac = "";
    private String mDelMac = "";
    private static NewBlackListManager sBLManager = null;
    /**
     * Set by exitQuery, possibly from another thread, and checked inside the fetch loops; it is
     * volatile so a running loop sees the change. Most entry points reset it to false before
     * fetching.
     */
    private volatile boolean isExitQuery = false;
    private Toast toast = null;
    private DeviceManager deviceManager;
    /**
     * Holds a copy of the LAN port states from the last getLANInfos call, and stays null until a
     * Zoom device returns a non-null array.
     */
    private DeviceManager.LANInfo[] m_LANInfos = null;
    // index 0: total over all wifi ids, 1..2: per wifi id
    private int[] m_connected_device_count = new int[3];

    public NewBlackListManager() {


    }

    public NewBlackListManager(Context appContext) {
        isExitQuery = false;
        mContext = appContext;
        mCurrentList1 = new ArrayList<>();
        mHistoryList1 = new ArrayList<>();
        mBlackList = new ArrayList<>();
        mCurrentList2 = new ArrayList<>();
        mHistoryList2 = new ArrayList<>();

    }

    /**
     * Lazily creates one shared instance bound to the application context. Later calls return that
     * same instance whatever context is passed, and database is set only on the first call.
     */
    public static NewBlackListManager get(Context appContext) {
        if (sBLManager == null) {
            sBLManager = new NewBlackListManager(appContext.getApplicationContext());
            database = SqliteHelper.get(appContext);
        }
        return sBLManager;
    }

    /**
     * Refreshes only the block list and broadcasts the same success action as the other block-list
     * entry points. Unlike them it leaves isExitQuery as it is, so after exitQuery the fetch stops
     * early and the stored block list is kept.
     */
    public void GetBlackListOnly() {

        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            getBlockList();
            mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
        }
    }

    /**
     * Adds the connected-device total cached by the last getConnectedList run to the number of LAN
     * entries whose used field is 0, as given by GetLanPortCount(0). The device manager lookup
     * here only decides whether to return 0; no device query is made. Example: a cached total of 5
     * and two such LAN entries give 7.
     */
    public int GetTotalConnectedDevice() {
        deviceManager = CommonMethods.getDeviceManager();
        int count = 0;
        if (deviceManager != null) {

            count = m_connected_device_count[0] + GetLanPortCount(0);
        }
        return count;
    }

    /**
     * Returns the cached per-wifi count from the last getConnectedList run, which is 0 until that
     * method has run.
     */
    public int GetConnectedDeviceAtWifi1() {
        return m_connected_device_count[1];
    }
    public int GetConnectedDeviceAtWifi2() {
        return m_connected_device_count[2];
    }
    /**
     * Refreshes the history, which also refreshes the block list, and then the connected list.
     * getAllList broadcasts the same action, so a successful run sends it twice, and a missing
     * device manager still sends it once.
     */
    public void GetAll() {
        isExitQuery = false;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            getAllList();
        }
        mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
    }

    public void GetConnectedList() {
        isExitQuery = false;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            getConnectedList();
            mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
        }
    }

    /**
     * Refreshes the connected list, the block list and the LAN port states in that order.
     * GetTotalConnectedDevice reads both the counts and the LAN states that this leaves behind.
     */
    public void GetConnectedAndBlocklist() {
        isExitQuery = false;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            getConnectedList();
            getBlockList();
            getLANInfos();
            mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
        }
    }

    /**
     * getHistoryList also refreshes the block list after each wifi id, but only the history action
     * is broadcast here.
     */
    public void GetHistoryListOnly() {
        isExitQuery = false;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            getHistoryList();
            mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Historylist_Success));
        }

    }

    public void exitQuery() {
        isExitQuery = true;
    }

    /**
     * Re-reads the device manager on each call and returns 0 when there is none, so any loop
     * bounded by this value runs no iterations. The fetch loops call it on every iteration check.
     */
    private int getTotalWifiId(){
        deviceManager = CommonMethods.getDeviceManager();
        if(deviceManager != null){
            return deviceManager.GetTotalWifiCount();
        }
        return  0;
    }

    /**
     * Synchronized on this instance, so it does not run at the same time as another synchronized
     * fetcher on the same object.
     */
    private synchronized void getAllList() {
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            getHistoryList();
            getConnectedList();
            mContext.sendBroadcast(new Intent(GlobalVar.Action_Get_Blacklist_Success));
        }
    }

    private synchronized void getHistoryList() {
        // Wifi ids start at 1, and entry indexes within each wifi id run from 1 to the reported
        // count.
        for (int w_id = 1; w_id <= getTotalWifiId(); w_id++) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int historyNums = deviceManager.GetUserHistoryCount(mContext, w_id);
            Log.debug(TAG, "historyNums nums = " + historyNums);
            if (historyNums > 0) {
                for (int i = 1; i <= historyNums; i++) {
                    if (isExitQuery) {
                        return;
                    }
                    // On Zoom devices each entry request is spaced 100 ms after the previous one.
                    if (deviceManager.IsInfomarkZoom()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    DeviceManager.UserDetail userDatail = deviceManager.GetUserHistoryInformation(mContext, w_id, i);


                    // USB connections are left out of every list.
                    if (userDatail != null && !userDatail.conn_type.equals("USB")) {
                        Map<String, Object> map = new HashMap<String, Object>();

                        // Normalises the MAC for storage and comparison, so "AA-BB-CC-DD-EE-FF" is
                        // stored as "aa:bb:cc:dd:ee:ff".
                        String mac = userDatail.mac_addr.replace("-", ":");
                        map.put("mac_addr", mac.toLowerCase());
                        map.put("name", userDatail.name);
                        map.put("conn_type", userDatail.conn_type);
                        map.put("ip_addr", userDatail.ip_addr);
                        map.put("conn_state", String.valueOf(userDatail.conn_state));
                        map.put("start_time", userDatail.start_time);
                        map.put("filter_flag", String.valueOf(userDatail.filter_flag));
                        map.put("day_flow", String.valueOf(userDatail.day_flow));
                        map.put("conn_time", String.valueOf(userDatail.conn_time));
                        map.put("wifi_id", String.valueOf(w_id));

                        // An entry is added as reported unless it is filtered or its MAC is
                        // already in the list. A filtered or duplicate entry is added only when
                        // the SQLite store has a name for its raw MAC and the MAC is not yet
                        // listed, and it then takes that stored name; otherwise the entry is
                        // dropped.
                        Boolean isSkipDevice = filterDeviceFromList(map);
                        if (isSkipDevice == false && !isDuplicateEntry(list, mac)) {
                            list.add(map);
                        }else{
                            String userName = database.findUserNameByMacAddr(userDatail.mac_addr);
                            if(null!= userName && !isDuplicateEntry(list, mac)){
                                map.put("name",userName);
                                list.add(map);
                            }else{
                                map.put("name",mac.toLowerCase());
                            }
                        }
                    }
                }
            }
            // Returns before replacing the stored lists, so an interrupted run leaves the lists
            // from the previous refresh in place.
            if (isExitQuery) {
                return;
            }
            // Only wifi ids 1 and 2 have storage; lists built for higher ids are discarded.
            if(w_id == 1) {
                mHistoryList1.clear();

                if (list.size() > 0) {
                    mHistoryList1.addAll(list);
                }
                for (int i = 0; i < mHistoryList1.size(); i++) {
                    Log.debug(TAG, "mHistoryList[" + i + "]=" + mHistoryList1.get(i).get("name") + "mac=" + mHistoryList1.get(i).get("mac_addr"));
                }
            }else if(w_id == 2){
                mHistoryList2.clear();

                if (list.size() > 0) {
                    mHistoryList2.addAll(list);
                }
                for (int i = 0; i < mHistoryList2.size(); i++) {
                    Log.debug(TAG, "mHistoryList[" + i + "]=" + mHistoryList2.get(i).get("name") + "mac=" + mHistoryList2.get(i).get("mac_addr"));
                }
            }

            // Runs once per wifi id, so the block list is fetched again on every pass.
            getBlockList();
        }


    }

    /**
     * Compares the MAC, ignoring case, against each entry's mac_addr; an empty list gives false.
     */
    private Boolean isDuplicateEntry(List<Map<String, Object>> list, String mac){
        for (Map<String, Object> lstMap : list) {
            String branDeviceMac = (String) lstMap.get("mac_addr");
            if (mac.equalsIgnoreCase(branDeviceMac)){
                return true;
            }
        }
        return false;
    }
    /**
     * Also records each wifi id's online count, and the sum of those counts, in
     * m_connected_device_count. These are the raw numbers the device reports, so they include USB,
     * filtered and duplicate entries that never reach the lists.
     */
    private synchronized void getConnectedList() {
        int totalDeviceConnected = 0;
        for (int w_id = 1; w_id <= getTotalWifiId(); w_id++) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int onlineNums = deviceManager.GetOnlineUserCount(mContext, w_id);
            totalDeviceConnected = totalDeviceConnected + onlineNums;
            // Only indexes 1 and 2 fit in the array; counts for higher wifi ids go only into the
            // total.
            if (w_id < m_connected_device_count.length) {
                m_connected_device_count[w_id] = onlineNums;
            }
            Log.debug(TAG, "onlineNums=" + onlineNums+ ", totalConnDev:=" + totalDeviceConnected);
            if(onlineNums > 0) {

                for (int i = 1; i <= onlineNums; i++) {
                    // After this break, the check below the loop discards the partial list. The
                    // total written at the end still includes this wifi id's count.
                    if (isExitQuery) {
                        break;
                    }
                    if (deviceManager.IsInfomarkZoom()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DeviceManager.UserDetail userDatail = deviceManager.GetOnlineUserInformation(mContext, w_id, i);

                    if (userDatail != null && !userDatail.conn_type.equals("USB")) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        String mac = userDatail.mac_addr.replace("-", ":");
                        map.put("mac_addr", mac.toLowerCase());
                        map.put("name", userDatail.name);
                        map.put("conn_type", userDatail.conn_type);
                        map.put("ip_addr", userDatail.ip_addr);
                        map.put("conn_state", String.valueOf(userDatail.conn_state));
                        map.put("start_time", userDatail.start_time);
                        map.put("filter_flag", String.valueOf(userDatail.filter_flag));
                        map.put("day_flow", String.valueOf(userDatail.day_flow));
                        map.put("conn_time", String.valueOf(userDatail.conn_time));
                        map.put("wifi_id", String.valueOf(w_id));

                        // For an unfiltered device, the raw MAC and name are saved to the SQLite
                        // store. A filtered device takes the stored name for its MAC, or the
                        // lowercase MAC when no name is stored, and is still listed.
                        Boolean isSkipDevice = filterDeviceFromList(map);
                        if (isSkipDevice == false) {
                            database.insertUserDeviceDetail(userDatail.mac_addr, userDatail.name);
                        }else{
                            String userName = database.findUserNameByMacAddr(userDatail.mac_addr);
                            if(null!= userName){
                                map.put("name",userName);
                            }else{
                                map.put("name",mac.toLowerCase());
                            }
                        }
                        // Checks for duplicates by looking for the lowercase MAC among all values
                        // of each existing map, not only mac_addr.
                        boolean isExist = false;
                        for (Map tmp : list) {
                            if (tmp.containsValue(mac.toLowerCase())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            list.add(map);
                        }
                    }
                }
            }
            if (isExitQuery) {
                break;
            }
            if(w_id == 1) {
                mCurrentList1.clear();

                if (list.size() > 0) {
                    mCurrentList1.addAll(list);
                }

                for (int i = 0; i < mCurrentList1.size(); i++) {
                    Log.debug(TAG, "mCurrentList[" + i + "]=" + mCurrentList1.get(i).get("name") + "mac=" + mCurrentList1.get(i).get("mac_addr"));
                }
            }else if(w_id == 2){
                mCurrentList2.clear();

                if (list.size() > 0) {
                    mCurrentList2.addAll(list);
                }

                for (int i = 0; i < mCurrentList2.size(); i++) {
                    Log.debug(TAG, "mCurrentList[" + i + "]=" + mCurrentList2.get(i).get("name") + "mac=" + mCurrentList2.get(i).get("mac_addr"));
                }
            }
        }
        // Written after the loop, so during a fetch index 0 still holds the previous total while
        // indexes 1 and 2 already hold the new counts.
        m_connected_device_count[0] = totalDeviceConnected;
    }

    /**
     * Builds the block list from up to two sources and replaces mBlackList only when the fetch was
     * not interrupted. Returns false if interrupted, true otherwise.
     */
    private boolean getBlockList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Reads the count for wifi id 1 only, before the device type is checked; only the Huayu
        // path uses it.
        int blacklistNum = deviceManager.GetBlockUserCount(mContext, 1);
        if(deviceManager.IsHuayuDevice()) {

            Log.debug(TAG, "blacklist nums = " + blacklistNum);
            if (blacklistNum > 0) {
                for (int i = 1; i <= blacklistNum; i++) {
                    if (isExitQuery) {
                        return false;
                    }
                    DeviceManager.UserDetail blackDatail = deviceManager.GetBlockUserInformation(mContext, 1, i);
                    if (blackDatail != null) {

                        if (!blackDatail.conn_type.equals("USB")) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("mac_addr", blackDatail.mac_addr.replace("-", ":").toLowerCase());
                            map.put("name", blackDatail.name);
                            map.put("conn_type", blackDatail.conn_type);
                            map.put("ip_addr", blackDatail.ip_addr);
                            map.put("conn_state", String.valueOf(blackDatail.conn_state));
                            map.put("start_time", blackDatail.start_time);
                            map.put("filter_flag", String.valueOf(blackDatail.filter_flag));
                            map.put("day_flow", String.valueOf(blackDatail.day_flow));
                            map.put("conn_time", String.valueOf(blackDatail.conn_time));
                            map.put("wifi_id", String.valueOf(1));

                            // Unlike in the history and connected lists, a filtered block entry is
                            // kept only when the store has a name for its MAC, and then under that
                            // name.
                            Boolean isSkipDevice = filterDeviceFromList(map);
                            if (isSkipDevice == false) {
                                list.add(map);
                            }else{
                                String userName = null;
                                if(blackDatail.mac_addr != null){
                                    userName = database.findUserNameByMacAddr(blackDatail.mac_addr);
                                }
                                if(null!= userName){
                                    map.put("name",userName);
                                    list.add(map);
                                }

                            }
                        }
                    }
                }
            }
        }
        // Both paths run if the device reports both types, and their entries go into one list.
        // This path reads all block entries at once and skips those without a MAC. It keeps only
        // mac_addr, name and the entry's own wifi id, so these maps lack the other keys.
        if (deviceManager.IsInfomarkDevice()) {

            DeviceManager.UserDetail blackDatail[]=deviceManager.GetAllBlockUserInformation(mContext);
            if(blackDatail != null)
            {
                for (DeviceManager.UserDetail blackDatail_tmp : blackDatail) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (blackDatail_tmp.mac_addr == null || blackDatail_tmp.mac_addr.isEmpty()) {
                        continue;
                    }
                    map.put("mac_addr", blackDatail_tmp.mac_addr.replace("-", ":").toLowerCase());
                    map.put("name", blackDatail_tmp.name);
                    map.put("wifi_id", String.valueOf(blackDatail_tmp.wifiid));
                    list.add(map);
                }
            }
        }

        if (isExitQuery) {
            return false;
        }
        mBlackList.clear();
        if (list.size() > 0) {
            mBlackList.addAll(list);
            for (int i = 0; i < mBlackList.size(); i++) {
                Log.debug(TAG, "mBlackList [" + i + "]=" + mBlackList.get(i).get("name") + "mac=" + mBlackList.get(i).get("mac_addr"));
            }
        }
        return true;
    }

    /**
     * Only Zoom devices supply LAN states; on other devices this returns false without touching
     * m_LANInfos. A null result keeps the previous array but still returns true. A non-null result
     * is copied, so later changes to the slots of the returned array do not reach m_LANInfos.
     */
    private boolean getLANInfos() {
        if (!deviceManager.IsInfomarkZoom()) {
            return false;
        }

        DeviceManager.LANInfo[] temp = deviceManager.GetLANStatus(mContext);

        if (temp != null) {
            m_LANInfos = Arrays.copyOf(temp, temp.length);

        }
        return true;
    }

    /**
     * 将MAC地址加入黑名单
     */
    public int addBlackList(String mac, int wifiId) {
        mAddMac = mac;

        int result = -1;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            // Passes 1 as the third argument here and 0 in deleteBlackList. Returns -1 when no
            // device manager is available.
            result = deviceManager.BlockDevice(mContext, mAddMac, 1, wifiId);
        }
        return result;

    }

    /**
     * 将MAC地址从黑名单中去除
     */
    public int deleteBlackList(String mac, int wifiId) {
        mDelMac = mac;
        int result = -1;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            // On Zoom devices the wifiId argument is ignored. Every block-list entry whose stored
            // MAC equals the argument exactly is unblocked on its own wifi id, and the result of
            // the last call is returned, or -1 if nothing matches. Stored MACs are lowercase with
            // colons, so the argument must use that form. Iterating a copy of mBlackList means a
            // refresh during the loop cannot disturb it.
            if(deviceManager.IsInfomarkZoom()) {
                List<Map<String, Object>> mBlacklistTemp = new ArrayList<Map<String, Object>>(mBlackList);
                for (int i = 0; i < mBlacklistTemp.size(); i++) {
                    String mac1 = (String) mBlacklistTemp.get(i).get("mac_addr");
                    if (mac1.equals(mDelMac)) {
                        int w_id =Integer.valueOf((String) mBlacklistTemp.get(i).get("wifi_id"));
                        result = deviceManager.BlockDevice(mContext, mDelMac, 0,w_id);
                    }
                }
            }else{
                result = deviceManager.BlockDevice(mContext, mDelMac, 0,wifiId);
            }
        }
        return result;
    }


    /**
     * Empties the lists in place, so any code holding references to these public lists sees them
     * empty.
     */
    public void cleanAllList() {
        mBlackList.clear();
        mCurrentList1.clear();
        mHistoryList1.clear();
        mCurrentList2.clear();
        mHistoryList2.clear();
    }


    /**
     * Returns true for entries to hide: those with an empty MAC, a MAC equal to NULL_IP, a zero
     * duration, or a name that matches one of the unknown-device or star markers. Expects
     * mac_addr, name and conn_time to be non-null strings.
     */
    private boolean filterDeviceFromList(Map map) {
        String mac = (String) map.get("mac_addr");
        String name = (String) map.get("name");
        String duration = (String) map.get("conn_time");
        if (mac.isEmpty() || mac.equals(GlobalVar.NULL_IP) || duration.equals(GlobalVar.DURATION_ZERO)) {
            Log.debug(TAG, "Filter device from list mac_addr:" + mac + "  device name:" + name + "  duration:" + duration);
            return true;
        } else if (name.equalsIgnoreCase(GlobalVar.UNKNOWN_DEV) || name.equals(GlobalVar.DEVICE_STAR)) {
            Log.debug(TAG, "Filter device from list mac_addr:" + mac + "  device name:" + name + "  duration:" + duration);
            return true;
        }else if(name.equalsIgnoreCase(GlobalVar.UNKNOWN_DEV_1)){
            Log.debug(TAG, "Filter device from list mac_addr:" + mac + "  device name:" + name + "  duration:" + duration);
            return true;
        }
        return false;
    }
    /**
     * port is a 0-based index into the array. Returns null unless the device is Zoom, LAN states
     * have been loaded, there are at least MAX_LAN_PORT_COUNT of them and port is in range. Relies
     * on deviceManager having been set by an earlier call.
     */
    public DeviceManager.LANInfo GetLanPortDetails(int port){

        if (deviceManager.IsInfomarkZoom() && m_LANInfos != null) {
            if (m_LANInfos.length < GlobalVar.MAX_LAN_PORT_COUNT || port >= m_LANInfos.length) {
                Log.debug(TAG, "m_LANInfos.length not equal to max port count");
                return null;
            }
            return  m_LANInfos[port];
        }
        return null;

    }

    /**
     * Port 0 counts how many of the first MAX_LAN_PORT_COUNT entries have a used field of 0. Ports
     * 1 and 2 give 1 or 0 by checking entry 0 or entry 1, and any other port gives 0. Example: if
     * those entries have used values 0, 1 and 0, port 0 gives 2, port 1 gives 1 and port 2 gives
     * 0.
     */
    public int GetLanPortCount(int port){
        int portCount = 0;
        if (deviceManager.IsInfomarkZoom()&& m_LANInfos != null) {
            if (m_LANInfos.length < GlobalVar.MAX_LAN_PORT_COUNT || port > m_LANInfos.length) {
                Log.debug(TAG, "m_LANInfos.length not equal to max port count");
                return portCount;
            }
            if(port == 0){
                portCount = 0;
                for (int i = 0; i < GlobalVar.MAX_LAN_PORT_COUNT; i++) {
                    if(m_LANInfos[i].used == 0){
                        portCount++;
                    }
                }
            }else if(port == 1){
                if(m_LANInfos[0].used == 0){
                    portCount = 1;
                }
            }else if(port == 2){
                if(m_LANInfos[1].used == 0){
                    portCount = 1;
                }
            }
        }
        return portCount;
    }

}
