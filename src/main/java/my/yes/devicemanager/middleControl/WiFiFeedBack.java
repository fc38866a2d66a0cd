/*
 * Builds a feedback report from two input fields plus device and router details. Each call to
 * getFeedBackContent reads the fields, the router values stored in shared preferences, and the
 * device build and screen data. It joins them into one labelled text.
 */
package my.yes.devicemanager.middleControl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.EditText;

import my.yes.devicemanager.data.Macro_Support;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class WiFiFeedBack {
	private Context context;
	private Activity activity;
	private EditText userInfoEt;
	private EditText contentEt;
	private String all = null;
	
	public WiFiFeedBack(Context context, final EditText userInfoEt, final EditText contentEt) {
		this.context = context;
		// The context must be an Activity, or this cast throws; its window manager is needed for
		// the screen size.
		this.activity = (Activity) context;
		this.userInfoEt = userInfoEt;
		this.contentEt = contentEt;
	}


	public String getFeedBackContent(){
		String content = contentEt.getText().toString();
		String userInfo = userInfoEt.getText().toString();
		// These router values are the ones last saved in preferences, not a fresh query.
		String phoneNumber = SharedPreferencesTool.readStrConfig("phone_num", context);
		String moduleVersion = SharedPreferencesTool.readStrConfig("version_num", context);
		String routerVersion = SharedPreferencesTool.readStrConfig("hardware_version", context);
		String appVersion = Macro_Support.SOFTWARE_VERSION_NAME;
		String networkStatus = SharedPreferencesTool.readStrConfig("wan_link_status", context);  //联网状态
		
		String productName = Build.MODEL;  //终端品牌
		DisplayMetrics dm = new DisplayMetrics();   //获取屏幕分辨率
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int width = dm.widthPixels;  
		int height = dm.heightPixels;
		
		int version = Build.VERSION.SDK_INT;
		String release = Build.VERSION.RELEASE;
		// Example: SDK 28 with release "9" gives "28,9".
		String systemVersion = version + "," + release;

		
		// Each label is joined with CRLF, and the contact line comes last with no trailing break.
		// The text is also kept in the field all.
		all = "反馈内容:" + content + "\r\n" +
				"联网状态:" + networkStatus + "\r\n" +
				"终端类型:安卓手机 " + productName + "\r\n" + 
				"终端系统:" + systemVersion + "\r\n" + 
				"屏幕分辨率:" + width + "x" + height + "\r\n" +
				"硬件版本:" +routerVersion + "\r\n" + 			
				"嵌入式版本:" + moduleVersion + "\r\n" +
				"APP版本:" + appVersion + "\r\n" + 
				"流量卡号码:" + phoneNumber + "\r\n"  +
				"联系方式:" + userInfo;
		return all;
	}
	

}
