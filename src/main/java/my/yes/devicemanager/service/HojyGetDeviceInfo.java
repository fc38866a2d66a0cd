/*
 * Runs as a background service that polls a MiFi router every ten seconds and caches what it
 * reports for the rest of the app. A Timer task first checks the connected network with
 * IsYesMifiMAC. It then sends battery, status and SMS requests through ExIHuayuMiFi, and one
 * HttpRequestListener handles every reply, choosing by request name. Status and battery XML are
 * copied into SharedPreferences keys, GlobalVar fields and the static listItem list, while SMS
 * pages are gathered in the static insertMsgs list until a full set is stored in SqliteHelper. A
 * screen receiver and a run counter thin out polling while the screen is off or the app is in the
 * background, and Hojy_Intent broadcasts tell other components when new data is saved.
 */
package my.yes.devicemanager.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.Macro_Support;
import my.yes.devicemanager.data.ShotMsg;
import my.yes.devicemanager.data.SqliteHelper;
import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.module.mifimanager.FlowRelative;
import my.yes.devicemanager.module.mifimanager.MiFiInfoManage;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.JudgeIsNormalVersion;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.ShotMsgParser;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlObject;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class HojyGetDeviceInfo extends Service {

	private String TAG = HojyGetDeviceInfo.class.getSimpleName();
	/**
	 * Result of the last network check; requests are sent only while it is true.
	 */
	private boolean isHojyMiFi = false;
	/**
	 * A preference key, not an SSID: onStartCommand stores the current SSID under the key
	 * "WiFiName".
	 */
	private String WiFiName = "WiFiName";
	private String currentWiFiName = "";
	/**
	 * Connected-client rows, rebuilt by SaveStatus1Data for each accepted status reply. It is
	 * public and static so other classes read it directly; each map holds name, time, mac and ip.
	 */
	public static List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	private Timer mTimer;
	private TimerTask mTask;
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	/**
	 * Set to 1 only while insertMessages runs in handleMessageGetSuccess, then set back to 0.
	 */
	private static int isInsertSms = 0;
	public static boolean smsDelete = false; // true: skip the next SMS response once
	/**
	 * Starts true, so polling runs before any screen broadcast arrives.
	 */
	private boolean isSreenOn = true;
	private HttpRequestListener listener = null;
	/**
	 * The service itself is the Context used for preferences, broadcasts and system services.
	 */
	private Context mContext = this;
	/**
	 * Request body for the first SMS page; later pages use the same shape, built in
	 * handleMessageGetSuccess with a larger page_number.
	 */
	private String smsPage1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<RGW>\n<message><page_number>1</page_number>\n</message>\n</RGW>";
	/**
	 * Messages gathered across page replies. It is static, so it outlives one service instance,
	 * and it is cleared after each store, reset or failed request.
	 */
	private static List<ShotMsg> insertMsgs = new ArrayList<ShotMsg>();
	/**
	 * Counts ticks that passed the gate; SMS page 1 is requested when the count is a multiple of
	 * 3, and the count wraps to 0 once it passes 1000.
	 */
	private int isSendSms = 0;
	/**
	 * Only reset to 0, when an SMS reply arrives.
	 */
	private int smsFailTime = 0;
	/**
	 * 1-based page of the SMS list being fetched; reset to 1 whenever a paging run ends or fails.
	 */
	private int pageNum = 1;
	/**
	 * Total message count that the paging test and isNeedUpdateSms compare against; zero makes
	 * isNeedUpdateSms report no update.
	 */
	private int totalNum = 0;
	/**
	 * Counts timer ticks spent in the background; it drives isNeedReqFromCalcRunTimes and the
	 * screen-off request rule.
	 */
	private int runTimes = 0; 
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(Integer.MAX_VALUE);
		// The receiver only flips isSreenOn; it is unregistered in onDestroy.
		registerReceiver(receiver, filter);
		
		// The listener must exist before the first tick, since the task sends nothing while it is
		// null.
		initListener();
		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {
				Log.d(TAG, "------------------------------------------------------------------");
				try {
					// A skipped tick sends nothing and leaves the GlobalVar flags untouched.
					if(!isNeedReqFromCalcRunTimes())
						return;

					// Re-checked on every tick, so a move to another Wi-Fi network changes the
					// flags and stops requests on the next run.
					isHojyMiFi = IsYesMifiMAC.IsYesLTEMAC(HojyGetDeviceInfo.this);
					currentWiFiName = IsYesMifiMAC.getWiFiSSID(HojyGetDeviceInfo.this);
					if (isHojyMiFi) {
						GlobalVar.isMiFi = true;
						GlobalVar.isWiFiNetSave = true;
						
						// With the screen off, requests go out only on the tick that leaves
						// runTimes at 1, the first background tick after a reset. In the
						// foreground runTimes stays 0, so a dark screen stops polling there.
						if((isSreenOn || runTimes == 1) && listener!=null){
							ExIHuayuMiFi.sendBatteryRequest(listener); 

							ExIHuayuMiFi.sendStatus1Request(listener, 1500);

							// Example: counts 0, 3 and 6 each send a page 1 request, so SMS is
							// polled about every 30 seconds when no tick is skipped.
							if(isSendSms%3==0){
								ExIHuayuMiFi.sendSmsRequest(listener, smsPage1, 4000);
							}
							isSendSms++;
							if(isSendSms>1000)isSendSms=0;
						}
					} else  {
						// Off the expected network, the flags are cleared and a "failed" broadcast
						// goes out on each tick until the check passes again.
						GlobalVar.isMiFi = false;
						GlobalVar.isWiFiNetSave = false;
						Hojy_Intent.sendBroadcast(mContext, "failed");

					}
				} catch (Exception e) {
				}
			}
		};
		// First run after one second, then every ten seconds on the Timer's own thread, not the
		// main thread.
		mTimer.schedule(mTask, 1000, 10 * 1000);
	}
	
	/**
	 * Returns whether this tick may poll. In the foreground it resets the counter and returns
	 * true. In the background the first tick returns true and sets runTimes to 1, the next 59
	 * ticks return false while it climbs to 60, and the tick at 60 resets it to 0 and returns
	 * true. That makes two polls, then 59 idle ticks, about ten minutes at the ten-second period.
	 */
	private boolean isNeedReqFromCalcRunTimes(){
		if(!CommonMethods.isTopActivity(mContext, CommonMethods.getAppPkgName(mContext))){
			Log.d(TAG,"app is in background runTimes="+runTimes);
			if(runTimes==0){
				runTimes++;
			}else if(runTimes<60){
				runTimes++;
				return false;
			}else{
				runTimes=0;
			}
		}else{
			runTimes=0;
		}
		return true;
	}

	private void initListener(){
		// One callback for every request type. urlName picks the handler, and names other than
		// status1, battery_charge and message are ignored.
		listener = new HttpRequestListener() {
			
			@Override
			public void requestFinished(HttpResponse response, String urlName) {
				EntityAdapter adapter = new EntityAdapter(response.getEntity());
				
				if(urlName.equals("status1") ){
					String response1 = adapter.toString();
					
					boolean success = false;
					// An empty body counts as failure. Only a status that SaveStatus1Data accepts
					// triggers the two update broadcasts and the flow check in onReciveEnd.
					if(!response1.equals("")){
						success =SaveStatus1Data(response1);
					}
					if(success){
						Hojy_Intent.sendBroadcast(mContext,"update_home");
						Hojy_Intent.sendBroadcast(mContext,"update_hotinfo");
						
						onReciveEnd();
					}
				}
				if(urlName.equals("battery_charge")){
					String response2 = adapter.toString();
					if(!response2.equals("")){
						SaveBatteryData(response2);
						
					}
				}
				
				// The message body is read straight from the entity stream as UTF-8, line by line,
				// with each line followed by a newline.
				if(urlName.equals("message")){
					String xmlString = "";
					BufferedReader br = null;
					try{
						StringBuffer sb = new StringBuffer();  
						InputStream is = response.getEntity().getContent();  
						br = new BufferedReader(new InputStreamReader(is, "utf-8"));  
						String temp = null;  
						while (null != (temp = br.readLine())) {  
							sb.append(temp);  
							sb.append('\n');  
						}  
						xmlString = sb.toString();  
					}catch (Exception e) {
					}finally{
						if(br!=null){
							try{
								br.close();
							}catch (Exception e) {
							}
						}
					}
						
					// Runs even if reading failed; handleMessageGetSuccess then receives an empty
					// string.
					handleMessageGetSuccess(xmlString);
				}
			}

			@Override
			public void requestFailed(HttpResponse response, String urlName) {
				// A failed SMS page ends the whole paging run and drops the pages already
				// gathered, so the next page 1 request starts clean.
				if(urlName.equals("message")){
						pageNum=1;
						insertMsgs.clear();
				}
				
			}

		};
	}

	/**
	 * Handles one SMS page: appends its messages to insertMsgs, then stores the gathered set, asks
	 * for the next page, or drops the set when no update is needed.
	 */
	private void handleMessageGetSuccess(String xmlString){
		Log.d("messageNumber","xmlString="+xmlString);
		smsFailTime=0;
		// The flag is cleared here, so only the first reply after it is set is discarded, and its
		// messages are not added to insertMsgs.
		if(smsDelete){
			smsDelete = false;
			return;
		}
		ShotMsgParser mShotMsgPar = new ShotMsgParser();
		SqliteHelper SQLManager = SqliteHelper.getDefaultManager();

		String unreadSmsNum = "";
		// Without a database nothing can be compared or stored, so the paging run is reset.
		if(SQLManager==null){
			insertMsgs.clear();
			pageNum=1;
			return;
		}
		pageNum=1;
		totalNum=0;
		SharedPreferencesTool.writeStrConfig("isFull", "0", mContext);

		Log.d("messageNumber","unReadSmsNum="+unreadSmsNum);
		
		// Every parsed message is appended, so insertMsgs grows across pages until it is cleared.
		List<ShotMsg> message = mShotMsgPar.getMsgsFromXml(xmlString);
		int iSmsNum = 0;
		Log.d("messageNumber","iSmsNum="+iSmsNum);
		if (message.size() > 0) {
			for (int i = 0; i < message.size(); i++) {
				insertMsgs.add(message.get(i));
			}
				
		}
		int messageNumber;
		if(SQLManager!=null){
			// Local message count, passed to isNeedUpdateSms to compare with totalNum.
			messageNumber = SQLManager.sizeOfAllMessages();
		}else{
			messageNumber=0;
		}
		

		Log.d("messageNumber","message="+message);
		Log.d("messageNumber","SQLManager.messageNumber="+messageNumber);
		Log.d("messageNumber","totalNumber="+totalNum);
		Log.d("messageNumber","insertMsgs="+insertMsgs.size());
		
		// No update is needed, so the gathered messages are dropped.
		if(!isNeedUpdateSms(unreadSmsNum, SQLManager, messageNumber)){
			pageNum=1;
			insertMsgs.clear();
		}else if(pageNum*10>=totalNum && pageNum*10<=totalNum+10){
			Log.d("messageNumber","insertMsgs="+insertMsgs);
			
			// The local table is replaced, not merged. Insertion is skipped when totalNum is 0,
			// which leaves the table empty.
			SQLManager.deleteAllMessage();
			
			if(totalNum!=0){
			isInsertSms = 1;
			Log.d("messageNumber","start insert Msgs");
			SQLManager.insertMessages(insertMsgs);
			Log.d("messageNumber","end insert Msgs");
			isInsertSms = 0;
			}
			
			// Counts are re-read from the database after the insert, then get_sms_success tells
			// listeners to reload.
			SharedPreferencesTool.writeStrConfig("smsSize", String.valueOf(SQLManager.sizeOfAllMessages()),mContext);
			SharedPreferencesTool.writeStrConfig("unreadSmsSize", String.valueOf(SQLManager.sizeOfNotReadMessages()),mContext);
			Log.d("messageNumber","after insert messageNumber="+SQLManager.sizeOfAllMessages());
			Hojy_Intent.sendBroadcast(mContext, "get_sms_success");

			insertMsgs.clear();
			pageNum=1;
		}else{
			pageNum++;
			// Same body as smsPage1 with the new page number; it is sent with 0 instead of the
			// 4000 the timer uses.
			String pageXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<RGW>\n<message><page_number>"+pageNum+"</page_number>\n</message>\n</RGW>";
			ExIHuayuMiFi.sendSmsRequest(listener, pageXml, 0);
		}
		
	}
	
	
	/**
	 * Decides whether the router's list differs from the local one. Counts are compared first;
	 * with equal counts, page 1 compares the newest message field by field, and otherwise unread
	 * counts decide.
	 */
	private boolean isNeedUpdateSms(String unreadSmsNum,SqliteHelper SQLManager,int messageNumberLocal){
		boolean result = false;
		// A totalNum of 0 leaves nothing to compare, so the result stays false.
		if(totalNum!=0){
			// Example: the router reports 12 and the database holds 10, so an update is needed. A
			// local count of 0 with a nonzero total also forces one.
			if(totalNum!=messageNumberLocal || messageNumberLocal==0){
				result=true;
			}else{
				if(pageNum==1){
					// At least one gathered message is required here. Index 0 of each list is
					// taken as the newest, and any differing field counts as a change.
					ShotMsg latestSms = insertMsgs.get(0);
					List<ShotMsg> msgList = SQLManager.getAllMsgs();
					if(msgList.size()==0){
						result = true;
						Log.d("messageNumber","result="+result);
						return true;
					}
					ShotMsg localLatestSms = msgList.get(0);
					Log.d("messageNumber","latestSms index="+latestSms.index+" status="+latestSms.status+" fromNumber="+latestSms.fromNumber+" dateTime="+latestSms.dateTime+" content="+latestSms.content);
					Log.d("messageNumber","localLatestSms index="+localLatestSms.index+" status="+localLatestSms.status+" fromNumber="+localLatestSms.fromNumber+" dateTime="+localLatestSms.dateTime+" content="+localLatestSms.content);
					if(!(latestSms.index.equals(localLatestSms.index) && latestSms.status.equals(localLatestSms.status) && latestSms.fromNumber.equals(localLatestSms.fromNumber) && latestSms.dateTime.equals(localLatestSms.dateTime) && latestSms.content.equals(localLatestSms.content))){
						result = true;
						Log.d("messageNumber","result="+result);
						return true;
					}
				}
				// A non-empty unreadSmsNum is compared as text with the local unread count.
				if(!unreadSmsNum.equals("")){
					String localUnreadSmsNum = String.valueOf(SQLManager.sizeOfNotReadMessages());
					Log.d("messageNumber","localUnreadSmsNum="+localUnreadSmsNum);
					if(!unreadSmsNum.equals(localUnreadSmsNum)){
						result=true;
					}
				}else if(insertMsgs.size()>totalNum){
					
				}else if(insertMsgs.size()==totalNum){
					int unreadSmscount = 0;
					for (int i = 0; i < insertMsgs.size(); i++) {
						if(insertMsgs.get(i).status.equals("0")){
							unreadSmscount++;
						}
					}
					Log.d("messageNumber", "unreadSmscount="+unreadSmscount+" localUnreadSmsNum="+SQLManager.sizeOfNotReadMessages());
					if(unreadSmscount!=SQLManager.sizeOfNotReadMessages()){
						result = true;
					}else{
						result = false;
					}
				}else{
					// Fewer messages gathered than the total gives true, so the caller goes on to
					// the paging test.
					result = true;
				}
			}
		}
		Log.d("messageNumber","result="+result);
		return result;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flags are set true before the network check; the timer's next tick corrects them.
		GlobalVar.isMiFi = true;
		GlobalVar.isWiFiNetSave = true;
		isHojyMiFi = IsYesMifiMAC.IsYesLTEMAC(this);
		// The SSID is saved under the WiFiName key only when the check passes.
		if(isHojyMiFi)SharedPreferencesTool.writeStrConfig(WiFiName, IsYesMifiMAC.getWiFiSSID(this), this);

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and restarts the timer.
		return START_STICKY;
	}

	/**
	 * Cancels the timer thread and the task; the null checks make a second call do nothing.
	 */
	private void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

				isSreenOn = true;

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				isSreenOn = false;


			}
		}
	};

	@Override
	public void onDestroy() {

		// The timer is stopped first, so no new tick starts while the receiver is removed.
		closeTimer();
        // unregisterReceiver throws when the receiver is not registered; catching that lets
        // super.onDestroy still run.
        try{
		    unregisterReceiver(receiver);
        }catch (Exception e){
            my.yes.devicemanager.util.Log.debug(TAG,"unregisterReceiver failed, catch exception");
        }

		super.onDestroy();
	}

	/**
	 * Checks a status reply, rebuilds listItem from its Item entries and copies many fields into
	 * SharedPreferences and GlobalVar. It returns true only when the reply passes every check.
	 */
	private boolean SaveStatus1Data(String status1Xml) {
		String error_flag = xmlParser.getString(status1Xml, "error_flag");
		if (error_flag.equals("1")) {
			return false;
		}

		String tx_byte_all =xmlParser.getString(status1Xml,"WanStatistics/tx_byte_all");
		String tx_byte=xmlParser.getString(status1Xml,"WanStatistics/tx_byte");
		
		// Rejects replies with no tx_byte_all, or with tx_byte_all "0" while tx_byte is not "0".
		// Example: "0" with "512" is rejected; "0" with "0" is accepted.
		if(tx_byte_all.equals("")||(tx_byte_all.equals("0")&&!tx_byte.equals("0"))){
			return false;
		}		
		
		// listItem is cleared only after the checks above pass, so a rejected reply keeps the
		// previous list. A later zero-client return leaves the newly built list in place.
		listItem.clear();
		int connectedCount = 0;

		List<XmlObject> resultList = xmlParser.parseString(status1Xml, "Item");

		if (resultList != null) {
			for (int i = 0; i < resultList.size(); i++) {
				XmlObject object = resultList.get(i);

				String item = object.getXml();
				
				List<XmlObject> devicelists = null;

				String name = "", time = "", mac = "", ip = "";
				
				// Each field takes the first matching child. A missing tag throws and the catch
				// swallows it; the row is still added with the fields read so far, but it is not
				// counted.
				try {

					devicelists = xmlParser.parseString(item, "name");
					name = devicelists.get(0).getValue();
			

					devicelists = xmlParser.parseString(item, "conn_time");
					time = devicelists.get(0).getValue();
					
					devicelists = xmlParser.parseString(item, "mac");
					mac = devicelists.get(0).getValue();

					devicelists = xmlParser.parseString(item, "ip_address");
					ip = devicelists.get(0).getValue();

					// USB-connected devices are not listed or counted
					String connType = xmlParser.parseString(item, "conn_type").get(0).getValue();
					if(connType.equals("USB")){
						continue;
					}
					connectedCount++;

				} catch (Exception e) {

				}
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", name);
				map.put("time", MiFiInfoManage.timeFormat(time));
				map.put("mac", mac);
				map.put("ip", ip);
				listItem.add(map);
				
			
			}
			// Zero counted clients makes the whole reply fail, so nothing below is written and no
			// update broadcast is sent.
			if (connectedCount==0) {
				return false;
			}
			SharedPreferencesTool.writeStrConfig(
					"RGW/device_management/known_devices_list/mac",
					String.valueOf(connectedCount), mContext);
			
		} else {
			// With no Item list at all, one placeholder row is listed instead, and the reply is
			// still accepted.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "none");
			map.put("time", "none");
			map.put("mac", "00:00:00:00:00:00");
			map.put("ip", "0.0.0.0 ");
			listItem.add(map);
		}
		
		SharedPreferencesTool.writeStrConfig("version_num", xmlParser
				.getString(status1Xml, "version_num"), mContext);

		String wan_link_status = xmlParser.getString(status1Xml,
				"wan_link_status");
		if (!wan_link_status.equals("")) {
			SharedPreferencesTool.writeStrConfig("wan_link_status",
					wan_link_status, mContext);
		}

		SharedPreferencesTool.writeStrConfig("ConnType", xmlParser.getString(
				status1Xml, "ConnType"), mContext);

		String ispName = xmlParser.getString(status1Xml, "ISP_name");
		if (!ispName.equals("")) {
			// The ISP name "CT" is stored as "TELECOM"; other names are stored unchanged.
			ispName = ispName.equals("CT") ? "TELECOM" : ispName;
			SharedPreferencesTool.writeStrConfig("ISP_name", ispName, mContext);
		}
		SharedPreferencesTool.writeStrConfig("sys_submode", xmlParser
				.getString(status1Xml, "sys_submode"), mContext);
		String rssi = xmlParser.getString(status1Xml, "rssi");
		// 得到信号强度，如果信号强度为之空，就是读取上次设置的信号强度，初次为空。
		if (!rssi.equals("")) {

			SharedPreferencesTool.writeStrConfig("rssi", rssi, mContext);

		}

		SharedPreferencesTool.writeStrConfig("WanStatistics/rx_byte_all",
				xmlParser.getString(status1Xml, "WanStatistics/rx_byte_all"),
				mContext);
		SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all",
				xmlParser.getString(status1Xml, "WanStatistics/tx_byte_all"),
				mContext);

		Log.i("zx", "status1Xml=====" + status1Xml);
		SharedPreferencesTool.writeStrConfig("payment_package", xmlParser
				.getString(status1Xml, "payment_package"), mContext);
		SharedPreferencesTool.writeStrConfig("payment_day", xmlParser
				.getString(status1Xml, "payment_day"), mContext);

		my.yes.devicemanager.util.Log.debug(TAG, "writeStrConfig: "
				+ xmlParser.getString(status1Xml, "sim_status"));
		SharedPreferencesTool.writeStrConfig("sim_status", xmlParser
				.getString(status1Xml, "sim_status"), mContext);
		SharedPreferencesTool.writeStrConfig("pin_status", xmlParser
				.getString(status1Xml, "pin_status"), mContext);
		
		SharedPreferencesTool.writeStrConfig("pin_attempts", xmlParser
				.getString(status1Xml, "pin_attempts"), mContext);
		SharedPreferencesTool.writeStrConfig("puk_attempts", xmlParser
				.getString(status1Xml, "puk_attempts"), mContext);

		// for mac getting
		List<XmlObject> mac_join_list = xmlParser.parseString(status1Xml, "mac");
		// Takes the first element named mac in the whole reply. A null or empty value is stored as
		// an empty string, so an old value does not remain; ip and mask below work the same way.
		if (mac_join_list != null) {
			String value = mac_join_list.get(0).getValue();
			if (value != null && value.length() > 0) {
				SharedPreferencesTool.writeStrConfig("mac", value, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("mac", "", mContext);
			}

		}
		// for IP getting
		List<XmlObject> ipLists = xmlParser.parseString(status1Xml, "ip");
		if (ipLists != null) {
			String value = ipLists.get(0).getValue();
			if (value != null && value.length() > 0) {
				SharedPreferencesTool.writeStrConfig("ip", value, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("ip", "", mContext);
			}

		}
		// for mask getting
		List<XmlObject> maskLists = xmlParser.parseString(status1Xml, "mask");
		if (maskLists != null) {
			String value = maskLists.get(0).getValue();
			if (value != null && value.length() > 0) {
				SharedPreferencesTool.writeStrConfig("mask", value, mContext);
			} else {
				SharedPreferencesTool.writeStrConfig("mask", "", mContext);
			}

		}

		SharedPreferencesTool.writeStrConfig("gateway", xmlParser.getString(
				status1Xml, "gateway"), mContext);
		SharedPreferencesTool.writeStrConfig("dns1", xmlParser.getString(status1Xml,
				"dns1"), mContext);
		SharedPreferencesTool.writeStrConfig("dns2", xmlParser.getString(status1Xml,
				"dns2"), mContext);
		// for mifi_ssid
		SharedPreferencesTool.writeStrConfig("mifi_ssid", xmlParser.getString(status1Xml, "wlan_security/ssid"), mContext);
		SharedPreferencesTool.writeStrConfig("version_num", xmlParser.getString(status1Xml, "version_num"), mContext);
		SharedPreferencesTool.writeStrConfig("device_name",xmlParser.getString(status1Xml, "device_name"), mContext);
		SharedPreferencesTool.writeStrConfig("hardware_version", xmlParser.getString(status1Xml, "hardware_version"), mContext);
		SharedPreferencesTool.writeStrConfig("phone_num", xmlParser.getString(status1Xml, "phone_num"), mContext);
		String tempImei = xmlParser.getString(status1Xml, "IMEI");
		// An empty IMEI leaves both GlobalVar.imei and the stored value unchanged.
		if (!tempImei.equals("")) {
			GlobalVar.imei = tempImei;
			SharedPreferencesTool.writeStrConfig("mifi_imei", tempImei, mContext);
		} else {
			Log.d("yuc", "yuc: xml get empty imei");
		}
		String tempSwVersion = xmlParser.getString(status1Xml, "version_num");
		if (!tempSwVersion.equals("")) {
			GlobalVar.swVersion = tempSwVersion;
		} else {
			Log.d("yuc", "yuc: xml get empty swVersion");
		}
		return true;
	}

	/**
	 * Stores battery fields and may start the low-battery check; it returns false only when
	 * error_flag is "1".
	 */
	private boolean SaveBatteryData(String batteryXml) {
		String error_flag = xmlParser.getString(batteryXml, "error_flag");
		if (error_flag.equals("1")) {
			return false;
		}

		String current_battery_strength = xmlParser.getString(batteryXml,
				"capacity");
		// Defaults to 255 when capacity is missing or not a number, which keeps the low-battery
		// test below false.
		int battery_strenth = 0xff;
		if (current_battery_strength != null
				&& !current_battery_strength.equals("")) {
			try {
				battery_strenth = Integer.parseInt(current_battery_strength);
			} catch (Exception e) {
				Log.d("alen", "capacity parseInt error");
			}
		}

		if (current_battery_strength != null
				&& !current_battery_strength.equals("")) {
			SharedPreferencesTool.writeStrConfig("capacity",
					current_battery_strength, this);
		}


		String current_battery_status = xmlParser.getString(batteryXml,
				"charge/status");

		SharedPreferencesTool.writeStrConfig("charge/status",
				current_battery_status, this);

		Log.d("alen", "battery = " + battery_strenth
				+ "current_battery_status = " + current_battery_status);
		
		// Example: capacity 15 with charge status "0" starts the check; status "1" or capacity 21
		// does not.
		if(current_battery_status!=null
				&& !current_battery_status.equals("1")
				&& battery_strenth <= 20)
			LowBatteryNotification();

		SharedPreferencesTool.writeStrConfig("type", xmlParser.getString(
				batteryXml, "type"), mContext);
		SharedPreferencesTool.writeStrConfig("standby", xmlParser.getString(
				batteryXml, "standby"), mContext);
		SharedPreferencesTool.writeStrConfig("phone_net", xmlParser.getString(
				batteryXml, "phone_net"), mContext);
		SharedPreferencesTool.writeStrConfig("pc_net", xmlParser.getString(
				batteryXml, "pc_net"), mContext);
		return true;
	}


	/**
	 * Runs the check on a new thread for each call. It records the hour in NotifyTime when a
	 * notice is due: outside hours 22 through 24 and 0 through 7, and at least seven hours after
	 * the last recorded hour.
	 */
	public void LowBatteryNotification() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// 判断规则：在7h内不重复推送同一条电池低电量的消息

					int hour = CommonMethods.GetCurrentTime();
					// Both ends are inclusive, so hours 7 and 22 are quiet as well.
					if ((22 <= hour && hour <= 24) || (0 <= hour && hour <= 7)) {
						Log.d("xuh", "current time point belong to (22-24) and (0-7)");
					} else {
						String tempCurrentTime = SharedPreferencesTool
								.readStrConfig("NotifyTime", mContext);
						if (!tempCurrentTime.equals("")){
							int tempHour = Integer
									.parseInt(tempCurrentTime);

							// This compares hour values only. An hour earlier than the last notice
							// means a later day, so it is not skipped.
							if ( hour >= tempHour && (hour-tempHour) < 7 ){
								Log.d("xuh", "The Last Time had Notified, Next Notify will start after 6 hours.");
							}
							else{
								boolean FACTORY_VERSION = Macro_Support.Macro_factoryVersion;
								SharedPreferencesTool.writeStrConfig(
										"NotifyTime", String.valueOf(hour),
										mContext);
							}
						}else{
							// No earlier notice is recorded, so this hour becomes the first one.
							boolean FACTORY_VERSION = Macro_Support.Macro_factoryVersion;
							SharedPreferencesTool.writeStrConfig(
									"NotifyTime", String.valueOf(hour),
									mContext);
						}
					}

				} catch (Exception e) {
					// A NotifyTime that is not a number ends up here, and nothing is recorded.
					e.printStackTrace();
				}
			}
		}).start();
	}


	private void showNotify(String content, String content2, Class<?> cls2) {
		NotificationManager notiftManger = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		JudgeIsNormalVersion.judgeAndsetTitle(mContext);
		long when = System.currentTimeMillis();

	}

    /**
     * Returns the stored sim_location_index, or -1 when it is missing or not an integer.
     */
    private int getLocationIndex() {
        int result = -1;
        try {
            String indexStr = SharedPreferencesTool.readStrConfig("sim_location_index", mContext);
            result = Integer.parseInt(indexStr);
        } catch (Exception e) {
        }
        return result;
    }
	
	/**
	 * Runs after each accepted status reply. It acts only when Flow_Recharge_ is on and the stored
	 * location index is 20, then tracks the data-use percentage in last_percentage_notice_flow.
	 */
	void onReciveEnd(){
		if(!Macro_Support.Flow_Recharge_){
			return;
		}
        int location = getLocationIndex();
        Log.i(TAG, "service: location index is " + location);
        
        if(location != 20) {
        	return;
        }
        
        FlowRelative flowRelative=new FlowRelative(this);
		long tx_rx=flowRelative.getRxTxAll();

		long month_package=flowRelative.getMonthPackage();
		int perentage=0;
		// The package value is multiplied by 1024*1024 before the division. Example: a package of
		// 1000 becomes 1,048,576,000, and 943,718,400 used gives 90. A zero package leaves the
		// percentage at 0.
		month_package = month_package*1024*1024;
		if (month_package!=0) {
			perentage=(int) (tx_rx*100/month_package);	
		}
		
		// 判断是否已经提示过了
		if(SharedPreferencesTool.getSharedPreferences(this).contains("last_percentage_notice_flow")==false){
			SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", perentage+"", this);
		}
		int last_percentage_notice_flow=Integer.parseInt(SharedPreferencesTool.readStrConfig("last_percentage_notice_flow", this));
		if (perentage>90) {
			// Above 90, the stored value rises only in steps of at least two points, or falls when
			// use drops. Example: with 91 stored, a reading of 92 keeps 91 and a reading of 93
			// stores 93.
			if (perentage>=last_percentage_notice_flow+2) {
				SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", perentage+"", this);
			}
			else if (last_percentage_notice_flow>perentage) {
				SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", perentage+"", this);
			}
		}
		else {
			// At or below 90, the stored value falls back only when it was at least 90 and use is
			// now under 90; a reading of exactly 90 changes nothing.
			if (last_percentage_notice_flow>=90&&perentage<90) {
				SharedPreferencesTool.writeStrConfig("last_percentage_notice_flow", perentage+"", this);
			}
		}
	}

}
