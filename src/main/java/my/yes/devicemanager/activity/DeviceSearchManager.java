/*
 * Finds out which router the phone is connected to over Wi-Fi and drives the app's next screen
 * purely through broadcasts. checkMifiConnect and setCommonDeviceInformation each start a thread.
 * If Wi-Fi is up, that thread either treats the device as a Huayu unit or sends an HTTP GET to the
 * device-info agent with the stored router password, falling back to "admin". The listeners build
 * a device through CommonMethods and broadcast an authentication, failure, unsupported-device or
 * unreachable action. After setCommonDeviceInformation succeeds, getCommonDeviceWifiConfig fetches
 * Wi-Fi status for all interfaces and broadcasts the dashboard action, with failed steps retried
 * through two per-instance counters.
 */
package my.yes.devicemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import my.yes.devicemanager.data.FuncSupport;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.HomeDataManager;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.IsYesMifiMAC;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;
import my.yes.devicemanager.util.http.EntityAdapter;
import my.yes.devicemanager.util.http.HttpJson;
import my.yes.devicemanager.util.http.HttpRequestListener;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no lifecycle of its own; the Context passed in is used for system services, preferences and
 * every broadcast.
 */
public class DeviceSearchManager {
	
	Context m_context;
	final String TAG = "DeviceSearchManager"; 
	/**
	 * Retry counters for the device-info and Wi-Fi-config requests. They are set to zero only in
	 * the constructor, so each budget of three attempts covers the whole life of this instance,
	 * not each call.
	 */
	int m_devInfo_retry_count;
	int m_wifiConfig_retry_count;
	boolean isHuayuMifi =  false;
	private FuncSupport funcSupport = null;
	
	private NewBlackListManager m_BlackManager;
	
	public DeviceSearchManager(Context context){
		m_devInfo_retry_count = 0;
		m_wifiConfig_retry_count = 0;
		
		m_context = context;	
	}
	
	/**
	 * Used when the MAC check identifies an LTE MiFi. No HTTP probe is made: the device object is
	 * created directly, the current SSID is saved under "mifissid", and authentication is
	 * requested by broadcast.
	 */
	private void crateHuayuDevice(){
		Log.debug(TAG,"huayu_listener success");
		CommonMethods.createHuayuDevice();	
		m_BlackManager = NewBlackListManager.get(m_context);		
		WifiManager wifiManager = (WifiManager)m_context.getSystemService(m_context.WIFI_SERVICE);
		WifiInfo wi = wifiManager.getConnectionInfo();            		
		// Empty or unknown SSIDs are not saved, so any value stored earlier is kept in that case.
		if( wi != null && !"".equals(wi.getSSID()) && !WifiManager.UNKNOWN_SSID.equals(wi.getSSID()) )
			SharedPreferencesTool.writeStrConfig("mifissid", wi.getSSID(),m_context);
		Intent intent = new Intent(GlobalVar.Action_Do_Router_Authentication);
		m_context.sendBroadcast(intent);
	}
	
	/**
	 * Reached when the device-info reply cannot be handled. A Yes WiMAX device gets its own
	 * action; anything else is reported as not found.
	 */
	private void foundUnsupportedDevice(){
		if(IsYesMifiMAC.IsYesWimaxDevice(m_context) == true)
		{
			Intent intent = new Intent(GlobalVar.Action_Yes_Wimax_Device_Found);
			m_context.sendBroadcast(intent);
		}
		else			
		{
			Intent intent = new Intent(GlobalVar.Action_Yes_Device_Not_Found);
			m_context.sendBroadcast(intent);
		}
	}
	
	//-----------------------------
	// Common device search flow
	//-----------------------------
	
