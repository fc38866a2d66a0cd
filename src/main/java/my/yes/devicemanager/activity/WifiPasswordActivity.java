/*
 * Shows a dialog that asks for a Wi‑Fi password, with the SSID as its title and a checkbox to show
 * or hide the text. Its Connect and Cancel buttons call the listeners set through
 * setPositiveButton and setNegativeButton. Both listeners must be set before the dialog is shown,
 * because the button handlers call them without checking for null. The caller reads the typed text
 * with getEditPasswordString once the dialog has been created. Copy, paste and text selection are
 * turned off on the password field.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.Log;

public class WifiPasswordActivity extends Dialog {
	private static final String TAG = "WifiPasswordActivity";
	Activity m_activity = null;
	Context m_context = null;
	EditText m_edt_password = null;	
	String m_ssid = null;
	CheckBox m_chkShowPassword = null;
	
	private DialogInterface.OnClickListener positiveBtnClickListener = null;
	private DialogInterface.OnClickListener negativeBtnClickListener = null;

	public WifiPasswordActivity(Activity activity, String ssid)
	{
		super(activity);
		m_activity = activity;
		// The context comes from the Dialog superclass, so it is read only after super has run.
		m_context = getContext();
		m_ssid = ssid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.debug(TAG, "OnCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_password);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView txtSsid = (TextView) this.findViewById(R.id.txt_wifi_name);
		if(m_ssid != null)
		{
			txtSsid.setText(m_ssid);
		}
		m_edt_password = (EditText) this.findViewById(R.id.edt_wifi_password);
		
		Button btnCancel = (Button) this.findViewById(R.id.btn_wifi_cancel);
		setNegativeListner(btnCancel);

		Button btnConnect = (Button) this.findViewById(R.id.btn_connect);
		setPositiveListner(btnConnect);
		
		m_chkShowPassword = (CheckBox) this.findViewById(R.id.chk_show_passwrod);
		// The field starts in the state the checkbox holds in the layout, and each toggle
		// re-applies it.
		setShowPassword(m_chkShowPassword.isChecked());
		m_chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				setShowPassword(m_chkShowPassword.isChecked());					
			}
		});	
		
		disableEditTextCopyPaste(m_edt_password);
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	/**
	 * Switches between visible and masked password input and keeps suggestions off. Setting the
	 * typeface back to the default keeps the font the same in both modes. The cursor is moved to
	 * the end, because changing the input type would otherwise leave it at the start.
	 */
	private void setShowPassword(boolean show)
	{
		Log.debug(TAG, "setShowPassword");
		if(show)
			m_edt_password.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else
			m_edt_password.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		m_edt_password.setTypeface(Typeface.DEFAULT);
		m_edt_password.setSelection(m_edt_password.getText().length());
	}

	/**
	 * Reads the field as typed, with no quoting or trimming; the field exists only after onCreate
	 * has run.
	 */
	public String getEditPasswordString()
	{
		return m_edt_password.getText().toString();
	}

	private void setPositiveListner(Button btn)
	{
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.debug(TAG, "Positive listener");
				// The dialog is passed as the DialogInterface, so the listener can dismiss it.
				WifiPasswordActivity.this.positiveBtnClickListener.onClick(WifiPasswordActivity.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	private void setNegativeListner(Button btn)
	{
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.debug(TAG, "Negative listener");
				WifiPasswordActivity.this.negativeBtnClickListener.onClick(WifiPasswordActivity.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}

	/**
	 * Returns this, so the two setters can be chained before show.
	 */
	public WifiPasswordActivity setPositiveButton(DialogInterface.OnClickListener buttonListener)
	{
		this.positiveBtnClickListener = buttonListener;
		return this;
	}

	public WifiPasswordActivity setNegativeButton(DialogInterface.OnClickListener buttonListener)
	{
		this.negativeBtnClickListener = buttonListener;
		return this;
	}
	
	protected void disableEditTextCopyPaste(EditText editText)
	{
		// On versions before API 11, clearing the context menu removes the copy and paste items.
		// On later versions, an action-mode callback that returns false stops the selection
		// toolbar from appearing. There the field is also made not long-clickable and not
		// selectable.
		if (Build.VERSION.SDK_INT < 11)
		{
			editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
			{
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
				{
					menu.clear();
				}
			});
			
		} 
		else
		{
			editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() 
			{
				public boolean onPrepareActionMode(ActionMode mode, Menu menu)
				{
					return false;
				}
	
				public void onDestroyActionMode(ActionMode mode)
				{
				}
	
				public boolean onCreateActionMode(ActionMode mode, Menu menu)
				{
					return false;
				}
	
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
				{
					return false;
				}
			});
			
			editText.setLongClickable(false);
			editText.setTextIsSelectable(false);
		}
	}

}
