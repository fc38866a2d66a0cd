/*
 * A text message row, plus static helpers that turn the rows from SqliteHelper.getDefaultManager()
 * into maps with the keys index, number, time, msg and status. The three loaders clear and refill
 * one shared static list and return that same list. getMsgs(number) only filters that list, so it
 * returns results only after one of the loaders has run. getLatest and deleteMsgs go to the
 * manager directly.
 */
package my.yes.devicemanager.data;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ShotMsg {
    public String id;
    public String index;
    public String fromNumber;
    public String toNumber;
    public String dateTime;
    public String content;
    public String status;
    public String location;

    public ShotMsg(String id, String index, String fromNumber,
                   String toNumber, String dateTime, String content,
                   String status, String location) {
        super();
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.dateTime = dateTime;
        this.content = content;
        this.status = status;
        this.location = location;
        this.index = index;
        this.id = id;
    }

    /**
     * Every loader returns this single instance, so a list a caller holds changes when any loader
     * runs again.
     */
    public static final List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();

    public static void deleteMsgs(String[] ids) {
        SqliteHelper mgr = SqliteHelper.getDefaultManager();
        Log.d("index", "index");
        // A null array or a missing manager deletes nothing.
        if (ids == null || mgr == null)
            return;
        for (int i = 0; i < ids.length; i++) {
            Log.d("i", "i");
            // Appending "" turns each id into a String, and a null element becomes the text
            // "null".
            mgr.deleteMsgById(ids[i] + "");
        }
    }

    public static List<Map<String, Object>> getRecordMsgs() {
        SqliteHelper mgr = SqliteHelper.getDefaultManager();
        // Without a manager, whatever the list held from an earlier load is returned unchanged.
        if (mgr == null)
            return msgs;
        List<ShotMsg> ms = mgr.getRecordMsgs();
        msgs.clear();
        for (ShotMsg m : ms) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("index", m.index);
            map.put("number", m.fromNumber);
            String time = m.dateTime.substring(0, 10);
            // date and time parts are separated by a space
            String[] strArrry = m.dateTime.split("\\ ");
            map.put("time", strArrry[0]+" "+strArrry[1]);
            map.put("msg", m.content);
            map.put("status", m.status);
            msgs.add(map);
        }
        return msgs;
    }

    public static List<Map<String, Object>> getMsgs() {
        SqliteHelper mgr = SqliteHelper.getDefaultManager();
        if (mgr == null)
            return msgs;
        List<ShotMsg> ms = mgr.getAllMsgs();
        msgs.clear();

        //得到当前的时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        String cultureDate = date.substring(2, 5);
        Log.d("dongxl", "now date is" + date);

        for (ShotMsg m : ms) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("index", m.index);
            map.put("number", m.fromNumber);
            String time = m.dateTime.substring(0, 10);

            // date and time parts are separated by a space
            String[] strArrry = m.dateTime.split("\\ ");
            Log.d("dongxl", "String 0 =" + strArrry[0]);
            Log.d("dongxl", "String 1 =" + strArrry[1]);

            map.put("time", strArrry[0]+" "+strArrry[1]);
            map.put("msg", m.content);
            map.put("status", m.status);
            msgs.add(map);
        }
        return msgs;
    }

    /**
     * Keeps dateTime exactly as stored, so unlike getMsgs it needs no space in the value.
     */
    public static List<Map<String, Object>> getMsgsDealwithTime() {
        SqliteHelper mgr = SqliteHelper.getDefaultManager();
        if (mgr == null) {
            return msgs;
        } else {
            List<ShotMsg> ms = mgr.getAllMsgs();
            msgs.clear();

            for (ShotMsg m : ms) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("index", m.index);
                map.put("number", m.fromNumber);
                map.put("time", m.dateTime);
                map.put("msg", m.content);
                map.put("status", m.status);
                msgs.add(map);
            }
            return msgs;
        }
    }

    /**
     * Matches the number exactly against the cached list and builds new maps holding only time and
     * msg. A cached map whose number is null throws NullPointerException.
     */
    public static List<Map<String, Object>> getMsgs(String number) {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        ListIterator<Map<String, Object>> i = msgs.listIterator();
        Map<String, Object> map;
        while (i.hasNext()) {
            map = i.next();
            if (map.get("number").equals(number)) {
                Map<String, Object> subMap = new HashMap<String, Object>();
                subMap.put("time", map.get("time"));
                subMap.put("msg", map.get("msg"));
                maps.add(subMap);
            }
        }
        return maps;
    }

    /**
     * Returns the leading run of messages whose dateTime equals the first one's, in the order
     * getAllMsgs gives. For times A, A, B, A it returns the first two, because the loop returns at
     * the first mismatch.
     */
    public static List<ShotMsg> getLatest() {
        List<ShotMsg> latestSms = new ArrayList<ShotMsg>();
        SqliteHelper mgr = SqliteHelper.getDefaultManager();
        if (mgr == null)
            return latestSms;
        List<ShotMsg> ms = mgr.getAllMsgs();
        if (ms == null || ms.size() <= 0) {
            return latestSms;
        }

        String dateString = ms.get(0).dateTime;
        int size = ms.size();
        latestSms.add(ms.get(0));
        for (int i = 1; i < size; ++i) {
            if (ms.get(i).dateTime.equals(dateString))
                latestSms.add(ms.get(i));
            else
                return latestSms;
        }
        return latestSms;
    }

    /**
     * Returns the message body, which is null when the row had no content.
     */
    @Override
    public String toString() {
        return content;
    }
}
