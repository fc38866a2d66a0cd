/*
 * Help screen with a contact tab and an FAQ tab; mSelectedTab holds the chosen tab and
 * updateTabVisibility draws it. onCreate picks the tab from whether the launch intent carries
 * extras, and onClicked switches tabs, opens email through HelpActivity or opens the FAQ web page.
 * While resumed, a receiver that is not exported handles router-disconnect broadcasts and
 * broadcasts that switch the tab; onPause unregisters it.
 */
package my.yes.devicemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;

public class TroubleShootingActivity extends AppCompatActivity {

	
	private static final String TAG = "FAQs";


	/**
	 * Only compared with mSelectedTab; any value other than TAB_CONTACT shows the FAQ tab.
	 */
	private static int TAB_CONTACT = 1;
	private static int TAB_FAQ = 2;
	private int mSelectedTab = TAB_CONTACT;
	

	private View mViewContactTab = null;
	private View mViewFaqTab = null;

	private Button mButtonContactTab = null;
	private Button mButtonFaqTab = null;


	private LinearLayout mLayoutContactus;

	private LinearLayout mLayoutFAQ;

	private Bitmap mBitmap,mBitmaptemp;

	private ImageView image;

	private int width;
	
	private Locale locale = null;

	private BroadcastReceiver m_receiver = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
	    if (locale!=null){
	        newConfig.locale = locale;
	        Locale.setDefault(locale);
	        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locale = CommonMethods.createLocalConfig(this);
		
		setContentView(R.layout.troubleshoot);

		this.setToolbar(R.string.need_help);
		
		mViewContactTab = this.findViewById(R.id.view_tab_contact);
		mViewFaqTab = this.findViewById(R.id.view_tab_faq);

		mButtonContactTab = (Button)this.findViewById(R.id.btn_tab_contact);
		mButtonFaqTab = (Button)this.findViewById(R.id.btn_tab_faq);


		mLayoutContactus = (LinearLayout) this.findViewById(R.id.layout_contactus);

		mLayoutFAQ = (LinearLayout) this.findViewById(R.id.layout_faq);

		// getExtras returns null when the intent has no extras, so the content of any extras does
		// not affect the choice.
		Bundle bundle = getIntent().getExtras();

		// any extras open the FAQ tab, otherwise the contact tab
		if(bundle==null) {
			mSelectedTab = TAB_CONTACT;
		} else {
			mSelectedTab = TAB_FAQ;
		}

		this.updateTabVisibility();
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
        }
	}

    private void setToolbar(int id)
    {
    	Toolbar toolbar = (Toolbar)findViewById(R.id.faq_toolbar);
    	setSupportActionBar(toolbar);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle(id);
    	
    } 
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == android.R.id.home)
		{
			closeActivity();
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Uses the back handling to leave, then sets a slide-out animation for the exit.
     */
    private void closeActivity()
    {
    	super.onBackPressed();
    	
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	
    }
	
    public void onClicked(View v) {
    	
    	int viewID = v.getId();

		Intent intent;

    	// Ids not listed here are ignored.
    	switch(viewID) {

			case R.id.btn_tab_contact:
				mSelectedTab = TAB_CONTACT;
				this.updateTabVisibility();
				break;
			case R.id.btn_tab_faq:
				mSelectedTab = TAB_FAQ;
				this.updateTabVisibility();
				break;
			case R.id.btn_contact_us:
				Log.debug(TAG, "contactus");
				HelpActivity helpActivity = new HelpActivity(this);
				helpActivity.showEmail();
				break;
			case R.id.btn_more_faq:

				intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.mobile-operator.example/faq"));
				startActivity(intent);

				break;
		}
    	
    }

	/**
	 * Each branch sets the tab marker, both button colours and both content layouts, so the screen
	 * depends only on mSelectedTab.
	 */
	private void updateTabVisibility() {

		if (mSelectedTab == TAB_CONTACT) {

			mViewContactTab.setVisibility(View.VISIBLE);
			mViewFaqTab.setVisibility(View.GONE);

			mButtonContactTab.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
			mButtonFaqTab.setTextColor(getResources().getColor(R.color.app_light_grey_color));

			mLayoutContactus.setVisibility(View.VISIBLE);
			mLayoutFAQ.setVisibility(View.GONE);

		}
		else {

			mViewContactTab.setVisibility(View.GONE);
			mViewFaqTab.setVisibility(View.VISIBLE);

			mButtonContactTab.setTextColor(getResources().getColor(R.color.app_light_grey_color));
			mButtonFaqTab.setTextColor(getResources().getColor(R.color.dark_blue_text_color));

			mLayoutFAQ.setVisibility(View.VISIBLE);
			mLayoutContactus.setVisibility(View.GONE);
		}

	}


	/**
	 * Builds a new receiver on every resume; RECEIVER_NOT_EXPORTED keeps other apps from
	 * delivering these actions.
	 */
	private void registerBrodcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalVar.Action_Rounter_Disconnect);
		filter.addAction(GlobalVar.Action_Show_Contactus);
		filter.addAction(GlobalVar.Action_Show_FAQ);
		this.initReceiver();
		ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void initReceiver() {
		m_receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				intent.getAction();
				// The three actions differ, so each broadcast matches at most one of these checks.
				if (intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect)) {

					Log.debug(TAG, "recv Action_Rounter_Disconnect");
					CommonMethods.routerDisconnect(TroubleShootingActivity.this, false);
				}

				if (intent.getAction().equals(GlobalVar.Action_Show_Contactus)) {

					Log.debug(TAG, "recv Action_Show_Contactus");
					// Lets a broadcast switch the tab while this screen is showing.
					mSelectedTab = TAB_CONTACT;
					updateTabVisibility();
				}

				if (intent.getAction().equals(GlobalVar.Action_Show_FAQ)) {

					Log.debug(TAG, "recv Action_Show_FAQ");
					mSelectedTab = TAB_FAQ;
					updateTabVisibility();
				}

			}
		};

	}

	@Override
	protected void onPause() {
		super.onPause();

		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// the catch only logs it.
		try{

			if (m_receiver != null) {
				this.unregisterReceiver(m_receiver);
				m_receiver = null;
			}


		}catch(Exception e) {

			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		CommonMethods.setAnalyticsScreenName(this, TAG);
		// Registering here pairs with unregistering in onPause, so broadcasts reach this screen
		// only while it is resumed.
		this.registerBrodcast();
	}

}
