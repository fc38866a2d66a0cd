package my.yes.devicemanager.util;

/**
 * One row of the app network permission table: a package and an address it may reach.
 */
public class permissionInfo {
	public String packageName;
	public String ipAdress;

	public permissionInfo(String packageName, String ipAdress) {
		this.packageName = packageName;
		this.ipAdress = ipAdress;
	}
}
