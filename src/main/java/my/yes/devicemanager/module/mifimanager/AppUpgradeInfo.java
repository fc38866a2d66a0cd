/*
 * Plain holder that pairs an upgrade URL with its description text, both defaulting to empty
 * strings.
 */
package my.yes.devicemanager.module.mifimanager;

public class AppUpgradeInfo {

	public String url = "";
	public String upgradeInfo = "";
	
	public AppUpgradeInfo(){}
	
	public AppUpgradeInfo(String url, String upgradeInfo) {
		this.url = url;
		this.upgradeInfo = upgradeInfo;
	}
	
}
