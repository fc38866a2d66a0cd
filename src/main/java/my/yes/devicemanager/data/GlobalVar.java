/*
 * Holds the app's shared constants and process-wide mutable state as public static fields of one
 * class with no methods: router request names, HTTP status values, timer periods built from
 * ONE_SEC, broadcast action strings, storage and data keys, and input length limits with
 * allowed-character sets. Every field is set when the class first loads, in the order written.
 * Several values are computed from other fields at that moment, so reassigning a source field
 * later does not carry over to them. The non-final fields can be read and written by any code,
 * with no locking shown here, so they act as one shared global state.
 */
package my.yes.devicemanager.data;

import android.os.Handler;
import android.widget.Toast;

import java.util.Map;

/**
 * No instance is ever needed: every member is static, and the implicit public constructor would
 * create an object with no state of its own.
 */
public class GlobalVar {


    /**
     * A non-final String, so an assignment anywhere changes the value every later reader sees.
     * LogCat further down holds a second, different tag string.
     */
    public static String TAG = "traffic_statistic";

    // Check if online device is MIFI or not
    public static boolean isMiFi = false;
    public static boolean isScreenOn = true;
    public static boolean isFlowBackBtnShow = false;
    /**
     * ONE_SEC is 1000, and the *_SEC values and the timers from ONLINE_DEVICE_LIST_REQ_TIMER to
     * HTTP_SYNC_READ_TIMEOUT multiply it; for example, FIVE_SEC = 5 * 1000 = 5000. Java forbids a
     * forward simple-name reference in a static initializer, so ONE_SEC must stay declared above
     * them. Because ONE_SEC is not final, the products are fixed at class load, and reassigning
     * ONE_SEC later leaves them unchanged.
     */
    public static int ONE_SEC = 1000;
    public static int TWO_SEC = 2 * ONE_SEC;
    public static int THREE_SEC = 3 * ONE_SEC;
    public static int FOUR_SEC = 4 * ONE_SEC;
    public static int FIVE_SEC = 5 * ONE_SEC;
    /**
     * These two are plain literals, not built from ONE_SEC. 3000 and 10000 equal THREE_SEC and 10
     * * ONE_SEC only while ONE_SEC keeps its starting value of 1000.
     */
    public static int TimerDelay = 3000;
    public static int TimerPeriod = 10000;
    /**
     * Starts null, as any static reference without an initializer does, until some code assigns a
     * map. Calling a method on it before then throws NullPointerException.
     */
    public static Map<String, Object> SSID_PasswordInfoData;

    /**
     * The four indices 0 to 3 are distinct and consecutive, so they fit a four-element array or
     * list in this order.
     */
    public static int HomeActivityIndex = 0;
    public static int FlowDetailsActivityIndex = 1;
    public static int HotInfoActivityIndex = 2;
    public static int MoreSetActivityIndex = 3;

    /**
     * NULL_IP is the all-zero IPv4 text, and DURATION_ZERO is the text "0", not the int 0, so both
     * are compared as strings.
     */
    public static String NULL_IP = "0.0.0.0";
    /**
     * UNKNOWN_DEV and UNKNOWN_DEV_1 are two different strings whose letters differ in order. A
     * single equals check matches only one of them, so matching either text needs both constants.
     */
    public static String UNKNOWN_DEV = "Unkonwn";
    public static String UNKNOWN_DEV_1 = "Unknown";
    public static String DEVICE_STAR = "*";
    public static String DURATION_ZERO = "0";
    /**
     * AUTH_ERROR is the status line text that pairs with AUTH_ERROR_CODE 401. The int codes below
     * (400, 500, 200) are numbers, while the not-found code 404 is kept only as a String.
     */
    public static String AUTH_ERROR = "401 Unauthorized";
    public static int AUTH_ERROR_CODE = 401;
    public static int HTTP_FAIL_CODE = 400;
    public static int HTTP_EXEPTION_CODE = 500;
    public static String HTTP_ASYEXEPTION_ERROR = "asyncHttpGet Exception";
    public static String HTTP_FAIL_ERROR = "Not found";
    /**
     * A String, so it is compared with equals against status text; comparing it with an int status
     * such as HTTP_OK would need a parse or a String.valueOf.
     */
    public static String HTTP_NOT_FOUND_CODE_STRING = "404";
    public static int HTTP_OK = 200;
    public static String HTTP_REQ_FAILED = "HTTP REQ Failed";
    /**
     * Ends in a slash, so a request name appended directly forms one path; for example, APIV1 +
     * AGENT_POWER gives "apiv1/device_power".
     */
    public static String APIV1 = "apiv1/";

