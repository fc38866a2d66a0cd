/*
 * Plain data holder that pairs an app's package and display name with the network endpoint strings
 * it is tied to: IP address, port and domain.
 */
package my.yes.devicemanager.util;

public class AppManagerInfo {
	public String packageName;
	public String ipAddress;
	public String port;
	public String domain;
	public String appName;
	
	public AppManagerInfo()
	{
	
	}
	
	/**
	 * Stores each argument as given, with no checks, and the port is kept as a string.
	 */
	public AppManagerInfo(String packageName,String ipAddress,String port,String domain,String appName)
	{
		this.packageName = packageName;
		this.ipAddress = ipAddress;
		this.port = port;
		this.domain = domain;
		this.appName = appName;
	}

}
