/*
 * Reacts to screen-on and screen-off broadcasts by recording the screen state and asking
 * FlowControlManager to switch the data-saving mode for this phone's Wi-Fi address. Nothing
 * happens unless Macro_Support.Lock_Screen_Switch is true. Screen-on always sends a request ending
 * in "\t1". Screen-off sends one ending in "\t0" only when the stored fluxModelStatus is "1".
 */
package my.yes.devicemanager.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.data.Macro_Support;
import my.yes.devicemanager.middleControl.FlowControlManager;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * 监听用户是否开屏或者息屏
 * intent.getAction() == Intent.ACTION_SCREEN_ON 开屏
 * intent.getAction() == Intent.ACTION_SCREEN_OFF 息屏
 */
public class LockMiFiScreenFlux extends BroadcastReceiver {
    private FlowControlManager flowControlmanager;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.error("4gapp","老子收到广播了！！！！！");

        if (Macro_Support.Lock_Screen_Switch == true) {
            String ipStr = "";
            // A new manager is built on every broadcast, so the field holds only the latest one.
            flowControlmanager = new FlowControlManager(context);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Computed before the action is known because both branches prefix their request with
            // this dotted address.
            ipStr = intToIp(wm.getConnectionInfo().getIpAddress());
           if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.error("4gapp","亮屏了！！！！！");
                GlobalVar.currentScreenStatuse = true;
                SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "1", context);

                String str = ipStr+"\t1";
                //当屏幕亮后，关闭省流量模式
                Log.error("4gapp", "关闭锁屏省流量模式");
                flowControlmanager.searchFlowControllerStatus(0 ,str);


            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.error("4gapp","灭屏了！！！！！");
                GlobalVar.currentScreenStatuse = false;
               //  当屏幕灭屏，将当前屏幕亮灭屏状态存入配置文件
                SharedPreferencesTool.writeStrConfig("currentScreenStatuse", "0", context);
                //设置省流量模式之前，先读取一下“省流量”模式的状态、如果“省流量”模式没开，那就不给他开
                String fluxModelStatus = SharedPreferencesTool.readStrConfig("fluxModelStatus", context);
                // Only "1" turns on the lock-screen saving; any other stored value leaves the mode
                // as it was.
                if(fluxModelStatus.equals("1")){
                    String str = ipStr+"\t0";
                    //当屏幕息屏后
                    Log.error("4gapp","设置锁屏省流量模式");
                    flowControlmanager.searchFlowControllerStatus(0 ,str);
                }
            }
        }
    }

    /**
     * 将获取的Wi-Fi的IP地址转換成字符串形式的IP地址
     */
    private String intToIp(int ip) {
        // The platform integer keeps the first octet in its lowest byte, so 0x0100A8C0 becomes
        // 192.168.0.1.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

}
