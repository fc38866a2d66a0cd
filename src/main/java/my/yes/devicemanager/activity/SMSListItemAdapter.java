package my.yes.devicemanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import my.yes.devicemanager.R;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.middleControl.SmsManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Hojy_Intent;
import my.yes.devicemanager.util.Log;

/**
 * Show the SMS list and handle all row actions
 *
 */

public class SMSListItemAdapter extends ArrayAdapter<String> {
    /**
     * Log tag shared by every message from this adapter.
     */
    private static String TAG = "SMSListItemAdapter";

    Context m_context = null;
    private final LayoutInflater mInflater;
    private final ViewBinderHelper binderHelper;
    
    /**
     * Parallel to the adapter's items: entry i holds the details for row i, so getView, the click
     * handlers and SetSMSRequest all index it by row position.
     */
    private List<DeviceManager.SMSInfo> m_SMSInfoList = new ArrayList<>();
    private SmsManager m_smsManager = null;
    private ListView m_listview = null;
    private SMSListActivity m_smsActivity = null;
    /**
     * Holds row positions, not message ids; SetSMSRequest turns each position into an id through
     * m_SMSInfoList when it is created.
     */
    private List<Integer> m_selected_messages_list = null;
    private CustomWaitDialog m_waitDialog = null;

    // Status to check if it is adding message to selection list
    boolean m_multi_msg_selection_enabled = false;  
    
    // return the swipe layout opened
    SwipeRevealLayout m_open_swipeLayout = null;    
    // status to check whether swipe layout is swiping process or not
    Boolean m_swaping_in_progress = false;
    // Store row's position during swiping
    int m_slide_row_position = 0;
    
    /**
     * Request types passed to SetSMSRequest to choose between mark-read and delete.
     */
    static int MSG_MARK_READ = 1;
    static int MSG_DELETE = 2;
            	    

    /**
     * Constructor
     * 
     * @param activity
     * @param listView
     * @param smsManager
     * @param waitDialog
     * @param objects
     */
    public SMSListItemAdapter(SMSListActivity activity, ListView listView, SmsManager smsManager, CustomWaitDialog waitDialog, List<String> objects) {
        super(activity, R.layout.sms_row_list);
        m_context = activity;
        m_smsActivity = activity;
        m_smsManager = smsManager;
        m_waitDialog = waitDialog;
        Log.debug(TAG,"setupActionBar");

        mInflater = LayoutInflater.from(m_context);
        binderHelper = new ViewBinderHelper();
        m_selected_messages_list = new ArrayList<Integer>();
        // The helper may leave several rows open; the touch and slide listeners below close the
        // previously open row instead.
        binderHelper.setOpenOnlyOne(false);

        m_listview = listView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sms_row_list, parent, false);
            holder = new ViewHolder();

