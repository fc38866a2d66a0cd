package my.yes.devicemanager.util.http;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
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

public class HttpSocket {
	private static String HTTP_GET = "http://192.168.1.1/xml_action.cgi?method=get&module=duster&file=";
	private static String HTTP_SET = "http://192.168.1.1/xml_action.cgi?method=set&module=duster&file=";
	private static HttpClient customerHttpClient = null;
	private static final String CHARSET = "UTF-8";

	/**
	 * Not instantiable; everything is used through static methods.
	 */
	private HttpSocket() {
		customerHttpClient = null;
	}

	private static boolean asyncHttpPost(Object[] prams, Map<String, String> extrals, int socketTimeout) {
		Log.debug("asyncHttpPost", "int the function asyncHttpPost");
		// Needs four elements. Index 0 to 2 must be Strings (URL, XML body, tag), and index 3 is
		// cast to HttpRequestListener.
		if (prams == null || prams.length < 4) {
			Log.debug("asyncHttpPost", "param == null|| prams.length <3");
			return false;
		}
		if (prams[0] instanceof String && prams[1] instanceof String && prams[2] instanceof String) {
			String uri = String.valueOf(prams[0]);
			HttpPost httppost = new HttpPost(uri);
			// set extra params
			if (extrals != null) {
				List<NameValuePair> params = new ArrayList();
				Iterator<String> ite = extrals.keySet().iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					String value = extrals.get(key);
					if (key != null&&!key.equals("")) {
						if (value == null) {
							value = "";
						}
						params.add(new BasicNameValuePair(key, value));
					}
				}
				// The body carries the XML, so the extra params go in the query string.
				if (params.size() > 0) {
					httppost.setURI(URI.create(uri + (uri.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, CHARSET)));
				}
			}
			String file = (String) prams[2];
			HttpRequestListener listener = (HttpRequestListener) prams[3];
			HttpResponse response=default_response;
			String xmlString = (String) prams[1];
			try {
				// Body is sent as text/xml; the header below sets charset to UTF-8.
				httppost.setEntity(new StringEntity(xmlString, CHARSET));

				httppost.setHeader("Content-Type",
						"text/xml;charset=" + CHARSET);
				response = getThreadSafeClient(socketTimeout).execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException | Error e) {
				if (listener == null) {
					Log.debug("HttpSocket", "listener is null");
					return false;
				}
				// Reaching this catch means execute never returned, so response is still
				// default_response and the listener always gets requestFailed before the throwable
				// is rethrown.
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.debug("HttpSocket OK.POST()", file);
					listener.requestFinished(response, file);
				} else {
					Log.debug("HttpSocket XX.POST()", file);
					listener.requestFailed(response, file);
				}
				throw e;
			}
			// on failure the response is still the default "time out." response
			if (listener == null) {
				Log.debug("HttpSocket", "listener is null");
				return false;
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.debug("HttpSocket OK.POST()", file);
				listener.requestFinished(response, file);
				return true;
			}
			Log.debug("HttpSocket XX.POST()", file);
			listener.requestFailed(response, file);
			return false;
		} else {
			Log.debug("asyncHttpPost", "param not right instanceof someone.");
			return false;
		}
		
	}

	private static boolean asyncHttpGet(Object[] prams, Map<String, String> paramsMap) {
		Log.debug("asyncHttpGet", "int the function asyncHttpGet");
		if (prams == null || prams.length < 3) {
			Log.debug("asyncHttpGet error:", "param == null|| prams.length <3");
			return false;
		}
		if (prams[0] instanceof String && prams[1] instanceof String && prams[2] instanceof HttpRequestListener) {
			String uri = String.valueOf(prams[0]);
			// set extra params
			if (paramsMap != null) {
				Iterator<String> ite = paramsMap.keySet().iterator();
				// Appends the map as a query string. "x" with {k:v} becomes "x?k=v", and "x?a=1"
				// becomes "x?a=1&k=v". Values are appended as given, and null becomes "".
				if (!uri.contains("?")) {
					uri += "?";
				}
				while (ite.hasNext()) {
					String key = ite.next();
					String value = paramsMap.get(key);
					if (key != null&&!key.equals("")) {
						if (!uri.endsWith("?")){
							uri += "&";
						}
						uri += key + "=" + (value==null?"":value);
					}
				}
			}
			HttpGet httpget = new HttpGet(uri);
			String file = (String) prams[1];
			HttpRequestListener listener = (HttpRequestListener) prams[2];
			
			HttpResponse response=default_response;			
			// When this flag is false, no request is sent and the listener is told it failed with
			// the placeholder response.
			if(!GlobalVar.isWiFiNetSave){
				if(listener != null){
					listener.requestFailed(response,file);
				}
				return false;
			}
			Log.error(GlobalVar.LogCat,"uriString------------"+uri);
			try {					
				// GET always uses a 10 second read timeout.
				response = getThreadSafeClient(10).execute(httpget);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				if(listener == null){
					return false;
				}
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.debug("HttpSocket OK.GET()", file);
					listener.requestFinished(response,file);
				} else {
					Log.debug("HttpSocket XX.GET()", file);
					listener.requestFailed(response,file);
				}
				throw e;
			}
			// on failure the response is still the default "time out." response
			if(listener == null){
				return false;
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.debug("HttpSocket OK.GET()", file);
				listener.requestFinished(response,file);
				return true;
			}
			Log.debug("HttpSocket XX.GET()", file);
			listener.requestFailed(response,file);
			return false;
			
		} else {
			Log.debug("asyncHttpGet error:", "param not right instanceof someone.");
			return false;
		}
	}

	/**
	 * Shared placeholder response, status 500 with reason "time out.". Listeners get it whenever
	 * no real response arrived. Its protocol version is null.
	 */
	private final static HttpResponse default_response = new BasicHttpResponse(new StatusLine() {
		public int getStatusCode() {
			return 500;
		}
		public String getReasonPhrase() {
			return "time out.";
		}
		public ProtocolVersion getProtocolVersion() {
			return null;
		}
	});

	/**
	 * Builds a new client and connection manager on every call and stores it in
	 * customerHttpClient, so each request uses its own pool. Timeouts: connect is fixed at 5000
	 * ms; the read timeout is socketTimeout seconds, so 10 gives 10000 ms.
	 */
	private final static HttpClient getThreadSafeClient(int socketTimeout) {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, CHARSET);
		// Without Expect: 100-continue, the body is sent straight away instead of waiting for an
		// interim reply.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(5));
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);// 链接超时
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout*1000);// 数据传递超时
		SchemeRegistry registry = new SchemeRegistry();
		// Only plain http on port 80 is registered, so URLs with any other scheme cannot be
		// executed by this client.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, registry);
		customerHttpClient = new DefaultHttpClient(connManager, httpParams);
		return customerHttpClient;
	}

	/**
	 * 
	 * @param prams
	 *            LIST. prams[0]=urlString , prams[1]=xmlinfo,
	 *            prams[2]=file_name [tag]  prams[3]=HttpRequestListener
	 * @param campoundTime delay of request
	 * */
	public static void httpPost(Object[] prams, long campoundTime) {
		httpPost(prams,  null, campoundTime);
	}
	/**
	 * @param fileName file name appended to the set url.
	 * @param fileType a String represent tag of request.
	 * @param xmlInfo a String represent post body . XML FORMAT .
	 * @param connectListener listener notified of the result.
	 * @param compoundTime delay of request
	 * */
	public static void httpPostWithName(String fileName,String fileType,String xmlInfo,HttpRequestListener connectListener ,long compoundTime){
		// Goes to the set URL with fileName appended; fileType is only the tag passed back to the
		// listener.
		httpPost(new Object[]{HTTP_SET+fileName,xmlInfo,fileType,connectListener},compoundTime);
	}
	/**
	 * @param prams
	 *            LIST. prams[0]=urlString , prams[1]=xmlinfo,
	 *            prams[2]=file_name [tag]  prams[3]=HttpRequestListener
	 * @param extrals
	 *            extra params, sent in the query string.
	 * 
	 * @param campoundTime delay of request
	 * */
	public static void httpPost(Object[] prams, Map<String, String> extrals, long campoundTime) {
		httpPost(prams,  extrals,  campoundTime ,10);
	}
	/**
	 * @param urlString a String url of Server.
	 * @param fileType a String represent tag of request.
	 * @param xmlInfo a String represent post body . XML FORMAT .
	 * @param connectListener listener notified of the result.
	 * @param campoundTime delay of request
	 * */
	public static  void httpPost(final String urlString, String fileType, final String xmlInfo,final HttpRequestListener connectListener, long campoundTime){
		httpPost(new Object[]{urlString,xmlInfo,fileType,connectListener},campoundTime);
	}
	/**
	 * @param fileName file name appended to the get url, also used as tag of request.
	 * @param connectListener listener notified of the result.
	 * @param compoundTime delay of request
	 * */
	public static void httpGet( String fileName,HttpRequestListener connectListener, long compoundTime){
		// fileName is appended to the get URL and is also the tag reported to the listener.
		httpGet(new Object[]{HTTP_GET +fileName,fileName,connectListener},compoundTime);
	}
	/**
	 * Repeats a post request until stopped.
	 * 
	 * @param prams
	 *            LIST. prams[0]=urlString , prams[1]=xmlinfo,
	 *            prams[2]=file_name [tag]  prams[3]=HttpRequestListener
	 * @param compoundTime
	 *            delay between requests.
	 * @param schedualName
	 *            name used to safeStop this.
	 * */
	public static void scheduleHttpPost(Object[] prams,final String schedualName,final long compoundTime,final SchedulePostActionListener postListener) throws Exception{
		if(schedualName.length() <=0)
			throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
		// Reusing a name replaces the old schedule. The old thread is signalled to stop first,
		// then the new one takes its slot.
		if(threadPool.containsKey(schedualName)){
			SafeThread st =threadPool.get(schedualName);
			if(st !=null){
				st.safeStop();							
			}
			
			threadPool.remove(schedualName);
		}
		final Object[] params=prams;
		SafeThread thread = new SafeThread() {
			@Override
			public void run() {
				while (!needStop) {
					try {
						Object[] object = params;
						// onStartLoop may supply new params for each round; a null return falls
						// back to the params given here.
						if(postListener!=null){
							object =postListener.onStartLoop() ;
							if(object ==null){
								object =params;
							}
						}
						Log.debug("scheduleHttpPost:"+schedualName, "start.");
						asyncHttpPost(object,null,10);//outtimeSetting 10 sec.
						// The sleep follows the request, so rounds start about request time plus
						// compoundTime apart.
						Thread.sleep(compoundTime);
					} catch (InterruptedException e) {

					}

				}
				Log.debug("HttpSocket scheduleHttpPost", "schedule:" + schedualName + " safeStoped.");
			}
		};
		threadPool.put(schedualName, thread);
		// Daemon threads do not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	
	}
	/**
	 * Repeats a get request until stopped.
	 * 
	 * @param prams
	 *            seres of Object Class.prams[0]=urlString ,
	 *            prams[1] =file_name [tag]  prams[2]=HttpRequestListener
	 * @param compoundTime
	 *            delay between requests.
	 * @param schedualName
	 *            name used to safeStop this.
	 * */
	public static void scheduleHttpGet(Object[] prams,final String schedualName,final long compoundTime) throws Exception{
		if(schedualName.length() <=0)
			throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
		// Same replace-by-name rule as scheduleHttpPost; the same params array is reused every
		// round.
		if(threadPool.containsKey(schedualName)){
			SafeThread st =threadPool.get(schedualName);
			if(st !=null){
				st.safeStop();							
			}
			
			threadPool.remove(schedualName);
		}
		final Object[] params=prams;
		SafeThread thread = new SafeThread() {
			@Override
			public void run() {
				while (!needStop) {
					try {
						Log.debug("scheduleHttpGet"+schedualName, "start.");
						asyncHttpGet(params,null);
						sleep(compoundTime);
					} catch (InterruptedException e) {

					}

				}
				Log.debug("HttpSocket scheduleHttpGet", "schedule:" + schedualName + " safeStoped.");
			}
		};
		threadPool.put(schedualName, thread);
		thread.setDaemon(true);
		thread.start();
	}
	/**
	 * fileName is both the schedule name and the tag. The exception for an empty name is printed
	 * here and not passed to the caller.
	 */
	public static void scheduleHttpGet(String fileName,HttpRequestListener connListener,long compoundTime) {
		Object[] prams = new Object[]{HTTP_GET +fileName,fileName,connListener};
		try {
			scheduleHttpGet(prams,fileName,compoundTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param url a String url of Server.
	 * @param fileType a String represent tag of request.
	 * @param connListener listener notified of the result.
	 * @param campoundTime delay of request
	 * */
	public static void httpGet(String url,String fileType,HttpRequestListener connListener,long campoundTime) {
		// Used as given; nothing is prepended.
		httpGet(new Object[]{url,fileType,connListener},campoundTime);
	}
	/**
	 * @param fileName file name appended to the set url, also used as tag of request.
	 * @param xmlInfo a String represent post body . XML FORMAT .
	 * @param connectListener listener notified of the result.
	 * @param campoundTime delay of request
	 * */
	public static void httpPost(String fileName, String xmlInfo, HttpRequestListener connectListener, long campoundTime) {
		httpPost(new Object[]{HTTP_SET+fileName,xmlInfo,fileName,connectListener},null,campoundTime);
	}
	 /**
	  * @param fileName file name appended to the set url, also used as tag of request.
	  * @param xmlInfo a String represent post body . XML FORMAT .
	  * @param connectListener listener notified of the result.
	  * @param campoundTime delay of request
	  * @param socketTimeout server out time in seconds.  
	  * */
	public static void httpPost(String fileName, String xmlInfo, HttpRequestListener connectListener, long campoundTime ,int socketTimeout){
		httpPost(new Object[]{HTTP_SET+fileName,xmlInfo,fileName,connectListener},null,campoundTime,socketTimeout);
	}
	

	/**
	 * @param prams
	 *            LIST. prams[0]=urlString , prams[1]=xmlinfo,
	 *            prams[2]=file_name [tag]  prams[3]=HttpRequestListener
	 * @param extrals extra params, sent in the query string.
	 * @param campoundTime delay of request
	 * @param socketTimeout server out time in seconds.
	 * */
	public static void httpPost(final Object[] prams, final Map<String, String> extrals,final long campoundTime,final int socketTimeout) {
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits campoundTime ms on a new daemon thread. If interrupted, the request is
					// still sent.
					Thread.sleep(campoundTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				asyncHttpPost(prams, extrals, socketTimeout);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
	public static void httpGet(Object[] prams,long campoundTime) {
		httpGet(prams,null,campoundTime);
	}
	public static void httpGet(final Object[] prams,final Map<String, String> extrals, final long campoundTime) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Same delay rule as httpPost: an interrupted wait still sends the request.
					Thread.sleep(campoundTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				asyncHttpGet(prams,extrals);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
	/**
	 * Blocks the calling thread. Returns the response only on status 200, and returns null for any
	 * other status or any exception.
	 */
	public static HttpResponse syncHttpPost(String file,String xmlString,int socketTimeout) {
		HttpResponse response = null;

		try {
			HttpPost httppost = new HttpPost(HTTP_SET+file);

			httppost.setEntity(new StringEntity(xmlString, CHARSET));

			httppost.setHeader("Content-Type","text/xml;charset=" + CHARSET);
			response = getThreadSafeClient(socketTimeout).execute(httppost);
			if (response !=null && response.getStatusLine().getStatusCode() == 200) {
				return response;
			}			
		} catch (Exception e) {
			Log.debug("syncHttpPost","e="+e.toString());
			return null;
		}
		return null;
	}
	
	/**
	 * Returns false when no schedule has this name; otherwise it signals the thread to stop and
	 * frees the name.
	 */
	public static boolean stopSchedule(String schedualName){
		SafeThread st =threadPool.get(schedualName);
		if(st ==null){
			return false;
		}
		st.safeStop();
		threadPool.remove(schedualName);
		return true;
		
	}
	
	/**
	 * Keyed by schedule name; it holds at most one thread per name.
	 */
	static Map<String,SafeThread> threadPool = new HashMap<String,SafeThread>();
}
