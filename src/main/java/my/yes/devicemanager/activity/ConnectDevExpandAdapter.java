/*
 * Turns a list of connected devices and free LAN ports into an expandable list. Each group row
 * shows one device, and its single child row holds a block switch. The constructor calls
 * refreshOnlineList, which starts a DataListManager background task to parse the device maps, mark
 * blocked devices, put the local phone first and append unused LAN ports. On the UI thread the
 * parsed rows replace m_onlineList, m_listDataHeader and m_listDataChild, the list view height is
 * recomputed, and a broadcast asks the activity to redraw. Touching a child switch sends an add or
 * delete request through BlockDeviceManager.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.LoaclMacManager;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * The expand and collapse callbacks cast the list view's layout params to
 * LinearLayout.LayoutParams, so the list view must sit inside a LinearLayout or those callbacks
 * throw ClassCastException.
 */
public class ConnectDevExpandAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener{
	
	private static final String TAG = "ConnectDevExpandAdapter";
	private Context m_context;
	private Activity m_activity;
	/**
	 * Set by parseAllList to the sizes of the connected-device and block lists it was given.
	 */
	private int m_currentConnectedCount = 0;
	private int m_blockDeviceCount = 0;
	ExpandableListView m_expListView;
	private ScrollView m_scrollview = null;
	/**
	 * Count of groups currently expanded, kept by the group click listener; setViewHeight adds one
	 * child-row height for each.
	 */
	private int       m_countExpand = 0;
	/**
	 * Row heights in dp; setViewHeight converts them to pixels with CommonMethods.dip2px.
	 */
	final int        LIST_HEAD_DATA_SET_HEIGHT = 65;	
	final int        LIST_CHILD_DATA_SET_HEIGHT = 50;
	
	/**
	 * Kept in step with m_onlineList: header i is the name of row i. m_listDataChild is keyed by
	 * that name, so two rows with the same name share one child entry.
	 */
	private List<String> 						m_listDataHeader;
	private HashMap<String, List<String>> 		m_listDataChild;
	List<OnlineListInfo> m_onlineList;
	/**
	 * True until the first setViewHeight call, which scrolls the list to the top once and then
	 * clears it.
	 */
	boolean      m_firstTime = true;
	private List<Map<String, Object>> items;
	
	private DataListManager m_dataManager = null;
	private CustomWaitDialog m_waitDialog = null;
	
    /**
     * Set when a block switch is clicked; isBlockDeviceClicked reads it and resets it.
     */
    private boolean m_block_clicked = false; 
	/**
	 * Set on any touch of a switch so onCheckedChanged acts only on user changes, not on the
	 * setChecked calls made while binding rows; cleared after one change is handled.
	 */
	boolean m_toggle_touch = false; // Toggle touch event from User.
	boolean m_bIgnoreMultiBlockDevice = false;
	
	/**
	 * One row of the list. LAN port rows fill only name, iLANportId and bLANport, so their other
	 * fields keep defaults (block_dev and mydevice false, wifiid 1, conn_duration null).
	 */
	private class OnlineListInfo {
		public String mac_addr;
		public String name;
		public String conn_duration;
		public String data_used;
		public int    conn_state;
		public String conn_type;
		public String ip_addr;
		public int    filter_flag;
		public boolean block_dev;
		public Date   start_date;
		public boolean mydevice;
		public int     wifiid = 1;
		public int    iLANportId;
		public boolean bLANport;
	}
	
