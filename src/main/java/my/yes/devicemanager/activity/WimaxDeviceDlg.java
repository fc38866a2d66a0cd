/*
 * Shows a titleless information dialog from the wimax_device_dlg layout, with tappable links in
 * txt_wimax_info1, and closes it when btn_gotit is pressed. Back can cancel it, but a touch
 * outside cannot. It is built on the hosting Activity, and font scaling uses that context's
 * resources.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Log;

public class WimaxDeviceDlg extends Dialog  implements android.view.View.OnClickListener{

	public Activity m_activity;
	public Context m_context;
	public Button yes, no;
	final private static String TAG = "WimaxDeviceDlg";
	CustomWaitDialog waitDialog = null;
	
	public WimaxDeviceDlg(Activity activity) {
		super(activity);
		m_activity = activity;
		m_context = getContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wimax_device_dlg);
        Log.debug(TAG, "OnCreate");
        
        CommonMethods.adjustFontScale(m_context.getResources().getConfiguration(), m_context);
        
        // A transparent window background lets only the layout's own drawn shape show, without the
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_gotit).setOnClickListener(this);
        
        TextView tw = (TextView) findViewById(R.id.txt_wimax_info1);
        // LinkMovementMethod makes link spans in the text respond to taps, and the transparent
        // highlight stops a tapped link from being shaded.
        tw.setMovementMethod(LinkMovementMethod.getInstance());
        tw.setLinkTextColor(getContext().getResources().getColor(R.color.dark_blue_text_color));
        tw.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
        
    }
	
	@Override
	public void onClick(View src) {
		if (src.getId() == R.id.btn_gotit){
			dismiss();
		}
	}
	
	@Override
	public void onStop() {
		
	}
	
	
}
