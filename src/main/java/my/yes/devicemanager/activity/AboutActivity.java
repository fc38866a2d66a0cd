/*
 * Builds the About screen. onCreate applies the font scale and locale from CommonMethods, inflates
 * the layout, sets a toolbar with an up arrow, fills the version text and the two router rows, and
 * colours the status bar on API 21 and up. The locale from onCreate is kept and put back into
 * every later configuration. The up arrow goes back with a slide transition, and each resume
 * reports the screen under TAG.
 */
package my.yes.devicemanager.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * About screen, opened from the settings tab: shows the app version and, when the app has stored
 * them for the connected router, the router's name and firmware version.
 */
public class AboutActivity extends AppCompatActivity {

	private static final String TAG = "About";
	/**
	 * Stays null if createLocalConfig returned null; onConfigurationChanged then leaves the new
	 * configuration's locale alone.
	 */
	private Locale locale = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without this, a rotation or system change would bring back the system locale for this
		// screen.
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
		setContentView(R.layout.about_activity);
		setToolbar(R.string.about_screen_title);
		Log.debug(TAG, "OnCreate");

		TextView version = (TextView) findViewById(R.id.about_txt_app_version);
		version.setText(getResources().getString(R.string.version_str) + CommonMethods.getAppVersionName(this));

		// Both values are stored when the router's device information is read (the firmware version
		// is cleared again when the router goes away); a row with no stored value is hidden.
		showRouterValue(R.id.about_layout_router_name, R.id.about_txt_router_name,
				SharedPreferencesTool.readStrConfig("device_name", this));
		showRouterValue(R.id.about_layout_firmware, R.id.about_txt_firmware_version,
				SharedPreferencesTool.readStrConfig("version_num", this));

		// Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
		// status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
		}
	}

	private void showRouterValue(int layoutId, int textId, String value) {
		View layout = findViewById(layoutId);
		// readStrConfig gives "" for a missing key, never null, so this check covers a value that
		// was never stored.
		if (value.isEmpty()) {
			layout.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(textId)).setText(value);
			// VISIBLE is set explicitly, so the row shows whatever visibility the layout gives it.
			layout.setVisibility(View.VISIBLE);
		}
	}

	private void setToolbar(int title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow is handled like back, and the item still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			closeActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	private void closeActivity() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonMethods.setAnalyticsScreenName(this, TAG);
	}
}
