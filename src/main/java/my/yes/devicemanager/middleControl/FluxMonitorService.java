/*
 * Background service that watches screen state and per-app data use, and pushes a control status
 * tagged with the device's Wi-Fi IP through FlowControlManager. onCreate builds and schedules a
 * repeating timer task and registers a receiver for screen on and off. On each timer tick the
 * service records whether Wi-Fi is connected and, while the screen is on, sends the IP with "1".
 * When the screen goes off it sends "0" only if the stored fluxModelStatus is "1". A createMsg(1)
 * call makes the handler merge fresh usage statistics into the stored table. It then raises a
 * system alert for each app over the GlobalVar limit; rooted devices also get an option to
 * force-stop that app through su.
 */
package my.yes.devicemanager.middleControl;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.FluxDb;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.StatisticsItem;
import my.yes.devicemanager.util.CheckPhoneNet;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.PackageHelper;
import my.yes.devicemanager.util.ProcessInfo;
import my.yes.devicemanager.util.ProcessInfoProvider;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * Setup happens in onCreate and teardown in onDestroy; onBind returns null, so the service can
 * only be started, not bound.
 */
@SuppressLint("ShowToast") public class FluxMonitorService extends Service {

	private static final int kSystemRootStateUnknow = -1;
	private static final int kSystemRootStateDisable = 0;
	private static final int kSystemRootStateEnable = 1;
	/**
	 * Static cache for isRootSystem: it stays unknown until the first probe, then holds enable or
	 * disable for the life of the process.
	 */
	private static int systemRootState = kSystemRootStateUnknow;
	private int number;
	private ProcessInfoProvider provider;
	private List<ProcessInfo> userProcessInfos;
	private List<ProcessInfo> systemProcessInfos;
	private boolean showUserApp;
	private Context mContext;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Written by the screen receiver on the main thread and read by the timer thread on each tick.
	 */
	private boolean isSreenOn = true;
	private String list[] = null;
	/**
	 * Only one alert is kept at a time; showing a new one cancels the previous dialog first.
	 */
	Hojy_CustomDialog warningDialog;
	long precurruntTraffic = 0;
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("4gapp","开始服务");
	}

	@Override
	public void onCreate() {
		super.onCreate(); 
		Log.e("4gapp","创建服务");
		mContext = this;
		// Must run before schedule below, because it is what creates mTimer and mTimerTask.
		initTimer();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
		mTimer.schedule(mTimerTask, GlobalVar.TimerDelay, GlobalVar.TimerPeriod);
	}
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the service; dialogs are therefore built and shown on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				FluxDb fluxDatabase=FluxDb.openFluxDb();
				List<StatisticsItem> itemlistfrom = fluxDatabase.getStatisticsTableDataNotZero();
				final List<StatisticsItem> newlist = PackageHelper.getSysStatisticsInfoNotZero(mContext);
				// The apps to check are computed from the new statistics and the stored rows
				// before itemlistfrom is replaced by the merged result on the next line; swapping
				// the two lines would compare against the merged data.
				List<StatisticsItem> itemlistto = PackageHelper.policyFlux(newlist, itemlistfrom);
				itemlistfrom = PackageHelper.calcUsedFlux(newlist, itemlistfrom);
				// The table is rewritten only if clearing it succeeded; on failure the old rows
				// stay and the merged list is dropped.
				if (fluxDatabase.delStatisticsTableAllData()) {
					Log.i("111", "删除库表数据成功");

					fluxDatabase.addStatisticsTableData(itemlistfrom);
				} else {
					Log.i("111", "删除库表数据失败");
				}
				if (itemlistto.size() >= 0) {
					for (int i = 0; i < itemlistto.size(); i++) {
						final StatisticsItem item = itemlistto.get(i);
						// mifiFluxUsed is divided by 1048576 for the message, so it is in bytes,
						// and integer division truncates; for example 52428800 shows as 50MB and
						// 1572864 as 1MB.
						if(item.mifiFluxUsed >= GlobalVar.comonDateValue){
							//根据上次提示时间判断是否需要再次提示
							String spTime = SharedPreferencesTool.readStrConfig(item.appName, mContext);
							// Prompt times are stored under the app name as 14-digit local-time
							// strings in this pattern, the same format that currentTime produces.
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							long diff = 0L;
							try {
								Date spTime2 = simpleDateFormat.parse(spTime);
								String nowTime = currentTime();
								Date now = simpleDateFormat.parse(nowTime);
								// The difference is in seconds; if either parse fails it stays 0,
								// which does not pass the two-hour test by itself.
								diff=(now.getTime()-spTime2.getTime())/1000;
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Two hours is 7200 seconds; for example, a last prompt three hours
							// ago gives 10800, so the alert is shown again. An empty stored value
							// also shows it.
							if(diff>60*60*2 || spTime.equals("") || spTime == null){//大于2小时，再次提醒
								if(warningDialog!=null){
									warningDialog.cancel();
									warningDialog = null;
								}
								// Rooted devices get three buttons, including force-stop; others
								// get only continue and open.
								if(isRootSystem()){
									warningDialog = new Hojy_CustomDialog.Builder(FluxMonitorService.this).setTitle(R.string.warning)
											.setMessage("检测到"+item.appName+"在MIFI模式下短时间内使用超过了"+
													(item.mifiFluxUsed/1048576L)+"MB").setNegativeButton("继续使用",new DialogInterface.OnClickListener() {
														//点击继续使用，关闭弹出框，同时修改sp记录最新的提示时间
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Only this button records the prompt time, so the
															// two-hour quiet period starts only after
															// "continue"; the other buttons leave the old time
															// in place and the alert can come back on the next
															// check.
															SharedPreferencesTool.writeStrConfig(item.appName, currentTime(), mContext);
														}
													}).setPositiveButton("关闭该应用", new DialogInterface.OnClickListener() {
														// 确定按钮的点击事件
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// forceStopAPK blocks until the su shell exits, so
															// it runs on its own thread to keep the click
															// handler's thread free.
															Thread thread = new Thread(new Runnable() {
																@Override
																public void run() {
																	forceStopAPK(item.packageName);
																}
															});
															thread.start();
														}
													}).setNeutralButton("查看该应用", new DialogInterface.OnClickListener() {
														//点击查看，进入应用
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Thread thread = new Thread(new Runnable() {
																@Override
																public void run() {
																	startAnotherApp(item.packageName);
																}

															});
															thread.start();
														}
													}).create();    
								}else{
									warningDialog = new Hojy_CustomDialog.Builder(FluxMonitorService.this).setTitle(R.string.warning)
											.setMessage("检测到"+item.appName+"在MIFI模式下短时间内使用超过了"+
													(item.mifiFluxUsed/1048576L)+"MB").setNegativeButton("继续使用",new DialogInterface.OnClickListener() {
														//点击继续使用，关闭弹出框，同时修改sp记录最新的提示时间
														@Override
														public void onClick(DialogInterface dialog, int which) {
															SharedPreferencesTool.writeStrConfig(item.appName, currentTime(), mContext);
														}
													}).setPositiveButton("进入应用查看", new DialogInterface.OnClickListener() {
														//点击查看，进入应用
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Thread thread = new Thread(new Runnable() {
																@Override
																public void run() {
																	startAnotherApp(item.packageName);
																}

															});
															thread.start();
														}
													}).create();    
								}
								// 为warningDialog的类型设置
								warningDialog.setCancelable(false);
								// A system-alert window type lets the dialog appear from a service
								// that has no activity window of its own.
								warningDialog.getWindow().setType(
										WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								warningDialog.show();
							}
						}
					}
				}
			}
		}
	};
	/**
	 * 创建handler消息
	 * @param what
	 */
	public void createMsg(int what) {
		// The message comes from the handler's pool already aimed at it; sendToTarget queues it,
		// and only what == 1 does any work.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}
	/**
	 * Root后强制关闭APK
	 * @param packageName
	 */
	private void forceStopAPK(String packageName) {
		Process sh = null;
		try {
			// The command and an exit are written to the su shell's input; waitFor below blocks the
			// calling thread until that shell ends.
			sh = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(sh.getOutputStream());

			// Each command ends with a newline so the shell runs it, and "exit" ends the shell so
			// that waitFor can return.
			os.writeBytes("am force-stop " + packageName + "\n");
			os.writeBytes("exit\n");
			os.flush();

		} catch (IOException e) {
			e.printStackTrace();
			// Returning here skips waitFor when exec or the write failed; if exec failed, sh is
			// still null.
			return;
		}
		try {
			sh.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取当前时间
	 * @return
	 */
	private String currentTime(){
		// A fresh formatter is built on every call, so no SimpleDateFormat instance is shared
		// between the handler and click threads.
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyyMMddHHmmss");       
		return sDateFormat.format(new   java.util.Date());
	}

	//开启广播接收注册
	private FlowControlManager flowControlmanager;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.e("4gapp","收到了！！！！！");
			flowControlmanager = new FlowControlManager(mContext);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ip = intToIp(wifiInfo.getIpAddress());

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {// 开屏
				Log.e("4gapp","亮屏了！！！！！");
				isSreenOn = true;
				GlobalVar.currentScreenStatuse = true;
				SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "1", mContext);
				// Screen on always sends "1", the same status the timer keeps sending while the
				// screen stays on.
				ip = ip + "\t" + "1";
				Log.e("4gapp","关闭锁屏省流量模式");
				flowControlmanager.searchFlowControllerStatus(0,ip);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {// 锁屏
				Log.e("4gapp","灭屏了！！！！！");
				isSreenOn = false;
				GlobalVar.currentScreenStatuse = false;
				SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "0", mContext);
				String fluxModelStatus = SharedPreferencesTool.readStrConfig("fluxModelStatus", mContext);
				// Screen off sends "0" only when the stored mode is "1"; any other value sends
				// "1".
				if(fluxModelStatus.equals("1")){//要开启锁屏省流量模式
					ip = ip + "\t" + "0";
					Log.e("4gapp","设置锁屏省流量模式");
					flowControlmanager.searchFlowControllerStatus(0,ip);
				}else{
					ip = ip + "\t" + "1";
					Log.e("4gapp","取消设置锁屏省流量模式");
					flowControlmanager.searchFlowControllerStatus(0,ip);
				}
			} 
		}
	};
	//开启定时器
	private void initTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				//首先判断是否在wifi状态
				if (CheckPhoneNet.isNetworkConnected(FluxMonitorService.this) && CheckPhoneNet.isWifiConnected(FluxMonitorService.this)) {
					GlobalVar.isWiFiNetSave = true;
				}else{
					GlobalVar.isWiFiNetSave = false;
				}
				// Runs on the timer thread; while the screen is on, the "1" status is sent again
				// on every period.
				if (isSreenOn) {
					flowControlmanager = new FlowControlManager(mContext);
					WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String ip = intToIp(wifiInfo.getIpAddress());
					ip = ip + "\t" + "1";
					Log.e("4gapp","10秒轮询设置当前状态为不受控制状态");
					flowControlmanager.searchFlowControllerStatus(0,ip);
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops any further ticks after the service is destroyed.
		closeTimer();
		Log.e("4gapp","销毁服务");
	}

	//关闭定时器
	private void closeTimer(){
		// The null checks and resets make a second call do nothing.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * int转IP地址
	 * @param addr
	 * @return
	 */
	private String intToIp(int addr) {
		// The low byte comes first; for example 0x0100A8C0 gives 192.168.0.1.
		return  (addr & 0xFF) + "." +  ((addr >> 8) & 0xFF) + "." +  ((addr >> 16) & 0xFF) + "." +   (addr >> 24 & 0xFF);
	}

	/**
	 * Kills background processes from either the user or the system list, chosen by showUserApp,
	 * and adds up their memory sizes for the log. The killed entries are then removed from their
	 * lists in a second pass. That pass is separate because removing items inside the for-each
	 * loops would throw ConcurrentModificationException.
	 */
	public void oneKeyClear(String mBSSID1){

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int count = 0;
		long savememory = 0;
		List<ProcessInfo> lista = new ArrayList<ProcessInfo>();
		if (this.showUserApp) {
			for (ProcessInfo info : userProcessInfos) {
				count++;
				savememory += info.getMemsize();
				// killBackgroundProcesses needs the kill-background-processes permission and ends
				// only processes that are in the background.
				am.killBackgroundProcesses(info.getPackname());
				lista.add(info);
				Log.d("leileilei", "杀死了" + count + "个进程"
						+ ",释放了" + Formatter.formatFileSize(this, savememory)+"内存");
			}
		} else {
			for (ProcessInfo info : systemProcessInfos) {
				count++;
				savememory += info.getMemsize();
				am.killBackgroundProcesses(info.getPackname());
				lista.add(info);
				Log.d("leileilei", "杀死了" + count + "个进程"
						+ ",释放了" + Formatter.formatFileSize(this, savememory)+"内存");
			}
		}

		for (ProcessInfo info : lista) {
			if (info.isUserprocess()) {
				if (userProcessInfos.contains(info)) {
					userProcessInfos.remove(info);
				}
			} else {
				if (systemProcessInfos.contains(info)) {
					systemProcessInfos.remove(info);
				}
			}
		}
		Log.d("leileilei", "杀死了" + count + "个进程"
				+ ",释放了" + Formatter.formatFileSize(this, savememory)+"内存");

	}

	/**
	 * Reports root as the presence of a file named su in one of five system directories. The
	 * result is cached in systemRootState, so the file system is checked only on the first call.
	 * An exception while checking counts as not rooted.
	 */
	public static boolean isRootSystem() {
		if (systemRootState == kSystemRootStateEnable) {
			return true;
		} else if (systemRootState == kSystemRootStateDisable) {
			return false;
		}
		File f = null;
		final String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				f = new File(kSuSearchPaths[i] + "su");
				if (f != null && f.exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		} catch (Exception e) {
		}
		systemRootState = kSystemRootStateDisable;
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	private void startAnotherApp(String packageName){
		// 通过包名获取该应用的启动Intent
		PackageManager packageManager = mContext.getPackageManager();
		// Returns null for a package with no launchable activity; such a package is not opened.
		Intent localIntent = packageManager.getLaunchIntentForPackage(packageName);

		if (localIntent != null)
			mContext.startActivity(localIntent);
	}
}
