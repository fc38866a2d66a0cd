/*
 * Gathers the results of a device check, one item at a time, from values kept in shared
 * preferences, the connection info and the flow records. Each item method returns an ItemInfo
 * holding a fixed item number, a result string and a pass flag, and most of them pause one second
 * before returning. isConnect runs a ping, and existDetect can cut it short from another thread.
 */
package my.yes.devicemanager.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import my.yes.devicemanager.module.mifimanager.ConnectInfo;
import my.yes.devicemanager.module.mifimanager.FlowRelative;

public class GetDetectInfo {
	
	static final String TAG = "GetDetectInfo";
	private Context mContext;
	private volatile boolean isExist = false;
	private static GetDetectInfo m_DetectInfo;
	
	public GetDetectInfo(Context context){
		mContext = context;
	}
	
	/**
	 * Lazily creates one shared instance that holds the application context, so it does not keep a
	 * reference to the context passed in.
	 */
	public static GetDetectInfo get(Context context) {
		if(m_DetectInfo == null){
			m_DetectInfo = new GetDetectInfo(context.getApplicationContext());
		}
		return m_DetectInfo;
	}
	
	//3 序号
	public ItemInfo getWifiConnStatus(){
		String wanLinkStatus = SharedPreferencesTool.readStrConfig("wan_link_status", mContext);
		// An empty stored status counts as a pass and gets the same code as "Connected".
		if(wanLinkStatus.isEmpty()){
			Log.d(TAG, "empty getWifiConnStatus="+true);
			return new ItemInfo(3, "6", true);
		}
		
		boolean result = wanLinkStatus.equals("Connected") ? true : false;
		Log.d(TAG, "NOT empty getWifiConnStatus="+result);
		return new ItemInfo(3, result ? "6" : "7", result);
	}
	
	public int getSimCardStatus(){
		String status = SharedPreferencesTool.readStrConfig("sim_status", mContext);
		// With no stored status the method returns 1; otherwise the stored text is parsed as an
		// integer.
		int statuscode = 1;
		if (!status.isEmpty())
			statuscode = Integer.valueOf(status);
		Log.d(TAG, "getSimCardStatus="+statuscode);
		return statuscode;
	}
	
	public ItemInfo getSignalLevel(){
		int res = ConnectInfo.getSignalNum(mContext);
		String result = "9";
		// Operator id 2 needs more than 1 bar for "10", and other operators need more than 2. Zero
		// or fewer bars gives "8", and anything between gives "9". For 2 bars, id 2 yields "10"
		// and other ids yield "9".
		if(ConnectInfo.getOperatorId(mContext) == 2){
			if (res > 0) {
				if (res > 1)
					result = "10";
			}
			else  // no signal
				result = "8";
		}
		else {
			if (res > 0) {
				if (res > 2)
					result = "10";
			}
			else  // no signal
				result = "8";
		}
		boolean ret = result == "10" ? true : false;
		Log.d(TAG, "getSignalLevel="+ret);
		CommonMethods.sleep(1000L);
		return new ItemInfo(4, result, ret);
	}
	
	public ItemInfo getWifiNum(){
		String str = SharedPreferencesTool.readStrConfig("RGW/device_management/known_devices_list/mac", mContext);
		// Passes only when the stored value is exactly "1", and the stored string itself is
		// returned as the result.
		boolean needSetLocation = str.equals("1") ? true : false;
		Log.d(TAG, "getWifiNum="+needSetLocation);
		CommonMethods.sleep(1000L);
		return new ItemInfo(5, str, needSetLocation);
	}

	public boolean isCharge(){
		String status = SharedPreferencesTool.readStrConfig("charge/status", mContext);
		// A missing, empty or non-zero status all count as charging.
		if (status == null || status.equals("") || Integer.parseInt(status) != 0 )
			return true;
		
		return false;
	}
	
