/*
 * Builds the list of flow recharge offers for the SIM's stored location and keeps the time of the
 * last recharge action in shared preferences. The constructor stores "0" under the last-time key
 * on first run. It also reads the operator and location indexes, which are stored as strings; -1
 * means the value is unset or not a number. updateFlowRechargeInfos fills the shared list from a
 * resource array chosen by the cached location index. getFlowRechargeInfo, getFlowRechargeInfos
 * and getSizeOfInfos read that same list, so they see nothing until it has been filled.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.R;
import my.yes.devicemanager.module.mifimanager.ConnectInfo;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.SmsFilter;
import my.yes.devicemanager.util.SmsPacket;

public class FlowRechargeModel implements FlowRechargeIntface{

	private String TAG = "FlowRechargeModel";
	
	Context mContext;
	List<FlowRechargeInfo> mListInfos;
	int mOperatorIndex;
	int mLocationIndex;
	public FlowRechargeModel(Context context){
		mContext = context;
		mListInfos = new ArrayList<FlowRechargeInfo>();
		// Seeding "0" lets readLastTimeHandle parse a Long even before writeLastTimeHandle has
		// ever run.
		if(!SharedPreferencesTool.getSharedPreferences(mContext).contains("last_time_flow_recharge")){
			SharedPreferencesTool.writeStrConfig("last_time_flow_recharge", "0", mContext);
		}
		mOperatorIndex = getOperatorIndex();
		mLocationIndex = getLocationIndex();
	}
	
	/**
	 * Any read or parse exception is swallowed, so a missing or non-numeric stored value comes
	 * back as -1.
	 */
	private int getLocationIndex() {
		int tmpIndex = -1;
		try{
			String strIndex = SharedPreferencesTool.readStrConfig("sim_location_index", mContext);
			tmpIndex = Integer.parseInt(strIndex);
		}catch(Exception e){
		}
		return tmpIndex;
	}

	private int getOperatorIndex() {
		int tmpIndex = -1;
		try{
			String strIndex = SharedPreferencesTool.readStrConfig("sim_class_index", mContext);
			tmpIndex = Integer.parseInt(strIndex);
		}catch(Exception e){
		}
		return tmpIndex;
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#getLocation()
	 */
	@Override
	public String getLocation() {
		// Both cached indexes are re-read on every call, so updateFlowRechargeInfos afterwards
		// uses the values current at the last getLocation call rather than those from
		// construction.
		mOperatorIndex = getOperatorIndex();
		mLocationIndex = getLocationIndex();
		// Returned unchanged when either index is -1 or when the lookup throws.
		String tmpLocation = "未设置";
		if(mOperatorIndex != -1){
			if(mLocationIndex != -1){
				try{
					tmpLocation = getLocationText(mOperatorIndex,mLocationIndex);
				}catch(Exception e){
				}
			}
		}
		return tmpLocation;
	}
	/**
	 * The province name at locationIndex in the current operator's SMS packet list is returned;
	 * operatorIndex is not used here. An index past the end of the list throws, and getLocation
	 * catches that.
	 */
	private String getLocationText(int operatorIndex, int locationIndex) {
		String operatorName = ConnectInfo.getOperatorName(mContext);
		SmsFilter mSmsFilter = new SmsFilter(mContext);
		List<SmsPacket> tmpList = mSmsFilter.getSmsPacketList(operatorName);
		return tmpList.get(locationIndex).province_name;
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#updateFlowRechargeInfos()
	 */
	@Override
	public List<FlowRechargeInfo> updateFlowRechargeInfos() {
		// The list is cleared first so that repeated calls do not pile up entries; a location
		// index other than 20 leaves it empty.
		mListInfos.clear();
		if(mLocationIndex != -1){
			if(mLocationIndex == 12){
			}else if(mLocationIndex == 20){//广东
				// Each item of this typed array is itself the id of a string-array resource
				// holding one offer.
				TypedArray array = mContext.getResources().obtainTypedArray(R.array.flow_recharge_info_guangdong);
				mListInfos = StringsToRechargeInfo(mListInfos,array,"10086");
			}
		}
		return mListInfos;
	}
	/**
	 * 将读取的从resource里面的
	 * array
	 * 转换
	 * 填入list
	 * @param item
	 * @param array
	 * @param number
	 */
	private List<FlowRechargeInfo> StringsToRechargeInfo(List<FlowRechargeInfo> item,TypedArray array,String number) {
		// Each nested array needs at least five strings, in this order: title, detail, price,
		// code, recommend flag. An entry that is too short, has a missing resource or has a
		// non-integer flag is logged and skipped, and the later entries are still read.
		for(int i = 0; i<array.length(); i++){
			String[] strings;
			try {
				strings = mContext.getResources().getStringArray(array.getResourceId(i, -1));
				FlowRechargeInfo tmpFR = new FlowRechargeInfo();
				tmpFR.title = strings[0];
				tmpFR.detail = strings[1];
				tmpFR.price = strings[2];
				tmpFR.number = number;
				tmpFR.code = strings[3];
				int currentVaule = Integer.parseInt(strings[4]);
				// Only a flag of exactly 1 marks the offer as recommended; for example "0" or "2"
				// gives false.
				if(currentVaule == 1){
					tmpFR.isRecommand = true;
				}else{
					tmpFR.isRecommand = false;
				}
				item.add(tmpFR);
			} catch (Exception e) {
				Log.i(TAG,"FlowRecharge:Read Resourse Error");
			}
		}
		// The typed array is recycled here, so the caller must not touch it after this method
		// returns.
		array.recycle();
		return item;
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#getFlowRechargeInfo(int)
	 */
	@Override
	public FlowRechargeInfo getFlowRechargeInfo(int index) {
		return mListInfos.get(index);
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#readLastTimeHandle()
	 */
	@Override
	public Long readLastTimeHandle() {
		// Parses the stored decimal string; before any write it reads the seeded "0" and returns
		// 0.
		return Long.parseLong(SharedPreferencesTool.readStrConfig("last_time_flow_recharge", mContext));
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#writeLastTimeHandle(java.lang.Long)
	 */
	@Override
	public void writeLastTimeHandle(Long lastTime) {
		// The value is stored as a decimal string so that readLastTimeHandle can parse it back.
		SharedPreferencesTool.writeStrConfig("last_time_flow_recharge", lastTime+"", mContext);
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#getFlowRechargeInfos()
	 */
	@Override
	public List<FlowRechargeInfo> getFlowRechargeInfos() {
		return mListInfos;
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#getSizeOfInfos()
	 */
	@Override
	public int getSizeOfInfos() {
		return mListInfos.size();
	}
	/* (non-Javadoc)
	 * @see my.yes.devicemanager.middleControl.FlowRechargeIntface#getOpratorIndex()
	 */
	@Override
	public int getOpratorIndex() {
		// Returns the value cached at construction or at the last getLocation call; it does not
		// re-read preferences.
		return mOperatorIndex;
	}
}