    /**
     * Request names for the router agent. Some values equal other keys further down:
     * AGETNT_BLOCK_USER equals BLOCK_USER, AGENT_HISTORY_USER_COUNT equals HISTORY_USER_COUNT, and
     * AGENT_ONLINE_USER_COUNT equals ONLINE_USER_COUNT. A string comparison therefore cannot tell
     * these pairs apart.
     */
    public static String AGENT_POWER = "device_power";
    public static String AGENT_DEVINFO = "device_info";
    public static String AGENT_BATTERY = "battery_info";
    public static String AGENT_GET_USAGE = "data_usage_limit";
    public static String AGENT_GET_NETINFO = "network_info";
    public static String AGENT_SIM_STATUS = "sim_status";
    public static String AGENT_WIFI_STATUS = "wifi_status";
    public static String AGENT_ONLINE_USER_COUNT = "online_user_count";
    public static String AGENT_HISTORY_USER_COUNT = "user_history_count";
    public static String AGENT_ONLINE_USER_INFO = "online_user_info";
    public static String AGENT_HISTORY_USER_INFO = "user_history_info";
    public static String AGENT_BLOCK_USER_INFO = "block_user_list";
    public static String AGENT_ROUTER_IDENTITY = "router_identity";
    public static String AGETNT_BLOCK_USER = "block_user";
    public static String AGENT_CLEAR_HISTORY = "user_history";
    public static String AGENT_FACTORY_RESET = "factory_reset";
    public static String AGENT_WIFI_CONFIG = "wifi_config";
    public static String AGENT_SIM_LOCK = "lock_sim";
    public static String AGENT_CHANGE_SIM_PIN = "change_sim_pin";
    public static String AGENT_CHK_FIRM_UPDATE = "check_firmware_upgrade";
    public static String AGENT_GET_LAN_STATUS = "get_lan_status";
    public static String AGENT_GET_SMS_LIST = "list_sms";
    public static String AGENT_DELETE_SMS = "delete_sms";
    public static String AGENT_SET_SMS_READ = "update_sms_status";
    public static String AGENT_SEND_SMS = "send_sms";
    public static boolean isWaitingReceiveSms = false;
    /**
     * PIN_ENTER/PUK_ENTER and DO_SIM_LOCK/DO_SIM_UNLOCK both use 0 and 1, so a bare int does not
     * say which pair it came from. The caller must know the context.
     */
    public static int PIN_ENTER = 0;
    public static int PUK_ENTER = 1;
    public static int DO_SIM_LOCK = 0;
    public static int DO_SIM_UNLOCK = 1;

    /**
     * These SIM states run from 2 to 5, so they do not overlap SIM_NOT_INSERTED (0) or
     * SIM_INSERTED (1) declared further down; together the six values are distinct.
     */
    public static int PIN_REQUIRED = 2;
    public static int PUK_REQUIRED = 3;
    public static int SIM_BLOCKED = 4;
    public static int SIM_DISABLED = 5;

    /**
     * As a static final int with a constant initializer, this is a compile-time constant that
     * javac copies into each class that reads it. Changing it means recompiling those classes as
     * well. The non-final fields around it are read at run time instead.
     */
    public static final int LAN_IN_USE = 0;

    public static boolean isAllowClose = false;

    /**
     * Takes Android's Toast.LENGTH_LONG flag value, so it is passed as a Toast duration flag, not
     * as a count of milliseconds.
     */
    public static int TOAST_DURATION = Toast.LENGTH_LONG;
    /**
     * Polling periods derived from ONE_SEC at load time. For example,
     * HISTORY_DEVICE_LIST_REQ_TIMER = 60 * 1000 = 60000, and SMS_LIST_REQ_TIMER and
     * BKG_SIM_BATTERY_REQ_TIMER are both 30000.
     */
    public static int ONLINE_DEVICE_LIST_REQ_TIMER = 10 * ONE_SEC;
    public static int HISTORY_DEVICE_LIST_REQ_TIMER = 60 * ONE_SEC;
    public static int BATTERY_STATUS_REQ_TIMER = 5 * ONE_SEC;
    public static int SIM_STATUS_REQ_TIMER = 10 * ONE_SEC;
    public static int BKG_SIM_BATTERY_REQ_TIMER = 30 * ONE_SEC;
    public static int SMS_LIST_REQ_TIMER = 30 * ONE_SEC;
    public static int YDM_UPDATE_DURATION = 24; // 24 hours
    public static int FIRMWARE_UPDATE_DURATION = 24; // 24 hours
    public static boolean appHasNewVersion = false;
    public static boolean mifiHasNewVersion = false;
    public static int GET_SIM_STAT_TIMER = 20 * ONE_SEC;
    /**
     * The async connect and socket timeouts are each 1000, while the sync pair gives 3000 to
     * connect and 5000 to read. An async request therefore gives up after a third or less of the
     * sync allowance.
     */
    public static int HTTP_ASYNC_CONN_TIMEOUT = ONE_SEC;
    public static int HTTP_ASYNC_SO_TIMEOUT = ONE_SEC;
    public static int HTTP_SYNC_CONN_TIMEOUT = 3 * ONE_SEC;
    public static int HTTP_SYNC_READ_TIMEOUT = 5 * ONE_SEC;
    public static String ENV_ADMIN_USER = "<ADMIN_USER>";
    public static String ENV_ADMIN_PASS = "<ADMIN_PASSWORD>";
    /** The update file's address; system property "update.uri" overrides it for a run. */
    public static String ENV_PROD_PATH = System.getProperty("update.uri", "http://updates.operator.example/downloads/ydm/andupdate.json");
    /**
     * Unlike the other key strings, this value contains spaces, so it must be copied exactly
     * wherever it is used as a key.
     */
    public static String ENV_PATH_SELECTED = "ydm environment path";

