/*
 * Sends GET and POST requests on background daemon threads, each with its own connect and read
 * timeouts, and reports the outcome to an HttpRequestListener under a tag. Public overloads pack
 * their arguments into an Object array, a thread sleeps for the delay, then a private worker
 * builds the request, runs it on a newly built client and calls requestFinished on status 200 or
 * requestFailed otherwise. Named repeating schedules live in a shared map, so a later call with
 * the same name, or stopSchedule, stops the earlier thread.
 */
package my.yes.devicemanager.util.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpSocketWithTimeout {
	private static HttpClient customerHttpClient;
	
	/**
	 * 按schedule名称保存的线程
	 * */
	static Map<String, SafeThread> threadPool = new HashMap<String, SafeThread>();
	
	/**
	 * Base URL for reads; the short overloads append their uri argument as the value of the
	 * trailing file parameter.
	 */
	private static String HTTP_GET = "http://192.168.1.1/xml_action.cgi?method=get&module=duster&file=";
	/**
	 * Same as HTTP_GET but with method=set; used by the short POST overload.
	 */
	private static String HTTP_SET = "http://192.168.1.1/xml_action.cgi?method=set&module=duster&file=";
	
	/**
	 * Fallback with status 500 and reason "time out.": it stays in place when execute throws, so
	 * the listener then gets requestFailed with this object rather than a null response.
	 */
	private final static HttpResponse default_response = new BasicHttpResponse(
			new StatusLine() {
				@Override
				public int getStatusCode() {
					return 500;
				}
				@Override
				public ProtocolVersion getProtocolVersion() {
					return null;
				}
				@Override
				public String getReasonPhrase() {
					return "time out.";
				}
			});
	/* @param delay 延迟多少毫秒访问
	 * @param soTimeoutSec  读取超时时间，单位秒
	 * */
	public static void httpGetWithTimeout(String uri,HttpRequestListener listener,long delay,int connectionTimeoutMs,int soTimeoutSec) {
		// The bare uri doubles as the tag, so the listener sees the file name rather than the full
		// URL.
		final Object[] params = new Object[]{HTTP_GET + uri,uri,listener};
		 httpGetWithTimeout(params, delay,connectionTimeoutMs,soTimeoutSec);
	}
	
	public static void httpGetWithTimeout(String uri, String tag, HttpRequestListener listener,long delay,int connectionTimeoutMs,int soTimeoutSec){
		final Object[] params = new Object[]{uri,tag,listener};
		 httpGetWithTimeout(params, delay,connectionTimeoutMs,soTimeoutSec);
	}
	
	public static void httpPostWithTimeout(final String uri,String body, HttpRequestListener listener,long delay,int connectionTimeoutMs,int soTimeoutSec){
		// POST arrays are ordered {url, body, tag, listener}, unlike GET's {url, tag, listener};
		// the bare uri again serves as the tag.
		final Object[] params = new Object[]{HTTP_SET + uri, body, uri,listener};
		httpPostWithTimeout(params, delay,connectionTimeoutMs,soTimeoutSec);
	}
	
	/*
	 * @param delay 延迟时间，单位ms
	 * */
	public static void httpPostWithTimeout(final String uri, String tag, String body, HttpRequestListener listener,long delay,int connectionTimeoutMs,int soTimeoutSec){
		final Object[] params = new Object[]{uri, body, tag, listener};
		httpPostWithTimeout(params, delay,connectionTimeoutMs,soTimeoutSec);
	}
	
	public static void httpPostWithTimeout(final Object[] params, long delay,int connectionTimeoutMs,int soTimeoutSec) {
		// Null extras means only the body string is sent.
		httpPostWithTimeout(params, null, delay, connectionTimeoutMs,soTimeoutSec);
	}
	
	public static void httpPostWithTimeout(final Object[] params, final Map<String, String> extras,long delay,final int connectionTimeoutMs, final int soTimeoutSec){
		// Sleeping inside the new thread keeps the caller from blocking; an interrupted sleep is
		// printed and the request goes out at once. As a daemon, a pending request does not keep
		// the JVM alive.
		Thread _thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				asyncHttpPostWithTimeout(params, extras,connectionTimeoutMs,soTimeoutSec);
			}
		});
		_thread.setDaemon(true);
		_thread.start();
	}

	/**
	 * @param delay 延迟发送
	 * @param params 形式为new Object[]{uri, tag, listener}
	 * */
	public static void httpGetWithTimeout(final Object[] params, long delay,int connectionTimeoutMs,int soTimeoutSec) {
		httpGetWithTimeout(params, null, delay,connectionTimeoutMs,soTimeoutSec);
	}

	/**
	 * @param extras 用于add 放在uri后面的数据
	 */
	private static boolean asyncHttpGetWithTimeout(Object[] params,Map<String, String> extras,int connectionTimeoutMs,int soTimeoutSec){
		Log.debug("asyncHttpGet", "int the function asyncHttpGet");

		// Needs at least {url, tag, listener}; further elements are ignored.
		if (params == null || params.length < 3) {
			Log.debug("asyncHttpGet error:", "param == null|| prams.length <3");
			return false;
		}

		if (params[0]instanceof String && params[1]instanceof String && params[2] instanceof HttpRequestListener) {
			String uri = String.valueOf(params[0]);
			if(extras!=null){
				Iterator<String> it = extras.keySet().iterator();
				// Example: url "x.cgi" with extras {a=1, b=null} becomes "x.cgi?a=1&b="; a url
				// that already holds "?m=get" gets "&a=1&b=" instead. Pairs follow the map's
				// iteration order and are appended as given.
				if(!uri.contains("?")){
					uri+="?";
				}
				while(it.hasNext()){
					String key =it.next();
					String value = extras.get(key);
					// Null or empty keys are skipped, so they add neither a separator nor a pair.
					if(key==null||key.equals("")){
						continue;
					}
					if(!uri.endsWith("?")){
						uri+="&";
					}
					uri+=key+"="+(value ==null?"":value);
				}
			}
			Log.error(GlobalVar.LogCat, "uriString------------"+uri);
			HttpGet get = new HttpGet(uri);
			final String tag = (String) params[1];
			final HttpRequestListener listener = (HttpRequestListener) params[2];
			HttpResponse response = default_response;
			try {
				// A new client is built for each request so every call gets its own timeouts.
				response = getThreadSafeClientWithTime(connectionTimeoutMs, soTimeoutSec).execute(get);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (listener == null) {
					return false;
				}
				// Only exactly 200 counts as success; any other code, including the fallback 500,
				// goes to requestFailed.
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.debug("HttpSocket OK.GET()", tag);
					listener.requestFinished(response, tag);
				} else {
					Log.debug("HttpSocket XX.GET()", tag);
					listener.requestFailed(response, tag);
				}
			}
			// The return value matches which callback was called.
			return response.getStatusLine().getStatusCode() == 200;

		} else {
			Log.debug("asyncHttpGet error:", "param not right instanceof someone.");
			return false;
		}
	}
	/**
	 *
	 * @param extras 表单参数，随后会被params[1]的body覆盖
	 */
	private static boolean asyncHttpPostWithTimeout(Object[] params,Map<String, String> extras,int connectionTimeoutMs,int soTimeoutSec){

		Log.debug("asyncHttpPostWithTimeout", "int the function asyncHttpPost");
		// Needs at least {url, body, tag, listener}.
		if (params == null || params.length < 4) {
			Log.debug("asyncHttpPostWithTimeout", "param == null|| prams.length <3");
			return false;
		}

		if (params[0]instanceof String && params[1]instanceof String && params[2] instanceof String) {
			String uri = String.valueOf(params[0]);
			HttpPost post = new HttpPost(uri);
			if(extras!=null){


				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				Iterator<String> it = extras.keySet().iterator();
				while(it.hasNext()){
					String key =it.next();
					String value = extras.get(key);
					if(key==null||key.equals("")){
						continue;
					}
					nameValuePairs.add(new BasicNameValuePair(key, value==null?"":value));
				}

				// If every key was null or empty, no form entity is attached.
				if(nameValuePairs.size()>0) {
					try {
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs, CHARSET));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			}
			final String tag = (String) params[2];
			final HttpRequestListener listener = (HttpRequestListener) params[3];
			HttpResponse response = default_response;
			try {
				post.setEntity(new StringEntity((String)params[1], CHARSET));
				// The body is declared as UTF-8 XML explicitly for the server.
				post.setHeader("Content-Type","text/xml;charset=UTF-8");
				response = getThreadSafeClientWithTime(connectionTimeoutMs, soTimeoutSec).execute(post);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (listener == null) {
					Log.debug("HttpSocket", "listener is null");
					return false;
				}

				if (response.getStatusLine().getStatusCode() == 200) {
					Log.debug("HttpSocket OK.POST()", tag);
					listener.requestFinished(response, tag);
				} else {
					Log.debug("HttpSocket XX.POST()", tag);
					listener.requestFailed(response,tag);
				}

			}
			return response.getStatusLine().getStatusCode() == 200;



		} else {
			Log.debug("asyncHttpPostWithTimeout", "param not right instanceof someone.");
			return false;
		}
	}


	/**
	 * Same delayed daemon-thread pattern as the POST variant; extras are added to the query string
	 * rather than a form.
	 */
	public static void httpGetWithTimeout(final Object[] params, final Map<String, String> extras, long delay,final int connectionTimeoutMs,final int soTimeoutSec) {
		Thread _thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				asyncHttpGetWithTimeout(params,extras,connectionTimeoutMs,soTimeoutSec);
			}
		});
		_thread.setDaemon(true);
		_thread.start();
		
	}
	
	/**
	 * Shared by the default content charset and both entity encoders.
	 */
	private static final String CHARSET = "UTF-8";
	
	/**
	 * Builds a complete client on every call: HTTP/1.1, up to 5 pooled connections per route. The
	 * connect timeout is in milliseconds but the read timeout in seconds, e.g. 3000 and 5 give 3 s
	 * to connect and 5000 ms between reads.
	 */
	private static final HttpClient getThreadSafeClientWithTime(int connectionTimeoutMs,int soTimeoutSec) {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		// 关闭 Expect: 100-continue 握手
		HttpProtocolParams.setUseExpectContinue(params, false);
		ConnManagerParams.setMaxConnectionsPerRoute(params,new ConnPerRouteBean(5));
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMs);//连接超时
		HttpConnectionParams.setSoTimeout(params, soTimeoutSec*1000);//读取超时
		SchemeRegistry registry = new SchemeRegistry();
		// Only plain http on port 80 is registered, so an https URL finds no scheme.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
		customerHttpClient = new DefaultHttpClient(manager,params);
		return customerHttpClient;
		
	}

	/**'
	 * 此方法启动一个线程的schedule
	 * @param params 每次循环访问使用的参数
	 * @param scheduleName 用于线程安全及删除用的线程名称
	 * @param continuousLoopTime 每次循环之间的间隔时间
	 * @throws Exception 
	 * */
	public static void scheduleHttpGet(final Object[] params,final String scheduleName, final long continuousLoopTime,final int connectionTimeoutMs, final int soTimeoutSec) throws Exception {
		// The name is the map key used to replace or stop the schedule, so an empty one is
		// refused.
		if (scheduleName.length() <=0){
			throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
		}


		// A schedule already under this name is stopped and removed before the new one is stored,
		// so each name maps to one loop; the old thread may still finish the request it is in.
		if (threadPool.containsKey(scheduleName)){
			SafeThread t = threadPool.get(scheduleName);
			if (t != null){
				t.safeStop();
			}
			threadPool.remove(scheduleName);
		}

		SafeThread thread = new SafeThread(){
			@Override
			public void run() {
				// Each pass sends one GET synchronously and then sleeps, so the period is request
				// time plus continousLoopTime; safeStop's interrupt cuts the sleep short and the
				// loop ends at the next needStop check.
				while (!this.needStop) {
					try {
						Log.debug("scheduleHttpGet"+scheduleName, "start.");
						asyncHttpGetWithTimeout(params,null,connectionTimeoutMs,soTimeoutSec);
						sleep(continuousLoopTime);
					} catch (InterruptedException e) {
					}
				}
				
				Log.debug("HttpSocket scheduleHttpGet", "schedule:" + scheduleName + " safeStoped.");
			}
			
		};
		threadPool.put(scheduleName, thread);
		thread.setDaemon(true);
		thread.start();
	
	}

	/**
	 * 添加一个线程用于访问数据，可通过listener在每次访问之前设定一次post params
	 */
	public static void scheduleHttpPostWithTimeout(final Object[] defaultParams,final String scheduleName,final long continuousLoopTime,final SchedulePostActionListener listener,final int connectionTimeoutMs,final int soTimeoutSec) throws Exception {
		if (scheduleName.length() <=0){
			throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
		}

		if (threadPool.containsKey(scheduleName)){
			SafeThread t = threadPool.get(scheduleName);
			if (t != null){
				t.safeStop();
			}
			threadPool.remove(scheduleName);
		}
		SafeThread thread = new SafeThread(){
			@Override
			public void run() {
				while (!this.needStop) {
					try {
						// The listener may supply fresh params each pass; a null return or a null
						// listener falls back to defaultParams.
						Object[] params = defaultParams;
						if (listener!=null){
							params = listener.onStartLoop();
							if (params ==null){
								params = defaultParams;
							}
						}
						Log.debug("scheduleHttpPostWithTimeout:"+scheduleName, "start.");
						asyncHttpPostWithTimeout(params,null,connectionTimeoutMs,soTimeoutSec);
						// The interrupt from safeStop lands here and the loop then sees needStop
						// and exits.
						Thread.sleep(continuousLoopTime);
					} catch (InterruptedException e) {
					}
				}

				Log.debug("HttpSocket scheduleHttpPostWithTimeout", "schedule:" + scheduleName + " safeStoped.");
			}

		};
		threadPool.put(scheduleName, thread);
		thread.setDaemon(true);
		thread.start();

	}

	/**'
	 * 停止一个schedule
	 * @param scheduleName 这里传入添加线程时所使用的schedule名称。
	 * */	
	public static boolean stopSchedule(String scheduleName){
		// Returns false when no schedule has that name; otherwise it signals the thread and frees
		// the name at once, without waiting for the thread to end.
		SafeThread t = threadPool.get(scheduleName);
		if (t==null){
			return false;
		}else{
			t.safeStop();
			threadPool.remove(scheduleName);
			return true;
		}
	}
	
	/**
	 * Private, so the class is only used through its static methods.
	 */
	private HttpSocketWithTimeout() {
		customerHttpClient = null;
	}
}
