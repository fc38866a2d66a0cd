/*
 * Shows a list of devices with one switch per row, used to add a device to the router blocklist or
 * remove it. The adapter builds its rows in a background task. The task works from copies of the
 * manager's current, history and blocklist collections and merges them so that each device appears
 * once. Rows are sorted by name, and the phone's own device is placed first. Add and delete
 * results arrive as app-local broadcasts, which are registered in onResume and removed in onPause.
 * Each result closes the wait dialog and asks the adapter to rebuild the list.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.LoaclMacManager;
import my.yes.devicemanager.util.Log;

public class BlocklistActivity extends AppCompatActivity {
    private static final String TAG = "Blocklist";
    ListView m_listview;
    BlockListAdapter m_list_adapter;
    private BroadcastReceiver m_receiver = null;
    private List<Map<String, Object>> m_blockList = null;
    private NewBlackListManager m_BlackManager = null;
    /**
     * Holds the locale loaded in onCreate, so that onConfigurationChanged can write it back into
     * every new configuration and into the default locale.
     */
    private Locale locale = null;
    private CustomWaitDialog m_waitDialog = null;
    /**
     * Shared by every row. A switch's touch listener sets it and the checked-change handler clears
     * it, so only a change that follows a touch sends a block request.
     */
    private boolean m_toggle_touch = false;
    private boolean m_bIgnoreMultiBlockDevice = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when onCreate has loaded a locale; otherwise the system configuration is left
        // as it is.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
        }

        // Passes a copy, so any change adjustFontScale makes does not touch newConfig itself.
        CommonMethods.adjustFontScale(new Configuration(newConfig), getApplicationContext());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "OnCreate enter");

        // Load locale language
        locale = CommonMethods.createLocalConfig(this);
        // The font scale is adjusted here, before setContentView, so the layout is inflated after
        // the adjustment.
        CommonMethods.adjustFontScale(getResources().getConfiguration(), this);

        setContentView(R.layout.blocklist_settings);
        setToolbar(R.string.setting_blocklist);
        m_waitDialog = new CustomWaitDialog(BlocklistActivity.this);
        m_listview = (ListView) findViewById(R.id.lv_blocklist);
        // Needs m_listview from the line above. Building the adapter also starts the first
        // background load of the list.
        setAdapter();

        // The status bar colour calls exist only from API 21, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_ytl_color));
        }
    }

    private void setToolbar(int titleResId) {
        Log.debug(TAG, "setToolbar enter");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.blocklist_toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleResId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break, so after closing the screen the item still goes on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity()// quit blocklist setting
    {
        Log.debug(TAG, "closeActivity enter");
        // Finishes the screen through the normal back path; the next call then replaces the exit
        // animation with a slide to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void setAdapter() {


        // The manager must be set before BlockListAdapter is built, because the adapter's first
        // DataListManager copies the manager's lists in its constructor.
        if (m_BlackManager == null) {
            m_BlackManager = NewBlackListManager.get(this);
        }
        m_list_adapter = new BlockListAdapter(this);
        m_listview.setAdapter(m_list_adapter);
        m_listview.setDivider(null);
        m_listview.setDividerHeight(0);
    }

    public void onClicked(View v) {
        int id = v.getId();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so broadcasts are handled only while
        // the screen is in the foreground.
        registerBrodcast();

        CommonMethods.setAnalyticsScreenName(this, "Blocklist");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (m_receiver != null) {
                unregisterReceiver(m_receiver);
                // Setting the field to null marks the receiver as gone. registerBrodcast creates a
                // new one on the next resume.
                m_receiver = null;
            }
        } catch (Exception e) {
            Log.debug(TAG, "unregisterReceiver failed, catch exception");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    private void registerBrodcast() {
        Log.debug(TAG, "registerBoradcast enter");
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.Action_Get_Blacklist_Success);
        filter.addAction(GlobalVar.Action_Current_Add_Blacklist_Success);
        filter.addAction(GlobalVar.Action_Current_Add_Blacklist_Fail);
        filter.addAction(GlobalVar.Action_Add_blacklist_cancel);
        filter.addAction(GlobalVar.Action_Del_Blacklist_Fail);
        filter.addAction(GlobalVar.Action_Del_Blacklist_Success);
        filter.addAction(GlobalVar.Action_Current_Add_To_Blocklist_Start);        /* Add for dynalic show Please wait */
        filter.addAction(GlobalVar.Action_Rounter_Disconnect);

        // Must run first, because it assigns m_receiver, which the register call needs.
        initReceiver();
        // With RECEIVER_NOT_EXPORTED the receiver gets only broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initReceiver() {
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // A cancelled add and a finished blocklist fetch are handled the same way: the
                // dialog closes and the rows are rebuilt from the manager's latest lists.
                if (action.equals(GlobalVar.Action_Add_blacklist_cancel)
                        || action.equals(GlobalVar.Action_Get_Blacklist_Success))    // add cancelled or blocklist loaded
                {
                    m_waitDialog.close();
                    Log.debug(TAG, "action getblacklist Success enter");
                    m_list_adapter.refreshList();
                }

                if (action.equals(GlobalVar.Action_Current_Add_Blacklist_Fail)
                        || action.equals(GlobalVar.Action_Del_Blacklist_Fail)) // add or delete fail
                {
                    // The failure code comes as a string extra. An empty string leaves result_code
                    // at -1; for example, "3" becomes 3.
                    String result = intent.getExtras().getString("Error");
                    int result_code = -1;
                    if (!result.isEmpty()) {
                        result_code = Integer.valueOf(result);
                    }

                    // showBlockMessage also receives the action, so it can tell a failed add from
                    // a failed delete.
                    BlockDeviceManager blockDeviceManager = new BlockDeviceManager();
                    blockDeviceManager.showBlockMessage(BlocklistActivity.this, action, result_code);

                    m_waitDialog.close();
                    m_list_adapter.refreshList();
                }

                // Set Add to blocklist start
                if (action.equals(GlobalVar.Action_Current_Add_To_Blocklist_Start)) {
                    // Opened when an add begins. It closes when a cancel, a load success or a
                    // failure broadcast arrives.
                    m_waitDialog.show();
                }

                // These checks are separate ifs rather than else branches, so each action is
                // tested against every case.
                if (intent.getAction().equals(GlobalVar.Action_Rounter_Disconnect)) {
                    Log.debug(TAG, "recv Action_Rounter_Disconnect");
                    CommonMethods.routerDisconnect(BlocklistActivity.this, false);
                }
                return;
            }
        };

    }


    /**
     * Owns the rows shown by the list view. Rows are replaced only in onPostExecute, on the UI
     * thread, and at most one load task runs at a time.
     */
    private class BlockListAdapter extends BaseAdapter {
        private List<BlockListInfo> m_blockList = null;
        private LayoutInflater m_inflater;
        private DataListManager m_dataManager = null;
        private Context m_context;
        private CustomWaitDialog m_customDlg = null;
        private Activity m_activity;
        /**
         * Set when a refresh is asked for while a load is still running; onPostExecute then starts
         * one more load.
         */
        private boolean m_refreshPending = false;


        public BlockListAdapter(Context context) {
            m_context = context;
            m_activity = (Activity) m_context;
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_customDlg = new CustomWaitDialog(m_activity);
            m_blockList = new ArrayList<BlockListInfo>();
            m_dataManager = new DataListManager();
            m_dataManager.execute();
        }

        @Override
        public int getCount() {
            return m_blockList.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null here. Rows read m_blockList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each switch gets fresh listeners and never
            // reuses another row's.
            View rowView = m_inflater.inflate(R.layout.blocklist_dataset, null);
            TextView nameTxt = (TextView) rowView.findViewById(R.id.txt_block_device_name);
            SwitchCompat toggle = (SwitchCompat) rowView.findViewById(R.id.toggle_bllist_block_dev);

            if (m_blockList.get(position).block_dev == true)    // block device status
            {
                // Set before any listener is attached to this new view, so setting the state here
                // triggers no block request.
                toggle.setChecked(true);
            } else {
                toggle.setChecked(false);
            }

            nameTxt.setText(m_blockList.get(position).name);

            // && binds tighter than ||. The switch is disabled when the row is the own device and
            // not blocked, or whenever blocking is unsupported. If the own device is already
            // blocked, its switch stays enabled so it can be unblocked.
            if (m_blockList.get(position).mydevice == true
                    && m_blockList.get(position).block_dev == false || !CommonMethods.isBlockDeviceSupport())    // block my device
            {
                toggle.setClickable(false);
                toggle.setEnabled(false);
                nameTxt.setTextColor(m_context.getResources().getColor(R.color.app_light_grey_color));
            } else {
                toggle.setClickable(true);
                toggle.setEnabled(true);
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.debug(TAG, "onClick block device");
                        boolean isOn = ((SwitchCompat) v).isChecked();
                    }
                });

                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.debug(TAG, "onCheckedChanged block device");

                        // Changes not preceded by a touch are ignored, for example a setChecked
                        // call made from code.
                        if (!m_toggle_touch)    // allow toggle touch event to trigger click block device function
                        {
                            return;
                        }

                        Log.debug(TAG, "onCheckedChanged m_toggle_touch true");
                        clickBlockDevice(buttonView, position, isChecked);
                        // Cleared after handling, so the next change needs a new touch.
                        m_toggle_touch = false;
                    }
                });

                toggle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false so the switch still handles the touch and toggles itself.
                        m_toggle_touch = true;
                        return false;
                    }
                });
            }

            return rowView;
        }

        /**
         * A new load starts only when no task is pending; onPostExecute nulls m_dataManager when
         * it finishes. A refresh asked for during a load is run again once that load ends, since
         * the running task keeps the snapshot it took when it was built.
         */
        public void refreshList() {
            if (m_dataManager == null) {
                m_dataManager = new DataListManager();
                m_dataManager.execute();
            } else {
                m_refreshPending = true;
            }

        }

        private void clickBlockDevice(View buttonview, int position, boolean isChecked) {
            BlockDeviceManager blockDeviceManager = new BlockDeviceManager();
            Log.debug(TAG, "Click block device");

            // Guards against a position that no longer exists because the list shrank after this
            // row was bound.
            if (m_blockList.size() <= position)
            {
                Log.debug(TAG, "Return if onlinelist not have data at required index");
                return;
            }

            if (isChecked)// add block list case
            {
                boolean bMydevice = false;
                String local_mac_adr = new LoaclMacManager(m_context).getLocalMac();


                // The own device is matched case-insensitively. Its switch is turned back off, and
                // bMydevice is passed to the add call. m_toggle_touch is still set at this point,
                // so this setChecked call runs onCheckedChanged again with false. That reaches the
                // remove branch, which sends a delete only if the row is marked as blocked.
                if (m_blockList.get(position).mac_addr.equalsIgnoreCase(local_mac_adr)) {
                    bMydevice = true;
                    ((SwitchCompat) buttonview).setChecked(false);
                }

                // add to google analytic, Blocklist, add device to block list
                CommonMethods.sendAnalyticsEvent(BlocklistActivity.this, "Blocklist", "Add block device", "Add device to block list");
                blockDeviceManager.addBlockDevice(m_context, m_blockList.get(position).mac_addr, bMydevice, m_blockList.get(position).wifiid);
            } else {
                // add to google analytic, Blocklist, remove device from block list
                CommonMethods.sendAnalyticsEvent(BlocklistActivity.this, "Blocklist", "Remove block device", "Remove device from block list");
                // A delete is sent only for rows built as blocked. Turning off a row that was not
                // blocked sends only the analytics event.
                if (m_blockList.get(position).block_dev == true) {
                    blockDeviceManager.deleteBlockDevice(m_context, m_blockList.get(position).mac_addr, m_blockList.get(position).wifiid);
                }
            }

        }

        private void listUpated() {
            // Makes the list view drop its rows and rebind them all from m_blockList.
            notifyDataSetInvalidated();
        }


        private class BlockListInfo {
            public String name;
            public String mac_addr;
            public boolean block_dev;
            public boolean mydevice;
            /**
             * Parsed from the string stored under wifi_id; for example, "2" becomes 2.
             */
            public int wifiid;
        }

        /**
         * Builds the new row list away from the UI thread, working only on the copies taken in its
         * constructor. The new rows are swapped in by onPostExecute.
         */
        private class DataListManager extends AsyncTask<Void, Integer, Void> {
            boolean bSuccess = false;
            List<BlockListInfo> temp_blockList = null;
            List<Map<String, Object>> currentMap = null;
            List<Map<String, Object>> historyMap = null;
            List<Map<String, Object>> blockMap = null;
            BlockListInfo myDeviceInfo = null;

            /**
             * The copies are taken on the calling thread. The first current and history lists come
             * before the second ones, which sets the order of the loops below.
             */
            DataListManager() {

                temp_blockList = new ArrayList<BlockListInfo>();
                currentMap = new ArrayList<Map<String, Object>>();
                historyMap = new ArrayList<Map<String, Object>>();
                blockMap = new ArrayList<Map<String, Object>>();
                currentMap.addAll(m_BlackManager.mCurrentList1);
                historyMap.addAll(m_BlackManager.mHistoryList1);
                blockMap.addAll(m_BlackManager.mBlackList);
                currentMap.addAll(m_BlackManager.mCurrentList2);
                historyMap.addAll(m_BlackManager.mHistoryList2);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.debug(TAG, "update the list in background enter");

                {
                    // One row is made for each connected device. If its MAC appears in any value
                    // of a blocklist entry, the row is marked as blocked.
                    for (Map<String, Object> item : currentMap) {
                        BlockListInfo temp_devInfo = new BlockListInfo();
                        temp_devInfo.mac_addr = (String) item.get("mac_addr");
                        temp_devInfo.name = (String) item.get("name");
                        temp_devInfo.wifiid = Integer.valueOf((String) item.get("wifi_id"));

                        for (Map<String, Object> blackItem : blockMap) {
                            // containsValue searches every value in the blocklist entry, not only
                            // the one under mac_addr.
                            boolean bBlackMac = blackItem.containsValue((String) item.get("mac_addr"));
                            if (bBlackMac) {
                                temp_devInfo.block_dev = true;    // in blocklist
                                break;
                            }
                        }

                        // A row whose MAC matches the phone's own MAC (ignoring case) is renamed
                        // to the my_phone string and kept aside, outside the sorted list. If
                        // several rows match, the last one wins.
                        String local_mac = new LoaclMacManager(m_context).getLocalMac();    // check my device
                        temp_devInfo.mydevice = false;
                        if (temp_devInfo.mac_addr != null && temp_devInfo.mac_addr.equalsIgnoreCase(local_mac)) {
                            temp_devInfo.name = m_context.getString(R.string.my_phone);
                            temp_devInfo.mydevice = true;
                        }

                        Log.debug(TAG, temp_devInfo.mac_addr);
                        if (temp_devInfo.mydevice) {// add a row of my device in current devices
                            myDeviceInfo = temp_devInfo;
                        } else {
                            temp_blockList.add(temp_devInfo);
                        }
                    }

                    // A history entry becomes a row only if no connected device has the same MAC,
                    // so a device that is both connected and in history appears once, with its
                    // connected data.
                    for (Map<String, Object> item : historyMap)    // history, check item from historyMap in currentMap
                    {
                        BlockListInfo temp_devInfo = new BlockListInfo();
                        temp_devInfo.mac_addr = (String) item.get("mac_addr");
                        temp_devInfo.name = (String) item.get("name");
                        temp_devInfo.wifiid = Integer.valueOf((String) item.get("wifi_id"));
                        for (Map<String, Object> blackItem : blockMap)    // in block list
                        {
                            boolean bBlackMac = blackItem.containsValue((String) item.get("mac_addr"));
                            if (bBlackMac) {
                                temp_devInfo.block_dev = true;    // in blocklist
                                break;
                            }
                        }

                        boolean bCurrent = false;
                        for (Map<String, Object> currItem : currentMap)    // in current list
                        {
                            String mac = (String) currItem.get("mac_addr");
                            // Assumes every current entry has a mac_addr, since equalsIgnoreCase
                            // is called on it.
                            if (mac.equalsIgnoreCase(temp_devInfo.mac_addr)) {
                                bCurrent = true;
                                break;
                            }
                        }
                        if (bCurrent == false) {
                            temp_blockList.add(temp_devInfo);
                        }
                    }
                }


                // Blocked devices found in neither history nor the current list are added as rows
                // marked as blocked.
                for (Map<String, Object> blackItem : blockMap)// add block device not in history
                {
                    boolean bFound = false;
                    for (Map<String, Object> item : historyMap)    // history
                    {
                        // bFound is overwritten on each pass, but the break on true keeps the
                        // first match.
                        bFound = item.containsValue((String) blackItem.get("mac_addr"));
                        if (bFound == true)    // already treat history device
                        {
                            break;
                        }
                    }

                    // This loop can only set bFound to true, so a match already found in history
                    // is kept.
                    for (Map<String, Object> item : currentMap)    // current
                    {
                        if (item.containsValue((String) blackItem.get("mac_addr")))    // already treat current device
                        {
                            bFound = true;
                            break;
                        }
                    }

                    if (bFound == true)    // if found, cont
                    {
                        continue;
                    }

                    BlockListInfo temp_devInfo = new BlockListInfo();    // add black device items in blocklist
                    temp_devInfo.mac_addr = (String) blackItem.get("mac_addr");
                    temp_devInfo.name = (String) blackItem.get("name");
                    temp_devInfo.block_dev = true;    // in blocklist
                    temp_devInfo.wifiid = Integer.valueOf((String) blackItem.get("wifi_id"));
                    Log.debug(TAG, temp_devInfo.mac_addr + temp_devInfo.name);
                    temp_blockList.add(temp_devInfo);
                }

                // Sorts by name, ignoring case; for example, "alpha" comes before "Beta". The own
                // device is left out of the sort and then placed at index 0.
                Collections.sort(temp_blockList, new Comparator<BlockListInfo>() {    // sort
                    @Override
                    public int compare(BlockListInfo o1, BlockListInfo o2) {
                        return o1.name.compareToIgnoreCase(o2.name);
                    }

                });

                if (myDeviceInfo != null) {
                    temp_blockList.add(0, myDeviceInfo);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Replaces the adapter's rows in place, on the UI thread.
                if (m_blockList.size() != 0) {
                    m_blockList.clear();
                }
                m_blockList.addAll(temp_blockList);

                // addAll has already copied the entries into m_blockList, so clearing the working
                // lists here leaves the shown rows untouched.
                if (temp_blockList != null) {
                    temp_blockList.clear();
                }
                if (currentMap != null) {
                    currentMap.clear();
                }
                if (historyMap != null) {
                    historyMap.clear();
                }
                if (blockMap != null) {
                    blockMap.clear();
                }

                m_dataManager.cancel(true);
                // Nulling the field lets refreshList start a new task. A refresh asked for during
                // this load then runs on the next line.
                m_dataManager = null;
                listUpated();
                if (m_refreshPending) {
                    m_refreshPending = false;
                    refreshList();
                }
            }
        }

    }
}
