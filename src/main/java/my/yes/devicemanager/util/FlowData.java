package my.yes.devicemanager.util;

/**
 * A data amount split into a number and its unit letter ("B", "K", "M" or "G"). FlowRelative
 * fills value or valueDouble depending on the conversion.
 */
public class FlowData {
	public float value;
	public double valueDouble;
	public String unit;
}
