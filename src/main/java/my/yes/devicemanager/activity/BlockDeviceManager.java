/*
 * Shows confirmation dialogs for blocking or unblocking a device by MAC address. After
 * confirmation, it runs the blacklist change and reports the outcome through broadcasts. Each
 * confirm handler starts a worker thread. That thread sends a start broadcast and launches
 * SendEventToBlock, which issues the add or delete request, waits, requests the list again, then
 * broadcasts success or failure with the numeric result. The MainTabActivity blacklist timer is
 * paused while a confirmation dialog is open and resumed when either button is pressed.
 * showBlockMessage maps a failure action and result code to an error dialog.
 */
package my.yes.devicemanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.middleControl.NewBlackListManager;
import my.yes.devicemanager.util.Hojy_CustomDialog;
import my.yes.devicemanager.util.Log;

public class BlockDeviceManager {
    private final static String TAG = "BlockDeviceManager";

    /**
     * When bMyDevice is true, only an information dialog is shown and the timer is never paused.
     * Otherwise the timer is paused and confirmation is asked. Each answer ends in a cancel, fail
     * or start broadcast.
     */
    public void addBlockDevice(final Context context, final String mac, boolean bMyDevice, final int wifiid) {
        Log.debug(TAG, "add Block device enter");
        if (bMyDevice == true) {
            Hojy_CustomDialog.Builder hjAlert_noMyDevice = new Hojy_CustomDialog.Builder(context);
            hjAlert_noMyDevice.setTitle(R.string.title_alert);
            hjAlert_noMyDevice.setMessage(R.string.cannot_block_my_device);
            hjAlert_noMyDevice.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.debug(TAG, "Selected device is myDevice");
                    // The cancel broadcast is sent even though no request was made, so listeners
                    // waiting on the add flow still get a closing signal.
                    context.sendBroadcast(new Intent(GlobalVar.Action_Add_blacklist_cancel));
                    dialog.dismiss();
                }
            });
            hjAlert_noMyDevice.setCancelable(false);
            hjAlert_noMyDevice.create().show();
            return;
        }
        // The timer is paused before the dialog appears. setCancelable(false) below means only the
        // two buttons can close the dialog, and both resume the timer.
        MainTabActivity.pauseBlackListTimer(true);
        Hojy_CustomDialog.Builder hjAlert_block = new Hojy_CustomDialog.Builder(context);
        hjAlert_block.setTitle(R.string.title_alert);
        hjAlert_block.setMessage(R.string.block_confirm);
        hjAlert_block.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainTabActivity.pauseBlackListTimer(false);
                context.sendBroadcast(new Intent(GlobalVar.Action_Add_blacklist_cancel));
                Log.debug(TAG, "Cancel block device");
            }
        });

        hjAlert_block.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Work moves to a new thread so the dialog is dismissed right away. The timer is
                // resumed there before the null check, so it restarts even when the request is
                // refused.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            MainTabActivity.pauseBlackListTimer(false);
                            // A null MAC fails with an empty "Error" extra, unlike the numeric
                            // codes that SendEventToBlock sends.
                            if (mac == null) {
                                Log.debug(TAG, "block device failed");
                                context.sendBroadcast(new Intent(GlobalVar.Action_Current_Add_Blacklist_Fail).putExtra("Error", ""));
                                return;
                            }
                            context.sendBroadcast(new Intent(GlobalVar.Action_Current_Add_To_Blocklist_Start));
                            new SendEventToBlock(context, true, mac, wifiid).execute();
                        } catch (Exception e) {
                            Log.debug(TAG, "Add Block device failed_2, Exception");
                            context.sendBroadcast(new Intent(GlobalVar.Action_Current_Add_Blacklist_Fail).putExtra("Error", ""));
                        }
                    }
                }.start();
                dialog.dismiss();
            }
        });
        hjAlert_block.setCancelable(false);
        hjAlert_block.create().show();
    }

    /**
     * Same flow as addBlockDevice but without the own-device check. Confirming passes block=false,
     * so SendEventToBlock deletes instead of adding.
     */
    public void deleteBlockDevice(final Context context, final String mac, final int wifiid) {
        Log.debug(TAG, "Delete block device");
        MainTabActivity.pauseBlackListTimer(true);
        Hojy_CustomDialog.Builder hjAlert = new Hojy_CustomDialog.Builder(context);
        hjAlert.setTitle(R.string.title_alert);
        hjAlert.setMessage(R.string.block_remove);
        hjAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.sendBroadcast(new Intent(GlobalVar.Action_Add_blacklist_cancel));
                MainTabActivity.pauseBlackListTimer(false);
                Log.debug(TAG, "Delete block device cancel");
            }
        });

        hjAlert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            MainTabActivity.pauseBlackListTimer(false);
                            if (mac == null) {
                                context.sendBroadcast(new Intent(GlobalVar.Action_Del_Blacklist_Fail).putExtra("Error", ""));
                                Log.debug(TAG, "Delete block device failed, mac null");
                                return;
                            }
                            // Deletion sends the same start action as adding, so listeners get one
                            // start signal for both directions.
                            context.sendBroadcast(new Intent(GlobalVar.Action_Current_Add_To_Blocklist_Start));
                            new SendEventToBlock(context, false, mac, wifiid).execute();
                        } catch (Exception e) {
                            Log.debug(TAG, "Delete block device failed, Exception");
                            context.sendBroadcast(new Intent(GlobalVar.Action_Del_Blacklist_Fail).putExtra("Error", ""));
                        }
                    }
                }.start();
                dialog.dismiss();
            }
        });
        hjAlert.setCancelable(false);
        hjAlert.create().show();
    }

    /**
     * m_result carries the request's return code from onPreExecute to doInBackground. 0 means
     * success, and any other value is forwarded as the "Error" extra. m_block selects add or
     * delete.
     */
    private class SendEventToBlock extends AsyncTask<Void, Integer, Void> {
        int m_result;
        float size = 0;
        String m_mac = "";
        int m_wifiid = 1;
        Context m_context;
        boolean m_block;

        SendEventToBlock(Context con, boolean block, String mac, int wifiid) {
            m_context = con;
            m_block = block;
            m_mac = mac;
            m_wifiid = wifiid;
        }

        /**
         * onPreExecute runs on the thread that calls execute, which here is the worker thread from
         * the confirm handler. It performs the add or delete request itself; doInBackground only
         * waits, refreshes and reports.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.debug(TAG, "SendEventToBlock pre enter");
            if (m_block) {
                m_result = NewBlackListManager.get(m_context).addBlackList(m_mac, m_wifiid);
            } else {
                m_result = NewBlackListManager.get(m_context).deleteBlackList(m_mac, m_wifiid);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // give the device time to apply the change before refreshing the list
            try {
                // An interrupt only cuts the wait short; the refresh and the broadcast still
                // follow.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.debug(TAG, "Send event to Block background, InterruptedException");
            }
            // Requested whatever m_result is, and before any result broadcast is sent.
            NewBlackListManager.get(m_context).GetBlackListOnly();

            // Success uses the add-success action even for deletes, carrying the MAC as "descMac".
            // Failure picks the add or delete failure action by m_block. For example, a delete
            // returning 9 sends Action_Del_Blacklist_Fail with "Error" set to "9".
            if (m_result == 0) {
                Log.debug(TAG, "Action_Current_Add_Blacklist_Success");
                Intent intent = new Intent();
                intent.setAction(GlobalVar.Action_Current_Add_Blacklist_Success);
                intent.putExtra("descMac", m_mac);
                m_context.sendBroadcast(intent);
            } else {
                Log.debug(TAG, "Action_Current_Add_Blacklist_Fail");
                if (m_block) {
                    Intent intent = new Intent(GlobalVar.Action_Current_Add_Blacklist_Fail);
                    intent.putExtra("Error", String.valueOf(m_result));
                    m_context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(GlobalVar.Action_Del_Blacklist_Fail);
                    intent.putExtra("Error", String.valueOf(m_result));
                    m_context.sendBroadcast(intent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * result is the failure code. For example, (Action_Del_Blacklist_Fail, 9) shows
     * unblock_fail_already_deleted, and (Action_Current_Add_Blacklist_Fail, 5) falls to
     * block_add_fail. Any other action leaves strMessage empty, but the error dialog is still
     * shown.
     */
    public void showBlockMessage(final Context context, String action, int result) {
        String strMessage = "";
        if (action.equals(GlobalVar.Action_Del_Blacklist_Fail)) {
            // Only code 9 gets its own delete-failure text; every other code shows the generic
            // removal failure.
            if (result == 9) {
                strMessage = context.getString(R.string.unblock_fail_already_deleted);
            } else {
                strMessage = context.getString(R.string.block_remove_fail);
            }
        } else if (action.equals(GlobalVar.Action_Current_Add_Blacklist_Fail)) {
            // Only code 8 gets its own text; any other code gets the generic add-failure
            // text.
            switch (result) {
            case 8:
                strMessage = context.getString(R.string.block_add_fail_already_added);
                break;
            default:
                strMessage = context.getString(R.string.block_add_fail);
            }
        }
        // Not cancelable, so only the confirm button closes it, and that button does nothing
        // beyond dismissing.
        Hojy_CustomDialog.Builder notifyMessage = new Hojy_CustomDialog.Builder(context);
        notifyMessage.setTitle(R.string.error).setMessage(strMessage)
                .setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }
}