	public void checkMifiConnect(){
		
    	// Each call starts a separate thread, and the 500 ms pause comes before the Wi-Fi check.
    	new Thread(new Runnable()
        {

            @Override
            public void run()
            {
            	try{
        			try {
    					Thread.sleep(500);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
        					
            		Log.debug(TAG, "checkMifiConnect enter");     		
            		if(CommonMethods.isWifi(m_context) == true){
                		// Set globally here; the power dialog requires this flag before it sends
                		// restart or turn-off requests.
                		GlobalVar.isWiFiNetSave = true;   
            			Log.debug(TAG, "Wifi is enabled");
            			if( IsYesMifiMAC.IsYesLTEMAC(m_context) == true ) {
            				isHuayuMifi = true;
            				Log.debug(TAG, "found huayu, checkMifiConnect");
            				crateHuayuDevice();	
            			} else	{		
	                		String password = CommonMethods.getRouterPassword(m_context);
	                		// An empty stored password falls back to "admin", and the user name is
	                		// always "admin".
	                		if(password.isEmpty() == true)
		                		password = "admin";	
	                		
	                		int timeoutConnectionMs = GlobalVar.TWO_SEC;
			            	int timeoutSocketMs = GlobalVar.TWO_SEC;							
							
							Log.debug(TAG, "get device info");	            		
		                    JSONObject data = new JSONObject();
		                    
		                	// The result arrives in infomark_listener, which does not retry.
		                	// setCommonDeviceInformation uses setDeviceInfolistener instead, which
		                	// does retry.
		                	HttpJson.httpGet(m_context,
		                			GlobalVar.HTTPUri + GlobalVar.APIV1 + GlobalVar.AGENT_DEVINFO,
		                			GlobalVar.AGENT_DEVINFO, 
		                			"admin", 
		                			password, 
		                			data, 
		                			infomark_listener, 
		                			timeoutConnectionMs, 
		                			timeoutSocketMs, 
		                			100);
		                	}
            			}else{
            				// Without Wi-Fi the app is sent to the Wi-Fi list instead of probing
            				// the router.
            				Intent intent = new Intent(GlobalVar.Action_Start_WifiList_Activity);
            				m_context.sendBroadcast(intent);
            	    	}           		
            	}catch(Exception e){
            		// Exceptions in this thread are only logged, so no broadcast follows in that
            		// case.
            		Log.error(TAG, "checkMifiConnect, exception");
            	}
            }
        }).start();
	}
	
	public void setCommonDeviceInformation(){
		
    	new Thread(new Runnable()
        {

            @Override
            public void run()
            {
            	try{
                	
        			try {
    					Thread.sleep(500);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
        			
	            	Log.debug(TAG, "setCommonDeviceInformation()");
	            		            		      
	           		if(CommonMethods.isWifi(m_context) == true){   
	           			
	                		GlobalVar.isWiFiNetSave = true; 
	                		 
	    	            	Log.debug(TAG, "check is Mifi huddle"); 
	            			
	    	            	int mseconds = GlobalVar.TWO_SEC;		
	    	            	// In this mode both timeouts grow from TWO_SEC to FOUR_SEC, and an
	    	            	// extra 500 ms pause comes before the request.
	    	            	if(CommonMethods.IsInfomarkZoom()){
	    					    	mseconds = GlobalVar.FOUR_SEC;		
	    	            			try {
	    								Thread.sleep(500);
	    							} catch (InterruptedException e) {
	    								e.printStackTrace();
	    							}
	    	            	}
	    	            	
	                		String password = CommonMethods.getRouterPassword(m_context);
	                		if(password.isEmpty() == true)
		                		password = "admin";   
	    	            	
	               		    int timeoutConnectionMs = mseconds;
		        	        int timeoutSocketMs = mseconds;
	    	            	
	               		 	Log.debug(TAG, "Get device Info");	 
	                	   	JSONObject data = new JSONObject();
	                	   	// doDeviceInfoRetry calls setCommonDeviceInformation again, so each
	                	   	// retry starts a fresh thread with all the pauses.
	                	   	HttpJson.httpGet(	m_context,
	                	   						GlobalVar.HTTPUri + GlobalVar.APIV1 +  GlobalVar.AGENT_DEVINFO, 
		                	   					GlobalVar.AGENT_DEVINFO, 
		             			      			"admin", 
		             			      			password,
	                	   						data, 
	                	   						setDeviceInfolistener, 
	                	   						timeoutConnectionMs, 
	                	   						timeoutSocketMs, 
	                	   						100);
	    		           	
	           		}else{
	           			Intent intent = new Intent(GlobalVar.Action_Start_WifiList_Activity);
	           			m_context.sendBroadcast(intent);
	           		}          		
            	}catch(Exception e){
            		Log.error(TAG, "checkMifiConnect, exception");
            	}
            }
        }).start();
	}
	
	/**
	 * Listener for checkMifiConnect's device-info probe. It never retries.
	 */
	private final HttpRequestListener infomark_listener = new HttpRequestListener() {
        @Override
        public void requestFailed(HttpResponse resp, String apiname) {
            
        	Log.debug(TAG, "infomark_listener() requestFailed");
    		
        	// A null response means no HTTP reply at all, and it is reported as a plain request
        	// failure.
        	if(resp == null)
        	{
        		Intent intent = new Intent(GlobalVar.Action_Get_Device_Info_Request_Failed);
                m_context.sendBroadcast(intent);
                return;
        	}
        	
        	String respstr = resp.getStatusLine().toString();
        	
    		Log.debug(TAG, "infomark_listener() respstr" + respstr);

            // An authentication error or a "Not Logged In" status still shows a router is present.
            // A device object is created without device info and authentication is requested. Both
            // checks match against the whole status-line text.
            if(respstr.indexOf(GlobalVar.AUTH_ERROR) != -1 )
            {
            
            	CommonMethods.createCommonDevice(m_context, null);
            	
            	Intent intent = new Intent(GlobalVar.Action_Do_Router_Authentication);
                m_context.sendBroadcast(intent);
            }
            else if(respstr.contains("Not Logged In"))
            {
                
            	CommonMethods.createCommonDevice(m_context, null);
            	
            	Intent intent = new Intent(GlobalVar.Action_Do_Router_Authentication);
            	m_context.sendBroadcast(intent);
            }
            else
            {
            	Intent intent = new Intent(GlobalVar.Action_Get_Device_Info_Request_Failed);
                m_context.sendBroadcast(intent);
            }
        }

        @Override
        public void requestFinished(HttpResponse resp, String apiname) {
            JSONObject json;
            
        	Log.debug(TAG, "infomark_listener() requestFinished");
        	
            try {
                String body = new EntityAdapter(resp.getEntity()).toString();
                
        		Log.debug(TAG, "GetDeviceInformation()" + body);
        		
                // A body that is not JSON sends the flow to foundUnsupportedDevice, as does any
                // other exception in this block.
                json = new JSONObject(body);
                
                CommonMethods.createCommonDevice(m_context, json);
            	
            	Intent intent = new Intent(GlobalVar.Action_Do_Router_Authentication);
                m_context.sendBroadcast(intent);
                
            } catch (JSONException e) {   
            	
            	foundUnsupportedDevice();
            	
                Log.debug(TAG, "requestFinished()" + e.getMessage());
            }
            catch (Exception e) {
            	
            	foundUnsupportedDevice();
            	
                Log.debug(TAG, "requestFinished()" + e.getMessage());
            }
        }
    };
	
    
	/**
	 * Listener for setCommonDeviceInformation. Unlike infomark_listener, it retries failed
	 * requests through doDeviceInfoRetry.
	 */
	private final HttpRequestListener setDeviceInfolistener = new HttpRequestListener() {
        @Override
        public void requestFailed(HttpResponse resp, String apiname) {
            
        	Log.debug(TAG, "devInfolistener() requestFailed");
        	
        	if(resp == null) {
        		doDeviceInfoRetry();
        		return;
        	}
        	
        	String respstr = resp.getStatusLine().toString();
        	
    		Log.debug(TAG, "devInfolistener() respstr" + respstr);
    		
            // An authentication error ends the flow with an identity-failure broadcast and no
            // retry. A null response or any other status is retried.
            if(respstr.indexOf(GlobalVar.AUTH_ERROR) != -1 )
            {
            	Intent intent = new Intent(GlobalVar.Action_Router_Identity_Fail);
                m_context.sendBroadcast(intent);
    	        return;
            }
            else
            {
            	doDeviceInfoRetry();
            }
            
        }
        @Override
        public void requestFinished(HttpResponse resp, String apiname) {
            JSONObject json;
            
        	Log.debug(TAG, "devInfolistener() requestFinished");
        	
            try {
                String body = new EntityAdapter(resp.getEntity()).toString();
                
            	Log.debug(TAG, "GetDeviceInformation()" + body);
            	
                json = new JSONObject(body);
                
                // On success the device is created, home data is loaded, and the Wi-Fi config
                // request follows. A parse error or other exception anywhere here is retried from
                // the device-info step.
                CommonMethods.createCommonDevice(m_context, json);
                
            	HomeDataManager.get(m_context).getDeviceAndNetInfo();
            	
            	getCommonDeviceWifiConfig();
            	
            } catch (JSONException e) {
            	doDeviceInfoRetry();
                e.printStackTrace();
            }
            catch (Exception e) {
            	doDeviceInfoRetry();
                e.printStackTrace();
            }
        }
    };
	
    
	/**
	 * Sleeps 1 s on the calling thread, then counts the attempt. Example: from 0, the first
	 * failure makes it 1 and retries, and the second makes 2 and retries. The third makes 3 and
	 * broadcasts Action_Device_Unrechable, so three requests are made in all.
	 */
	private void doDeviceInfoRetry() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Log.debug(TAG, "doDeviceInfoRetry, retry:" + m_devInfo_retry_count);
		
		m_devInfo_retry_count++;
		if(m_devInfo_retry_count < 3) {
			setCommonDeviceInformation();
		}
		else {
	    	Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
	    	m_context.sendBroadcast(intent);
		}
	}
	
	  /**
	   * Asks the device for the Wi-Fi status of all interfaces ("wifiid" set to "all"). It runs
	   * after device info succeeds and again from doWifiConfigRetry.
	   */
	  public void getCommonDeviceWifiConfig() {
	      	
	    	new Thread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	try{
	            	
		            	Log.debug(TAG, "GetWifiConfig");	 
		            	
		           		if(CommonMethods.isWifi(m_context) == true)
		           		{  
		            		String password = CommonMethods.getRouterPassword(m_context);
		            		if(password.isEmpty() == true)
		                		password = "admin";   
		                	
		      		    	int mseconds = GlobalVar.TWO_SEC;		
			            	if(CommonMethods.IsInfomarkZoom()){
							    	mseconds = GlobalVar.FOUR_SEC;		
			            			try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
			            	}		      		    	
		           		    int timeoutConnectionMs = mseconds;
		            	    int timeoutSocketMs = mseconds;
		            	    
		                	JSONObject json = new JSONObject();
		                	json.put("wifiid", "all");
		                	
		                	HttpJson.httpGet(m_context, 
		         					GlobalVar.HTTPUri + GlobalVar.APIV1 +  GlobalVar.AGENT_WIFI_STATUS, 
		         					GlobalVar.AGENT_WIFI_STATUS, 
		         					"admin", 
		         					password,
		         					json, 
		         					wifiConfiglistener, 
		         					timeoutConnectionMs, 
		         					timeoutSocketMs, 
		         					100);
		               	}else{
		               		
		               		// Losing Wi-Fi at this step is reported as unreachable, not as a move
		               		// to the Wi-Fi list as in the device-info step.
		               		Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
		               		m_context.sendBroadcast(intent);	
		               	}
		               		
	        		} catch (Exception e) {
	        			// Unlike the device-info threads, an exception here does broadcast
	        			// unreachable.
	        			Log.error(TAG, "GetWifiConfig, exception");
	        			
	               		Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
	               		m_context.sendBroadcast(intent);	  
	               	}
	           
	            }
	        }).start();
		}
	    
		private final HttpRequestListener wifiConfiglistener = new HttpRequestListener() {
	        @Override
	        public void requestFailed(HttpResponse resp, String apiname) {
	        
        		Log.debug(TAG, "wifiConfiglistener() requestFailed");
	        	
	            // Only failures of the Wi-Fi status request are retried. A failure reported under
	            // any other API name ends at unreachable.
	            if(apiname.equals(GlobalVar.AGENT_WIFI_STATUS))
	            {
	            	doWifiConfigRetry();
	            }
	            else
	            {
	            	Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
	            	m_context.sendBroadcast(intent);
        	        return;
	            }
	        }
	        @Override
	        public void requestFinished(HttpResponse resp, String apiname) {
	            JSONObject json;
	            String body;
	            try {
	            	
	            	Log.debug(TAG, "wifiConfiglistener() success");
	            	
	                body = new EntityAdapter(resp.getEntity()).toString();
	                
	                // A reply under any other API name is read but produces no broadcast.
	                if(apiname.equals(GlobalVar.AGENT_WIFI_STATUS))
	                {
	                	Log.debug(TAG, "AGENT_DEVINFO, Success" + body);
	                	
	                	json = new JSONObject(body);
	                	
	                	// Without a DeviceManager the config is dropped, but the dashboard is
	                	// still loaded.
	                	if(CommonMethods.getDeviceManager() != null)
	                		CommonMethods.getDeviceManager().SetWifiConfig(m_context, json, "");
	                	
	                	Intent intent = new Intent(GlobalVar.Action_Stat_Load_Main_Dashboard);
	                	m_context.sendBroadcast(intent);
	                	
	                }	
	            } catch (JSONException e) {
	            	
	            	Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
	            	m_context.sendBroadcast(intent);
	                e.printStackTrace();
	                
	            }
	            catch (Exception e) {
	            	
	            	Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
	            	m_context.sendBroadcast(intent);
	                e.printStackTrace();
	            }
	        }
	    };
	    
	    /**
	     * Unlike doDeviceInfoRetry, this retries at once with no pause. It allows the same three
	     * attempts in total: the counter goes 1 and 2 with retries, then 3 ends at unreachable.
	     */
	    private void doWifiConfigRetry() {		
			Log.debug(TAG, "doRetry, retry:" + m_wifiConfig_retry_count);
			
			m_wifiConfig_retry_count++;
			if(m_wifiConfig_retry_count < 3) 
			{
				getCommonDeviceWifiConfig();
			}
			else
			{
		    	Intent intent = new Intent(GlobalVar.Action_Device_Unrechable);
		    	m_context.sendBroadcast(intent);
			}
		}
}
