package my.yes.devicemanager.util;

import android.graphics.drawable.Drawable;

/**
 * One installed app that uses the network, with its cumulative traffic in bytes as filled in by
 * PackageHelper.getInternetAppInfos. appLevel is non-zero for system apps.
 */
public class AppInfo {
	private Drawable appIcon;
	private String appName;
	private int appUid;
	private long inTraffic;
	private long outTraffic;
	private String pkgName;
	private int appLevel;

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppUid(int appUid) {
		this.appUid = appUid;
	}

	public void setInTraffic(long inTraffic) {
		this.inTraffic = inTraffic;
	}

	public void setOutTraffic(long outTraffic) {
		this.outTraffic = outTraffic;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setAppLevel(int appLevel) {
		this.appLevel = appLevel;
	}
}
