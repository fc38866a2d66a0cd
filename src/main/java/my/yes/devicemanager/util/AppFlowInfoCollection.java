/*
 * Collects per-app hotspot traffic from FluxDb and reports it to a server as JSON in two HTTP
 * posts: first it asks whether a report is wanted, then it sends the data. The outcome is saved
 * under "result" in the "flowInfoSend" preferences, next to the "startTime", "endTime" and "uuid"
 * keys. calcStatisticsTime and saveYesterdayMiFiFluxUsed read that saved result later to choose
 * the next reporting window and to decide whether yesterday's flow is replaced or added to.
 * isAbleSendInfo reads the same keys to decide whether another upload attempt makes sense.
 */
package my.yes.devicemanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import my.yes.devicemanager.data.FluxDb;
import my.yes.devicemanager.data.StatisticsItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *   应用联网数据统计功能
 *   仅上传有流量应用的信息，name，flow
 **/

public class  AppFlowInfoCollection {

	/**
	 * Used for every preference read and write and for the Wi-Fi check, so it must be non-null
	 * before any of those methods run.
	 */
	private Context mContext = null;
	

    /**
     * Single preferences file shared by the uuid, result, startTime and endTime keys.
     */
    public static final String SHARED_DATA_NAME = "flowInfoSend";
	public static final String SEND_FLOW_INFO_URL = "http://203.0.113.1/wifihotspot/servlet/appflow.jsp";
	
	/**
	 * These codes are also compared directly with the server's "result" field. REQ_ERROR is only
	 * set locally, and startMiFiFlowCollection turns it into REQ_FAIL before saving.
	 */
	public static final int REQ_SUCCESS = 0;	//请求成功
	public static final int REQ_NO_NEED = 1;	//请求时不需要上报
	public static final int REQ_ERROR = -2;		//网络异常
	public static final int REQ_FAIL = -1;		//上传失败
	
	/**
	 * Sent as the "version" field of every upload.
	 */
	public static final String REQUEST_VERSION = "V2.0";

    public AppFlowInfoCollection(Context context) {
        this.mContext =context;
    }
	
    /**
     * 
       * @Title: AysncStartMiFiFlowCollection 
       * @Description: 应用流量信息收集，为异步方法, 延迟delayTime执行，单位ms
       * @param delayTime
     */
    public void AysncStartMiFiFlowCollection(final long delayTime)
    {
    	// Starts a new thread on each call and returns at once, so the caller gets no result. The
    	// outcome is visible only through the saved "result" preference.
    	new Thread(new Runnable()
		{    		
			@Override
			public void run()
			{
				CommonMethods.sleep(delayTime);
				startMiFiFlowCollection();
			}
		}).start();
    }
    
    
	/**
	 * 
	   * @Title: startMiFiFlowCollection 
	   * @Description: WIFI热点流量统计上报处理
	 */
	public void startMiFiFlowCollection()
	{
		Log.d("flowcollection", "startMiFiFlowCollection in");
		
		// Only REQ_SUCCESS, REQ_NO_NEED or REQ_FAIL ever reach saveCollectionResult; both error
		// codes collapse into REQ_FAIL.
		int send_result = REQ_FAIL;
		int requestResult = isNeedSendMiFiFlowInfo();	//发送请求判断收否允许进一步发送
		Log.d("flowcollection", "isNeedSendMiFiFlowInfo Result = "+requestResult);
		
		if (requestResult == REQ_SUCCESS) //获取到上报的数据
		{
			// When FluxDb returns no rows, getPostEntity returns null and sendMiFiFlowInfo returns
			// REQ_ERROR, so an empty period is saved as REQ_FAIL and stays open for another try.
			String sendParam = getPostEntity(getMiFiFlowInfo());
			int sendResult = sendMiFiFlowInfo(sendParam);
			Log.d("flowcollection", "sendMiFiFlowInfo Result = "+sendResult);
			
			 if (sendResult == REQ_SUCCESS) 	//上传成功
			{
				send_result = REQ_SUCCESS;
			}  
			else  //上传失败，尝试下次上传
			{
				send_result = REQ_FAIL;
			}
		}  //不需要上传
		else if(requestResult==REQ_NO_NEED)
		{
			send_result = REQ_NO_NEED;
		}
		else //网络异常等原因失败
		{	
			// A network error or an unexpected server code (for example 5) lands here and is saved
			// as REQ_FAIL.
			send_result = REQ_FAIL;
		}
				
		// The result is saved even on failure because calcStatisticsTime, isAbleSendInfo and
		// saveYesterdayMiFiFluxUsed decide their next step from it.
		saveCollectionResult(send_result);	 //保留上次发送结果
		return;
	}
	
