/*
 * Reads device network, WAN link and Wi-Fi settings stored as strings through
 * SharedPreferencesTool, and copies them into shared maps held in GlobalVar. Each getter clears
 * and refills its map, so a map returned earlier shows the newest values. Empty WAN status text is
 * shown as a placeholder. timeFormat turns an uptime string of hours, mins and secs into HH:MM:SS.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.service.HojyGetDeviceInfo;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class MiFiInfoManage {
	/**
	 * 获得SSID 的启用状态
	 * @param mContext
	 * @return 
	 */
	public static String getMifi_SSID_Status(Context mContext) {
		return SharedPreferencesTool.readStrConfig("mifi_ssid_status",mContext);
	}
	/**
	 * 获得mif以太网数据信息列表
	 * @param mContext
	 * @return
	 */
	
	public static Map<String, Object> getMifiInfoData(Context mContext) {
		String devicestatus = "";
		if (GlobalVar.MifiInfoData == null) {
			GlobalVar.MifiInfoData = new HashMap<String, Object>();
		} else {
			GlobalVar.MifiInfoData.clear();
		}
		String macStr = SharedPreferencesTool.readStrConfig(
				"mac", mContext);
		String ipStr = SharedPreferencesTool.readStrConfig(
				"ip", mContext);
		String maskStr = SharedPreferencesTool.readStrConfig(
				"mask", mContext);
		String gatewayStr = SharedPreferencesTool.readStrConfig(
				"gateway", mContext);
		String dns1Str = SharedPreferencesTool.readStrConfig(
				"dns1", mContext);
		String dns2Str = SharedPreferencesTool.readStrConfig(
				"dns2", mContext);
		String wan_link_status = SharedPreferencesTool.readStrConfig(
				"wan_link_status", mContext);
		
		// devicestatus is itself "", so these lines leave empty values empty; they only show where
		// a placeholder would go.
		macStr = macStr.equals("") ?devicestatus : macStr;
		ipStr = ipStr.equals("") ? devicestatus : ipStr;
		maskStr = maskStr.equals("") ? devicestatus : maskStr;
		gatewayStr = gatewayStr.equals("") ? devicestatus : gatewayStr;
		dns1Str = dns1Str.equals("") ? devicestatus : dns1Str;
		dns2Str = dns2Str.equals("") ? devicestatus : dns2Str;
		// Empty status becomes "未知" ("unknown") and "Connected" becomes "已连接" ("connected"); any
		// other status text is kept.
		wan_link_status = wan_link_status.equals("")?"未知":(wan_link_status.equals("Connected")?"已连接":wan_link_status);
		GlobalVar.MifiInfoData.put("mac", macStr);
		GlobalVar.MifiInfoData.put("ip", ipStr);
		GlobalVar.MifiInfoData.put("mask", maskStr);
		GlobalVar.MifiInfoData.put("gateway", gatewayStr);
		GlobalVar.MifiInfoData.put("dns1", dns1Str);
		GlobalVar.MifiInfoData.put("dns2", dns2Str);
		GlobalVar.MifiInfoData.put("wan_link_status", wan_link_status);
		// Puts the object HojyGetDeviceInfo.listItem refers to at call time, so later changes to
		// that list show through the map.
		GlobalVar.MifiInfoData.put("clientinfo", HojyGetDeviceInfo.listItem);
		return GlobalVar.MifiInfoData;
	}
	
	/**
	 * Expects text like "3 hours, 5 mins, 42 secs": the numbers are cut out between the markers
	 * and trimmed, giving "03:05:42". Empty text gives "00:00:00". Text of five characters or
	 * fewer, or text that fails to parse, gives "" because all parsing finishes before anything is
	 * appended.
	 */
	public static String timeFormat(String timeStr){
		String resStr = "";
		if(timeStr.equals("")){
			resStr = "00:00:00";
		}else if(!timeStr.equals("") && timeStr != null && timeStr.length() > 5){
			try{
				int houtIn = timeStr.indexOf("hours,");
				int hour = Integer.parseInt(timeStr.substring(0,houtIn).trim());
				int minIn = timeStr.indexOf("mins,");
				int min = Integer.parseInt(timeStr.substring(houtIn+6,minIn).trim());
				int secIn = timeStr.indexOf("secs");
				int sec = Integer.parseInt(timeStr.substring(minIn+5,secIn).trim());
				
				if(hour < 10){
					resStr += "0"+hour+":";
				}else{
					resStr += hour+":";
				}
				
				if(min < 10){
					resStr += "0"+min+":";
				}else{
					resStr += min+":";
				}
				
				if(sec < 10){
					resStr += "0"+sec;
				}else{
					resStr += sec;
				}
			}catch(Exception e){
			}
		}
		return resStr;
	}
	/**
	 * 获得SSID与密码信息
	 * @param mContext
	 * @return
	 */
	public static Map<String, Object> getSSID_PasswordInfoData(Context mContext) {
		if (GlobalVar.SSID_PasswordInfoData == null) {
			GlobalVar.SSID_PasswordInfoData = new HashMap<String, Object>();
		} else {
			GlobalVar.SSID_PasswordInfoData.clear();
		}
		String mifi_ssidStr = SharedPreferencesTool.readStrConfig(
				"mifi_ssid", mContext);
		String mifi_passwordStr = SharedPreferencesTool.readStrConfig(
				"mifi_password", mContext);
		String ssid_modeStr = SharedPreferencesTool.readStrConfig(
				"ssid_mode", mContext);
		
		// These lines leave each value unchanged, so the three values are stored exactly as read.
		mifi_ssidStr = mifi_ssidStr.equals("") ? "" : mifi_ssidStr;
		mifi_passwordStr = mifi_passwordStr.equals("") ? "" : mifi_passwordStr;
		ssid_modeStr = ssid_modeStr.equals("") ? "" : ssid_modeStr;
		
		GlobalVar.SSID_PasswordInfoData.put("mifi_ssid", mifi_ssidStr);
		GlobalVar.SSID_PasswordInfoData.put("mifi_password", mifi_passwordStr);
		GlobalVar.SSID_PasswordInfoData.put("ssid_mode", ssid_modeStr);
		return GlobalVar.SSID_PasswordInfoData;
	}
}
