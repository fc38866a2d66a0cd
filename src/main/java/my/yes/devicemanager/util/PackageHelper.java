/*
 * Reads per-uid network byte counters from TrafficStats for installed packages that request the
 * INTERNET permission, and turns successive snapshots into per-app usage lists. The
 * getSysStatisticsInfo scanners build a snapshot whose sysFluxUsed is the uid's received plus sent
 * bytes. calcUsedFlux, calcSysFlux and policyFlux match a new snapshot against an older list by
 * package name. unifySystemFlux folds uids below 10000 into one entry, getTopFlux filters and
 * copies, and getTotalUsedFlux sums the result. calcUsedFlux adds only the growth since old_data,
 * so it expects old_data to be its own earlier result.
 */
package my.yes.devicemanager.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.FuncSupport;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.Macro_Support;
import my.yes.devicemanager.data.StatisticsItem;

public class PackageHelper {
    private static final String TAG = "PackageHelper";
    /**
     * Both package names are left out of the lists built by the two getSysStatisticsInfo methods,
     * so this app's own traffic is not reported there.
     */
    public static final String SELF_APP_PACKAGE_NAME = "my.yes.devicemanager";
    public static final String SELF_OLD_APP_PACKAGE_NAME = "com.hojy.wifihotspot";
    /**
     * Byte totals from getTotalUsedFlux. Both start at 0, which is exactly what a null or empty
     * list yields.
     */
    public static class SumFlowInfo {
        public long mifiTodayUsed = 0;
        public long mifiHistoryUsed = 0;
    }    
    /**
     * Builds one AppInfo per INTERNET request, holding the label, icon, uid, system flag and the
     * uid's received and sent bytes since boot. There is no break after a match, so a package that
     * lists INTERNET twice produces two entries.
     */
    public static List<AppInfo> getInternetAppInfos(Context context){
        List<AppInfo> lists = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();

        // GET_PERMISSIONS fills requestedPermissions; without it the array is null and the package
        // is skipped. GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept
        // their data. The two flags are distinct bits, so + acts as |.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS + PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packageInfos) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for(String permission: permissions){
                    if (permission.equals(Manifest.permission.INTERNET)) {
                        ApplicationInfo ai = packageInfo.applicationInfo;
                        String appname = ai.loadLabel(pm).toString();
                        String packageName = ai.packageName;
                        // FLAG_SYSTEM is bit 0, so appLevel is 1 for an app on the system image
                        // and 0 otherwise.
                        int appLevel = ai.flags & ApplicationInfo.FLAG_SYSTEM;
                        int uid = ai.uid;
                        Drawable icon = pm.getApplicationIcon(ai);
                        
                        // TrafficStats counts per uid since boot and returns UNSUPPORTED (-1) when
                        // stats are unavailable. Packages that share a uid all report the same
                        // totals.
                        long inTraffic = TrafficStats.getUidRxBytes(uid);                      
                        long outTraffic = TrafficStats.getUidTxBytes(uid);
                        System.out.println("appname=="+appname);
                        System.out.println("packageName=="+packageName);
                        System.out.println("uid=="+uid);
                        System.out.println("inTraffic=="+inTraffic);
                        System.out.println("outTraffic=="+outTraffic);
                        System.out.println("icon=="+icon);
                        System.out.println("level=="+appLevel);
                        AppInfo appinfo = new AppInfo();
                        appinfo.setAppIcon(icon);
                        appinfo.setAppName(appname);
                        appinfo.setAppUid(uid);
                        appinfo.setInTraffic(inTraffic);
                        appinfo.setOutTraffic(outTraffic);
                        appinfo.setPkgName(packageName);
                        appinfo.setAppLevel(appLevel);                                             
                        lists.add(appinfo);
                    }
                }
            }
        }
        return lists;        
    }
    
    /**
     * Returns null, after printing the stack trace, when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Snapshot for the merge methods below: one StatisticsItem per INTERNET request, carrying uid,
     * package, label, the rx+tx total and appLevel, with the other slots passed as -1.
     */
    public static List<StatisticsItem> getSysStatisticsInfo(Context context) {
        ApplicationInfo ai = null;
        List<StatisticsItem> statistics = new ArrayList<StatisticsItem>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS
                + PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packageInfos) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.INTERNET)) {
                        ai = packageInfo.applicationInfo;
                        String appName = ai.loadLabel(pm).toString();
                        String packageName=ai.packageName;
                        int appLevel = ai.flags & ApplicationInfo.FLAG_SYSTEM;
                        int uid = ai.uid;
                        
                        long inTraffic = TrafficStats.getUidRxBytes(uid);
                        long outTraffic = TrafficStats.getUidTxBytes(uid);
                        // When both counters are UNSUPPORTED this sum is -2. Unlike
                        // getSysAppFluxInfo, this method does not clamp it.
                        long sysUsedFlux = inTraffic + outTraffic;
                        
                        Log.i(TAG, "uid=" + uid);
                        Log.i(TAG, "packageName=" + packageName);
                        Log.i(TAG, "appname=" + appName);
                        Log.i(TAG, "inTraffic=" + inTraffic);
                        Log.i(TAG, "outTraffic=" + outTraffic);
                        Log.i(TAG, "sysUsedFlux=" + sysUsedFlux);
                        Log.i(TAG, "level=" + appLevel);
                        // The empty branch skips this app's own package names; every other package
                        // is added.
                        if (packageName.equals(SELF_APP_PACKAGE_NAME)
                                || packageName.equals(SELF_OLD_APP_PACKAGE_NAME)) {
                        } else {
                            statistics.add(new StatisticsItem(uid, packageName, appName, -1,
                                    sysUsedFlux, -1, -1, appLevel));
                        }
                    }
                }
            }
        }
        return statistics;
    }
    
    /**
     * Works like getSysStatisticsInfo, but a package is kept only when its rx+tx total exceeds
     * GlobalVar.comonDateValue, and only kept packages are logged.
     */
    public static List<StatisticsItem> getSysStatisticsInfoNotZero(Context context) {
        ApplicationInfo ai = null;
        List<StatisticsItem> statistics = new ArrayList<StatisticsItem>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS
                + PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packageInfos) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.INTERNET)) {
                        ai = packageInfo.applicationInfo;
                        String appName = ai.loadLabel(pm).toString();
                        String packageName=ai.packageName;
                        int appLevel = ai.flags & ApplicationInfo.FLAG_SYSTEM;
                        int uid = ai.uid;
                        
                        long inTraffic = TrafficStats.getUidRxBytes(uid);
                        long outTraffic = TrafficStats.getUidTxBytes(uid);
                        long sysUsedFlux = inTraffic + outTraffic;
                        // The comparison is strict, so a total equal to the threshold is dropped.
                        // policyFlux, by contrast, keeps a delta equal to it.
                        if (sysUsedFlux > GlobalVar.comonDateValue) {
                            
                            Log.i(TAG, "uid=" + uid);
                            Log.i(TAG, "packageName=" + packageName);
                            Log.i(TAG, "appname=" + appName);
                            Log.i(TAG, "inTraffic=" + inTraffic);
                            Log.i(TAG, "outTraffic=" + outTraffic);
                            Log.i(TAG, "sysUsedFlux=" + sysUsedFlux);
                            Log.i(TAG, "level=" + appLevel);
                            if (packageName.equals(SELF_APP_PACKAGE_NAME)
                                    || packageName.equals(SELF_OLD_APP_PACKAGE_NAME)) {
                            } else {
                                statistics.add(new StatisticsItem(uid, packageName, appName, -1,
                                        sysUsedFlux, -1, -1, appLevel));
                            }
                        }                        
                    }
                }
            }
        }
        return statistics;
    }

    /**
     * Merges a fresh snapshot into the previous result. Each new item is copied and looked up in
     * old_data by packageName; the first match wins, and the search is O(n·m). Packages found only
     * in old_data are dropped from the result. Returns null if either list is null.
     */
    public static List<StatisticsItem> calcUsedFlux(List<StatisticsItem> new_data, List<StatisticsItem> old_data) {
        if ((new_data == null) || (old_data == null)) {
            android.util.Log.e(TAG, "input data is null");
            return null;
        }
        List<StatisticsItem> result_data = new ArrayList<StatisticsItem>();        
        for (int i = 0; i < new_data.size(); i++) {
            StatisticsItem data = new StatisticsItem(new_data.get(i));           
            int j = 0;
            for (; j < old_data.size(); j++) {
                if (new_data.get(i).packageName.equals(old_data.get(j).packageName)) {
                    long currentSysFlux = new_data.get(i).sysFluxUsed;
                    long previousSysFlux = old_data.get(j).sysFluxUsed;
                    // Growth of the since-boot counter. Example: old sys 500, mifi 200, today 50
                    // and new sys 800 give flux 300, so mifi becomes 500 and today becomes 350.
                    long flux = currentSysFlux - previousSysFlux;
                    if (flux > 0) {
                        data.mifiFluxUsed = old_data.get(j).mifiFluxUsed + flux;
                        data.todaysMifiFluxUsed = old_data.get(j).todaysMifiFluxUsed + flux;
                    } else {
                        data.mifiFluxUsed = old_data.get(j).mifiFluxUsed ;
                        data.todaysMifiFluxUsed = old_data.get(j).todaysMifiFluxUsed ;
                    }
                    data.yesterdayMifiFluxUsed = old_data.get(j).yesterdayMifiFluxUsed;
                    // The new counter is stored even after a reset, so the next delta starts from
                    // the new base. For example, a reading of 100 after 800 becomes the baseline
                    // for the following call.
                    data.sysFluxUsed = new_data.get(i).sysFluxUsed;
                    break;
                }
            }
            // No old entry exists, so the whole since-boot counter counts as usage, both
            // historical and today's. Yesterday's value stays as copied from the new item.
            if (j >= old_data.size()) {
                data.mifiFluxUsed = new_data.get(i).sysFluxUsed;
                data.todaysMifiFluxUsed = new_data.get(i).sysFluxUsed;                
            }
            result_data.add(data);
        }
        return result_data;
    }
    
    /**
     * Returns only packages present in both lists whose counter grew by at least
     * GlobalVar.comonDateValue. For those, mifi and today are set to that growth alone rather than
     * accumulated. Packages missing from old_data are left out entirely. Returns null if either
     * list is null.
     */
    public static List<StatisticsItem> policyFlux(List<StatisticsItem> new_data, List<StatisticsItem> old_data) {
        if ((new_data == null) || (old_data == null)) {
            android.util.Log.e(TAG, "input data is null");
            return null;
        }
        List<StatisticsItem> result_data = new ArrayList<StatisticsItem>();        
        for (int i = 0; i < new_data.size(); i++) {
            StatisticsItem data = new StatisticsItem(new_data.get(i));           
            int j = 0;
            for (; j < old_data.size(); j++) {
                if (new_data.get(i).packageName.equals(old_data.get(j).packageName)) {
                    long currentSysFlux = new_data.get(i).sysFluxUsed;
                    long previousSysFlux = old_data.get(j).sysFluxUsed;
                    long flux = currentSysFlux - previousSysFlux;
                    // Example: old 1000 and new 1600 give 600. The item is added only if 600
                    // reaches the threshold; otherwise it is dropped.
                    if (flux >= GlobalVar.comonDateValue) {
                        data.mifiFluxUsed = flux;
                        data.todaysMifiFluxUsed = flux;
                        result_data.add(data);
                    }                                    
                    Log.i("111", "888888888");
                    break;
                }
            }            
        }
        return result_data;
    }
    /**
     * Refreshes sysFluxUsed from the new snapshot while keeping the old mifi, today and yesterday
     * totals, so recorded usage does not grow. Unmatched new items pass through as copied, and
     * old-only items are dropped. Returns null if either list is null.
     */
    public static List<StatisticsItem> calcSysFlux(List<StatisticsItem> new_data, List<StatisticsItem> old_data) {
        if ((new_data == null) || (old_data == null)) {
            android.util.Log.e(TAG, "input data is null");
            return null;
        }
        
        List<StatisticsItem> result_data = new ArrayList<StatisticsItem>();        
        for (int i = 0; i < new_data.size(); i++) {
            StatisticsItem data = new StatisticsItem(new_data.get(i));           
            int j = 0;
            for (; j < old_data.size(); j++) {
                if (new_data.get(i).packageName.equals(old_data.get(j).packageName)) {                    
                    data.mifiFluxUsed = old_data.get(j).mifiFluxUsed ;
                    data.todaysMifiFluxUsed = old_data.get(j).todaysMifiFluxUsed ;                    
                    data.yesterdayMifiFluxUsed = old_data.get(j).yesterdayMifiFluxUsed;
                    data.sysFluxUsed = new_data.get(i).sysFluxUsed;
                    break;
                }
            }          
            result_data.add(data);
        }
        return result_data;
    }    
    /**
     * A null list gives zeros. Items whose mifiFluxUsed is zero or negative (-1 placeholders) add
     * nothing to either total, even to today's, and a uid is counted once.
     */
    public static SumFlowInfo getTotalUsedFlux(List<StatisticsItem> list) {
        SumFlowInfo info = new SumFlowInfo();
        if (list == null) {
            return info;
        }
        // Tracks uids already summed; Set.add returns false for a repeat.
        Set<Integer> countedUids = new HashSet<Integer>();
        for (int i = 0; i < list.size(); i++) {
            // The mifi check runs first, so an item with no usage does not claim its uid; only
            // items with positive usage do. Example: two uid-1000 items with 300 and 200 give 300,
            // not 500.
            if (list.get(i).mifiFluxUsed > 0 && countedUids.add(list.get(i).appUid)) {
                info.mifiHistoryUsed += list.get(i).mifiFluxUsed;
                info.mifiTodayUsed += list.get(i).todaysMifiFluxUsed;
            }            
        }
        return info;
    }
    /**
     * Collapses every item with a uid under 10000 into one synthetic com.android entry, appended
     * after the user apps, which keep their order. A null or empty input is returned as is, not
     * copied. Otherwise a new list is built that holds the same item objects.
     */
    public static List<StatisticsItem> unifySystemFlux(Context context, List<StatisticsItem> usedFluxList) {
        if (usedFluxList == null) {
            return usedFluxList;
        }
        if (usedFluxList.size() == 0) {
            return usedFluxList;
        }
        List<StatisticsItem> result = new ArrayList<StatisticsItem>();
        String androidName = context.getResources().getString(R.string.android_os);
        // The last argument sets appLevel to 1, matching the system value derived from
        // FLAG_SYSTEM. Uid 0 and the zeroed totals serve as accumulators.
        StatisticsItem systemStatisticsItem = new StatisticsItem(0, "com.android", androidName, 0, 0, 0, 0, 1);
        Set<Integer> countedUids = new HashSet<Integer>();
        for (int i = 0; i < usedFluxList.size(); i++) {
            StatisticsItem statisticsItem = usedFluxList.get(i);
            if (isSysApp(statisticsItem)) {
                // Many system packages share one uid and report identical counters, so only the
                // first item for each uid is added. Non-system items are not deduplicated.
                if (!countedUids.add(statisticsItem.appUid)) {
                    continue;
                }
                systemStatisticsItem.mifiFluxUsed += statisticsItem.mifiFluxUsed;
                systemStatisticsItem.sysFluxUsed += statisticsItem.sysFluxUsed;
                systemStatisticsItem.todaysMifiFluxUsed += statisticsItem.todaysMifiFluxUsed;
                Log.d(TAG, "mifiused=" + systemStatisticsItem.mifiFluxUsed);
                Log.d(TAG, "sysFluxUsed=" + systemStatisticsItem.sysFluxUsed);
                Log.d(TAG, "todaysMifiFluxUsed=" + systemStatisticsItem.todaysMifiFluxUsed);
            } else {
                result.add(statisticsItem);
            }
        }
        // The combined entry is added only when system apps used some traffic.
        if (systemStatisticsItem.mifiFluxUsed > 0) {
            result.add(systemStatisticsItem);
        }
        return result;
    }

    /**
     * Android assigns app uids from 10000 (Process.FIRST_APPLICATION_UID) upward, so lower uids
     * belong to the platform.
     */
    public static boolean isSysApp(StatisticsItem statisticsItem) {
        return statisticsItem.appUid < 10000;
    }

    /**
     * Returns copies, so callers can change items without touching the input. A null input gives
     * null.
     */
    public static List<StatisticsItem> getTopFlux(List<StatisticsItem> original) {
        if (original == null) {
            return null;
        }
        List<StatisticsItem> newList = new ArrayList<StatisticsItem>();
        // When both switches are on, every item is kept, including items with no usage.
        if (Macro_Support.App_Net_Switch && FuncSupport.mApp_control) {
            for (int i = 0; i < original.size(); i++) {
                newList.add(new StatisticsItem(original.get(i)));                
            }
        } else {
            // only apps that used some flux are listed
            for (int i = 0; i < original.size(); i++) {
                if (original.get(i).mifiFluxUsed > 0) {
                    newList.add(new StatisticsItem(original.get(i)));
                }
            }
        }

        return newList;
    }
    
	/**
	 * Builds the upload list: for each package, its name, its label and its rx+tx total as a
	 * decimal string. The break stops at the first INTERNET entry, so each package appears once.
	 */
	public static List<AppInfoSendServer.AppFluxInfo> getSysAppFluxInfo(Context context) {
		ApplicationInfo ai = null;
		List<AppInfoSendServer.AppFluxInfo> statistics = new ArrayList<AppInfoSendServer.AppFluxInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS
				+ PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : packageInfos) {
			String[] permissions = packageInfo.requestedPermissions;
			if (permissions != null) {
				for (String permission : permissions) {
					if (permission.equals(Manifest.permission.INTERNET)) {
						ai = packageInfo.applicationInfo;
						String appName = ai.loadLabel(pm).toString();
						String packageName=ai.packageName;
						int uid = ai.uid;
						
						long inTraffic = TrafficStats.getUidRxBytes(uid);
						long outTraffic = TrafficStats.getUidTxBytes(uid);
						long sysUsedFlux = inTraffic + outTraffic;
						// UNSUPPORTED counters can sum to -1 or -2; these are reported as 0.
						if( sysUsedFlux < 0 )
						{
							sysUsedFlux = 0;
						}
						String strSysUsedFlux="0";
						try {
							strSysUsedFlux = Long.toString(sysUsedFlux);
						} catch (Exception e) {
							e.printStackTrace();
						}
						statistics.add(new AppInfoSendServer.AppFluxInfo(packageName,appName,strSysUsedFlux));
						break;
					}
				}
			}
		}
		return statistics;
	}
	
	/**
	 * Returns mobile bytes sent and received since boot as a decimal string, clamped to 0 when the
	 * counters are unsupported.
	 */
	public static String getTotalMobileFlux() {
		String result = "0";
		try {
			long flux = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();		
			if( flux < 0 )
			{
				flux = 0;
			}
			result = Long.toString(flux);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
	/**
	 * Treats all non-mobile traffic as Wi-Fi: total minus mobile, each clamped first. For example,
	 * total 900 and mobile 300 give "600". If the mobile counters are unsupported, the full total
	 * is returned.
	 */
	public static String getTotalWifiFlux() {
		String result = "0";
		try {
			long fluxM = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();	
			if( fluxM < 0 )
			{
				fluxM = 0;
			}
			long fluxh = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();	
			if( fluxh < 0 )
			{
				fluxh = 0;
			}
			// A total smaller than the mobile count would give a negative number here, so it is
			// clamped again.
			fluxh = fluxh-fluxM;
			
			if( fluxh < 0 )
			{
				fluxh = 0;
			}
			result = Long.toString(fluxh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