	/**
	 * 
	   * @Title: isAbleSendInfo 
	   * @Description: 判断当前是否可以上传信息
	   * @return
	 */
	public boolean isAbleSendInfo()
	{
		// Returns true only when all three checks pass: Wi-Fi is connected, both window times are
		// set, and the last saved result is neither success nor no-need. A result that was never
		// saved reads as REQ_FAIL, so it passes the last check.
		if(!CommonMethods.isWifi(mContext))
		{
			Log.d("flowcollection", "isAbleSendInfo not wifi");
			return false;
		}
		
		String start_time = getCollectionStartTime();
		String end_time = getCollectionEndTime();
		if(end_time.equals("")||start_time.equals(""))
		{
			Log.d("flowcollection", "isAbleSendInfo time is null");
			return false;
		}
		
		
		int result = getCollectionResult();		
		if(result==REQ_SUCCESS)
		{
			Log.d("flowcollection", "isAbleSendInfo already success");
			return false;
		}
		else if(result==REQ_NO_NEED)
		{
			Log.d("flowcollection", "isAbleSendInfo no need send");
			return false;
		}
		Log.d("flowcollection", "isAbleSendInfo true");
		
		return true;
	}
	
	
	
	/**
	 * 
	   * @Title: isNeedSendMiFiFlowInfo 
	   * @Description: 发送请求判断收否允许发送信息
	   * @return
	 */
	public int isNeedSendMiFiFlowInfo()
	{
		// Stays REQ_ERROR when the reply is null or empty, or when the server sends any code other
		// than 0 or 1. A reply without an integer "result" throws and also ends here.
		int requestStatus = REQ_ERROR;
		try
		{
            List<NameValuePair> data= new ArrayList<NameValuePair>();  
            // The probe is the literal value "isNeedSend" in the "path" form field, which is the
            // same field the real upload uses.
            data.add(new BasicNameValuePair("path", "isNeedSend"));  	                      
    	    // 请求返回数据 
    	    String retStr = HttpUtil.httpPost(SEND_FLOW_INFO_URL, data);
            if(retStr!=null && !retStr.equals(""))
            {     	    	
        	    JSONObject json = new JSONObject(retStr);
        	    int result = json.getInt("result");
        	    Log.d("flowcollection", "isNeedSendFlag = "+result);
        	    if(result==REQ_SUCCESS)
        	    {
        	    	requestStatus = REQ_SUCCESS;
        	    }
        	    else if (result == REQ_NO_NEED)
        	    {
        	    	requestStatus = REQ_NO_NEED;
        	    }
        	   
             }
		}catch    (Exception e)
		{
			Log.e("flowcollection", "isNeedSendMiFiFlowInfo error: "+e.toString());
			requestStatus = REQ_ERROR;
		}
		
		return requestStatus;
	}
	
