/*
 * Defines the contract for a source of flow recharge offers: listing and refreshing them, lookup
 * by index, a stored last-handled time, location and operator index. FlowRechargeInfo is a plain
 * holder of an offer's fields.
 */
package my.yes.devicemanager.middleControl;

import java.util.List;

public interface FlowRechargeIntface {

	public int getSizeOfInfos();
	public List<FlowRechargeInfo> getFlowRechargeInfos();
	public List<FlowRechargeInfo> updateFlowRechargeInfos();
	public FlowRechargeInfo getFlowRechargeInfo(int index);
	public void writeLastTimeHandle(Long time);
	public Long readLastTimeHandle();
	public String getLocation();
	public int getOpratorIndex();

	class FlowRechargeInfo {
		public String number;
		public String detail;
		public String price;
		public String code;
		public String title;
		public Boolean  isRecommand;
	}
}
