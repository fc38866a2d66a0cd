/*
 * Declares a single query that takes a serial string and returns a Long.
 */
package my.yes.devicemanager.middleControl;

public interface SerialRechargeIntface {

    public Long requestSerialsFlow(String serial);

}
