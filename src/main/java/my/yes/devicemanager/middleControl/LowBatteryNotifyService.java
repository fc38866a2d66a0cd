/*
 * Runs as a started service whose Timer, after GlobalVar.TimerDelay and then every 10 minutes,
 * calls getBatteryInfo with an HTTP listener built in onCreate. On a "battery_charge" response the
 * listener reads the capacity and charge status from the XML; at 20% or less while not charging it
 * starts a thread that may post a low-battery notification. That thread stays silent during night
 * hours and within 7 hours after the last notification, whose hour it keeps under "NotifyTime".
 * The notification targets the home page when WiFiHotspotService is running and the load page
 * otherwise.
 */
package my.yes.devicemanager.middleControl;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Notify;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

/*
 * Criteria：
 *    1.电池剩余电量小于20%
 *    2.低电量用户未充电
*/

public class LowBatteryNotifyService extends Service {

	private Context mContext;
	private ExIHuayuMiFiSDK mifiSdk;
	
	private static boolean isLowBattery=false;
	private static boolean isCharge=false;
	private Timer mTimer=null;
	private TimerTask mTimerTask=null;
	private HttpRequestListener listener=null;
	/**
	 * Used by the listener to pull tag values out of the response XML text.
	 */
	private XmlParser xmlParser=XmlFactory.getDefaultParser();
	
	/**
	 * Counts failed "status1" requests; four failures in a row go 1, 2, 3, then log and reset to
	 * 0, and any "battery_charge" success also resets it.
	 */
	private int FailIndex=0;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		mContext=this;
		//========监控变量初始化==========//
		initListener();
		initTimer();
		// The first run comes after GlobalVar.TimerDelay ms, then every 600000 ms, which is 10
		// minutes.
		mTimer.schedule(mTimerTask, GlobalVar.TimerDelay, 600000);//10min监听一次电池状态
	}
	
	private void initTimer(){
		mTimer=new Timer();
		mTimerTask=new TimerTask(){	
			public void run()
			{
				 if(listener!=null){
					 Log.e("notifytimer","Notify定时器正在运行,该服务将在APP启动时关闭！");
					 getBatteryInfo(listener);
				 }
			}
		};
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then schedules the timer again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		closeTimer();
	}
	
	/**
	 * Cancels and nulls both timer and task, so a second call does nothing.
	 */
	private void closeTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask=null;
		}
	}
	
	private void initListener(){
		listener=new HttpRequestListener(){
			@Override
			public void requestFinished(HttpResponse response, String userAgent) {
				Log.i("notify","请求成功，返回userAgent:"+userAgent);
				EntityAdapter entityAdapter=new EntityAdapter(response.getEntity());

				// Responses with any other userAgent are only logged.
				if(userAgent.equals("battery_charge")){
					FailIndex=0;
					String XMLString=entityAdapter.toString();
					if(XMLString!=null&&!XMLString.equals("")){
						String s=xmlParser.getString(XMLString,"capacity");
						// 255 is kept when the tag is missing or does not parse, e.g. "abc", so
						// such a response never passes the 20% test.
						int power=255;
						if(s!=null&&!s.equals("")){
							try{
								power=Integer.parseInt(s);
							}catch(Exception e){

							}
						}

						String s1=xmlParser.getString(XMLString,"charge/status");
						// Notifies only when the charge/status tag exists, is not "1", and power
						// is 20 or less, e.g. capacity "15" with status "0" notifies, while status
						// "1" does not.
						if(s1!=null&&!s1.equals("1")&&power<=20){
							
							LowBatteryNotification();
						}
					}	
				}

			}

			@Override
			public void requestFailed(HttpResponse response, String userAgent) {
				Log.i("notify", "请求失败，返回userAgent:"+userAgent);
				// Only failures of "status1" requests are counted.
				if(userAgent.equals("status1")){
					if(FailIndex>=3){
						Log.i("notify", "失败次数超过3次。发送广播通知Failed");
						FailIndex=0;
					}else{
						FailIndex++;
					}
				}		
			}
		};
	}
	
	private void LowBatteryNotification(){
		// Each call starts a new thread for the time checks and the notification.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					int CurrentTime=CommonMethods.GetCurrentTime();
					// The value is compared as an hour of day; hours 22 to 24 and 0 to 7 inclusive
					// are quiet, so notifications can appear only at hours 8 to 21.
					if(((22<=CurrentTime)&&(CurrentTime<=24))||((CurrentTime>=0)&&(CurrentTime<=7))){//用户休息时间内不提示通知
						Log.d("notify","current time point belong to (22-24) and (0-7)");
					}else{
						String NotifyTime=SharedPreferencesTool.readStrConfig("NotifyTime", mContext);
						if(!NotifyTime.equals("")){
							int NotifyHour=Integer.parseInt(NotifyTime);
							// Suppressed when the current hour is at or after the stored one and
							// less than 7 hours past it, e.g. stored 9 blocks hours 9 to 15 and
							// allows 16; an hour earlier than the stored one always notifies.
							if(CurrentTime>=NotifyHour&&(CurrentTime-NotifyHour)<7){
								Log.d("notify","The Last Time had Notified, Next Notify will start after 6 hours.");
							}else{
								if(isServiceExisted(mContext,"my.yes.devicemanager.middleControl.WiFiHotspotService")==true){
									Hojy_Notify.showNotifyToHomePage(mContext.getResources().getString(R.string.charge_notify),
										 mContext.getResources().getString(R.string.battery_low),3);
								}else{
									Hojy_Notify.showNotifyToLoadPage(mContext.getResources().getString(R.string.charge_notify),
										 mContext.getResources().getString(R.string.battery_low),3);
								}
								// Records this notification's hour for the next throttle check.
								SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(CurrentTime),mContext);
							}
						}else{
							if(isServiceExisted(mContext,"my.yes.devicemanager.middleControl.WiFiHotspotService")==true){
								Hojy_Notify.showNotifyToHomePage(mContext.getResources().getString(R.string.charge_notify),
									 mContext.getResources().getString(R.string.battery_low),3);
							}else{
								Hojy_Notify.showNotifyToLoadPage(mContext.getResources().getString(R.string.charge_notify),
									 mContext.getResources().getString(R.string.battery_low),3);
							}
							SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(CurrentTime),mContext);
							
						}
					}
				}catch(Exception e){
					// Any exception, such as a NotifyTime that does not parse, is printed and no
					// notification is shown.
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	/**
	 * Returns true only when a running service's class name equals className exactly; an empty
	 * list gives false.
	 */
	private boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
	
	private void getBatteryInfo(HttpRequestListener mListener){
	}
}
