/*
 * Caches the device's SMS list in one shared instance and offers counts and lookups over it.
 * GetAllMessageList replaces the cache from the device manager and broadcasts an update action.
 * The count and lookup methods read only this cache. Delete and mark-read go straight to the
 * device manager, and the cache stays as it was until the next GetAllMessageList.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;

public class SmsManager {
    private static SqliteHelper database = null;
    private String TAG = "SmsManager";
    public List<DeviceManager.SMSInfo> m_smsInfoList = null;
    private DeviceManager deviceManager;
    private Context m_context;

    private static SmsManager m_smsManager = null;
    private boolean isExitQuery = false;
    private Toast toast = null;

    public SmsManager(Context context) {
        isExitQuery = false;
        m_context = context;
    }

    /**
     * The first call creates the instance with the application context and sets the shared
     * database; later calls return that same instance.
     */
    public static SmsManager get(Context context) {
        if (m_smsManager == null) {
            m_smsManager = new SmsManager(context.getApplicationContext());

            database = SqliteHelper.get(context);
        }
        return m_smsManager;
    }

    public void GetAllMessageList() {
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            // The old list is cleared before it is replaced, so code still holding it through the
            // public field sees it empty. The lock keeps the synchronized readers from running
            // between the clear and the assignment.
            synchronized (this) {
                if (m_smsInfoList != null) {
                    m_smsInfoList.clear();
                }
                m_smsInfoList = deviceManager.ReadSMSList(m_context);
                m_context.sendBroadcast(new Intent(GlobalVar.Action_Get_SMS_Update_List));
            }

        }

    }

    public boolean DeleteMessage(int id) {
        boolean result = false;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            result = deviceManager.DeleteSMS(m_context, id);
        }
        return result;
    }

    public boolean SetMessageRead(int id, Date date) {
        boolean result = false;
        deviceManager = CommonMethods.getDeviceManager();
        if (deviceManager != null) {
            result = deviceManager.SetSMSRead(m_context, id);
        }
        return result;
    }

    /**
     * Counts cached entries whose read field equals 1, and returns 0 when nothing has been loaded.
     */
    public synchronized int GetUnreadMessgeCount() {

        int count = 0;
        if (m_smsInfoList != null) {
            for (int i = 0; i < m_smsInfoList.size(); i++) {

                boolean unRead = m_smsInfoList.get(i).read == 1;
                if (unRead) {
                    count++;
                }
            }
        }
        return count;
    }

    public int GetAllMessgeCount() {

        int count = 0;
        if (m_smsInfoList != null) {
            count = m_smsInfoList.size();
        }
        return count;
    }

    /**
     * Returns the first cached message with the given id, or null if none matches. Requires
     * GetAllMessageList to have produced a non-null list.
     */
    public synchronized DeviceManager.SMSInfo GetMessage(int message_id) {
        DeviceManager.SMSInfo m_message = null;

        for (int i = 0; i < m_smsInfoList.size(); i++) {
            if (m_smsInfoList.get(i).id == message_id) {
                m_message = m_smsInfoList.get(i);
                return m_message;

            }

        }
        return m_message;
    }

}
