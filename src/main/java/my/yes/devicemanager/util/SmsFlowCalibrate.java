/*
 * Keeps the state used to calibrate data-usage figures from SMS queries. It arms a daily 08:00
 * alarm aimed at NetworkStateChangedReceiver, and it keeps mode, last result and last usage
 * figures in the "flow_calibrate" SharedPreferences file. Once on the first day of each month it
 * clears that data along with the database rows. When the scheduled time changes, the stored
 * auto-query flag is reset so a new automatic query counts as due. It also turns JSON arrays of
 * usage entries into display text: either "name: amount" lines, or three newline-separated columns
 * that grow in step.
 */
package my.yes.devicemanager.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import my.yes.devicemanager.data.FlowCalibrateDb;
import my.yes.devicemanager.module.mifimanager.ConnectInfo;
import my.yes.devicemanager.myreceiver.NetworkStateChangedReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsFlowCalibrate {
	
	private final static String TAG = "SmsFlowCalibrate";
	
	/**
	 * SharedPreferences file holding calibration time, clean date, mode, current info and current
	 * result; the auto-query flag lives apart from it, through SharedPreferencesTool.
	 */
	public static final String FLOW_CALIBRATE_INFO = "flow_calibrate";
	
	/**
	 * Codes stored under the "result" key; CALIBRATE_RESULT_UNKOWN is both the read default and
	 * the value written when the result is cleared.
	 */
	public static final int CALIBRATE_RESULT_FAIL = -1;
	public static final int CALIBRATE_RESULT_TIMEOUT = -2;
	public static final int CALIBRATE_RESULT_SMS_SEND_FAIL = -3;
	public static final int CALIBRATE_RESULT_UNKOWN= -4;
	public static final int CALIBRATE_RESULT_SUCCESS = 0;

	public static final int CALIBRATE_BOSSSYSTEM_SET_FAIL = -5;
	public static final int BOSSSYSTEM_AND_NOPHONENUM = -6;
	
	/**
	 * A separate code set whose values overlap the result codes above; judgeQueryCondition returns
	 * only NO_OPERATOR, TELECOM_4G_UNSUPPORT or QUERY_CONDITION_OK.
	 */
	public static final int START_QUERY_SUCCESS = 0;
	public static final int QUERY_IS_RUNING = -1;
	public static final int NO_OPERATOR = -2;
	public static final int NO_SIM_INFO = -3;
	public static final int TELECOM_4G_UNSUPPORT = -4;
	public static final int NETWORK_DISCONNECTED = -5;
	public static final int QUERY_CONDITION_OK = 0;
	
	private Context mContext;
	
	public SmsFlowCalibrate(Context context)
	{
		mContext = context;
	}
	/**
 	*自动校准流量初始化
 	*/	
 	public void flowCalibrateInit()
 	{
		// Scheduling runs on a new thread that is not joined, so the alarm may not be armed yet
		// when this method returns.
		Thread tr = new Thread() {
		    @Override
		    public void run() 
		    {
		    	setAutoCalibrateAlarm();
		    }
		};
		tr.start();
 	}
 	
 	/**
 	 * Arms a one-shot RTC alarm for the next 08:00:00: at 07:30 it fires at 08:00 today, while at
 	 * 08:00 or later, say 21:15, the date moves to tomorrow. The target time's string form then
 	 * serves as the period key: if it differs from the stored one, the auto-query flag is reset to
 	 * false and the key is saved, so further calls before that alarm change nothing.
 	 */
 	public void setAutoCalibrateAlarm() 
 	{
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, NetworkStateChangedReceiver.class);
		intent.setAction("ACTION_FLOW_AUTO_CALIBRATE_TIMER"); //设置闹钟广播标识  

		Calendar calendar = Calendar.getInstance();//日历类 
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		Log.d(TAG,"current time: " + calendar.getTime().toString());//获取并打印当前时间  
		if(hour >= 8)//已经过了闹钟设置时间
		{
			calendar.set(Calendar.HOUR_OF_DAY, 8); //时钟总是出现在正点  
			calendar.set(Calendar.MINUTE, 0); //时钟设置的分钟  
			calendar.set(Calendar.SECOND, 0); //时钟设置的秒
			calendar.add(Calendar.DATE,1);//如果当前时间已经大于闹钟设置的时间,则定制定时执行的这一天为后一天  
		} 	
		else
		{
			calendar.set(Calendar.HOUR_OF_DAY, 8); //时钟总是出现在正点  
			calendar.set(Calendar.MINUTE, 0); //时钟设置的分钟  
			calendar.set(Calendar.SECOND, 0); //时钟设置的秒  
		}
		// The same request code and an equal intent give the same PendingIntent, so each set()
		// replaces the earlier alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);//参数2 跟我们销毁闹钟有关  
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);  
		
		String newTime = calendar.getTime().toString();
		String oldTime = this.getLastCalibrateFlowTime();
		Log.d(TAG,"new calibrate time: " + newTime);  
		Log.d(TAG,"last calibrate time: " + oldTime); 
		if(!newTime.equals(oldTime))
		{
			//发现需要定时校准, 但是和上次校准时间不符, 说明需要重新校准了, 重置自动查询流量结果
			saveAutoQueryFlowResult(false);
			saveLastCalibrateFlowTime(newTime);
		} 
 	}
	
	/**
	 * Checks run in this order, and the first that fails picks the code: an operator id of -1
	 * means none is known, then telecom 4G is refused.
	 */
	public int judgeQueryCondition()
	{
		if(ConnectInfo.getOperatorId(mContext) == -1)
		{
			return NO_OPERATOR;
		}			
		else if(ConnectInfo.isTelecom4G(mContext))
		{
			return TELECOM_4G_UNSUPPORT;
		}
		return QUERY_CONDITION_OK;

	}
	
	/**
	 * 定时检测一次, 如果发现月份改变了, 就清空之前的流量记录
	 */
	public void calibrateInfoCleanPorcess()
	{
		Calendar ca = Calendar.getInstance();
		
		// Acts only on day 1 of the month; the stored clean date keeps repeated calls on that day
		// from wiping again.
		if(ca.get(Calendar.DATE) == 1)
		{
			String dateTime = CommonMethods.getYearMonthDay();
			String oldDate = this.getLastCleanFlowTime();
			//今天已经清空过
			if(dateTime.equals(oldDate))
			{
			}
			else
			{
				// The clean date is written last, after the database and both stored records are
				// cleared.
				FlowCalibrateDb.getFlowCalibrateDbManager().delAllData();
				
				this.clearCurrentCalibrateResult();
				this.clearCurrentCalibrateInfo();
				
				this.saveLastCleanFlowTime(dateTime);
			}		
		}	
	}
	
	public boolean isDayEquas1()
	{
		// The same first-of-month test as calibrateInfoCleanPorcess, without touching stored
		// state.
		Calendar ca = Calendar.getInstance();
		
		if(ca.get(Calendar.DATE) == 1)
			return true;
		else
			return false;
	}
	
	
	/**
	 * 记录上一次校准的时间
	 * @param time
	 */
	public void saveLastCalibrateFlowTime(String time)
	{
	    SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
	            Context.MODE_PRIVATE);
	    // commit() writes synchronously, so this blocks the calling thread until the value is
	    // stored.
	    settings.edit().putString("calibrate_time", time).commit();
	}
	
	/**
	 * 返回最近一次校准的时间
	 * @return
	 */
	public String getLastCalibrateFlowTime()
	{
	    SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
	            Context.MODE_PRIVATE);
	    // setAutoCalibrateAlarm compares this with the newly computed alarm time to spot a new
	    // period.
	    return settings.getString("calibrate_time", "");
	}
	
	/**
	 * 记录上一次清空校准记录的日期
	 * @param time
	 */
	public void saveLastCleanFlowTime(String time)
	{
	    SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
	            Context.MODE_PRIVATE);
	    settings.edit().putString("clean_time", time).commit();
	}
	
	/**
	 * 返回最近一次清空记录的时间
	 * @return
	 */
	public String getLastCleanFlowTime()
	{
	    SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
	            Context.MODE_PRIVATE);
	    // Compared with today's CommonMethods.getYearMonthDay() value to limit the monthly clean
	    // to once per day.
	    return settings.getString("clean_time", "");
	}
	
	/**
	 * 根据自动校准流量结果进行保存
	 * @param value
	 */
	public void saveAutoQueryFlowResult(boolean value)
	{
		String saveVaule = "";
		
		if(value)
			saveVaule = "1";
		else
			saveVaule = "0";	
		
		// Saved as "1" or "0" outside the flow_calibrate file, so clearing the info and result
		// there leaves this flag as it was.
		SharedPreferencesTool.writeStrConfig("AutoQueryFlowState", saveVaule, mContext);
	}
	
	/**
	 * 返回自动校准查询流量的结果
	 * @return
	 */
	public boolean getAutoQueryFlowResult()
	{
		String state = SharedPreferencesTool.readStrConfig("AutoQueryFlowState", mContext);
		
		// Only the exact string "1" reads as true; a missing value or anything else reads as
		// false.
		if(state != null && state.equals("1"))
		{
			Log.d(TAG,"getAutoQueryFlowResult true");
			return true;	
		}
		else
		{
			Log.d(TAG,"getAutoQueryFlowResult false");
			return false;
		}
	}
	
	/**
	 * 保存当前流量校准模式
	 * @param value true为手动校准, false为自动校准
	 */
	public void saveCalibrateMode(boolean value)
	{
		SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
				Context.MODE_PRIVATE);
		settings.edit().putBoolean("mode", value).commit();
	}
	
	/**
	 * 返回流量查询的模式
	 * @return true:手动查询流量模式, false:自动查询流量模式
	 */
	public boolean isManualCalibrateMode()
	{
		SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
				Context.MODE_PRIVATE);
		// Defaults to false, so a device that never saved a mode is treated as automatic.
		return settings.getBoolean("mode", false);
	}
	
	/**
	 * 保存当前流量查询的信息
	 * @param info
	 */
	public void saveCurrentCalibrateInfo(FlowCalibrateDb.FlowCalibrateInfo info)
	{
		SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
            Context.MODE_PRIVATE);
		// "isManual" is also written by saveCurrentCalibrateResult, so whichever of the two saves
		// runs later decides the stored value.
		settings.edit().putInt("smsIndex", info.smsIndex).commit();
		settings.edit().putString("smsTime", info.smsTime).commit();
		settings.edit().putInt("isManual", info.isManual).commit();
		settings.edit().putLong("totalFlux", info.totalFlux).commit();
		settings.edit().putLong("restFlux", info.restFlux).commit();
		settings.edit().putLong("usedFlux", info.usedFlux).commit();
		settings.edit().putString("fluxDetails", info.details).commit();
	}
	
	public FlowCalibrateDb.FlowCalibrateInfo getCurrentCalibrateInfo()
	{
		FlowCalibrateDb.FlowCalibrateInfo info = new FlowCalibrateDb.FlowCalibrateInfo();
		SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
	            Context.MODE_PRIVATE);
	    if(settings == null)
	        return null;
	    // Missing numbers read as -1 and missing strings as empty, the same values
	    // clearCurrentCalibrateInfo writes, so a cleared record reads like one never saved.
	    info.smsIndex = settings.getInt("smsIndex", -1);
	    info.smsTime = settings.getString("smsTime", "");
	    info.isManual = settings.getInt("isManual", -1);
	    info.totalFlux = settings.getLong("totalFlux", -1);
	    info.restFlux = settings.getLong("restFlux", -1);
	    info.usedFlux = settings.getLong("usedFlux", -1);
	    info.details = settings.getString("fluxDetails", "");
		return info;
	}
	
	public void   clearCurrentCalibrateInfo()
	{
		// Keys are overwritten with the getter's defaults rather than removed.
		FlowCalibrateDb.FlowCalibrateInfo info = new FlowCalibrateDb.FlowCalibrateInfo();
		info.smsIndex = -1;
		info.smsTime = "";
		info.isManual = -1;
		info.totalFlux = -1;
		info.restFlux = -1;
		info.usedFlux = -1;
		info.details = "";
		saveCurrentCalibrateInfo(info);
	}
	
	/**
	 * 记录当前流量查询的结果
	 * @param result
	 */
	public void saveCurrentCalibrateResult(CalibrateResult result)
	{
		Log.d(TAG,"saveCurrentCalibrateResult result="+result.result+" phoneTime="+result.phoneTime);
		
		SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
            Context.MODE_PRIVATE);
		settings.edit().putInt("result", result.result).commit();
		// A null or empty phoneTime keeps the previously stored value, while phoneLatestTime and
		// isManual are always overwritten.
		if(result.phoneTime != null && !result.phoneTime.equals(""))
			settings.edit().putString("phoneTime", result.phoneTime).commit();
		settings.edit().putString("phoneLatestTime", result.phoneLatestTime).commit();
		settings.edit().putInt("isManual", result.isManual).commit();
	}
	
	/**
	 * 返回查询流量的结果
	 * @return
	 */
	public CalibrateResult getCurrentCalibrateResult()
	{
		CalibrateResult result = new CalibrateResult();
		SharedPreferences settings = mContext.getSharedPreferences(FLOW_CALIBRATE_INFO,
	            Context.MODE_PRIVATE);
	    if(settings == null)
	        return null;
		
	    // A result never written reads as CALIBRATE_RESULT_UNKOWN.
	    result.result = settings.getInt("result", CALIBRATE_RESULT_UNKOWN);
	    result.phoneTime = settings.getString("phoneTime", "");
	    result.phoneLatestTime = settings.getString("phoneLatestTime", "");
	    result.isManual = settings.getInt("isManual", -1);
	    
		Log.d(TAG,"getCurrentCalibrateResult result="+result.result+" phoneTime="+result.phoneTime);
		return result;
	}
	
	/**
	 * 清除流量查询的结果
	 */
	public void clearCurrentCalibrateResult()
	{
		// Because the empty phoneTime set here is skipped on save, the stored phoneTime survives a
		// clear.
		CalibrateResult result = new CalibrateResult();
		result.result = CALIBRATE_RESULT_UNKOWN;
		result.phoneTime = "";
		result.phoneLatestTime = "";
		result.isManual = -1;
		saveCurrentCalibrateResult(result);
	}
	
	public static class CalibrateResult
	{
		public int result;
		public String phoneTime;
		public String phoneLatestTime;
		public int isManual;
	}
		
		
	/**
	 * Result of parseFluxDetailsV4: each parsed entry adds exactly one line to name, word and
	 * surplusUsedFlow, so line n of each column belongs to the same entry.
	 */
	public static class FluxDeatails
	{
		public StringBuilder name = new StringBuilder();
		public StringBuilder word = new StringBuilder();
		public StringBuilder surplusUsedFlow = new StringBuilder();
		public int cnt = 0;
	}
	
	private boolean isNull(String str)
	{
		// Treats empty and the literal text "null" as absent; org.json's getString reads a JSON
		// null as "null".
		if(str.equals("") || str.equals("null") || str == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Parses as a double and truncates toward zero, so "1536.9" gives 1536; null, empty or
	 * unparsable text gives 0.
	 */
	private long parseDouble(String value)
	{

		long lFlow = 0;
		try
		{
			lFlow = (long) Double.parseDouble(value);
		} catch (Exception e)
		{

		}
		return lFlow;
	}

	private boolean isChild(String name)
	{
		// A name counts as a sub-item when it starts with a space; an empty name throws
		// StringIndexOutOfBoundsException, which parseFluxDetailsV4's catch turns into an empty
		// result.
		if(name.charAt(0) == ' ')
		{
			return true;
		}
		else
			return false;
	}
	
	// 解析流量详单
		public FluxDeatails parseFluxDetailsV4(String coreValue)
		{
			// A parent followed by space-prefixed children gets its total on its name line and
			// blank label and amount lines, and each child is trimmed and given its own figure by
			// dealChild. A parent with no children is handled like a child. With a parent "Plan"
			// (flow "2000", other flows empty) and a child " Day", the Plan line reads "Plan总共:"
			// plus 2000 converted, next to blank columns.
			FluxDeatails fdtl = new FluxDeatails();
			String name,flow,surplusFlow,usedFlow;
			try
			{
				JSONArray jsonObjs = new JSONArray(coreValue);
				for (int i = 0; i < jsonObjs.length(); i++)
				{

					JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
					name = jsonObj.getString("name");
					flow = jsonObj.getString("flow");
					surplusFlow = jsonObj.getString("surplusFlow");
					// getString throws if any of the four keys is absent, and the catch below then
					// discards everything parsed so far.
					usedFlow = jsonObj.getString("usedFlow");
					//判断是否是子项
					if(isChild(name))
					{
						fdtl.name.append("\n"+name.trim());
						fdtl = dealChild(fdtl,flow,surplusFlow,usedFlow);
					}
					else
					{
						fdtl.name.append("\n"+name);
						if(!isNull(flow))
						{
							long total = parseDouble(flow);
							fdtl.name.append("总共:"+ CommonMethods.fluxUnitConvert(total));
						}
						if(haveChild(jsonObjs,i))
						{
							fdtl.word.append('\n');
							fdtl.surplusUsedFlow.append('\n');	
						}
						else
						{
							fdtl = dealChild(fdtl,flow,surplusFlow,usedFlow);
						}
					}	
				}
			}
			catch (Exception e)
			{	
				// Any failure, including an element that is not an object, returns an empty result
				// instead of partial columns.
				fdtl = new FluxDeatails();
				Log.d(TAG,"parseFluxDetails ex="+e.toString());
			}
			return fdtl;
		}
	
	private boolean haveChild(JSONArray array,int index)
	{
		JSONObject jsonObj = null;
		String jsonName = "";
		try
		{
			// For the last index, get throws JSONException, so the final entry never has children.
			jsonObj = (JSONObject)array.get(index+1);
			jsonName =  jsonObj.getString("name");
			if(isChild(jsonName))
				return true;
			else
				return false;
		} 
		catch (JSONException e)
		{
			return false;
		}
	}
	
	/**
	 * Picks one figure in priority order: surplus, else total minus used, else used, else total.
	 * With flow "1000", usedFlow "300" and surplusFlow "null", it appends 700 labelled "剩:". If
	 * all three are empty or "null", an empty line is appended to both columns.
	 */
	private FluxDeatails dealChild(FluxDeatails fdtl,String flow,String surplusFlow,String usedFlow)
	{
		long surplus;
		long used;
		long total;
		
		// All three are parsed up front; an absent value parses to 0 but is only used when isNull
		// says it is present.
		surplus = parseDouble(surplusFlow);		
		used = parseDouble(usedFlow);
		total = parseDouble(flow);

		if(!isNull(surplusFlow))
		{
			fdtl.surplusUsedFlow.append("\n"+CommonMethods.fluxUnitConvert(surplus));
			fdtl.word.append("\n剩:");	
		}
		else if(!isNull(usedFlow)&&!isNull(flow))
		{
			fdtl.surplusUsedFlow.append("\n"+CommonMethods.fluxUnitConvert(total - used));
			fdtl.word.append("\n剩:");	
		}
		else if(!isNull(usedFlow))
		{
			
			fdtl.surplusUsedFlow.append("\n"+CommonMethods.fluxUnitConvert(used));
			fdtl.word.append("\n已用:");	
		}
		else if(!isNull(flow) && isNull(usedFlow) && isNull(surplusFlow))
		{
			long lFlow = parseDouble(flow);
			fdtl.surplusUsedFlow.append("\n"+CommonMethods.fluxUnitConvert(lFlow));
			fdtl.word.append("\n总共:");	
		}
		else
		{
			fdtl.surplusUsedFlow.append('\n');
			fdtl.word.append('\n');
		}
		return fdtl;
	}

	// 解析流量详单
	public String parseFluxDetails(String coreValue)
	{
		// Builds "name: amount" lines joined by newlines, skipping entries whose flow does not
		// parse. For example, [{"name":"A","flow":"2048"},{"name":"B","flow":"x"}] gives "A: "
		// plus 2048 converted, and the trailing newline is dropped because the skipped entry is
		// last. Any JSON error returns an empty string.
		String content = "";
		try
		{

			JSONArray jsonObjs = new JSONArray(coreValue);
			String text = "";
			for (int i = 0; i < jsonObjs.length(); i++)
			{

				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				String title = jsonObj.getString("name");
				String flow = jsonObj.getString("flow");
				long lFlow = 0;
				try
				{
					lFlow = (long) Double.parseDouble(flow);
				} catch (Exception e)
				{
					Log.d(TAG, "parseFluxDetails lFlow ex=" + e.toString());
					// Newlines follow each kept entry except the last, so only a skipped final
					// entry leaves one dangling to trim.
					if (i == jsonObjs.length() - 1 && text.length() > 0)
					{
						text = text.substring(0, text.length() - 1);
					}
					continue;
				}

				text = text + title + ": "
						+ CommonMethods.fluxUnitConvert(lFlow);
				if (i != jsonObjs.length() - 1)
				{
					text = text + "\n";
				}
			}
			content = text;

		} catch (Exception e)
		{
			Log.d(TAG, "parseFluxDetails ex=" + e.toString());
		}
		return content;
	}
	
	/**
	 * 发送自动校准结果广播
	 */
	public void sendBroadcastAboutAutoCalibrate(boolean result) {
		// Receivers match the ACTION_FLOW_AUTO_CALIBRATE_RESULT action and read the outcome from
		// the boolean "result" extra.
		Intent intent = new Intent();
		intent.setAction("ACTION_FLOW_AUTO_CALIBRATE_RESULT");
		intent.putExtra("result", result);
		mContext.sendBroadcast(intent);
	}
}
