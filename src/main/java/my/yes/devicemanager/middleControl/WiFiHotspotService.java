/*
 * Runs in the background to poll a portable hotspot device over HTTP and copy its status, battery
 * and SMS data into local storage. On creation it either schedules the polling timer at once (when
 * GlobalVar.restartService is set) or runs a startup chain through firstListener: a battery
 * request, then a status request, and only a successful status reply schedules the timer. While
 * the screen is on, each timer tick sends battery and status requests, plus a page-1 SMS request
 * on every third tick, all answered by the shared `listener`. Replies are parsed with the XML
 * parser and written to shared preferences, the static `listItem` client list, GlobalVar fields
 * and the SQLite message table, and broadcasts tell screens to refresh. Battery replies can start
 * a low-battery notification on a worker thread.
 */
package my.yes.devicemanager.middleControl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.ShotMsg;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.module.mifimanager.MiFiInfoManage;
import my.yes.devicemanager.util.CheckPhoneNet;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.ShotMsgParser;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlObject;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class WiFiHotspotService extends Service {
	// 用于处理网络请求的定时器
	private Timer mTimer = null;
	/**
	 * Created once in initTimer. A java.util.TimerTask can be scheduled only once, and a second
	 * schedule call throws IllegalStateException, which the catch around the schedule call in
	 * firstListener absorbs.
	 */
	private TimerTask mTimerTask = null;
	/**
	 * Set in onCreate and used for broadcasts, preferences and resources; it is null until then.
	 */
	private Context mContext;

    /**
     * Handles replies from the periodic polling. It is built by initListener, and each timer tick
     * sends nothing while it is still null.
     */
    private HttpRequestListener listener = null;
	private XmlParser xmlParser  = XmlFactory.getDefaultParser();


	/**
	 * Shared by firstListener and listener, and reset to 0 by any successful reply. In the startup
	 * chain, failures 0, 1 and 2 each trigger a retry and the failure seen at 3 gives up, so a
	 * request gets at most four attempts.
	 */
	private int FailIndex         = 0;  //定时查询状态失败次数	
	/**
	 * Written by the receiver on the main thread and read by the timer thread to skip polling
	 * while the screen is off.
	 */
	private boolean isSreenOn     = true;

	/**
	 * When set, the next successful SMS reply is thrown away and the flag is cleared.
	 */
	public  static boolean smsDelete       = false;  //删除短信时，置true，不再去查询短信
	
	/**
	 * Counts timer ticks that polled. An SMS request goes out on ticks 0, 3, 6 and so on, and the
	 * counter returns to 0 once it passes 1000.
	 */
	private int isSendSms 		  = 0;
	/**
	 * Counts consecutive failed SMS replies. It is cleared by handleMessageGetSuccess and by the
	 * fourth failure in a row.
	 */
	private int smsFailTime       = 0;
	/**
	 * Holds 1 only while insertMessages runs in handleMessageGetSuccess, and 0 at all other times.
	 */
	private static int isInsertSms       = 0;
	/**
	 * Gathers parsed messages across reply pages until they are written to the database or
	 * discarded. Because it is static, it outlives a single service instance.
	 */
	private static List<ShotMsg> insertMsgs = new ArrayList<ShotMsg>();;  //从MiFi获得的全部短信
	/**
	 * Request body for the first SMS page. Later pages are built in handleMessageGetSuccess with
	 * the same shape and a different page_number.
	 */
	private String smsPage1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
				"<RGW>\n" +
				"<message><page_number>1</page_number>\n" +
				"</message>\n" +
				"</RGW>";
	
    /**
     * SMS page being requested. It is reset to 1 each time the gathered messages are written or
     * discarded.
     */
    private int pageNum        = 1;
    private int totalNum       = 0;
    private String ConnType$  = "";
    
    private static String statusString  = "";

    //WiFi热点当前登陆用户
    public static List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

    private int testTimes = 0;

	
	// 接收锁屏广播，应用程序进入后台
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the screen on and off actions change state here. The auto-switch actions that
			// onCreate also registers fall through with no effect.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isSreenOn = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isSreenOn = false;
			}			
		}
	};

	// 首次请求：先电池，再状态，成功后启动定时器
	private HttpRequestListener firstListener = new HttpRequestListener() {
		// A success moves the startup chain forward: a battery reply leads to the status request,
		// and a status reply ends the chain by scheduling the polling timer.
		@Override
		public void requestFinished(HttpResponse response, String type) {
			GlobalVar.isMiFi = true;
			// Clears the retry count so the next request in the chain starts with a full set of
			// retries.
			FailIndex = 0;
			EntityAdapter adapter = new EntityAdapter(response.getEntity());

			if (type.equals("status1")) {
				Log.debug("WiFiHotspotService", "status1 request success");
				String status1Xml = adapter.toString();
				// An empty body skips saving, but the refresh broadcasts and the timer start still
				// happen.
				if (!status1Xml.equals(""))
					SaveStatus1Data(status1Xml);
				Hojy_Intent.sendBroadcast(mContext, "update_home");
				Hojy_Intent.sendBroadcast(mContext, "update_hotinfo");
				GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_TRUE;
				sendMsgToLoadingActivity();
				try {
					// This is the only place on the first-start path that schedules the task: it
					// waits TimerDelay, then repeats every TimerPeriod.
					mTimer.schedule(mTimerTask, GlobalVar.TimerDelay, GlobalVar.TimerPeriod);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type.equals("battery_charge")) {
				Log.debug("WiFiHotspotService", "battery request success");
				String batteryXml = adapter.toString();
				if (!batteryXml.equals(""))
					SaveBatteryData(batteryXml);
				// The status request is sent only after the battery reply has been handled, which
				// keeps the two requests in order.
				ExIHuayuMiFi.sendStatus1Request(firstListener);
			}
		}
		@Override
		public void requestFailed(HttpResponse response, String type) {
			if (type.equals("status1")) {
				// Example: failures seen with FailIndex at 0, 1 and 2 each re-send the request and
				// increment it, and the next failure, seen at 3, stops the chain. On that path the
				// timer is never scheduled.
				if (FailIndex >= 3) {
					Log.debug("WiFiHotspotService", "status1 request, end");
					// Marks loading as failed and resets the counter so that a later startup chain
					// gets a full set of retries.
					GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_FALSE;
					sendMsgToLoadingActivity();
					FailIndex = 0;
				} else {
					Log.debug("WiFiHotspotService", "status1 request fail " + FailIndex);
					ExIHuayuMiFi.sendStatus1Request(firstListener, 500);
					FailIndex += 1;
				}
			} else if (type.equals("battery_charge")) {
				if (FailIndex >= 3) {
					Log.debug("WiFiHotspotService", "battery request fail, end");
					GlobalVar.loadingSwitch = GlobalVar.LOAD_SWITCH_FALSE;
					sendMsgToLoadingActivity();
					FailIndex = 0;
				} else {
					Log.debug("WiFiHotspotService", "battery request fail " + FailIndex);
					ExIHuayuMiFi.sendBatteryRequest(firstListener, 500);
					FailIndex += 1;
				}
			}
		}
	};

	public void onCreate() {
		super.onCreate();
		
		// Stopped first, so that any notification service from an earlier run does not keep
		// running alongside this one.
		Hojy_Intent.stopService(this, LowBatteryNotifyService.class);
		
		mContext = this;   // 自身的引用
		// The listener and the timer must exist before the schedule call below, because the first
		// tick uses both of them.
		initListener();
		initTimer();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(GlobalVar.Action_wifi_auto_switch_on);
        filter.addAction(GlobalVar.Action_wifi_auto_switch_off);
		// The highest priority puts this receiver ahead of lower-priority receivers for ordered
		// broadcasts with these actions.
		filter.setPriority(Integer.MAX_VALUE);
		// Unregistered in onDestroy, which also nulls the field so that the receiver is not
		// unregistered twice.
		registerReceiver(receiver, filter);
		
		//如果服务是重启的，不需要读取具体配置
		if(GlobalVar.restartService)
			mTimer.schedule(mTimerTask, 0, GlobalVar.TimerPeriod);  //开始启动请求
		else
			firstRequest();

	}
	
	public void onDestroy() {
		super.onDestroy();

		// Cancels the timer and the task so that no tick runs against the destroyed service.
		closeTimer();
		Log.debug("fuck", "closeTimer is commit ");
		if(receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * The intent is ignored. On a sticky restart it may be null, which is harmless here.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;  //在由系统终止后，系统创建并启动了该服务
	}
	
	/**
	 * Returning null means clients cannot bind; the service is used only through start and stop.
	 */
	public IBinder onBind(Intent arg0) {		
		return null;
	}
	
	private void sendMsgToLoadingActivity() {
        Message msg = new Message();

	}
	
	/**
	 * The battery request is the first step of the chain that firstListener continues.
	 */
	private void firstRequest() {
		ExIHuayuMiFi.sendBatteryRequest(firstListener);
	}
	
	/**
	 * Only builds the timer and the task. Scheduling happens in onCreate or in firstListener.
	 */
	private void initTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				// Any exception is swallowed. An uncaught exception in a TimerTask would end the
				// Timer thread and stop all later ticks.
				try {
					//检查WiFi网络连接
					if(CheckPhoneNet.isNetworkConnected(WiFiHotspotService.this) && 
							CheckPhoneNet.isWifiConnected(WiFiHotspotService.this))
						GlobalVar.isWiFiNetSave = true;
					else
						GlobalVar.isWiFiNetSave = false;



					//只有屏幕点亮时才请求状态
					if (isSreenOn) {
						// Nothing is sent until initListener has run.
						if (listener != null) {

							ExIHuayuMiFi.sendBatteryRequest(listener);
							
							ExIHuayuMiFi.sendStatus1Request(listener, 1500);
							
							//定时查询消息
							if ((isSendSms % 3) == 0) 
								ExIHuayuMiFi.sendSmsRequest(listener, smsPage1, 4000);
							// Counted only on ticks that sent requests, so screen-off periods do
							// not advance the three-tick SMS cycle.
							isSendSms += 1;
							if (isSendSms > 1000)  //只是防溢出归零
								isSendSms = 0;
						}
					}
				}
				catch (Exception e) {
				}
			}
		};
	}
	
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
	
	private void initListener() {
		// Unlike firstListener, status replies broadcast a refresh only when SaveStatus1Data
		// accepted the data. This listener also handles SMS replies and schedules nothing.
		listener = new HttpRequestListener() {
			@Override
			public void requestFinished(HttpResponse response, String type) {
				GlobalVar.isMiFi = true;
				FailIndex = 0;
				// Stays false when the body is empty, so no refresh broadcast is sent.
				boolean receivedUpdatedData = false;
				EntityAdapter adapter = new EntityAdapter(response.getEntity());

				if (type.equals("status1")) {
					String status1Xml = adapter.toString();
					if (!status1Xml.equals("")) {
						receivedUpdatedData = SaveStatus1Data(status1Xml);
					}
					if(receivedUpdatedData) {
						Hojy_Intent.sendBroadcast(mContext, "update_home");
						Hojy_Intent.sendBroadcast(mContext, "update_hotinfo");
					}
				} 
				if (type.equals("battery_charge")) {
					String batteryXml = adapter.toString();
					if (!batteryXml.equals(""))
						SaveBatteryData(batteryXml);
				}
				// SMS replies are read straight from the entity stream, not through EntityAdapter,
				// and then passed to handleMessageGetSuccess.
				if (type.equals("message")) {
					String xmlString  = "";
					StringBuffer sb = new StringBuffer();
		        	InputStream is = null;
					try {
						is = response.getEntity().getContent();
			        	// Lines are joined with '\n'. If reading fails, the reply is dropped.
			        	BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));  
						String data = null; 
						while((data = br.readLine()) != null){
			                sb.append(data); 
			                sb.append('\n');
			            }
						xmlString = sb.toString();
					} catch (Exception e) {
						return;
					} finally {
						// Runs even on the early return, so the stream is closed on every path.
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
							}
						}
					}  
					handleMessageGetSuccess(xmlString);
				}				
			}
			@Override
			public void requestFailed(HttpResponse response, String type) {
				if (type.equals("status1")) {
					// Failed status polls are not retried. The counter cycles 0, 1, 2, 3 and back
					// to 0, and the next timer tick simply sends the request again.
					if (FailIndex >= 3) {  // 防止进入程序时重复提示
						FailIndex = 0;
					} else {
						FailIndex += 1;
					}		
				} 
				if (type.equals("message")) {
					// Failures seen with the count at 0, 1 and 2 call handleMessageGetFail. The
					// fourth resets the count and pageNum, so the next SMS poll starts at page 1.
					if(smsFailTime < 3) {
						handleMessageGetFail();
						smsFailTime++;
					} else {
						smsFailTime = 0;
						pageNum     = 1;
					}
				}
			}
		};
	} //InitListener    

	
	
	/**
	 * Returns false and writes nothing if error_flag is "1" or the traffic check fails. It also
	 * returns false, after rebuilding listItem, if the client list holds no non-USB entry.
	 * Otherwise it stores every field and returns true.
	 */
	private boolean SaveStatus1Data(String status1Xml) {
		String errorFlag = xmlParser.getString(status1Xml, "error_flag");
		if ( errorFlag.equals("1"))
            return false;
		String WanStatisticTotaltemp = xmlParser.getString(status1Xml, "WanStatistics/tx_byte_all");
		String WanStatisticnowtemp = xmlParser.getString(status1Xml, "WanStatistics/tx_byte");
		// Example: tx_byte_all "0" with tx_byte "512" is rejected, and an empty tx_byte_all is
		// rejected too.
		if (WanStatisticTotaltemp.equals("")||(WanStatisticTotaltemp.equals("0")&&!WanStatisticnowtemp.equals("0")))
            return  false;
		List<XmlObject> devices = xmlParser.parseString(status1Xml, "Item");
		//WiFi热点当前登陆用户
		listItem.clear();
		String name,mac,device_time,ip;
		if(devices!=null){
            int Data_Number=0;
            for(int i=0; i<devices.size(); ++i) {
                String content = devices.get(i).getXml();
                name = "";
                mac = "";
                ip = "";
                device_time = "";
                // A missing field makes parseString(...).get(0) throw. The fields read before it
                // keep their values, the rest stay empty, the row is still added, and it is not
                // counted.
                try{
                    name = xmlParser.parseString(content, "name").get(0).getValue();
                    device_time=xmlParser.parseString(content, "conn_time").get(0).getValue();
                    mac=xmlParser.parseString(content, "mac").get(0).getValue();
                    ip = xmlParser.parseString(content, "ip_address").get(0).getValue();
                    //检查是否是USB连接
                    String connType = xmlParser.parseString(content, "conn_type").get(0).getValue();
                    // USB entries are left out of both listItem and the count.
                    if(connType.equals("USB"))
                        continue;
                    Data_Number++;
                }
                catch(Exception e) {
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", name);
                map.put("time", MiFiInfoManage.timeFormat(device_time));
                map.put("mac", mac);
                map.put("ip",ip);
                listItem.add(map);
            }
            //更新全部的有线无线设备数目
			if(Data_Number>0){
				SharedPreferencesTool.writeStrConfig("RGW/device_management/known_devices_list/mac", String.valueOf(Data_Number), mContext);
			}else{
				return false;
			}
        }else{
			// When parseString returns null for Item, a single placeholder row is shown instead of
			// an empty list.
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("name", "none");
			map1.put("time", "none");
			map1.put("mac", "00:00:00:00:00:00");
			map1.put("ip", "0.0.0.0 ");
			listItem.add(map1);
		}
		//版本号
		SharedPreferencesTool.writeStrConfig("version_num", xmlParser.getString(status1Xml, "version_num"), mContext);
		//WANS状态
		String wan_link_status = xmlParser.getString(status1Xml, "wan_link_status");
		// Fields checked for empty text, such as this one, keep their previous stored value when
		// the tag is blank. The unchecked writes overwrite with whatever getString returns.
		if (!wan_link_status.equals("")) {
			SharedPreferencesTool.writeStrConfig("wan_link_status", wan_link_status, mContext);
		}
		SharedPreferencesTool.writeStrConfig("ConnType", xmlParser.getString(status1Xml, "ConnType"), mContext);
		//MiFi的运营商
		String ISP_name = xmlParser.getString(status1Xml, "ISP_name");
		if (!ISP_name.equals("")) {
			SharedPreferencesTool.writeStrConfig("ISP_name", ISP_name, mContext);
		}
		SharedPreferencesTool.writeStrConfig("sys_submode", xmlParser.getString(status1Xml, "sys_submode"), mContext);
		//信号值
		String rssi = xmlParser.getString(status1Xml, "rssi");
		if (!rssi.equals("")) {
			SharedPreferencesTool.writeStrConfig("rssi", rssi, mContext);
		}
		SharedPreferencesTool.writeStrConfig("WanStatistics/rx_byte_all", xmlParser.getString(status1Xml, "WanStatistics/rx_byte_all"), mContext);
		SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all", xmlParser.getString(status1Xml, "WanStatistics/tx_byte_all"), mContext);
		Log.debug("zx", "status1Xml====="+status1Xml);
		SharedPreferencesTool.writeStrConfig("payment_package", xmlParser.getString(status1Xml, "payment_package"), mContext);
		SharedPreferencesTool.writeStrConfig("payment_day", xmlParser.getString(status1Xml, "payment_day"), mContext);
		Log.debug("WifiHotspotserv", "writeStrConfig: "+xmlParser.getString(status1Xml, "sim_status"));
		SharedPreferencesTool.writeStrConfig("sim_status", xmlParser.getString(status1Xml, "sim_status"), mContext);
		SharedPreferencesTool.writeStrConfig("pin_status", xmlParser.getString(status1Xml, "pin_status"), mContext);
		SharedPreferencesTool.writeStrConfig("pin_attempts", xmlParser.getString(status1Xml, "pin_attempts"), mContext);
		SharedPreferencesTool.writeStrConfig("puk_attempts", xmlParser.getString(status1Xml, "puk_attempts"), mContext);
		
		List<XmlObject> macs = xmlParser.parseString(status1Xml, "mac");
		
		// Stores the first matching element's value, or an empty string when that value is null or
		// empty.
		if (macs!=null) {
			String macValue = macs.get(0).getValue();
			if (macValue!=null && macValue.length()>0) {
				SharedPreferencesTool.writeStrConfig("mac", macValue, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("mac", "", mContext);
			}
		}
		List<XmlObject> ips = xmlParser.parseString(status1Xml, "ip");
		if (ips!=null) {
			String ipValue = ips.get(0).getValue();
			if (ipValue!=null && ipValue.length()>0) {
				SharedPreferencesTool.writeStrConfig("ip", ipValue, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("ip", "", mContext);
			}
		}
		List<XmlObject> masks = xmlParser.parseString(status1Xml, "mask");
		if (masks!=null) {
			String maskValue = masks.get(0).getValue();
			if (maskValue!=null && maskValue.length()>0) {
				SharedPreferencesTool.writeStrConfig("mask", maskValue, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("mask", "", mContext);
			}
		}
		SharedPreferencesTool.writeStrConfig("gateway", xmlParser.getString(status1Xml, "gateway"), mContext);
		SharedPreferencesTool.writeStrConfig("dns1", xmlParser.getString(status1Xml, "dns1"), mContext);
		SharedPreferencesTool.writeStrConfig("dns2", xmlParser.getString(status1Xml, "dns2"), mContext);
		SharedPreferencesTool.writeStrConfig("wlan_security/ssid", xmlParser.getString(status1Xml, "wlan_security/ssid"), mContext);
		//版本号
		SharedPreferencesTool.writeStrConfig("version_num", xmlParser.getString(status1Xml, "version_num"), mContext);
		
		SharedPreferencesTool.writeStrConfig("device_name", xmlParser.getString(status1Xml, "device_name"), mContext);
		SharedPreferencesTool.writeStrConfig("hardware_version", xmlParser.getString(status1Xml, "hardware_version"), mContext);
		SharedPreferencesTool.writeStrConfig("phone_num", xmlParser.getString(status1Xml, "phone_num"), mContext);

		String temp = xmlParser.getString(status1Xml, "IMEI");
		// The global IMEI is changed only by a non-empty value, so a blank tag keeps the previous
		// one.
		if (!temp.equals("")) {
			GlobalVar.imei = temp;
		} else {
			Log.debug("yuc", "yuc: xml get empty imei");
		}
		String temp_version = xmlParser.getString(status1Xml, "version_num");
		if (!temp_version.equals("")) {
			GlobalVar.swVersion = temp_version;
		} else {
			Log.debug("yuc", "yuc: xml get empty swVersion");
		}

		return true;
	}
	
	private boolean SaveBatteryData(String batteryXml) {
        String errorFlag = xmlParser.getString(batteryXml, "error_flag");
		if (errorFlag.equals("1"))
		    return false;

        // The default of 255 is above the threshold of 20, so a missing or unparsable capacity
        // never triggers the low-battery notice.
        int batteryInt = 255;
        String batteryStr = xmlParser.getString(batteryXml, "capacity");
		if (batteryStr!=null && !batteryStr.equals("")) {
			try{
				batteryInt = Integer.parseInt(batteryStr);
			}catch (Exception e){
				Log.debug("alen","capacity parseInt error");
			}
		}

        // The raw text is stored even when it failed to parse as a number.
        if (batteryStr!=null && !batteryStr.equals("")) {
			SharedPreferencesTool.writeStrConfig("capacity", batteryStr, this);
        }

		String current_battery_status = xmlParser.getString(batteryXml, "charge/status");
		SharedPreferencesTool.writeStrConfig("charge/status",current_battery_status ,this);
		Log.error("xuh", "battery = "+batteryInt+"current_battery_status = "+current_battery_status);

		//低电量提醒
        if(current_battery_status!=null && !current_battery_status.equals("1") && batteryInt<=20){
			LowBatteryNotification();
			Log.error("xuh", "Low Battery Notification");
        }
		String batteryType = xmlParser.getString(batteryXml, "type");
		SharedPreferencesTool.writeStrConfig("type", batteryType, mContext);
		String standby = xmlParser.getString(batteryXml, "standby");
		SharedPreferencesTool.writeStrConfig("standby", standby, mContext);

		String phone_net = xmlParser.getString(batteryXml, "phone_net");
		SharedPreferencesTool.writeStrConfig("phone_net", phone_net, mContext);

		String pc_net = xmlParser.getString(batteryXml, "pc_net");
		SharedPreferencesTool.writeStrConfig("pc_net", pc_net, mContext);
		return true;
	}
	
	/**
	 * Merges one page of SMS data into insertMsgs. It then either rewrites the message table,
	 * discards the gathered messages, or requests the next page, whose reply comes back through
	 * listener into this method again.
	 */
	private void handleMessageGetSuccess(String xmlString) {
		Log.debug("messageNumber", "xmlString="+xmlString);
		smsFailTime = 0;
		if (smsDelete) {
			smsDelete = false;
			return;
		}

		ShotMsgParser smsParser = new ShotMsgParser();
		
		SqliteHelper SQLManager = SqliteHelper.getDefaultManager();
		// Without a database, the gathered messages are discarded and paging restarts.
		if (SQLManager == null) {
    		insertMsgs.clear();
			pageNum    = 1;
			return ;
		}
		
		pageNum    = 1;
		totalNum   = 0;
		// Any successful message reply clears the isFull flag.
		SharedPreferencesTool.writeStrConfig("isFull", "0", mContext); //只要从获得消息，取消该标识
		List<ShotMsg> message = smsParser.getMsgsFromXml(xmlString);
		int recNum = 0;
		Log.debug("messageNumber", "iSmsNum="+recNum);

		if (message.size() > 0) {
			for (int i = 0; i < message.size(); i ++ ) {
				insertMsgs.add(message.get(i));
			}
		}
		int messageNumber = 0;
		if (SQLManager != null) {
			messageNumber = SQLManager.sizeOfAllMessages();
		}
		Log.debug("messageNumber", "message="+message);
		Log.debug("messageNumber", "SQLManager.messageNumber="+messageNumber);
		Log.debug("messageNumber", "totalNumber="+totalNum);
		Log.debug("messageNumber", "insertMsgs="+insertMsgs.size());
		// True when pageNum is the last page of totalNum messages at ten per page. For example,
		// pageNum 3 with totalNum 25 gives 30 >= 25 and 30 <= 35.
		if (pageNum * 10 >= totalNum && pageNum * 10 <= (totalNum + 10)) {
			// The table is replaced only when its row count differs from the number of gathered
			// messages; otherwise only the unread count is refreshed.
			if (messageNumber != insertMsgs.size()) {
				Log.debug("messageNumber", "insertMsgs="+insertMsgs);
				SQLManager.deleteAllMessage();
				// After the delete, rows are inserted only when totalNum is nonzero; otherwise the
				// table is left empty.
				if (totalNum != 0) {
					isInsertSms = 1;
					Log.debug("messageNumber", "start insert Msgs");
					SQLManager.insertMessages(insertMsgs);
					Log.debug("messageNumber", "end insert Msgs");
					isInsertSms = 0;
				}

				// Both counts are read back from the database after the rewrite, and then screens
				// are told that the SMS data changed.
				SharedPreferencesTool.writeStrConfig("smsSize", String.valueOf(SQLManager.sizeOfAllMessages()), mContext);
				SharedPreferencesTool.writeStrConfig("unreadSmsSize", String.valueOf(SQLManager.sizeOfNotReadMessages()), mContext);
				Log.debug("messageNumber", "after insert messageNumber="+SQLManager.sizeOfAllMessages());
				Hojy_Intent.sendBroadcast(mContext, "get_sms_success");
				insertMsgs.clear();
				pageNum = 1;

			} else {
				pageNum = 1;
				insertMsgs.clear();
				SharedPreferencesTool.writeStrConfig("unreadSmsSize", String.valueOf(SQLManager.sizeOfNotReadMessages()), mContext);
				Log.debug("messageNumber", "insertMsgs.size() == total_number");
			}
		} else if (insertMsgs.size() > totalNum){
			//Error 
			Log.error("messageNumber", "insertMsgs.size() > totalNum");
			// More messages gathered than the reported total; everything is dropped and paging
			// restarts.
			pageNum = 1;
			insertMsgs.clear();
		} else {
			// When the database already holds totalNum rows, the pages are not fetched and the
			// gathered messages are dropped.
			if (totalNum == messageNumber) {
				insertMsgs.clear();
			} else {
				pageNum ++;
				String smsRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
						"<RGW>\n" +
						"<message><page_number>"+pageNum+"</page_number>\n" +
						"</message>\n" +
						"</RGW>";
				// This request is answered by listener, which calls this method again with the
				// next page.
				ExIHuayuMiFi.sendSmsRequest(listener, smsRequest, 0);
			}
		}
	}

	private void handleMessageGetFail() {	}


	public void LowBatteryNotification()
	{
		// The check runs on its own thread, and any exception, such as a non-numeric stored
		// NotifyTime, is caught and printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					int current_time = CommonMethods.GetCurrentTime();
					// The value is treated as an hour of the day. Hours 22 to 24 and 0 to 7
					// inclusive are quiet, so at 23 the method returns without notifying.
					if( (22 <= current_time && current_time <=24) || (current_time>=0 && current_time<=7))
					{
						Log.error("xuh", "current time point belong to (22-24) and (0-7)");
						return ;
					}

					String record_time = SharedPreferencesTool.readStrConfig("NotifyTime", mContext);
					if (!record_time.equals("")){
						// Hours elapsed since the last notice, wrapping past midnight. A stored 20
						// with a current 9 gives -11 + 24 = 13, which notifies. A stored 8 with a
						// current 12 gives 4, which is skipped.
						int gap = current_time-Integer.parseInt(record_time);
						if (gap < 0)
							gap += 24;
						if(gap<7)
						{
							Log.error("xuh", "The Last Time had Notified, Next Notify will start after 6 hours.");
							return ;
						}else
						{
							showNotify( mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low));
							// Saves the hour of this notice, which later calls use to measure the
							// gap.
							SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(current_time), mContext);
						}
					}else
					{
						showNotify( mContext.getResources().getString(R.string.charge_notify), mContext.getResources().getString(R.string.battery_low));
						SharedPreferencesTool.writeStrConfig("NotifyTime", String.valueOf(current_time), mContext);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 电量过低
	private void showNotify(String smsTitle, String smsContent) {
	}
}