	public int sendMiFiFlowInfo(String sendParam)
	{
		// Null or empty input is rejected before any network call. This is the case when
		// getPostEntity found no flow data.
		int sendResult = REQ_ERROR;
		if (sendParam == null||sendParam.equals("")) {
			Log.e("flowcollection", "sendMiFiFlowInfo input param error");
			return sendResult;
		}
		
		try
		{
            List<NameValuePair> data= new ArrayList<NameValuePair>();  
            // The whole JSON payload goes in as the value of the "path" form field.
            data.add(new BasicNameValuePair("path", sendParam));  	                      
    	    // 请求返回数据 
    	    String retStr = HttpUtil.httpPost(SEND_FLOW_INFO_URL, data);
            if(retStr!=null && !retStr.equals(""))
            {
        	    JSONObject json = new JSONObject(retStr);
        	    int result = json.getInt("result");
        	    Log.e("flowcollection", "sendMiFiFlowInfo result="+result);
        	    if(result==REQ_SUCCESS)
        	    {
        	    	sendResult = REQ_SUCCESS;
        	    }
        	    else if (result == REQ_NO_NEED)
        	    {
        	    	// A server code of 1 means "not accepted" at this stage and is reported as
        	    	// REQ_FAIL. An empty reply or any other code keeps REQ_ERROR.
        	    	sendResult = REQ_FAIL;
        	    }       	   
            }
		}catch    (Exception e)
		{
			Log.e("flowcollection", "sendMiFiFlowInfo error: "+e.toString());
			sendResult = REQ_ERROR;
		}
		return 	sendResult;
	}
	
	/**
	 * Plain holder for one upload. getPostEntity writes statTime under the JSON key "startTime".
	 */
	public static class SendInfo {
		public String version;		//接口版本号
		public String phoneId;		//手机的唯一标识 
		public String imei;			//Imei号
		public String location;		//用户热点名称
		public String statTime;		//统计流量的开始时间
		public String endTime;		//统计流量的结束时间
		public String phoneMac;		//手机连接热点的Mac地址
        public List<FlowInfo> flowInfoList;       //全部数据
    }
	
	/**
	 * One app's entry. getMiFiFlowInfo fills dayFlow from yesterdayMifiFluxUsed and totalFlow from
	 * mifiFluxUsed.
	 */
	public static class FlowInfo {
		public String pkgName;			//应用的包明
		public String appName;			//应用的名字
		public long dayFlow;		//日流量
		public long totalFlow;		//总流量
    }
	
	/**
	 * 
	   * @Title: getUUID 
	   * @Description: 获取手机的唯一标示，UUID
	   * @return
	 */
	public String getUUID()
	{
		// Generates a random UUID only when none is stored and persists it, so later calls return
		// the same identifier. If generation throws, "" is stored, and the next call tries again.
		String uuidStr = getUUIDFromFile();
		if(uuidStr.equals(""))
		{
			try
			{
				uuidStr = UUID.randomUUID() .toString();
			}
			catch(Exception e)
			{
				uuidStr ="";
				Log.e("flowcollection", "getUUID error:"+e.toString());
			}				
			saveUUIDToFile(uuidStr);
		}		
		return uuidStr;
	}
	
	/**
	 * 
	   * @Title: getMiFiFlowInfo 
	   * @Description: 获取上报信息，详细见 class SendInfo
	   * @return
	 */
	public SendInfo getMiFiFlowInfo()
	{
		SendInfo sendInfo = new SendInfo();
		sendInfo.version = REQUEST_VERSION;																										
		sendInfo.phoneId = getUUID(); 
		// The imei and location fields are read through SharedPreferencesTool, not from the
		// "flowInfoSend" file.
		sendInfo.imei = SharedPreferencesTool.readStrConfig("mifi_imei", mContext);
		sendInfo.location = SharedPreferencesTool.readStrConfig("location", mContext);			
		sendInfo.statTime = getCollectionStartTime();
		sendInfo.endTime = getCollectionEndTime();
		sendInfo.phoneMac = CommonMethods.getPhoneMac(mContext);
		
		sendInfo.flowInfoList= new ArrayList<FlowInfo>();
		
		//获取当前有流量的
		FluxDb fluxDB = FluxDb.openFluxDb();
		// Only the rows returned by getStatisticsTableDataNotZero become entries, so the list can
		// be empty.
		List<StatisticsItem> statinfos = fluxDB.getStatisticsTableDataNotZero();	
		for(int i=0;i<statinfos.size();i++)
		{
			FlowInfo flowInfo = new FlowInfo();
			flowInfo.pkgName = statinfos.get(i).packageName;
			flowInfo.appName = statinfos.get(i).appName;
			// The numeric field is turned into a long by way of its string form.
			flowInfo.dayFlow = Long.parseLong(statinfos.get(i).yesterdayMifiFluxUsed+"");
			flowInfo.totalFlow = Long.parseLong(statinfos.get(i).mifiFluxUsed+"");
			sendInfo.flowInfoList.add(flowInfo);			
		}
		flowInfoLog("flowcollection", sendInfo);
		
		return sendInfo;
	}
	
