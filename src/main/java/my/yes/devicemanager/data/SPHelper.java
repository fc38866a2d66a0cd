/*
 * Gathers string constants, most of them short key names and some slash-separated paths in the
 * same form Macro_Support passes to XmlParser.getString. The class has no methods or state. Every
 * member is a compile-time constant, so the compiler copies each value into the classes that use
 * it, and a changed value reaches them only after they are recompiled. Several field names differ
 * from the strings they hold, so code elsewhere must match the string, not the field name.
 */
package my.yes.devicemanager.data;

public class SPHelper {

    /**
     * The key text is what gets matched elsewhere, so renaming a field is harmless but editing its
     * string changes the key that is looked up.
     */
    public final static String ISP_name = "ISP_name";
    public final static String lastPercentageNoticeFlow = "last_percentage_notice_flow";
    public final static String isFlowEmptyNoticed = "is_flow_empty_noticed";
    public final static String jpushRegisterID = "jpushRegisterID";
    /**
     * firm_version holds the same string as version_num further down, so both constants name one
     * key, and writing through either one replaces the other's value.
     */
    public final static String firm_version = "version_num";
    public final static String hard_version = "hardware_version";
    public final static String model_name = "model_name";
    public final static String device_name = "device_name";
    public final static String phone_num = "phone_num"; // telephone number
    public final static String sim_num = "sim_num";
    public final static String mac = "mac";
    public final static String ip = "ip";
    public final static String rssi = "rssi";
    public final static String domainSign = "domainsign";
    public final static String notifySign = "notifyflag";
    public final static String signal_strength = "signal_strength";
    public final static String version_num = "version_num";
    public final static String userID = "userID";
    public final static String userName = "userName";
    public final static String userpassWord = "userpassWord";
    public final static String nickName = "nickName";
    public final static String sex = "sex";
    /**
     * Unlike most keys here this one is a path with a parent element, in the same slash form that
     * Macro_Support passes to the XML parser.
     */
    public final static String ssid = "wlan_security/ssid";
    public final static String ssid_mode = "ssid_mode";
    public final static String password = "password";
    public final static String wifi_max_clients = "wifi_max_clients";
    public final static String support_battery = "support_battery";
    public final static String MiFiIMEI = "mifi_imei";
    public final static String MiFiIMSI = "mifi_imsi";
    /**
     * The stored names are camelCase (smsSize, unreadSmsSize) even though the field names use
     * underscores.
     */
    public final static String sms_size = "smsSize";
    public final static String unread_sms_size = "unreadSmsSize";
    public final static String firmware_version_query_time = "firmware_version_query_time";
    public final static String version_query_time = "version_query_time";
    public final static String app_version = "app_version";
    public final static String gateway = "gateway";
    public final static String mask = "mask";
    public final static String dns1 = "dns1";
    public final static String dns2 = "dns2";
    public final static String mifi_ssid = "mifi_ssid";
    public final static String mifi_ssid_status = "mifi_ssid_status";
    public final static String mifi_password = "mifi_password";
    /**
     * The field name and the key text differ (supportSdk), as with network_type holding
     * networktype and notifySign holding notifyflag above.
     */
    public final static String support_sdk = "supportSdk";
    public final static String clientinfo = "clientinfo";
    public final static String payment_package = "payment_package";
    public final static String payment_day = "payment_day";
    public final static String network_type = "networktype";
    /**
     * These three keys share the WanStatistics parent path, so they address child elements of one
     * statistics element.
     */
    public static final String tx_byte = "WanStatistics/tx_byte";
    public static final String rx_byte_all = "WanStatistics/rx_byte_all";
    public static final String tx_byte_all = "WanStatistics/tx_byte_all";
    public static final String routerUserName = "routerusername";
    public static final String routerpassword = "routerpassword";
    public final static String temp_pkg_flow = "tempPkgFlow";
    public final static String pin_status= "pin_status";
    public final static String feedback_response_num = "feedback_response_num";
    public static final String nextTimeClearTodaysFlow = "nextTimeClearTodaysFlow";
    public static final String appUpgradeUrl = "appUpgradeUrl";
    public static final String disnetStatus = "disnetStatus";
    public static final String location = "location";
    public static final String sim_location_index = "sim_location_index";
    public static final String sim_class_index = "sim_class_index";
    public static final String set_flow_opetator = "setFlowOperator" ;
    public static final String set_flow_time = "setFlowTime" ;
    public static final String set_flow_province = "setFlowProvince";
    public static final String set_flow_time_type = "setFlowTimeType" ;
    public static final String temp_set_flow_time = "tempSetFlowTime";
    public static final String temp_used_flow = "tempUsedFlow";
    /**
     * Unlike the surrounding keys, this constant holds a complete web address rather than a key
     * name.
     */
    public static final String yesReloadHtmlPage = "https://portal.example/xportal/doExpressPay.do";
    public static final String sms_full = "isFull";       //短信满了
    /**
     * battery_state and charge_status are parent/child paths, while the battery entries after them
     * are bare element names.
     */
    public static final String battery_state = "battery/state";      //电池续航状态
    public static final String charge_status = "charge/status"; //电池充电状态
    public static final String charge_type = "type";       //电池充电类型
    public static final String battery_standby = "standby";      //省电关机
    public static final String battery_pc_net = "pc_net";          //桥接模式禁网标识
    public static final String battery_phone_net = "phone_net";      //电池休眠标识
    public static final String battery_capacity = "capacity";       //电池电量值
    public final static String fluxModelStatus = "fluxModelStatus";
    public final static String flowExcessDisnetFlag = "excessedisnet";
    /**
     * The key text for_net_on_off does not follow from the field name forbidNet, so search for the
     * string when tracing its use.
     */
    public static final String forbidNet = "for_net_on_off";
    public static final String mifiUpgradeInfo = "mifiUpgradeInfo";

