/*
 * Lets the user edit the router's login username and password and submit the change. Stored
 * credentials from CommonMethods form a baseline, and text watchers enable Save only while either
 * field differs from it. Save runs per-device validation, asks for confirmation, shows a wait
 * dialog and starts a background task that sends the new identity. The outcome comes back as a
 * broadcast that closes the wait dialog and, on success, stores the new credentials and makes them
 * the new baseline. Field contents and the show-password state survive recreation through the
 * saved-instance bundle.
 */
package my.yes.devicemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.InputFilterFactory;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.PasswordEditListener;
import my.yes.devicemanager.util.PasswordEditView;
import my.yes.devicemanager.util.RouterIdentityManager;

public class RouterLoginChangeActivity extends AppCompatActivity
{
	/**
	 * Also used as the analytics screen name in onResume and as the event category and action in
	 * LoginChange.
	 */
	private final static String TAG = "Change Router Credentials";
	/**
	 * Locale returned by createLocalConfig in onCreate; while it is non-null,
	 * onConfigurationChanged writes it into each new configuration and into Locale.setDefault.
	 */
	private Locale locale = null;

	EditText m_edt_username  = null;
	PasswordEditView m_edt_password  = null;
	Button   m_btnSave   = null;

	/**
	 * Baseline credentials, loaded in onCreate and reloaded after a successful change. Both text
	 * watchers compare the fields against these to decide whether Save is enabled, and
	 * saveBtnClicked rejects a submission equal to them.
	 */
	String	 m_userText     = null;
	String	 m_passwordText = null;

	CheckBox m_chkShowPassword = null;
	
	private BroadcastReceiver m_receiver = null;
	/**
	 * True from the confirm button until an identity success or fail broadcast arrives; while it
	 * is set, onPause keeps the receiver registered.
	 */
	private boolean m_changeRunning = false;
	
