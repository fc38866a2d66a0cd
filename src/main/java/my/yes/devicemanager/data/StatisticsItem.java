/*
 * Holds one app's traffic figures (uid, package, name, several usage totals and a level) as plain
 * public fields. It can be built from values or copied field by field from another item.
 */
package my.yes.devicemanager.data;

/**
 * 流量数据的信息显示
 */
public class StatisticsItem {
	public int appUid;
	public String packageName;
	public String appName;
	public long mifiFluxUsed;
	public long sysFluxUsed;
	public long todaysMifiFluxUsed;
	public long yesterdayMifiFluxUsed;
	public int applevel;

	public StatisticsItem(int appUid, String packageName, String appName, long mifiFluxUsed, long sysFluxUsed,
			long todaysMifiFluxUsed, long yesterdayMifiFluxUsed, int applevel) {
		this.appUid = appUid;
		this.packageName = packageName;
		this.appName = appName;
		this.mifiFluxUsed = mifiFluxUsed;
		this.sysFluxUsed = sysFluxUsed;
		this.todaysMifiFluxUsed = todaysMifiFluxUsed;
		this.yesterdayMifiFluxUsed = yesterdayMifiFluxUsed;
		this.applevel = applevel;
	}

	public StatisticsItem(StatisticsItem statisticsItem) {
		// A null source leaves every field at its default: 0 for numbers and null for strings.
		if (statisticsItem == null) {
			return;
		}
		this.appUid = statisticsItem.appUid;
		this.packageName = statisticsItem.packageName;
		this.appName = statisticsItem.appName;
		this.mifiFluxUsed = statisticsItem.mifiFluxUsed;
		this.sysFluxUsed = statisticsItem.sysFluxUsed;
		this.todaysMifiFluxUsed = statisticsItem.todaysMifiFluxUsed;
		this.yesterdayMifiFluxUsed = statisticsItem.yesterdayMifiFluxUsed;
		this.applevel = statisticsItem.applevel;
	}
}
