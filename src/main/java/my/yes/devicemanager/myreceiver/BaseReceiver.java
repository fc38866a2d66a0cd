/*
 * Translates a low-level command string carried in an incoming broadcast into an app-level
 * broadcast whose action the UI side listens for. onReceive reads the command extra and picks a
 * matching action from GlobalVar through one long chain of string comparisons. It then always
 * sends exactly one broadcast back through the same context. Only the "failed" command does more
 * than map: it resets the shared GlobalVar flags and drops the stored array config before asking
 * the home screen to refresh. Commands that are null, empty, unknown or deliberately unmapped
 * still produce a broadcast, but one with no action set.
 */
package my.yes.devicemanager.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.SharedPreferencesTool;

/**
 * BaseReceiver
 * 广播消息映射
 * 将底层的广播信息消息转换成上层的广播消息
 *
 */
public class BaseReceiver extends BroadcastReceiver {

    /**
     * Runs for every broadcast this receiver gets. The whole decision rests on one extra, so the
     * incoming intent's own action is never inspected.
     */
    @Override
    public void onReceive(Context mContext, Intent intent) {

        // The key name comes from GlobalVar.BroadcastCommand. If the sender left out the extra,
        // this is null and the guard below skips all mapping.
        String BroadcastCommand = intent.getStringExtra(GlobalVar.BroadcastCommand);

        // Created before the checks so that every path, including an unrecognised command, ends
        // with an intent to send. Its action stays unset until a branch assigns one.
        Intent intent2 = new Intent();

        // Each comparison below is exact and case-sensitive, so "Update_Home" or a command with a
        // trailing space falls through and gets no action. Adding a command means adding an
        // else-if here and a matching action constant in GlobalVar.
        if (BroadcastCommand != null && !BroadcastCommand.isEmpty()) {

            // For example, a command of "update_home" makes the broadcast sent at the end carry
            // GlobalVar.Action_Home, the same action the "failed" branch sends.
            if (BroadcastCommand.equals("update_home")) {
                intent2.setAction(GlobalVar.Action_Home);
            } else if (BroadcastCommand.equals("start_service")) {
                intent2.setAction(GlobalVar.Action_Start_Service);
            } else if (BroadcastCommand.equals("update_battery")) {
                // 电池信息不映射，发送无动作的广播
            } else if (BroadcastCommand.equals("update_hotinfo")) {
                intent2.setAction(GlobalVar.Action_HotInfo);
            } else if (BroadcastCommand.equals("update_ssid_password")) {
                intent2.setAction(GlobalVar.Action_SSID_Password);
            } else if (BroadcastCommand.equals("update_ssid_password_sucessed")) {
                intent2.setAction(GlobalVar.Action_SSID_Password_Success);
            } else if (BroadcastCommand.equals("update_mifi_ssid_status")) {
                intent2.setAction(GlobalVar.Action_MIFI_SSID_STATUS);
            } else if (BroadcastCommand.equals("update_flow")) {
                // 流量信息不映射，发送无动作的广播
            } else if (BroadcastCommand.equals("wan_success")) {
                intent2.setAction(GlobalVar.Action_Set_Wan_Success);
            } else if (BroadcastCommand.equals("wan_failed")) {
                intent2.setAction(GlobalVar.Action_Set_Wan_Failed);
            } else if (BroadcastCommand.equals("failed")) {
                // Marks the cached device data as missing and the connected device as not a MiFi,
                // so code reading these GlobalVar flags treats the device as gone.
                GlobalVar.isDataNull = true;
                GlobalVar.isMiFi=false;
                // Drops the array config stored under GlobalVar.ArrayConfig so a stale list is not
                // reused after the failure. NetworkStateChangedReceiver does the same removal when
                // Wi-Fi disconnects.
                SharedPreferencesTool.RemoveStrArrayConfig(GlobalVar.ArrayConfig,mContext);

                // Reuses the home action so listeners redraw the home view after the state reset
                // above.
                intent2.setAction(GlobalVar.Action_Home);
            } else if (BroadcastCommand.equals("set_success")) {
                intent2.setAction(GlobalVar.Action_SetSuccess);
            } else if (BroadcastCommand.equals("set_fail")) {
                intent2.setAction(GlobalVar.Action_SetFail);
            } else if (BroadcastCommand.equals("set_reset_success")) {
                intent2.setAction(GlobalVar.Action_SetResetSuccess);
            } else if (BroadcastCommand.equals("set_reset_fail")) {
                intent2.setAction(GlobalVar.Action_SetResetFail);
            } else if (BroadcastCommand.equals("set_poweroff_success")) {
                intent2.setAction(GlobalVar.Action_SetPoweroffSuccess);
            } else if (BroadcastCommand.equals("set_poweroff_fail")) {
                intent2.setAction(GlobalVar.Action_SetPoweroffFail);
            } else if (BroadcastCommand.equals("set_used_flow_fail")) {
                intent2.setAction(GlobalVar.Action_Set_Used_Flow_Fail);
            } else if (BroadcastCommand.equals("set_used_flow_success")) {
                intent2.setAction(GlobalVar.Action_Set_Used_Flow_Success);
            } else if (BroadcastCommand.equals("set_flow_package_fail")) {
                intent2.setAction(GlobalVar.Action_Set_Flow_Package_Fail);
            } else if (BroadcastCommand.equals("set_flow_package_success")) {
                intent2.setAction(GlobalVar.Action_Set_Flow_Package_Success);
            } else if (BroadcastCommand.equals("set_flow_payday_fail")) {
                intent2.setAction(GlobalVar.Action_Set_Flow_Payday_Fail);
            } else if (BroadcastCommand.equals("set_flow_payday_success")) {
                intent2.setAction(GlobalVar.Action_Set_Flow_Payday_Success);
            } else if (BroadcastCommand.equals("clean_flow_fail")) {
                intent2.setAction(GlobalVar.Action_Clean_Flow_Fail);
            } else if (BroadcastCommand.equals("clean_flow_success")) {
                intent2.setAction(GlobalVar.Action_Clean_Flow_Success);
            } else if (BroadcastCommand.equals("send_sms_fail")) {
                intent2.setAction(GlobalVar.Action_Send_Sms_Fail);
            } else if (BroadcastCommand.equals("send_sms_success")) {
                intent2.setAction(GlobalVar.Action_Send_Sms_Success);
            } else if (BroadcastCommand.equals("check_sms_fail")) {
                intent2.setAction(GlobalVar.Action_Check_Sms_Fail);
            } else if (BroadcastCommand.equals("delete_sms_fail")) {
                intent2.setAction(GlobalVar.Action_Delete_Sms_Fail);
            } else if (BroadcastCommand.equals("check_sms_success")) {
                intent2.setAction(GlobalVar.Action_Check_Sms_Success);
            } else if (BroadcastCommand.equals("delete_sms_success")) {
                intent2.setAction(GlobalVar.Action_Delete_Sms_Success);
            } else if (BroadcastCommand.equals("get_sms_success")) {
                intent2.setAction(GlobalVar.Action_Get_Sms_Success);
            } else if (BroadcastCommand.equals("get_auto_set_sms_success")) {
                intent2.setAction(GlobalVar.Action_Get_Auto_Set_Sms_Success);
            } else if (BroadcastCommand.equals("update_flowModel_status")) {
                intent2.setAction(GlobalVar.Action_FlowModelStatus);
            } else if (BroadcastCommand.equals("send_flowModel_flag")) {
                intent2.setAction(GlobalVar.Action_FlowModelFlag);
            }else if (BroadcastCommand.equals("login_sucessed")) {
                intent2.setAction(GlobalVar.Action_LoginSucess);
            }else if (BroadcastCommand.equals("modify_sucessed")) {
                intent2.setAction(GlobalVar.Action_ModifySucess);
            }else if (BroadcastCommand.equals("show_red_point")) {
                intent2.setAction(GlobalVar.Action_red_point_show);
            }else if (BroadcastCommand.equals("hide_red_point")) {
                intent2.setAction(GlobalVar.Action_red_point_hide);
            }else if (BroadcastCommand.equals("flow_calibrate_notify")) {
                intent2.setAction(GlobalVar.Action_flow_calibrate_notify);
            }else if (BroadcastCommand.equals("auto_set_used_flow_success")) {
                intent2.setAction(GlobalVar.Action_auto_set_used_flow_success);
            }else if (BroadcastCommand.equals("back_reception")) {
                intent2.setAction(GlobalVar.Action_back_reception);
            }else if (BroadcastCommand.equals("get_sms_auto_set_used_flow_fail")) {
                intent2.setAction(GlobalVar.Action_get_sms_auto_set_used_flow_fail);
            }else if (BroadcastCommand.equals("net_disconnected")) {
                intent2.setAction(GlobalVar.Action_net_disconnected);
            }else if (BroadcastCommand.equals("timeout_auto_set_used_flow_fail")) {
                intent2.setAction(GlobalVar.Action_timeout_auto_set_used_flow_fail);
            }else if (BroadcastCommand.equals("wifi_auto_switch_on")) {
                intent2.setAction(GlobalVar.Action_wifi_auto_switch_on);
            }else if (BroadcastCommand.equals("wifi_auto_switch_off")) {
                intent2.setAction(GlobalVar.Action_wifi_auto_switch_off);
            }else if (BroadcastCommand.equals("no_app_new_version")) {
                intent2.setAction(GlobalVar.Action_no_app_new_version);
            }else if (BroadcastCommand.equals("has_app_new_version")) {
                intent2.setAction(GlobalVar.Action_has_app_new_version);
            }else if (BroadcastCommand.equals("check_app_version_fail")) {
                intent2.setAction(GlobalVar.Action_check_app_version_fail);
            }else if (BroadcastCommand.equals("get_wifi_max_clients_fail")) {
                intent2.setAction(GlobalVar.Action_get_wifi_max_clients_fail);
            }else if (BroadcastCommand.equals("get_wifi_max_clients_success")) {
                intent2.setAction(GlobalVar.Action_get_wifi_max_clients_success);
            }else if (BroadcastCommand.equals("set_wifi_max_clients_fail")) {
                intent2.setAction(GlobalVar.Action_set_wifi_max_clients_fail);
            }else if (BroadcastCommand.equals("set_wifi_max_clients_success")) {
                intent2.setAction(GlobalVar.Action_set_wifi_max_clients_success);
            }else if (BroadcastCommand.equals("Action_Get_Blacklist_Success")) {
                intent2.setAction(GlobalVar.Action_Get_Blacklist_Success);
            }

        }
        // Sent on every call. For "update_battery", "update_flow" and unknown, null or empty
        // commands, the broadcast carries no action at all.
        mContext.sendBroadcast(intent2);

    }
}
