/*
 * Builds a bottom sheet that shows the names of two Wi-Fi networks and, when
 * deviceManager.IsInfomarkZoom() is true, two LAN ports, then turns each tap on a row into a
 * broadcast carrying a row-specific action from GlobalVar. setupDialog inflates the layout, reads
 * names from the DeviceManager returned by CommonMethods.getDeviceManager(), and wires the
 * listeners through the three helper methods. A tap only sends a broadcast; the sheet keeps no
 * selection state of its own.
 */
package my.yes.devicemanager.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.exinterface.DeviceManager;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.Log;

public class HomeBottomsheet extends BottomSheetDialogFragment {
    private static final String TAG = "Home Bottomsheet";
    /**
     * Set in setupDialog and read by every click listener to send its broadcast, so it is null
     * until setupDialog has run.
     */
    Context m_context = null;

    public HomeBottomsheet() {
        super();


    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.home_bottomsheet, null);
        dialog.setContentView(contentView);


        // Captured here because the anonymous listeners below have no context of their own to
        // broadcast from.
        m_context = getContext();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View)
                contentView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // Empty default so the name view is cleared rather than left with layout text when no
        // device manager is available.
        String strSSID = "";

        TextView textView = contentView.findViewById(R.id.txt_bottomsheet_wifi1_name);
        DeviceManager deviceManager = CommonMethods.getDeviceManager();
        if(deviceManager != null) {
            // The SSID calls pass 1 and 2 for the first and second network, while the LAN helpers
            // below pass 0 and 1 to GetLANInfos.
            strSSID = deviceManager.GetSSIDName(1);
        }
        textView.setText(strSSID);

        strSSID = "";

        textView = contentView.findViewById(R.id.txt_bottomsheet_wifi2_name);
        if(deviceManager != null) {
            strSSID = deviceManager.GetSSIDName(2);

        }


        textView.setText(strSSID);





        // The "all" row is always wired, regardless of device manager state.
        textView = contentView.findViewById(R.id.txt_bottomsheet_all);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.debug(TAG,"Click txt_bottomsheet_all");
                m_context.sendBroadcast(new Intent(GlobalVar.Action_Bottom_sheet_select_all));

            }
        });

        setWifiClickListner(contentView);


        // The LAN section is hidden outright unless a device manager exists and reports the
        // matching device type, so the port helpers run only in that case.
        LinearLayout lanSupport = (LinearLayout) contentView.findViewById(R.id.layout_lan_support);
        if(deviceManager != null && deviceManager.IsInfomarkZoom()) {

            lanSupport.setVisibility(View.VISIBLE);

            setLan1PortVisibility(contentView);
            setLan2PortVisibility(contentView);
        }
        else
        {
            lanSupport.setVisibility(View.GONE);
        }


    }


    /**
     * Starts the first port in its disabled look (disabled icon, light grey text), then switches
     * to the enabled look, shows dev_identifier and attaches the click listener only when
     * GetLANInfos(0) returns an entry. In all other cases the row keeps the disabled look and gets
     * no listener here, so taps on it send nothing.
     */
    void setLan1PortVisibility(View view)
    {
        ImageView lanport=(ImageView) view.findViewById(R.id.img_lanport1);
        TextView txtLanName = (TextView) view.findViewById(R.id.txt_bottomsheet_lan1_name);

        lanport.setImageResource(R.drawable.lan_port_disabled);
        txtLanName.setTextColor(getResources().getColor(R.color.app_light_grey_color));

        DeviceManager deviceManager = CommonMethods.getDeviceManager();

        if(deviceManager != null) {
            DeviceManager.LANInfo landInfo = deviceManager.GetLANInfos(0);
            // Only used == 0 enables the port; any other value, or a null entry, leaves the
            // disabled defaults set above.
            if (landInfo != null && landInfo.used == 0) {
                lanport.setImageResource(R.drawable.lan_port);
                txtLanName.setTextColor(getResources().getColor(R.color.app_dark_grey_color));
                txtLanName.setText(landInfo.dev_identifier);


                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_bottomsheet_lan1);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.debug(TAG, "Click layout_bottomsheet_lan1");
                        m_context.sendBroadcast(new Intent(GlobalVar.Action_Bottom_sheet_select_lan1));
                    }
                });
            } else {
                Log.debug(TAG, "LANInfo1 is null");
            }
        }

    }


    /**
     * Mirrors setLan1PortVisibility for the second port, using GetLANInfos(1), the second row's
     * views and Action_Bottom_sheet_select_lan2.
     */
    void setLan2PortVisibility(View view)
    {
        ImageView lanport=(ImageView) view.findViewById(R.id.img_lanport2);
        TextView txtLanName = (TextView) view.findViewById(R.id.txt_bottomsheet_lan2_name);

        lanport.setImageResource(R.drawable.lan_port_disabled);
        txtLanName.setTextColor(getResources().getColor(R.color.app_light_grey_color));

        DeviceManager deviceManager = CommonMethods.getDeviceManager();

        if(deviceManager != null) {
            DeviceManager.LANInfo landInfo2 = deviceManager.GetLANInfos(1);
            // Same rule as the first port: a non-null entry with used == 0 is needed for the
            // enabled look and the listener.
            if(landInfo2 != null && landInfo2.used == 0) {
                lanport.setImageResource(R.drawable.lan_port);
                txtLanName.setTextColor(getResources().getColor(R.color.app_dark_grey_color));
                txtLanName.setText(landInfo2.dev_identifier);


                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_bottomsheet_lan2);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.debug(TAG, "Click layout_bottomsheet_lan2");
                        m_context.sendBroadcast(new Intent(GlobalVar.Action_Bottom_sheet_select_lan2));
                    }
                });
            } else {
                Log.debug(TAG, "LANInfo1 is null");
            }

        }

    }

    /**
     * Both Wi-Fi rows get listeners unconditionally, even when their names are empty because no
     * device manager was found.
     */
    void setWifiClickListner(View view)
    {
        LinearLayout layout= (LinearLayout) view.findViewById(R.id.layout_bottomsheet_wifi1);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug(TAG, "Click layout_bottomsheet_wifi1");
                m_context.sendBroadcast(new Intent(GlobalVar.Action_Bottom_sheet_select_wifi1));
            }
        });


        layout=(LinearLayout) view.findViewById(R.id.layout_bottomsheet_wifi2);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug(TAG, "Click layout_bottomsheet_wifi2");
                m_context.sendBroadcast(new Intent(GlobalVar.Action_Bottom_sheet_select_wifi2));
            }
        });


    }
}
