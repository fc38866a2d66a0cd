/*
 * Reads the flow model status and flag strings from shared preferences on each call and returns
 * them unparsed.
 */
package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.util.SharedPreferencesTool;

public class FlowModelInfo {
	
	public static String getFlowModel_Status(Context context) {
		return SharedPreferencesTool.readStrConfig(
				"flow_model_status",context);
	}

	public static String getFlowModel_Flag(Context context) {
		return SharedPreferencesTool.readStrConfig(
				"flow_model_flag",context);
	}
}
