/*
 * A dialog that collects a SIM PIN, or a PUK plus a new PIN, to turn the SIM lock on or off
 * through the device manager. The constructor stores the requested direction and the current SIM
 * status. onCreate wires the views and calls updateView, which chooses PIN or PUK mode from the
 * attempt counters and records it in m_pin_state. The positive button validates the input in
 * pressLockUnlockButton and starts LockUnlockSIM, which calls the device manager off the UI thread
 * and then either closes the dialog or redraws it with the returned status. The buttons and result
 * handlers that close it also broadcast Action_update_sim_status.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.InputFilterFactory;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * One onClick handles the close image and both buttons, dispatching on the view id.
 */
public class SimLockDialog extends Dialog implements android.view.View.OnClickListener {
	
	private final static String TAG = "SimLockDialog";
	public Button m_btn_positive = null;
	public Button m_btn_negative = null;
	public EditText m_edt_pin = null;
	public EditText m_edt_new_pin = null;
	public EditText m_edt_confirm_pin = null;
	public TextView m_txt_tittle = null;
	public TextView m_txt_attempt_left = null;
	public Activity m_activity = null;
	public Context m_context = null;
	CustomWaitDialog waitDialog = null;
	DeviceManager.SIMStatus m_simStatus = null;
	/**
	 * m_lock_state is the requested direction, and any value other than DO_SIM_LOCK is treated as
	 * unlock. m_pin_state is set by updateView to PIN_ENTER or PUK_ENTER, and it selects both the
	 * validation in pressLockUnlockButton and what is sent to the device manager.
	 */
	int m_lock_state, m_pin_state;
	LinearLayout m_layout_new_sim_pin = null;
	
	/**
	 * The context is cast to Activity, so it must be one. The activity owns the warning dialogs,
	 * and waitDialog is shared with the caller and is shown and closed by LockUnlockSIM.
	 */
	public SimLockDialog(Context context,int lock_state,DeviceManager.SIMStatus simStatus, CustomWaitDialog waitDialog) {
		super(context);
		this.m_activity = (Activity) context;
		m_context = getContext();
		this.m_lock_state = lock_state;
		this.m_simStatus = simStatus;
		this.waitDialog = waitDialog;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sim_lock_pin_dialog);
		Log.debug(TAG, "OnCreate");		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back or outside-touch cancel dismisses without the broadcast that the buttons send.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		ImageView img_simlock_close_btn =(ImageView)findViewById(R.id.img_simlock_close_btn);		
		img_simlock_close_btn.setOnClickListener(this);
		
		m_btn_negative = (Button) findViewById(R.id.btn_simlock_negative);
		m_btn_negative.setOnClickListener(this);
		m_btn_positive = (Button) findViewById(R.id.btn_simlock_positive);
		m_btn_positive.setOnClickListener(this);
		
		m_txt_tittle = (TextView) findViewById(R.id.txt_simlock_dlg_title);	
		m_txt_attempt_left  = (TextView) findViewById(R.id.txt_attempt_left);
		m_edt_pin = (EditText) findViewById(R.id.edt_simlock_pin);
				
		m_edt_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The typeface is set after setInputType because password input types can change the font.
		m_edt_pin.setTypeface(Typeface.DEFAULT);
		
		m_edt_new_pin = (EditText) findViewById(R.id.edt_new_sim_pin);
		m_edt_new_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		m_edt_new_pin.setTypeface(Typeface.DEFAULT);
		
		m_edt_confirm_pin = (EditText) findViewById(R.id.edt_confirm_sim_pin);	
		m_edt_confirm_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		m_edt_confirm_pin.setTypeface(Typeface.DEFAULT);
		
		m_layout_new_sim_pin = (LinearLayout) findViewById(R.id.layout_new_sim_pin);
		
		if(m_lock_state == GlobalVar.DO_SIM_LOCK){
			m_btn_positive.setText(R.string.lock);
		}
		else
		{
			m_btn_positive.setText(R.string.unlock);
		}
		
