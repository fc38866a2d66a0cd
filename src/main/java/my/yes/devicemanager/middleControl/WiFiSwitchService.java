/*
 * Switches the phone from the network named by the stored mifissid to a known Wi-Fi network that
 * has just come into range. A timer every 10 seconds and each screen-on broadcast check the
 * auto_switch_on_off preference, that Wi-Fi is on and that the current SSID equals mifissid, then
 * start a pass on a new thread. Each pass adds newly saved configurations to the auto_switch
 * table, finds the reachable auto_switch networks and compares them with last_public_list. When
 * one is new and strong enough, it connects to the strongest candidate and posts a check of the
 * result 20 seconds later. Passes share the scan, config and list fields and take turns through
 * passLock.
 */
package my.yes.devicemanager.middleControl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.WiFiAutoSwitchDb;
import my.yes.devicemanager.data.WiFiAutoSwitchItem;
import my.yes.devicemanager.module.mifimanager.WiFiAutoSwitchRelative;
import my.yes.devicemanager.util.Hojy_Notify;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.WiFiManager;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.http.HttpSocket;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class WiFiSwitchService extends Service {

	/**
	 * Created in initTimer and cancelled in closeTimer; onCreate must call initTimer before it
	 * schedules the task.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private XmlParser xmlParser;
	private WiFiAutoSwitchDb switchDb;

	/**
	 * Rebuilt by each pass from the reachable networks whose SSID is in auto_switch, each entry
	 * holding only ssid, bssid, singnal, encryption and netid.
	 */
	List<HashMap<String, Object>> currentPublicList = new ArrayList<HashMap<String, Object>>();
	List<WiFiAutoSwitchItem> autoSwitchWifi = null;
	List<WiFiAutoSwitchItem> neverSwitchWifi = null;
	private Context mContext;
	// 是否打印log
	private boolean logFlag = false;
	/**
	 * Static, so the count survives a new instance of the service; it counts consecutive passes
	 * that found no reachable auto_switch network and is reset at 10 or when one is found.
	 */
	private static int currentComTimes = 0; // 当前可连接wifi连续比对用作过滤用的次数
	/**
	 * Counts consecutive passes in which fewer networks are reachable than last_public_list holds;
	 * at 10 the table is rewritten and the count restarts.
	 */
	private static int compareTimes = 0; // 数据库连续比对次数
	/**
	 * Scan and configuration lists from the most recent pass; the delayed result check reads
	 * wifiConfig when it runs, so it sees whatever a later pass stored there.
	 */
	List<ScanResult> scanResult;
	List<WifiConfiguration> wifiConfig;
	HashMap<String, Object> strongwifi;
	/**
	 * Built during service construction, so the delayed result check posted through it runs on the
	 * main thread.
	 */
	private Handler handler = new Handler();
	/** Held for a whole scan pass, so passes from the timer and from screen-on run one at a time. */
	private final ReentrantLock passLock = new ReentrantLock();

	@Override
	public void onCreate() {

		super.onCreate();
		xmlParser = XmlFactory.getDefaultParser();
		mContext = this;
		initTimer();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
		// Delay 0 and period 10000 ms: the first pass check runs at once, then every 10 seconds.
		mTimer.schedule(mTimerTask, 0, 10000);
	}

	/**
	 * Builds the check that runs 20 seconds after a successful connect call, reporting a failed
	 * switch through the switchNotify preference and a notification.
	 */
	private Runnable refreshWiFiResult(final HashMap<String, Object> connWifi,
			final WiFiManager oWifiManager) {
		return new Runnable() {

			@Override
			public void run() {
				WifiManager wifimanager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifimanager.getConnectionInfo();
				if (wifiinfo != null) {
					// An empty SSID ends the check with no notification and skips the closing loop
					// over the configurations.
					if (wifiinfo.getSSID().replace("\"", "").equals("")) {
						return;
					}
					if (connWifi == null) {
						return;
					}
					// Quotes are stripped because the platform reports the SSID in quotes while
					// the candidate map holds it bare.
					if (wifiinfo.getSSID().replace("\"", "")
							.equals(connWifi.get("ssid"))) {
						ConnectivityManager connectivityManager = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = connectivityManager
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo.State stat = activeNetInfo.getState();
						// Target is the current SSID but the Wi-Fi network is not yet CONNECTED,
						// so the switch counts as failed: switchNotify goes back to "0" and the
						// target network is disabled.
						if (NetworkInfo.State.CONNECTED != stat) {
							printlog("switchsvc", "network is connecting");
							SharedPreferencesTool.writeStrConfig(
									"switchNotify", "0", mContext);
							// An empty netid skips the disable call, which would otherwise throw
							// in parseInt.
							String netId = connWifi.get("netid").toString();
							if (!netId.equals("")) {
								oWifiManager
										.disabaleNetwork(Integer.parseInt(netId));
							}
							Hojy_Notify
									.showNotifyToNet(
											mContext.getResources()
													.getString(
															R.string.notification),
											mContext.getResources().getString(
													R.string.notify_pre)
													+ connWifi.get("ssid")
													+ mContext
															.getResources()
															.getString(
																	R.string.notify_after),
											1);
						} else {
							printlog("switchsvc", "network has connected");
						}
					} else {
						// Still on another network after 20 seconds, so the switch is reported as
						// failed in the same way, without disabling anything.
						SharedPreferencesTool.writeStrConfig("switchNotify",
								"0", mContext);

						Hojy_Notify.showNotifyToNet(
								mContext.getResources().getString(
										R.string.notification),
								mContext.getResources().getString(
										R.string.notify_pre)
										+ connWifi.get("ssid")
										+ mContext.getResources().getString(
												R.string.notify_after), 1);
					}
				} else {
					// No connection info at all is treated as a failed switch too.
					printlog("switchsvc", "network is disconnect");
					SharedPreferencesTool.writeStrConfig("switchNotify", "0",
							mContext);

					Hojy_Notify.showNotifyToNet(
							mContext.getResources().getString(
									R.string.notification),
							mContext.getResources().getString(
									R.string.notify_pre)
									+ connWifi.get("ssid")
									+ mContext.getResources().getString(
											R.string.notify_after), 1);

				}
				// Reached unless an earlier return ended the check; calls connectConfiguration for
				// each index of the latest configuration list.
				for (int i = 0; i < wifiConfig.size(); i++) {
					oWifiManager.connectConfiguration(i, false);
					printlog("switchsvc", "netid = " + wifiConfig.get(i).networkId
							+ "status = " + wifiConfig.get(i).status);
				}

			}
		};
	}

	/**
	 * The task opens the database itself, so switchDb is set before fristTimeInit and wifiProcess
	 * use it.
	 */
	private void initTimer() {
		this.mTimer = new Timer();
		this.mTimerTask = new TimerTask() {
			@Override
			public void run() {
				WiFiManager manager = new WiFiManager(mContext);
				switchDb = WiFiAutoSwitchDb.openWiFiAutoSiwtchDb();
				fristTimeInit(manager);
				// With the switch off, the last_public_list snapshot is cleared so that switching
				// back on treats every reachable network as new.
				if (SharedPreferencesTool.readStrConfig("auto_switch_on_off",
						mContext).equals("1")) {
					try {
						if (manager.getWifiStatus()) {
							String mifissid = SharedPreferencesTool
									.readStrConfig("mifissid", mContext);
							String currentssid = manager.getSSID();
							// Passes run only while the phone is on the network named by mifissid.
							if (currentssid.equals(mifissid)) {
								wifiProcess(manager);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 关闭开关的时候清空lastpublicdb
					switchDb.delAllData("last_public_list");
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		closeTimer();
	}

	/**
	 * Cancels both the timer and its task and drops the references; each check guards against a
	 * second call.
	 */
	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	/**
	 * Each pass runs on its own thread and holds passLock while it works, so passes from the
	 * timer and from screen-on do not overlap.
	 */
	private synchronized void wifiProcess(final WiFiManager oWifiManager) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// lock() blocks, so a pass that arrives while another runs waits for it and then
				// runs, rather than being skipped.
				passLock.lock();
				try {
					printlog("switchsvc", "thread start !");
					oWifiManager.startScan();
					scanResult = oWifiManager.getWifiList();
					wifiConfig = oWifiManager.getWifiConfigList();
					// 获取lastconfigwifi;跟最新的wificonfig比较，把新增的wifi自动加入到autoswitchwifidb
					List<WiFiAutoSwitchItem> lastConfigWifiDb = switchDb
							.getData("last_config_list");
					// An empty last_config_list, as on the first pass, means there is nothing to
					// compare with, so no configuration counts as new yet.
					if (lastConfigWifiDb.size() != 0) {
						List<WiFiAutoSwitchItem> newWifiList = new ArrayList<WiFiAutoSwitchItem>();
						boolean flag = false;
						for (WifiConfiguration configWifi : wifiConfig) {
							for (WiFiAutoSwitchItem lastWifi : lastConfigWifiDb) {
								if (configWifi.SSID.equals(lastWifi.ssid)) {
									flag = true;
									break;
								}
							}
							// A configuration whose quoted SSID was absent from last_config_list
							// was saved since the previous pass, so it is added to auto_switch
							// with bssid "0".
							if (!flag) {
								WiFiAutoSwitchItem wifiAutoSwitchItem = new WiFiAutoSwitchItem();
								// Stored without quotes to match the SSIDs of the
								// reachable-network maps compared against auto_switch later.
								wifiAutoSwitchItem.ssid = configWifi.SSID
										.replace("\"", "");
								wifiAutoSwitchItem.bssid = "0";
								newWifiList.add(wifiAutoSwitchItem);
							}
							flag = false;
						}
						if (newWifiList.size() != 0) {
							switchDb.addData(
									"auto_switch",
									newWifiList);
						} else {
							printlog("switchsvc", "newWifiList == null");
						}

					} else {
						printlog("switchsvc", "read lastConfigWifiList == null");
					}

					// 把最新wificonfig中的ssid写入lastconfig
					switchDb.delAllData("last_config_list");
					// last_config_list is replaced by every current SSID, kept quoted as the
					// platform gives it, since the comparison above uses the quoted form.
					List<WiFiAutoSwitchItem> configWifi = new ArrayList<WiFiAutoSwitchItem>();
					for (WifiConfiguration oWifiConfig : wifiConfig) {
						WiFiAutoSwitchItem item = new WiFiAutoSwitchItem();
						item.ssid = oWifiConfig.SSID;
						item.bssid = "0";
						configWifi.add(item);
					}
					switchDb.addData("last_config_list",
							configWifi);
					printlog("switchsvc",
							"configWifi has been saved lastconfigDb");
					// Reachable networks are worked out from the saved configurations and the scan
					// results.
					List<HashMap<String, Object>> filterAbleConnWifi = oWifiManager
							.filterAbleConnWifi(wifiConfig, scanResult);
					autoSwitchWifi = switchDb
							.getData("auto_switch");
					// An empty auto_switch table leaves nothing to connect to, so the public
					// snapshot is cleared.
					if (autoSwitchWifi.size() == 0) {
						printlog("switchsvc", "autoSwitchWifidb = null");
						switchDb.delAllData("last_public_list");
					} else {
						// 从过滤后的可连接wifi中获取自动连接wifi
						currentPublicList.clear();
						// Only reachable networks whose SSID is in auto_switch go into
						// currentPublicList.
						int times = 0;
						for (HashMap<String, Object> item : filterAbleConnWifi) {
							printlog("switchsvc", "come times = " + (times++));
							boolean flag = false;
							for (WiFiAutoSwitchItem oAutoSwitchItem : autoSwitchWifi) {
								if (item.get("ssid").equals(
										oAutoSwitchItem.ssid)) {
									flag = true;
									break;
								}
							}
							if (flag) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("ssid", item.get("ssid"));
								data.put("bssid", item.get("bssid"));
								data.put("singnal", item.get("singnal"));
								data.put("encryption", item.get("encryption"));
								data.put("netid", item.get("netid"));
								currentPublicList.add(data);
							}

						}
						// 连续10次没有获取到可连接wifi，则清空数据库
						if (currentPublicList.size() == 0) {
							// Ten consecutive passes with no reachable auto_switch network clear
							// the snapshot, so a network that returns later is treated as new.
							currentComTimes++;
							if (currentComTimes == 10) {
								switchDb.delAllData("last_public_list");
								currentComTimes = 0;
							}
						} else {
							currentComTimes = 0;
							// difference holds the reachable auto_switch networks whose SSID is
							// not in last_public_list, i.e. those that appeared since the snapshot
							// was taken.
							List<HashMap<String, Object>> difference = new ArrayList<HashMap<String, Object>>();
							List<WiFiAutoSwitchItem> dbData = switchDb
									.getData("last_public_list");
							boolean inDb = false;
							for (HashMap<String, Object> item : currentPublicList) {
								for (WiFiAutoSwitchItem dbItem : dbData) {
									if (item.get("ssid").equals(dbItem.ssid)) {
										inDb = true;
										break;
									}
								}
								if (!inDb) {
									HashMap<String, Object> data = new HashMap<String, Object>();
									data.put("ssid", item.get("ssid"));
									data.put("singnal", item.get("singnal"));
									data.put("encryption",
											item.get("encryption"));
									data.put("bssid", item.get("bssid"));
									data.put("netid", item.get("netid"));

									difference.add(data);
								}
								inDb = false;
							}

							// 当前列表少于数据库记录时，连续10次后才刷新数据库

							if (currentPublicList.size() < dbData.size()) {
								// With fewer networks reachable than stored, the snapshot is kept
								// for up to 10 passes so a network that briefly drops out is not
								// later seen as new; example: stored 3, reachable 2 for ten
								// passes, then rewritten with the 2.
								compareTimes++;
								if (compareTimes == 10) {
									compareTimes = 0;
									switchDb.delAllData("last_public_list");
									List<WiFiAutoSwitchItem> lastPublicData = new ArrayList<WiFiAutoSwitchItem>();
									for (HashMap<String, Object> oHashMap : currentPublicList) {
										WiFiAutoSwitchItem item = new WiFiAutoSwitchItem();
										item.ssid = oHashMap.get("ssid")
												.toString();
										item.encryption = oHashMap.get(
												"encryption").toString();
										lastPublicData.add(item);
									}
									switchDb.addData(
											"last_public_list",
											lastPublicData);
								}
							} else {
								// With as many or more networks reachable, the snapshot is
								// rewritten at once with ssid and encryption of each entry.
								compareTimes = 0;
								switchDb.delAllData(
										"last_public_list");
								
								List<WiFiAutoSwitchItem> lastPublicData = new ArrayList<WiFiAutoSwitchItem>();
								for (HashMap<String, Object> oHashMap : currentPublicList) {
									WiFiAutoSwitchItem item = new WiFiAutoSwitchItem();
									item.ssid = oHashMap.get("ssid")
											.toString();
									item.encryption = oHashMap.get(
											"encryption").toString();
									lastPublicData.add(item);
								}
								switchDb.addData(
										"last_public_list",
										lastPublicData);
							}
							// 有新增的自动连接wifi存在就进入连接流程
							if (difference.size() != 0) {
								// Candidates must first pass the signal filter; the network
								// actually chosen is the strongest in currentPublicList, not only
								// in difference.
								List<HashMap<String, Object>> oWiFiList = getSpecifySignalLevelWifi(difference);
								if (oWiFiList.size() != 0) {
									HashMap<String, Object> oStrongestWifi = new HashMap<String, Object>();
									if (oWifiManager != null) {
										// Null when every entry is the current network or has a
										// signal of magnitude 100 or more, in which case nothing
										// is connected.
										oStrongestWifi = getStrongestWifi(
												oWifiManager,
												currentPublicList);
										if (oStrongestWifi != null) {
											String netId = oStrongestWifi.get(
													"netid").toString();
											// An empty netid skips the connect call, which would
											// otherwise throw in parseInt.
											if (!netId.equals("")) {
												if (oWifiManager
														.connNetWork(Integer
																.parseInt(netId))) {
													// switchNotify is set to "1" before the delayed
													// check, which sets it back to "0" if the switch did
													// not succeed.
													SharedPreferencesTool
															.writeStrConfig(
																	"switchNotify",
																	"1",
																	mContext);

													if (handler == null) {
														handler = new Handler();
													}
													// The check gets the chosen map and this pass's
													// manager and runs 20000 ms later on the handler's
													// thread.
													handler.postDelayed(refreshWiFiResult(oStrongestWifi, oWifiManager), 20000);
												}
											}
										}
									}
								} else {
									// When no new network is strong enough, the snapshot is
									// cleared, so the same networks count as new again on the next
									// pass.
									switchDb.delAllData("last_public_list");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					passLock.unlock();
				}
			}
		}).start();
	}

	// 可连接wifi和永不自动连接wifi比较
	Boolean isInNeverSwitchDb(List<WiFiAutoSwitchItem> dbData,
			HashMap<String, Object> filterAbleConnWifi) {
		// Returns true at the first SSID match; an empty list returns false.
		for (WiFiAutoSwitchItem oWifiAutoSwitchItem : dbData) {
			if (oWifiAutoSwitchItem.ssid.equals(filterAbleConnWifi.get("ssid"))) {
				return true;
			}
		}
		return false;
	}

	// 可连接wifi和自动连接wifi比较
	Boolean isInAutoSwitchDb(List<WiFiAutoSwitchItem> dbData,
			HashMap<String, Object> filterAbleConnWifi) {
		// Same SSID test as isInNeverSwitchDb, applied to the auto_switch list.
		for (WiFiAutoSwitchItem oWifiAutoSwitchItem : dbData) {
			if (oWifiAutoSwitchItem.ssid.equals(filterAbleConnWifi.get("ssid"))) {
				return true;
			}
		}
		return false;
	}

	// 获取信号最强的wifi（排除当前连接的wifi）
	HashMap<String, Object> getStrongestWifi(WiFiManager oWiFiManager,
			List<HashMap<String, Object>> publicData) {
		HashMap<String, Object> strongestData = null;
		// Signals are compared by magnitude, where smaller is stronger; starting at 100 means only
		// magnitudes below 100 qualify. Example: -45 and -60 give 45 and 60, so the -45 entry
		// wins.
		int strongestSignal = 100;
		for (HashMap<String, Object> oHashMap : publicData) {
			String ssid = oHashMap.get("ssid").toString();
			// The SSID of the current connection is skipped, so the result is always a different
			// network or null.
			String currentssid = oWiFiManager.getSSID().replace("\"", "");
			if (ssid.equals(currentssid)) {
				continue;
			}
			// singnal must parse as an integer; a non-numeric value throws and ends the pass
			// through its catch.
			int currentSignal = Math.abs(Integer.parseInt(oHashMap.get(
					"singnal").toString()));
			if (currentSignal < strongestSignal) {
				strongestSignal = currentSignal;
				strongestData = oHashMap;
			}
		}
		return strongestData;
	}

	List<HashMap<String, Object>> getSpecifySignalLevelWifi(
			List<HashMap<String, Object>> filterAbleConnWifi) {
		List<HashMap<String, Object>> oTempWiFiList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> oHashMap : filterAbleConnWifi) {
			int currentSignal = Math.abs(Integer.parseInt(oHashMap
					.get("singnal").toString()));
			// Keeps entries with a magnitude of 70 or less: -70 is kept, -71 dropped; kept entries
			// are copied into new maps with the same five keys.
			if (currentSignal <= 70) {
				HashMap<String, Object> oTemp = new HashMap<String, Object>();
				oTemp.put("ssid", oHashMap.get("ssid"));
				oTemp.put("encryption", oHashMap.get("encryption"));
				oTemp.put("singnal", oHashMap.get("singnal"));
				oTemp.put("bssid", oHashMap.get("bssid"));
				oTemp.put("netid", oHashMap.get("netid"));
				oTempWiFiList.add(oTemp);
			}
		}
		return oTempWiFiList;
	}

	public void sendCloseAPRequest(String wifiList) {
		// Posts the given list inside a wifilist element with tag closeApcmd, which the listener
		// below uses to recognise the reply.
		HttpSocket.httpPost("http://192.168.1.1/xml_action.cgi?method=set&module=duster&file=auto_switch_ap_list",
						"closeApcmd",
						"<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n" +
						"<RGW><wifilist>" + wifiList + "</wifilist></RGW>",
						Listener, 0);
	}

	private HttpRequestListener Listener = new HttpRequestListener() {
		@Override
		public void requestFinished(HttpResponse response, String tag) {
			EntityAdapter adapter = new EntityAdapter(response.getEntity());
			if (tag.equals("closeApcmd")) {
				// A wifilist value of "0" in the reply sets switchNotify to "1"; any other value
				// leaves it unchanged.
				String wifilist = xmlParser.getString(adapter.toString(), "wifilist");
				if (wifilist.equals("0")) {
					SharedPreferencesTool.writeStrConfig("switchNotify", "1",
							mContext);
				}
			}
		}

		@Override
		public void requestFailed(HttpResponse response, String tag) {
			EntityAdapter adapter = new EntityAdapter(response.getEntity());
			if (tag.equals("closeApcmd")) {
				// A failed request resets switchNotify to "0".
				SharedPreferencesTool.writeStrConfig("switchNotify", "0",
						WiFiSwitchService.this);
				adapter.toString();
			}
		}
	};

	// 开关第一次打开的时候，把当前连接的wifilist中的ssid自动加入autoswitchwifi
	public void fristTimeInit(WiFiManager oWiFiManager) {
		// Runs only while the stored on/off value reads -1 and Wi-Fi is on; after seeding
		// auto_switch it saves the value 1.
		if (WiFiAutoSwitchRelative.getAutoSwitchOnOffValue(this) == -1) {
			if (oWiFiManager.getWifiStatus()) {
				oWiFiManager.startScan();
				String currentssid = SharedPreferencesTool.readStrConfig(
						"mifissid", this);
				List<WifiConfiguration> configs = oWiFiManager
						.getWifiConfigList();
				List<ScanResult> scanResultList = oWiFiManager.getWifiList();
				List<HashMap<String, Object>> currentconnconfigandscan = oWiFiManager
						.getConfigcationwifi(configs, scanResultList,
								currentssid);
				List<WiFiAutoSwitchItem> currentinstestdata = new ArrayList<WiFiAutoSwitchItem>();
				// Each network returned for the current mifissid becomes an auto_switch item with
				// its ssid and encryption.
				for (int i = 0; i < currentconnconfigandscan.size(); i++) {
					WiFiAutoSwitchItem item = new WiFiAutoSwitchItem();
					item.ssid = currentconnconfigandscan.get(i).get("ssid")
							.toString();
					item.encryption = currentconnconfigandscan.get(i)
							.get("encryption").toString();
					// A missing bssid is stored as "0", the same placeholder the pass uses for
					// newly saved configurations.
					if (currentconnconfigandscan.get(i).get("bssid") != null) {
						item.bssid = currentconnconfigandscan.get(i)
								.get("bssid").toString();
					} else {
						item.bssid = "0";
					}
					currentinstestdata.add(item);
				}
				switchDb.addData("auto_switch",
						currentinstestdata);
				WiFiAutoSwitchRelative.saveAutoSwitchOnOff(1, this);
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-on runs the same gated pass as the timer, so a switch can happen without
			// waiting for the next tick.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.error("switchsvc", "isScreenOn = true");
				WiFiManager manager = new WiFiManager(context);
				if (SharedPreferencesTool.readStrConfig("auto_switch_on_off",
						mContext).equals("1")) {
					try {
						if (manager.getWifiStatus()) {
							String mifissid = SharedPreferencesTool
									.readStrConfig("mifissid", mContext);
							String currentssid = manager.getSSID();
							if (currentssid.equals(mifissid)) {
								wifiProcess(manager);
							}

						}
					} catch (Exception e) {
						printlog("switchsvc", "onReceive error!");
					}
				} else { // 关闭开关的时候清空lastpublicdb
					// switchDb is set by the timer task, so this relies on the task having run at
					// least once before.
					switchDb.delAllData("last_public_list");
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen-off only logs.
				Log.error("switchsvc", "isScreenOn = false");

			}
		}
	};

	// 日志打印

	private void printlog(String flag, String mesg) {
		// logFlag starts false, so printlog writes nothing unless that field is changed.
		if (logFlag) {
			Log.error(flag, mesg);
		}

	}
}
