/*
 * Formats the device upgrade notice and keeps upgrade details in two private SharedPreferences
 * files, "appUpgradeInfo" and "mifiUpgradeInfo". Each save or clear commits its two keys one after
 * the other.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class UpgradeRelative {

	private Context context;
	
	public UpgradeRelative(Context context){
		this.context = context;
	}
	/**
	 * Builds the notice from a resource string, the version if it is non-empty, the bracketed
	 * size, a CRLF, then the log. The Chinese log is used when the default locale language is
	 * "zh". It is also the fallback when the English log has one character or fewer.
	 */
	public  String getMifiUpgradePackageInfo(float fileSize,String version,String upgradelogENString,String upgradelogCNString){
		String sizeStrint = "";
		
		String lan = Locale.getDefault().getLanguage();
		
		// Sizes are rounded to one decimal for KB and MB and to two for GB. For example, 1536
		// gives 1536/1024 = 1.5, then (int)(15 + 0.5)/10.0 = 1.5, so "(1.5KB)"; 900 stays
		// "(900B)".
		if(fileSize<(1024)){
			sizeStrint = "(" + (int)fileSize + "B)";
		}else if(fileSize < (1024*1024)){
			double size = (double)(fileSize/1024);
			size = (int)(size * 10 + 0.5)/10.0;
    		sizeStrint = "(" + size + "KB)";
		}else if(fileSize<(1024*1024*1024)){
			double size = (double)(fileSize/(1024*1024));
			size = (int)(size * 10 + 0.5)/10.0;
    		sizeStrint = "(" + size + "MB)";
		}else{
			double size = (double)(fileSize/(1024*1024*1024));
			size = (int)(size * 100 + 0.5)/100.0;
    		sizeStrint = "(" + size + "GB)";
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(context.getResources().getString(R.string.about_dialog_content9));
		if(version != null && (!version.equals("")))
			sb.append(version);
		sb.append(sizeStrint);
		sb.append("\r\n");
		
		if(lan.equals("zh"))
			sb.append(upgradelogCNString);
		else
			if(upgradelogENString.length() > 1)
				sb.append(upgradelogENString);
			else
				sb.append(upgradelogCNString);
		return sb.toString();
	}
	
	public void saveAppUpgradeInfo(AppUpgradeInfo appUpgradeInfo){
		if(appUpgradeInfo == null)
			return;
		
		SharedPreferences sharedPreferences= context.getSharedPreferences("appUpgradeInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("upgradelog", appUpgradeInfo.upgradeInfo).commit();
		sharedPreferences.edit().putString("url", appUpgradeInfo.url).commit();
	}
	
	public void saveMifiUpgradeInfo(MifiUpgradeInfo mifiUpgradeInfo){
		if(mifiUpgradeInfo == null)
			return;
		
		SharedPreferences sharedPreferences= context.getSharedPreferences("mifiUpgradeInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("upgradelog", mifiUpgradeInfo.upgradeLog).commit();
		sharedPreferences.edit().putString("upgradetime", mifiUpgradeInfo.upgradeTime).commit();
	}
	
	/**
	 * Missing keys come back as "", so a record that was never saved yields an object with empty
	 * fields rather than null.
	 */
	public MifiUpgradeInfo readMifiUpgradeInfo(){
		MifiUpgradeInfo mifiUpgradeInfo = new MifiUpgradeInfo();
		SharedPreferences sharedPreferences= context.getSharedPreferences("mifiUpgradeInfo", Context.MODE_PRIVATE);
		if(sharedPreferences == null)
			return null;
		
		mifiUpgradeInfo.upgradeTime = sharedPreferences.getString("upgradetime", "");
		mifiUpgradeInfo.upgradeLog = sharedPreferences.getString("upgradelog", "");
		return mifiUpgradeInfo;
	}
	
	/**
	 * Returns a new object with url and upgradeInfo set to "" and does not read the saved
	 * preferences.
	 */
	public AppUpgradeInfo readAppUpgradeInfo(){
		AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();
		appUpgradeInfo.url = "";
		appUpgradeInfo.upgradeInfo = "";
		return appUpgradeInfo;
	}
	
	
	public void clearMifiUpdradeInfo(){
		SharedPreferences sharedPreferences= context.getSharedPreferences("mifiUpgradeInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().remove("upgradelog").commit();
		sharedPreferences.edit().remove("upgradetime").commit();
	}
	
	public void clearAppUpdradeInfo(){
		SharedPreferences sharedPreferences= context.getSharedPreferences("appUpgradeInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit().remove("upgradelog").commit();
		sharedPreferences.edit().remove("url").commit();
	}
	
	/**
	 * A null or empty md5 removes the stored md5Value entry instead of writing an empty one.
	 */
	public void refresMd5(String md5){
		
		if(md5 != null && (!md5.equals(""))){
			SharedPreferencesTool.writeStrConfig("md5Value", md5, context);
		}else{
			SharedPreferencesTool.RemoveStrConfig("md5Value", context);
		}
	}

}