    /**
     * A non-final counter that starts at 0; each reader sees whatever value was last written by
     * any code.
     */
    public static int flowAutoCalibrateQueryTimes = 0;

    /**
     * 5 * 1024 * 1024 = 5242880, which is five binary megabytes if the value counts bytes.
     */
    public static int comonDateValue = 5 * 1024 * 1024;

    /**
     * A mutable array of 35 entries, some of them slash-separated paths. It is not a set:
     * "wan_link_status" appears at indices 0 and 28, and "mifi_ssid" at 30 and 34. A loop over it
     * visits those two twice, and its length counts both copies.
     */
    public static String[] ArrayConfig = { "wan_link_status", "app_version", "capacity", "battery/state",
            "charge/status", "type", "clientinfo", "ConnType", "RGW/device_management/known_devices_list/mac",
            "dns1", "dns2", "version_num", "gateway", "hardware_version", "ip", "ISP_name", "mac", "mask", "password",
            "phone_num", "rssi", "sim_status", "pin_status", "pin_attempts", "puk_attempts", "wlan_security/ssid",
            "support_battery", "sys_submode", "wan_link_status", "WanStatistics/rx_byte_all", "mifi_ssid",
            "unreadSmsSize", "WanStatistics/tx_byte_all", "mifi_password", "mifi_ssid" };

    /** The router's base URL, the one source of its address; system property "router.uri" overrides it for a run. */
    public static String HTTPUri = System.getProperty("router.uri", "http://192.168.1.1/");
    /**
     * Both prefixes end in "file=", so callers append the file name directly. For example,
     * HTTP_GET + "x" requests file x. They are computed from HTTPUri once, when this class
     * loads; after HTTPUri is reassigned, assign them again to follow it.
     */
    public static String HTTP_GET = HTTPUri + "xml_action.cgi?method=get&module=duster&file=";
    public static String HTTP_SET = HTTPUri + "xml_action.cgi?method=set&module=duster&file=";

    /** The ping program, and the address the update check pings; system properties "ping.program" and "ping.address" override them for a run. */
    public static String PING_PROGRAM = System.getProperty("ping.program", "/system/bin/ping");
    public static String PING_ADDRESS = System.getProperty("ping.address", "8.8.8.8");

    public static final String PING_HOST1 = "www.yahoo.com";
    public static final String PING_HOST2 = "www.apple.com";

    /**
     * Both prefixes end in "id=", so a package name such as YDM_pkg_name or Myyes4G_pkg_name is
     * appended directly to form the full store address.
     */
    public static final String Google_playstore_url = "http://play.google.com/store/apps/details?id=";
    public static final String Google_playstore_market_url = "market://details?id=";
    public static final String Myyes4G_pkg_name = "my.yes.yes4g";
    public static final String YDM_pkg_name = "my.yes.devicemanager";
    public static final String YTL_TERMS_COND = "https://www.operator.example/tnc";
    public static final String YTL_PRIVACY_POLICY = "https://www.operator.example/tnc/general-tnc#pp";
    public static final String YTL_FAQ_MORE_WEBSITE = "https://www.operator.example/faq";
    public static final String YTL_SPEEDTEST_SERVER = "http://speedtest.operator.example/";
    /**
     * Action
     */

    public static String Action_TAB_ICON_SIM_CARD = "Action.router.tabicon.simcard";
    /**
     * When used as Intent actions, these strings are matched exactly and case-sensitively. The
     * mixed "Action." and "action." prefixes, and casing such as "Wifi", must be copied character
     * for character by both the sender and the receiver.
     */
    public static String Action_TAB_ICON_SIM_CARD_WARNING = "Action.router.tabicon.simcard.warning";
    public static String Action_Flow_Alarm_Value_Set_Success = "Action.flow.alarm.value.set.success";
    public static String Action_Flow_Alarm_Value_Set_Fail = "Action.flow.alarm.value.set.fail";
    public static String Action_Flow_Alarm_Status_Set_Success = "Action.flow.alarm.status.set.success";
    public static String Action_Flow_Alarm_Status_Set_Fail = "Action.flow.alarm.status.set.fail";
    public static String Action_Router_Identity_Success = "Action.router.identity.success";
    public static String Action_Router_Identity_Fail = "Action.router.identity.fail";
    public static String Action_get_sms_auto_set_used_flow_fail = "action.get.sms.auto.set.flow.fail";
    public static String Action_timeout_auto_set_used_flow_fail = "action.timeout.auto.set.flow.fail";
    public static String Action_auto_set_used_flow_success = "action.auto.set.flow.success";
    public static String Action_Get_Auto_Set_Sms_Success = "action.get.auot.set.sms.success";
    public static String Action_update_sim_status = "Action.update.sim.status";

