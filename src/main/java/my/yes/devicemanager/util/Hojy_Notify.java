/*
 * Offers static notification entry points and captures the application context once, when the
 * class is loaded. In the code as written, each void method has an empty body and
 * showNotifyToBackHomePage returns null, so callers get no NotificationManager from it.
 */
package my.yes.devicemanager.util;

import android.app.NotificationManager;
import android.content.Context;

import my.yes.devicemanager.AppExManager.ApplicationHojy;

public class Hojy_Notify {
    static Context context = ApplicationHojy.getAppContext();

    public static void showNotify(String title, String content, int icon) {
    }

    public static void showCustomNotify(String apnName, String dataType, String connStatic, int icon) {
    }

    public static void flowCalibrateNotify( String dataType, String connStatic, int icon) {
    }

    public static void newClientNotify(String title, String content, int icon) {
    }

    public static NotificationManager showNotifyToBackHomePage(int id){
        return null;
    }

    public static void showNotifyToLoadPage(String title, String content, int icon) {
    }

    public static void showNotifyToNet(String title, String content, int icon) {
    }

    public static void showNotifyToHomePage(String title, String content, int icon) {
    }
}
