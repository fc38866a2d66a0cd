/*
 * Derives connection details for the status display from values kept in shared preferences: a
 * localized status sentence, the operator name and numeric id, the radio generation and the signal
 * value. getISPname makes the main decision. SIM status selects the no-SIM or invalid-SIM text,
 * the link status and the sys_submode radio code together with the operator name select a
 * connection message, and PIN and PUK values then override it. isTelecom4G and getOperatorId build
 * on the other methods, so their results depend on the same stored keys.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class ConnectInfo {

	/**
	 * Later assignments overwrite earlier ones, so lock text wins over SIM and connection text.
	 * For example, sim_status 0, a Connected link on code 9 and pin_status 1 return the PIN lock
	 * text. The result stays empty for any wan_link_status other than Connected, Disconnected or
	 * empty.
	 */
	public static String getISPname(Context context) {
		String result = "";
		FlowRelative flowRelative= new FlowRelative(context);
		String ISPname = SharedPreferencesTool.readStrConfig("ISP_name",context);
		String sim_status = SharedPreferencesTool.readStrConfig("sim_status",context);
		String wan_link_status = SharedPreferencesTool.readStrConfig("wan_link_status",context);
		String sys_submode = SharedPreferencesTool.readStrConfig("sys_submode",context);
		String pin_status = SharedPreferencesTool.readStrConfig("pin_status",context);
		String pin_attempts = SharedPreferencesTool.readStrConfig("pin_attempts",context);
		String puk_attempts = SharedPreferencesTool.readStrConfig("puk_attempts",context);
		SharedPreferencesTool.readStrConfig("excessedisnet",context);
		
		// Empty and FF both become 0, so the parse below succeeds and lands in the default branch.
		// Any other value must be numeric, because this parse has no try block.
		sys_submode = sys_submode.equals("") || sys_submode.equals("FF") ? "0"
				: sys_submode;

		// When FlowRelative reports no excess, the stored excessedisnet entry is removed.
		if(!flowRelative.isFlowExcess()){
			SharedPreferencesTool.RemoveStrConfig("excessedisnet", context);
		}
		
		int sys_submode_num = Integer.valueOf(sys_submode);
		
		if (sim_status.equals("0") || sim_status.equals("")) {
			if (wan_link_status.equals("Disconnected"))
				result = context.getResources().getString(
						R.string.device_no_service);
			else if (wan_link_status.equals("Connected")) {
					// Code 9 selects LTE text, codes 4 to 8 and 11 select 3G text, code 3 the e
					// variant, and codes 1 and 2 the g variant. Code 10 gives 2G text for TELECOM
					// only. An unlisted ISP name gets the generic connected text, except under
					// code 10, where the result stays empty.
					switch (sys_submode_num) {
					case 10:
						if(ISPname.equals("TELECOM")){
							result = context.getResources().getString(
									R.string.telecom_device_success_connect_2g);
						}
						break;
					case 9:
						if(ISPname.equals("CMCC")){
							result = context.getResources().getString(
									R.string.cmcc_device_success_connect_lte);
						}else if(ISPname.equals("UNICOM")){
							result = context.getResources().getString(
									R.string.unicom_device_success_connect_lte);
						}else if(ISPname.equals("TELECOM")){
							result = context.getResources().getString(
									R.string.telecom_device_success_connect_lte);
						}else if(ISPname.equals("elisa")){
							result = context.getResources().getString(
									R.string.elisa_device_success_connect_lte);
						}else if(ISPname.equals("China_Mobile")){
							result = context.getResources().getString(
									R.string.oneTwoZeroTwo_device_success_connect_lte);
						}else{
							result = context.getResources().getString(
									R.string.device_success_connect);
						}
						break;
				
					case 4:
					case 5:
					case 7:
					case 6:
					case 11:
					case 8:
						if(ISPname.equals("CMCC")){
							result = context.getResources().getString(
									R.string.cmcc_device_success_connect_threeG);
						}else if(ISPname.equals("UNICOM")){
							result = context.getResources().getString(
									R.string.unicom_device_success_connect_threeG);
						}else if(ISPname.equals("TELECOM")){
							result = context.getResources().getString(
									R.string.telecom_device_success_connect_threeG);
						}else if(ISPname.equals("elisa")){
							result = context.getResources().getString(
									R.string.elisa_device_success_connect_threeG);
						}else if(ISPname.equals("China_Mobile")){
							result = context.getResources().getString(
									R.string.oneTwoZeroTwo_device_success_connect_threeG);
						}else{
							result = context.getResources().getString(
									R.string.device_success_connect);
						}
						break;
					case 3:
						if (ISPname.equals("CMCC"))
							result = context.getResources().getString(
									R.string.cmcc_device_success_connect_e);
						else if (ISPname.equals("UNICOM"))
							result = context.getResources().getString(
									R.string.unicom_device_success_connect_e);
						else if (ISPname.equals("TELECOM"))
							result = context.getResources().getString(
									R.string.telecom_device_success_connect_e);
						else if (ISPname.equals("elisa"))
							result = context.getResources().getString(
									R.string.elisa_device_success_connect_e);
						else if (ISPname.equals("China_Mobile"))
							result = context.getResources().getString(
									R.string.oneTwoZeroTwo_device_success_connect_e);
						else
							result = context.getResources().getString(
									R.string.device_success_connect);
						break;
					case 1:
					case 2:
						if (ISPname.equals("CMCC"))
							result = context.getResources()
									.getString(
											R.string.cmcc_device_success_connect_g);
						else if (ISPname.equals("UNICOM"))
							result = context.getResources().getString(
									R.string.unicom_device_success_connect_g);
						else if (ISPname.equals("TELECOM"))
							result = context.getResources().getString(
									R.string.telecom_device_success_connect_g);
						else if (ISPname.equals("elisa"))
							result = context.getResources().getString(
									R.string.elisa_device_success_connect_g);
						else if (ISPname.equals("China_Mobile"))
							result = context.getResources().getString(
									R.string.oneTwoZeroTwo_device_success_connect_g);
						else
							result = context.getResources().getString(
									R.string.device_success_connect);
						break;
					default:
						result = context.getResources().getString(
								R.string.device_success_connect);
				}
			} else if (wan_link_status.equals("")) {
					result = context.getResources().getString(
							R.string.device_disconnected);
			}
		}else if (sim_status.equals("1")) {
			result = context.getResources().getString(R.string.device_no_sim);
		} else if (sim_status.equals("2")) {
			result = context.getResources().getString(
					R.string.device_invalide_sim);
		}
		// When both attempt counters are -1, the SIM is reported invalid regardless of the text
		// chosen above.
		if ((pin_attempts.equals("-1")) && (puk_attempts.equals("-1"))) {
			result = context.getResources().getString(
					R.string.device_invalide_sim);
		}
		if (pin_status.equals("1"))
			result = context.getResources().getString(R.string.device_pin_lock);
		else if (pin_status.equals("2")) {
			result = context.getResources().getString(R.string.device_puk_lock);
		}
		return result;
	}

	/**
	 * Radio generation codes returned by getNetowrkMode.
	 */
	public final static int NETWORK_MODE_UNKNOWN = 0;
	public final static int NETWORK_MODE_2G = 1;
	public final static int NETWORK_MODE_3G = 2;
	public final static int NETWORK_MODE_4G = 3;
	/**
	 * Returns the stored ISP name only while sim_status is 0 or empty, the same values getISPname
	 * treats as a present SIM, and an empty string otherwise.
	 */
	public static String getOperatorName(Context context) {

		String ISPname = SharedPreferencesTool.readStrConfig("ISP_name",context);
		String sim_status = SharedPreferencesTool.readStrConfig("sim_status",context);
		if ((sim_status.equals("0")) || (sim_status.equals(""))) {
			return ISPname;
		} else {
			return "";
		}
	}


		/**
		 * Maps the operator name, ignoring case, to 0 for CMCC or China_Mobile, 1 for UNICOM, and
		 * 2 for TELECOM or YES 4G. Any other or empty name returns -1.
		 */
		public static int getOperatorId(Context context) {
			int operator = -1;
			String operatorstr = getOperatorName(context);
			if (operatorstr.equalsIgnoreCase("CMCC") || operatorstr.equalsIgnoreCase("China_Mobile")) {
				operator = 0;
			} else if (operatorstr.equalsIgnoreCase("UNICOM")) {
				operator = 1;
			} else if (operatorstr.equalsIgnoreCase("TELECOM") || operatorstr.equalsIgnoreCase("YES 4G")) {
				operator = 2;
			}
			return operator;
		}
		
	
		/**
		 * True only when the full status text equals the Telecom LTE message. That requires a
		 * Connected link, sys_submode 9, ISP name TELECOM and no PIN, PUK or attempt override.
		 */
		public static boolean isTelecom4G(Context context) {
			String isp = getISPname(context);
			if(isp == null) {
				return false;
			}
			if(isp.equals(context.getResources().getString(
					R.string.telecom_device_success_connect_lte))) {
				return true;
			} else {
				return false;
			}
			
		}
	/**
	 * This parse is guarded, so empty, FF or other non-numeric values become 0 and report
	 * NETWORK_MODE_UNKNOWN. Codes 1, 2, 3 and 10 map to 2G, codes 4 to 8 and 11 map to 3G, and
	 * code 9 maps to 4G.
	 */
	public static int getNetowrkMode(Context context) {
		String sys_submode = SharedPreferencesTool.readStrConfig("sys_submode",context);
		int sys_submode_num = 0;
		try{
			sys_submode_num = Integer.valueOf(sys_submode);
		}catch(Exception e){}
		int mode = NETWORK_MODE_UNKNOWN;
		switch (sys_submode_num) {
		case 1:
			mode = NETWORK_MODE_2G;
			break;
		case 2:
		case 3:
		case 10:
			mode = NETWORK_MODE_2G;
			break;
		case 4:

		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
			mode = NETWORK_MODE_3G;
			break;
		case 9:
			
			mode = NETWORK_MODE_4G;
			break;
		default:
			break;
		}
		return mode;
	}

	/**
	 * Returns the stored signal_strength as an int with no scaling, or 0 when it is empty or not
	 * numeric.
	 */
	public static int getSignalNum(Context context) {
		String rssi_level = SharedPreferencesTool.readStrConfig("signal_strength",context);
		int rssi_level_num = 0;
		try{
			rssi_level_num = Integer.valueOf( rssi_level);
		}catch(Exception e){}
		return rssi_level_num;
	}

	/**
	 * Returns the same value as getSignalNum.
	 */
	public static int getSingalLevel(Context context) {
		return getSignalNum(context);
	}
}