    private CustomWaitDialog m_waitDialog=null;
    /**
     * Values captured when Save passes validation. LoginChange sends them, and the success branch
     * of the receiver stores whatever they hold when the broadcast arrives.
     */
    private String m_newUsername = "";
    private String m_newPassword = "";
	/**
	 * Password text and change start position recorded before each edit, used to put the field
	 * back when PasswordEditView fires onUpdate.
	 */
	private String m_password_before_paste = "";
	private int m_password_cursor = 0;
	/**
	 * Cursor position to apply after the restoring setText; -1 means nothing is pending.
	 */
	private int m_password_cursor_before_paste = -1;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
		}
		// A copy of newConfig is passed, so adjustFontScale gets its own instance rather than the
		// object already handed to super.
		CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());
	}
	
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);

        locale = CommonMethods.createLocalConfig(this);

        setContentView(R.layout.router_login_change);
        
        setToolbar(R.string.profile_change_user_pass);

        m_edt_username		= (EditText) findViewById(R.id.txt_username);
        m_edt_password      = (PasswordEditView) findViewById(R.id.txt_password);
        m_btnSave			= (Button) 	 findViewById(R.id.btn_login_save);
        
        // Save starts disabled with the greyed text color; the watchers added later switch it on
        // once a field differs from the baseline.
        m_btnSave.setEnabled(false);
        m_btnSave.setTextColor(getResources().getColor(R.color.disable_text_color));
        if(CommonMethods.IsHuayuDevice()) {
            // When IsHuayuDevice reports true, both fields get the shared maximum length and a
            // character filter built from underscore and the ASCII letters. The same maximum is
            // checked again in saveBtnClicked, together with a minimum.
            m_edt_username.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(GlobalVar.ROUTER_IDENTITY_MAX_LENGTH),
                    InputFilterFactory.digitsFilter("_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")});
            m_edt_password.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(GlobalVar.ROUTER_IDENTITY_MAX_LENGTH),
                    InputFilterFactory.digitsFilter("_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")});
        }
		if(CommonMethods.IsInfomarkDevice()) {
			// When IsInfomarkDevice reports true, the username row is hidden and only the password
			// is edited. The password gets its own maximum length, which Save checks again
			// together with a minimum of 5.
			LinearLayout layout_username = (LinearLayout) findViewById(R.id.layout_username);
			layout_username.setVisibility(View.GONE);
			// Support ascii characters except space(0x20) and del(0x7F)
			m_edt_password.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(GlobalVar.INFOMARK_ROUTER_IDENTITY_PASS_MAX_LENGTH),
					InputFilterFactory.digitsFilter("!\"#$%&\'()*+,-./:;<=>?@[\\]_`^{}|~0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")});

		}
        // Created once here and shown from saveBtnClicked; it is closed by the confirmation
        // dialog's cancel button or by an identity result broadcast.
        m_waitDialog = new CustomWaitDialog(this);
        
        m_chkShowPassword = (CheckBox) findViewById(R.id.chk_show_passwrod);
        // Every toggle reapplies the input type through setShowPassword.
        m_chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setShowPassword(m_chkShowPassword.isChecked());				
			}
        });

        // Stored credentials are always loaded as the baseline, but fill the fields only on a fresh
        // start. On recreation the fields come from
        // onRestoreInstanceState instead. setText runs before setTextChangeListener, so this first
        // fill does not touch the Save button.
        m_userText = CommonMethods.getRouterUsername(this);
        m_passwordText = CommonMethods.getRouterPassword(this);
        if (null == savedInstanceState) {

            m_edt_username.setText(m_userText);
            m_edt_password.setText(m_passwordText);

            // Applies the input type for the checkbox's initial state and moves the cursor to the
            // end; the restore path does the same in onRestoreInstanceState.
            setShowPassword(m_chkShowPassword.isChecked());
            m_edt_username.setSelection(m_edt_username.getText().length());
        }

		disableEditTextCopyPaste(m_edt_password);
        setTextChangeListener();

        // support Lollipop statsbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.app_ytl_color));
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow; its home item is handled
     * in onOptionsItemSelected.
     */
    private void setToolbar(int titleResId)
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleResId);
    }

    private void setTextChangeListener() {
        m_edt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is disabled only when both fields equal the baseline. Example: with
                // baseline admin/1234, typing 12345 enables Save, and deleting the 5 disables it
                // again.
                if (m_passwordText.equals(m_edt_password.getText().toString()) && m_userText.equals(m_edt_username.getText().toString()))
                {
                    m_btnSave.setEnabled(false);
                    m_btnSave.setTextColor(getResources().getColor(R.color.disable_text_color));
                }
			    else
                {
                    m_btnSave.setEnabled(true);
                    m_btnSave.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
                }
            }
        });
        m_edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the username watcher, so the button state does not depend on which
                // field changed last.
                if (m_passwordText.equals(m_edt_password.getText().toString()) && m_userText.equals(m_edt_username.getText().toString()))
                {
                    m_btnSave.setEnabled(false);
                    m_btnSave.setTextColor(getResources().getColor(R.color.disable_text_color));
                }
                else
                {
                    m_btnSave.setEnabled(true);
                    m_btnSave.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home closes the screen with the slide animation; the item is still passed to super
        // afterwards, and super's result is returned.
        if (item.getItemId() == android.R.id.home)
        {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    // back key
    private void closeActivity()
    {
        // Goes through the default back handling, which finishes this activity, then replaces the
        // exit animation with a slide to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate skips filling the fields on recreation, so they are filled here. The watchers
        // registered in onCreate are already attached, so these setText calls also set the Save
        // button from the restored values against the baseline.
        m_edt_username.setText(savedInstanceState.getString("Username"));
        m_edt_password.setText(savedInstanceState.getString("Password"));
        m_chkShowPassword.setChecked(savedInstanceState.getBoolean("Checkbox"));

        m_edt_username.setSelection(m_edt_username.getText().length());
        m_edt_password.setSelection(m_edt_password.getText().length());

        // Called directly because setChecked fires the checkbox listener only when the state
        // actually changes, and the restored value may equal the current one.
        setShowPassword(m_chkShowPassword.isChecked());
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // activity restarting because of screen rotation
        savedInstanceState.putString("Username", m_edt_username.getText().toString());
        savedInstanceState.putString("Password", m_edt_password.getText().toString());
        savedInstanceState.putBoolean("Checkbox", m_chkShowPassword.isChecked());
    }

	/**
	 * Switches between the visible and masked password variations, both in the text class with
	 * suggestions turned off.
	 */
	private void setShowPassword(boolean isShow) {
		if(isShow)
			m_edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		else
			m_edt_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// A password input type makes TextView switch to a monospace typeface, so the default
		// typeface is set again to keep the font the same in both states. The cursor then goes
		// back to the end.
		m_edt_password.setTypeface(Typeface.DEFAULT);
        m_edt_password.setSelection(m_edt_password.getText().length());
	}

	/**
	 * Only the Save button id is handled; clicks from any other view do nothing.
	 */
	public void onClicked(View v) throws IOException
    {
        switch (v.getId()) {
            case R.id.btn_login_save: //save
                saveBtnClicked();
                break;
        }
    }

    private void cancelBtnClicked()
    {
        if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
        {
			String username = m_edt_username.getText().toString();
			String password = m_edt_password.getText().toString();

			// change password not save, display warning dialog
			if (!m_userText.equals(username) || !m_passwordText.equals(password))
			{
                Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
                builder.setTitle(R.string.title_alert);
                builder.setMessage(R.string.chancel_wifi_change_alert);
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeActivity();
                    }
                });
                builder.create().show();
			}
			else
			{
				closeActivity();
			}
        }
        else
        {
            closeActivity();
        }
    }

    private void saveBtnClicked() throws IOException
    {
        // Credentials are edited only when both GlobalVar flags are set; otherwise the warning
        // dialog at the end is shown and nothing is sent.
        if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)
        {
            m_newUsername = m_edt_username.getText().toString();
            m_newPassword = m_edt_password.getText().toString();

            //for check router identity
            if ((null == m_newPassword) || (m_newPassword.isEmpty()) || (m_newPassword.trim().length() < 1))
            {
                Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.router_password_empty_error);
                builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            // Checks run in order, and each failure shows a warning and returns: first an empty
            // username, then the length range of both fields.
            if(CommonMethods.IsHuayuDevice())
            {
                if((null == m_newUsername) || (m_newUsername.isEmpty()) || (m_newUsername.trim().length() < 1))
                {
                    Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.router_warning_user_null);
                    builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
                else if(m_newUsername.length() < GlobalVar.ROUTER_IDENTITY_MIN_LENGTH ||
                        m_newUsername.length() > GlobalVar.ROUTER_IDENTITY_MAX_LENGTH ||
                        m_newPassword.length() < GlobalVar.ROUTER_IDENTITY_MIN_LENGTH ||
                        m_newPassword.length() > GlobalVar.ROUTER_IDENTITY_MAX_LENGTH)
                {
                    Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.huayu_router_warning_userpass_more);
                    builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
            }
            if(CommonMethods.IsInfomarkDevice())
            {
                // The password length must lie between 5 and
                // INFOMARK_ROUTER_IDENTITY_PASS_MAX_LENGTH, so a 4-character password is rejected
                // here. The username gets no check in this branch.
                if(m_newPassword.length() < 5 ||
                        m_newPassword.length() > GlobalVar.INFOMARK_ROUTER_IDENTITY_PASS_MAX_LENGTH)
                {
                    Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.infomark_router_warning_pass_less);
                    builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
            }
            if (m_newUsername.equals(m_userText) && m_newPassword.equals(m_passwordText))
            {
                Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.not_fix_wifi);
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
            // The wait dialog is shown before the confirmation dialog and stays up after confirm.
            // Cancel closes it; otherwise a fail or success broadcast does.
            m_waitDialog.show();

            Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(RouterLoginChangeActivity.this);
            builder.setTitle(R.string.title_alert);
            builder.setMessage(R.string.router_change_userpass_alert);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_waitDialog.close();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Set before the task starts, so leaving the screen during the change keeps
                    // the receiver registered for the result.
                    m_changeRunning = true;
                    new LoginChange().execute();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else
        {
            // Non-cancelable, so it closes only through its button.
            new Hojy_CustomDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.security_dialog_nocontect)
                    .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
            return ;
        }
    }

	/**
	 * The receiver is registered between onResume and onPause, and stays while a change is
	 * running so its outcome is not missed; onDestroy releases it then. Unregister failures are
	 * logged and ignored.
	 */
	protected void onPause() 
    {
		super.onPause();
		try
		{
	        if (m_receiver != null && !m_changeRunning)
	        {
	        	unregisterReceiver(m_receiver);
	            m_receiver = null;
	        }
        }
        catch (Exception e)
        {
        	Log.debug(TAG, "unregisterReceiver failed, catch exception");
        }        
	}

	protected void onResume() 
	{
		super.onResume();
		// A receiver kept through onPause because a change was running is reused, so it is not
		// registered twice.
		if (m_receiver == null)
			registerBrodcast();

        CommonMethods.setAnalyticsScreenName(this, TAG);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_receiver != null)
			unregisterReceiver(m_receiver);
	}

	/**
	 * Builds a new receiver on a resume that has none and sets the field. The receiver is
	 * registered for the identity result, password changed from web, and disconnect actions.
	 */
	private void registerBrodcast()
	{	
		IntentFilter intentFilter = new IntentFilter();                                    
        intentFilter.addAction(GlobalVar.Action_Router_Identity_Fail);
        intentFilter.addAction(GlobalVar.Action_Router_Identity_Success);
        intentFilter.addAction(GlobalVar.Action_Router_Pass_Change_From_Web);
        intentFilter.addAction(GlobalVar.Action_Rounter_Disconnect);
        
        // initReceiver must run first: it assigns m_receiver, which is then passed to the register
        // call.
        initReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, m_receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initReceiver()
    {
    	m_receiver = new BroadcastReceiver()
		{ 
			  public void onReceive(Context context, Intent intent) 
			  {
			      // Each action is tested in its own if, but an intent carries one action, so at
			      // most one branch runs per broadcast.
			      if(intent.getAction().equals(GlobalVar.Action_Router_Identity_Fail))
				  {
			    	  // Failure leaves the stored credentials and the baseline untouched, and
			    	  // clears m_changeRunning so the next onPause can release the receiver.
			    	  Log.error(TAG, "recv Action_Router_Identity_Fail");
                      Toast.makeText(RouterLoginChangeActivity.this, R.string.router_userpass_failed, GlobalVar.TOAST_DURATION).show();
                      m_waitDialog.close();
                      m_changeRunning = false;
				  }          
			      if(intent.getAction().equals(GlobalVar.Action_Router_Identity_Success))
                  {
			    	  Log.error(TAG, "recv Action_Router_Identity_Success");
                      m_changeRunning = false;
                      Toast.makeText(RouterLoginChangeActivity.this, R.string.router_userpass_success, GlobalVar.TOAST_DURATION).show();

                      // Success stores the values captured at Save, then reloads the baseline from
                      // storage, so later comparisons treat them as the current credentials.
                      CommonMethods.saveRouterIdentity(RouterLoginChangeActivity.this,
                              m_newUsername, m_newPassword);

					  CommonMethods.updateRouterPassword(context, m_newPassword);

                      m_waitDialog.close();
                      m_userText      = CommonMethods.getRouterUsername(RouterLoginChangeActivity.this);
                      m_passwordText  = CommonMethods.getRouterPassword(RouterLoginChangeActivity.this);
                  }
	          
				  if(intent.getAction().equals(GlobalVar.Action_Router_Pass_Change_From_Web))
				  {
                      CommonMethods.AuthenticationFailed(RouterLoginChangeActivity.this);
	          	  }  
                  if(intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect))
                  {
                      Log.debug(TAG, "recv Action_Rounter_Disconnect");
                      CommonMethods.routerDisconnect(RouterLoginChangeActivity.this, false);
                  }
			  } 
		}; 	
    }
    /**
     * Runs the identity change off the UI thread. onPostExecute does nothing, so this screen
     * learns the outcome only from the identity broadcasts handled by the receiver.
     */
    private  class LoginChange extends AsyncTask<Void,Integer,Void>
    {
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    	}
    	
    	@Override
		protected Void doInBackground(Void... params)
		{
			try 
			{
				// Waits 500 ms before sending; an interrupt only cuts the wait short, and the
				// change still goes ahead.
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				Log.debug(TAG, "Thread sleep, InterruptedException");
			}
			CommonMethods.sendAnalyticsEvent(RouterLoginChangeActivity.this,
                    TAG, TAG, "Change router login username password" );
			RouterIdentityManager routerIdentityManager = new RouterIdentityManager(RouterLoginChangeActivity.this);
			try
			{
				// An IOException is only logged. This task sends no result itself, so closing the
				// wait dialog depends on the receiver getting an identity action.
				routerIdentityManager.setRoutherIdentity(m_newUsername,m_newPassword);
			}
			catch (IOException e)
			{
				Log.debug(TAG, "SetrouterIdentity, IOException");
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{    		
		}
    }
	/**
	 * Blocks long-press selection on the password field. When PasswordEditView calls onUpdate, it
	 * puts back the text and cursor from just before the last edit.
	 */
	protected void disableEditTextCopyPaste(final PasswordEditView editText)
	{
		editText.setLongClickable(false);
		editText.setTextIsSelectable(false);

		editText.addListener(new PasswordEditListener() {
			@Override
			public void onUpdate() {
				// The pending cursor is saved before setText, because setText runs
				// beforeTextChanged again and overwrites m_password_cursor with start 0.
				m_password_cursor_before_paste = m_password_cursor;
				editText.setText(m_password_before_paste);
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Example: typing x at the end of abc records abc with start 3; if onUpdate then
				// fires, the field returns to abc with the cursor at 3.
				m_password_before_paste = editText.getText().toString();
				m_password_cursor = start;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a restore triggered by onUpdate leaves a cursor pending. It is applied once
				// and reset to -1, so ordinary typing keeps its own cursor.
				if (m_password_cursor_before_paste >= 0)
				{
					editText.setSelection(m_password_cursor_before_paste);
					m_password_cursor_before_paste = -1;
				}
			}
		});
	}
}
