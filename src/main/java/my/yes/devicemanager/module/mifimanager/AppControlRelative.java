/*
 * Wraps an app network permission database and builds an AppControlManager from the given context
 * and SDK handle. Its public query checks whether a package name is already recorded in that
 * database.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.data.AppNetworkPermissionDb;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.util.AppControlManager;

public class AppControlRelative {
	private AppNetworkPermissionDb db;
	private Context mContext;
	private AppControlManager appUtil = null;
	public AppControlRelative(Context context, AppNetworkPermissionDb db,ExIHuayuMiFiSDK huayuSDK){
		mContext = context;
		this.db = db;
		appUtil = new AppControlManager(mContext,huayuSDK);
	}
	
	private String getString(String str) {
		return new StringBuffer().append(str).append(", :").toString();
	}
	
	/**
	 * Returns true only when the package name is among those the database lists for
	 * permission_info, and false otherwise.
	 */
	public boolean isIncludeIntoDb(String packageName) {
		if (db.getAllPackageName("permission_info").contains(packageName)) {
			return true;
		}
		return false;
	}
	
}
