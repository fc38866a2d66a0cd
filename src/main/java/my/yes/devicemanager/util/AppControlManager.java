package my.yes.devicemanager.util;

import android.content.Context;

import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;

/**
 * Holds the context and the MiFi SDK through which per-app network access is controlled.
 */
public class AppControlManager {
	private Context mContext;
	private ExIHuayuMiFiSDK mHuayuSDK;

	public AppControlManager(Context context, ExIHuayuMiFiSDK huayuSDK) {
		mContext = context;
		mHuayuSDK = huayuSDK;
	}
}
