/*
 * Parses a version-check JSON reply into public fields; jsonToObject returns null when the text is
 * not a JSON object or any of the five keys it reads is missing.
 */
package my.yes.devicemanager.util;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Version {
	 public String version;
	 public String url;
	 public int flag;
	 public String md5;
	 public String update_log;
	 public int os;
	 public static Version jsonToObject(String s) {  
		  
	        try {     
	        	
	            JSONTokener parser = new JSONTokener(s);  
	            JSONObject  json = (JSONObject) parser.nextValue();  
	            
	            Version reMsg  = new Version();
	            
	            reMsg.version = json.getString("new_version");
	            reMsg.url = json.getString("url");  
	            reMsg.flag = json.getInt("flag");
	            reMsg.md5 = json.getString("md5");
	            // Turns each two-character backslash-n sequence in the log text into a real line
	            // break.
	            reMsg.update_log = json.getString("update_log").replace("\\n", "\n");
	            return reMsg;  
	        } catch (Exception e) {  
	            return null;  
	        }  
	    }  
}