	public void flowInfoLog(String logTag,SendInfo sendInfo)
	{
		Log.d(logTag, "version="+sendInfo.version);
		Log.d(logTag, "phoneId="+sendInfo.phoneId);
		Log.d(logTag, "imei="+sendInfo.imei);
		Log.d(logTag, "location="+sendInfo.location);
		Log.d(logTag, "statTime="+sendInfo.statTime);
		Log.d(logTag, "endTime="+sendInfo.endTime);
		Log.d(logTag, "phoneMac="+sendInfo.phoneMac);
		for(int i=0;i<sendInfo.flowInfoList.size();i++)
		{
			Log.d(logTag, "flowInfo["+(i)+"]"+"appName="+sendInfo.flowInfoList.get(i).appName
					+" pkgName="+sendInfo.flowInfoList.get(i).pkgName
					+" dayFlow="+sendInfo.flowInfoList.get(i).dayFlow
					+" totalFlow="+sendInfo.flowInfoList.get(i).totalFlow);
		}		
	}

	/**
	 * 
	   * @Title: getPostEntity 
	   * @Description: 构造请求字符串
	   * @param sendInfo
	   * @return
	 */
	public String getPostEntity(SendInfo sendInfo)
	{
		// A null info, a null list or an empty list yields null instead of a JSON string with an
		// empty array.
		if(sendInfo==null||sendInfo.flowInfoList==null||sendInfo.flowInfoList.size()==0)
		{
			Log.e("flowcollection", "getPostEntity no flow info");
			return null;		
		}
		String retStr = null; 
		try
		{
			JSONObject data = new JSONObject();
			data.put("version", sendInfo.version);
			data.put("phoneId", sendInfo.phoneId);
			data.put("imei", sendInfo.imei);
			data.put("startTime", sendInfo.statTime);
			data.put("endTime", sendInfo.endTime);
			data.put("location", sendInfo.location);
			data.put("phoneMac", sendInfo.phoneMac);
			
				// Produces an array of objects shaped like
				// {"pkgName":…,"appName":…,"dayFlow":…,"totalFlow":…}, stored under "flowInfo".
				JSONArray fluxInfoList = new JSONArray();
				for(int i = 0;i<sendInfo.flowInfoList.size();i++)
				{
					JSONObject flowObject = new JSONObject();
					flowObject.put("pkgName", sendInfo.flowInfoList.get(i).pkgName);
					flowObject.put("appName", sendInfo.flowInfoList.get(i).appName);
					flowObject.put("dayFlow", sendInfo.flowInfoList.get(i).dayFlow);
					flowObject.put("totalFlow", sendInfo.flowInfoList.get(i).totalFlow);
					fluxInfoList.put(flowObject);
				}
				data.put("flowInfo", fluxInfoList);
			retStr = data.toString();
			Log.d("flowcollection", "send retStr= "+retStr);
			
		}catch (Exception e)
		{
			// Any JSON error gives null, which sendMiFiFlowInfo treats as bad input.
			retStr = null;
			Log.e("flowcollection", "getPostEntity error="+e.toString());
		}		
		return retStr;
	}
	


