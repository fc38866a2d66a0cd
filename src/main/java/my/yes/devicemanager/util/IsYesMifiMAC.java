/*
 * Decides whether the Wi-Fi access point the device is connected to, or a given MAC string,
 * belongs to a known group by comparing its first six hex digits with lists of prefixes. The BSSID
 * has its colons removed and its first six characters upper-cased, then is compared without regard
 * to case against one list. The checks that read the current connection return false when Wi-Fi is
 * off, when there is no connection info or when the BSSID is null or empty.
 */
package my.yes.devicemanager.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import my.yes.devicemanager.data.GlobalVar;

public class IsYesMifiMAC {
   /**
    * Prefixes are six hex digits with no separators, compared against the first six digits of an
    * address.
    */
   private static String[] HojyMAC = {"74ADB7","76ADB7",
	   								   "785262","7A5262",
	                                   "78995C","7A995C",
	                                   "001F6F","021F6F",
	                                   "0011B5",
	                                   "000000", 
	                                   "741209"
	   };
   
   /**
    * Prefixes that IsYesMACExcludeAbnormal rejects before it consults HojyMAC.
    */
   private static final String[] ABNORMAL_MAC = {"000000"};

   /**
    * Stored in lower case; this still matches because every comparison ignores case.
    */
   private static String[] WimaxMAC = {"f835dd", "ac8112", "001e31", "00300d"};
   public static boolean IsYesLTEMAC(Context context)
   {
	   WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isEnabled = wifi.isWifiEnabled();
		if (!isEnabled)
			return false;
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null)
			return false;
		String mac = info.getBSSID();
		if(mac != null && !mac.equals(""))
		{
			Log.d(GlobalVar.TAG, "wifi mac = " + mac);
			// For example "74:ad:b7:12:34:56" becomes "74adb7123456", then "74adb7", then
			// "74ADB7", which is found in HojyMAC.
			String MAC = mac.replace(":", "");
			String MAC6 = MAC.substring(0, 6);
			String MAC_match = MAC6.toUpperCase();
			boolean isyesmac = false;
			// The loop does not stop at the first match, but the result is the same either way.
			for(int i = 0; i < HojyMAC.length; i ++)
			{
				if(HojyMAC[i].equalsIgnoreCase(MAC_match))
				{
					isyesmac = true;
				}				
			}
			return isyesmac;							
		}else
			return false;
   }
   
   /**
    * Does the same prefix test on a MAC string passed in instead of the live BSSID. An empty
    * string returns false; input needs at least six characters once colons are removed, or
    * substring throws.
    */
   public static boolean MatchHojyMac(String mac)
   {
	   if(mac.isEmpty())
		   return false;
	   
		String MAC = mac.replace(":", "");
		String MAC6 = MAC.substring(0, 6);
		String MAC_match = MAC6.toUpperCase();
		boolean isyesmac = false;
		for(int i = 0; i < HojyMAC.length; i ++)
		{
			if(HojyMAC[i].equalsIgnoreCase(MAC_match))
			{
				isyesmac = true;
			}				
		}
		return isyesmac;	   
   }
   /**
    * Same test as IsYesLTEMAC(Context), but against the caller's list of six-digit prefixes,
    * compared without regard to case.
    */
   public static boolean IsYesLTEMAC(Context context, String []macfilter)
   {
	   WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isEnabled = wifi.isWifiEnabled();
		if (!isEnabled)
			return false;
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null)
			return false;
		String mac = info.getBSSID();
		if(mac != null && !mac.equals(""))
		{
			String MAC = mac.replace(":", "");
			String MAC6 = MAC.substring(0, 6);
			String MAC_match = MAC6.toUpperCase();
			boolean isyesmac = false;
			for(int i = 0; i < macfilter.length; i ++)
			{
				if(macfilter[i].equalsIgnoreCase(MAC_match))
				{
					isyesmac = true;
				}				
			}
			return isyesmac;							
		}else
			return false;
  }
   /**
    * Returns "" when Wi-Fi is off; otherwise it returns the SSID exactly as WifiInfo reports it.
    */
   public static String getWiFiSSID(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean isEnabled = wifi.isWifiEnabled();
		if (!isEnabled)
			return "";
		WifiInfo info = wifi.getConnectionInfo();
		return info.getSSID();
   }
   
   /**
    * The abnormal list is checked first, so a prefix in both lists, such as "000000", returns
    * false here even though IsYesLTEMAC returns true for it.
    */
   public static boolean IsYesMACExcludeAbnormal(Context context)
   {
	   WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isEnabled = wifi.isWifiEnabled();
		if (!isEnabled)
			return false;
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null)
			return false;
		String mac = info.getBSSID();
		if(mac != null && !mac.equals(""))
		{
			String MAC = mac.replace(":", "");
			String MAC6 = MAC.substring(0, 6);
			String MAC_match = MAC6.toUpperCase();
			boolean isyesmac = false;
			for(int i = 0; i < ABNORMAL_MAC.length; i ++)
			{
				if(ABNORMAL_MAC[i].equalsIgnoreCase(MAC_match))
				{
					return false;
				}				
			}
			for(int i = 0; i < HojyMAC.length; i ++)
			{
				if(HojyMAC[i].equalsIgnoreCase(MAC_match))
				{
					isyesmac = true;
				}				
			}
			return isyesmac;							
		}else
		return false;
   }
   /**
    * Same BSSID test as IsYesLTEMAC, but against WimaxMAC.
    */
   public static boolean IsYesWimaxDevice(Context context)
   {
	   WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isEnabled = wifi.isWifiEnabled();
		if (!isEnabled)
			return false;
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null)
			return false;
		String mac = info.getBSSID();
		if(mac != null && !mac.equals(""))
		{
			Log.d(GlobalVar.TAG, "wifi mac = " + mac);
			String MAC = mac.replace(":", "");
			String MAC6 = MAC.substring(0, 6);
			String MAC_match = MAC6.toUpperCase();
			boolean isyesmac = false;
			for(int i = 0; i < WimaxMAC.length; i ++)
			{
				if(WimaxMAC[i].equalsIgnoreCase(MAC_match))
				{
					isyesmac = true;
				}				
			}
			return isyesmac;							
		}else
			return false;   
   }
   
}
