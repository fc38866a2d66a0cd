/*
 * Reads traffic counters, the monthly package and the payday from string settings through
 * SharedPreferencesTool, and turns byte counts into display text or FlowData value/unit pairs.
 * Settings that are empty or fail to parse fall back to 0, -1 or the default payday. The package
 * is stored in MB and multiplied by 1024*1024 before it is compared with the rx+tx byte totals.
 * getTDdata refills the shared GlobalVar.TDdata map on each call. Saved SIM class and location
 * indexes feed getFlowQuerySmsContent, which asks SmsFilter for the query SMS text.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.FlowData;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.SmsFilter;
import my.yes.devicemanager.util.SmsPacket;

public class FlowRelative {
	/**
	 * Fallback payday, used when the stored value is missing, not numeric or outside 0..31.
	 */
	public static final int DEFUALT_PAYDAY = 1;	
	public Context mContext;
	public FlowRelative(Context mContext) {
		this.mContext = mContext;
	} 
	
	/**
	 * Received-byte total from settings; returns 0 when the key is empty or the text is not a
	 * valid long, including values too large for a long.
	 */
	public long getRxAll() {
		long rxAll = 0;
		String rxAllstr = SharedPreferencesTool.readStrConfig("WanStatistics/rx_byte_all",mContext);
		if (rxAllstr != null && rxAllstr.length() >0) {
			try {
				rxAll = Long.parseLong(rxAllstr);
			} catch (Exception e) {
				
			}
		}
		return rxAll;
	}
	
	/**
	 * Same parsing as getRxAll, for transmitted bytes.
	 */
	public long getTxAll() {
		long txAll = 0;
		String txAllstr = SharedPreferencesTool.readStrConfig("WanStatistics/tx_byte_all",mContext);
		if (txAllstr != null && txAllstr.length() >0) {
			try {
				txAll = Long.parseLong(txAllstr);
			} catch (Exception e) {
				
			}
		}
		
		return txAll;
	}
	
	/**
	 * Total used bytes; a counter that fails to parse adds 0, so the total is then an undercount
	 * rather than an error.
	 */
	public long getRxTxAll() {
		return getRxAll() + getTxAll();
	}
	
	/**
	 * Monthly package in MB (callers multiply by 1024*1024 to get bytes); 0 when unset or not an
	 * integer.
	 */
	public long getMonthPackage() {
		long monthPackage = 0;
		String monthPackageStr  = SharedPreferencesTool.readStrConfig("payment_package",mContext);
		if (monthPackageStr != null && monthPackageStr.length() >0) {
			try {
				monthPackage = Long.parseLong(monthPackageStr);
			} catch (Exception e) {
				
			}
		}
		
		return monthPackage;
	}
	
	/**
	 * Reads the same key as getMonthPackage but keeps fractional text such as "1.5"; text that
	 * BigDecimal cannot parse ends in the catch and yields ZERO.
	 */
	public BigDecimal getMonthFlowPackage(){
		try {
			String monthFlowPackage = SharedPreferencesTool.readStrConfig("payment_package",mContext);
			return new BigDecimal(monthFlowPackage);
		} catch (Exception e) {
           
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Numbers outside 0..31 are replaced by getValidatePayday, and non-numeric text keeps the
	 * default, so the result is always in 0..31.
	 */
	public int getPayday() {
		int payday = DEFUALT_PAYDAY;
		String paydayStr = SharedPreferencesTool.readStrConfig("payment_day",mContext);
		if (paydayStr != null && paydayStr.length() > 0) {
			try {
				payday = getValidatePayday(Integer.parseInt(paydayStr));
			} catch (Exception e) {
				
			}
		}
		return payday;
	}
	
	public String getUsedFlowShowStr(long usedFlowValue) {
		return getUsedAmount(usedFlowValue);
	}
	
	/**
	 * packageValue is in MB: 0 or less shows the "please set" resource, below 1024 shows whole MB,
	 * otherwise GB rounded to two decimals, e.g. 1536 -> 1536/1024*100+0.5 = 150.5 -> 150 -> "1.5
	 * GB".
	 */
	public String getPackageShowStr(long packageValue) {
		String packageShowStr = null;
		if (packageValue <= 0) {
			packageShowStr = mContext.getResources().getString(R.string.please_set);
		} else if (packageValue < 1024) {
			packageShowStr = (int)packageValue + " " + "MB";
		} else {
			double temp = (int)((double)packageValue / 1024 * 100 + 0.5);
			packageShowStr = (temp / 100) + " " + "GB";
		}
		return packageShowStr;
	}
	
	public String getPaydayShowStr(int payday){
		return new StringBuilder().append(payday).append(" ").append(mContext.getResources().getString(R.string.flow_day)).toString();
	}
	
	/**
	 * usedFlowValue is in bytes; below 100 KB it reports 0 M. Otherwise MB is truncated to two
	 * decimals, then shown as MB to one decimal or GB to two, e.g. 2621440 -> 2.5 -> 25.5 -> 25 ->
	 * 2.5 M. Returns false only when flowData is null.
	 */
	public boolean convertUsedFlowUnit(long usedFlowValue, FlowData flowData) {
		
		if (flowData == null) {
			return false;
		}
		
		if (usedFlowValue < 100 * 1024) {
			flowData.value = 0;
			flowData.unit = "M";
			return true;
		}
		
		float temp = (int)(usedFlowValue / 1048576F * 100) / 100f;
		if (temp < 1024) {
			flowData.value = (int)(temp * 10 + 0.5) / 10F;
			flowData.unit = "M";
		} else {
			flowData.value = (int)(temp / 1024 * 100 + 0.5) / 100F;
			flowData.unit = "G";
		}
		return true;
	}
	
	/**
	 * flowPackageValue is in MB; below 1024 it is kept as is, otherwise GB rounded to two
	 * decimals, e.g. 2048 -> 200.5 -> 200 -> 2.0 G.
	 */
	public boolean convertFlowPackageUnit(long flowPackageValue, FlowData flowData) {
		if (flowData == null) {
			return false;
		}
		if (flowPackageValue < 1024) {
			flowData.value = flowPackageValue;
			flowData.unit = "M";
		} else {
			flowData.value = (int)(flowPackageValue / 1024f * 100 + 0.5) / 100f;
			flowData.unit = "G";
		}
		return true;
	}
	/**
	 * 获取流量
	 * @param mContext
	 * @return
	 */
	public static Map<String,Object> getTDdata(Context mContext) {
		// One shared map is reused, so any map an earlier call returned now shows the new
		// contents.
		if (GlobalVar.TDdata == null) {
			GlobalVar.TDdata = new HashMap<String, Object>();
		} else {
			GlobalVar.TDdata.clear();
		}
		
		String rx_byte_allstr = SharedPreferencesTool.readStrConfig("WanStatistics/rx_byte_all",mContext);
		String tx_byte_allstr = SharedPreferencesTool.readStrConfig("WanStatistics/tx_byte_all",mContext);
		String flowTStr = SharedPreferencesTool.readStrConfig("payment_package",mContext);
		String paydayStr = SharedPreferencesTool.readStrConfig("payment_day", mContext);
		long flowT = 0;
		if (flowTStr != null && flowTStr.length() > 0) {
			try {
				flowT = Long.parseLong(flowTStr);
			} catch (Exception e) {
				
			}
		}
		long rx_byte_all = 0,tx_byte_all = 0;
		
		if (rx_byte_allstr != null && rx_byte_allstr.length() >0) {
		    // More than 19 characters cannot fit in a long and is read as 0; shorter text that
		    // still overflows fails in parseLong and also leaves 0.
		    String rx_byte = rx_byte_allstr.length() > 19 ? "0" : rx_byte_allstr;
			try {
				rx_byte_all = Long.parseLong(rx_byte);
			} catch (Exception e) {
				
			}
		}
		if (tx_byte_allstr != null && tx_byte_allstr.length() >0) {
			String tx_byte = tx_byte_allstr.length() > 19 ? "0" : tx_byte_allstr;
			try {
				tx_byte_all = Long.parseLong(tx_byte);
			} catch (Exception e) {
				
			}
		}	
		// Converts the MB package to bytes; usage under 100 KB is then counted as 0, matching the
		// "0B" floor of getUsedAmount.
		long TD_sumByte = flowT * 1024 * 1024;
		long TD_useByte = tx_byte_all + rx_byte_all;
		if (TD_useByte < 100 * 1024) {
			TD_useByte = 0;
		}
		// A negative remainder means usage is over the package: TD_nouse then holds the overage,
		// shown by getTrueUsedAmount without the 100 KB floor, e.g. 1048576 - 1572864 -> 524288 ->
		// "512.0KB". TD_nouseByte is reset to 0 so sha_nouse becomes 0.
		long TD_nouseByte = TD_sumByte - TD_useByte;
		if (TD_nouseByte >= 0) {
			GlobalVar.TDdata.put("TD_nouse",	getUsedAmount(TD_nouseByte));
			GlobalVar.TDdata.put("IsTDOut","false");
		} else {
			TD_nouseByte = Math.abs(TD_nouseByte);	
			GlobalVar.TDdata.put("TD_nouse",	getTrueUsedAmount(TD_nouseByte));
			GlobalVar.TDdata.put("IsTDOut","true");
			TD_nouseByte = 0;
		}
		
		GlobalVar.TDdata.put("payment_package",	flowT);
		GlobalVar.TDdata.put("payment_day",	paydayStr);
		GlobalVar.TDdata.put("TD_use",	getUsedAmount(TD_useByte));
		// sha_nouse is stored as Integer 0 in this branch and as a Float share of the package
		// otherwise. When the package is 0, float division gives NaN or Infinity instead of
		// throwing.
		if(TD_nouseByte <= 0) {
			GlobalVar.TDdata.put("sha_nouse",	0);
		}else {
			GlobalVar.TDdata.put("sha_nouse",	TD_nouseByte/(float)TD_sumByte);
		}
		GlobalVar.TDdata.put("sha_use", TD_useByte/(float)TD_sumByte);
		return GlobalVar.TDdata;
	}
	
	
	/**
	 * Below 100 KB gives "0B"; below 1 MiB, KB to one decimal; below 1 GiB, MB to one decimal;
	 * otherwise GB to two decimals, e.g. 1572864 -> 1.5*10+0.5 = 15.5 -> 15 -> "1.5MB".
	 */
	public static String getUsedAmount(long useByte){
		String returnStr = "";
		if(useByte < 100 * 1024){
			returnStr += 0 + "B";
		}else if(useByte < 1048576){
			returnStr += (int)((double)(useByte/1024F) * 10 +0.5)/10.0 + "KB";
		}else if(useByte < 1073741824){
			returnStr += (int)((double)(useByte/1048576F) * 10 +0.5)/10.0 + "MB";
		}else{
			returnStr += (int)((double)(useByte/1073741824F)*100 +0.5)/100.0 + "GB";
		}
		return returnStr;
	}
	
	/**
	 * Same scale as getUsedAmount but without the 100 KB floor, so 512 -> 0.5*10+0.5 = 5.5 -> 5 ->
	 * "0.5KB".
	 */
	public static String getTrueUsedAmount(long useByte){
		String returnStr = "";
		if(useByte < 1048576){
			returnStr += (int)((double)(useByte/1024F) * 10 +0.5)/10.0 + "KB";
		}else if(useByte < 1073741824){
			returnStr += (int)((double)(useByte/1048576F) * 10 +0.5)/10.0 + "MB";
		}else{
			returnStr += (int)((double)(useByte/1073741824F)*100 +0.5)/100.0 + "GB";
		}
		return returnStr;
	}
	
	/**
	 * Indexes are stored as decimal text and parsed back by getSimClassIndex and
	 * getSimLocationIndex.
	 */
	public void saveSimClassIndex(int simClassIndex){
		SharedPreferencesTool.writeStrConfig("sim_class_index", ""+simClassIndex, mContext);
	}
	
	public void saveSimLocationIndex(int simLocationIndex) {
		SharedPreferencesTool.writeStrConfig("sim_location_index", ""+simLocationIndex, mContext);
	}
	
	public void saveOldIspName(String old_isp_name) {
		SharedPreferencesTool.writeStrConfig("old_isp_name", old_isp_name, mContext);
	}
	
	public void saveSmsCenterNumber(String smsCenterNumber) {
		SharedPreferencesTool.writeStrConfig("sms_center_number", smsCenterNumber, mContext);
	}
	
	public String getSmsCenterNumber() {
		return SharedPreferencesTool.readStrConfig("sms_center_number", mContext);
	}
	
	/**
	 * -1 when the index is unset or not numeric.
	 */
	public int getSimClassIndex() {
		int simClassIndex = -1;
		String simClassIndexStr = SharedPreferencesTool.readStrConfig("sim_class_index", mContext);
		if (simClassIndexStr != null && simClassIndexStr.length() > 0) {
			try {
				simClassIndex = Integer.parseInt(simClassIndexStr);
			} catch (Exception e) {
			}
		}
		return simClassIndex;
	}
	
	public int getSimLocationIndex() {
		int simLocationIndex = -1;
		String simLocationIndexStr = SharedPreferencesTool.readStrConfig("sim_location_index", mContext);
		if (simLocationIndexStr != null && simLocationIndexStr.length() > 0) {
			try {
				simLocationIndex = Integer.parseInt(simLocationIndexStr);
			} catch (Exception e) {
			}
		}
		return simLocationIndex;
	}
	
	public String getOldIspName() {
		return SharedPreferencesTool.readStrConfig("old_isp_name", mContext);
	}
	
	/**
	 * Returns operatorId -1 with null fields for an operator it does not recognize. Operator names
	 * are matched ignoring case and map to ids 0, 1 or 2. If no location index is saved, the id is
	 * set but province and smsContent stay null.
	 */
	public SmsQueryFlowInfo getFlowQuerySmsContent() {
		// 根据SIM卡运营商名称及已保存的省份、类别索引得到流量查询短信内容

		SmsQueryFlowInfo smsQueryFlowInfo = new SmsQueryFlowInfo(-1, null, null);
		SmsFilter smsFilter = new SmsFilter(mContext);
		int simClassIndex = getSimClassIndex();
		List<SmsPacket> smsPacketList = null;
		String simOperatorString = ConnectInfo.getOperatorName(mContext);
		if (simOperatorString.equalsIgnoreCase("CMCC") || simOperatorString.equalsIgnoreCase("China_Mobile")) {
			smsPacketList = smsFilter.getSmsPacketList(simOperatorString);
			smsQueryFlowInfo.operatorId = 0;
		} else if (simOperatorString.equalsIgnoreCase("UNICOM")) {
			smsPacketList = smsFilter.getSmsPacketList(simOperatorString);
			smsQueryFlowInfo.operatorId = 1;
		} else if (simOperatorString.equalsIgnoreCase("TELECOM")) {
			smsPacketList = smsFilter.getSmsPacketList(simOperatorString);
			smsQueryFlowInfo.operatorId = 2;
		} else {
			return smsQueryFlowInfo;
		}

		int simLocationIndex = getSimLocationIndex();
		Log.d("SmsFlowCalibrate", "SmsQueryFlowInfo simLocationIndex=" + simLocationIndex);
		if (simLocationIndex < 0) {
			return smsQueryFlowInfo;
		}
		// The saved location index picks the SmsPacket, so it must be below the size of that
		// operator's list or List.get throws.
		smsQueryFlowInfo.province = smsPacketList.get(simLocationIndex).province_name;
		Log.d("SmsFlowCalibrate", "SmsQueryFlowInfo province=" + smsQueryFlowInfo.province);
		smsQueryFlowInfo.smsContent = smsFilter.getSmsContentMobile(smsPacketList.get(simLocationIndex),0, simClassIndex, simOperatorString);

		return smsQueryFlowInfo;
	}
	
	/**
	 * Inner (non-static) class, so it is created through a FlowRelative instance; operatorId -1
	 * marks an unsupported operator.
	 */
	public class SmsQueryFlowInfo {
		public int operatorId;
		public String province;
		public String smsContent;

		public SmsQueryFlowInfo(int operatorId, String province, String smsContent) {
			this.operatorId = operatorId;
			this.province = province;
			this.smsContent = smsContent;
		}
	}
	
	/**
	 * usedFlow is in bytes. With showZero, anything under 100 KB reports 0 B. Without it, under
	 * 1024 shows raw bytes and under 1 MiB shows KB to one decimal. Larger values show M to one
	 * decimal or G to two, e.g. 1572864 -> 1.5 M.
	 */
	public FlowData getFlowData(long usedFlow, boolean showZero) {
		FlowData flowData = new FlowData();
		if (usedFlow < 1024) {
			if (showZero) {
				flowData.valueDouble = 0;
				flowData.unit = "B";
			} else {
				flowData.valueDouble = usedFlow;
				flowData.unit = "B";
			}
		} else if (usedFlow < 100 * 1024) {
			if (showZero) {
				flowData.value = 0;
				flowData.unit = "B";
			} else {
				flowData.valueDouble = (int)((double)(usedFlow / 1024F) * 10 +0.5) / 10.0;
				flowData.unit = "K";
			}
		} else if (usedFlow < 1048576) {
			flowData.valueDouble = (int)((double)(usedFlow / 1024F) * 10 +0.5) / 10.0;
			flowData.unit = "K";
		} else if (usedFlow < 1073741824) {
			flowData.valueDouble = (int)((double)(usedFlow / 1048576F) * 10 +0.5) / 10.0;
			flowData.unit = "M";
		} else {
			flowData.valueDouble = (int)((double)(usedFlow / 1073741824F) * 100 +0.5) / 100.0;
			flowData.unit = "G";
		}
		return flowData;
	}
	

	public FlowData getUsedFlow() {
		// showZero hides usage under 100 KB, matching the floor used in getTDdata.
		return getFlowData(getRxTxAll(), true);
	}
	
	public FlowData getPackageFlow() {
		return getFlowData(getMonthPackage() * 1024 * 1024, false);
	}
	
	public FlowData getRestFlow() {
		// The remainder is clamped at 0; isFlowExcess, getExcessFlow and getRemainFlow repeat this
		// subtraction and re-read settings on each call.
		long restFlow = getMonthPackage() * 1024 *1024 - getRxTxAll();
		restFlow = (restFlow < 0) ? 0 : restFlow;
		return getFlowData(restFlow, false);
	}
	
	public boolean isFlowExcess() {
		long restFlow = getMonthPackage() * 1024 *1024 - getRxTxAll();
		return (restFlow < 0) ? true : false; 
	}
	
	public FlowData getExcessFlow() {
		long excessFlow = getMonthPackage() * 1024 *1024 - getRxTxAll();
		excessFlow = (excessFlow < 0) ? Math.abs(excessFlow) : 0;
		return getFlowData(excessFlow, false);
	}
	
	public long getRemainFlow() {
		long restFlow = getMonthPackage() * 1024 *1024 - getRxTxAll();
		return (restFlow < 0) ? 0 : restFlow;
	}

	/**
	 * Accepts 0 through 31 inclusive; anything else becomes DEFUALT_PAYDAY.
	 */
	public int getValidatePayday(int payday) {
		if (payday >= 0 && payday <= 31) {
			return payday;
		}
		return DEFUALT_PAYDAY;
	}

	/**
	 * value up to 1024 gives "MB", up to 1048576 gives "GB", and larger values give "MB" again.
	 */
	public String unitChange(float value){
		String str = "MB";
		if(value <= 1024){
			str = "MB";
		}else if(value <= 1048576){
			str = "GB";
		}else{
			str = "MB";
		}
		return str;
	}

}