    public static String Action_Auto_Disconnect_Network_Fail = "Action.auto.disconnect.network.fail";
    public static String Action_Auto_Disconnect_Network_Success = "Action.auto.disconnect.network.success";
    public static String Action_connect_come_back = "Action.connect.comeback";
    public static String Action_Get_Sms_Success = "action.get.sms.success";
    public static String Action_Check_Sms_Success = "action.check.sms.success";
    public static String Action_Check_Sms_Fail = "action.check.sms.fail";
    public static String Action_Get_SMS_Update_List = "Action.get.sms.update.list";
    public static String Action_red_point_hide = "action.feedback.red.point.hide";
    public static String Action_red_point_show = "action.feedback.red.point.show";
    public static String Action_has_app_new_version = "Action.has.app.new.version";
    public static String Action_no_app_new_version = "Action.no.app.new.version";
    public static String Action_check_app_version_fail = "Action.check.app.version.fail";
    public static String Action_has_touch_upgrade = "Action.has.touch.upgrade";
    public static String Action_poweroff_mifi_success = "Action.poweroff.mifi.success";
    public static String Action_back_reception = "action.back.reception";
    public static String Action_wifi_auto_switch_on = "Action.wifi.auto.switch.on";
    public static String Action_wifi_auto_switch_off = "Action.wifi.auto.switch.off";
    public static String Action_get_wifi_max_clients_success = "Action.get.wifi.max.clients.success";
    public static String Action_get_wifi_max_clients_fail = "Action.get.wifi.max.clients.fail";
    public static String Action_set_wifi_max_clients_success = "Action.set.wifi.max.clients.success";
    public static String Action_set_wifi_max_clients_fail = "Action.set.wifi.max.clients.fail";
    public static String Action_Yes_Device_Not_Found = "Action.yes.device.not.found";
    public static String Action_Found_Zoom_Device = "Action.found.zoom.device";
    public static String Action_Mandatory_Update = "Action.mandatory.update.available";
    public static String Action_No_Mandatory_Update = "Action.no.mandatory.update.available";
    public static String Action_Update_SIM_Dashboard = "Action.upate.sim.dashboard";
    public static String Action_Update_Battery_Dashboard = "Action.upate.battery.dashboard";
    public static String Action_net_disconnected = "action.net.disconnected";
    public static String Action_Yes_Wimax_Device_Found = "Action.yes.wimax.device.found";
    public static String Action_Device_Unrechable = "Action.device.unrechable";

    public static String Action_Start_Home_Scroll_Bar = "Action.start.home.scroll.bar";
    public static String Action_Pause_Home_Scroll_Bar = "Action.pause.home.scroll.bar";
    public static String Action_Show_Contactus = "Action.show.contactus";
    public static String Action_Show_FAQ = "Action.show.faq";
    public static String Action_Check_Firmware_Update = "Action.check.firmware.update";
    public static String Action_NO_Firmware_Update = "Action.no.firmware.update";
    public static String Action_Get_Historylist_Success = "action.blacklist.get.historylist.success";
    public static String Action_Clean_Flow_Success = "action.clean.flow.success";
    public static String Action_Bottom_sheet_select_all = "Action.bottom.sheet.select.all";
    public static String Action_Bottom_sheet_select_wifi1 = "Action.bottom.sheet.select.wifi1";
    public static String Action_Bottom_sheet_select_wifi2 = "Action.bottom.sheet.select.wifi2";
    public static String Action_Bottom_sheet_select_lan1 = "Action.bottom.sheet.select.lan1";
    public static String Action_Bottom_sheet_select_lan2 = "Action.bottom.sheet.select.lan2";
    public static String Action_Start_History_Scroll_Bar = "Action.start.history.scroll.bar";
    public static String Action_Pause_History_Scroll_Bar = "Action.pause.history.scroll.bar";
    public static String Action_Add_Blacklist = "action.blacklist.add.blacklist";
    public static String Action_Del_Blacklist_Success = "action.blacklist.del.blacklist.success";
    public static String Action_Add_Blacklist_Fail = "action.blacklist.add.blacklist.fail";
    public static String Action_Add_blacklist_cancel = "Action.add.blacklist.cancel";
    public static String Action_Start_Service = "Action.Start.Service";
    public static String Action_Get_Blacklist_Success = "action.blacklist.get.blacklist.success";
    public static String Action_History_Clear = "action.blacklist.history.clear";
    public static String Action_Current_Add_To_Blocklist_Start = "action.blacklist.add.to.blacklist.start";

    public static String Action_LoginSucess = "android.intent.hojy.login_sucessed";
    public static String Action_ModifySucess = "android.intent.hojy.modify_sucessed";
    public static String Action_Home = "android.intent.hojy.home";
    public static String Action_HotInfo = "android.intent.hojy.hotinfo";
    public static String Action_SetSuccess = "android.intent.hojy.setsuccess";
    public static String Action_SetFail = "android.intent.hojy.setfail";
    public static String Action_SetPoweroffFail = "android.intent.hojy.setpowerofffail";
    public static String Action_SetPoweroffSuccess = "android.intent.hojy.setpoweroffsuccess";
    public static String Action_SetResetFail = "android.intent.hojy.setresetfail";
    public static String Action_SetResetSuccess = "android.intent.hojy.setresetsuccess";
    public static String Action_SSID_Password = "android.intent.hojy.ssid_password";
    public static String Action_SSID_Password_Success = "android.intent.hojy.ssid_password_success";
    public static String Action_SSID_Password_Failed = "android.intent.hojy.ssid_password_failed";
    public static String Action_Current_Add_Blacklist_Fail = "action.blacklist.current.add.blacklist.fail";
    public static String Action_Current_Add_Blacklist_Success = "action.blacklist.current.add.blacklist.success";