    public static final String currentScreenStatuse = "currentScreenStatuse";

    //流量预警获得值参数
    public static final String flowAlarmValue = "flowAlarmValue";
    public static final String flowAlarmProgress = "flowAlarmProgress";
    public static final String flowAlarmStatus = "flowAlarmStatus";
    public static final String flowUserControlValue = "flowUserControlValue";
    public static final String appUpgradeInfo = "appUpgradeInfo";
    public static final String appUpgradeLog = "appUpgradeLog";
    /**
     * The four on/off keys that start here use lowercase with underscores, except flowSpeedOnOff,
     * whose text keeps mixed case (flow_speed_On_Off); matching by exact text would treat the
     * cases differently.
     */
    public static final String newCLientNotifyOnOff = "new_client_notify_on_off";
    public static final String flowSpeedOnOff = "flow_speed_On_Off";
    public static final String autoSwitchOnOff = "auto_switch_on_off";
    public static final String closeMiFiOnOff = "close_mifi_on_off";
    public static final String userStatus = "userStatus";
    public final static String sim_status = "sim_status";

    /**
     * A deep path reaching the mac element inside a known-devices list, the longest path among
     * these constants.
     */
    public final static String device_phones = "RGW/device_management/known_devices_list/mac";

    public static final String sys_submode = "sys_submode";
    public static final String puk_attempts = "puk_attempts";
    public static final String pin_attempts = "pin_attempts";

    public final static String sms_center_number = "sms_center_number";

    public final static String statistics_start_time = "statistics_start_time";
    public final static String statistics_end_time = "statistics_end_time";

    // 取得连接方式
    public static final String ConnType = "ConnType";
    public static final String wan_link_status = "wan_link_status";

    /**
     * Names for the timer settings; the trailing comments on the next entries say which status
     * each timer refreshes.
     */
    public static final String GET_HISTORY_LIST_TIMER = "get_history_list_timer";
    public static final String GET_ONLINE_LIST_TIMER = "get_online_list_timer";
    public static final String GET_SIM_STATUS_TIMER = "get_sim_status_timer";//SIM 卡状态timer
    public static final String GET_BATTERY_STATUS_TIMER = "get_battery_status_timer";//电池状态timer
    public static final String GET_SMS_LIST_TIMER = "get_sms_list_timer";//SMS状态timer
    public static final String GET_SIM_BATTERY_BACKGROUND_TIMER = "get_sim_battery_background_timer";//批量获取sim&电池状态的background timer

    public static final String GET_MAX_SMS_LIST_COUNT= "get_max_sms_list_count";


    /**
     * The two names for update-check intervals, one for firmware and one for the app itself, per
     * their comments.
     */
    public static final String CHECK_FIRM_UPDATE_DURATION = "check_firm_update_duration";//判断固件升级时间间隔
    public static final String CHECK_YDM_UPDATE_DURATION = "check_ydm_update_duration";//判断YDM升级时间间隔

    public static final String latest_sms_time = "latestSmsTime";

    public final static String old_isp_name = "old_isp_name";

    public final static String ErrorFlag = "error_flag";


    /**
     * The key text spells Selected in full even though the field name does not.
     */
    public final static String firstTimeSelectdDeviceType = "firstTimeSelectedDeviceType";
    /**
     * These two are values rather than key names: the device types that can be stored under a key
     * such as firstTimeSelectdDeviceType.
     */
    public static final String DEV_TYPE_ZOOM= "zoom";
    public static final String DEV_TYPE_HUDDLE= "huddle";

    /**
     * flow_model_flag and flow_model_status sit apart from the fluxModelStatus key above and hold
     * different text, so the three name three separate entries.
     */
    public static final String flow_model_flag= "flow_model_flag";
    public static final String flow_model_status= "flow_model_status";

    public final static String lastTimeFlowRecharge = "last_time_flow_recharge";

    /**
     * Like the web address above, this is a contact value, not a key.
     */
    public final static String helpEmailId = "support@company.example";
}
