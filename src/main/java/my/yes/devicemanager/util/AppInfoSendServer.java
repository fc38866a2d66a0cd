package my.yes.devicemanager.util;

/**
 * Holds the record type for per-app traffic reported to the server.
 */
public class AppInfoSendServer {

	/**
	 * One app's total traffic in bytes, kept as text as it is sent.
	 */
	public static class AppFluxInfo {
		public String packageName;
		public String appName;
		public String usedFlux;

		public AppFluxInfo(String packageName, String appName, String usedFlux) {
			this.packageName = packageName;
			this.appName = appName;
			this.usedFlux = usedFlux;
		}
	}
}