	/**
	 * The context is cast to Activity, so it must be one. The list stays empty until the
	 * background parse started by refreshOnlineList finishes.
	 */
	public ConnectDevExpandAdapter(Context context, ExpandableListView expListView, ScrollView scrollview, List<Map<String, Object>> currentList, List<DeviceManager.LANInfo> list,List<Map<String, Object>> blockList) throws ParseException 
	{
		Log.debug(TAG, "Constructor enter" );
		this.m_context = context;
		m_activity = (Activity)context;
		this.m_expListView = expListView;
		this.m_scrollview = scrollview;
		
		m_listDataHeader = new ArrayList<String>();
		m_listDataChild = new HashMap<String, List<String>>();
		m_onlineList = new ArrayList<OnlineListInfo>();
		
		m_expListView.setDivider(null);
		m_expListView.setDividerHeight(0);
		 
		m_waitDialog = new CustomWaitDialog(m_context);

		setClickListner();
		
		try {
			refreshOnlineList(currentList, list, blockList);
			
		} catch (ParseException e) {
			Log.debug(TAG, "RefreshOnlineList failed, ParseException" );
		}
	}
	
	public void refreshOnlineList(List<Map<String, Object>> currentList, List<DeviceManager.LANInfo> list, List<Map<String, Object>> blockList) throws ParseException 
	{
		// Only one load runs at a time. A refresh asked for while a task is pending is dropped,
		// not queued. onPostExecute nulls m_dataManager, which allows the next refresh.
		if (m_dataManager == null)
		{
			Log.debug(TAG, "refreshOnlineList, dataManager null" );
			m_dataManager = new DataListManager(this, currentList, list, blockList);		
			m_dataManager.execute();
		}
		else
		{
			Log.debug(TAG, "refreshOnlineList, dataManager not null" );
		}
	}
	
