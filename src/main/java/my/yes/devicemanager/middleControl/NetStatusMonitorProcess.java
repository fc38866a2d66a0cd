/*
 * Declares NetStatusMonitorProcess, a public class with no fields or methods.
 */
package my.yes.devicemanager.middleControl;

public class NetStatusMonitorProcess {
}
