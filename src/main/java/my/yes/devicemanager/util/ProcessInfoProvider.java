/*
 * Lists the running app processes with their pid, process name and private dirty memory. When a
 * process name resolves to an installed package, it also records that package's icon, label and
 * whether it counts as a user app. getProcessInfos queries ActivityManager for the processes and
 * then PackageManager once per process, and filterApp decides user versus system. Processes whose
 * names match no package fall back to the launcher icon, with the process name as label.
 */
package my.yes.devicemanager.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.R;

public  class ProcessInfoProvider {
	private Context context;
	public ProcessInfoProvider(Context context) {
		this.context = context;
	}
	public List<ProcessInfo> getProcessInfos(){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		//获取得到当前系统里面所有正在运行的进程集合 RunningAppProcessInfo
		List<RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
		List<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
		for(RunningAppProcessInfo appInfo:appProcessInfos){
			ProcessInfo info = new ProcessInfo();
			int pid = appInfo.pid;
			info.setPid(pid);
			//只能拿到进程名
			String packname = appInfo.processName;
			info.setPackname(packname);
			//根据到当前的某个进程所占的内存大小
			//传递的是某个进程的id
			android.os.Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{pid});
			android.os.Debug.MemoryInfo memoryInfo = memoryInfos[0];
			// getTotalPrivateDirty reports kilobytes, so multiplying by 1024 gives bytes.
			int memsize = memoryInfo.getTotalPrivateDirty()*1024;
			info.setMemsize(memsize);
			
			try {
				// Names such as "pkg:service" match no package, so NameNotFoundException sends
				// them to the catch block.
				ApplicationInfo applicationInfo = pm.getApplicationInfo(packname, 0);
				boolean flag = filterApp(applicationInfo);
				if(flag){
					info.setUserprocess(true);
				}else{
					info.setUserprocess(false);
				}
				//有些进程是系统进程,所以icon没有获取到,所以这需要啊try catch
				Drawable icon = applicationInfo.loadIcon(pm);
				info.setIcon(icon);
				
				String appname = applicationInfo.loadLabel(pm).toString();
				info.setAppname(appname);
				
			} catch (Exception e) {
				// Any failure here, including a missing package, marks the process as not a user
				// process.
				e.printStackTrace();
				info.setUserprocess(false);
				info.setIcon(context.getResources().getDrawable(R.drawable.yes_launcher));
				info.setAppname(packname);
			}
			
			processInfos.add(info);
		}
		return processInfos;
	}
	/**
	 * The result feeds setUserprocess: true when FLAG_SYSTEM is clear or FLAG_UPDATED_SYSTEM_APP
	 * is set.
	 */
	public boolean filterApp(ApplicationInfo info) {
		// 升级过的系统程序按用户程序处理
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		}
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			// 用户程序
			return true;
		} else {
			// 系统程序
			return false;
		}
	}
}
