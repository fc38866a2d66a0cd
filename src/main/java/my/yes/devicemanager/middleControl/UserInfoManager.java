/*
 * Sends account requests (modify, register, login) to a remote servlet. Each method builds a
 * key=value string, encrypts it with the Rsa public-key helper, strips line breaks, and posts it
 * as "path" together with an "action" field. A "-1" reply returns -1 without parsing. Otherwise
 * the reply is read as JSON: "success" equal to "true" gives 0, and any other value gives the
 * integer "result" field. Login also saves the user id, nickname and sex to shared preferences
 * through the constructor's Context. JSON and encryption errors propagate as exceptions.
 */
package my.yes.devicemanager.middleControl;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import my.yes.devicemanager.util.HttpUtil;
import my.yes.devicemanager.util.Rsa;
import my.yes.devicemanager.util.SharedPreferencesTool;

import org.json.JSONObject;

public class UserInfoManager{
	
	private Context mContext;
	public UserInfoManager(Context context){
		this.mContext=context;
	}
	
	
	/*
	 * 通过post方式修改用户信息
	 * */
	public Integer modifyUserInfoWithPostMethod(String userID, String checkCode, String changeItem) throws Exception{

		//通过post的方式发送信息
		String encryParams = "id="+userID+"&"+changeItem+"="+checkCode;
		String params = Rsa.encryptByPublic(encryParams);
		// Line breaks in the encrypted text are removed so the ciphertext is sent as a single form
		// value.
		params = params.replace("\r",""); 
		params = params.replace("\n","");
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "modify");
		map.put("path", params);
		String result = HttpUtil.postRequest("http://203.0.113.10:8080/hsworkweb/servlet/user.jsp",map);
		// HttpUtil's "-1" reply is passed straight back, before any JSON parsing.
		if(result.equals("-1")){
			return -1;
		}else{
			JSONObject jObj = new JSONObject(result);
			String walog = "登陆结果";
			Log.d(walog, jObj.getString("success"));
			if(jObj.getString("success").equals("true")){	
				return 0;
			}else{
				// getInt throws if the reply has no numeric "result" field.
				return jObj.getInt("result");
			}
		}
	
   }
	
	/*
	 * 通过post方式注册用户信息
	 * */
	public Integer registerUserInfoWithPostMethod(String userID, String checkCode) throws Exception{

        String encryParams = "phone="+userID+"&"+"password="+checkCode;
		String params = Rsa.encryptByPublic(encryParams);
		params = params.replace("\r",""); 
		params = params.replace("\n","");
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "regedit");
		map.put("path", params);
		String result = HttpUtil.postRequest("http://203.0.113.10:8080/hsworkweb/servlet/user.jsp",map);	
		if(result.equals("-1")){
			return -1;
		}else{		
			JSONObject jObj = new JSONObject(result);
			String walog = "登陆结果";
			Log.d(walog, jObj.getString("success"));
			if(jObj.getString("success").equals("true")){
				return 0;
			}else{
				return jObj.getInt("result");
			}
		
		}
		

   }
	
	/*
	 * 通过post方式登录用户信息
	 * */
	public Integer loginUserInfoWithPostMethod(String userID, String checkCode) throws Exception{

		
		String encryParams = "phone="+userID+"&"+"password="+checkCode;
		String params = Rsa.encryptByPublic(encryParams);
		params = params.replace("\r",""); 
		params = params.replace("\n","");
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "login");
		map.put("path", params);
		String result = HttpUtil.postRequest("http://203.0.113.10:8080/hsworkweb/servlet/user.jsp",map);
		if(result.equals("-1")){
			return -1;
		}else{
			JSONObject jObj = new JSONObject(result);
			String walog = "登陆结果";
			Log.d(walog, jObj.getString("success"));
			if(jObj.getString("success").equals("true")){
				
			    // Both "fansId" and "nickname" are read from the nested "fansInfo" object.
			    final String fansId = jObj.getJSONObject("fansInfo").getString("fansId");
			    String nick_temp = jObj.getJSONObject("fansInfo").getString("nickname");		
			    // The nickname's characters are turned back into bytes as ISO-8859-1 and then read
			    // as UTF-8. This restores text whose UTF-8 bytes were decoded as Latin-1.
			    String nickname = new String(nick_temp.getBytes("ISO-8859-1"), "utf-8");
			    // The literal text "null" or an empty value is replaced by the placeholder "未设置"
			    // (not set).
			    if(nickname.equals("null")||(nickname.length() == 0)){
				   nickname = "未设置";
			    }
					
				String sex_temp = jObj.getJSONObject("fansInfo").getString("sex");
				if(sex_temp.equals("null")||(sex_temp.length() == 0)){
					sex_temp = "未设置";
				}
			   
			   						
				// Preferences are written only on successful login, and fansId is saved under the
				// key "userID".
				SharedPreferencesTool.writeStrConfig("userID",fansId, mContext);
				SharedPreferencesTool.writeStrConfig("nickName",nickname, mContext);
				SharedPreferencesTool.writeStrConfig("sex",sex_temp, mContext);		
				return 0;
			}else{
				return jObj.getInt("result");
			}
		
		}
		

 }
}
