/*
 * Stores the auto-switch setting as a string under "auto_switch_on_off" and maps signal readings
 * to levels 0–4.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.util.SharedPreferencesTool;

public class WiFiAutoSwitchRelative {
	
	public synchronized static void saveAutoSwitchOnOff(int value,Context context){
		SharedPreferencesTool.writeStrConfig("auto_switch_on_off", value + "", context);
	}
	
	public synchronized static int getAutoSwitchOnOff(Context context){
		int result = 0;
		try{
			String strValue = SharedPreferencesTool.readStrConfig("auto_switch_on_off", context);
			
			if(strValue!=null && (!strValue.equals("")))
				result = Integer.parseInt(strValue);
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Unlike getAutoSwitchOnOff, a missing or empty entry gives -1, marking it as never set;
	 * unparsable text still gives 0.
	 */
	public synchronized static int getAutoSwitchOnOffValue(Context context){
		int result = 0;
		try{
			String strValue = SharedPreferencesTool.readStrConfig("auto_switch_on_off", context);
			
			if(strValue!=null && (!strValue.equals("")))
				result = Integer.parseInt(strValue);
			else
				result = -1;
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Bands are checked in order, so -55 and -54 land in level 3 and level 4 starts at -53. For
	 * example, -60 gives 3, -50 gives 4 and -110 gives 0.
	 */
	public static int getSingalLevel(int level){
		if(level >= -100 && level <= -86)
			return 1;
		else if(level >= -85 && level <= -71)
			return 2;
		else if(level >= -70 && level <= -54)
			return 3;
		else if(level >= -55)
			return 4;
		else 
			return 0;
	}
}
