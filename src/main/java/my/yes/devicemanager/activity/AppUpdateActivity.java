package my.yes.devicemanager.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;

/**
 * Shown by the splash screen when the update server marks this app version as no longer allowed
 * (Action_Mandatory_Update). It offers only the store page of this app: there is no way on into
 * the app from here, and back leaves it.
 */
public class AppUpdateActivity extends AppCompatActivity {

	private static final String TAG = "AppUpdate";
	private Locale locale = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
		}
		CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonMethods.adjustFontScale(getResources().getConfiguration(), this);
		locale = CommonMethods.createLocalConfig(this);
		setContentView(R.layout.app_update_activity);
		Log.debug(TAG, "OnCreate");

		findViewById(R.id.app_update_btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStorePage();
			}
		});

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
		}
	}

	/**
	 * The market scheme is tried first, with the web page as fallback when no app handles it.
	 */
	private void openStorePage() {
		try {
			Log.debug(TAG, "Google_playstore_market_url");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(GlobalVar.Google_playstore_market_url + GlobalVar.YDM_pkg_name)));
		} catch (ActivityNotFoundException anfe) {
			Log.error(TAG, "ActivityNotFoundException");
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(GlobalVar.Google_playstore_url + GlobalVar.YDM_pkg_name)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonMethods.setAnalyticsScreenName(this, TAG);
	}
}
