/*
 * Shows the bodies of the messages held by an SmsManager in a list backed by an
 * SMSListItemAdapter, with a selection bar whose cancel, delete and mark-read icons forward to
 * that adapter. onCreate builds the toolbar, the wait dialog and then the adapter, because the
 * adapter is constructed with the manager, the dialog and a copy of the current message bodies.
 * Each onResume registers a fresh non-exported receiver and refreshes the adapter, and when
 * IsInfomarkHuddle is true it starts a timer that keeps calling GetAllMessageList; onPause tears
 * both down again. An update-list broadcast closes the wait dialog and refreshes the adapter.
 */
package my.yes.devicemanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.SmsManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Log;

public class SMSListActivity extends AppCompatActivity {
    private static String TAG = "SMSListActivity";
    /**
     * Non-null only between onResume and onPause: registerBrodcast creates a new receiver each
     * time and onPause unregisters it and clears the field.
     */
    private  BroadcastReceiver m_receiver=null;
    /**
     * Shared with the adapter; intList locks on this object while reading its message list.
     */
    SmsManager m_smsManager =null;

    LinearLayout m_layout_sms_toolbar = null;
    ImageView m_img_toolbar_cancel = null;
    ImageView m_img_toolbar_markRead = null;
    ImageView m_img_toolbar_delete = null;
    TextView m_txt_selected = null;
    ListView m_message_listview =null;
    Toolbar m_myToolbar=null;
    ActionBar m_actionBar = null ;

    private SMSListItemAdapter adapter;

    private CustomWaitDialog m_customWait=null;

    /**
     * Both stay null unless IsInfomarkHuddle is true, since only initSmsTimer creates them.
     */
    Timer m_timer_sms=null;
    TimerTask m_timerTask_sms=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.debug(TAG,"onCreate");

        setContentView(R.layout.sms_screen);

        setToolbar(R.string.notification);

        if(m_smsManager ==null)
        {
            m_smsManager =SmsManager.get(this);
        }
        // Created before setupList because the adapter is handed this dialog, and the update-list
        // receiver later closes it.
        m_customWait = new CustomWaitDialog(this);

        setupActionBar();

