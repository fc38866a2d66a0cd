/*
 * Picks a speed-test server and measures download speed against it. getBestServer returns the
 * first server whose url matches BEST_SERVER, or else times a GET on each server's latency.txt and
 * keeps the quickest. StartSpeedTest turns that server's url into a list of image URLs and passes
 * them to DownLoadSpeed, which returns the speed string. That DownLoadSpeed is kept in dls, so
 * exit() can stop a test that is already running.
 */
package my.yes.devicemanager.module.mifimanager;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import my.yes.devicemanager.data.ServerInfo;
import my.yes.devicemanager.middleControl.DownLoadSpeed;

public class SpeedTest implements Runnable 
{
	private SpeedTestStatusListener StatusListener;
	private DownLoadSpeed.SpeedTestProgress progressListener;
	private boolean isExit = false;
	
	private static final String CONFIG_URL = "http://www.speedtest.net/speedtest-config.php";
	private static final String SERVER_URL = "http://c.speedtest.net/speedtest-servers-static.php";
    /**
     * Used as a regular expression in getBestServer, so its dots match any character, and a server
     * url must match it in full to be chosen without probing.
     */
    private static final String BEST_SERVER = "http://speedtest.operator.example/speedtest/upload.php";
	/**
	 * Selectors for buildServer: BUILD_TEXT gives the latency.txt probe URL and BUILD_PICTURE
	 * gives the base folder for test images.
	 */
	private static final int BUILD_TEXT = 1;
    private static final int BUILD_PICTURE = 2;
    
	/**
	 * Null until StartSpeedTest runs.
	 */
	private DownLoadSpeed dls = null;

	public SpeedTest(SpeedTestStatusListener speedTestStatusListener, DownLoadSpeed.SpeedTestProgress speedTestProgress) {
		StatusListener = speedTestStatusListener;
		progressListener = speedTestProgress;
	}
	
	@Override
	public void run() {
	}
	
	public void exit()
	{
		isExit = true;
		// Before StartSpeedTest has created a DownLoadSpeed there is nothing to stop, so only the
		// flag is set.
		if(dls != null)	
			dls.exit();
	}
	
