/*
 * Sends JSON requests with HTTP Basic authentication over HttpURLConnection, either on a new
 * background thread or on the caller's thread. The async entry points pack their arguments into a
 * positional Object array. They start a thread that sleeps for the given interval and then calls
 * asyncHttpGet or asyncHttpPost. Those methods report the outcome to an HttpRequestListener as an
 * Apache HttpResponse built by sendHttpResponseSuccess or sendHttpResponseFailed. The sync methods
 * return the response body, a failure marker plus the status code, or the text read before an
 * exception. On a non-200 status they may broadcast a password-change intent.
 */
package my.yes.devicemanager.util.http;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONObject;

public class HttpJson {

    private static final String CHARSET = "UTF-8";
    private static HttpClient customerHttpClient;
    private static String TAG = "HttpJson";
    private static String HTTP_GET = "http://192.168.1.1/xml_action.cgi?method=get&module=duster&file=";
    private static String HTTP_SET = "http://192.168.1.1/xml_action.cgi?method=set&module=duster&file=";
    /**
     * Fixed response with status 500, reason "time out." and a null protocol version, so callers
     * reading getProtocolVersion get null.
     */
    private final static HttpResponse default_response = new BasicHttpResponse(new StatusLine()
    {
        public int getStatusCode()
        {
            return 500;
        }

        public ProtocolVersion getProtocolVersion()
        {
            return null;
        }

        public String getReasonPhrase()
        {
            return "time out.";
        }
    });


    static Map<String, SafeThread> threadPool = new HashMap<String, SafeThread>();


