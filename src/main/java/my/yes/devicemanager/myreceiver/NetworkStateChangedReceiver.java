/*
 * Watches connectivity changes and keeps the app's MiFi connection state in step with the phone's
 * Wi-Fi state. On connect it starts a short countdown thread. It then either rechecks an already
 * known MiFi or, if the app is in the background, schedules reconnect attempts through a Handler
 * delay and a Timer. On disconnect or suspend it clears the device flags, the blacklist and the
 * stored array config, and broadcasts a home refresh. The retry counter, timer and blacklist
 * manager are instance fields shared between onReceive and the timer thread.
 */
package my.yes.devicemanager.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.activity.DeviceSearchManager;
import my.yes.devicemanager.activity.Foreground;
import my.yes.devicemanager.data.FuncSupport;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class NetworkStateChangedReceiver extends BroadcastReceiver {
	private static String TAG = "NetworkStateChangedReceiver";
	private Context mContext;
	private Timer m_Timer = null;
	private TimerTask m_TimerTask = null;
	private int m_retry_count = 0;
	/**
	 * Upper bound on the timed reconnect attempts that follow the first attempt made directly in
	 * the Handler callback.
	 */
	private int MAX_RETRY = 3;
	private NewBlackListManager blackListManager = null;
	private static int MAX_MIFI_CHECK_TIMEOUT = 3;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		//初始化黑名单变量
		blackListManager =  NewBlackListManager.get(mContext);

		Log.debug(TAG, "action=" + action);

		// Any exception, including a missing Wi-Fi NetworkInfo, is caught below and only logged.
		// Anything not yet done for this broadcast is skipped.
		try {
			ConnectivityManager connectivity =
					(ConnectivityManager)context.getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = networkInfo.getState();

			if (NetworkInfo.State.CONNECTED == state)
				Log.debug(TAG, "State.CONNECTED");
			if (NetworkInfo.State.CONNECTING == state)
				Log.debug(TAG, "State.CONNECTING");
			if (NetworkInfo.State.DISCONNECTED == state)
				Log.debug(TAG, "State.DISCONNECTED");
			if (NetworkInfo.State.DISCONNECTING == state)
				Log.debug(TAG, "State.DISCONNECTING");
			if (NetworkInfo.State.SUSPENDED == state)
				Log.debug(TAG, "State.SUSPENDED");
			if (NetworkInfo.State.UNKNOWN == state)
				Log.debug(TAG, "State.UNKNOWN");

			if (NetworkInfo.State.CONNECTED == state) {
				// Started before the MiFi checks so the countdown runs on every connect, whichever
				// branch follows.
				setCheckMifiTimeout();
				Log.debug(TAG, "State.CONNECTED");
				GlobalVar.isWiFiNetSave = true;
				if (CommonMethods.isWifi(mContext) == true) {
					if (GlobalVar.isMiFi == true) {
						Log.debug(TAG, "NetworkStateChangeRecv, reCheckMifiConnection");
						CommonMethods.reCheckMifiConnection(mContext);
					} else if (Foreground.get().isBackground() == true) {
						// 当程序进入后台并且Wi-Fi非法的时候
						// 重连MIFI，并启动定时器

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Order matters: reconnectTimer must create m_Timer and
								// m_TimerTask before the schedule call below uses them. So the
								// first attempt comes 3 s after the connect, the next 2 s later,
								// and then one every second.
								tryReconnectWifi();
								reconnectTimer();
								// will elapse every 1 seconds
								m_Timer.schedule(m_TimerTask, 2000, 1000);
							}
						}, 3000);
					}
				}
			} else if (NetworkInfo.State.DISCONNECTED == state ||
					NetworkInfo.State.DISCONNECTING == state ||
					NetworkInfo.State.SUSPENDED == state) {
				Log.debug(TAG,
						"NetworkStateChangedReceiver: disconnect, disconnecting or suspended");
				disconnectWifi();
			} else if (NetworkInfo.State.UNKNOWN == state) {
				Log.debug(TAG, "NetworkStateChangedReceiver: UNKNOWN");
				// An unknown state counts as a disconnect only when CommonMethods also reports
				// that the phone is not on Wi-Fi.
				if (CommonMethods.isWifi(mContext) == false)
					disconnectWifi();
			}
		} catch (Exception e) {
			Log.error(TAG, "OnReceive, Exception");
		}
	}

	private void disconnectWifi() {
		Log.debug(TAG, "disconnectWifi");
		setParameterdisconnectWifi();

		// Resetting here gives the next background reconnect sequence its full set of retries.
		m_retry_count = 0;
	}

	private void setParameterdisconnectWifi() {
		Log.debug(TAG, "setParameterdisconnectWifi");
		FuncSupport.MiFi_Model = "";
		GlobalVar.isMiFi = false;
		GlobalVar.isWiFiNetSave = false;
		//清空黑名单所有的变量
		blackListManager.cleanAllList();

		//每次断开连接要清空历史连接管理器
		SharedPreferencesTool.RemoveStrArrayConfig(GlobalVar.ArrayConfig,mContext);
		Hojy_Intent.sendBroadcast(mContext, "update_home");
		// The home refresh goes through BaseReceiver's "update_home" mapping, while the
		// router-disconnect action is sent directly.
		mContext.sendBroadcast(new Intent(GlobalVar.Action_Rounter_Disconnect));
	}

	private void tryReconnectWifi() {
		// Clearing state first means the isMiFi test below cannot pass on a value left over from
		// before this attempt.
		setParameterdisconnectWifi();
		Log.debug(TAG, "NetworkStateChangeRecv, tryReconnectWifi, Create device manager");
		new DeviceSearchManager(mContext).checkMifiConnect();
		DeviceManager deviceManager = CommonMethods.getDeviceManager();
		if (deviceManager != null && GlobalVar.isMiFi == true &&
				CommonMethods.isWlanForground() == false) {
			if (deviceManager.IsHuayuDevice() == true) {
				CommonMethods.startMainActivity(mContext);
			} else {
				new DeviceSearchManager(mContext).setCommonDeviceInformation();
			}
		}

		// 清空黑名单所有的变量
		blackListManager.cleanAllList();

		Hojy_Intent.sendBroadcast(mContext, "update_home");

	}

	private void reconnectTimer() {
		Log.debug(TAG, "reconnectTimer");
		m_Timer = new Timer();
		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				if (GlobalVar.isMiFi == true) {
					m_Timer.cancel(); //Canceled the Timer
				} else {
					// The post-increment compares the old value: counts 0, 1 and 2 pass, giving
					// three timed attempts, and the fourth tick cancels the timer.
					if (m_retry_count++ < MAX_RETRY) {
						tryReconnectWifi();
					} else {
						m_Timer.cancel(); //Canceled the Timer
					}
				}
			}
		};
	}

	private void setCheckMifiTimeout() {
		// 每秒递减一次检测超时，直到 0
		new Thread() {
			private int second = MAX_MIFI_CHECK_TIMEOUT;

			@Override
			public void run() {

				// With MAX_MIFI_CHECK_TIMEOUT at 3, the values 3, 2, 1 and 0 are passed, one per
				// second. The loop ends once second drops to -1.
				do {
					CommonMethods.setCheckMifiTimeout(second--);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (second >= 0);
			}
		}.start();

	}
}
