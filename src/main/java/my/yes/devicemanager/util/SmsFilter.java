package my.yes.devicemanager.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the per-province SMS texts used to query a SIM's data balance. The app carries no such
 * table, so every operator has an empty province list.
 */
public class SmsFilter {
	private Context mContext;

	public SmsFilter(Context context) {
		mContext = context;
	}

	/**
	 * The provinces known for the operator, never null.
	 */
	public List<SmsPacket> getSmsPacketList(String operatorName) {
		return new ArrayList<SmsPacket>();
	}

	/**
	 * The query text of one city of the province for the given SIM class, or "" when it is not
	 * set. UNICOM uses the wo text and TELECOM the e_surfing text; other operators pick by class
	 * index in the order sim_dg, sim_ll, sim_qq, sim_sz, sim_qt.
	 */
	public String getSmsContentMobile(SmsPacket packet, int cityIndex, int classIndex, String operatorName) {
		City city = packet.citys[cityIndex];
		String content;
		if (operatorName.equalsIgnoreCase("UNICOM")) {
			content = city.wo;
		} else if (operatorName.equalsIgnoreCase("TELECOM")) {
			content = city.e_surfing;
		} else {
			String[] classContents = { city.sim_dg, city.sim_ll, city.sim_qq, city.sim_sz, city.sim_qt };
			content = classContents[classIndex];
		}
		return content == null ? "" : content;
	}
}
