/*
 * Builds and sends HTTP requests to a MiFi device's page-based interface. Each static method names
 * a page such as "status1" or "message" and either passes a listener or blocks for the response.
 * Reads go through HttpSocket.httpGet. Writes wrap a value in XML, mostly through the shared
 * xmlParser.createXml with a slash-separated path, and are posted with HttpSocket.httpPost. Some
 * bodies are assembled by hand with user text passed through escapeXml, and some are spliced by
 * inserting a fragment right after a known closing tag. Boolean sync methods treat a non-null
 * HttpResponse from HttpSocket.syncHttpPost as success, and the parser is the only shared state.
 */
package my.yes.devicemanager.exinterface;

import java.util.List;

import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.PduHelper;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.http.HttpSocket;
import my.yes.devicemanager.util.http.HttpSocketWithTimeout;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class ExIHuayuMiFi {
    /**
     * Obtained once when the class loads and reused by every createXml call below, so all
     * generated XML comes from the same parser.
     */
    private static XmlParser xmlParser = XmlFactory.getDefaultParser();
	
	/** 请求连上status1页面，查询status1中的信息，超时0*/
	public static void sendStatus1Request(HttpRequestListener listener) {
		HttpSocket.httpGet("status1", listener, 0);
	}
	
	/** 请求连上status1页面，查询status1中的信息，并设置超时*/
	public static void sendStatus1Request(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("status1", listener, timeout);
	}
	
	/** 请求连上upgrade_info页面*/
	public static void sendUpgradeInfoRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("upgrade_info", listener, 0);
	}
	
	/** 请求连上battery_charge页面，超时0*/
	public static void sendBatteryRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("battery_charge", listener, 0);
	}

	/** 请求连上battery_charge页面，超时设定*/
	public static void sendBatteryRequest(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("battery_charge", listener, timeout);
	}
	
	/** 获取短信，列出所有短信*/
	public static void sendSmsRequest(HttpRequestListener listener, String content, long timeout) {
		HttpSocket.httpPost("message", content, listener, timeout);
	}
	
	/** 获取短信，列出所有短信*/
	public static HttpResponse syncGetSmsRequest(String content) {
		// Blocking form of the message post; the raw response, possibly null, goes back to the
		// caller unchecked.
		return HttpSocket.syncHttpPost("message", content, 10);
	}
	
	/** 新建短信草稿*/
	public static void sendSmsSetRequest(String content, HttpRequestListener listener, String url, long timeout)
	{
		// Unlike the other senders, the target page comes from the caller's url argument rather
		// than a fixed page name.
		HttpSocket.httpPost(url, content, listener, timeout);
	}

	/**
	 * Of these constants, only OPERATOR_TELECOM is compared in the shown code (in both SMS
	 * senders). Any other type value, including OPERATOR_UNKNOWN, takes the PDU path.
	 */
	public static final int OPERATOR_CMCC = 0;
	public static final int OPERATOR_UNICOM = 1;
	public static final int OPERATOR_TELECOM = 2;
	public static final int OPERATOR_YES4G = 3;
	public static final int OPERATOR_UNKNOWN = -1;

	/** 上网和断网request*/
	public static void setMiFiconnect(HttpRequestListener listener, boolean isConnect) {
		if(isConnect)
		{
			// Both branches post to "wan" with the same element path and trailing argument 20;
			// only the value differs, "cellular" to connect and "disabled" to disconnect.
			HttpSocket.httpPost("wan", xmlParser.createXml("RGW/wan/connect_disconnect", "cellular"), listener, 0, 20);
		}else
		{
			HttpSocket.httpPost("wan", xmlParser.createXml("RGW/wan/connect_disconnect", "disabled"), listener, 0, 20);
		}
	}
	/**激活热点 request*/
	public static void ActivateMifiRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("activate_mifi", listener, 2000);
	}
	
	/** 关机*/
	public static void sendPoweroffRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("poweroff", listener, 0);
	}
	
	/** 关机*/
	public static void sendPoweroffRequest(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("poweroff", listener, timeout);
	}

	/** 重启*/
	public static void sendResetRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("reset", listener, 0);
	}
	
	/** 重启*/
	public static void sendResetRequest(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("reset", listener, timeout);
	}
	
	/**恢复出厂设置*/
	public static void sendRecoveryRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("restore_defaults", listener, 0);
	}
	
	/**恢复出厂设置*/
	public static void sendRecoveryRequest(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("restore_defaults", listener, timeout);
	}
	
	/*设置微型基站*/
	public static void sendMIFI_SSID_PasswordRequest(HttpRequestListener listener,boolean checked) {
		// The mapping is inverted: checked true posts status "0" and checked false posts "1".
		HttpSocket.httpPost("hidden_ssid_passwd", xmlParser.createXml("RGW/hiddenpasswd/status", checked ? "0" : "1"), listener, 0);
	}
	
	/**获取微型基站*/
	public static void sendMIFI_SSID_PasswordRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("hidden_ssid_passwd", listener, 0);
	}
	
	/**获取首页SSID和密码*/
	public static void sendSSID_PasswordRequest(HttpRequestListener listener) {
		HttpSocket.httpGet("uapxb_wlan_security_settings", listener, 0);
	}
	
	/**获取首页SSID和密码*/
	public static void sendSSID_PasswordRequest(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("uapxb_wlan_security_settings", listener, timeout);
	}
	
	/**修改SSID时使用的xml*/
	public static void sendUpdateSSIDRequest(HttpRequestListener listener, String ssid) {
		HttpSocket.httpPost("uapxb_wlan_security_settings", xmlParser.createXml("RGW/wlan_security/ssid", ssid), listener, 0);
	}
	
	/* 修改密码*/
	public static void 
	sendUpdatePasswordRequest(HttpRequestListener listener, String password, String encryptoType) {
		// encryptoType must be non-null, because equals is called on it. For "None", data stays
		// null and that null body is still posted to the security page.
		String data = null;
		if(encryptoType.equals("None")) {
			data = null;
		} else if(encryptoType.equals("WEP")) {
			// WEP writes to element key1, while every other type writes to key under an element
			// named after encryptoType. For example, a type of "WPA" gives the path
			// RGW/wlan_security/WPA/key.
			data = xmlParser.createXml("RGW/wlan_security/" + encryptoType + "/key1", password);
		} else {
			data = xmlParser.createXml("RGW/wlan_security/" + encryptoType + "/key", password);
		}
		HttpSocket.httpPost("uapxb_wlan_security_settings", data, listener, 0);
	}
	
	/* 修改SSID和密码*/
	public static void sendUpdateSSID_PasswordRequest(HttpRequestListener listener, String ssid, String password, String encryptoType) {
		// The SSID fragment is escaped here by hand because it is spliced into the password XML as
		// raw text below.
		String ssidData = "<ssid>" + escapeXml(ssid) + "</ssid>";
		
		String passwordData = null;
		if(encryptoType.equals("None")) {
			// With no encryption there is no password fragment to splice into, so only the SSID is
			// sent, through the plain SSID request, and the method returns.
			sendUpdateSSIDRequest(listener, ssid);
			return;
		} else if(encryptoType.equals("WEP")) {
			passwordData = xmlParser.createXml("RGW/wlan_security/" + encryptoType + "/key1", password);
		} else {
			passwordData = xmlParser.createXml("RGW/wlan_security/" + encryptoType + "/key", password);
		}
		
		// 将ssid节点插入到<wlan_security>标签之后
		StringBuilder sb = new StringBuilder();
		// The SSID goes right after the first "security>" in passwordData, which is 9 characters
		// long; hence the +9 that follows. If the text were absent, indexOf gives -1 and the
		// insertion point becomes 8.
		int index = passwordData.indexOf("security>");
		index = index + 9;
		sb.append(passwordData);
		sb.insert(index, ssidData);
		Log.debug("sb", sb + "");
		HttpSocket.httpPost("uapxb_wlan_security_settings", sb.toString(), listener, 0);
	}
	
	/*查询userdomain*/
	public static void searchFlowControllerStatus(HttpRequestListener listener) {
		HttpSocket.httpGet("flow_control_status", listener, 0);
	}
	
	/*查询userdomain*/	
	public static void searchFlowControllerStatus(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("flow_control_status", listener, timeout);
	}
	
	/*设置userdomain的规则*/
	public static void setFlowControllerRuleUserdomain(HttpRequestListener listener,
			int count, String listString) {
		// count is written into control_sum as given; nothing checks it against the entries in
		// listString.
		String before = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?>"
			+"<RGW><control_sum><number>" + count + "</number></control_sum><filter_list>";
		String last = "</filter_list></RGW>";
		// 将规则列表插入到<filter_list>标签之后
		StringBuilder sb = new StringBuilder();
		// "ter_list>" first occurs at the end of before, so index + 9 equals before.length(). The
		// rules therefore land between before and last. A null listString is inserted as the text
		// "null".
		int index = before.indexOf("ter_list>");
		index = index + 9;
		sb.append(before + last);
		sb.insert(index, listString + "");
		// Posted with timeout 0 and a trailing 20, unlike setFlowControllerRule, which passes the
		// caller's timeout and no trailing argument.
		HttpSocket.httpPost("flow_control_rule_filter", sb.toString(), listener, 0, 20);
	}

	/*设置userdomain的规则*/
	public static void setFlowControllerRule(HttpRequestListener listener,
			int count, List<String[]> rule, long timeout) {
		StringBuilder stringBuilder = new StringBuilder();
		// Each rule array must hold at least four entries: address, begin port, end port and
		// protocol, in that order. Each entry is escaped before it goes into its item element.
		for(int i = 0; i < rule.size(); ++i)
		{
			String[] dst = rule.get(i);
			stringBuilder.append("<item><ip_addr>"+ escapeXml(dst[0]) +"</ip_addr><begin_port>"+ escapeXml(dst[1])+ "</begin_port><end_port>"
					+ escapeXml(dst[2]) + "</end_port><proto>" + escapeXml(dst[3]) +"</proto></item>");
		}
		String before = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?>"
			+"<RGW><control_sum><number>" + count + "</number></control_sum><filter_list>";
		String last = "</filter_list></RGW>";
		// 将规则列表插入到<filter_list>标签之后
		StringBuilder sb = new StringBuilder();
		// Same splice as in setFlowControllerRuleUserdomain: the items go exactly between the
		// opening filter_list and the closing tags.
		int index = before.indexOf("ter_list>");
		index = index + 9;
		sb.append(before + last);
		sb.insert(index, ""+ stringBuilder.toString());
		HttpSocket.httpPost("flow_control_rule_filter", sb.toString(), listener, timeout);
	}
	
	
	/*设置已经使用的流量*/
	public static void setUsedFlowRequest(HttpRequestListener listener, long flow, long timeout) {
		HttpSocket.httpPost("statistics", xmlParser.createXml("RGW/statistics/WanStatistics/rx_used_byte/", flow + ""), listener, timeout);
	}
	
	/*设置已经使用的流量*/
	public static boolean syncSetUsedFlowRequest(long flow) {
		// Success means only that a response object came back; the status and body are not
		// examined.
		HttpResponse ret = HttpSocket.syncHttpPost("statistics", xmlParser.createXml("RGW/statistics/WanStatistics/rx_used_byte/", flow + ""), 10);
		return (ret != null);
	}
	/*设置流量套餐*/
	public static void setFlowPackageRequest(HttpRequestListener listener, long id, long timeout) {
		// The package id is posted to the "status1" page, not "statistics", as is the pay day
		// below.
		HttpSocket.httpPost("status1", xmlParser.createXml("RGW/payment/payment_package/", id + ""), listener, timeout);
	}
	
	/*设置流量套餐*/
	public static boolean syncSetFlowPackageRequest(long id) {
		HttpResponse ret = HttpSocket.syncHttpPost("status1", xmlParser.createXml("RGW/payment/payment_package/", id + ""), 10);
		return (ret != null);
	}
	
	/*设置交费日*/
	public static void setFlowPaydayRequest(HttpRequestListener listener, int payday, long timeout) {
		HttpSocket.httpPost("status1", xmlParser.createXml("RGW/payment/payment_day", payday + ""), listener, timeout);
	}
	
	/*清零使用流量*/
	public static void cleanFlowRequest(HttpRequestListener listener, long timeout) {
		// The reset element is always set to "1"; no flow value is sent.
		HttpSocket.httpPost("statistics", xmlParser.createXml("RGW/statistics/WanStatistics/reset", "1"), listener, timeout);
	}
	
	/*清零使用流量*/
	public static boolean syncCleanFlowRequest() {
		HttpResponse ret = HttpSocket.syncHttpPost("statistics", xmlParser.createXml("RGW/statistics/WanStatistics/reset", "1"), 10);
		return (ret != null);
	}
	
	public static void sendSmsRequest(HttpRequestListener listener, int type, String phoneNumber, String content, long timeout) {
		// Telecom devices receive a plain-text send_message body with escaped number and content.
		// The addressee always ends with a trailing comma, so "123" becomes "123,".
		if(type == OPERATOR_TELECOM) {
			String sendMessageXml = "<RGW><send_message><mailbox_flag>-1</mailbox_flag><message_id>-1</message_id><action>1</action>";
			sendMessageXml	 += "<addressee>" + escapeXml(phoneNumber) + ",</addressee><message_content>";
			sendMessageXml += escapeXml(content) + "</message_content></send_message></RGW>";
			HttpSocket.httpPost("send_message",sendMessageXml, listener, timeout, 15);
		} else {
			
			// Every other operator type gets the message encoded by PduHelper.getPduCode, with ""
			// as its first argument, inside a pdu element posted to the "message" page.
			String SMSInfo = "<RGW><message><send_message><send_flag>1</send_flag><pdu>" + PduHelper.getPduCode("", phoneNumber, content) + "</pdu></send_message></message></RGW>";

			HttpSocket.httpPost("message", SMSInfo, listener, timeout, 15);
		}
	}
	
	public static boolean syncSendSmsRequest(int type, String phoneNumber, String content) {
		if(type == OPERATOR_TELECOM) {

			String sendMessageXml = "<RGW><send_message><mailbox_flag>-1</mailbox_flag><message_id>-1</message_id><action>1</action>";
			sendMessageXml	 += "<addressee>" + escapeXml(phoneNumber) + ",</addressee><message_content>";
			sendMessageXml += escapeXml(content) + "</message_content></send_message></RGW>";
			// Same body as the asynchronous telecom branch, but blocking; true means a non-null
			// response.
			HttpResponse response = HttpSocket.syncHttpPost("send_message",sendMessageXml, 10);
			return response != null;
		} else {
	
			String SMSInfo = "<RGW><message><send_message><send_flag>1</send_flag><pdu>" + PduHelper.getPduCode("", phoneNumber, content) + "</pdu></send_message></message></RGW>";

			HttpResponse response = HttpSocket.syncHttpPost("message", SMSInfo, 10);
			return response != null;
		}
	}
	// 同步删除短信
	public static boolean syncDelSms(int[] smsIds)
	{
		// Null or empty input returns false without sending anything.
		if(smsIds == null || smsIds.length == 0)	return false;
		String ids = "";
		// Joins ids with commas and no trailing separator; for example, {3, 7, 9} becomes "3,7,9",
		// so one post deletes them all.
		for(int i = 0; i < smsIds.length; ++i)
		{
			ids += smsIds[i];
			if(i != smsIds.length - 1)
			{
				ids += ",";
			}
		}
		HttpResponse response = HttpSocket.syncHttpPost("message", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
				"<RGW>\n" +
				"<message><delete_message_table>" + ids + "</delete_message_table></message>\n" + 
				"</RGW>", 10);
		return response != null;
	}
	// 同步设置单个短信已读
	public static boolean syncSetSmsRead(int smsId)
	{
		// Marks one id read per request; the array overload builds on this.
		HttpResponse response = HttpSocket.syncHttpPost("message", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
				"<RGW>\n" +
				"<message><read_message_table>" + smsId + "</read_message_table></message>\n" + 
				"</RGW>", 10);
		return response != null;
	}
	// 同步设置多个短信已读
	public static boolean syncSetSmsRead(int[] smsIds)
	{
		if(smsIds == null || smsIds.length == 0)	return false;
		// Sends one request per id and keeps going after a failure. The result is false if any
		// single request returned null; {4, 5} with the second failing still sends both and
		// returns false.
		boolean ok = true;
		for(int i = 0; i < smsIds.length; ++i)
		{
			if(!syncSetSmsRead(smsIds[i])) ok = false;
		}
		return ok;
	}
	public static void sendIsHojyMiFiCheck(HttpRequestListener listener) {
		Object []objs = new Object[3];
		objs[0] = "http://192.168.1.1/defaults/app_fun_support_list.xml";
		objs[1] = "app_fun_support_list";
		objs[2] = listener;
		HttpSocketWithTimeout.httpGetWithTimeout(objs, 0, 3000, 5);
	}

	/**
	 * 发送检查版本
	 */
	public static void sendCheckUpgrade(HttpRequestListener listener, String name) {
		// The four upgrade actions differ only in the Action flag passed here: "1", "10", "11" and
		// "20".
		postUpgardeSet(listener, name, "1");
	}

	/**
	 * 开始下载
	 */
	public static void sendDownloadcmd(HttpRequestListener listener, String name) {
		postUpgardeSet(listener, name, "10");
	}

	/**
	 * 取消升级
	 */
	public static void onUpgradeCancel(HttpRequestListener listener, String name) {
		Log.debug("onUpgradeCancel", "do onUpgradeCancel");

		postUpgardeSet(listener, name, "11");
	}

	/**
	 * 确定升级
	 */
	public static void onUpgradeApply(HttpRequestListener listener,
			String name) {
		Log.debug("onUpgradeApply", "do onUpgradeApply");
		postUpgardeSet(listener, name, "20");
	}
	private static void postUpgardeSet(HttpRequestListener listener,
                                       String name, String flag) {
		// Posts through httpPostWithName, passing the caller's name along with the XML body.
		HttpSocket.httpPostWithName("upgrade_info", name, xmlParser.createXml("RGW/upgrade_info/Action", flag), listener, 0);
	}
	
	// 获取升级下载信息
	public static void getDownloadInfo(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("upgrade_info", listener, timeout);
	}

	/* 查询流量控制状态*/
	public static void sendFluxCtrolRequest(HttpRequestListener listener) {
		Log.debug("sendFluxCtrolRequest", "已经调用到最底层的接口");
		HttpSocket.httpGet("flow_control_status", listener, 0);
	}
	public static void sendStatus1RequestWithTimeout(
			HttpRequestListener listener, long timeout) {
		// Uses HttpSocketWithTimeout with fixed trailing arguments 1000 and 10 on top of the
		// caller's timeout, unlike sendStatus1Request.
		HttpSocketWithTimeout.httpGetWithTimeout("status1", listener, timeout,
				1000, 10);
	}

	/**
	 * 发送App所在设备的MAC地址，xml格式
	 * 
	 * @param mac
	 * @param listener
	 */
	public static void sendAppCheckRequest(String mac,
			HttpRequestListener listener) {
		// The device MAC is sent unescaped through createXml, under the
		// Wifi_hotspot_software_notice element.
		HttpSocket.httpPost("wifi_hotspot_software_notice", xmlParser.createXml("RGW/Wifi_hotspot_software_notice/mac_addr/", mac), listener, 0);
	}

	public static void getBlackList(HttpRequestListener listener) {
		HttpSocket.httpGet("black_list_function", listener, 0);
	}

	public static void addToBlackList(HttpRequestListener listener, String name, String mac) {
		// Both blacklist edits build the same mac XML. Adding posts to the page by name, while
		// deleting uses the full URL below.
		HttpSocket.httpPostWithName("black_list_function", name, xmlParser.createXml("RGW/black_list_management/black_list/mac", mac), listener, 0);
	}

	public static void deleteFromBlackList(HttpRequestListener listener, String name, String mac) {
		// This overload of httpPost takes the absolute URL with method=del in its query string,
		// followed by name, the body, the listener and timeout 0.
		HttpSocket.httpPost("http://192.168.1.1/xml_action.cgi?method=del&module=duster&file=black_list_function",
				name, xmlParser.createXml("RGW/black_list_management/black_list/mac", mac), listener, 0);
	}

	public static void getWifiMaxClients(HttpRequestListener listener, long timeout) {
		HttpSocket.httpGet("uapxb_wlan_basic_settings", listener, timeout);
	}

	public static void setWifiMaxClients(int maxClients, HttpRequestListener listener, long timeout) {
		// maxClients is turned into text with no range check before it is sent.
		HttpSocket.httpPost("uapxb_wlan_basic_settings", xmlParser.createXml("RGW/wlan_settings/max_clients", maxClients + ""), listener, timeout);
	}

	/**
	 * Each character is handled once, in a single pass, so an '&' produced by an earlier
	 * replacement is never escaped again. For example, "a<b" becomes "a&lt;b". A null input is
	 * returned as null.
	 */
	private static String escapeXml(String s) {
		if (s == null) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
