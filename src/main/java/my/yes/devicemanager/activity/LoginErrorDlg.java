/*
 * A dialog shown for a login error that fills its title, first info line and second tip with one
 * of two string sets. The choice comes from CommonMethods.IsInfomarkDevice(): the *_infomark
 * strings when it is true, the *_huayu strings otherwise. Only the OK button dismisses it from
 * inside the dialog.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Log;

public class LoginErrorDlg extends Dialog implements
        android.view.View.OnClickListener {



    private static final String TAG = "LoginErrorDlg";

    public Activity m_activity;
    public Context m_context;
    public Button yes, no;

    CustomWaitDialog waitDialog = null;

    TextView txtErrTitle;
    TextView txtErrInfo;
    TextView txtTip2;


    public LoginErrorDlg(Activity parent) {
        super(parent);
        m_activity = parent;

        m_context = this.getContext();

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_error_dlg);

        Log.debug(TAG, "OnCreate");


        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back still cancels because the dialog is cancelable, but the line below makes outside
        // touches ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        View btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);


        // These fields must be found before either help method runs, since both write straight
        // into them.
        txtErrTitle = (TextView)findViewById(R.id.txt_error_title);
        txtErrInfo = (TextView)findViewById(R.id.txt_erro_info1);
        txtTip2 = (TextView)findViewById(R.id.txt_tip2);

        // The device check picks exactly one string set, so all three views are always overwritten
        // with matching texts.
        if(CommonMethods.IsInfomarkDevice()) {
            passwordLoginHelp();
        }
        else {
            userPassLoginHelp();

        }
    }


    void passwordLoginHelp() {

        txtErrTitle.setText(R.string.login_error_title_infomark);
        txtErrInfo.setText(R.string.login_error_info1_infomark);
        txtTip2.setText(R.string.login_tip2_infomark);
    }

    void userPassLoginHelp() {

        txtErrTitle.setText(R.string.login_error_title_huayu);
        txtErrInfo.setText(R.string.login_error_info1_huayu);
        txtTip2.setText(R.string.login_tip2_huayu);
    }


    @Override
    public void onStop() {
    }

    @Override
    public void onClick(View v) {
        // btn_ok is the only handled view; it is the only one given this listener.
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;

        }
    }

}