    public static String Action_MIFI_SSID_STATUS = "android.intent.hojy.mifi_ssid_status";
    public static String Action_Clean_Flow_Fail = "action.clean.flow.fail";

    public static String Action_Add_Blacklist_Success = "action.blacklist.add.blacklist.success";
    public static String Action_Del_Blacklist_Fail = "action.blacklist.del.blacklist.fail";
    public static String Action_Get_Blacklist_Fail = "action.blacklist.get.blacklist.fail";
    public static String Action_History_Add_Blacklist_Fail = "action.blacklist.history.add.blacklist.fail";
    public static String Action_History_Add_Blacklist_Success = "action.blacklist.history.add.blacklist.success";
    public static String Action_Remove_Blacklist = "action.blacklist.remove.blacklist";

    public static String Action_Start_WifiList_Activity = "Action.start.wifilist.activity";
    public static String Action_Stat_Load_Main_Dashboard = "Action.start.load.main.dashboard";
    public static String Action_re_connecting_wifi = "Action.re.connecting.wifi";
    public static String Action_Update_Connected_Device_List_UI = "Action.update.connected.device.list.ui";
    public static String Action_Get_Total_Data_Usage = "Action.get.total.data.usage";
    public static String Action_Format_Total_Data_Usage = "Action.format.total.data.usage";
    public static String Action_Get_Device_Info_Request_Failed = "Action.get.device.info.request.failed";
    public static String Action_Router_Wifi_Auth_Failed = "Action.router.wifi.authentication.failed";
    public static String Action_Router_Wifi_Connect_Failed = "Action.router.Wifi.Connect.failed";
    public static String Action_Rounter_Disconnect = "Action.router.disconnect";
    public static String Action_Router_Pass_Change_From_Web = "Action.router.pass.change.from.web";

    public static String Action_flow_calibrate_notify = "action.flow.calibrate.notify";
    public static String Action_Set_Flow_Payday_Success = "action.set.flow.payday.success";
    public static String Action_Set_Flow_Payday_Fail = "action.set.flow.payday.fail";
    public static String Action_Set_Flow_Package_Success = "action.set.flow.package.success";
    public static String Action_Set_Flow_Package_Fail = "action.set.flow.package.fail";
    public static String Action_Set_Used_Flow_Success = "action.set.used.flow.succss";
    public static String Action_Set_Used_Flow_Fail = "action.set.used.flow.fail";
    public static String Action_Set_Wan_Success = "action.set.wan.success";
    public static String Action_Set_Wan_Failed = "action.set.wan.failed";

    public static String Action_FlowModelFlag = "android.intent.hojy.flowModelFlag";
    public static String Action_FlowModelStatus = "android.intent.hojy.flowModelStatus";

    public static String Action_Router_Wifi_Connect = "Action.router.Wifi.Connect";
    public static String Action_no_home_wifi = "Action.no.home.wifi";
    public static String Action_wifi_switch_success = "Action.wifi.switch.success";
    public static String Action_wifi_connect_background = "Action.wifi.connect.background";
    public static String Action_Do_Router_Authentication = "Action.do.router.authentication";

	public static String Action_Delete_Sms_Success = "action.delete.sms.success";
    public static String Action_Delete_Sms_Fail = "action.delete.sms.fail";
 	public static String Action_Send_Sms_Success = "action.send.sms.success";
    public static String Action_Send_Sms_Fail = "action.send.sms.fail";

    /**
     * Final constants, unlike the Action_ fields above, so javac inlines them into their users.
     * Two of them, ACTION_FLOW_AUTO_CALIBRATE_RESULT and ACTION_FLOW_AUTO_CALIBRATE_TIMER, simply
     * equal their own names.
     */
    public static final String ACTION_ALARM_CLEAR_TODAYS_FLOW = "hojy.action.alarm.clear.todays.flow";
    public static final String ACTION_FLOW_AUTO_CALIBRATE_RESULT = "ACTION_FLOW_AUTO_CALIBRATE_RESULT";
    public static final String ACTION_FLOW_AUTO_CALIBRATE_TIMER = "ACTION_FLOW_AUTO_CALIBRATE_TIMER";
    public static final String ACTION_HOUR_FLOW = "ACTION_HOUR_FLOW";

    /**
     * ERROR and ERRMSG hold the key names "errno" and "errmsg", used to look up an error number
     * and message by key.
     */
    public static final String ERROR="errno";
    public static final String ERRMSG = "errmsg";
    public static final String CONTROL_TAG="appControl";
    public static final String FLOW_SEND_TAG ="flowcollection";
    public static final String IP_INFO_SEND_TAG ="ipinfocollection";
    public static final String HOUR_FLOW = "hourflow";
    
