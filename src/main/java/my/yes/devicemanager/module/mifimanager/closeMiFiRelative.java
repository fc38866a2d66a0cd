/*
 * Persists the close-MiFi switch as a string under "close_mifi_on_off" through class-locked static
 * methods.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.util.SharedPreferencesTool;

public class closeMiFiRelative {


	public synchronized static void saveCloseMiFiSwitchOnOff(int value,Context context){
		SharedPreferencesTool.writeStrConfig("close_mifi_on_off", value + "", context);
	}
	
	/**
	 * A missing, empty or unparsable entry reads as 0.
	 */
	public synchronized static int getCloseMiFiSwitchOnOff(Context context){
		int result = 0;
		try{
			String strValue = SharedPreferencesTool.readStrConfig("close_mifi_on_off", context);
			
			if(strValue!=null && (!strValue.equals("")))
				result = Integer.parseInt(strValue);
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Same read, except a missing or empty entry gives -1 to mark it as never set; unparsable text
	 * still gives 0.
	 */
	public synchronized static int getCloseMiFiSwitchOnOffValue(Context context){
		int result = 0;
		try{
			String strValue = SharedPreferencesTool.readStrConfig("close_mifi_on_off", context);
			
			if(strValue!=null && (!strValue.equals("")))
				result = Integer.parseInt(strValue);
			else
				result = -1;
		}catch (Exception e) {
		}
		return result;
	}
}
