/*
 * Returns the wlan0 hardware address as upper-case hex pairs joined by colons. It reads it from
 * the "localMac" setting first and scans network interfaces only when that value is empty. A
 * successful scan stores both the colon form and a dash form under "localMacDash", so later calls
 * skip the scan.
 */
package my.yes.devicemanager.util;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class LoaclMacManager {

	private Context context;
	private String loaclMac = "";
	private String loaclMacDash = "";
	
	public LoaclMacManager (Context context) {
		this.context = context;
	}
	
	public String getLocalMac()
	{
		loaclMac = SharedPreferencesTool.readStrConfig("localMac", context);
		if(loaclMac.equals("")) {
			try {
	            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
	                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
	                byte[] mac = intf.getHardwareAddress();
	                if (mac==null){
	                	// Returns the empty value and stores nothing, so the next call scans
	                	// again.
	                	return loaclMac;
	                }
	                StringBuilder buf = new StringBuilder();
	                for (byte aMac : mac) {
	                    // Each byte becomes two upper-case hex digits and a colon: bytes 0x0A,
	                    // 0x1B, 0x2C, 0x3D, 0x4E and 0x5F give "0A:1B:2C:3D:4E:5F:", and the
	                    // trailing colon is then removed.
	                    buf.append(String.format("%02X:", aMac));
	                }
	                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	                loaclMac = buf.toString();
	                SharedPreferencesTool.writeStrConfig("localMac", loaclMac, context);
	                
	                StringBuilder bb = new StringBuilder();
	                for (byte aMac : mac) {
	                    bb.append(String.format("%02X-", aMac));
	                }
	                if (bb.length()>0) bb.deleteCharAt(bb.length()-1);
	                loaclMacDash = bb.toString();
	                SharedPreferencesTool.writeStrConfig("localMacDash", loaclMacDash, context);
	                return loaclMac;
	            }
	        } catch (Exception ex) { }
	        return loaclMac;
		}

		
	    return loaclMac;
	}	
	
}