    /**
     * Each action string has a companion key: BroadcastCommand ("Command") goes with
     * BroadcastAction, and ViewPageCommand ("IndexPage") goes with ViewPageAction.
     */
    public static String BroadcastAction = "android.intent.wifihotspot.command";
    public static String BroadcastCommand = "Command";
    public static String ViewPageAction = "android.action.viewpage.broadcast";
    public static String ViewPageCommand = "IndexPage";

    public static String LogCat = "HotSpot2";

    /**
     * Two-letter ISO 639-1 language codes, used as plain strings; APP_CUR_LOCALE is the key name
     * under which a chosen code would be stored.
     */
    public static final String CHINISE_LANG = "zh";
    public static final String ENG_LANG = "en";
    public static final String MALAY_LANG = "ms";
    public static final String APP_CUR_LOCALE = "app_current_locale";

    /**
     * Key names for stored values and data maps. Each key is final and spelled in lower case,
     * except MSISDN.
     */
    public static final String DEVICE_IDENTIFIER = "device_identifier";
    public static final String LAST_CONN_TIME = "last_conn_time";
    public static final String USER_NAME = "username";
    public static final String PASSWORD = "password";
    public static final String PIN_CODE = "pin_code";
    public static final String OLD_PIN_CODE = "old_pin_code";
    public static final String NEW_PIN_CODE = "new_pin_code";
    public static final String PUK_CODE = "puk_code";
    public static final String NEW_FIRMWARE_VERSION = "new_firmware_version";
    public static final String LOAD_MAIN_TAB_FIRST_TIME = "load_main_tab_first_time";

    public static final String HARDWARE = "hardware";
    public static final String SOFTWARE = "software";
    public static final String MSISDN = "MSISDN";
    public static final String ENCRYPTION_MODE = "encryption_mode";
    public static final String NAME = "name";

    public static final String POWER_STATUS = "power_status";
    public static final String FIRMWARE_STATE = "firmware_state";
    public static final String SIM_STATE = "sim_state";

    /**
     * 0 and 1 complete the SIM state range that PIN_REQUIRED through SIM_DISABLED (2 to 5)
     * continue.
     */
    public static final int SIM_NOT_INSERTED = 0;
    public static final int SIM_INSERTED = 1;

    public static final String TOTAL_LIMIT = "total_data_limit";

    public static final String VOLTE_STATUS = "volte_status";
    public static final String VOLTE_IMPU = "volte_impu";

    public static final String MAC = "mac";
    public static final String SSID_NAME = "ssid_name";

    // WLAN_INFO for Wi-Fi
    public static final String WIFI_ID = "wifi_id";
    // WLAN_INFO for lAN PORT
    public static final String LAN_ID = "lan_id";
    public static final String LAN_USED = "lan_used";

    public static final String WIFI = "wifi";
    public static final String LANPORT = "lanport";
    public static final String STATE = "state";
    public static final String START_TIME = "start_time";
    /**
     * START_DATE repeats START_TIME's value "start_time", and CONN_DURATION repeats CONN_TIME's
     * value "conn_time". Each pair is one key, so writing under one name and reading under the
     * other reaches the same entry.
     */
    public static final String START_DATE = "start_time";
    public static final String CONN_TIME = "conn_time";
    public static final String CONN_DURATION = "conn_time";
    public static final String DEV_ID = "device_id";
    public static final String CONN_TYPE = "conn_type";
    public static final String VENDOR = "vendor";
    public static final String MODEL = "model";
    public static final String CAPACITY = "capacity";
    public static final String IP_ADDR = "ip_addr";
    public static final String MAC_ADDR = "mac_addr";
    /**
     * Package-qualified names in this app's package, written as plain strings. The compiler does
     * not check them, so moving or renaming the named class leaves these strings unchanged.
     */
    public static final String DATA_INFO_SERVICE = "my.yes.devicemanager.service.HojyGetDeviceInfo";
    public static final String SDK_SERVICE = "my.yes.devicemanager.middleControl.WiFiHotspotServiceSDK";

    public static final String CHARGING = "charging_state";

    public static final String COMPILE = "compile";
    public static final String OPERATOR_NAME = "operator_name";
    public static final String RF_STATUS = "rf_status";
    public static final String SIGNAL_STRENGTH = "signal_strength";
    public static final String LOCK_STATE = "lock_state";

    /**
     * The result codes from TEST_SUCCESS to UPDATE_FLOW_STATE_FAIL are contiguous from 100 to 106.
     * UNABLE_TO_SEARCH_NETWORK sits apart at 1.
     */
    public static final int UNABLE_TO_SEARCH_NETWORK = 1;
    public static final int TEST_SUCCESS = 100;
    public static final int TEST_FAIL = 101;
    public static final int RECHARGE_SUCCESS = 102;
    public static final int RECHARGE_FAIL = 103;
    public static final int UPDATE_FLOW_FAIL = 104;
    public static final int UPDATE_FLOW_SUCCESS = 105;
    public static final int UPDATE_FLOW_STATE_FAIL = 106;

    /**
     * TURN_OFF (0) and REBOOT (1) select between the two power actions as plain ints.
     */
    public static final int TURN_OFF = 0;
    public static final int REBOOT = 1;