    // param: context, uri, payload, userName, password, json, listener, connTimeout, readTimeout
    private static boolean asyncHttpGet(Object[] param, Map<String, String> config) {
    	// Arrays shorter than nine entries are rejected before any cast, so the call returns false
    	// and the listener is never told.
    	if (param == null || param.length  < 9)
    	{
    		Log.debug(TAG, "asyncHttpGet error, param == null|| prams.length <9");
    		return false;
    	}
    	
    	Context context = (Context) param[0];
    	String uri = String.valueOf(param[1]);
        String payload = (String)param[2];
        String userName = (String)param[3];
        String password = (String)param[4];
        JSONObject json = (JSONObject)param[5];
        HttpRequestListener listener = (HttpRequestListener) param[6];
        // The timeout entries must be non-null Integers; a wrong type or null here throws outside
        // the try block and ends the calling thread.
        int connTimeout = (Integer) param[7];
        int readTimeout = (Integer)param[8];

        String authroization = getB64Auth(userName, password);

        // With no listener there is nowhere to report a result, so no connection is opened.
        if (listener == null) {
            return false;
        }

        HttpURLConnection conn = null;
        try {
        	if (json != null)
            {
            	// The JSON text is appended as is as the query string, so for uri "u" and {"a":1}
            	// the request goes to u?{"a":1}.
            	uri = uri + "?" + json.toString(); 
            }
        	
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", authroization);
            
            Log.debug(TAG, "asyncHttpGet url:" + url );

            // getResponseCode sends the request and blocks until headers arrive; any status other
            // than 200, including other 2xx codes, is reported as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.debug(TAG, uri
                		+ "Failed : HTTP error code : "
                        + conn.getResponseCode());
                
                sendHttpResponseFailed(conn.getResponseCode(), conn.getResponseMessage(), listener, payload);

                return false;
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            String output = "";
            String temp = "";
            // readLine drops line terminators, so a multi-line body reaches the listener as one
            // joined line.
            while ((temp = br.readLine()) != null) {
                output += temp;
            }
            
            
            conn.disconnect();

            sendHttpResponseSuccess(conn.getResponseCode(), conn.getResponseMessage(), output, listener, payload);
             
            return true;
        }  catch (Exception e) {	
        		Log.debug(TAG, "asyncHttpGet Exception..");
        		sendHttpResponseFailed(GlobalVar.HTTP_EXEPTION_CODE, GlobalVar.HTTP_ASYEXEPTION_ERROR, listener, payload);
        } finally {
        		// Runs on every path out of the try, including the early non-200 return.
        		if (conn != null) {
        			conn.disconnect();
        		}
        }

        
        return false;
    }
    
    /**
     * Joins login and password as "login:pass" and Base64-encodes it with URL_SAFE and NO_WRAP, so
     * the header stays on one line; login "a" and pass "b" give "a:b", then "Basic YTpi". A null
     * login or password becomes the text null.
     */
    private static String getB64Auth (String login, String pass) {
        String source=login+":"+pass;
        return "Basic "+Base64.encodeToString(source.getBytes(),Base64.URL_SAFE|Base64.NO_WRAP);
    }

    /**
     * Uses the same nine-entry array layout as asyncHttpGet, but sends the JSON as the request
     * body rather than in the URL.
     */
    private static boolean asyncHttpPost(Object[] param) {
    	
    	Log.debug(TAG, "asyncHttpPost int the function asyncHttpPost");
    	
    	if (param == null || param.length  < 9)
    	{
    		Log.debug(TAG, "asyncHttpPost param == null|| prams.length <9");
    		return false;
    	}
    	
    	Context context = (Context) param[0];
        String uri = String.valueOf(param[1]);
        String payload = (String)param[2];
        String userName = (String)param[3];
        String password = (String)param[4];
        JSONObject json = (JSONObject)param[5];
        HttpRequestListener listener = (HttpRequestListener) param[6];
        int connTimeout = (Integer) param[7];
        int readTimeout = (Integer)param[8];

        String authroization = getB64Auth(userName, password);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uri);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", authroization);

            if (json != null) {
            	// When json is present, payload must be non-null. Requests whose payload equals
            	// AGENT_ROUTER_IDENTITY skip logging the JSON body.
            	if (!payload.equals(GlobalVar.AGENT_ROUTER_IDENTITY))
            		Log.debug(TAG, "syncHttpPost json:" + json.toString());
            	
            	String json_data = json.toString();
                // The body has to be written before getResponseCode, because reading the response
                // commits the request.
                OutputStream os = conn.getOutputStream();

                os.write(json_data.getBytes());
                os.flush();
            }
            
            Log.debug(TAG, "asyncHttpPost url:" + url);


            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.debug(TAG, "Failed : HTTP error code : " + conn.getResponseCode());

                sendHttpResponseFailed(conn.getResponseCode(), conn.getResponseMessage(), listener, payload);

                return false;
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            String output = "";
            String temp = "";
            while ((temp = br.readLine()) != null) {
                output += temp;
            }
            conn.disconnect();

            sendHttpResponseSuccess(conn.getResponseCode(), conn.getResponseMessage(), output, listener, payload);

            return true;

        } catch (IOException e) {
        	Log.debug(TAG, "asyncHttpPost IOException..");
        	// Only IOException is caught here, which includes MalformedURLException and timeouts.
        	// Other runtime exceptions propagate to the worker thread.
        	sendHttpResponseFailed(GlobalVar.HTTP_EXEPTION_CODE, GlobalVar.HTTP_ASYEXEPTION_ERROR, listener, payload);
        } finally {
        		if (conn != null) {
        			conn.disconnect();
        		}
        }

        return false;
    }

    /**
     * Wraps the body in an HTTP/1.1 response whose entity length equals the body's byte count, so
     * listeners can read it as a stream of known length.
     */
    private static void sendHttpResponseSuccess(int http_code, String http_response, String res,HttpRequestListener listener, String payload) {
        HttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion(
                "HTTP", 1, 1), http_code, http_response));

        HttpEntity entity = new InputStreamEntity(new ByteArrayInputStream(res.getBytes()),
                res.getBytes().length);

        response.setEntity(entity);
        listener.requestFinished(response,payload);
    }
    
    /**
     * A failure response carries only the status line and no entity, so listeners must not expect
     * a body.
     */
    private static void sendHttpResponseFailed(int http_code, String http_response,HttpRequestListener listener, String payload) {
        listener.requestFailed(new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion(
                "HTTP", 1, 1), http_code, http_response)), payload);
    }
    
    public static void httpGet(Object[] param, long interval)
    {
        httpGet(param, null, interval);
    }
    
    public static void httpGet(Context context, String uri, String payload, String userName, String password,  JSONObject json, HttpRequestListener listener, int connTimeout, int readTimeout, int interval)
    {
    	Object[] param = new Object[] {context, uri, payload, userName, password, json, listener, connTimeout, readTimeout};
    	
        httpGet(param, null, interval);
    }
    
    
    /**
     * Returns at once; each call starts a new non-daemon thread, and the result is only seen
     * through the listener. An interrupt during the sleep is logged and the request still goes
     * ahead.
     */
    public static void httpGet(final Object[] param, final Map<String, String> config, final long interval) {
        Thread thread = new Thread(new Runnable()  {
            public void run() {
                try
                {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                	Log.debug(TAG, "httpget, InterruptedException..");
                }
                HttpJson.asyncHttpGet(param, config);
            }

        });
        thread.start();
    }


    public static void httpPost(Object[] param, long interval)
    {

        httpPost(param, null, interval);
    }

    public static void httpPost(String jsonStr, String payload, HttpRequestListener listener, long interval)
    {
        Object[] recieved_parm  =  new Object[] { HTTP_SET+jsonStr, payload, jsonStr, listener };

        httpPost(recieved_parm, null, interval);
    }

    public static void httpPost(String jsonStr, String payload, HttpRequestListener listener, long interval, int timeout)
    {
        Object[] recieved_parm  =  new Object[] { HTTP_SET+jsonStr, payload, jsonStr, listener };

        httpPost(recieved_parm, null, interval, timeout);
    }
    
    public static void httpPostWithName(String jsonStr, String name, String payload, HttpRequestListener listener, long interval)
    {
        Object[] recieved_parm  =  new Object[] { HTTP_SET+jsonStr, payload, name, listener };
    
        httpPost(recieved_parm, null, interval);
    }

    public static void httpPost(Context context, String uri, String payload, String userName, String password,  JSONObject json, HttpRequestListener listener, int connTimeout, int readTimeout, int interval)
    {
    	Object[] param = new Object[] {context, uri, payload, userName, password, json, listener, connTimeout, readTimeout};
    	
        httpPost(param, null, interval);
    }


    public static void httpPost(final Object[] param, final Map<String, String> config, final long interval)
    {
        httpPost(param, config, interval, 10);
    }

    /**
     * Differs from the GET path in that the worker thread is a daemon, so a pending post does not
     * keep the process alive.
     */
    public static void httpPost(final Object[] param, final Map<String, String> config, final long interval, int timeout)
    {
        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(interval);
                }
                catch (InterruptedException e)
                {
                	Log.debug(TAG, "httppost InterruptedException..");
                }
                HttpJson.asyncHttpPost(param);
            }

        });

        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Blocks the calling thread and uses the GlobalVar sync timeouts. Returns the joined body on
     * 200, HTTP_REQ_FAILED followed by the code on other statuses, and on an exception whatever
     * was read before it, which may be empty.
     */
    public static String syncHttpGet(Context context, String uri, String userName, String password,  JSONObject json) {

        String result = "";
        
        // payload keeps the URI as passed, before the JSON query is appended, so the authorization
        // check tests the base address.
        String payload = uri;
        HttpURLConnection conn = null;
        
        try {
            	Log.debug(TAG, "syncHttpGet enter");

                if (json != null)
                {
                	uri = uri + "?" + json.toString(); 
                }
	        	
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            String base64Auth = getB64Auth(userName, password);
            conn.setRequestProperty("Authorization", base64Auth);
            conn.setConnectTimeout(GlobalVar.HTTP_SYNC_CONN_TIMEOUT);
            conn.setReadTimeout(GlobalVar.HTTP_SYNC_READ_TIMEOUT);
            
            Log.debug(TAG, "syncHttpGet url:" + url );
            
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.debug(TAG, payload 
                		+ "Failed : HTTP error code : " + conn.getResponseCode());
                // The auth check runs before the failure marker is returned, so a matching status
                // triggers the broadcast even though the caller only sees the string.
                checkIsAuthrizationError(context, payload, conn.getResponseCode());
                
                return GlobalVar.HTTP_REQ_FAILED + String.valueOf(conn.getResponseCode());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            String temp = "";
            // If reading fails partway, the lines already appended stay in result and are
            // returned.
            while ((temp = br.readLine()) != null) {
                result += temp;
            }
            conn.disconnect();

        } catch (MalformedURLException e) {
        	Log.debug(TAG, "syncHttpGet, MalformedURLException..");
        	
        } catch (IOException e) {
        	Log.debug(TAG, "syncHttpGet, IOException..");
        	
        } finally {
        		if (conn != null) {
        			conn.disconnect();
        		}
        }

        return result;
        
    }
    
    /**
     * Sets no connect or read timeouts, so the HttpURLConnection defaults apply. Otherwise it
     * returns results the same way as syncHttpGet, with the JSON sent as the body.
     */
    public static String syncHttpPost(Context context, String uri, String userName, String password,  JSONObject json) {
    	
        String result = "";
        String payload = uri;
        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            String base64Auth = getB64Auth(userName, password);
            conn.setRequestProperty("Authorization", base64Auth);
            
            
            if (json != null) {
            	Log.debug(TAG, "syncHttpPost json:" + json.toString());
                String json_data = json.toString();
                
                OutputStream os = conn.getOutputStream();

                os.write(json_data.getBytes());
                os.flush();
            }
            
            Log.debug(TAG, "syncHttpPost url:" + url );

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.debug(TAG, uri 
                		+ "Failed : HTTP error code : " + conn.getResponseCode());
                checkIsAuthrizationError(context, payload, conn.getResponseCode());
                
                return GlobalVar.HTTP_REQ_FAILED + String.valueOf(conn.getResponseCode());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            String temp = "";
            while ((temp = br.readLine()) != null) {
                result += temp;
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
        	Log.debug(TAG, "syncHttpPost, MalformedURLException..");

        } catch (IOException e) {
            Log.debug(TAG, "syncHttpPost, IOException..");
        } finally {
        		if (conn != null) {
        			conn.disconnect();
        		}
        }

        return result;
    	
    }


    /**
     * The only constructor is private, so the class is used only through its static methods.
     */
    private HttpJson() {
        customerHttpClient = null;
    }
    
    /**
     * Broadcasts the password-change action only when the URI does not contain
     * AGENT_ROUTER_IDENTITY and the status equals AUTH_ERROR_CODE. context must be non-null in
     * that case.
     */
    private static void checkIsAuthrizationError(Context context, String uri, int statusCode)
    {
    	if (!uri.contains(GlobalVar.AGENT_ROUTER_IDENTITY))
    	{
    		if (statusCode == GlobalVar.AUTH_ERROR_CODE)
    		{
                        context.sendBroadcast(new Intent(GlobalVar.Action_Router_Pass_Change_From_Web));
    		}
    	}
    }

}
