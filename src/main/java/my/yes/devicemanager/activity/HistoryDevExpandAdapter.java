/*
 * Shows the gateway's connected and past client devices as an expandable list: one group per
 * device, with a single child row that holds a block switch. The constructor and refreshHistory
 * start a DataListManager task. It merges the online, history and block maps into HistoryListInfo
 * records in the background and sorts them, then replaces the adapter's lists on the UI thread. It
 * also recomputes usage totals, broadcasts that they changed and resizes the list view. A sort
 * choice re-sorts the current records through SortListManager. Group positions index
 * m_listDataHeader and m_historyList in step, and both the row views and the switch listeners rely
 * on that.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.LoaclMacManager;
import my.yes.devicemanager.util.Log;

public class HistoryDevExpandAdapter extends BaseExpandableListAdapter
{
	//***************************** DECLARE VARIABLE ********************************
	private final static String TAG = "HistoryDevExpandAdapter";

	/**
	 * Sizes of the last online, history and block inputs, recorded by parseAllList.
	 */
	private int m_connectedCount = 0;
	private int m_historyCount = 0;
	private int m_blockDeviceCount = 0;

	/**
	 * Byte totals recomputed by refreshDataUsage and read through the public getters after the
	 * usage broadcast.
	 */
	private long m_totalUsage = 0;
	private long m_monthUsage = 0;
	private long m_todayUsage = 0;

	/**
	 * Reference day for the month and today totals, taken from the start date of the record whose
	 * MAC matches the local phone rather than from the system clock.
	 */
	private int m_todayDay = 0;
	private int m_todayMonth = 0;
	private int m_todayYear = 0;

	/**
	 * Sort mode read by sortList: 0 newest first, 1 oldest first, 2 most data first, 3 least data
	 * first.
	 */
	private int m_selectedSorting = 0;

	/**
	 * Largest data_used among the current records; it is the 100% mark for every row's progress
	 * bar, so the top user shows a full bar.
	 */
	private long m_progressMaxLimit = 0;

	private Context m_context;
	private Activity m_activity;
	ExpandableListView m_expListView;

	/**
	 * Header i is the name of m_historyList record i, and the child map is keyed by that name.
	 */
	private List<String> m_listDataHeader;
	private HashMap<String, List<String>> m_listDataChild;
	List<HistoryListInfo> m_historyList;

	ScrollView m_scrollView;

	private DataListManager m_dataManager = null;
	private SortListManager m_sortManager = null;

	private CustomWaitDialog customWaitDialog = null;

	private HistoryFragment m_historyFragment = null;
	/**
	 * Set by the switch's click listener and read-and-cleared by isBlockDeviceClicked.
	 */
	private boolean m_block_clicked = false;
	/**
	 * Set on touch so that onCheckedChanged acts only on changes the user makes and not on
	 * setChecked calls made while binding a row.
	 */
	boolean m_toggle_touch = false;

	private boolean m_bIgnoreMultiBlockDevice = false;

	/**
	 * 5dp in pixels, used as an estimated width per character of the usage label when positioning
	 * it over the bar.
	 */
	private int paddingDataUsage = 0;

	/**
	 * Number of expanded groups, kept by the group click listener; setViewHeight adds one child
	 * row height for each.
	 */
	private int m_countExpand = 0;
    /**
     * Heights in dp for a group row and a child row; setViewHeight sums them so the list can sit
     * inside the ScrollView at full height.
     */
    private final int LIST_HEAD_DATA_SET_HEIGHT = 120;
	private final int LIST_CHILD_DATA_SET_HEIGHT = 50;
	//***************************** CLASS DECLARE ***********************************

	private class HistoryListInfo
	{
		/**
		 * One device row. A null mac_addr or name is possible when the source map lacks the key.
		 */
		String mac_addr = "";
		String name = "";

		String conn_type = "";
		String ip_addr = "";
		int conn_state = 0;		//0-offline, 1-online
		/**
		 * Connection length in seconds, as getEndDate and getConnectDuration split it by 3600 and
		 * 60.
		 */
		Long conn_duration = (long) 0;
		String conn_duration_str = "";
		Date start_date = new Date();
		String start_date_str = "";
		String start_time_str = "";
		Date end_date = new Date();
		String end_date_str = "";
		String end_time_str = "";

		String filter_flag = "";

		String data_used_str = "";
		/**
		 * Bytes used, from the "day_flow" value; 0 when that value is empty.
		 */
		Long data_used = (long) 0;
		boolean block_dev = false;
		boolean mydevice = false;
		/**
		 * Gateway wifi id passed to the block calls; parseAllList overwrites the default from
		 * "wifi_id", which must be a decimal string.
		 */
		int wifid = 1;

		/**
		 * Mirrors the list view's expanded state for this record so SortListManager can restore it
		 * after records change position.
		 */
		boolean bExpanded = false;
	}

	//***************************** CONSTRUCTOR *************************************
	public HistoryDevExpandAdapter(Activity activity, ExpandableListView expandablelistview, HistoryFragment fragment, List<Map<String, Object>> onlinedev_info_list, List<Map<String, Object>> historyList, List<Map<String, Object>> blockList, ScrollView scrollview) throws ParseException
	{
		Log.debug(TAG,"HistoryDevExpanderAdapter constru");
		m_activity = activity;
		m_context = activity;
		m_expListView = expandablelistview;
		m_listDataHeader = new ArrayList<String>();
		m_listDataChild = new HashMap<String, List<String>>();
		m_historyList = new ArrayList<HistoryListInfo>();
		m_scrollView = scrollview;
		m_historyFragment = fragment;

		// With no dividers, the list height is just the sum of its rows, which is what
		// setViewHeight computes.
		m_expListView.setDivider(null);
		m_expListView.setDividerHeight(0);

		customWaitDialog = new CustomWaitDialog(m_activity);
		// The group click listener is installed before any data arrives; it reads m_historyList
		// only when a group is clicked.
		setClickListner();

		try
		{
			// This only starts the background task; the lists stay empty, and getGroupCount
			// returns 0, until the task posts its result.
			refreshHistory(onlinedev_info_list, historyList, blockList);
		}
		catch(ParseException e)
		{
			Log.debug("HistoryDevExpandAdapter","RefreshHisotry failed, ParseException");
		}

		paddingDataUsage = CommonMethods.dip2px(m_activity, 5);
	}

	//***************************** OVERRIDE FUNCTION *******************************
    @Override
    public Object getChild(int groupPosition, int childPosititon)
	{
		// The child lookup goes through the header name; every device has one child list holding
		// one placeholder, so the text itself is never shown.
		return this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition)).get(childPosititon);
	}

    @Override
    public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.history_devlist_item,
					null);
		}

        // The label's original text colors are saved in its tag the first time, so a recycled row
        // that was greyed out can be given them back.
        final TextView lbl_block_dev = (TextView) convertView.findViewById(R.id.lbl_history_blockDevice);
        if (lbl_block_dev.getTag() == null)
            lbl_block_dev.setTag(lbl_block_dev.getTextColors());
		final SwitchCompat mToggleButton = (SwitchCompat) convertView.findViewById(R.id.toggle_hislist_block_dev);

		// Rows are recycled, so a recycled view's old listener is removed before setChecked; it
		// would otherwise block or unblock that row's former device.
		mToggleButton.setOnCheckedChangeListener(null);
		if(m_historyList.get(groupPosition).block_dev)
			mToggleButton.setChecked(true);
		else
			mToggleButton.setChecked(false);

        // The switch is disabled when blocking is unsupported, or when the row is this phone and
        // it is not blocked. An already blocked phone can still be unblocked.
        if((m_historyList.get(groupPosition).mydevice && (!m_historyList.get(groupPosition).block_dev))  || !CommonMethods.IsBlockDeviceSupport())
        {
            lbl_block_dev.setTextColor(m_context.getResources().getColor(R.color.app_light_grey_color));
            mToggleButton.setClickable(false);
            mToggleButton.setEnabled(false);
        }
        else
        {
            lbl_block_dev.setTextColor((ColorStateList) lbl_block_dev.getTag());
            mToggleButton.setClickable(true);
            mToggleButton.setEnabled(true);

            mToggleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only marks that a click happened; the block request itself goes through
                    // onCheckedChanged.
                    m_block_clicked = true;
                    boolean isChecked = ((SwitchCompat) v).isChecked();
                }
            });

            mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton switchbtn, boolean isChecked)
                {
                    Log.debug(TAG,"onCheckedChanged block device");
                    // A checked change without a preceding touch comes from code, so nothing is
                    // sent to the gateway; the flag is cleared after one use.
                    if (m_toggle_touch)
                    {
                        Log.debug(TAG,"onCheckedChanged m_toggle_touch true");
                        clickBlockDevice(switchbtn, groupPosition, isChecked);

                        m_toggle_touch = false;
                    }
                }
            });

            mToggleButton.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    m_toggle_touch = true;
                    // Returning false leaves the event to the switch, so it still toggles and
                    // fires onCheckedChanged after this sets the flag.
                    return false;
                }
            });
        }

        return convertView;
	}

    @Override
    public int getChildrenCount(int groupPosition)
	{
		return this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition)).size();
	}

    @Override
    public Object getGroup(int groupPosition)
	{
		return this.m_listDataHeader.get(groupPosition);
	}

    @Override
    public int getGroupCount()
	{
		return this.m_listDataHeader.size();
	}

    @Override
    public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String headerTitle = (String) getGroup(groupPosition);

		if(convertView == null)
        {
			LayoutInflater inflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.history_devlist_group,
					null);
		}

		final LinearLayout usage_linear = (LinearLayout) convertView.findViewById(R.id.layout_data_progress);
		// The result is not used; the usage layout is hidden in every case.
		CommonMethods.IsHuayuDevice();
		usage_linear.setVisibility(View.GONE);

		final TextView listHeaderTextView = (TextView) convertView
                .findViewById(R.id.lbl_history_listHeader);

		listHeaderTextView.setTypeface(null, Typeface.BOLD);
        listHeaderTextView.setText(headerTitle);

        ImageView ExpandCollapseIcon = (ImageView) convertView.findViewById(R.id.img_history_arrow_up_down);

        // The icon and bExpanded follow the list view's real state each time the row is bound.
        if (m_expListView.isGroupExpanded(groupPosition))
		{
            ExpandCollapseIcon.setImageResource(R.drawable.caret_collapse);
            m_historyList.get(groupPosition).bExpanded = true;
        }
		else
		{
            ExpandCollapseIcon.setImageResource(R.drawable.caret_expand);
            m_historyList.get(groupPosition).bExpanded = false;
        }

        TextView start_date_textview = (TextView) convertView.findViewById(R.id.txt_start_date);
		TextView start_time_textview = (TextView) convertView.findViewById(R.id.txt_start_time);
		TextView online_time_textview = (TextView) convertView.findViewById(R.id.txt_online_time);
		TextView end_date_textview = (TextView) convertView.findViewById(R.id.txt_end_date);
		TextView end_time_textview = (TextView) convertView.findViewById(R.id.txt_end_time);

		ImageView DeviceStatus = (ImageView) convertView.findViewById(R.id.img_device_status);

        start_date_textview.setText(m_historyList.get(groupPosition).start_date_str);
		start_time_textview.setText(m_historyList.get(groupPosition).start_time_str);
		online_time_textview.setText(m_historyList.get(groupPosition).start_time_str);
		end_date_textview.setText(m_historyList.get(groupPosition).end_date_str);
		end_time_textview.setText(m_historyList.get(groupPosition).end_time_str);

		// For an online device, the start-time slot and the end-time field are hidden. The
		// end-date slot shows the "online" text and the separate online slot shows the start time.
		if(m_historyList.get(groupPosition).conn_state == 1)
		{
            end_time_textview.setVisibility(View.INVISIBLE);
			start_time_textview.setVisibility(View.INVISIBLE);
			end_date_textview.setVisibility(View.VISIBLE);
			online_time_textview.setVisibility(View.VISIBLE);
			end_date_textview.setText(R.string.online);
			DeviceStatus.setImageResource(R.drawable.device_online);
		}
		else
		{
            start_time_textview.setVisibility(View.VISIBLE);
			end_date_textview.setVisibility(View.VISIBLE);
			end_time_textview.setVisibility(View.VISIBLE);
			DeviceStatus.setImageResource(R.drawable.device_offline);
			online_time_textview.setVisibility(View.INVISIBLE);
		}

		ProgressBar dataUsedProgress = (ProgressBar) convertView.findViewById(R.id.prg_data_used);

		int progressPercent = setProgressbar(dataUsedProgress, m_historyList.get(groupPosition).data_used);
		TextView txtViewProgress = (TextView) convertView.findViewById(R.id.txt_data_usage_progress);
		txtViewProgress.setText(m_historyList.get(groupPosition).data_used_str);

		String stringday_used = m_historyList.get(groupPosition).data_used_str;

		Long alldata_usage = m_historyList.get(groupPosition).data_used;

		long each_device_used_percent = m_progressMaxLimit;

		// The measured width is 0 before the bar's first layout, which leaves the label without
		// padding.
		int width_of_num = dataUsedProgress.getMeasuredWidth();
		// Estimated label width: characters times paddingDataUsage. For example, "1.46MB" with
		// 10px per character gives 60px.
		int load_min_width = m_historyList.get(groupPosition).data_used_str.length()*paddingDataUsage;
		// Shift the usage label to the end of the filled part of the progress bar
		int percentpadding = progressPercent * width_of_num / 100;


		// Continuing the example, a 400px bar at 50% gives 200px, so the label is padded by 140px
		// and ends at the filled edge. When the fill is narrower than the label, the label starts
		// at the bar's left.
		if(percentpadding > load_min_width) {
			int padding = percentpadding - load_min_width;
			txtViewProgress.setPadding(padding, 0, 0, 0);
		} else {
			txtViewProgress.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}

	private void setClickListner() 
	{
		m_expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
			{
				// The listener runs before the list changes state, so an expanded group here is
				// about to collapse; the count is adjusted in that direction.
				ImageView ExpandCollapseIcon = (ImageView) v.findViewById(R.id.img_history_arrow_up_down);

				if (parent.isGroupExpanded(groupPosition))
				{
					m_countExpand--;
					ExpandCollapseIcon.setImageResource(R.drawable.caret_collapse);
					m_historyList.get(groupPosition).bExpanded = false;
				}
				else
				{
					m_countExpand++;
					ExpandCollapseIcon.setImageResource(R.drawable.caret_expand);
					m_historyList.get(groupPosition).bExpanded = true;
				}
				// Returning false afterwards lets the list perform the expand or collapse itself.
				setViewHeight(m_historyList.size());
				return false;

			}
		});
	}

	/**
	 * Scales data_used against the largest usage on a 0–100 bar and returns the percent used for
	 * the label position. For example, 300 of 1200 bytes gives 25. When the maximum is 0, the
	 * progress is left as it was and 0 is returned.
	 */
	private int setProgressbar(ProgressBar dataUsedProgress, Long data_used)
	{
		int valuePercentage = 0;
		dataUsedProgress.setMax(100);
		if(m_progressMaxLimit > 0)
		{
			valuePercentage = (int) (data_used * 100 / m_progressMaxLimit);
			dataUsedProgress.setProgress(valuePercentage);
		}
		return valuePercentage;
	}

	@Override
    public boolean hasStableIds()
	{
		return false;
	}

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	//****** Refresh device list with lated history list and update to current expand list ***********
	public void refreshHistory(List<Map<String, Object>> onlinedev_info_list, List<Map<String, Object>> historyDevInfoList, List<Map<String, Object>> blockList) throws ParseException
	{
		Log.debug(TAG, "refreshHistory with online, history and block list enter");
		// Only one load runs at a time; a call made while a load is running is dropped with its
		// lists. onPostExecute clears the field so the next call can start.
		if(m_dataManager == null)
		{
			m_dataManager = new DataListManager(this, onlinedev_info_list, historyDevInfoList, blockList);
			m_dataManager.execute();
		}
	}

	//***************************** COPY DATA INTO REQUIRED LIST ********************
	private void parseAllList(List<HistoryListInfo> nList, List<Map<String, Object>> onlinedev_info_list, List<Map<String, Object>> historyDevInfoList,
			List<Map<String, Object>> blockList) throws ParseException
	{
		// Runs on the background thread. Online devices go in first, then history devices that are
		// not currently online. A record whose start_time is empty is skipped.
		m_connectedCount = onlinedev_info_list.size();
		m_blockDeviceCount = blockList.size();
		m_historyCount = historyDevInfoList.size();
		for (Map<String, Object> currentDevice : onlinedev_info_list)
		{
			HistoryListInfo nListInfo = fillListInfo(currentDevice,false);
			if (nListInfo == null)
				continue;
			nListInfo.mydevice = false;
			for(Map<String, Object> blockdevice : blockList)
			{
				// containsValue checks every value in the block map, so the MAC can match under
				// any key.
				if(blockdevice.containsValue((String) currentDevice.get("mac_addr")))
				{
					nListInfo.block_dev = true;
					break;
				}
			}

			String mac = new LoaclMacManager(m_context).getLocalMac();

			nListInfo.wifid = Integer.valueOf((String) currentDevice.get("wifi_id"));

			// The local phone's row is renamed to the "my phone" string. Its start date also
			// becomes the reference day used by refreshDataUsage.
			if(nListInfo.mac_addr != null && nListInfo.mac_addr.equalsIgnoreCase(mac))
			{
				nListInfo.name = m_context.getString(R.string.my_phone);
				nListInfo.mydevice = true;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(nListInfo.start_date);
				m_todayDay = calendar.get(Calendar.DATE);
				m_todayMonth = calendar.get(Calendar.MONTH);
				m_todayYear = calendar.get(Calendar.YEAR);
			}

			if(CommonMethods.IsInfomarkDevice())
			{
				nListInfo.conn_state = 1; //Device always online.
			}

			nList.add(nListInfo);
		}

		for (Map<String, Object> currentDevice : historyDevInfoList)
		{
			HistoryListInfo nListInfo = fillListInfo(currentDevice,true);
			if (nListInfo == null)
				continue;
			nListInfo.mydevice = false;
			nListInfo.wifid = Integer.valueOf((String) currentDevice.get("wifi_id"));
			for(Map<String, Object> blockdevice : blockList)
			{
				if(blockdevice.containsValue((String) currentDevice.get("mac_addr")))
				{
					nListInfo.block_dev = true;
					break;
				}
			}

			boolean match = false;

			// A history entry is dropped when its MAC appears as any value in an online map, so a
			// device is listed once, as online.
			for (Map<String, Object> currentOnlineDev : onlinedev_info_list)
			{
				if (currentOnlineDev.containsValue((String) currentDevice.get("mac_addr")))
				{
					match = true;
					break;
				}
			}

			if(!match)
				nList.add(nListInfo);
		}
	}

	/**
	 * Builds one record from string values. It returns null when start_time is empty, and
	 * otherwise fills the start date, usage and duration strings. History entries get an end date
	 * computed from the duration; online entries get the "now" text instead.
	 */
	private HistoryListInfo fillListInfo(Map<String, Object> devinfoList, boolean history) throws ParseException
	{
		HistoryListInfo nListInfo = new HistoryListInfo();

		String temp;

		nListInfo.mac_addr = (String) devinfoList.get("mac_addr");
		nListInfo.name = (String) devinfoList.get("name");
		nListInfo.conn_state = Integer.valueOf((String) devinfoList .get("conn_state"));
		nListInfo.conn_type = (String) devinfoList.get("conn_type");
		nListInfo.ip_addr = (String) devinfoList.get("ip_addr");
		nListInfo.filter_flag = (String) devinfoList.get("filter_flag");
		nListInfo.block_dev = false;

		//------------------------
		temp = (String) devinfoList.get("day_flow");
		if(!temp.isEmpty())
			nListInfo.data_used = Long.valueOf(temp);
		else
			nListInfo.data_used = (long) 0;
		// Formats the byte count. For example, 1,536,000 bytes becomes "1.46MB".
		nListInfo.data_used_str = getDataUsedFormat(String.valueOf(nListInfo.data_used));

		//-------------------------
		temp = (String) devinfoList.get("start_time");
		if(temp.isEmpty())
			return null;
		nListInfo.start_date = getStartDate(temp);
		nListInfo.start_date_str = getDateString(nListInfo.start_date, 0);
		nListInfo.start_time_str = getDateString(nListInfo.start_date, 1);

		//---------------------------
		temp = (String) devinfoList.get("conn_time");
		nListInfo.conn_duration_str = temp;
		if(!temp.isEmpty())
			nListInfo.conn_duration = Long.valueOf((String) devinfoList .get("conn_time"));
		else
			nListInfo.conn_duration = (long) 0;

		// The raw conn_time string stored above is replaced with an h:m:s form, for example 3725
		// seconds becomes "1:2:5".
		nListInfo.conn_duration_str = getConnectDuration(nListInfo.conn_duration);
		
		if (history == true)
		{
			nListInfo.end_date = getEndDate(nListInfo.start_date,nListInfo.conn_duration);
			nListInfo.end_date_str = getDateString(nListInfo.end_date, 0);
			nListInfo.end_time_str = getDateString(nListInfo.end_date, 1);
		}
		else
		{
			nListInfo.end_date_str = m_context.getString(R.string.now);
		}
		
		return nListInfo;
	}

	public long getTotalDataUsage()
	{
		return m_totalUsage;
	}

	public long getMonthlyDataUsage()
	{
		return m_monthUsage;
	}
	
	public long getTodayDataUsage()
	{
		return m_todayUsage;
	}
	//****** CONVERT THE START DATE STRING TO DATE FORMAT
	
	private Date getStartDate(String dateString) throws ParseException
	{
		// Expects "yyyy-MM-dd HH:mm:ss". A parse failure is logged and the current time is
		// returned instead, so no ParseException leaves this method.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = new Date();

		try
		{
			date = sdf.parse(dateString);
		}
		catch(ParseException e)
		{
			Log.debug(TAG,"SimpleDateFormat failed, ParseException");
		}
		return date;
	}

	//****** FORMAT DATE STRING
	private String getDateString(Date dt, int timeOrDate)
	{
		Calendar cal = Calendar.getInstance();

		cal.setTime(dt);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);

		// timeOrDate 1 gives zero-padded "HH:mm:ss". Any other value gives the day, the localized
		// month name for the 0-based month index, and the year.
		if (timeOrDate == 1)
		{
			return String.format("%02d:%02d:%02d", hour, minutes, seconds);
		}
		else
		{
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);

			String monthString = CommonMethods.getMonthName(m_context, month);
			return String.format("%02d %s %02d", day, monthString, year);
		}
	}

	//****** CALCULATE END DATE FROM START DATE AND CONNECTED DURATION
	
	private Date getEndDate(Date mStartDate, Long conn_duration)
	{
		// The duration is split into hours, minutes and seconds, and each is added in turn; the
		// sum equals adding the total seconds. For example, 3725 becomes +5s, +2min, +1h.
		int hours = (int) (conn_duration / 3600);
		int minutes = (int) ((conn_duration % 3600) / 60);
		int seconds = (int) (conn_duration % 60);

		Calendar cal = Calendar.getInstance();

		cal.setTime(mStartDate);

		cal.add(Calendar.SECOND, seconds);
		cal.add(Calendar.MINUTE, minutes);
		cal.add(Calendar.HOUR, hours);

		return cal.getTime();
	}

	//****** FORMAT CONNECTED DURATION
	private String getConnectDuration(Long conn_duration)
	{
		int hours = (int) (conn_duration / 3600);
		int minutes = (int) ((conn_duration % 3600) / 60);
		int seconds = (int) (conn_duration % 60);

		// Fields are not zero-padded, unlike getDateString's time format.
		return String.format("%d:%d:%d", hours, minutes, seconds);
	}

	//****** UPDATE REFRESHED DATA USAGE AMOUNT
	private void refreshDataUsage()
	{
		// Totals are reset so that each refresh sums only the current records.
		m_totalUsage = 0;
		m_monthUsage = 0;
		m_todayUsage = 0;

		m_progressMaxLimit=0;

		for (int i = 0; i < m_historyList.size(); i++)
		{
			if(m_historyList.get(i).data_used > m_progressMaxLimit)
				m_progressMaxLimit = m_historyList.get(i).data_used;

			Calendar nowCalendar = Calendar.getInstance();

			// A record without a start date ends the loop at once, and the totals stay partial
			// with no broadcast sent.
			if(m_historyList.get(i).start_date != null)
				nowCalendar.setTime(m_historyList.get(i).start_date);
			else
				return;
			Calendar dateCalendar = Calendar.getInstance();
			// A reference calendar built from the local phone's start day; when no record matched
			// the local MAC, the fields keep their earlier values, initially 0.
			dateCalendar.set(m_todayYear, m_todayMonth, m_todayDay);

			m_totalUsage += m_historyList.get(i).data_used;			//Add total used

			//*********** ADD THE REFRESHED DATA TO MONTHLY USED
			if (nowCalendar.get(Calendar.YEAR) == dateCalendar
					.get(Calendar.YEAR)
					&& nowCalendar.get(Calendar.MONTH) == dateCalendar
							.get(Calendar.MONTH))
			{
				m_monthUsage += m_historyList.get(i).data_used;

				if (nowCalendar.get(Calendar.DATE) == dateCalendar
						.get(Calendar.DATE))
				{
					m_todayUsage += m_historyList.get(i).data_used;
				}
			}
		}

		// Tells receivers to read the new totals through the getters.
		m_context.sendBroadcast(new Intent(
				GlobalVar.Action_Format_Total_Data_Usage));
	}

	
	/**
	 * Picks the first unit, from KB through MB to GB, in which the value is under 1000, with two
	 * decimals in the default locale. At 1000 GB or more, it returns an empty string.
	 */
	private String getDataUsedFormat(String totalBytes)
	{
		Float fTotalBytes = Float.valueOf(totalBytes);
		Float fQuotient = fTotalBytes / 1024;

		if (fQuotient < 1000)
		{
			totalBytes = String.format("%.2fKB", fQuotient);
		}
		else// MB
		{
			fQuotient = (fTotalBytes / 1048576);

			if (fQuotient < 1000)
			{
				totalBytes = String.format("%.2fMB", fQuotient);
			}
			else// GB
			{
				fQuotient = (fTotalBytes / 1073741824f);

				if (fQuotient < 1000)
				{
					totalBytes = String.format("%.2fGB", fQuotient);
				}
				else
				{
					totalBytes = "";
				}
			}
		}

		return totalBytes;
	}

	
	//****** BLOCK OR UNBLOCK A DEVICE ON GATEWAY  
	private void clickBlockDevice(View view, int position, boolean isChecked)
	{
		Log.debug(TAG, "clickBlockDevice enter");

		// A position outside the current records is ignored; this can happen when the list was
		// replaced after the row was bound.
		if (m_historyList.size() <= position)
		{
			Log.debug(TAG, "Return if onlinelist not have data at required index");

			return;
		}

		BlockDeviceManager blockdevice = new BlockDeviceManager();
		// Checking always sends an add request. Unchecking sends a delete only if the record was
		// marked blocked when the lists were last loaded.
		if(isChecked)
		{
			CommonMethods.sendAnalyticsEvent(m_activity, "History", "Add block device", "Add device to block list");
			blockdevice.addBlockDevice(m_context, m_historyList.get(position).mac_addr, false, m_historyList.get(position).wifid);
		}
		else
		{
			CommonMethods.sendAnalyticsEvent(m_activity, "History", "Remove block device", "Remove device from block list");

			if(m_historyList.get(position).block_dev)
			{
				blockdevice.deleteBlockDevice(m_context, m_historyList.get(position).mac_addr, m_historyList.get(position).wifid);
			}
		}
	}

	public void onChangeSortSpin(int position)
	{
		// The choice is stored even while a sort is running; sortList reads this field when it
		// runs, and a new task starts only once none is active.
		m_selectedSorting = position;
		if (m_sortManager == null)
		{
			m_sortManager = new SortListManager(this);
			m_sortManager.execute();
		}
	}

	private void sortList(List<HistoryListInfo> mList)
	{
		Log.debug(TAG,"sortList enter");

		// Sorting is skipped entirely when any record lacks a start date.
		for(int i = 0 ; i < mList.size() ; i++)
		{
			if(mList.get(i).start_date == null)
				return;
		}

		switch (m_selectedSorting)
		{
		case 0:// Latest First
			// Newest first comes from reversing the ascending start-date order; case 2 reverses
			// the data-usage order in the same way. An unknown mode leaves the order unchanged.
			Collections.sort(mList, Collections.reverseOrder(new Comparator<HistoryListInfo>()
			{
				@Override
				public int compare(HistoryListInfo hislistSupport1,
						HistoryListInfo hislistSupport2)
				{

					return (hislistSupport1.start_date)
							.compareTo(hislistSupport2.start_date);
				}
			}));
			break;
		case 1:// Oldest First
			Collections.sort(mList, new Comparator<HistoryListInfo>()
			{
				@Override
				public int compare(HistoryListInfo hislistSupport1, HistoryListInfo hislistSupport2)
				{
					return (hislistSupport1.start_date)
							.compareTo(hislistSupport2.start_date);
				}
			});
			break;
		case 2:// Data usage - most first.
			Collections.sort(mList, Collections.reverseOrder(new Comparator<HistoryListInfo>()
			{
				@Override
				public int compare(HistoryListInfo hislistSupport1,
						HistoryListInfo hislistSupport2)
				{
					return hislistSupport1.data_used
							.compareTo(hislistSupport2.data_used);
				}
			}));
			break;
		case 3:// Data usage - least first.
			Collections.sort(mList, new Comparator<HistoryListInfo>()
			{
				@Override
				public int compare(HistoryListInfo hislistSupport1,
						HistoryListInfo hislistSupport2)
				{
					return hislistSupport1.data_used
							.compareTo(hislistSupport2.data_used);
				}
			});
			break;
		}
	}

	private void updateHistoryDataList(List<HistoryListInfo> nList)
	{
		// Runs on the UI thread. It replaces the header list, the child map and the record list
		// together so that group positions stay aligned.
		if(m_listDataChild.size() != 0)
		{
			m_listDataChild.clear();
			m_listDataChild = new HashMap<String, List<String>>();
		}
		
		if(m_listDataHeader.size() != 0)
		{
			m_listDataHeader.clear();
			m_listDataHeader = new ArrayList<String>();
		}
		
		if(m_historyList.size() != 0)
			m_historyList.clear();

		// The records are copied here before nList is cleared below, so clearing the caller's list
		// does not empty the adapter.
		m_historyList = new ArrayList<HistoryListInfo>(nList);

		for (int i = 0; i < m_historyList.size(); i++)
		{
			String headerName = m_historyList.get(i).name;

			m_listDataHeader.add(headerName);

			List<String> child = new ArrayList<String>();

			// Placeholder child: each device has exactly one child row, which holds the block
			// switch. Devices sharing a name share one map entry.
			child.add("one");
			m_listDataChild.put(m_listDataHeader.get(i), child);
		}

		if (nList != null)
		{
			nList.clear();
		}
		// Totals and the bar maximum are recomputed before the height and the redraw, so new rows
		// are drawn against the new maximum.
		refreshDataUsage();

		setViewHeight(m_historyList.size());
		notifyDataSetChanged();
	}
	
	private void setViewHeight(int listCount)
	{

		ViewGroup.LayoutParams param = m_expListView.getLayoutParams();
		// Height = devices × 120dp + expanded groups × 50dp; for example, 3 devices with 1
		// expanded gives 410dp in pixels.
		param.height =  (listCount * CommonMethods.dip2px(m_context, LIST_HEAD_DATA_SET_HEIGHT)) +
						(CommonMethods.dip2px(m_context, LIST_CHILD_DATA_SET_HEIGHT) * m_countExpand);

		// Below 10px, for example with no devices, a fixed 200px height is used instead.
		if (param.height < 10){
	    	param.height = 200;
		}
	    m_expListView.setLayoutParams(param);
	    m_expListView.requestLayout();
	}

	//******************************** ASYNC METHODS DECLARATION **********************************
	private class DataListManager extends AsyncTask<Void, Integer, Void>
	{
		boolean bSuccess = false;
		List<HistoryListInfo> temp_historyList = null;
		HistoryDevExpandAdapter adapter = null;
		List<Map<String, Object>> currentMap = null;
		List<Map<String, Object>> historyMap = null;
		List<Map<String, Object>> blockMap = null;

		/**
		 * The input lists are copied, so later changes to the caller's lists do not affect the
		 * parse; the maps inside them are shared.
		 */
		DataListManager(HistoryDevExpandAdapter adapter, List<Map<String, Object>> onlineDevList, List<Map<String, Object>> historyList, List<Map<String, Object>> blockList)
		{
			temp_historyList = new ArrayList<HistoryListInfo>();
			this.adapter = adapter;
			currentMap = new ArrayList<Map<String, Object>>(onlineDevList);
			historyMap = new ArrayList<Map<String, Object>>(historyList);
			blockMap = new ArrayList<Map<String, Object>>(blockList);
		}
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
				parseAllList(temp_historyList, currentMap, historyMap, blockMap);
			}
			catch(ParseException e)
			{
				Log.debug(TAG,"ParseAllList failed, ParseException");
			}
			// Sorting uses the current m_selectedSorting; a single record needs no sort.
			if(temp_historyList.size() > 1)
				sortList(temp_historyList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Installs the parsed records before clearing the copied inputs.
			updateHistoryDataList(temp_historyList);

			if(currentMap != null)
				currentMap.clear();
			if(historyMap != null)
				historyMap.clear();
			if(blockMap != null)
				blockMap.clear();

			m_dataManager.cancel(true);
			// Clearing the field lets the next refreshHistory call start a new load.
			m_dataManager = null;
		}
	}

	/**
	 * Re-sorts a snapshot of the current records while the wait dialog is shown.
	 */
	private class SortListManager extends AsyncTask<Void, Integer, Void>
	{
		boolean bSuccess = false;
		List<HistoryListInfo> temp_historyList = null;
		HistoryDevExpandAdapter adapter = null;

		SortListManager(HistoryDevExpandAdapter adapter)
		{
			this.adapter = adapter;
			temp_historyList = new ArrayList<HistoryListInfo>(m_historyList);
		}
		@Override
		protected void onPreExecute()
		{
			customWaitDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			sortList(temp_historyList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Group i takes the expanded state of the record that will occupy position i after the
			// update, so expansion follows the device rather than the position.
			for(int i= 0 ; i< temp_historyList.size(); i++)
			{
				if(temp_historyList.get(i).bExpanded)
				{
					m_expListView.expandGroup(i);
				}
				else
				{
					m_expListView.collapseGroup(i);
				}
			}
			updateHistoryDataList(temp_historyList);
			m_sortManager.cancel(true);
			// Clearing the field lets the next sort choice start a new task.
			m_sortManager = null;
			customWaitDialog.close();
		}
	}

	public void blockDeviceFinish()
	{
		customWaitDialog.close();
	}

	public void blockDeviceStart()
	{
		customWaitDialog.show();
	}

	public boolean isBlockDeviceClicked()
	{
		// Returns whether the switch was clicked since the last call, and clears the flag so each
		// click is reported once.
		boolean temp;
		temp = m_block_clicked;
		m_block_clicked = false;
		return temp;
	}
}
