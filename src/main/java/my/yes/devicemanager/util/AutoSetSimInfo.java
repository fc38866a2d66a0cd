/*
 * Works out which province a SIM belongs to and saves its index for later use. A background run
 * first checks the operator name. It clears the saved choice when the operator differs from the
 * one last saved. It then reads the SMS centre address from the SDK and posts it to a remote
 * service, but only when no index is saved or, for an automatic choice, when the address has
 * changed. The returned location text is matched against the operator's packet list, and the
 * index, operator name and address are saved together. The manual and auto flags are kept in
 * shared preferences as "1" or "0".
 */
package my.yes.devicemanager.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.exinterface.ExIHuayuMiFiSDK;
import my.yes.devicemanager.module.mifimanager.ConnectInfo;
import my.yes.devicemanager.module.mifimanager.FlowRelative;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AutoSetSimInfo {
	
	private static final String TAG = "AutoSetSimInfo";
	
	private static final String GET_SIM_LOCATION_URI = "http://203.0.113.10/wifihotspot/servlet/flowset.jsp";

	private Context mContext;
	
	public AutoSetSimInfo(Context context)
	{
		mContext = context;
	}
	
	public void startAutoSetSimLocation()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Locking on the instance makes runs started close together execute one after
				// another, so they cannot interleave reads and writes of the saved index, operator
				// and address.
				synchronized(AutoSetSimInfo.this)
				{
					Log.d(TAG, "startAutoSetSimLocation enter");
					setSimLocation();
				}
			}
		}.start();
	}
	
	public String getSimLocation(String smscAddr)
	{
		// An empty string is the failure value. It stays when the request throws, the status is
		// not 200, the body is empty or the result field is not "0", and callers treat it as no
		// location.
		String location = "";
		HttpClient httpClient = null;
		
		try{
			
			JSONObject json = new JSONObject();
			json.put("version", "v1.0");
			json.put("smsc", smscAddr);
			json.put("phonenumber", "");
			Log.d(TAG, "getSimLocation JSONObject="+json.toString());

			HttpPost httpPost = new HttpPost(GET_SIM_LOCATION_URI); 
			httpClient = new DefaultHttpClient();
			// Connect and read waits are both capped at 10 seconds, so an unreachable server makes
			// the call fail in about that time instead of holding the worker thread.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The JSON travels as the value of a single form field named "path", URL-encoded as
			// UTF-8.
			params.add(new BasicNameValuePair("path", json.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String resp = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Log.d(TAG, "getSimLocation resp="+resp);
				if(resp != null && !resp.equals("")) {
					JSONObject respJson=new JSONObject(resp);
					if(respJson.getString("result").equals("0"))
					{
						location = respJson.getString("location");
					}
				}
			}
			
        }catch(Exception e){
        	Log.d(TAG, "getSimLocation ex="+e.toString());
        }finally{
        	if(httpClient != null)
        	{
        		// The finally block shuts down the connection manager on every path, including
        		// after an exception.
        		httpClient.getConnectionManager().shutdown();
        	}
        }
		return location;
	}
	
	public void setSimLocation()
	{
		String operatorName = ConnectInfo.getOperatorName(mContext);
		Log.d(TAG, "getSimLocation operatorName="+operatorName);

		// Any operator name other than the four accepted ones, compared ignoring case, ends the
		// run with nothing saved or reset.
		if(!operatorName.equalsIgnoreCase("CMCC") && !operatorName.equalsIgnoreCase("China_Mobile")
				&& !operatorName.equalsIgnoreCase("UNICOM") && !operatorName.equalsIgnoreCase("TELECOM"))
		{
			Log.e(TAG, "operatorName is not valid");
			return;
		}

		FlowRelative mFlowRelative = new FlowRelative(mContext);
		String lastOperatorName = mFlowRelative.getOldIspName();
		Log.d(TAG, "getSimLocation lastOperatorName="+lastOperatorName);
		
		// A changed operator invalidates the saved province. The index goes back to -1, the manual
		// flag is cleared and the stored name is emptied, so the -1 branch below looks the
		// location up again. This name comparison is case-sensitive.
		if(!operatorName.equals(lastOperatorName))
		{
			if(operatorName.equalsIgnoreCase("CMCC") || operatorName.equalsIgnoreCase("China_Mobile"))
			{
			}

			mFlowRelative.saveSimLocationIndex(-1);
			saveManualSetSimLocationState(false);
			mFlowRelative.saveOldIspName("");
		}

		int simLocationIndex = mFlowRelative.getSimLocationIndex();
		Log.d(TAG, "getSimLocation simLocationIndex="+simLocationIndex);
		// With an index saved, a manual choice is left alone. An automatic one is refreshed only
		// when the SMS centre address differs from the saved one, which avoids a network call on
		// every run.
		if(simLocationIndex != -1)
		{
			if(!isManualSetSimLocationState())
			{
				String smsCenterNum = ExIHuayuMiFiSDK.GetInstance().exGetSmscAddress();
				if(smsCenterNum != null && !smsCenterNum.equals(""))
				{
					String lastSmsCenterNum = mFlowRelative.getSmsCenterNumber();
					Log.d(TAG, "getSimLocation lastSmsCenterNum="+lastSmsCenterNum);
					if(!smsCenterNum.equals(lastSmsCenterNum))
					{
						getSimLocationAndSet(smsCenterNum, operatorName, mFlowRelative);
					}
				}
				else
				{
					Log.e(TAG, "getSimLocation smsCenterNum is not valid");
				}
			}
		}
		else
		{
			// With no index saved a lookup is required, but it still needs a non-empty address to
			// send.
			String smsCenterNum = ExIHuayuMiFiSDK.GetInstance().exGetSmscAddress();
			if(smsCenterNum == null || smsCenterNum.equals(""))
			{
				Log.e(TAG, "smsCenterNum is not valid");
				return;
			}
			getSimLocationAndSet(smsCenterNum, operatorName, mFlowRelative);
		}
	}
	
	private void getSimLocationAndSet(String smsCenterNum, String operatorName, FlowRelative mFlowRelative)
	{
		String simLocation = getSimLocation(smsCenterNum);
		if(simLocation != null && !simLocation.equals(""))
		{
			SmsFilter mSmsFilter = new SmsFilter(mContext);
			List<SmsPacket> packages = mSmsFilter.getSmsPacketList(operatorName);
			// The loop leaves index equal to the list size when no packet's province_name occurs
			// in the location text. For a list of 3 where only the second matches, index ends at 1
			// and is saved; with no match it ends at 3 and nothing is saved.
			int index=0;
			for(index=0;index<packages.size();index++)
			{
				SmsPacket pkg = packages.get(index);
				if(simLocation.contains(pkg.province_name))
				{
					break;
				}
			}

			Log.d(TAG, "getSimLocation province index="+index);
			if(index < packages.size())
			{
				mFlowRelative.saveSimLocationIndex(index);
				// Saving the operator name with the index makes the next run see an unchanged
				// operator and skip the reset.
				mFlowRelative.saveOldIspName(operatorName);
				mFlowRelative.saveSmsCenterNumber(smsCenterNum);
			}
		}
	}
	
	public void saveManualSetSimLocationState(boolean isManualSet){
		SharedPreferencesTool.writeStrConfig("manualSetLocation",
				isManualSet==true?"1":"0", mContext);
	}

	public boolean isManualSetSimLocationState(){
		String manualSetLocation = SharedPreferencesTool.readStrConfig("manualSetLocation", mContext);
		// Only the exact string "1" counts as set; a missing value or "0" reads as false.
		if(manualSetLocation != null && manualSetLocation.equals("1"))
			return true;
		return false;
	}
	
	/**
	 * Static so it can be called without an instance; it stores its flag under its own key,
	 * separate from the manual-set flag.
	 */
	public static void setNeedAutoSetSimLocation(Context context, boolean needAutoSetSimLocaiton){
		SharedPreferencesTool.writeStrConfig("needAutoSetLocation",
				needAutoSetSimLocaiton==true?"1":"0", context);
	}
	
	public static boolean isNeedAutoSetSimLocation(Context context){
		String needSetLocation = SharedPreferencesTool.readStrConfig("needAutoSetLocation", context);
		if(needSetLocation != null && needSetLocation.equals("1"))
			return true;
		return false;
	}
	
}
