/*
 * Handles flow-control queries to the device and to a remote server. The
 * searchFlowControllerStatus overloads send device requests whose XML replies arrive in the shared
 * listener. Depending on the request type, the listener stores the status or the rule count in
 * shared preferences. getFlowControlStrategy posts an encrypted identifier to a server, stores the
 * returned domain path on success, and returns 1 or -1.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.HttpUtil;
import my.yes.devicemanager.util.Rsa;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class FlowControlManager {
	private Context               mContext;
	private int     FailTime = 0;
    private XmlParser parser = XmlFactory.getDefaultParser();

	
	public FlowControlManager(Context appContext) {
		mContext = appContext;
	}

	
	
	/**
	 * One listener serves both request types, told apart by requestType; an empty body stores
	 * nothing.
	 */
	HttpRequestListener listener = new HttpRequestListener() {
	
		@Override
		public void requestFinished(HttpResponse response, String requestType) {

            // Any successful response resets the failure counter.
            FailTime               = 0;
            XmlFactory.getDefaultParser();
            String flow_data = new EntityAdapter(response.getEntity()).toString();

            if (requestType.equals("flow_control_status")) {
                if (!flow_data.equals("")) {
                    SaveflowStatues(flow_data);
                    // The broadcast follows the save, so receivers read the new
                    // "flow_model_status" value.
                    Hojy_Intent.sendBroadcast(mContext,"update_flowModel_status");
                }
            }else if (requestType.equals("flow_control_rule_filter")){
                Log.e("4gapp", "请求成功，返回userAgent:" + requestType);
                if (!flow_data.equals("")) {
                    SaveflowFlag(flow_data);
                }

            }
			
		}

		@Override
		public void requestFailed(HttpResponse response, String requestType) {
			
		}

	};

    private void SaveflowStatues(String data) {

        // Reads the text at path flow_control/status in the XML reply.
        String status = parser.getString(data, "flow_control/status");
        SharedPreferencesTool.writeStrConfig("flow_model_status", status, mContext);

    }

    private void SaveflowFlag(String data) {
        String flag = parser.getString(data,"control_sum/number");
        SharedPreferencesTool.writeStrConfig("flow_model_flag",flag,mContext);
    }

	public void searchFlowControllerStatus(){

		ExIHuayuMiFi.searchFlowControllerStatus(listener);

	}


	public void searchFlowControllerStatus(int id,String list){
        Log.e("4gapp","请求成功，返回list:" + list);
		ExIHuayuMiFi.setFlowControllerRuleUserdomain(listener,id,list);;
	}


	public int getFlowControlStrategy(){
		//调用接口获取域名数据
		String action = "";
		String uuid = "777";
		try {

  			Map<String, String> parames = new HashMap<String, String>();
			
			// Encrypts the fixed id with the public key and strips CR and LF, so the result is
			// sent as one line in the "path" field.
			uuid = Rsa.encryptByPublic(uuid).replace("\r", "").replace("\n", "");

			
			parames.put("action", action);
			parames.put("path", uuid);

			String url  = "http://203.0.113.10:8080/hsworkweb/servlet/flowLimit.jsp";
			String json = HttpUtil.postRequest(url,parames);


			JSONObject row      = new JSONObject(json);
			String success      = row.getString("success");
            Log.d("流量控制策略返回结果", row.getString("success"));

            // Only the exact string "true" counts as success; in that case domainPath is stored
            // under "domainsign".
            if(success.equals("true")){
        		SharedPreferencesTool.writeStrConfig("domainsign", row.getString("domainPath"), mContext);
				backval = 1;
			}else {
                Log.d("dev", "获取流量控制策略失败");
				row.getString("result").equals("1");
				backval = -1;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, including a missing JSON key or a failed request, gives -1.
			backval = -1;
		}

		// 1    获取成功
		//-1    获取失败
		return backval;
	}
	
	/**
	 * Holds the latest result, 1 or -1, and each call overwrites it.
	 */
	private int backval = -1;

	/**
	 * Splits on commas; String.split drops trailing empty parts, so "a,b," gives ["a","b"], while
	 * "a,,b" keeps an empty middle entry.
	 */
	public static String[] convertStrToArray(String str){  
        return str.split(",");
    }
	
	
	
}