    /**
     * The value 1 is skipped here; it is held by UNABLE_TO_SEARCH_NETWORK above, so 0, 1 and 2
     * form three distinct search outcomes.
     */
    public static final int NO_NETWORK_FOUND = 0;
    public static final int NETWORK_FOUND = 2;

    public static final String LANPORT_COUNT = "lanport_count";
    public static final String WIFIID = "wifiid";
    public static final String SSID = "ssid";
    public static final String BAND = "band";

    // Security category
    public static final String BLOCK_USER = "block_user";
    /**
     * DATA_USED maps to "day_flow" and MAX_CLIENT to "web_max_clients", so these values differ
     * from their field names; the value is what is used as the key.
     */
    public static final String BLOCK_LIST = "block_list";
    public static final String HISTORY_USER_COUNT = "user_history_count";
    public static final String ONLINE_USER_COUNT = "online_user_count";
    public static final String DATA_USED = "day_flow";
    public static final String MAX_CLIENT = "web_max_clients";

    // SMS categroy
    public static final String SMS = "sms";
    public static final String SMS_BODY = "sms_body";
    public static final String SMS_DATETIME = "sms_datetime";
    public static final String SMS_SENDER = "sms_sender";
    public static final String SMS_READ = "sms_read";
    public static final String SMS_MESSAGE = "sms_message";
    public static final String SMS_ID = "sms_id";
    public static final String MAX_SMS_COUNT = "max_sms_count";

    /**
     * Read is 0 and unread is 1, so a nonzero state means unread.
     */
    public static final int SMS_STATE_READ = 0;
    public static final int SMS_STATE_UNREAD = 1;

    public static final String SPEED_TEST = "speedtest";
    public static final String IPINFO = "ipinfo";

    public static final String CONN_STATE = "conn_state";
    public static final String POWER = "power";

    // TOTAL USAGE info threshold
    public static final String TOTAL_USAGE_EXCEED = "total_usage_limit_exceed";
    public static final String USAGE_LIMIT_EXCEED = "user_usage_limit_exceed";

    public static final String SEND_TO = "send_to";
    public static final String DATA_FLOW = "data_flow";
    public static final String FILTER_FLAG = "filter_flag";

    public static final String GATEWAY = "gateway_address";
    public static final String PRIDNS = "primary_dns";
    public static final String SECDNS = "second_dns";

    public static final String IPTYPE = "ip_type";
    public static final String IPADDR = "ip_address";

    public static final String MAX_HISTORY_RETAINED = "max_history_count_retained";

    public static final String CYCLE_RESET = "cycle_reset_date";
    public static final String USER_LIMIT = "user_data_limit";

    // PIN PUK related info
    public static final String PIN_ATTEMPT = "pin_attempt";
    /**
     * A PIN may have 4 to 8 characters. A PUK has both bounds at 8, so it must be exactly 8
     * characters long: a 7-character PUK is too short and a 9-character PUK is too long.
     */
    public static final int PIN_MAX_LENGTH = 8;
    public static final int PIN_MIN_LENGTH = 4;
    public static final int PUK_MAX_LENGTH = 8;
    public static final int PUK_MIN_LENGTH = 8;
    /**
     * Holds exactly the ten ASCII digits from 0 to 9, so a PIN or PUK checked against it admits no
     * letters, spaces or signs.
     */
    public static final String PIN_PUK_FILTER = "0123456789";
    public static final String PUK_ATTEMPT = "puk_attempt";

    // last known previous save username and password
    public static final String SAVED_ROUTER_USERNAME = "saved_router_username";
    public static final String SAVED_ROUTER_PASSWORD = "saved_router_password";

    // current in use admin username & password
    public static final String ROUTER_USERNAME = "router_username";
    public static final String ROUTER_PASSWORD = "router_password";
    public static final String IS_ROUTER_IDENTITY_SAVED = "router_identity_saved";

    // WIFI setup
    public static final String WIFI_SSID_NAME = "Wifi.ssid.name";
    /**
     * 32 and 8 to 63 match the 802.11 limits of 32 octets for an SSID and 8 to 63 characters for a
     * WPA passphrase.
     */
    public static final int WIFI_SETUP_USERNAME_MAX_LENGTH = 32;
    public static final int WIFI_SETUP_PASSWORD_MIN_LENGTH = 8;
    public static final int WIFI_SETUP_PASSWORD_MAX_LENGTH = 63;
    /**
     * In these literals, \" and \\ each stand for one character, a double quote and a backslash.
     * The two INFOMARK username filters begin with a space and so allow one, while
     * WIFI_SETUP_PASSWORD_FILTER and WIFI_SETUP_HUAYU_USERNAME_FILTER contain no space.
     */
    public static final String WIFI_SETUP_HUAYU_USERNAME_FILTER = "_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String WIFI_SETUP_PASSWORD_FILTER = "!\"#$%&'()*+,-./:;<=>?@[\\]_`^{}|~0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String WIFI_SETUP_INFOMARK_ZOOM_USERNAME_FILTER = " !@#^&*()+_-=[]|:.?0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String WIFI_SETUP_INFOMARK_HUDDLE_USERNAME_FILTER = " !\"#$%&'()*+,-./:;<=>?@[\\]_`^{}|~0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * ROUTER_IDENTITY_FILTER allows only underscore and ASCII letters, with no digits. The
     * INFOMARK variant adds digits and punctuation but still no space. Identities run from 5 to 23
     * characters, and INFOMARK_ROUTER_IDENTITY_PASS_MAX_LENGTH allows up to 43.
     */
    public static final String ROUTER_IDENTITY_FILTER = "_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String INFOMARK_ROUTER_IDENTITY_FILTER = "!\"#$%&'()*+,-./:;<=>?@[\\]_`^{}|~0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final int ROUTER_IDENTITY_MIN_LENGTH = 5;
    public static final int ROUTER_IDENTITY_MAX_LENGTH = 23;
    public static final int INFOMARK_ROUTER_IDENTITY_PASS_MAX_LENGTH = 43;

