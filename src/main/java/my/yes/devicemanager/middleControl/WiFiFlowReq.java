/*
 * Holds listeners for router flow and SMS requests that retry on failure and report the outcome by
 * broadcast. On requestFailed, a listener re-issues its request with the argument kept in its
 * SavedData and a fixed delay, and counts the retry. Once the limit is reached it resets the count
 * and broadcasts a "_fail" action. On requestFinished it resets the count and broadcasts a
 * "_success" action. The auto listeners reuse the SavedData of the matching manual ones, so both
 * kinds share one retry counter.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;

import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.HttpRequestListener;

import org.apache.http.HttpResponse;

public class WiFiFlowReq {
	private Context mContext;
	private ExIHuayuMiFiSDK mifiSdk;
	private String supportSdk;
	
	/**
	 * Trace: reqTimes 0, 1 and 2 each trigger a retry; the fourth failure, at 3, broadcasts
	 * failure. That makes four attempts in all.
	 */
	private final int REQ_MAX_TIMES = 3;
	/**
	 * The delay value passed with every retry call.
	 */
	private final long REQ_DELAY_TIME = 300;
	
	
	/**
	 * Written to "WanStatistics/tx_byte_all" when the auto used-flow request finally fails.
	 */
	private long setTxFlow = 0;
	private long setPackage = 0;

	
	/**
	 * Holds the arguments of the last request of one kind so that a retry can resend them, plus
	 * its retry count.
	 */
	class SavedData {
		long longArg;
		int intArg;
		String firstStringArg;
		String secondStringArg; 
		int reqTimes;
		
		SavedData(){
			reqTimes = 0;
		}
	}
	private SavedData usedFlowData = new SavedData();
	private SavedData flowPackageData = new SavedData();
	private SavedData flowPaydayData = new SavedData();
	/**
	 * The clean request takes no argument, so only reqTimes is used here.
	 */
	private SavedData cleanFlowData = new SavedData();
	private SavedData sendSmsData = new SavedData();
	

	HttpRequestListener listenerUsedFlow = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			if(usedFlowData.reqTimes < REQ_MAX_TIMES){
				ExIHuayuMiFi.setUsedFlowRequest(listenerUsedFlow, usedFlowData.longArg, REQ_DELAY_TIME);
		    	usedFlowData.reqTimes++;
			}else{
				usedFlowData.reqTimes = 0;
				Hojy_Intent.sendBroadcast(mContext, "set_used_flow_fail");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			usedFlowData.reqTimes = 0;
			Hojy_Intent.sendBroadcast(mContext, "set_used_flow_success");
		}		
    };
    
    HttpRequestListener listenerFlowPackage = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			if(flowPackageData.reqTimes < REQ_MAX_TIMES){
				ExIHuayuMiFi.setFlowPackageRequest(listenerFlowPackage, flowPackageData.longArg, REQ_DELAY_TIME);
				flowPackageData.reqTimes++;
			}else{
				flowPackageData.reqTimes = 0;
				Hojy_Intent.sendBroadcast(mContext, "set_flow_package_fail");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			flowPackageData.reqTimes = 0;
			Hojy_Intent.sendBroadcast(mContext, "set_flow_package_success");
		}		
    };
    
    HttpRequestListener listenerFlowPayday = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			if(flowPaydayData.reqTimes < REQ_MAX_TIMES){
				ExIHuayuMiFi.setFlowPaydayRequest(listenerFlowPayday, flowPaydayData.intArg, REQ_DELAY_TIME);
				flowPaydayData.reqTimes++;
			}else{
				flowPaydayData.reqTimes = 0;
				Hojy_Intent.sendBroadcast(mContext, "set_flow_payday_fail");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			flowPaydayData.reqTimes = 0;
			Hojy_Intent.sendBroadcast(mContext, "set_flow_payday_success");
		}		
    };
    
    HttpRequestListener listenerCleanFlow = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			if(cleanFlowData.reqTimes < REQ_MAX_TIMES){
				ExIHuayuMiFi.cleanFlowRequest(listenerCleanFlow, REQ_DELAY_TIME);
				cleanFlowData.reqTimes++;
			}else{
				cleanFlowData.reqTimes = 0;
				Hojy_Intent.sendBroadcast(mContext, "clean_flow_fail");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			cleanFlowData.reqTimes = 0;
			Hojy_Intent.sendBroadcast(mContext, "clean_flow_success");			
		}		
    };
    
    HttpRequestListener listenerSendSms = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			// The limit is 2 here, so an SMS gets three attempts before "send_sms_fail".
			if(sendSmsData.reqTimes < 2){  //短信最多重发两次
				ExIHuayuMiFi.sendSmsRequest(listenerSendSms, sendSmsData.intArg, sendSmsData.firstStringArg, 
						sendSmsData.secondStringArg, REQ_DELAY_TIME);
				sendSmsData.reqTimes++;
			}else{
				sendSmsData.reqTimes = 0;
				Hojy_Intent.sendBroadcast(mContext, "send_sms_fail");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			sendSmsData.reqTimes = 0;
			Hojy_Intent.sendBroadcast(mContext, "send_sms_success");
		}		
    };
    
	
    /**
     * Shares usedFlowData with listenerUsedFlow, so the retry counter and the resent value are the
     * same for both.
     */
    HttpRequestListener listenerAutoSetFlow = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			if(usedFlowData.reqTimes < REQ_MAX_TIMES){
				ExIHuayuMiFi.setUsedFlowRequest(listenerAutoSetFlow, usedFlowData.longArg, REQ_DELAY_TIME);
		    	usedFlowData.reqTimes++;
			}else{
				usedFlowData.reqTimes = 0;
				// After the last retry fails, setTxFlow is stored as the total transmitted bytes
				// before the failure broadcast.
				SharedPreferencesTool.writeStrConfig("WanStatistics/tx_byte_all", String.valueOf(setTxFlow), mContext);
				Hojy_Intent.sendBroadcast(mContext, "get_sms_auto_set_used_flow_fail");
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			usedFlowData.reqTimes = 0; 
			// On success, the pending "tempSetFlowTime" value is copied into "setFlowTime".
			SharedPreferencesTool.writeStrConfig("setFlowTime",
					SharedPreferencesTool.readStrConfig("tempSetFlowTime",mContext),mContext);
			Hojy_Intent.sendBroadcast(mContext, "auto_set_used_flow_success");
		}		
    };
    
    /**
     * Retries like listenerFlowPackage but broadcasts nothing on final failure or on success.
     */
    HttpRequestListener listenerAutoFlowPackage = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String excetpionContent) {
			if(flowPackageData.reqTimes < REQ_MAX_TIMES){
				ExIHuayuMiFi.setFlowPackageRequest(listenerAutoFlowPackage, flowPackageData.longArg, REQ_DELAY_TIME);
				flowPackageData.reqTimes++;
			}else{
				flowPackageData.reqTimes = 0;
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String resultContent) {
			flowPackageData.reqTimes = 0;
		}		
    };
    
	/**
	 * Only the context is set here; the listeners use mContext for their broadcasts.
	 */
	public WiFiFlowReq(Context context){
		this.mContext = context;
	}
	
	
}
