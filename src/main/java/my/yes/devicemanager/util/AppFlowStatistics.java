/*
 * Process-wide singleton that keeps the per-app traffic rows in FluxDb up to date. It reads the
 * stored rows, reads current system counters through PackageHelper, merges the two, removes rows
 * for packages missing from the merged list, and writes the rest back by package name. It also
 * rolls or clears the daily counters and keeps a hotspot-connected flag in the "data" preferences.
 * The synchronized methods lock on the instance, so these database read-modify-write passes never
 * overlap each other.
 */
package my.yes.devicemanager.util;

import android.content.Context;
import android.util.Log;

import java.util.List;

import my.yes.devicemanager.AppExManager.ApplicationHojy;
import my.yes.devicemanager.data.FluxDb;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.StatisticsItem;

public class AppFlowStatistics {
	// 单例实现
	private static AppFlowStatistics instance;
	/**
	 * Guards only creation of the instance; the other methods lock on the instance itself.
	 */
	private static Object lock = new Object();
	/**
	 * Static and set lazily from ApplicationHojy on first use, so it is shared by every caller.
	 */
	private static Context mContext = null;

	public static AppFlowStatistics getInstance() {
		// The null check sits inside the lock, so two threads can never build two instances.
		synchronized (lock) {
			if (instance == null) {
				instance = new AppFlowStatistics();
			}
		}
		return instance;
	}

	private AppFlowStatistics() {
		getContext();
	}

	private Context getContext() {
		if (null == mContext) {
			mContext = ApplicationHojy.getAppContext();
		}
		return mContext;
	}

	public synchronized void startFlowStatistics() {
		//构造更新
		FluxDb fluxDB = FluxDb.openFluxDb();
		List<StatisticsItem> oldinfolist = fluxDB.getStatisticsTableData();
		log(GlobalVar.TAG, "oldFlowList", oldinfolist);
		List<StatisticsItem> newinfolist = PackageHelper.getSysStatisticsInfo(getContext());
		log(GlobalVar.TAG, "currentFlowList", newinfolist);
		// calcSysFlux merges the system counters with the stored rows; calcMiFiFlow uses
		// calcUsedFlux for the same step instead.
		List<StatisticsItem> currentInfoList = PackageHelper.calcSysFlux(newinfolist,
				oldinfolist);
		log(GlobalVar.TAG, "currentInfoList", currentInfoList);
		
		//清除卸载文件，更新现有的数据，
		fluxDB.delDbNotExistItem(currentInfoList);
		fluxDB.updateStatisticsTableByPkgName(currentInfoList);
	}

	public synchronized void calcMiFiFlow() {
		FluxDb fluxDB = FluxDb.openFluxDb();
		List<StatisticsItem> oldinfolist = fluxDB.getStatisticsTableData();
		log(GlobalVar.TAG, "oldinfolist", oldinfolist);
		
		List<StatisticsItem> newinfolist = PackageHelper
				.getSysStatisticsInfo(getContext());
		log(GlobalVar.TAG, "newinfolist", newinfolist);
		
		List<StatisticsItem> currentFlowList = PackageHelper.calcUsedFlux(
				newinfolist, oldinfolist);
		log(GlobalVar.TAG, "currentFlowList", currentFlowList);
		
		fluxDB.delDbNotExistItem(currentFlowList);
		fluxDB.updateStatisticsTableByPkgName(currentFlowList);
	}

	public void log(String logTag, String logHeader,
			List<StatisticsItem> infoList) {
		// A null tag or an empty list logs nothing; a null header is printed as "null".
		if (logTag == null || infoList == null || infoList.size() == 0) {
			return;
		}

		for (int i = 0; i < infoList.size(); i++) {
			StatisticsItem info = infoList.get(i);
			Log.d(logTag,
					logHeader + "[" + i + "]: appName=" + info.appName
							+ " packageName=" + info.packageName + " appUid="
							+ info.appUid + " sysFluxUsed=" + info.sysFluxUsed
							+ " mifiFluxUsed=" + info.mifiFluxUsed
							+ " todaysMifiFluxUsed="
							+ info.todaysMifiFluxUsed
							+ " yesterdayMifiFluxUsed="
							+ info.yesterdayMifiFluxUsed + " applevel="
							+ info.applevel);
		}
	}

	/**
	 * 
	 * 
	 * @Title: saveMiFiConnectStatus
	 * @Description: 保存Wi-Fi 连接状态
	 * @param value
	 */
	public void saveMiFiConnectStatus(boolean value) {
		// commit() writes synchronously, so isMiFiConnected sees the new value right away.
		getContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putBoolean("isMiFiConnected", value).commit();
	}

	/**
	 * 
	 * 
	 * @Title: isMiFiConnected
	 * @Description: 获取wifi 连接状态
	 * @return
	 */
	public boolean isMiFiConnected() {
		// Reads false when the flag was never saved.
		Context mContext = getContext();
		boolean value = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE).getBoolean("isMiFiConnected", false);
		Log.d(GlobalVar.TAG, "isMiFiConnected=" + value);
		return value;
	}

	/**
	 * 
	 * 
	 * @Title: updateMiFiConnectStatus
	 * @Description: 后台服务都不存在时，将WiFi连接状态置为未连接
	 */
	public void updateMiFiConnectStatus() {
		String serviceHojyWiFiSDK = "my.yes.devicemanager.middleControl.WiFiHotspotServiceSDK";
		String serviceDeviceInfo = "my.yes.devicemanager.service.HojyGetDeviceInfo";
		// The flag is cleared only when neither named service is running; if either one exists, it
		// is left as it is.
		if (!CommonMethods.isServiceExisted(getContext(), serviceHojyWiFiSDK)
				&& !CommonMethods.isServiceExisted(getContext(),
						serviceDeviceInfo)) {
			Log.d(GlobalVar.TAG, "no background service");
			saveMiFiConnectStatus(false);
		}
	}

	/**
	 * 
	 * 
	 * @Title: updateYesterdayFlow
	 * @Description: 将累积的日流量写入昨日流量
	 * @param isSaveYesterdayUsedOfMiFi 为true时将日流量累加到昨日流量，否则直接覆盖
	 */
	public synchronized void updateYesterdayFlow(boolean isSaveYesterdayUsedOfMiFi) {
		FluxDb fluxDB = FluxDb.openFluxDb();
		List<StatisticsItem> oldinfolist = fluxDB.getStatisticsTableData();
		// true adds today's flow to yesterday's and false replaces it. Example: yesterday 30 and
		// today 20 give 50 with true and 20 with false. Today's value is not reset here.
		if (isSaveYesterdayUsedOfMiFi) {
			for (int i = 0; i < oldinfolist.size(); i++)
			{
				oldinfolist.get(i).yesterdayMifiFluxUsed += oldinfolist.get(i).todaysMifiFluxUsed;
			}
		} 
		else 
		{
			for (int i = 0; i < oldinfolist.size(); i++)
			{
				oldinfolist.get(i).yesterdayMifiFluxUsed =  oldinfolist.get(i).todaysMifiFluxUsed;
			}
		}
		
		fluxDB.updateStatisticsTableByPkgName(oldinfolist);
	}

	public synchronized void clearYesterdayFlow() {
		FluxDb fluxDB = FluxDb.openFluxDb();
		// Resets all rows at once through FluxDb, without reading them first.
		fluxDB.clearYesterdayMifiFlux();
	}
	
	public synchronized void clearTodayFlow() {
		FluxDb fluxDB = FluxDb.openFluxDb();
		fluxDB.clearTodaysMifiFlux();
	}
}