		// updateView writes the normalised sim_state back into the same simStatus object it was
		// given.
		updateView(m_simStatus);
		
	}
	
	@Override
	public void onClick(View v) {
	switch(v.getId()){	
		case R.id.btn_simlock_negative:	
			dismiss();
			m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
			Log.debug(TAG, "btn_negative");	
			break;
		case R.id.btn_simlock_positive:	
			Log.debug(TAG, "btn_positive");	
			pressLockUnlockButton();
			break;
		case R.id.img_simlock_close_btn:	
			dismiss();
			m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
			Log.debug(TAG, "Close button");	
			break;	
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @category update screen for sim lock/unlock
	 * 
	 */
	private void updateView(DeviceManager.SIMStatus simStatus)
	{
		Log.debug(TAG, "updateView enter");
		
		//handle block/disabled condition
		if((simStatus.sim_state == GlobalVar.PIN_REQUIRED|| simStatus.sim_state == 1) && simStatus.pin_attempt > 0 )
		{
			// The raw value 1 is rewritten to PIN_REQUIRED so that the branch below matches it.
			simStatus.sim_state = GlobalVar.PIN_REQUIRED;
		}	
		else if(simStatus.puk_attempt > 0)
		{
			simStatus.sim_state = GlobalVar.PUK_REQUIRED;
		}else{
			//blocked or disabled, close the dialog
			showSIMDisabledOrBlockError();
		}
		
		if(simStatus.sim_state == GlobalVar.PIN_REQUIRED){
			Log.debug(TAG, "updateView PIN_REQUIRED");
			m_pin_state = GlobalVar.PIN_ENTER;
			
			if(m_lock_state == GlobalVar.DO_SIM_LOCK)
				m_txt_tittle.setText(R.string.pin_lock_tittle);
			else
				m_txt_tittle.setText(R.string.pin_unlock_tittle);
			
			String attempt_left = getAttemptLeft(simStatus.pin_attempt);
			m_txt_attempt_left.setText(attempt_left);
			m_edt_pin.setHint(R.string.pin);
			// PIN mode needs only the current PIN, so the new and confirm fields are hidden.
			m_layout_new_sim_pin.setVisibility(View.GONE);
			m_edt_pin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GlobalVar.PIN_MAX_LENGTH),InputFilterFactory.digitsFilter("0123456789") });
			// Clearing the field removes a rejected entry when the view is redrawn after a failed
			// attempt.
			m_edt_pin.setText("");
		}
		else if(simStatus.sim_state == GlobalVar.PUK_REQUIRED)
		{
			Log.debug(TAG, "updateView PUK_REQUIRED");
			m_pin_state = GlobalVar.PUK_ENTER;
			
			if(m_lock_state == GlobalVar.DO_SIM_LOCK)
				m_txt_tittle.setText(R.string.puk_lock_tittle);
			else
				m_txt_tittle.setText(R.string.puk_unlock_tittle);
			
			String  attempt_left = getAttemptLeft(simStatus.puk_attempt);
			m_txt_attempt_left.setText(attempt_left);
			m_edt_pin.setHint(R.string.puk);
			// PUK entry also sets a new PIN, so the new and confirm fields are shown with
			// PIN-length filters.
			m_layout_new_sim_pin.setVisibility(View.VISIBLE);
			m_edt_pin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GlobalVar.PUK_MAX_LENGTH), InputFilterFactory.digitsFilter("0123456789") });
			m_edt_pin.setText("");
			m_edt_new_pin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GlobalVar.PIN_MAX_LENGTH), InputFilterFactory.digitsFilter("0123456789")});
			m_edt_new_pin.setText("");
			m_edt_confirm_pin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GlobalVar.PIN_MAX_LENGTH), InputFilterFactory.digitsFilter("0123456789") });
			m_edt_confirm_pin.setText("");	
			m_edt_pin.setFocusableInTouchMode(true);
			m_edt_pin.requestFocus();
		}else{
			
			// Reached when sim_state matches neither mode: this only broadcasts and does not
			// dismiss.
			m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
		}
		  	
	}
	/**
	 * 
	 * @category press lock/unlock button
	 * 
	 */
	private boolean  pressLockUnlockButton()
	{
	Log.debug(TAG, "pressLockUnlockButton enter");
	boolean ret_value = true;	
	String str_pin_code = m_edt_pin.getText().toString();
	String str_new_pin_code = m_edt_new_pin.getText().toString();
	String str_confirm_pin_code = m_edt_confirm_pin.getText().toString();
	
	if(m_pin_state == GlobalVar.PIN_ENTER)
	{
	Log.debug(TAG, "pressLockUnlockButton PIN_ENTER");
	// The isEmpty check is subsumed by the minimum-length test whenever PIN_MIN_LENGTH is at least
	// 1.
	if(str_pin_code.isEmpty() || str_pin_code.length() < GlobalVar.PIN_MIN_LENGTH)
	{
	String messgae = m_context.getString(R.string.pin_empty);
	ret_value = showWarningDialog(messgae);
	}
	else
	{
	// PIN mode sends the PIN with an empty PUK.
	new LockUnlockSIM(str_pin_code, "").execute();	
	}	
	}
	else if(m_pin_state == GlobalVar.PUK_ENTER)
	{
	Log.debug(TAG, "pressLockUnlockButton PUK_ENTER");
	if(str_pin_code.isEmpty() || str_pin_code.length() < GlobalVar.PUK_MIN_LENGTH)
	{
	String message = m_context.getString(R.string.puk_empty);
	ret_value = showWarningDialog(message);
	} else if (str_new_pin_code.isEmpty() || str_new_pin_code.length() < GlobalVar.PIN_MIN_LENGTH)
	{
	String message = m_context.getString(R.string.new_pin_empty);
	ret_value = showWarningDialog(message);
	} else if (str_confirm_pin_code.isEmpty() || str_confirm_pin_code.length() < GlobalVar.PIN_MIN_LENGTH)
	{
	String message = m_context.getString(R.string.confirm_pin_empty);
	ret_value = showWarningDialog(message);
	} else if (!str_confirm_pin_code.equals(str_new_pin_code)) {
	String message = m_context.getString(R.string.new_confirm_not_match);
	ret_value = showWarningDialog(message);
	} else {
	// The new PIN goes in the pin_code slot and the entered PUK in the puk_code slot, matching the
	// task constructor's order.
	new LockUnlockSIM(str_new_pin_code, str_pin_code).execute();
	}
	}
	return ret_value;
	
	}
	/**
	 * 
	 * @category display warning dialog
	 * 
	 */
	private boolean showWarningDialog(String message) {
		
		new Hojy_CustomDialog.Builder(m_activity)
		.setTitle(R.string.warning)
		.setMessage(message)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setCancelable(false).create().show();
		
		Log.debug(TAG, "showWarningDialog" + message);
		// Always false, so that callers can assign the result straight to their return value.
		return false;
	}
	/**
	 * 
	 * @category update pin/puk left
	 * 
	 */
	private String getAttemptLeft(int attempt_left){
		
	String language = "en";		
	String attempt_left_label = m_context.getString(R.string.attempt_left);
	language = SharedPreferencesTool.readStrConfig("app_current_locale", m_context);
	String attempt_left_text = "";

	// The saved locale "ms" puts the label first and appends "kali", so label L with 3 gives "L 3
	// kali". Every other locale gives "3 L".
	if(language.compareToIgnoreCase("ms") == 0)
	{
		attempt_left_text = String.format("%s %d kali",attempt_left_label, attempt_left);
	}
	else
	{
		attempt_left_text = String.format("%d %s", attempt_left,attempt_left_label);
	}
	return attempt_left_text;
	}
		
	/**
	 * onPreExecute shows the wait dialog on the UI thread, doInBackground calls the device
	 * manager, and onPostExecute acts on the result on the UI thread. The simStatus field carries
	 * the result between them.
	 */
	private class LockUnlockSIM extends AsyncTask<Void,Integer,Void>
	{
			
		DeviceManager.SIMStatus simStatus = null;		
		String str_pin_code;
		String str_puk_code;	
		
		LockUnlockSIM(String pin_code,String puk_code)
		{
			str_pin_code = pin_code;
			str_puk_code = puk_code;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			DeviceManager device_manager = CommonMethods.getDeviceManager();
			
			// Leaving simStatus null makes onPostExecute report failure.
			if(device_manager == null)
			{
				Log.debug(TAG, "Devicemanager is null, looks device disconncted");
				return null;
			}
			
			Log.debug(TAG, "LockUnlockSIM lock_state:"+m_lock_state+"m_pin_state"+m_pin_state);
			
			// m_lock_state and m_pin_state are read from the dialog when the task runs, so they
			// reflect the mode that updateView last chose.
			simStatus = device_manager.LockUnlockSIM(m_context, m_lock_state, m_pin_state, str_pin_code,str_puk_code);
			
			return null;
		
		}
		@Override
		protected void onPostExecute(Void result) {
			
			// The wait dialog is closed before any branch so that no exit path leaves it showing.
			waitDialog.close();
			if(simStatus == null)
			{
				sendFailedStatus();
				return;
			}
			
			// A zero err_no takes the result path, and any other value is reported through
			// sendFailedStatus.
			if (simStatus.err_no == 0)
			{	
				if (simStatus.sim_state == GlobalVar.SIM_DISABLED || simStatus.sim_state == GlobalVar.SIM_BLOCKED) {
					
					showSIMDisabledOrBlockError();
					
				}
				else if(m_lock_state == GlobalVar.DO_SIM_LOCK)
				{
					// After a lock, PIN_REQUIRED ends the flow: the reboot warning is shown, the
					// dialog closes and the status refresh is broadcast.
					if(simStatus.sim_state == GlobalVar.PIN_REQUIRED){
						
						showWarningDialog(m_context.getString(R.string.sim_lock_reboot_warning));
						dismiss();
						m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
						
					}else if(simStatus.sim_state == GlobalVar.PUK_REQUIRED && simStatus.pin_attempt == 0){
						
						showWarningDialog(m_context.getString(R.string.sim_lock_reboot_warning));
						dismiss();
						m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
						
					}else{
						
						// Any other lock result redraws the dialog with the returned counters so
						// the user can retry.
						updateView(simStatus);
					}		
					
				}else if (m_lock_state == GlobalVar.DO_SIM_UNLOCK){
				
					// After an unlock, a raw state of 1 closes the dialog, and any other state
					// redraws it for another attempt.
					if (simStatus.sim_state == 1){
						
						dismiss();
						m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
						
					}else{
						
						updateView(simStatus);
						
					}
					
				}else{
					
					 updateView(simStatus);
				}
				
				
			} else {
				
				sendFailedStatus();
			}
		
		}
		
	}
	/**
	 * 
	 * @category failed status
	 * 
	 */
	private void sendFailedStatus() {

		// The toast text follows the requested direction, and the dialog then closes and
		// broadcasts so the caller can refresh its SIM status.
		if (m_lock_state == GlobalVar.DO_SIM_LOCK) {

			Toast.makeText(m_context, R.string.sim_lock_failed,
					GlobalVar.TOAST_DURATION).show();
		} else {

			Toast.makeText(m_context, R.string.sim_unlock_failed,
					GlobalVar.TOAST_DURATION).show();
		}

		dismiss();
		m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));
		
	}
	
	/**
	 * Shows the block or disable error, then closes this dialog and broadcasts. The warning
	 * survives the dismiss because it is owned by the activity.
	 */
	private  void  showSIMDisabledOrBlockError(){
		
		showWarningDialog(m_context.getString(R.string.sim_block_disable_error));
		dismiss();
		m_context.sendBroadcast(new Intent(GlobalVar.Action_update_sim_status));			
	}
	
}
