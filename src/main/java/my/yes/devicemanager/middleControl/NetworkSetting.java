/*
 * Reads and changes a hotspot's Wi-Fi name, password, security mode and maximum client count,
 * caching results in shared preferences and announcing them by broadcast. SSID reads and writes
 * each run on a new thread through the device manager from CommonMethods. Max-client requests go
 * through ExIHuayuMiFi with the two listener fields below as callbacks. A separate listener parses
 * XML replies named "uapxb_wlan_security_settings" or "hidden_ssid_passwd" with the shared default
 * parser and posts status codes to the Handler.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpRequestListener;
import my.yes.devicemanager.util.xml.XmlFactory;
import my.yes.devicemanager.util.xml.XmlObject;
import my.yes.devicemanager.util.xml.XmlParser;

import org.apache.http.HttpResponse;

public class NetworkSetting {
	private Context mContext;
	/**
	 * Incremented by each failure reported to listener and reset to zero by any finished request,
	 * so it counts consecutive failures.
	 */
	private int FailTime = 0;
	
    private XmlParser xmlParser = XmlFactory.getDefaultParser();
	
    /**
     * Codes 1 and 2 are the values createMsg posts to the handler.
     */
    private final int SEND_SSID_PASSWORD_FAILED = 1;
    private final int SEND_SSID_PASSWORD_SUCCESS = 2;
    private final int SET_SSID_PASSWORD_METHOD1 = 3;
    private final int SET_SSID_PASSWORD_METHOD2 = 4;
    private final int SET_SSID_PASSWORD_METHOD3 = 5;
    private final int MODEL_SSID_PASSWORD_WEP = 1;
    private final int MODEL_SSID_PASSWORD_OTHERS = 2;
    
    
    public NetworkSetting(Context context){
    	mContext=context;
    }
 
    
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * NetworkSetting must be created on a thread that has a Looper or construction throws.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
				case SEND_SSID_PASSWORD_FAILED:
					
					break;
				case SEND_SSID_PASSWORD_SUCCESS:
					
					break;
			}
		}
	};
    
	//将事件消息转发到handleMessage里面处理了
    public void createMsg(int i) {
        // The pooled message gets this handler as its target, so handleMessage runs on the
        // handler's thread rather than the caller's.
        Message msg= handler.obtainMessage();
        msg.what=i;

        msg.sendToTarget();
    }
    
    
    private void SaveMIFI_SSID_PasswordStatus(String xml){
    	  String status = xmlParser.getString(xml, "hiddenpasswd/status");
		  SharedPreferencesTool.writeStrConfig("mifi_ssid_status",status,mContext);
    }
    
    private void SaveSSID_PasswordData(String xml){
        String ssid = xmlParser.getString(xml, "wlan_security/ssid");
        String password = null;
        String modeStr = null;
        // Only a non-empty SSID overwrites the stored one, so a reply without it keeps the
        // previous value.
        if(ssid!=null&&ssid.length()>0)
        SharedPreferencesTool.writeStrConfig("mifi_ssid",ssid,mContext);		
        try {
			List<XmlObject> obj = xmlParser.parseString(xml, "wlan_security/mode");
			// Only the first mode element is used; an empty list throws here and the catch below
			// skips the rest, so nothing beyond the SSID is saved.
			if(obj!=null) modeStr = obj.get(0).getValue();	
			if(modeStr!=null&& modeStr.length()>0){
				// The key path is built from the mode name, e.g. "WPA2-PSK" reads
				// "wlan_security/WPA2-PSK/key", while WEP reads key1 and None leaves the password
				// null.
				if(modeStr.equals("WPA2-PSK")||modeStr.equals("WPA-PSK")||modeStr.equals("Mixed")){   //获取对应的Mode密码
					password = xmlParser.getString(xml, "wlan_security/"+modeStr+"/key");
				}else if(modeStr.equals("None")){ //none密码为空

				}else if(modeStr.equals("WEP")){
					password = xmlParser.getString(xml, "wlan_security/"+modeStr+"/key1");
				}else if(modeStr.equals("WAPI-PSK")){
					password = xmlParser.getString(xml, "wlan_security/"+modeStr+"/key");
				}
				
				// The mode is always stored but the password only when non-empty, so switching to
				// None keeps the old password in preferences.
				if(password!=null&&password.length()>0)
				SharedPreferencesTool.writeStrConfig("mifi_password",password,mContext);
				SharedPreferencesTool.writeStrConfig("ssid_mode",modeStr,mContext);	
				
				// The password is masked so the log shows only whether one was found.
				Log.d("handlerStatus1Success", "ssid=" + ssid + ",password="+ (password != null ? "***" : null) + "modeStr=" + modeStr);
				
			}
			
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
    
    
	HttpRequestListener listener = new HttpRequestListener(){
			@Override
			public void requestFailed(HttpResponse response, String requestName) {
				FailTime ++;

				// Only this request name produces a failure message; other failures just raise the
				// counter.
				if(requestName.equals("uapxb_wlan_security_settings")){
					createMsg(SEND_SSID_PASSWORD_FAILED);
				}
				
			}
			@Override
			public void requestFinished(HttpResponse response, String requestName) {
				FailTime=0;
				XmlFactory.getDefaultParser();
				String xmlString = new EntityAdapter(response.getEntity()).toString();
				
				
				if(requestName.equals("uapxb_wlan_security_settings"))
				{
					createMsg(SEND_SSID_PASSWORD_SUCCESS);

					// The success message is posted even for an empty body, in which case nothing
					// is saved or broadcast.
					if (!xmlString.equals(""))
					{
						SaveSSID_PasswordData(xmlString);
						Hojy_Intent.sendBroadcast(mContext,"update_ssid_password");
					}
					
					
				}
				else if(requestName.equals("hidden_ssid_passwd")){
					// Unlike the branch above, the status is parsed and broadcast even when the
					// body is empty.
					SaveMIFI_SSID_PasswordStatus(xmlString);

					Hojy_Intent.sendBroadcast(mContext,"update_mifi_ssid_status");
	
				}
			}	
		
	};
	
	/**
	 * Last arguments given to setSSID_PasswordRequest.
	 */
	private 
	String strSsid,strPassword,strAuthMode;
	
	private HttpRequestListener getWifiClientsListener = new HttpRequestListener() {
		  
		@Override
		public void requestFinished(HttpResponse response, String requestName) {
			String xmlString;
			try {
				xmlString = new EntityAdapter(response.getEntity()).toString();
				// The count is stored only when non-empty, yet the success broadcast below is sent
				// even when reading or parsing throws.
				String item = xmlParser.getString(xmlString, "wlan_settings/max_clients");
				if (item !=null && !item.equals(""))
				{
					SharedPreferencesTool.writeStrConfig("wifi_max_clients", item, mContext);
				}
					
			} catch (Exception e) {
				Log.v("NetworkSetting", "getWifiClientsListener error");
			}

			 
			Hojy_Intent.sendBroadcast(mContext,"get_wifi_max_clients_success");
		}
		
		@Override
		public void requestFailed(HttpResponse response, String requestName) {
			
			Hojy_Intent.sendBroadcast(mContext,"get_wifi_max_clients_fail");
		}
	};
	
	 private HttpRequestListener setWifiClientsListener = new HttpRequestListener() {
		@Override
		public void requestFinished(HttpResponse response, String requestName) {
			
			Hojy_Intent.sendBroadcast(mContext,"set_wifi_max_clients_success");
	 
		}
		
		@Override
		public void requestFailed(HttpResponse response, String requestName) {
			// On failure the value last passed to setWifiMaxClients is stored and the same success
			// action is broadcast as on completion.
			SharedPreferencesTool.writeStrConfig("wifi_max_clients", Integer.toString(wifiMaxClients), mContext);
			
			Hojy_Intent.sendBroadcast(mContext,"set_wifi_max_clients_success");
		}
	};
	
	//获取设备SSID和密码
	public void sendSSID_PasswordRequest(){
		// Each call starts its own thread, so overlapping calls run with no ordering between their
		// writes.
		new Thread(){public void run(){
			DeviceManager pDeviceManager =  CommonMethods.getDeviceManager();
			if(pDeviceManager!=null){
				// Only a non-null detail is stored, all three fields together, followed by one
				// broadcast.
				DeviceManager.WifiDetail  pWifiDetail = pDeviceManager.GetWifiConfiguration(mContext, 0);
				if(pWifiDetail!=null){
					SharedPreferencesTool.writeStrConfig("mifi_ssid",pWifiDetail.ssid,mContext);
					SharedPreferencesTool.writeStrConfig("mifi_password",pWifiDetail.password,mContext);
					SharedPreferencesTool.writeStrConfig("ssid_mode",pWifiDetail.authMode,mContext);	
					
					Hojy_Intent.sendBroadcast(mContext,"update_ssid_password");
				}
			}

		}}.start();
	}
	
  
	/**
	 * The arguments are kept in fields and copied into final locals so the anonymous Runnable can
	 * capture them.
	 */
	public void setSSID_PasswordRequest(String strSsid,String strPassword,String strAuthMode){
		 this.strSsid = strSsid;
		 this.strPassword= strPassword;
		 this.strAuthMode = strAuthMode;
		 final String ssidValue = strSsid;
		 final String passwordValue = strPassword;
		 final String authModeValue = strAuthMode;
		 
		new Thread(new Runnable  (){
              public void run()  
             {  
            	 DeviceManager pDeviceManager =  CommonMethods.getDeviceManager();
         		if(pDeviceManager!=null){
         			// The values are copied when this call is made, so a later call does not change
         			// what this thread sends.
         			boolean b = pDeviceManager.UpdateWifiConfiguration(mContext, ssidValue, passwordValue, authModeValue,1);  
         			Log.d("sdk test", "SetWifiConfig = " + b);
         			// A broadcast is sent only when the update reports true; a false result is
         			// only logged.
         			if(b){
     				 Hojy_Intent.sendBroadcast(mContext,"update_ssid_password"); //for update
         			}
         		}
		     }  
        }).start();
	}
	
	public void getWifiMaxClients() {
		 
		ExIHuayuMiFi.getWifiMaxClients(getWifiClientsListener,0);
	}
	
	private int wifiMaxClients;
	public void setWifiMaxClients(int wifiMaxClients) {
		// The value is saved before the request so setWifiClientsListener's failure path can store
		// it.
		this.wifiMaxClients = wifiMaxClients;
		ExIHuayuMiFi.setWifiMaxClients(wifiMaxClients, setWifiClientsListener, 0);
	}
}
