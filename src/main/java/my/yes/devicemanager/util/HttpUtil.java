/*
 * Static helpers that send one HTTP GET or POST with the Apache HttpClient and return the response
 * body as a string. Each call builds its own DefaultHttpClient, sets connect and read timeouts,
 * runs one request and shuts the client's connection manager down in a finally block, so no client
 * or state is shared between calls. The methods differ in what they return when the status is not
 * 200 or the request fails: null, an "Error Response:" string, "-1", or an exception passed to the
 * caller.
 */
package my.yes.devicemanager.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import android.util.Log;

public class HttpUtil {		
	
	 /**
	  * Returns the body only when the status is 200 and null for any other status. Protocol and
	  * I/O errors reach the caller, but only after the finally block has shut the client down.
	  */
	 public static String requestByGet(String urlStr,int timeout) throws ClientProtocolException, IOException {
		  String result = null;		 
		  HttpParams httpParameters = new BasicHttpParams();	
		  // Both timeouts are in milliseconds; in this client library a value of 0 means wait
		  // without limit.
		  HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);	
		  HttpConnectionParams.setSoTimeout(httpParameters, timeout);	
		  HttpClient httpClient = new DefaultHttpClient(httpParameters);
		  HttpGet httpGet = new HttpGet(urlStr);		  
		  // These no-cache headers ask any cache between here and the server not to answer with a
		  // stored copy.
		  httpGet.addHeader("Pragma", "no-cache");
		  httpGet.addHeader("Cache-Control", "no-cache");	
		  httpGet.addHeader("Charset", HTTP.UTF_8);
		  try {
          HttpResponse httpResponse = httpClient.execute(httpGet);   
          if(httpResponse.getStatusLine().getStatusCode() == 200)   
          {			   
        	   // The UTF-8 argument is only a default, used when the response names no charset of
        	   // its own.
        	   result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
          }                
		  } finally {
			  // This runs on success and on exception alike, so each client is closed after its
			  // single request and can't be reused.
			  httpClient.getConnectionManager().shutdown();
		  }
          return result;
	}
	 
	/**
	 * Posts a fixed two-field form to a fixed endpoint and returns the whole reply. It sets no
	 * timeouts of its own, and it catches every exception, printing it and returning null.
	 */
	public static String executePost() {  
	    BufferedReader in = null;  
	    String result = null;  
	    HttpClient client = null;  
	    try {  
	        client = new DefaultHttpClient();  
	        HttpPost post = new HttpPost();  
	        post.setURI(new URI("http://203.0.113.10:8080/hsworkweb/servlet/user.jsp"));  
	        List<NameValuePair> params = new ArrayList<NameValuePair>();  
	        // The form fields are sent in the order they are added, UTF-8 URL-encoded.
	        params.add(new BasicNameValuePair("action", "regedit"));  
	        params.add(new BasicNameValuePair("path", "jQjBYQfxG0hloM8mrFmedNo9/s/vYxd8ahaNtxLYnp2/t%2BxWIyD/OgEqIiF2Gw1n0Q6ovykBQOdgqIhl1P%2B1dNUIbukPknH0lKpzsg5VIxsnrEuwiOZ%2B4FbfXQdCVx6wP5XlwRIZTIwvtqVhiSTafNM9QQ4HG5F14QtzkcEaTF4="));  
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);  
	        post.setEntity(entity);  
	        // The status code is not examined, so an error page is read and returned just like a
	        // normal reply.
	        HttpResponse response = client.execute(post);  
	        in = new BufferedReader(new InputStreamReader(response.getEntity()  
	                .getContent()));  
	        StringBuffer sb = new StringBuffer("");  
	        String line = "";  
	        // readLine drops line terminators, so the lines are joined with nothing between them:
	        // a body of "a\nb" comes back as "ab".
	        while ((line = in.readLine()) != null) {  
	            sb.append(line);    
	       }  
	        result = sb.toString();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {  
	        // The reader is closed before the client is shut down, and a failure to close is only
	        // printed so the shutdown still runs.
	        if (in != null) {  
	            try {  
	                in.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	        if (client != null) {  
	            client.getConnectionManager().shutdown();  
	        }  
	    }  
	    return result;  
	} 
	/**
	 * Sends the map as a URL-encoded form, with duration in milliseconds used for both the connect
	 * and read timeouts. It returns the body on 200 and an "Error Response:" string built from the
	 * status line otherwise; exceptions reach the caller after shutdown.
	 */
	public static String doPost(String requestURL, Map<String, String> map, int duration) throws ClientProtocolException, IOException  
    {  
		        String result = null;
		        
				//创建代表请求的对象,参数是访问的服务器地址  
		        HttpParams httpParameters = new BasicHttpParams();	
				  HttpConnectionParams.setConnectionTimeout(httpParameters, duration);	
				  HttpConnectionParams.setSoTimeout(httpParameters, duration);	
				 
				  HttpClient httpClient = new DefaultHttpClient(httpParameters); 
		        HttpPost httpRequest = new HttpPost(requestURL);  
		        List<NameValuePair> params = new ArrayList<NameValuePair>();  
		        // Field order follows the map's key iteration order; an empty map produces an
		        // empty form body.
		        for (String key : map.keySet()) { 
		        	params.add(new BasicNameValuePair(key, map.get(key))); 
		        }
		        //创建UrlEncodedFormEntity对象，参数是List，里面封装了请求参数，还有一个参数是HTTP.UTF_8编码，用于将请求参数转成另一种格式。  
		        UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params, HTTP.UTF_8);  
		        httpRequest.setEntity(entity);  
		        httpRequest.setHeader("Charset", HTTP.UTF_8);
		        httpRequest.setHeader("Content-Type","text/xml"); 
		        try {
		        //使用DefaultHttpClient对象发送请求，返回一个HttpResponse对象，其中包含了服务器返回的所有信息，包括响应行，响应头，响应内容  
		        HttpResponse httpResponse = httpClient.execute(httpRequest);   
		        // Returns null from inside the try, so the finally block still shuts the client
		        // down.
		        if (httpResponse == null) {
		        	return null;
		        }
		        //要获取服务器相应，我们获得状态行返回码，如果为200表示一切正常  
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		        {  
		            //响应数据以字符串的形式返回，解析相应的响应头，拿到响应的信息  
		            result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);  
		        }
		        else
		        {
		        	// For a 404 reply this yields text such as "Error Response: HTTP/1.1 404 Not
		        	// Found".
		        	result = "Error Response: "+httpResponse.getStatusLine().toString(); 
		        }  
		        } finally {
		        	httpClient.getConnectionManager().shutdown();
		        }
        return result;  
    }  
	/**
	 * Like doPost but with a fixed 10-second timeout, returning "-1" unless the status is 200; any
	 * exception propagates after shutdown.
	 */
	public static String postRequest(String requestURL, Map<String, String> map) throws Exception {		    
	        //创建代表请求的对象,参数是访问的服务器地址  
	        HttpPost httpRequest = new HttpPost(requestURL);		       
	        List<NameValuePair> params = new ArrayList<NameValuePair>();  
	        for (String key : map.keySet()) { 
	        	params.add(new BasicNameValuePair(key, map.get(key))); 
	        }
	        //创建UrlEncodedFormEntity对象，参数是List，里面封装了请求参数，还有一个参数是HTTP.UTF_8编码，用于将请求参数转成另一种格式。  
	        UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params, HTTP.UTF_8);  
	        httpRequest.setEntity(entity);  
	       //使用DefaultHttpClient对象发送请求，返回一个HttpResponse对象，其中包含了服务器返回的所有信息，包括响应行，响应头，响应内容  
	        HttpClient httpClient = new DefaultHttpClient();
	        // Setting the parameters on the built client has the same effect as passing
	        // BasicHttpParams to the constructor: 10000 ms means 10 seconds each for connect and
	        // read.
	        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
	        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
	        // Stays "-1" whenever the status is not 200, so callers can tell that case apart from
	        // a real body.
	        String strResult = "-1";	
	        synchronized(httpClient) {
	        	try {
	        	HttpResponse httpResponse = httpClient.execute(httpRequest);   
		        //要获取服务器相应，我们获得状态行返回码，如果为200表示一切正常  
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		        {  
		            //响应数据以字符串的形式返回，解析相应的响应头，拿到响应的信息  
		            strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);  
		        }
	        	} finally {
	        		httpClient.getConnectionManager().shutdown();
	        	}
	        }      
	        
	        return strResult;
	}
	/**
	 * Posts the string as the raw request body encoded in UTF-8, or an empty POST when entitystr
	 * is null or "". Returns the body on 200 and null on any other status or exception; the
	 * outcome is only logged under the "flowcollection" tag.
	 */
	public static String httpPost(String url, String entitystr) {   
         String str=null;
         HttpClient httpClient = new DefaultHttpClient();
         try {
                 HttpPost httpPost = new HttpPost(url);
                 httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                 httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);

                 // With a charset argument, StringEntity marks the body as text/plain in that
                 // charset.
                 if(entitystr!=null&&!entitystr.equals("")) httpPost.setEntity(new StringEntity(entitystr, HTTP.UTF_8));  
                 
                 HttpResponse httpResponse = httpClient.execute(httpPost);
                 if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                         str = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                         Log.d("flowcollection", "String send success");
                 }else
                 {
                	 Log.d("flowcollection", "String send fail");
                 }
                                
         } catch (Exception e) {
        	 Log.d("flowcollection", "String send exception"+e.toString());
         } finally {
        	 httpClient.getConnectionManager().shutdown();
         }
		return str; 
	}
	/**
	 * Form-encodes the pairs in list order and posts them. A null or empty list returns null
	 * without creating a client or sending anything; otherwise the results match the string
	 * overload.
	 */
	public static String httpPost(String url, List<NameValuePair> entitylist) {   
         String str=null;
         if(entitylist!=null&&entitylist.size()!=0)
         {
        	 HttpClient httpClient = new DefaultHttpClient();
        	 try {
                 HttpPost httpPost = new HttpPost(url);
                 httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
                 httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);

                 httpPost.setEntity(new UrlEncodedFormEntity(entitylist, HTTP.UTF_8));                 
                 HttpResponse httpResponse = httpClient.execute(httpPost);
                 if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                         str = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                         Log.d("flowcollection", "list send success");
                 }else
                 {
                	 Log.d("flowcollection", "list send fail");
                 }
                                
         } catch (Exception e) {
        	 Log.d("flowcollection", "list send exception"+e.toString());
         } finally {
        	 httpClient.getConnectionManager().shutdown();
         }
         }
        
		return str; 
	}
}
