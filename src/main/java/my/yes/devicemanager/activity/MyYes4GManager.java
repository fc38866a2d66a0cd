/*
 * Opens a fixed app when constructed. It scans installed non-system packages for that package name
 * and launches it if found. Otherwise it opens the app's Play Store page: first through the
 * market: scheme, then through the web URL when no activity handles market links. All work happens
 * in the constructor, and the object keeps no state.
 */
package my.yes.devicemanager.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

import my.yes.devicemanager.util.Log;

public class MyYes4GManager {
    private static final String TAG = "MyYes4GManager";

    public MyYes4GManager(Context context) {

        boolean installed = false;

        Log.debug(TAG,"MyYes4GManager");

        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // System packages are skipped, so a copy in the system image does not count as
            // installed and leads to the store page.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String pkgStr = packageInfo.packageName;
                if (pkgStr.compareTo("my.yes.yes4g") == 0) {
                    Log.debug(TAG,"Package found installed");

                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgStr);
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);//null when the package has no launch activity
                    }

                    // Set even when no launch intent exists, so in that case neither the app nor
                    // the store page is opened.
                    installed = true;
                }
            }
        }


        if(!installed)
        {

            try {

                Log.debug(TAG,"Google_playstore_market_url");

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=my.yes.yes4g")));
            } catch (ActivityNotFoundException anfe) {
                // The market: scheme has no handler on this device, so the same page is opened
                // over the web instead.
                Log.error(TAG,"ActivityNotFoundException");

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=my.yes.yes4g")));
            }

        }

    }
}
