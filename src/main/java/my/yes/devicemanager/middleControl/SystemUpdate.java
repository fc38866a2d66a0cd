/*
 * Forwards each upgrade step (check, download, cancel, apply and download info lookup) to a static
 * ExIHuayuMiFi call with the caller's listener. Most calls also pass the method's own name as a
 * string; getDownloadInfo passes the download id instead.
 */
package my.yes.devicemanager.middleControl;

import my.yes.devicemanager.exinterface.ExIHuayuMiFi;
import my.yes.devicemanager.util.http.HttpRequestListener;

public class SystemUpdate {

    public void sendCheckUpgrade(HttpRequestListener listener) {
        ExIHuayuMiFi.sendCheckUpgrade(listener, "sendCheckUpgrade");
    }

    public void sendDownloadcmd(HttpRequestListener listener) {
        ExIHuayuMiFi.sendDownloadcmd(listener, "sendDownloadcmd");
    }


    public void onUpgradeCancel(HttpRequestListener listener) {
        ExIHuayuMiFi.onUpgradeCancel(listener, "onUpgradeCancel");
    }


    public void onUpgradeApply(HttpRequestListener listener) {
        ExIHuayuMiFi.onUpgradeApply(listener, "onUpgradeApply");
    }

    public void getDownloadInfo(HttpRequestListener listener, long downloadId) {
        ExIHuayuMiFi.getDownloadInfo(listener, downloadId);
    }
}
