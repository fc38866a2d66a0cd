package my.yes.devicemanager.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * Hidden admin dialog, opened from the router login screen by tapping the logo. After the admin
 * user name and password are given it lets the admin choose the path the app update check reads
 * (GlobalVar.ENV_PATH_SELECTED) and turn the advanced log file size on or off
 * (GlobalVar.ADVANCE_LOGS, read when the app starts).
 */
public class AdminLoginDialog extends Dialog implements
        android.view.View.OnClickListener {

    private static final String TAG = "AdminLoginDialog";

    public Context m_context;

    private View m_layoutLogin;
    private View m_layoutSettings;
    private EditText m_edtUser;
    private EditText m_edtPassword;
    private EditText m_edtEnvPath;
    private CheckBox m_chkAdvanceLogs;

    public AdminLoginDialog(Context parent) {
        super(parent);
        m_context = parent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admin_login_dialog);

        Log.debug(TAG, "OnCreate");

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        m_layoutLogin = findViewById(R.id.admin_layout_login);
        m_layoutSettings = findViewById(R.id.admin_layout_settings);
        m_edtUser = (EditText) findViewById(R.id.admin_edt_user);
        m_edtPassword = (EditText) findViewById(R.id.admin_edt_password);
        m_edtEnvPath = (EditText) findViewById(R.id.admin_edt_env_path);
        m_chkAdvanceLogs = (CheckBox) findViewById(R.id.admin_chk_advance_logs);

        findViewById(R.id.admin_btn_login).setOnClickListener(this);
        findViewById(R.id.admin_btn_cancel).setOnClickListener(this);
        findViewById(R.id.admin_btn_save).setOnClickListener(this);
        findViewById(R.id.admin_btn_settings_cancel).setOnClickListener(this);

        // The settings stay hidden until the admin login is accepted.
        m_layoutLogin.setVisibility(View.VISIBLE);
        m_layoutSettings.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.admin_btn_login:
                checkAdminLogin();
                break;
            case R.id.admin_btn_save:
                saveSettings();
                dismiss();
                break;
            case R.id.admin_btn_cancel:
            case R.id.admin_btn_settings_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Both fields must match the admin values exactly; an empty field is refused like a wrong one.
     */
    private void checkAdminLogin() {
        String user = m_edtUser.getText().toString();
        String password = m_edtPassword.getText().toString();

        if (user.isEmpty() || password.isEmpty()
                || !user.equals(GlobalVar.ENV_ADMIN_USER) || !password.equals(GlobalVar.ENV_ADMIN_PASS)) {
            Log.debug(TAG, "admin login refused");
            m_edtPassword.setText("");
            Toast.makeText(m_context, R.string.admin_login_refused, GlobalVar.TOAST_DURATION).show();
            return;
        }

        Log.debug(TAG, "admin login accepted");
        showSettings();
    }

    /**
     * Shows the stored values; an empty path is shown as the production path, which is what the
     * update check uses for it.
     */
    private void showSettings() {
        String path = SharedPreferencesTool.readStrConfig(GlobalVar.ENV_PATH_SELECTED, m_context);
        if (path.isEmpty()) {
            path = GlobalVar.ENV_PROD_PATH;
        }
        m_edtEnvPath.setText(path);
        m_chkAdvanceLogs.setChecked(Boolean.valueOf(
                SharedPreferencesTool.readStrConfig(GlobalVar.ADVANCE_LOGS, m_context)));

        m_layoutLogin.setVisibility(View.GONE);
        m_layoutSettings.setVisibility(View.VISIBLE);
    }

    /**
     * An empty path is stored as empty, so the update check falls back to the production path.
     * The log setting takes effect at the next app start.
     */
    private void saveSettings() {
        String path = m_edtEnvPath.getText().toString().trim();
        SharedPreferencesTool.writeStrConfig(GlobalVar.ENV_PATH_SELECTED, path, m_context);
        SharedPreferencesTool.writeStrConfig(GlobalVar.ADVANCE_LOGS,
                String.valueOf(m_chkAdvanceLogs.isChecked()), m_context);
        Log.debug(TAG, "admin settings saved, path:" + path + " advance logs:" + m_chkAdvanceLogs.isChecked());
        Toast.makeText(m_context, R.string.admin_settings_saved, GlobalVar.TOAST_DURATION).show();
    }
}