	private void setClickListner(){
		
		Log.debug(TAG, "setClickListner enter" );
		//setOnGroupClickListener: Sets the listener that will be called when a group is clicked.
		m_expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        	
            // Runs before the list toggles the group, so isGroupExpanded still shows the old
            // state: an expanded group is about to collapse, and m_countExpand goes down.
            // Returning false lets ExpandableListView do the expand or collapse itself.
            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, long id) {
            	
            	ImageView imgTogle = (ImageView) v.findViewById(R.id.img_online_arrow_up_down);
            	  if (parent.isGroupExpanded(groupPosition)) {
                      m_countExpand--;
            		imgTogle.setImageResource(R.drawable.caret_collapse);
                  } else {
                      m_countExpand++;
                 	 imgTogle.setImageResource(R.drawable.caret_expand);
                  }
            	  
            	  setViewHeight(m_onlineList.size());
                
                return false;
            }
        });
		
		
	}
	
	/**
	 * Pixel height is rows times the group height plus expanded groups times the child height.
	 * With 3 rows, 1 expanded and a density of 2, that is 3*130 + 1*100 = 490. A result under 10,
	 * as for an empty list, becomes 200.
	 */
	private void setViewHeight(int listCount) {
    	ViewGroup.LayoutParams params = m_expListView.getLayoutParams();
    	
    	int height = listCount*CommonMethods.dip2px(m_context, LIST_HEAD_DATA_SET_HEIGHT)
    			 + CommonMethods.dip2px(m_context, LIST_CHILD_DATA_SET_HEIGHT)*m_countExpand;
    

		params.height = ((height<10) ? 200 : height);
		
    	m_expListView.setLayoutParams(params);
    	m_expListView.requestLayout();
    	
    	if (m_firstTime)
    		m_expListView.setSelectionAfterHeaderView();
    	
    	m_firstTime = false;
    	
    }
	
	@Override	
 public void onGroupExpand(int groupPosition) {
		
		// Sets the height to twice the current measured height, so every expand doubles it again;
		// onGroupCollapse returns it to WRAP_CONTENT.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) m_expListView.getLayoutParams();
		int listHeight = m_expListView.getHeight();
		param.height=listHeight*2;
		m_expListView.setLayoutParams(param);
		m_expListView.refreshDrawableState();
		m_scrollview.refreshDrawableState();
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) m_expListView.getLayoutParams();
		param.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		m_expListView.setLayoutParams(param);
		m_expListView.refreshDrawableState();
		m_scrollview.refreshDrawableState();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the child list by the group's header name. Each such list holds one placeholder
        // entry.
        return this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition)).get(childPosititon);
    }

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		//Gets the ID for the given child within the given group. 
		//This ID must be unique across all children within the group. 
		//Hence your own implementation should use the combination of the groupId and childId to generate an ID
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		System.out.println("getChildView grp:"+groupPosition+"childPo"+childPosition);
		
		if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.connect_devlist_item, null);
        }
		TextView blockDeviceLabel = (TextView) convertView.findViewById(R.id.lbl_online_blockDevice);
		SwitchCompat blockSwitch = (SwitchCompat) convertView.findViewById(R.id.toggle_onlinelist_block_dev);
		// On first bind, the label's own text colours are saved in its tag, so a recycled view
		// that was greyed out can get them back later.
		if (blockDeviceLabel.getTag() == null)
			blockDeviceLabel.setTag(blockDeviceLabel.getTextColors());
		
		
		// The old listener is removed before setChecked, so binding a recycled row cannot fire a
		// listener that holds another row's groupPosition.
		blockSwitch.setOnCheckedChangeListener(null);
		if(m_onlineList.get(groupPosition).block_dev)
			blockSwitch.setChecked(true);
		else
			blockSwitch.setChecked(false);
			
		// The switch is enabled when the row is not the local phone or is already blocked, the
		// block feature is supported, and the row is not a LAN port. For example, an unblocked
		// local phone row gets a grey, disabled switch.
		if ((!m_onlineList.get(groupPosition).mydevice || m_onlineList.get(groupPosition).block_dev)
				&& 	CommonMethods.isBlockDeviceSupport() &&	
					m_onlineList.get(groupPosition).bLANport == false)
		{
			blockDeviceLabel.setTextColor((ColorStateList) blockDeviceLabel.getTag());
			blockSwitch.setClickable(true);
			blockSwitch.setEnabled(true);
			
	        blockSwitch.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					m_block_clicked = true;
					((SwitchCompat) v).isChecked();

				}
	        });
	        
	        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
					Log.debug(TAG, "onCheckedChanged block device");

					// Skips programmatic changes: only a change that follows a touch calls
					// clickBlockDevice.
					if (m_toggle_touch) {
						Log.debug(TAG, "onCheckedChanged m_toggle_touch true");

						clickBlockDevice(buttonView,groupPosition,isChecked);
						m_toggle_touch = false;
					} 
				}
	        });
	        
	        blockSwitch.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					m_toggle_touch = true;				
					
					// Returning false lets the touch go on to the switch, so it still toggles.
					return false;
				}
			});
		}
		else
		{
			blockDeviceLabel.setTextColor(m_context.getResources().getColor(R.color.app_light_grey_color));
			blockSwitch.setClickable(false);
			blockSwitch.setEnabled(false);
		}

		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One for every group built by updateOnlineDataList.
		return this.m_listDataChild.get(this.m_listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.m_listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.m_listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		//Gets the ID for the group at the given position. 
		//This group ID must be unique across groups. 
		//The combined ID (see getCombinedGroupId(long)) must be unique across ALL items 
		//(groups and all children)
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		String headerTitle = (String) getGroup(groupPosition);
    	
    	if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.connect_devlist_group, null);
        }
    	ImageView imgLeft=(ImageView)convertView.findViewById(R.id.placeIcon);
	   	imgLeft.setImageResource(R.drawable.device);
    	
    	TextView lblListHeader = (TextView) convertView.findViewById(R.id.lbl_online_listHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        
	    lblListHeader.setText(headerTitle);
	  
	    
	    CommonMethods.IsHuayuDevice();
	    TextView lblleft=(TextView) convertView.findViewById(R.id.txt_left);
    	// conn_duration is null for LAN ports and for devices without conn_time;
    	// TextView.setText(null) shows an empty label.
    	lblleft.setText(m_onlineList.get(groupPosition).conn_duration);
    	TextView lblright=(TextView) convertView.findViewById(R.id.txt_right);	
    	lblright.setVisibility(View.GONE); // we have disabled the data Usage label
    	// On that device type, a LAN port row shows the link text and the LAN icon instead of a
    	// duration.
    	if (CommonMethods.IsInfomarkZoom() && m_onlineList.get(groupPosition).bLANport == true)
    	{
            lblleft.setText(R.string.device_link_connect);
        	lblright.setText("");
        	imgLeft.setImageResource(R.drawable.lan_port_blank);
    	} 	
	    ImageView imgTogle = (ImageView) convertView.findViewById(R.id.img_online_arrow_up_down);
    	
        // The arrow is set from the live expansion state because a recycled view may still show
        // another group's arrow.
        if(m_expListView.isGroupExpanded(groupPosition)){
        	imgTogle.setImageResource(R.drawable.caret_collapse);
        }
        else
        	imgTogle.setImageResource(R.drawable.caret_expand);
    	
    	return convertView;
	}

	@Override
	public boolean hasStableIds() {
		//Whether the child and group IDs are stable across changes to the underlying data.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Checking a switch always sends an add. Unchecking sends a delete only if the row was marked
	 * blocked at the last parse. block_dev itself is not changed here; it stays as it is until the
	 * next refresh.
	 */
	private void clickBlockDevice(View v,int groupPosition, boolean isChecked)
	{
		Log.debug(TAG, "clickBlockDevice enter" );
		
		// The position was captured when the row was bound, so it may be past the end if the list
		// has shrunk since.
		if (m_onlineList.size() <= groupPosition)
		{
			Log.debug(TAG, "Return if onlinelist not have data at required index" );
			return;
		}
		
		
		BlockDeviceManager blockmgr = new BlockDeviceManager();
		if(isChecked)
		{	
			CommonMethods.sendAnalyticsEvent(m_activity,"Home","Add block device", "Add device to block list");
			Log.debug(TAG, "send to Add Block Device" );
			blockmgr.addBlockDevice(this.m_context,m_onlineList.get(groupPosition).mac_addr, false, m_onlineList.get(groupPosition).wifiid);
		}else{	
			CommonMethods.sendAnalyticsEvent(m_activity,"Home","Remove block device", "Remove device from block list");
			if (m_onlineList.get(groupPosition).block_dev == true)
				blockmgr.deleteBlockDevice(this.m_context, m_onlineList.get(groupPosition).mac_addr,m_onlineList.get(groupPosition).wifiid);
		}
		
	}
	
	/**
	 * The constructor copies the outer lists, so the caller's lists can change while parsing runs;
	 * the maps inside are shared.
	 */
	private class DataListManager extends AsyncTask<Void, Integer, Void>
	{
		boolean bSuccess = false;
		List<OnlineListInfo> temp_onlineList = null;
		
		ConnectDevExpandAdapter adapter = null;
		
		
		List<Map<String, Object>> currentMap = null;
		List<Map<String, Object>> blockMap = null;
		List<DeviceManager.LANInfo> list = null;
		
		DataListManager(ConnectDevExpandAdapter adapter, List<Map<String, Object>> currentList, List<DeviceManager.LANInfo> list, List<Map<String, Object>> blockList)
		{
			temp_onlineList = new ArrayList<OnlineListInfo>();
			this.adapter = adapter;
			currentMap = new ArrayList<Map<String,Object>>(currentList);
			blockMap = new ArrayList<Map<String,Object>>(blockList);
			this.list = new ArrayList<DeviceManager.LANInfo>(list);
			
		}
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
		
		@Override
		protected Void doInBackground(Void ... args) 
		{
			// Any exception is logged and the rows parsed so far are still published. A bad field
			// in one device stops the loop there, and the LAN ports are then not appended.
			try 
			{
				parseAllList(temp_onlineList, currentMap, blockMap);	
				parseLanPortList(temp_onlineList, list);
			} 
			catch (Exception e) 
			{
				Log.debug(TAG, "ParseAllList Failed, ParseException" );
			}
			
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{	
			try 
			{		
				Log.debug(TAG, "DataListManager temp_onlineList size:" + temp_onlineList.size());
				updateOnlineDataList(temp_onlineList);
				
				if (currentMap != null)
				{
					currentMap.clear();
				}
				
				if(blockMap != null)
				{
					blockMap.clear();
				}			
				
				// Cancelling the finished task has no further effect; nulling the field is what
				// lets refreshOnlineList start a new load.
				m_dataManager.cancel(true);
				m_dataManager =  null;
				
				//Update Activity UI
				// Sent only after the adapter data and list height are updated.
				m_context.sendBroadcast(new Intent(GlobalVar.Action_Update_Connected_Device_List_UI));
		
			} catch (Exception e) 
			{
				// Also reset on failure so later refreshes are not blocked.
				Log.debug(TAG, "Exception Datamanager onPostExecute");
				m_dataManager.cancel(true);	
				m_dataManager =  null;
			}
		}
	}
	
	/**
	 * Runs on the background thread. conn_state, filter_flag and wifi_id must be numeric strings,
	 * or Integer.valueOf throws, ending the parse.
	 */
	private void parseAllList( List<OnlineListInfo> tempList, List<Map<String, Object>> currentMap, List<Map<String, Object>> blockMap) throws ParseException
	{	
		Log.debug(TAG, "parseAllList online and blocklist" );		
		m_currentConnectedCount = currentMap.size();
		m_blockDeviceCount = blockMap.size();
		for(Map<String, Object> onlineInfo : currentMap){
			OnlineListInfo device = new OnlineListInfo();
			device.mac_addr = (String)onlineInfo.get("mac_addr");
			
			 // The local MAC is fetched for each row and compared ignoring case; a match renames
			 // the row to the phone label.
			 String localmac = new LoaclMacManager(m_context).getLocalMac();
			 if(device.mac_addr != null && device.mac_addr.equalsIgnoreCase(localmac)){
				device.name = m_context.getString(R.string.my_phone);
				device.mydevice = true;
			}else{
				device.name = (String)onlineInfo.get("name");
			}
			
			device.conn_state = Integer.valueOf((String)onlineInfo.get("conn_state"));
			
			device.conn_type = (String)onlineInfo.get("conn_type");
			device.ip_addr = (String)onlineInfo.get("ip_addr");
			device.filter_flag = Integer.valueOf((String)onlineInfo.get("filter_flag"));
			device.block_dev = false;
			device.wifiid =  Integer.valueOf((String)onlineInfo.get("wifi_id"));
			String duration = (String)onlineInfo.get("conn_time");
			if (!(duration == null || duration.isEmpty()))
				device.conn_duration = getSecondsToTimeFormat(Long.valueOf(duration));
			
			device.data_used = getDataUsedFormat((String)onlineInfo.get("day_flow"));
			
			try {
				// If start_time does not parse, start_date stays null and the row is still added.
				device.start_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String)onlineInfo.get("start_time"));
			} catch (ParseException e1) {
				Log.debug(TAG, "ParseAllList simple date format failed, ParseException" );
			}
			
			
			// A device counts as blocked if its MAC equals any value in any block-list map,
			// whatever key holds it.
			for(Map<String, Object> blockInfo : blockMap){
				if(blockInfo.containsValue((String)onlineInfo.get("mac_addr"))){
					device.block_dev = true;
					break;
				}
			}
			
			// The local device goes to index 0 so it is the first row, and its MAC is saved under
			// "mac".
			if(device.mydevice){
				tempList.add(0, device);
				SharedPreferencesTool.writeStrConfig("mac", device.mac_addr, m_context);
			}
			else
				tempList.add(device);
			Log.debug(TAG, "ParseAllList count:" + tempList.size());

			
				
		}
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour, 125 % 60... that is 2 minutes, and 5 seconds, so
	 * "01:02:05". Hours are not capped: 90000 gives "25:00:00".
	 */
	private String getSecondsToTimeFormat( Long seconds )
	{
		return String.format("%02d:%02d:%02d", seconds / 3600L, seconds % 3600L / 60L, seconds % 60L);
	}
	
	/**
	 * Picks the first unit under 1000. For 1536000 bytes, 1500 KB is too big, so it gives
	 * 1536000/1048576 = "1.46MB". 1000 GB or more returns "". The format uses the default locale's
	 * decimal separator.
	 */
	private String getDataUsedFormat(String dataUsedStr) {
		Float dataUsedFloat = Float.valueOf(dataUsedStr);
		final Float mb_1 = 1024.0f * 1024.0f;
		final Float gb_1 = mb_1 * 1024.0f;
		final Float kb_1 = 1024.0f;
		Float temp = dataUsedFloat / kb_1;
		if ( temp < 1000.0f ) {
			return String.format("%.2fKB", temp);
		}
	
		temp = dataUsedFloat / mb_1;
		if ( temp < 1000.0f ) {
			return String.format("%.2fMB", temp);
		}
		
		temp = dataUsedFloat / gb_1;
		if ( temp < 1000.0f ) {
			return String.format("%.2fGB", temp);
		}
		
		return "";
		
	}
	
	/**
	 * Only ports with used == 0 are added, after all the devices, as LAN port rows.
	 */
	private void parseLanPortList( List<OnlineListInfo> tempList, List<DeviceManager.LANInfo> list)
	{	
		
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++)
		{
			OnlineListInfo lanport = new OnlineListInfo();
			if (list.get(i).used == 0)
			{
				
				String dev_identifier = list.get(i).dev_identifier;
				int id = list.get(i).id;
				
				lanport.name = dev_identifier;
				lanport.iLANportId = id;
				lanport.bLANport = true;
				tempList.add(lanport); 
			}
			
		}
		
	}
	
	/**
	 * Rebuilds the headers and the child map from the new rows in the same order, then resizes the
	 * view before notifyDataSetChanged redraws it.
	 */
	private void updateOnlineDataList(List<OnlineListInfo> tempList)
	{
		if (m_listDataChild.size() != 0)
		{
			m_listDataChild.clear();
			m_listDataChild = new HashMap<String, List<String>>();
		}
		if (m_listDataHeader.size() != 0)
		{
			m_listDataHeader.clear();
			m_listDataHeader = new ArrayList<String>();
		}
		if (m_onlineList.size() != 0)
			m_onlineList.clear();
		
		// Copied so later changes to tempList do not touch the adapter's rows.
		m_onlineList = new ArrayList<ConnectDevExpandAdapter.OnlineListInfo>(tempList);
		
		Log.debug(TAG, "updateOnlineDataList m_onlineList size:" + tempList.size() );		
		
		for(int i = 0; i < m_onlineList.size(); i++){
			String deviceName = m_onlineList.get(i).name;
			m_listDataHeader.add(deviceName);
		}
		
		// Each group gets a single child row holding the block switch.
		for (int i = 0; i < m_onlineList.size(); i++)
		{
			List<String> device = new ArrayList<String>();
			device.add("one");
			m_listDataChild.put(m_listDataHeader.get(i),device);
		}
		
		setViewHeight(m_onlineList.size());
		notifyDataSetChanged();
	}
	
	/**
	 * Closes the shared wait dialog that blockDeviceStart shows.
	 */
	public void blockDeviceFinish()
	{
		m_waitDialog.close();
	}
	
	public void blockDeviceStart()
	{
		m_waitDialog.show();
	}
	
	/**
	 * Read-and-clear: after a click, returns true once and then false until the next click.
	 */
	public boolean isBlockDeviceClicked()
	{
		boolean blockClicked = m_block_clicked;
		m_block_clicked = false;
		return blockClicked;
	}
}
