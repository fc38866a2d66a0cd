/*
 * A plain record of one process: setters fill it field by field, and getters read back the package
 * name, memory size and user-process flag; nothing is checked or derived.
 */
package my.yes.devicemanager.util;

import android.graphics.drawable.Drawable;

/**
 * One running process as listed by ProcessInfoProvider. Memsize is in bytes.
 */
public class ProcessInfo {
	private int pid;
	private String packname;
	/**
	 * A long, because a byte count above 2,147,483,647 (about 2 GB) would overflow an int.
	 */
	private long memsize;
	private boolean userprocess;
	private Drawable icon;
	private String appname;

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public long getMemsize() {
		return memsize;
	}

	public void setMemsize(long memsize) {
		this.memsize = memsize;
	}

	public boolean isUserprocess() {
		return userprocess;
	}

	public void setUserprocess(boolean userprocess) {
		this.userprocess = userprocess;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}
}
