/*
 * Holds one firmware upgrade record: its time and log text, as public strings.
 */
package my.yes.devicemanager.module.mifimanager;

/**
 * 固件升级信息记录记录类
 * 
 */
public class MifiUpgradeInfo {
	/** 升级时间 */
	public String upgradeTime;
	/** 升级日志 */
	public String upgradeLog;
	/**
	 * Leaves both fields null.
	 */
	public MifiUpgradeInfo(){
		
	}
	
	public MifiUpgradeInfo(String time,String log){
		this.upgradeTime = time;
		this.upgradeLog = log;
	}
}
