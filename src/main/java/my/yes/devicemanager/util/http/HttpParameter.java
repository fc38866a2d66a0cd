/*
 * Holds the public fields of one request descriptor. Its listener starts as a no-op implementation
 * of Http.NetActionListener, so finish, error and progress callbacks can be invoked before a
 * caller assigns a real listener.
 */
package my.yes.devicemanager.util.http;

import java.util.HashMap;

public class HttpParameter {
    public String tag;
    public int what;
    public String url;
    public Object arg3;
    public int arg1;
    public String arg2;
    public String param1 = null;
    public HashMap<String,String> param2 = new HashMap<String,String>();
    public Http.NetActionListener listener = new Http.NetActionListener()
    {
		@Override
		public void onNetFinished(String holdStr, HttpParameter parameter) {
			
		}

		@Override
		public void onNetError(String holdStr, HttpParameter parameter) {
			
		}

		@Override
		public void onNetProgressChanged(float progress, HttpParameter parameter) {
			
		}
	    	
	};
    
}
