/*
 * Dialog that collects the current, new and confirmation SIM PIN, checks them locally, and then
 * changes the PIN in the background through the device manager. The confirm button goes to
 * pressConfirmButton. It either shows a warning or starts ChangeSIMPin, which shows the caller's
 * wait dialog, reads the fields on the UI thread, calls ChangeSIMPin off the UI thread, and then
 * shows a toast. On success the dialog closes; on failure the fields are cleared.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Log;

public class SimChangePinDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String TAG = "SimChangePinDialog";
    public Button m_btn_positive = null;
    public Button m_btn_negative = null;
    public EditText m_edt_pin = null;
    public EditText m_edt_new_pin = null;
    public EditText m_edt_confirm_pin = null;
    public TextView m_txt_tittle = null;
    /**
     * Supplied by the caller; ChangeSIMPin shows it and closes it.
     */
    CustomWaitDialog waitDialog = null;
    public Activity m_activity;
    public Context m_context;

    public SimChangePinDialog(Context context, CustomWaitDialog waitDlg) {
        super(context);
        // The context must be an Activity, because the cast fails otherwise. The warning dialog
        // builder uses this activity.
        m_activity = (Activity) context;
        m_context = this.getContext();
        
        waitDialog = waitDlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sim_change_pin_dlg);
        
        Log.debug(TAG,"OnCreate");
        
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back or a tap outside closes the dialog without changing the PIN, the same as the close
        // and cancel buttons.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        ImageView close_btn = (ImageView)findViewById(R.id.img_simchange_close_btn);
        close_btn.setOnClickListener(this);
        
        m_btn_negative = (Button) findViewById(R.id.btn_simchange_negative);
        m_btn_negative.setOnClickListener(this);
        
        m_btn_positive = (Button) findViewById(R.id.btn_simchange_positive);
        m_btn_positive.setOnClickListener(this);
        
        m_txt_tittle = (TextView) findViewById(R.id.txt_simchange_dlg_title);
        
        m_edt_pin = (EditText) findViewById(R.id.edt_simchange_pin);
        // Digits only, masked, with no suggestions. The new and confirm fields below get the same
        // settings.
        m_edt_pin.setInputType(InputType.TYPE_CLASS_NUMBER |
        				InputType.TYPE_NUMBER_VARIATION_PASSWORD |
        				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_edt_pin.setTypeface(Typeface.DEFAULT);
        
        m_edt_new_pin = (EditText) findViewById(R.id.edt_new_sim_pin);
        m_edt_new_pin.setInputType(InputType.TYPE_CLASS_NUMBER |
				InputType.TYPE_NUMBER_VARIATION_PASSWORD |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_edt_new_pin.setTypeface(Typeface.DEFAULT);
        
        m_edt_confirm_pin = (EditText) findViewById(R.id.edt_confirm_sim_pin);
        m_edt_confirm_pin.setInputType(InputType.TYPE_CLASS_NUMBER |
				InputType.TYPE_NUMBER_VARIATION_PASSWORD |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_edt_confirm_pin.setTypeface(Typeface.DEFAULT);
    }


	
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_simchange_positive:
			Log.debug(TAG,"btn_positive");
			this.pressConfirmButton();
			
			break;
		case R.id.btn_simchange_negative:
			
			this.dismiss();
			
			Log.debug(TAG,"btn_negative");
			break;
			
		case R.id.img_simchange_close_btn:  
			
			this.dismiss();
			
			Log.debug(TAG,"Close button");
			break;
		}
	}
    
	/**
	 * Checks run in a fixed order, and the first failure shows its warning and returns false. A
	 * current PIN shorter than GlobalVar.PIN_MIN_LENGTH gets the empty message even when something
	 * was typed. A new PIN of 1234 with a confirmation of 1243, both long enough, reaches the
	 * mismatch warning.
	 */
	private boolean pressConfirmButton() {
		String pin1_edt = m_edt_pin.getText().toString();
		String newpin_edt = m_edt_new_pin.getText().toString();
		String confirmpin_edt = m_edt_confirm_pin.getText().toString();
		
		if (pin1_edt.isEmpty() || pin1_edt.length() < GlobalVar.PIN_MIN_LENGTH) {
			return emptyPINWarning(m_context.getString(R.string.pin_empty));
		} else if (newpin_edt.isEmpty() || newpin_edt.length() < GlobalVar.PIN_MIN_LENGTH) {
			return emptyPINWarning(m_context.getString(R.string.new_pin_empty));
		} else if (confirmpin_edt.isEmpty() || confirmpin_edt.length() < GlobalVar.PIN_MIN_LENGTH) {
			return emptyPINWarning(m_context.getString(R.string.confirm_pin_empty));
		} else if (!confirmpin_edt.equals(newpin_edt))  {
			return emptyPINWarning(m_context.getString(R.string.new_confirm_not_match));
		}
		
		new ChangeSIMPin().execute();
		
		return true;
	}
	
	/**
	 * Shows a modal warning with a single OK button that cannot be cancelled, so the user must tap
	 * OK. It always returns false so that callers can return its result directly.
	 */
	private boolean emptyPINWarning(String bodyMsg) {
		Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(m_activity);
		builder.setMessage(bodyMsg);
		builder.setTitle(R.string.warning);

		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Log.debug(TAG, "Ok emptyPINWarning");
			}
		});
		builder.setCancelable(false);
		builder.create().show();
		
		return false;
	}

	private class ChangeSIMPin extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Written in doInBackground and read in onPostExecute; it stays false if the call never
		 * runs.
		 */
		boolean bResult = false;
		String old_pin = null;
		String new_pin = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog.show();
			// The PINs are read here on the UI thread before the background work starts.
			old_pin = m_edt_pin.getText().toString();
			new_pin = m_edt_new_pin.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DeviceManager dm = CommonMethods.getDeviceManager();
			// With no device manager, bResult stays false and the failure path runs.
			if (dm == null) {
				Log.debug(TAG, "Device manager is null, return");
				return null;
			}
			
			bResult = dm.ChangeSIMPin(m_context, old_pin, new_pin);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success the PIN dialog closes right away, and the delayed task closes the wait
			// dialog 1500 ms later.
			if (bResult) {
				Toast.makeText(m_context, R.string.change_sim_pin_success, GlobalVar.TOAST_DURATION).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						waitDialog.close();
						dismiss();
					}
				}, 1500L);
				dismiss();
			} else {
				Toast.makeText(m_context, R.string.change_sim_pin_failed, GlobalVar.TOAST_DURATION).show();
				// On failure all three fields are cleared so the user types them again, and the
				// wait dialog closes at once.
				m_edt_pin.setText("");
				m_edt_new_pin.setText("");
				m_edt_confirm_pin.setText("");
				waitDialog.close();
			}
		}
	}
}
