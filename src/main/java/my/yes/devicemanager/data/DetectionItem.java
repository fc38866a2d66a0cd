/*
 * Integer codes 1 through 8 naming the detection items, from SIM insertion to network speed; each
 * value is distinct, so each can serve as a switch key.
 */
package my.yes.devicemanager.data;

public class DetectionItem {
    public static final int SIM_INSERT_STATUS = 1;

    public static final int SIM_DEBETS_STATUS = 2;

    public static final int NET_REGISTER_STATUS = 3;

    public static final int NET_SIGNAL_STATUS = 4;

    public static final int DEVICE_CONN_NUMS = 5;

    public static final int REST_BATTERY_STATUS = 6;

    public static final int RESET_FLOW_STATUS = 7;

    public static final int NETWORK_SPEED = 8;
}