            holder.img_read = (ImageView) convertView.findViewById(R.id.img_read);
            holder.frame_msg_row = (FrameLayout) convertView.findViewById(R.id.frame_message_row);
            holder.msg_body = (TextView) convertView.findViewById(R.id.msg_body);
            holder.msg_date = (TextView) convertView.findViewById(R.id.msg_date);
            holder.deleteView = convertView.findViewById(R.id.delete_layout);
            holder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(R.id.swipe_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String item = getItem(position);
        if (item != null) {
            //bind view using swipelayout
            binderHelper.bind(holder.swipeLayout, item);

            holder.msg_body.setText(item);
            holder.msg_date.setText(getDateToShow(position));

            // check whether the swipe layout is opened or closed, if opened, then close it
            if(holder.swipeLayout.isOpened()) {
                holder.swipeLayout.close(true);
            }

            // In selection mode a selected row shows the selection mark. Otherwise a read value of
            // 1 shows the unread icon; any other value hides it.
            if (m_multi_msg_selection_enabled && m_selected_messages_list.contains(position)) {
                holder.img_read.setImageResource(R.drawable.msg_selection);
                holder.img_read.setVisibility(View.VISIBLE);
            } else {
                if (m_SMSInfoList.get(position).read == 1) {
                    holder.img_read.setImageResource(R.drawable.msg_unread);
                    holder.img_read.setVisibility(View.VISIBLE);
                } else {
                    holder.img_read.setVisibility(View.INVISIBLE);
                }
            }

            // swipe delete 
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.debug(TAG,"Press Delete button");
                    // Makes this row the only selected one before asking for confirmation, so only
                    // it is deleted.
                    swapDeleteSMSClicked(position);
                    holder.swipeLayout.close(true);
                }
            });

        }

        // On Cell click
        // Open single message screen
        // If multi-selection, selection number
        //      On multi-selection
        //          if message item is not selected, select it
        //          else if message item is already selected, unselect it
        //      On Swipe
        //          if swipe already opened, close the opened swipe
        holder.frame_msg_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug(TAG, "onItemClick Pos:" + position);
                // Order matters: an open swipe is closed first. Otherwise, in normal mode the
                // message opens, and in selection mode the row toggles in or out of the selection.
                if (holder.swipeLayout.isOpened()) {
                    holder.swipeLayout.close(true);
                } else if (!m_multi_msg_selection_enabled || m_selected_messages_list.contains(position)) {
                    if (m_multi_msg_selection_enabled && m_selected_messages_list.contains(position)) {
                        removePosition(position);
                        if (m_SMSInfoList.get(position).read == 1) {
                            holder.img_read.setImageResource(R.drawable.msg_unread);
                            holder.img_read.setVisibility(View.VISIBLE);
                        } else {
                            holder.img_read.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        m_swaping_in_progress = false;
                        openSingleMessageView(position);
                    }
                } else {
                    addToSelectedMessageList(position);         // add the item into list since multi-selection enabled

                    Log.debug(TAG, "Long onItemClick Pos:" + position);
                    holder.img_read.setImageResource(R.drawable.msg_selection);
                    holder.img_read.setVisibility(View.VISIBLE);
                }
            }
        });

        // On long click of single row, set selected message visible and add the position into List
        holder.frame_msg_row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press is ignored while a row is being dragged or one is open, so swiping
                // and multi-selection never run together.
                if (!m_swaping_in_progress && m_open_swipeLayout == null) {
                    m_multi_msg_selection_enabled = true;
                    m_smsActivity.showHideSelectedMessageToobar(true);

                    if (!m_selected_messages_list.contains(position)) {
                        addToSelectedMessageList(position);         // add the item into list
                    }

                    Log.debug(TAG, "Long onItemClick Pos:" + position);
                    holder.img_read.setImageResource(R.drawable.msg_selection);
                    holder.img_read.setVisibility(View.VISIBLE);
                } else {
                    Log.debug(TAG, "Long return Pos:" + position);
                }

                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        // On Touch of row, enable touch events
        holder.frame_msg_row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    m_swaping_in_progress = false;
                }

                synchronized (this) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // Touching a different row closes the row that is open.
                        if (m_open_swipeLayout != null) {
                            if (m_slide_row_position != position) {
                                // new row touched which is other than opened swipe layout before
                                closeSwipe();
                            }
                        }
                    }
                    // Returning false lets click, long-click and the swipe layout still receive
                    // the event.
                    return false;
                }
            }
        });

        // swipe layout swap listener to get opened/ closed layout or to get swiping process
        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout swipeRevealLayout) {
                Log.debug(TAG, "Close..." + position);
                m_open_swipeLayout = null;          // update current row as closed
                m_swaping_in_progress = false;
            }

            @Override
            public void onOpened(SwipeRevealLayout swipeRevealLayout) {
                // A swipe that opens during selection mode is undone at once.
                if(m_multi_msg_selection_enabled) {
                    holder.swipeLayout.close(true);
                } else {
                    Log.debug(TAG, "opened..." + position);
                    m_open_swipeLayout = holder.swipeLayout;    // update current row as opened
                    m_swaping_in_progress = false;
                    m_slide_row_position = position;
                }
            }

            /**
             * slide
             * @param swipeRevealLayout
             * @param slideOffset   when totally opened slideOffset equals to 1, otherwise less than 1.
             */
            @Override
            public void onSlide(SwipeRevealLayout swipeRevealLayout, float slideOffset) {
                // Dragging another row while one is open closes the open one. Otherwise the drag
                // flag is set, which blocks long press and non-forced list reloads.
                if (m_open_swipeLayout != null) {
                    // a layout opened already

                    if (m_slide_row_position != position) {
                        Log.debug(TAG,"slide and remove swipe" + position);
                        closeSwipe();
                    } else {
                        // dragging this row
                        m_swaping_in_progress = true;
                    }
                } else {
                    // dragging this row
                    m_swaping_in_progress = true;
                }
            }
        });

        return convertView;             // end of getView
    }

    /**
     * Requires m_open_swipeLayout to be non-null; both callers check this first.
     */
    private void closeSwipe() {
        m_open_swipeLayout.close(true);
        m_open_swipeLayout = null;      // update current row as closed
        m_swaping_in_progress = false;
    }

    /**
     * Remove the position from the multi-selection list
     *  if it is the last remove of multi-selection list, refresh the listview again
     *
     * @param position
     */
    private void removePosition(int position) {
        // Searches by value because List.remove(int) removes by index. Only the first match is
        // removed.
        for(int cnt_val = 0; cnt_val < m_selected_messages_list.size(); cnt_val++) {
            if(m_selected_messages_list.get(cnt_val) == position) {
                m_selected_messages_list.remove(cnt_val);
                break;
            }
        }

        // Removing the last selected row leaves selection mode and hides the selection toolbar.
        if(m_selected_messages_list.size() == 0) {
            refreshSMSList();
        }

        m_smsActivity.updateSelectedMessages(m_selected_messages_list.size());
    }


    /**
     *  return date with string format
     * @param position
     * @return
     */
    private String getDateToShow(int position) {
        // Expects "yy/MM/dd,hh:mm:ss" and shows only the date as "<month name> DD, YYYY", with the
        // day zero-padded (5 becomes "05"). Returns "" if parsing or anything else fails.
        String strDate = "";
        try {
            String date = m_SMSInfoList.get(position).date;
            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd,hh:mm:ss");
            Date parsedDate = sdf.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            String fullMonthName = CommonMethods.getMonthName(m_context, cal.get(Calendar.MONTH));
            strDate = String.format("%s %02d, %04d", fullMonthName, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.YEAR));
        } catch (Exception e) {
            Log.debug(TAG, "getDateToShow failed, ParseException");
        }

        return strDate;
    }

    /**
     * Store swaping config
     * @param bundle
     */
    public void saveStates(Bundle bundle) {
        binderHelper.saveStates(bundle);
    }

    /**
     * Restore swaping state
     * @param bundle
     */
    public void restoreStates(Bundle bundle) {
        binderHelper.restoreStates(bundle);
    }

    /**
     * Reload the SMS list from the SMS manager; unless forced, skipped while selecting or swiping
     * @param bMultiSelectionAllowed
     */
    public void updateSMSList(boolean bMultiSelectionAllowed) {
        // When false, the reload is skipped during selection, dragging, or while a row is open.
        // When true, it reloads anyway, and refreshSMSList then ends selection mode.
        if( !bMultiSelectionAllowed) {
            if (m_multi_msg_selection_enabled || m_swaping_in_progress || m_open_swipeLayout != null) {
                return;
            }
        }

        synchronized (this) {
            if(m_SMSInfoList == null) {
                return;
            }
            m_SMSInfoList.clear();
            // Takes a copy of the manager's list, so the rows change only on the next update.
            synchronized (m_smsManager) {
                if (m_smsManager.m_smsInfoList != null) {
                    m_SMSInfoList = new ArrayList<>(m_smsManager.m_smsInfoList);
                }
            }
            int nSize = m_SMSInfoList.size();

            // Rebuilds the adapter items in the same order as m_SMSInfoList to keep both lists
            // parallel.
            clear();
            for (int i = 0; i < nSize; i++) {
                add(m_SMSInfoList.get(i).body);
            }
        }

        refreshSMSList();
    }

    public void clickToolbarMarkRead() {
        m_waitDialog.show(m_context.getResources().getString(R.string.wait_while_read_message));

        // The selection list is kept for the background request; only the mode flag is cleared
        // here.
        new SetSMSRequest(MSG_MARK_READ).execute();
        m_multi_msg_selection_enabled = false;
    }

    public void clickToolbarCancelSelection() {
        refreshSMSList();
    }

    public void addToSelectedMessageList(int _position) {
        m_selected_messages_list.add(_position);
        m_smsActivity.updateSelectedMessages(m_selected_messages_list.size());
    }

    /**
     * Mark the clicked message as read and open it in the single message screen
     */
    public void openSingleMessageView(int position) {
        Log.debug(TAG,"click to show single message");
        // Replaces any selection with this row so the request marks only this message as read. The
        // request runs in the background while the next screen starts.
        m_selected_messages_list.clear();
        m_selected_messages_list.add(position);
        new SetSMSRequest(MSG_MARK_READ).execute();

        // SMSSingleMessage reads this id in onCreate to find the message.
        CommonMethods.setSingleMessageShowID(m_SMSInfoList.get(position).id);
        Hojy_Intent.startIntentForward(m_context, SMSSingleMessage.class, false);
    }

    /**
     * refresh listview
     *  - set all multi-selection related flag variables as default
     *  - notify the updated data into listview
     */
    private void refreshSMSList() {
        // Resets every swipe and selection flag, clears the selection and redraws the rows.
        m_open_swipeLayout = null;
        m_swaping_in_progress = false;
        m_multi_msg_selection_enabled = false;
        m_selected_messages_list.clear();
        m_smsActivity.showHideSelectedMessageToobar(false);
        notifyDataSetChanged();
    }

    public void clickToolbarDeleteSMS() {
        confirmAndDeleteMessage(m_context.getResources().getString(R.string.wait_while_delete_message),
                m_context.getResources().getString(R.string.confirm_delete_messages));
        // The selection list stays filled until the dialog is answered; cancel clears it through
        // refreshSMSList.
        m_multi_msg_selection_enabled = false;
    }

    public void swapDeleteSMSClicked(int position) {
        m_selected_messages_list.clear();
        m_selected_messages_list.add(position);
        confirmAndDeleteMessage(m_context.getResources().getString(R.string.wait_while_delete_message),
                m_context.getResources().getString(R.string.confirm_delete_message));
    }

    /**
     * Confirm the message and do delete message process
     * @param _WaitString
     * @param _confirm_message
     */
    private void confirmAndDeleteMessage(final String _WaitString, final String _confirm_message) {
        Hojy_CustomDialog.Builder builder = new Hojy_CustomDialog.Builder(m_context);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(_confirm_message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refreshSMSList();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null wait text skips the wait dialog.
                if (_WaitString != null) {
                    m_waitDialog.show(_WaitString);
                }

                Log.debug(TAG, "send delete SMS request");
                new SetSMSRequest(MSG_DELETE).execute();
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Call API to delete or mark as read all selected messages, then reload the message list
     *
     */
    private class SetSMSRequest extends AsyncTask<Void, Integer, Void> {
        int m_reqType;
        boolean bResult;
        private final List<Integer> m_smsIds = new ArrayList<Integer>();
        SetSMSRequest(int _type) {
            m_reqType = _type;
            for (int nCnt = 0; nCnt < m_selected_messages_list.size(); nCnt++) {
                int id = m_SMSInfoList.get(m_selected_messages_list.get(nCnt)).id;
                m_smsIds.add(id);
            }
        }

        protected Void doInBackground(Void... params) {
            if (CommonMethods.getDeviceManager() != null) {
                int smsID = 0;
                if (m_smsIds.size() > 0) {
                    for(int nCnt = 0; nCnt < m_smsIds.size(); nCnt++) {
                        if(m_reqType == MSG_DELETE) {
                            smsID = m_smsIds.get(nCnt);
                            bResult = m_smsManager.DeleteMessage(smsID);

                        } else if(m_reqType == MSG_MARK_READ) {
                            smsID = m_smsIds.get(nCnt);
                            bResult = m_smsManager.SetMessageRead(smsID, new Date());
                        }
                    }
                }
            }

            m_smsManager.GetAllMessageList();

            return null;
        }

        protected void onPostExecute(Void result) {

        }
    }

    // ViewHolder is used to make ListView work faster
    // Use binding to avoid multiplication of view
    private class ViewHolder {
        ImageView img_read;
        FrameLayout frame_msg_row;
        TextView msg_body;
        TextView msg_date;
        SwipeRevealLayout swipeLayout;
        View deleteView;
    }
}
