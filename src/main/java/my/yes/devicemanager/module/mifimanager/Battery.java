/*
 * Reads battery readings that are stored as strings in shared preferences under capacity and
 * charge/status, and turns them into ints for display. Each method reads the preferences itself,
 * so no state is shared between calls. An empty value counts as 0, and a non-numeric capacity
 * falls back to 80.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.util.SharedPreferencesTool;

public class Battery {
	
	/**
	 * Returns a level from 0 to 10. Charge status 1 always returns 1. Status 0 rounds capacity to
	 * the nearest ten and divides by ten, so 47 becomes 50 and returns 5, and anything under 5
	 * returns 0. Any other status returns 0.
	 */
	public static int getbattery(Context context) {
		String capacity = SharedPreferencesTool.readStrConfig("capacity",context);
		capacity = capacity.equals("") ? "0" : capacity;
		String charge_status = SharedPreferencesTool.readStrConfig("charge/status",context);
		charge_status = charge_status.equals("") ? "0" : charge_status;
		int cap = 80;
		int charge = 0;
		try{
			cap = Integer.parseInt(capacity);
		}catch(Exception e){}
		
		try{
			charge = Integer.parseInt(charge_status);
		}catch(Exception e){}
		
		// Ties round up: 15 gives 20, and 94 gives 90. Everything from 95 up, including values
		// above 100, gives 100.
		if(cap<5)
			cap=0;
		else if(cap>=5&&cap<15)
			cap=10;
		else if(cap>=15&&cap<25)
			cap=20;
		else if(cap>=25&&cap<35)
			cap=30;
		else if(cap>=35&&cap<45)
			cap=40;
		else if(cap>=45&&cap<55)
			cap=50;
		else if(cap>=55&&cap<65)
			cap=60;
		else if(cap>=65&&cap<75)
			cap=70;
		else if(cap>=75&&cap<85)
			cap=80;
		else if(cap>=85&&cap<95)
			cap=90;
		else if(cap>=95)
			cap=100;
		switch(charge) {
		case 0:{
			switch(cap) {
			case 10:
				return 1;
				case 20:
					return 2;
				case 30:
					return 3;
				case 40:
					return 4;
				case 50:
					return 5;
				case 60:
					return 6;
				case 70:
					return 7;
				case 80:
					return 8;
				case 90:
					return 9;
				case 100:
					return 10;
				default:
					break;
			}
			break;
		}
		case 1:
			return 1;
		default:
			break;
		}
		return 0;
	}
	/**
	 * Returns the raw capacity percentage without bucketing. The charge status read here does not
	 * change the result.
	 */
	public static int getbatteryValue(Context context) {
		String capacity = SharedPreferencesTool.readStrConfig("capacity",context);
		capacity = capacity.equals("") ? "0" : capacity;
		String charge_status = SharedPreferencesTool.readStrConfig("charge/status",context);
		charge_status = charge_status.equals("") ? "0" : charge_status;
		int cap = 80;
		try{
			cap = Integer.parseInt(capacity);
		}catch(Exception e){}
				
		return cap;
	}

	public static int getImgNum(Context context) {
		String capacity = SharedPreferencesTool.readStrConfig("capacity",context);
		capacity = capacity.equals("") ? "0" : capacity;

		int capacity_num = 80;
		try{
			capacity_num = Integer.parseInt(capacity);
		}catch(Exception e){}
		
		// Rounds capacity up to the next multiple of ten, so 31 gives 40. Values from 91 to 99
		// stay at 90, while 0, negatives and 100 or more pass through unchanged.
		int battery_image_id = 90;
		if(capacity_num > 0 && capacity_num <= 10)
			battery_image_id = 10;
		else if(capacity_num > 10 && capacity_num <= 20)
			battery_image_id = 20;
		else if(capacity_num > 20 && capacity_num <= 30)
			battery_image_id = 30;
		else if(capacity_num > 30 && capacity_num <= 40)
			battery_image_id = 40;
		else if(capacity_num > 40 && capacity_num <= 50)
			battery_image_id = 50;
		else if(capacity_num > 50 && capacity_num <= 60)
			battery_image_id = 60;
		else if(capacity_num > 60 && capacity_num <= 70)
			battery_image_id = 70;
		else if(capacity_num > 70 && capacity_num <= 80)
			battery_image_id = 80;
		else if(capacity_num > 80 && capacity_num <= 90)
			battery_image_id = 90;
		else if(capacity_num > 90 && capacity_num <= 99)
			battery_image_id = 90;
		else
			battery_image_id = capacity_num;
		return battery_image_id;
	}
	
	public static int getbatteryNum(Context context){
		String capacity = SharedPreferencesTool.readStrConfig("capacity",context);
		capacity = capacity.equals("") ? "0" : capacity;

		int capacity_num = 80;
		try{
			capacity_num = Integer.parseInt(capacity);
		}catch(Exception e){}
		
		return capacity_num ;
	}
	
	/**
	 * Returns the charge status as an int, or 0 when it is empty or not numeric.
	 */
	public static int getCharge_status(Context context) {
		String charge_status = SharedPreferencesTool.readStrConfig(
				"charge/status",context);
		charge_status = charge_status.equals("") ? "0" : charge_status;

		int charge_status_num = 0;
		try{
			charge_status_num = Integer.parseInt(charge_status);
		}catch(Exception e){}
		
		return charge_status_num;
	}
}
