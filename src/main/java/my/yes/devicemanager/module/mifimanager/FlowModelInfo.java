package my.yes.devicemanager.module.mifimanager;

import android.content.Context;

import my.yes.devicemanager.util.SharedPreferencesTool;

public class FlowModelInfo {
	
	/**
	 * Returns the stored status as is, with no defaulting or parsing.
	 */
	public static String getFlowModel_Status(Context context) {
		String flow_model_status = SharedPreferencesTool.readStrConfig(
				"flow_model_status",context);
		return flow_model_status;
	}

	/**
	 * Returns the stored flag unchanged. Callers interpret its format.
	 */
	public static String getFlowModel_Flag(Context context) {
		String flow_model_flag = SharedPreferencesTool.readStrConfig(
				"flow_model_flag",context);
		return flow_model_flag;
	}
}
