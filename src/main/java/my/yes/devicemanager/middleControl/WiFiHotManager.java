/*
 * Sends power-off, restart and factory-restore requests to the device and reports each outcome as
 * a broadcast. Each Send method starts its own background thread, calls the DeviceManager from
 * CommonMethods and broadcasts success or failure itself. SendPoweroffRequestDelay instead passes
 * the shared listener to ExIHuayuMiFi. The listener turns the userAgent tag of a finished or
 * failed request into a message code, and createMsg posts that code to the handler, which
 * broadcasts it or re-sends the request. FailTime is shared by all request kinds: each failure
 * raises it and each success clears it.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class WiFiHotManager {
	private Context mContext;
	private int FailTime = 0;//失败计数，达到 4 次后不再重试并广播失败
	private boolean mifiConnectFlag;
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	private int i = 0;
	private String supportSdk = "";


	private final  int SEND_RESET_REQ_FAILED = 1;
	private final  int SEND_POWEROFF_REQ_FAILED = 2;
	private final  int SEND_RECOVERY_REQ_FAILED = 3;
	private final  int SEND_RESET_REQ_SUCCESS = 4;
	private final  int SEND_POWEROFF_REQ_SUCCESS = 5;
	private final  int SEND_RECOVERY_REQ_SUCCESS = 6;
	private final  int SET_MIFI_CONNECT_SUCCESS = 7;
	private final  int SET_MIFI_CONNECT_FAILED= 8;
	
	public WiFiHotManager(Context context)
	{
		mContext = context;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds WiFiHotManager, so the
	 * object must be constructed on a thread that has a Looper, and handleMessage runs there.
	 */
	Handler handler= new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case SEND_RESET_REQ_FAILED:
				// The listener raises FailTime before posting. The first failure sets it to 1 and
				// re-sends the request; the failure that brings it to 4 broadcasts the failure
				// instead and resets the count so the next request starts from zero.
				if(FailTime < 4)
				SendResetRequest();
				else
				{
				    //重试次数用尽，发送重启命令失败
				    FailTime = 0;
				    Hojy_Intent.sendBroadcast(mContext, "set_reset_fail");
				}
				break;
			case SEND_POWEROFF_REQ_FAILED:
				if(FailTime < 4)
			     SendPoweroffRequest();
				else
				{
					FailTime = 0;
					Hojy_Intent.sendBroadcast(mContext, "set_poweroff_fail");
				}
				break;
			case SEND_RECOVERY_REQ_FAILED:
				if(FailTime < 4)
				 SendRecoveryRequest();
				else{
					FailTime = 0;
					Hojy_Intent.sendBroadcast(mContext, "set_fail");
				}
				break;
			// The success codes only broadcast, because the listener has already cleared FailTime.
			case SEND_RESET_REQ_SUCCESS:
				Hojy_Intent.sendBroadcast(mContext, "set_reset_success");
				break;
			case SEND_POWEROFF_REQ_SUCCESS:
				Hojy_Intent.sendBroadcast(mContext, "set_poweroff_success");
				break;
			case SEND_RECOVERY_REQ_SUCCESS:
				Hojy_Intent.sendBroadcast(mContext, "set_success");
				break;
			case SET_MIFI_CONNECT_SUCCESS:
				Hojy_Intent.sendBroadcast(mContext, "wan_success");
				break;
			case SET_MIFI_CONNECT_FAILED:
				Hojy_Intent.sendBroadcast(mContext, "wan_failed");
				break;
			}
		}
	};
	
	HttpRequestListener listener = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			FailTime++;
			Log.error("devtag", "请求失败，返回userAgent:" + userAgent);
			// Unrecognised tags post nothing, and the hotspot-notice tag is only logged.
			if(userAgent.equals("reset"))
				createMsg(SEND_RESET_REQ_FAILED);
			else if(userAgent.equals("poweroff"))
				createMsg( SEND_POWEROFF_REQ_FAILED);
			else if(userAgent.equals("restore_defaults"))
				createMsg(SEND_RECOVERY_REQ_FAILED);
			else if(userAgent.equals("wan"))
				createMsg(SET_MIFI_CONNECT_FAILED);
			else if(userAgent.equals("wifi_hotspot_software_notice")){
				Log.error("devtag", "fail...");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			// Any success clears the count for every request kind, not just the one that
			// succeeded.
			FailTime = 0;
			Log.debug("devtag", "请求chengong，返回userAgent:" + userAgent);
			if(userAgent.equals("reset"))
				createMsg(SEND_RESET_REQ_SUCCESS);
			else if(userAgent.equals("poweroff"))
				createMsg(SEND_POWEROFF_REQ_SUCCESS);
			else if(userAgent.equals("restore_defaults"))
				createMsg(SEND_RECOVERY_REQ_SUCCESS);
			else if(userAgent.equals("wan"))
				createMsg(SET_MIFI_CONNECT_SUCCESS);
			else if(userAgent.equals("wifi_hotspot_software_notice")){
				Log.error("devtag", "success");
			}
		}
		
	};
	
	
	public void createMsg(int what)
	{
		// obtainMessage takes the Message from the pool, and sendToTarget queues it on the
		// handler, so the broadcasts run on the handler's thread rather than the callback's
		// thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}
	
	public void SendPoweroffRequest()
	{
		// The device call and the one-second wait run off the calling thread.
		new Thread(){
			public void run()
			{
				boolean flag = false;
				// If no DeviceManager is returned, flag stays false and the failure action is
				// broadcast.
				DeviceManager dm = CommonMethods.getDeviceManager();
				if(dm != null) {
					// This passes 0; SendResetRequest passes 1 to the same method.
					flag = dm.SetDevicePower(mContext, 0);
				}
				
				try {
					// An interruption is only logged, and the result is still broadcast.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.debug("WifiHotManager", "turnoffRequest, send brodcast");
				// These broadcasts go straight out, not through the handler, so FailTime is not
				// touched.
				if(flag)
				   mContext.sendBroadcast(new Intent(GlobalVar.Action_SetPoweroffSuccess));
				else
					mContext.sendBroadcast(new Intent(GlobalVar.Action_SetPoweroffFail));
			}
		}.start();
			
		
	}
	
	
	public void SendPoweroffRequestDelay(long delay)
	{
		// The outcome comes back through the listener's requestFinished or requestFailed instead
		// of a direct broadcast.
		ExIHuayuMiFi.sendPoweroffRequest(listener, delay);
	}
	
	
	public void SendResetRequest()
	{
		
		new Thread(){
			public void run()
			{
				boolean flag = false;
				DeviceManager dm = CommonMethods.getDeviceManager();
				if(dm != null) {
					flag = dm.SetDevicePower(mContext, 1);							
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.debug("WifiHotManager", "ResetRequest, send brodcast");
				if(flag)
					mContext.sendBroadcast(new Intent(GlobalVar.Action_SetResetSuccess));
				else
					mContext.sendBroadcast(new Intent(GlobalVar.Action_SetResetFail));
			}
		}.start();			
		
	}
	
	public void SendRecoveryRequest()
	{		
		new Thread() {
			public void run() {
				boolean flag = false;
				DeviceManager dm = CommonMethods.getDeviceManager();
				if(dm != null) {
				   // Unlike power-off and reset, this path has no wait. It broadcasts the same
				   // "set_success" and "set_fail" names that the handler uses for restore results.
				   flag = dm.SetFactoryReset(mContext);
				}
				
				if(flag)
					Hojy_Intent.sendBroadcast(mContext, "set_success");
				else
					Hojy_Intent.sendBroadcast(mContext, "set_fail");
			}
		}.start();

	}

	
	
}
