/*
 * Shows the router's connected, blocked and past devices in one expandable list, and keeps that
 * list in step with the router through broadcasts. NewBlackListManager holds the raw lists. The
 * load methods copy them into three fragment-owned lists, and HistoryDevExpandAdapter draws those
 * lists. A swipe-refresh or a history clear makes the manager fetch again on a background thread.
 * The results come back as broadcasts to a receiver that onResume registers and onPause removes;
 * the receiver reloads the lists and refreshes the adapter. Almost every action is gated on
 * GlobalVar.isWiFiNetSave and GlobalVar.isMiFi both being true, and the disconnected case shows
 * empty lists instead.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Log;

public class HistoryFragment extends Fragment implements View.OnClickListener {

	private static final String TAG="History";
	private ExpandableListView m_expListView;

	private HistoryDevExpandAdapter m_expandAdapter = null;
	private BroadcastReceiver mHistoryReceiver = null;
	private NewBlackListManager m_BlackManager = null;

	/**
	 * The same three list objects are handed to the adapter, then cleared and refilled in place by
	 * the load methods, so the adapter's references stay current between refreshHistory calls.
	 */
	private List<Map<String, Object>> m_onlineList = null;
	private List<Map<String, Object>> m_blockList = null;
	private List<Map<String, Object>> m_historyList = null;
	private int m_spin_selection = 0;

	private Locale locale = null;

	private ScrollView m_scrollbar = null;
	private CustomWaitDialog m_waitDialog = null;

	private SwipeRefreshLayout swipeContainer = null;
	
	/**
	 * False means the adapter was last given sort code 0 and the descending icon is shown; true
	 * means OLDEST_FIRST with the ascending icon.
	 */
	private boolean bSort = false;
	private ImageView imgSortTime = null;
	
	public HistoryFragment() {

	}

	private static final int OLDEST_FIRST = 1;
	private static final int ASCENDING = 2;

	/**
	 * Divisor for each unit step in formatDataUsageBytes; BYTES * BYTES * BYTES is 2^30, which
	 * still fits in an int.
	 */
	private static final int BYTES = 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Uses MainTabActivity's stored context rather than the fragment's host, so the cast only
	 * holds while that context is an Activity.
	 */
	private Activity getMyActivity() {
		return (Activity) MainTabActivity.getMainTabContext();
	}

	/**
	 * Reapplies the locale captured in onCreateView to the base context, so a configuration change
	 * keeps the app's chosen language; before onCreateView runs, locale is null and nothing is
	 * applied.
	 */
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (locale != null) {
			configuration.locale = locale;
			Locale.setDefault(locale);
			getMyActivity()
					.getBaseContext()
					.getResources()
					.updateConfiguration(
							configuration,
							getMyActivity().getBaseContext().getResources()
									.getDisplayMetrics());

		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.debug(TAG, "OnCreateView");

		super.onCreate(savedInstanceState);

		locale = CommonMethods.createLocalConfig(getMyActivity());

		View view = inflater.inflate(R.layout.history_fragment, container,
				false);

		// Left null here so that onResume sees no receiver and registers one.
		mHistoryReceiver = null;

		RelativeLayout layoutSort = (RelativeLayout) view.findViewById(R.id.sort_time);
		layoutSort.setOnClickListener(this);
		imgSortTime = (ImageView) view.findViewById(R.id.img_sort_time);
		
		TextView clearHistory = (TextView) view
				.findViewById(R.id.txt_clear_history);

		clearHistory.setOnClickListener(this);
		
		// setting image click 
		ImageView imgClearHistory = (ImageView) view
				.findViewById(R.id.img_clear_history);

		imgClearHistory.setOnClickListener(this);
				
		m_expListView = (ExpandableListView) view
				.findViewById(android.R.id.list);

		m_scrollbar = (ScrollView) view
				.findViewById(R.id.history_scrollViewDrawer);

		m_waitDialog = new CustomWaitDialog(getMyActivity());

		swipeContainer = (SwipeRefreshLayout) view
				.findViewById(R.id.historySwipeContainer);
		
		setSwipeContainer();
		
		// A ParseException from building the adapter is only logged, and the view is still
		// returned.
		try {
			setAdapter();
		} catch (ParseException e) {
			Log.debug(TAG,"Setadapter failed, ParseException");
		}
		// Starts the drawer at the top; the receiver does the same on the scroll-bar pause and
		// start broadcasts.
		m_scrollbar.scrollTo(0, 0);
		return view;
	}
	
	private void setSwipeContainer() {

		if (swipeContainer == null) {
			Log.debug(TAG,"SwipeContainer is null");
			return;
		}

		// When disconnected, the spinner is stopped at once; otherwise GetAll runs off the UI
		// thread, and the spinner is stopped later by the receiver on the blacklist or history
		// success broadcast.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				if (!(GlobalVar.isWiFiNetSave && GlobalVar.isMiFi)) {
					swipeContainer.setRefreshing(false);
					return;
				}
				new Thread() {
					@Override
					public void run() {
						if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
							m_BlackManager.GetAll();
						}
					}

				}.start();
			}
		});
		
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
        		R.color.app_ytl_color,
        		R.color.app_ytl_color, 
        		R.color.app_ytl_color, 
        		R.color.app_ytl_color);
	}



	/**
	 * Fetches the manager lazily on first use. When disconnected it gives the adapter fresh empty
	 * lists, so the adapter never receives null lists.
	 */
	private void setAdapter() throws ParseException {
		Log.debug(TAG,"setAdapter enter");
		if (m_BlackManager == null)
			m_BlackManager = NewBlackListManager.get(MainTabActivity
					.getMainTabContext());

		if (!GlobalVar.isWiFiNetSave || !GlobalVar.isMiFi) {
			m_onlineList = new ArrayList<Map<String, Object>>();
			m_historyList = new ArrayList<Map<String, Object>>();
			m_blockList = new ArrayList<Map<String, Object>>();
		} else {
			loadOnlineList();
			loadBlockList();
			loadHistoryList();
		}
	
		m_expandAdapter = new HistoryDevExpandAdapter(getMyActivity(), m_expListView, this,
				m_onlineList,m_historyList, m_blockList, m_scrollbar);

		m_expListView.setAdapter(m_expandAdapter);
	
		Log.debug(TAG,"set Adapter");
	}

	/**
	 * Creates the list only on first use and otherwise reuses it, so the adapter keeps the same
	 * object; the content becomes mCurrentList1's entries followed by mCurrentList2's.
	 */
	private void loadOnlineList() {
		if ((m_BlackManager.mCurrentList1 != null) && (m_BlackManager.mCurrentList2 != null) && (m_onlineList == null)) {
			m_onlineList = new ArrayList<Map<String, Object>>();
		}

		m_onlineList.clear();
		m_onlineList.addAll(m_BlackManager.mCurrentList1);
		m_onlineList.addAll(m_BlackManager.mCurrentList2);		
	}

	/**
	 * Same in-place refill as loadOnlineList, from the manager's single mBlackList.
	 */
	private void loadBlockList() {
		if ((m_BlackManager.mBlackList != null) && (m_blockList == null)) {
			m_blockList = new ArrayList<Map<String, Object>>();
		}
		m_blockList.clear();
		m_blockList.addAll(m_BlackManager.mBlackList);
	}

	/**
	 * History entries are mHistoryList1 followed by mHistoryList2, replacing whatever the list
	 * held before.
	 */
	private void loadHistoryList() {

		if ((m_BlackManager.mHistoryList1 != null) && (m_BlackManager.mHistoryList2 != null)&&(m_historyList == null)) {
			m_historyList = new ArrayList<Map<String, Object>>();
		}

		m_historyList.clear();
		m_historyList.addAll(m_BlackManager.mHistoryList1);
		m_historyList.addAll(m_BlackManager.mHistoryList2);
	}

    /**
     * Static, so the last formatted total outlives this fragment and is read through
     * getTotalDataUsage.
     */
    private static String m_str_total_usage="";
    /**
     * The switch points are at 1000 while the divisor is 1024. For example, 1,024,000 bytes gives
     * 1000 KB, which is not below 1000, so it becomes 1024000 / 1048576 = 0.98 and shows "0.98Mb".
     * 1,536,000 bytes shows "1.46Mb".
     */
    private String formatDataUsageBytes(long total_bytes) {
    	
    	String total_data = "";
    	
		Float total_data_f = (float) total_bytes;

		Float total_data_KB = total_data_f / BYTES;

		if (total_data_KB < 1000) {
			total_data = String.format("%.2fKb", total_data_KB);
		} else {
			Float total_data_MB = total_data_f / (BYTES * BYTES);

			if (total_data_MB < 1000) {
				total_data = String.format("%.2fMb", total_data_MB);
			} else {
				Float total_data_GB = total_data_f / (BYTES * BYTES * BYTES);
				total_data = String.format("%.2fGb", total_data_GB);
			}
		}
								
		m_str_total_usage = total_data;
		
		Log.debug(TAG,m_str_total_usage);

		return total_data;
	}
	
	/**
	 * The broadcast is sent only after the adapter call returns, so listeners are notified after
	 * the total is recomputed.
	 */
	private void updateUsageDashBoard() {
		m_expandAdapter.getTotalDataUsage();
		Intent intent = new Intent(GlobalVar.Action_Get_Total_Data_Usage);
		getMyActivity().sendBroadcast(intent);
	}
	
	public static String getTotalDataUsage() {
		return m_str_total_usage;
	}
	
	
	@Override
	public void onClick(View v) {
        // The clear-history text and its icon share one action, and the sort row, its text and its
        // icon all toggle the sort.
        switch (v.getId()) {
            case R.id.txt_clear_history:
            case R.id.img_clear_history:
                clickClearHistory();
                break;
                
            case R.id.sort_time:
            case R.id.txt_sort_time:
            case R.id.img_sort_time:
            	sortByTimeClicked();
            	break;
            		
        }		
	}
	
    /**
     * Alternates between OLDEST_FIRST and 0; ASCENDING is never passed. The icon is swapped to match
     * the new state.
     */
    private void sortByTimeClicked () {
    	
    	if (!bSort) {
    		m_expandAdapter.onChangeSortSpin(OLDEST_FIRST); 
    		bSort = true;
    		imgSortTime.setImageResource(R.drawable.time_ascending);
    	} else {
    		m_expandAdapter.onChangeSortSpin(0);
    		bSort = false;
    		imgSortTime.setImageResource(R.drawable.time_descending);
    	}
    }


	/**
	 * Works only while connected; otherwise it shows a toast. The dialog cannot be dismissed from
	 * outside, so the user must pick cancel or confirm, and only confirm starts ClearHistory.
	 */
	private void clickClearHistory() {
		Log.debug(TAG,"clickClearHistory enter");
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(getMyActivity());

			builder.setTitle(R.string.title_alert);
			builder.setMessage(R.string.empty_history);

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							new ClearHistory().execute();
							dialog.dismiss();
							Log.debug(TAG,"Send clear history");
						}
					});

			builder.setCancelable(false);
			builder.create().show();
		} else {
			Toast.makeText(getMyActivity(), R.string.not_connect_wifi,
					GlobalVar.TOAST_DURATION).show();
			Log.debug(TAG,"Clearhistory connected to device");
		}
	}

	/**
	 * Turns back on the swipe that updateBlankView turns off, then refills all three lists in
	 * place before handing them to the adapter. It does nothing while disconnected.
	 */
	private void updateHistoryList() {
		Log.debug(TAG,"updateHistoryList enter");
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			if (swipeContainer != null) swipeContainer.setEnabled(true);
			loadHistoryList();
			loadOnlineList();
			loadBlockList();	
			
			try {
				m_expandAdapter.refreshHistory(m_onlineList,m_historyList, m_blockList);
			} catch (ParseException e) {
				Log.debug(TAG,"Call refreshhistory failed, ParseException");
			}
		}
	}

	/**
	 * Each call builds a new receiver through initReceiver. RECEIVER_NOT_EXPORTED stops other apps
	 * from delivering these actions to it.
	 */
	private void registerBrodcast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalVar.Action_Home);
		intentFilter.addAction(GlobalVar.Action_Get_Blacklist_Success);
		intentFilter.addAction(GlobalVar.Action_Get_Historylist_Success);
		intentFilter.addAction(GlobalVar.Action_Current_Add_Blacklist_Success);
		intentFilter.addAction(GlobalVar.Action_Current_Add_Blacklist_Fail);
		intentFilter.addAction(GlobalVar.Action_Del_Blacklist_Fail);
		intentFilter.addAction(GlobalVar.Action_Del_Blacklist_Success);
		intentFilter.addAction(GlobalVar.Action_History_Clear);
		intentFilter.addAction(GlobalVar.Action_Rounter_Disconnect);
		intentFilter.addAction(GlobalVar.Action_Add_blacklist_cancel);
		intentFilter.addAction(GlobalVar.Action_Format_Total_Data_Usage);
		
		intentFilter.addAction(GlobalVar.Action_Pause_History_Scroll_Bar);
		intentFilter.addAction(GlobalVar.Action_Start_History_Scroll_Bar);
		intentFilter.addAction(GlobalVar.Action_Current_Add_To_Blocklist_Start);

		initReceiver();
		if (mHistoryReceiver != null) {
			ContextCompat.registerReceiver(getMyActivity(), mHistoryReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * When connected it only checks for a SIM alert; when disconnected it empties the view and
	 * reports the router as disconnected.
	 */
	public void updateDashBoard() {
		Log.debug(TAG,"updateDashBoard enter");
		
		if (GlobalVar.isWiFiNetSave && GlobalVar.isMiFi) {
			CommonMethods.checkAndSendSIMAlert(getMyActivity());
		} else {
			
			Log.debug(TAG,"no device conneted");
			updateBlankView();
			CommonMethods.routerDisconnect(getMyActivity(), true);
		}
	}

	/**
	 * Lists are cleared in place rather than replaced, keeping the adapter's references. The swipe
	 * is disabled so a pull cannot start a fetch while disconnected.
	 */
	private void updateBlankView() {
		Log.debug(TAG,"updateBlankView enter");
		
		if (m_onlineList != null) m_onlineList.clear();
		if (m_historyList != null) m_historyList.clear();
		if (m_blockList != null) m_blockList.clear();
		
		try {
			m_expandAdapter.refreshHistory(m_onlineList,m_historyList,
					m_blockList);
		} catch (ParseException e) {
			Log.debug(TAG,"refreshHistory failed, ParseException");
		}
		
		if (swipeContainer != null)
			swipeContainer.setEnabled(false);
	}

	private void initReceiver() {

		mHistoryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				final String action = intent.getAction();
				if (action.equals(GlobalVar.Action_Home)) {
					Log.debug(TAG, "Action_Home");
					updateDashBoard();
				}

				if (action.equals(GlobalVar.Action_Get_Blacklist_Success)) {
					Log.debug(TAG, "Action_Get_Blacklist_Success");
					updateHistoryList();
					 
					if (swipeContainer != null)
						swipeContainer.setRefreshing(false);
				}

				if (action.equals(GlobalVar.Action_Get_Historylist_Success)) {
					Log.debug(TAG, "Action_Get_Historylist_Success");
					updateHistoryList();
					

					if (swipeContainer != null)
						swipeContainer.setRefreshing(false);
					// Records that the history list has been fetched at least once.
					CommonMethods.setHistoryListPulled(true);
				}

				if (action.equals(GlobalVar.Action_Current_Add_To_Blocklist_Start)) {
					m_expandAdapter.blockDeviceStart();
				}
				
				if (action.equals(GlobalVar.Action_Current_Add_Blacklist_Fail)
						|| action.equals(GlobalVar.Action_Del_Blacklist_Fail)) {

					// An empty "Error" value leaves the code at -1 for showBlockMessage.
					String err = intent.getExtras().getString("Error");
					int error = -1;
					if (!err.isEmpty()) {
						error = Integer.valueOf(err);
					}

					// The adapter's blocking state is ended and the lists are reloaded before any
					// message; the message is shown only when isBlockDeviceClicked reports the
					// block came from a click.
					BlockDeviceManager bdvMgr = new BlockDeviceManager();
					m_expandAdapter.blockDeviceFinish();
					updateHistoryList();

					if (m_expandAdapter.isBlockDeviceClicked()) {
						bdvMgr.showBlockMessage(getMyActivity(), action, error);
					}
				}

				if (action
						.equals(GlobalVar.Action_Current_Add_Blacklist_Success)
						|| action
								.equals(GlobalVar.Action_Del_Blacklist_Success)) {
					m_expandAdapter.blockDeviceFinish();
				}

				if (action.equals(GlobalVar.Action_Format_Total_Data_Usage)) {
					Log.debug(TAG,"Action_Format_Total_Data_Usage");
					updateUsageDashBoard();
				}

				// ClearHistory sends this broadcast before asking the device to clear, so the
				// history group empties at once while online and blocked devices stay.
				if (action.equals(GlobalVar.Action_History_Clear)) {
					Log.debug(TAG,"Action_History_Clear");

					if (m_historyList != null) {
						m_historyList.clear();
						try {
							m_expandAdapter.refreshHistory(m_onlineList,
									m_historyList, m_blockList);
						} catch (ParseException e) {
							Log.debug(TAG, "call refresh failed, ParseException");
						}
					}
				}

				if (action.equals(GlobalVar.Action_Add_blacklist_cancel)) {
					Log.debug(TAG,"Action_Add_blacklist_cancel");

					m_expandAdapter.blockDeviceFinish();
					// Locks on the adapter object around the refresh.
					synchronized (m_expandAdapter) {
						try {
							m_expandAdapter.refreshHistory(m_onlineList,
									m_historyList, m_blockList);
						} catch (ParseException e) {
							Log.debug(TAG, "call refresh fail_1, ParseException");
						}
					}
				}

				if (action
						.equals(GlobalVar.Action_Pause_History_Scroll_Bar)	|| action.equals(GlobalVar.Action_Start_History_Scroll_Bar)) {
					m_scrollbar.scrollTo(0, 0);
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers only when there is no receiver; onPause sets the field back to null, so each
		// resume registers exactly one.
		if (mHistoryReceiver == null) {
			registerBrodcast();
		}

		CommonMethods.setAnalyticsScreenName(getMyActivity(), "History");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Any failure to unregister is only logged; the field is cleared only when unregistering
		// succeeds.
		try {
			if (mHistoryReceiver != null) {
				getMyActivity().unregisterReceiver(mHistoryReceiver);
				mHistoryReceiver = null;
			}
		} catch (Exception e) {
			Log.debug(TAG, "unregisterReceiver failed, catch exception");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Shows the wait dialog, then in the background empties the local history through the
	 * Action_History_Clear broadcast and asks the DeviceManager, when there is one, to clear the
	 * user history. After a one-second pause it calls GetAll, pauses another second, and closes
	 * the dialog. The refetched lists reach the screen through the receiver's success broadcasts.
	 */
	private class ClearHistory extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_waitDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.debug(TAG,"clearHistory background");
			Intent intent = new Intent();
			intent.setAction(GlobalVar.Action_History_Clear);
			getMyActivity().sendBroadcast(intent);

			DeviceManager mgr = CommonMethods.getDeviceManager();

			if (mgr != null) {
				mgr.ClearUserHistory(getMyActivity());
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.debug(TAG,"Thread sleep failed_1, InterruptedException");
			}

			NewBlackListManager.get(getMyActivity()).GetAll();

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.debug(TAG,"Thread sleep failed, InterruptedException");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			m_waitDialog.close();
		}
	}
}