	/**
	 * Reads a whole GET response body as one string, with 10-second connect and read timeouts.
	 * readLine strips line breaks and lines are appended back to back, so the result has none. A
	 * bad URL or any I/O failure is logged and gives "", and the connection is closed in every
	 * case.
	 */
	private String getDataByUrl(String urlstr)
	{
		StringBuffer ss = new StringBuffer();
		URL url;
		HttpURLConnection conn = null;
		try 
		{
			url = new URL(urlstr);
	        conn = (HttpURLConnection)url.openConnection();
		    conn.setConnectTimeout(10000);
		    conn.setReadTimeout(10000);
		    conn.setRequestMethod("GET");    
	        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());  //获得读取的内容
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));                    //获取输入流
	        String line = "";
	        while((line = reader.readLine())!=null)
	        {
	        	ss.append(line);
	        }
	        reader.close();
		} catch (MalformedURLException e1) 
		{
			Log.e("speedtest", e1.toString());
			return "";
		} catch (IOException e) 
		{
			Log.e("speedtest", e.toString());
			return "";
		} finally
		{
			if(conn != null)
				conn.disconnect();
		}
		return ss.toString();
	}

    /**
     * Haversine great-circle distance in kilometres, with degrees in and an earth radius of 6371
     * km. For example, two points one degree of latitude apart on the same meridian give 6371 ×
     * π/180 ≈ 111.2 km, and identical points give 0.
     */
    private double getDistance(double lat1, double lon1, double lat2, double lon2)
    {
    	int Radius = 6371;//地球半径  
        lat1 = lat1 * Math.PI / 180.0;  
        lat2 = lat2 * Math.PI / 180.0;  
        double a = lat1 - lat2;//两点纬度之差  
        double b = lon1 * Math.PI / 180.0 - lon2 * Math.PI / 180.0;//经度之差  
        double sb2 = Math.sin(b / 2);  
        double sa2 = Math.sin(a / 2);  
        double h = sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2;
        double d = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));//距离  
        return d * Radius;  //乘上地球半径  
    }
	
	public class UrlInfo
	{
		public String protocol;
		public String authority;
		public String path; 
		
		public UrlInfo(){}
		public UrlInfo(String protocol,String authority,String path)
		{
			this.protocol = protocol;
			this.authority = authority;
			this.path = path;
		}
	}
	
	/**
	 * On any exception the error is logged and the returned object keeps null fields instead of
	 * failing.
	 */
	private UrlInfo ResolveUrl(URL url)	//返回协议、主机域名、路径
	{
	    UrlInfo urlInfo = new UrlInfo();
	    try 
	    {        
	        urlInfo.protocol = url.getProtocol();  
	        urlInfo.authority = url.getAuthority();  
	        urlInfo.path = url.getPath();  
	    } catch (Exception e) 
	    {
	        Log.d("speedtest",e.toString());  
	    } 

	    return urlInfo;
	}
    
	private String buildServer(String url,int whichHandler)	//对查找Latency文件进行构造
    {
        Integer latencyId = BUILD_TEXT;
        Integer photoId = BUILD_PICTURE;
        String tmp = "";
        try
        {
	        URL turl = new URL(url);
	
	        if(latencyId == whichHandler)
	        {
	            tmp = turl.getProtocol() + "://" + turl.getAuthority() + "/speedtest/latency.txt";
	        }else if(photoId == whichHandler)
	        {
	            tmp = turl.getProtocol() + "://" + turl.getAuthority() + "/speedtest";
	        }
        }catch(Exception e)
        {
        	Log.d("speedtest","buildServer:" + e.toString());
        }
        
        return tmp;
    }
	
    //	按距离升序比较两个服务器
    private class Compare implements Comparator<Object>
    {
		@Override
		public int compare(Object lhs, Object rhs) {
			ServerInfo a = (ServerInfo)lhs;
			ServerInfo b = (ServerInfo)rhs;
			if(a.distance > b.distance)
				return 1;
			else  if(a.distance < b.distance)
				return -1;
			else
				return 0;
		}  	
    }
    
    /**
     * Orders servers by requestTime ascending, so after sorting the lowest measured latency is
     * first.
     */
    private class TimeCompare implements Comparator<Object>
    {
        @Override
        public int compare(Object lhs, Object rhs) {
            ServerInfo a = (ServerInfo)lhs;
            ServerInfo b = (ServerInfo)rhs;
            if(a.requestTime > b.requestTime)
                return 1;
            else  if(a.requestTime < b.requestTime)
                return -1;
            else
                return 0;
        }
    }

	/**
	 * A server matching BEST_SERVER is returned at once with no network traffic. Otherwise
	 * requestTime is set to the milliseconds from connect to the response code, or to 3600 on a
	 * non-200 reply or any IOException. Failed servers therefore sort after any server that
	 * answered in under 3600 ms. An empty list throws IndexOutOfBoundsException at the final
	 * get(0).
	 */
	public ServerInfo getBestServer(List<ServerInfo> serverInfos)
	{
	    Log.i("speedtest","Get fastest server from nearby servers");
	   
	    List<ServerInfo> tmpServerInfos = new ArrayList<ServerInfo>();
	    for (ServerInfo serverInfo : serverInfos) 
	    {
            if(serverInfo.url.matches(BEST_SERVER))
            {
                tmpServerInfos.add(serverInfo);
                return tmpServerInfos.get(0);
            }
        }
	    
        for (ServerInfo serverInfo : serverInfos) 
        {
            UrlInfo urlInfo = null;
            HttpURLConnection probe = null;
            // When buildServer returns "", the URL constructor below throws MalformedURLException.
            // The IOException catch turns that into the 3600 penalty.
            String getUrl = buildServer(serverInfo.url, BUILD_TEXT);
            
            Log.d("speedtest","getBestServer url="+getUrl);
            
            try 
            {
                URL url = new URL(getUrl);
                urlInfo = ResolveUrl(url);              
                if(urlInfo.protocol.equals("https")) 
                {
                	Log.d("speedtest","Send https get request,please wait!");
        			
        			HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                    probe = conn;
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Timing starts before connect and ends after getResponseCode, so it covers
                    // connection setup plus the wait for the status line.
                    long time = System.currentTimeMillis(); //获取当前时间
                    conn.connect();
                    if(conn.getResponseCode() == 200)
                    	serverInfo.requestTime = System.currentTimeMillis() - time;
                    else
                    	serverInfo.requestTime = 3600L;
                } else 
                {
                	Log.d("speedtest","Send http get request,please wait!");
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    probe = conn;
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    
                    long time = System.currentTimeMillis(); //获取当前时间
                    conn.connect();
                    if(conn.getResponseCode() == 200)
                        serverInfo.requestTime = System.currentTimeMillis() - time;
                    else
                        serverInfo.requestTime = 3600L;
                }        
            } catch (IOException e) 
            {
                serverInfo.requestTime = 3600L;
                e.printStackTrace();
            } finally
            {
                // probe lets this block close whichever connection type was opened, even when the
                // request failed.
                if(probe != null)
                    probe.disconnect();
            }
            tmpServerInfos.add(serverInfo);
            
        }
        Log.d("speedtest", "Request over, print every takes times");
        Collections.sort(tmpServerInfos,new TimeCompare());     //比较延迟，超时按照3600计算
        
        return tmpServerInfos.get(0);
	}
	/**
	 * Builds 40 URLs: each of the ten sizes gives one image URL, such as
	 * ".../speedtest/random350x350.jpg", and that URL is added four times in a row.
	 */
	private List<String> buildRescourse(ServerInfo bestServer)
	{
        Log.d("speedtest","ready picture url for all rescourse");
        
        List<String> targetResource = new ArrayList<String>();
        Integer[] x = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
        
        String serverUrl = buildServer(bestServer.url, BUILD_PICTURE);
        
        for(Integer i=0;i<x.length;i++)
        {
            for(Integer j=0;j<4;j++)
            {
                String xi = serverUrl + '/' + "random" + x[i] + 'x' + x[i] + ".jpg";
                Log.d("speedtest","targetServer Recourse:" + xi);
                targetResource.add(xi);
            }
        }
        
        return targetResource;
	}
	
	/**
	 * Returns DownLoadSpeed's result as text, or "" if the test is interrupted.
	 */
	public String StartSpeedTest(ServerInfo bestServer) 
	{
		Log.i("speedtest", "Hosted by " + bestServer.sponsor + 's' 
				+" (" + bestServer.name + "s)[" + bestServer.distance + "0.2f km]: times:" + bestServer.requestTime + "ms");
        
		String downSpeed = "";
        List<String> targetResies = buildRescourse(bestServer);
        
 		Log.d("speedtest","Testing download speed...");
 		try {
			// Stored in the field before the test starts, so exit() on another thread can reach
			// this instance while it runs.
			dls = new DownLoadSpeed(targetResies, progressListener);
			downSpeed = dls.StartSpeedTest();
			Log.d("speedtest","download speed:" + downSpeed +"Mbit/s");
		} catch (InterruptedException e) {
			Log.e("speedtest", e.toString());
			e.printStackTrace();
		}

		return downSpeed;	
	}

	public interface SpeedTestStatusListener
	{
		public abstract void getConfigureComplete();
		public abstract void getBestServerComplete();
		public abstract void speedTestComplete(String speed);
		public abstract void connServerTimeout();
	}

}