	public ItemInfo getCurrentBattery(){
		boolean isBatteryFull = true;
		int power = 0;
		String str = SharedPreferencesTool.readStrConfig("capacity", mContext);
		if (!str.equals("")){
			try{
				power = Integer.parseInt(str);
			}catch(Exception e){}
		}

		CommonMethods.sleep(1000L);
		// Passes above 20 or while charging; a capacity that fails to parse stays 0 and so fails
		// unless charging.
		if(power > 20 || isCharge())
			isBatteryFull = true;
		else
			isBatteryFull = false;
		
		Log.d(TAG, "getCurrentBattery="+isBatteryFull);
		return new ItemInfo(6, power + "", isBatteryFull);
	}
	
	private String flowConvert(FlowData flowData){
		String flowNum = CommonMethods.delEndZeroAndDot((flowData.valueDouble )+ "");
		String flowUnit = flowData.unit;
		return flowNum + flowUnit;
	}
	
	private boolean isInsufficient(long remain){
		long m_month = new FlowRelative(mContext).getMonthPackage();
		// The monthly package is scaled by 1024*1024 before comparing. A package of 100 gives
		// 104857600, so the cut-off is 5242880, and any remainder above that is not insufficient.
		m_month = m_month * 1024 * 1024;
		if(remain > m_month * 0.05)
			return false;
		return true;
	}
	
	public ItemInfo getCurrentFlow(){
		FlowRelative m_FlowRelative = new FlowRelative(mContext);
		long remain = m_FlowRelative.getRemainFlow();
		boolean isInsufficientFlow = isInsufficient(remain);
		FlowData flow = m_FlowRelative.getFlowData(remain, false);
	
		boolean isCurrentFlow = !isInsufficientFlow;
		
		Log.d(TAG, "getCurrentFlow="+isCurrentFlow);
		CommonMethods.sleep(1000L);
		return new ItemInfo(7, flowConvert(flow), isCurrentFlow);
	}
	
	private boolean isRegisterWfi(){
		String str = SharedPreferencesTool.readStrConfig("wan_link_status", mContext);
		if(str.equals("Connected"))
			return true;
		return false;
	}
	
	public ItemInfo getSimFeesStatus(){
		String simstatus = SharedPreferencesTool.readStrConfig("sim_status", mContext);
		String result = "0";
		boolean status = false;
		// Only a SIM status of "0" can pass, and only with the WAN link "Connected" ("5"). A
		// status of "0" without a link gives "4", and any other status gives "0".
		if (simstatus.equals("0")){
			if (isRegisterWfi()){
				status = true;
				result = "5";
			}
			else
				result = "4";
		}
		ItemInfo itemInfo = new ItemInfo(2, result, status);		
		Log.d(TAG, "getSimFeesStatus="+status);
		CommonMethods.sleep(1000L);
		return itemInfo;
		
	}
	
	public void existDetect(){
		isExist = true;
	}
	
	public boolean isConnect(){
		Process p;
		boolean ret = false;
		// Reset at the start, so an earlier existDetect call does not stop this check.
		isExist = false;
		try {
			p = Runtime.getRuntime().exec("ping www.baidu.com");
			InputStream in=p.getInputStream();
			InputStreamReader isr=new InputStreamReader(in);
			BufferedReader br=new BufferedReader(isr);
			StringBuffer sb=new StringBuffer();
			String line = null;
			int i=0;
			// Reads at most five output lines, sleeping a second after each, and stops early once
			// existDetect sets the flag.
			while((line=br.readLine())!=null&&!isExist){
				sb.append(line);
				CommonMethods.sleep(1000L);
				i++;
				Log.d(TAG, "\u8fd4\u56de\u503c\u4e3a:"+ line);
				if(i==5){
					 break;
				}
			}
			in.close();
			isr.close();
			br.close();
			p.destroy();
			if(sb.toString()!=null&&!sb.toString().equals("")){
				// Success means the collected output contains "ttl" anywhere after its first
				// character; no output or no match gives false.
				if(sb.toString().indexOf("ttl")>0){
					ret =  true;
				} else {
					ret=false;
				}
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public String  getCurrentTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");  
		return format.format(new Date());
	}
	
	public class ItemInfo{
		public int item;
		public String result;
		public boolean status;
		public ItemInfo(int item, String result, boolean status){
			this.item = item;
			this.result = result;
			this.status = status;
		}
		
	}
	
}
