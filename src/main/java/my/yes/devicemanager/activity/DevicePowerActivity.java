/*
 * Shows a dialog that lets the user restart or turn off the connected router, each behind a second
 * confirmation dialog. Both actions need GlobalVar.isWiFiNetSave and GlobalVar.isMiFi to be true;
 * otherwise only a toast is shown. On confirmation the shared wait dialog is shown and
 * SetPowerRequest calls DeviceManager.SetDevicePower off the UI thread, with 0 for turn-off and 1
 * for restart. A true result dismisses this dialog, and a false result broadcasts
 * Action_SetResetFail. checkToDO maps such action strings to a closing toast.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Log;

/**
 * A Dialog shown over the given Activity, which also serves as the context for analytics, toasts
 * and the confirmation dialogs.
 */
public class DevicePowerActivity extends Dialog implements
		View.OnClickListener {

	private static final String TAG = "Restart/Turn off";
	public Button yes, no;

	public Activity m_activity;  
	public Context m_context;

	LinearLayout power_main_layout;

	/**
	 * Progress dialog supplied by the caller and may be null, in which case confirmations send
	 * their request with no progress shown. checkToDO closes and clears it, so no later request on
	 * this instance shows it.
	 */
	CustomWaitDialog waitDialog = null;

	public DevicePowerActivity(Activity activity,
			CustomWaitDialog waitDialog) {
		super(activity);
		this.m_activity = activity;
		this.m_context = getContext();
		this.waitDialog = waitDialog;
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_power);

		Log.debug(TAG, "OnCreate");
		// Transparent window background, so only the layout's own shapes are visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		// close button
		((ImageView) findViewById(R.id.img_power_close_btn))
				.setOnClickListener(this);

		// Restart button
		((LinearLayout) findViewById(R.id.layout_restart_btn))
				.setOnClickListener(this);

		// Turn off button
		((LinearLayout) findViewById(R.id.layout_turn_off_btn))
				.setOnClickListener(this);

		CommonMethods.setAnalyticsScreenName(m_activity, TAG);

		power_main_layout = (LinearLayout) findViewById(R.id.power_main_layout);

		// In this mode the menu is never shown. The layout is hidden and restartRouter runs after
		// 200 ms, so the user sees only its confirmation dialog or the not-connected toast.
		if (CommonMethods.IsInfomarkZoom()) {
			power_main_layout.setVisibility(View.GONE);
			int duration = 200;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					restartRouter();
				}
			}, duration);
		} else {
			power_main_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onClick(View v) {

		// Restart and turn-off leave this dialog open. It closes on success, when the confirmation
		// is cancelled, or through checkToDO.
		switch (v.getId()) {
		case R.id.img_power_close_btn:
			dismiss();
			Log.debug(TAG, "Close button");
			break;
		case R.id.layout_restart_btn:
			restartRouter();
			break;
		case R.id.layout_turn_off_btn:
			turnoffRouter();
			break;
		default:
			break;
		}

	}

	private void turnoffRouter() {
		Log.debug(TAG, "turnOffRouter enter");

		CommonMethods.sendAnalyticsEvent(m_activity, TAG, "Turn off",
				"Turn off router");

		// Both flags must be true. Otherwise nothing is sent and only the not-connected toast
		// appears.
		if ((GlobalVar.isWiFiNetSave == true) && (GlobalVar.isMiFi == true)) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
					m_activity);
			builder.setMessage(R.string.device_manager_dialog_poweroff);
			builder.setTitle(R.string.device_manager_poweroff);
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling closes the confirmation and this power dialog together.
							dialog.dismiss();
							dismiss();
							Log.debug(TAG, "Cancel turnoff");
						}
					});

			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The power dialog stays open behind the wait dialog until the request
							// result arrives.
							dialog.dismiss();

							if (waitDialog != null) {
								waitDialog.show(m_context
										.getString(R.string.wait_turnoff));
							}

							// 0 is the power value for turn-off; restartRouter passes 1 for the
							// same call.
							new SetPowerRequest(m_context, waitDialog, 0)
									.execute();
							Log.debug(TAG, "Send turnoff request");
						}
					});
			// Not cancelable, so the user must pick cancel or confirm explicitly.
			builder.setCancelable(false);
			builder.create().show();
		} else {
			Toast.makeText(m_activity, R.string.not_connect_wifi,
					GlobalVar.TOAST_DURATION).show();
			Log.debug(TAG, "turnoff not connected to router");
		}
	}

	private void powerEventSuccess() {
		Log.debug(TAG, "powerEventSuccess");
		dismiss();
	}

	private void restartRouter() {
		Log.debug(TAG, "restartRouter enter");
		CommonMethods.sendAnalyticsEvent(m_activity, TAG, "Restart",
				"Restart router");

		if ((GlobalVar.isWiFiNetSave == true) && (GlobalVar.isMiFi == true)) {

			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(
					m_activity);
			builder.setTitle(R.string.device_manager_reboot);
			builder.setMessage(R.string.device_manager_reboot_content);
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dismiss();
							Log.debug(TAG, "Cancel restart");
						}
					});

			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							if (waitDialog != null) {
								waitDialog.show(m_context
										.getString(R.string.wait_reboot));
							}

							new SetPowerRequest(m_context, waitDialog, 1)
									.execute();
							Log.debug(TAG, "send request to restart device");

						}
					});
			builder.setCancelable(false);
			builder.create().show();
		} else {

			Toast.makeText(m_activity, R.string.not_connect_wifi,
					GlobalVar.TOAST_DURATION).show();
			Log.debug(TAG, "Restart not connected to device");
		}
	}

	/**
	 * Finishes a power request from an action string. It closes and drops the wait dialog,
	 * dismisses this dialog, then shows the toast for that action. Reset failure and power-off
	 * failure share one toast, and any other string only closes the dialogs. strAction must be
	 * non-null because equals is called on it.
	 */
	public void checkToDO(String strAction) {

		Log.debug(TAG, "checkToDo enter");

		if (waitDialog != null) {
			waitDialog.close();
			waitDialog = null;

		}
		dismiss();

		if (strAction.equals(GlobalVar.Action_SetResetSuccess)) {

			Toast.makeText(m_activity, R.string.device_manager_restart_success,
					GlobalVar.TOAST_DURATION).show();

			Log.debug(TAG, "device about to restart please wait");

		} else if (strAction.equals(GlobalVar.Action_SetPoweroffSuccess)) {

			Toast.makeText(m_activity,
					R.string.device_manager_poweroff_success,
					GlobalVar.TOAST_DURATION).show();

			Log.debug(TAG, "Device about to turnoff please wait");

		} else if (strAction.equals(GlobalVar.Action_SetResetFail)
				|| strAction.equals(GlobalVar.Action_SetPoweroffFail)) {

			Toast.makeText(m_activity, R.string.device_manager_sendrequest_fail,
					GlobalVar.TOAST_DURATION).show();

			Log.debug(TAG, "setting failed please try later");
		}

	}

	/**
	 * Runs one SetDevicePower call on a background thread and reports the outcome on the UI thread
	 * in onPostExecute.
	 */
	private class SetPowerRequest extends AsyncTask<Void, Integer, Void> {

		Context context;
		CustomWaitDialog waitDialog;
		/**
		 * Stays false when no DeviceManager is available, so that case is reported as a failure.
		 */
		boolean bResult;
		int power;

		SetPowerRequest(Context context, CustomWaitDialog waitDialog, int power) {
			this.context = context;
			this.waitDialog = waitDialog;
			this.power = power;
		}

		protected Void doInBackground(Void... unused) {
			DeviceManager devicemanager = CommonMethods.getDeviceManager();
			if (devicemanager != null) {
				bResult = devicemanager.SetDevicePower(m_context, power);
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (bResult == true)
				powerEventSuccess();
			else {
				// The failure broadcast uses Action_SetResetFail for both power values, 0 and 1.
				Intent intent = new Intent(GlobalVar.Action_SetResetFail);
				context.sendBroadcast(intent);
			}
		}
	}
}