        setupList();
    }

    private void setToolbar(int msgResourceID)
    {
        Log.debug(TAG,"setToolbar enter");
        m_myToolbar  = (Toolbar)this.findViewById(R.id.sms_toolbar);
        setSupportActionBar(m_myToolbar);
        m_actionBar = getSupportActionBar();

        m_myToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeActivity();
            }
        });
        m_layout_sms_toolbar = (LinearLayout)findViewById(R.id.toolbar_sms_selected);
        m_txt_selected = (TextView)findViewById(R.id.txt_toolbar_selected);

        m_img_toolbar_cancel = (ImageView)findViewById(R.id.img_toolbar_cancel);
        m_img_toolbar_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // adapter is assigned later in onCreate by setupList; the field is read at click
                // time, so these listeners see it.
                adapter.clickToolbarCancelSelection();
            }
        });

        m_img_toolbar_delete = (ImageView)findViewById(R.id.img_toolbar_delete);
        m_img_toolbar_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                adapter.clickToolbarDeleteSMS();
            }
        });

        m_img_toolbar_markRead = (ImageView)findViewById(R.id.img_toolbar_markread);
        m_img_toolbar_markRead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                adapter.clickToolbarMarkRead();
            }
        });

        // initial state
        showHideSelectedMessageToobar(false);
    }

    /**
     * true enters selection mode: the bar is shown and the up arrow and title are hidden. false
     * restores the up arrow and the notification title. Relies on m_layout_sms_toolbar and
     * m_actionBar set in setToolbar.
     */
    public void  showHideSelectedMessageToobar(boolean isShow)
    {
        if(isShow==true)
        {
            m_layout_sms_toolbar.setVisibility(View.VISIBLE);
            m_actionBar.setDisplayHomeAsUpEnabled(false);
            m_actionBar.setTitle("");
        }else{
            m_layout_sms_toolbar.setVisibility(View.GONE);
            m_actionBar.setDisplayHomeAsUpEnabled(true);
            m_actionBar.setTitle(R.string.notification);
        }

    }

    public void updateSelectedMessages(int nCount)
    {
        // For nCount 3 this yields "3 " followed by the selected string resource.
        String selectedMsg = String.format("%d %s", nCount , getResources().getString(R.string.selected));
        m_txt_selected.setText(selectedMsg);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The home press closes the activity with the slide animation, and the item is still
            // passed on to super.
            case android.R.id.home:
                closeActivity();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Skips the adapter's state when it was never created.
        if(adapter !=null)
        {
            Log.debug(TAG,"onSaveInstanceState");
            adapter.saveStates(outState);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // This callback runs after onStart, so the adapter built in onCreate already exists here.
        super.onRestoreInstanceState(savedInstanceState);
        if(adapter !=null)
        {
            Log.debug(TAG,"onRestoreInstanceState");
            adapter.restoreStates(savedInstanceState);
        }

    }

    private void setupList()
    {
        Log.debug(TAG,"setupList");
        m_message_listview = (ListView)findViewById(R.id.sms_list_view);
        // The adapter starts with the bodies copied by intList; later refreshes go through
        // updateSMSList.
        adapter = new SMSListItemAdapter(this,m_message_listview,m_smsManager, m_customWait,intList());
        m_message_listview.setAdapter(adapter);

    }
    /**
     * Copies the body of the first GetAllMessgeCount entries of m_smsInfoList while holding the
     * manager's monitor, so the count and the reads happen under one lock. A count of zero gives
     * an empty list, and a count above the list size makes get throw.
     */
    private List<String>intList()
    {
        List<String>txtList = new ArrayList<String>();
        synchronized (m_smsManager) {
            int nSize = m_smsManager.GetAllMessgeCount();
            for(int i = 0; i< nSize; i++)
            {
                txtList.add(m_smsManager.m_smsInfoList.get(i).body);
            }
        }

        return txtList;
    }


    private void setupActionBar()
    {
        Log.debug(TAG,"setupActionBar");
        // A second toolbar view; its navigation calls finish directly, so it closes without the
        // slide transition that closeActivity applies.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }

    private void closeActivity()
    {
        // The transition is overridden right after the back handling starts the close, so the exit
        // uses the slide-left/slide-right animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    private void registerBrodcast()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalVar.Action_Rounter_Disconnect);
        intentFilter.addAction(GlobalVar.Action_Get_SMS_Update_List);
        initReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, m_receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initReceiver()
    {
        m_receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context arg0, Intent intent)
            {
                String action = intent.getAction();
                // Both actions are checked separately, so a single intent is handled by each
                // matching branch.
                if (intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect))
                {
                    Log.debug(TAG,"recv Action_Rounter_Disconnect");
                    CommonMethods.routerDisconnect(SMSListActivity.this,false);
                }

                if (intent.getAction().equals(GlobalVar.Action_Get_SMS_Update_List))
                {
                    Log.debug(TAG,"recv Action_Get_SMS_Update_List");
                    // The dialog is closed before the refresh; updateSMSList gets false here but
                    // true from onResume.
                    m_customWait.close();
                    adapter.updateSMSList(false);
                }

            }
        };
    }

    private void initSmsTimer()
    {
        Log.debug(TAG, "initSmsTimer");
        if(CommonMethods.IsInfomarkHuddle())
        {
            // A new Timer is needed on every resume because a cancelled Timer cannot be scheduled
            // again.
            m_timer_sms = new Timer();

            // periodically refreshes the message list
            m_timerTask_sms = new TimerTask()
            {
                public void run()
                {
                    // Runs on the timer's background thread, not the UI thread; the fetched list
                    // comes back to the screen through the update-list broadcast.
                    m_smsManager.GetAllMessageList();
                }

            };
        }
    }

    private void  closeTimer()
    {
        // The timer is cancelled only under the same device check that created it, while the task
        // is cancelled whenever it exists.
        if(CommonMethods.IsInfomarkHuddle())
        {
            if (m_timer_sms != null) {
                m_timer_sms.cancel();
                m_timer_sms = null;
            }
        }
        if(m_timerTask_sms !=null)
        {
            m_timerTask_sms.cancel();
            m_timerTask_sms = null;
        }
    }

    protected void onPause()
    {
        super.onPause();
        closeTimer();
        // The null check keeps a second onPause from unregistering a receiver that is no longer
        // registered, which would throw.
        if(m_receiver !=null)
        {
            unregisterReceiver(m_receiver);
            m_receiver=null;
        }
    }

    protected void onResume()
    {
        super.onResume();
        CommonMethods.setAnalyticsScreenName(this,TAG);
        registerBrodcast();
        if(adapter !=null)
        {
            adapter.updateSMSList(true);
        }
        if(CommonMethods.IsInfomarkHuddle()) {
            initSmsTimer();
            // First fetch after 2000 ms, then repeated at the interval returned by
            // GetSMSListRequestTimer, until closeTimer runs in onPause.
            m_timer_sms.schedule(m_timerTask_sms, 2000, CommonMethods.GetSMSListRequestTimer(SMSListActivity.this));
        }
    }


    @Override
    protected void onDestroy()
    {
        // Nothing is released here; the receiver and timer are already cleaned up in onPause.
        Log.debug(TAG, "onDestory");
        super.onDestroy();
    }
}