	/**
	 * 
	   * @Title: saveUUIDToFile 
	   * @Description: 保存UUID到文件
	   * @param value
	 */
	public void saveUUIDToFile(String value)
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
		editor.putString("uuid", value);
		// commit() writes synchronously, so the value is on disk before the next getUUID call
		// reads it.
		editor.commit();
	}
	
	/**
	 * 
	   * @Title: getUUIDFromFile 
	   * @Description: 获取文件中存储的UUID
	   * @return
	 */
	public String getUUIDFromFile()
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		return sp.getString("uuid", ""); 
	}
	
	/**
	 * 
	   * @Title: saveCollectionResult 
	   * @Description: 保存资料收集结果
	   * @param value
	 */
	public void saveCollectionResult(int value)
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
		editor.putInt("result", value);
		editor.commit();
	}
	
	/**
	 * 
	   * @Title: getCollectionResult 
	   * @Description: 获取上次资料收集结果
	   * @return
	 */
	public int getCollectionResult()
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		// Defaults to REQ_FAIL when nothing has been saved yet.
		return sp.getInt("result", REQ_FAIL); 
	}
	
	public void saveCollectionStartTime(String startTime)
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
		editor.putString("startTime", startTime);
		editor.commit();
	}
	
	public String getCollectionStartTime()
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		// An empty string means no window has been started, for example on first run.
		return sp.getString("startTime", ""); 
	}
	
	public void saveCollectionEndTime(String endTime)
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
		editor.putString("endTime", endTime);
		editor.commit();
	}
	
	public String getCollectionEndTime()
	{
		SharedPreferences sp = mContext.getSharedPreferences(AppFlowInfoCollection.SHARED_DATA_NAME,Context.MODE_PRIVATE);  
		// An empty string means the window is still open. isAbleSendInfo then refuses to send, and
		// saveYesterdayMiFiFluxUsed clears yesterday's flow.
		return sp.getString("endTime", ""); 
	}

	/**
	   * @Title: saveYesterdayMiFiFluxUsed 
	   * @Description: 根据上次收集结果更新昨日流量
	 */
	public void saveYesterdayMiFiFluxUsed() {
		int result = getCollectionResult();
		Log.d("flowcollection", "saveYesterdayMiFiFluxUsed result="+result);
		// With no end time there is no finished period, so yesterday's flow is zeroed instead of
		// rolled over.
		if(getCollectionEndTime().equals("")) 
		{
			//区间流量清零
			Log.d("flowcollection", "saveYesterdayMiFiFluxUsed end time null");
			AppFlowStatistics.getInstance().clearYesterdayFlow();
			return;
		}
		else
		{
			// Success or no-need closes the period, so today's flow replaces yesterday's.
			// Otherwise it is added on: today 50 and yesterday 30 give 50 on replace, 80 on add.
			if(result==AppFlowInfoCollection.REQ_NO_NEED || result == AppFlowInfoCollection.REQ_SUCCESS)
			{
				//统计周期结束，区间流量重新计算
				AppFlowStatistics.getInstance().updateYesterdayFlow(false);
			}
			else
			{
				//统计周期延长，累加本区间流量
				AppFlowStatistics.getInstance().updateYesterdayFlow(true);
			}
		}
	}

	/**
	   * @Title: calcStatisticsTime 
	   * @Description: 初始化统计计算时间
	 */
	public void calcStatisticsTime() {
		String startTime = getCollectionStartTime();
		// On first run only the start time is set. The end time stays empty until a later call
		// fills it in.
		if(startTime.equals(""))
		{
			//首次安装、或者重新安装
			Log.d("flowcollection", "calcStatisticsTime start time null");
			startTime = CommonMethods.getPhoneTime();
			saveCollectionStartTime(startTime);
			return;
		}
		
		int result = getCollectionResult();
		Log.d("flowcollection", "calcStatisticsTime result="+result);
		
		// After a success the window slides forward: the old end becomes the new start (the old
		// start is kept if the end is empty), and now becomes the end.
		if(result==AppFlowInfoCollection.REQ_SUCCESS)			//已经上过一次数据
		{
			//重新计算统计开始时间
			String end_time = getCollectionEndTime();
			if(!end_time.equals(""))
			{
				Log.d("flowcollection", "calcStatisticsTime end time not null");
				startTime = end_time;
			}
			String endTime = CommonMethods.getPhoneTime();
			saveCollectionStartTime(startTime);
			saveCollectionEndTime(endTime);
		}
		else if(result == AppFlowInfoCollection.REQ_NO_NEED)
		{
			// No-need restarts the window at now and reopens it by clearing the end.
			saveCollectionStartTime(CommonMethods.getPhoneTime());
			saveCollectionEndTime("");
		}
		else //上传不成功
		{
			// After a failure the start is kept and only the end moves to now, so the next upload
			// covers the longer period.
			String endTime = CommonMethods.getPhoneTime();
			saveCollectionEndTime(endTime);
		}
		return;
	}

	
}
