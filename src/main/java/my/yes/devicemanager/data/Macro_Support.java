/*
 * Loads feature switches from two XML asset files into public static fields that the rest of the
 * app reads through the class name. The constructor does all the work: it reads param_macro.xml
 * with getFileStr and passes the text to SaveMacroState. Then, unless the model string is five
 * characters or shorter, it takes the model's first five characters as a tag and lets
 * checkModelAlloc set five per-model flags from mifi_model_alloc.xml. Finally it overwrites
 * Battery_Contorl with the caller's state. Both parsers use the shared XmlParser with
 * slash-separated paths, and a value of "0" turns a flag on. Because the flags are static, each
 * new instance rewrites them for the whole process.
 */
package my.yes.devicemanager.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

public class Macro_Support {
	
	/**
	 * 版本預設功能設定 
	 * Static fields can be accessed through the class name directly outside the class.
	 */
	public static String SOFTWARE_VERSION_NAME = "9.0.0";
	
	/**
	 * Kept unless param_macro.xml is read and its hremote_customer_code element is non-empty;
	 * SaveMacroState falls back to this same text when the element is empty.
	 */
	public static String HREMOTE_CUSTOMER_CODE = "wifihotspot2_test";
	
	/**
	 * These flags start false and become true only when param_macro.xml loads and the matching
	 * element holds exactly "0"; any other text, including empty, leaves them false.
	 */
	public static boolean Macro_Switch = false;
	public static boolean Macro_Blacklist = false;
	public static boolean Lock_Screen_Switch= false;
	public static boolean Macro_FreeWiFiSwitch = false;
	public static boolean Macro_CloseMiFi = false;
	public static boolean Macro_NewClient = false;          // 新连接提醒设置
	public static boolean Macro_factoryVersion= false;     //出厂版本控制
	
	public static boolean Activate_Mifi = false;
	public static boolean Flow_Speed = false;
	// Usage: Macro_Support.Flow_Speed, read the information from param_macro.xml
	
	public static boolean Flow_Calibration = true; // 流量校正功能控制
	/**
	 * These flags, with Flow_Calibration above, start true; the constructor sets them back to true
	 * for short model strings, and otherwise checkModelAlloc decides them from the model's entry.
	 */
	public static boolean Sms_Activity = true; //短信功能控制
	public static boolean Ssid_Set = true; // SSID 修改功能控制
	public static boolean Flow_Recharge_ = true; // 续费流量功能控制
	public static boolean Battery_Contorl = true;
	public static boolean Macro_BossSystem_Control = false; //管理系统控制
	public static boolean Macro_Threshold_Control = false;
	public static boolean Macro_Forbidnet_Control = false;
	public static boolean App_Net_Switch = false;
	public static boolean Hour_Flow = false; //小时流量
	
	public static boolean Macro_Local_Log = false;
	
	public static boolean Macro_collection_ip = false;
	
	/**
	 * One parser instance serves both SaveMacroState and checkModelAlloc; each call passes in the
	 * whole file text and a path.
	 */
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	
	/**
	 * Absolute paths under the app_macro element of param_macro.xml; only SaveMacroState reads
	 * them.
	 */
	private String macro_switch = "app_macro/macro_switch";
	private String macro_blacklist = "app_macro/macro_blacklist";
	private String lock_screen_switch = "app_macro/lock_screen_switch";
	private String macro_free_wifi_switch = "app_macro/macro_free_wifi_switch";
	private String macro_close_mifi = "app_macro/macro_close_mifi";
	private String macro_new_client = "app_macro/macro_new_client";     //新连接提醒设置
	private String activate_mifi = "app_macro/activate_mifi";
	private String flow_speed = "app_macro/flow_speed";
	private String factory_version = "app_macro/factory_version";   //出厂版本设定
	private String macro_threshold_control = "app_macro/threshold_control";
	private String macro_forbidnet_control = "app_macro/forbidnet_control";
	private String app_net_switch = "app_macro/app_net_switch";
	private String macro_local_log = "app_macro/local_log";
	private String macro_collection_ip = "app_macro/collection_ip";
	private String hremote_customer_code = "app_macro/hremote_customer_code";
	private String software_version_name = "app_macro/software_version_name";
	private String macro_bosssystem_control = "app_macro/bosssystem_control"; //管理系统控制
	private String macro_hour_flow = "app_macro/hour_flow"; //小时流量
	
	/**
	 * Child element names under a model's element in mifi_model_alloc.xml; checkModelAlloc
	 * prefixes each with the model tag, so tag ABCDE gives the path ABCDE/ssid_set.
	 */
	private String flow_calibration = "flow_calibration";
	private String sms_activity = "sms_activity";
	private String ssid_set = "ssid_set";
	private String flow_recharge_ = "flow_recharge_";
	private String battery_contorl="battery_contorl";
	