    public static final String INFOMARK_HUDDLE_NAME = "Huddle XS LTE";
    public static final String INFOMARK_ZOOM_NAME = "Zoom 4G LTE";

    public static final String ALL = "all";

    // SMS notification
    public static boolean SHOW_SMS_NOTIFICATION = false;

    /**
     * Starts null until some code assigns a Handler, so posting to it before that throws
     * NullPointerException. isDataNull, in contrast, starts true.
     */
    public static Handler serviceHandler;
    public static boolean isDataNull = true;

    public static boolean restartService = false;

    public static String imei = "";
    public static String imsi = "";
    public static String location = "";
    public static String swVersion = "";

    /**
     * Both are final ints, and FACTORY_FIRMWARE (6823) is 146 below MIN_FIRMWARE_REQUIRED (6969).
     */
    public static final int FACTORY_FIRMWARE = 6823;
    public static final int MIN_FIRMWARE_REQUIRED = 6969;
    public static final String MANDATORY_UPDATE_CHECK_DURATION = "Mandatory.update.check.duration";
    /**
     * These two timestamp key names are non-final, unlike MANDATORY_UPDATE_CHECK_DURATION above,
     * so code could reassign the key itself, and later reads would then use a different key.
     */
    public static String MANDATORY_UPDATE_CHECKED_TIMESTAMP = "mandatory_update_checked_timestamp";
    public static String FIRMWARE_UPDATE_CHECKED_TIMESTAMP = "firmware_update_checked_timestamp";

    public static final String ADVANCE_LOGS = "advance_logs_settings";

    // Zoom firmware update
    public static String ZOOM_FIRMWARE_UPDATE_CHECK = "zoom.firmware.update.check";
    public static String HUDDLE_FIRMWARE_UPDATE_CHECK = "huddle.firmware.update.check";

    /**
     * DISABLE_ZOOM_SUPPORT is non-final and can be flipped at run time. The other three DISABLE_
     * flags are final compile-time constants, so a branch on them is fixed when the reading class
     * is compiled.
     */
    public static boolean DISABLE_ZOOM_SUPPORT = true;
    public static final boolean DISABLE_SIM_LOCK = true;
    public static final boolean DISABLE_DATA_USAGE_HOME_SCREEN = true;
    public static final boolean DISABLE_DATA_USAGE_HISTORY_SCREEN = true;
    public static boolean ISFIRST = false;
    public static boolean HIDE_HISTORY_TAB_FOR_ZOOM = false;

    /**
     * A boxed Boolean rather than a boolean like isScreenOn, so it can be set to null. Unboxing a
     * null, as in an if test, throws NullPointerException.
     */
    public static Boolean currentScreenStatuse = true;

    /**
     * 200 is the count used when no other limit is given for MAX_SMS_COUNT.
     */
    public static final int DEFAULT_MAX_SMS_COUNT = 200;

    public static boolean isWiFiNetSave = true;

    public static boolean speedTestRunning = false;

    // 1 - Huayu, 2 - SDK, 3 - Huawei
    public static final String SUPPORT_NO = "0";
    /**
     * The support codes are Strings "0" to "3", not ints, so they must be compared with equals; ==
     * on strings compares references.
     */
    public static final String SUPPORT_HUAYU = "1";
    public static final String SUPPORT_SDK = "2";
    public static final String SUPPORT_HUAWEI = "3";

    // Mifi SSID and password
    public static Map<String, Object> MifiInfoData;

    /**
     * Starts null, like the other Map fields here, until some code assigns it.
     */
    public static Map<String, Object> TDdata;

    /**
     * Both counts are 2 and are non-final, so code can change them at run time.
     */
    public static int MAX_WIFI_COUNT = 2;
    public static int MAX_LAN_PORT_COUNT = 2;
    /**
     * A three-state switch: LOAD_SWITCH_FALSE is -1, LOAD_SWITCH_INIT is 0 and LOAD_SWITCH_TRUE is
     * 1. loadingSwitch starts at LOAD_SWITCH_INIT, which marks the state as not yet set rather
     * than true or false.
     */
    public static final int LOAD_SWITCH_INIT = 0;
    public static final int LOAD_SWITCH_FALSE = -1;
    public static final int LOAD_SWITCH_TRUE = 1;
    public static int loadingSwitch = LOAD_SWITCH_INIT;
}