	/**
	 * The order is fixed: global switches first, then per-model flags, then backState. A null
	 * modle throws NullPointerException at the model check; the catch logs it, the switches
	 * already read stay set, and the per-model flags keep their previous values.
	 */
	public Macro_Support(Context ctx, String modle,boolean backState){
		// read param_macro.xml and Save Parameters
		try{
			Log.e("zx", "modle = "+modle);
			// "-1" is getFileStr's failure marker. An empty asset yields "" and is skipped by the
			// length check, so the flags keep their defaults in both cases.
			String content = getFileStr(ctx, "param_macro.xml");
			if(!content.equals("-1")){
				if(content.length() > 0){
					// Set Macro Value
					SaveMacroState(content);
				}
			}
			
			// Strings of five characters or fewer skip the per-model lookup (for example "MIFI"
			// has four characters). All five per-model flags become true, and backState is not
			// applied on this path.
			if(modle.equals("MIFI") || modle.equals("")|| modle.length()<=5){
				Log.e("zx", "modle checked failed");
				Flow_Calibration = true;
				Sms_Activity = true;
				Ssid_Set = true;
				Flow_Recharge_ = true;
				Battery_Contorl = true;
				return;
			}
			// For example, model "ABCDE123" gives tag "ABCDE", which is the element name looked up
			// in mifi_model_alloc.xml.
			String modle_tag = modle.substring(0, 5);
			Log.e("zx", "modle done = "+modle_tag);
			
			String alloc = getFileStr(ctx, "mifi_model_alloc.xml");
			if(!alloc.equals("-1")){
				if(alloc.length() > 0){
					// Set Macro Value
					checkModelAlloc(alloc, modle_tag);
				}
			}
			// Set after checkModelAlloc, so the caller's value replaces whatever the model entry
			// gave. It is also applied when the alloc file fails to load.
			Battery_Contorl = backState;
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads a whole asset into one string. Lines are joined with no separator, so line breaks
	 * disappear, which the XML parsing tolerates between tags. Any exception, such as a missing
	 * asset, makes it return "-1".
	 */
	private String getFileStr(Context ctx, String filename){
		try{
			InputStreamReader inputReader = new InputStreamReader(ctx.getResources().getAssets().open(filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			String Result="";
			while((line = bufReader.readLine()) != null){
				Result += line;
			}
			inputReader.close();
			bufReader.close();
			
			return Result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "-1";
	}
	
	/**
	 * If the model's element is present and non-empty, each of the five children sets its flag
	 * true only when it holds "0". An absent or empty model element turns all five on.
	 */
	private void checkModelAlloc(String strXML, String modle){
		String tag =  "";
		String val = xmlParser.getString(strXML, modle);
		if(val != null && !val.equals("")){
			tag = modle + "/" + flow_calibration;
			val = xmlParser.getString(strXML, tag);
			Flow_Calibration = val.equals("0");
			
			tag = modle + "/" + sms_activity;
			val = xmlParser.getString(strXML, tag);
			Sms_Activity = val.equals("0");
			
			tag = modle + "/" + ssid_set ;
			val = xmlParser.getString(strXML, tag);
			Ssid_Set = val.equals("0");
			
			tag = modle + "/" + flow_recharge_ ;
			val = xmlParser.getString(strXML, tag);
			Flow_Recharge_ = val.equals("0");
			
			tag = modle + "/" + battery_contorl ;
			val = xmlParser.getString(strXML, tag);
			Battery_Contorl = val.equals("0");
		}else{
			Flow_Calibration = true;
			Sms_Activity = true;
			Ssid_Set = true;
			Flow_Recharge_ = true;
			Battery_Contorl = true;
		}
	}
	
	// reads the app_macro switches; "0" means enabled
	private void SaveMacroState(String param_string){
		// Every switch is reassigned on each call rather than merged, so a switch whose element is
		// missing from the file becomes false.
		String state = xmlParser.getString(param_string, macro_switch);
		Macro_Switch = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_blacklist);
		Macro_Blacklist = state.equals("0");
		
		state = xmlParser.getString(param_string, lock_screen_switch);
		Lock_Screen_Switch = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_free_wifi_switch);
		Macro_FreeWiFiSwitch = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_close_mifi);
		Macro_CloseMiFi = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_new_client);
		Macro_NewClient = state.equals("0");
		
		state = xmlParser.getString(param_string, activate_mifi);
		Activate_Mifi = state.equals("0");
		
		state = xmlParser.getString(param_string, flow_speed);
		Flow_Speed = state.equals("0");
		
		state = xmlParser.getString(param_string, factory_version);
		Macro_factoryVersion = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_threshold_control);
		Macro_Threshold_Control = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_forbidnet_control);
		Macro_Forbidnet_Control = state.equals("0");
		
		state = xmlParser.getString(param_string, app_net_switch);
		App_Net_Switch = state.equals("0");
		
		state = xmlParser.getString(param_string, macro_local_log);
		Macro_Local_Log = state.equals("0");
		
		state = xmlParser.getString(param_string, hremote_customer_code);
		// An empty value keeps the built-in default; otherwise the same path is read a second time
		// and its text is stored as is. The software version name below follows the same rule.
		HREMOTE_CUSTOMER_CODE = state.equals("")?"wifihotspot2_test":xmlParser.getString(param_string, hremote_customer_code);
		
		state = xmlParser.getString(param_string, software_version_name);
		SOFTWARE_VERSION_NAME = state.equals("")?"9.0.0":xmlParser.getString(param_string, software_version_name);
		
		state = xmlParser.getString(param_string, macro_collection_ip);
		Macro_collection_ip = state.equals("0");

		state = xmlParser.getString(param_string, macro_bosssystem_control);
		Macro_BossSystem_Control = state.equals("0");

		state = xmlParser.getString(param_string, macro_hour_flow);
		Hour_Flow = state.equals("0");
	}

}
