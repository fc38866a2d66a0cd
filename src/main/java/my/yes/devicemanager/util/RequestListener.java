/*
 * Callback pair for a request: the success method receives a result string, and the failure method
 * receives no data.
 */
package my.yes.devicemanager.util;

public interface RequestListener {
	void requestSuccess(String str);
	void requestFail();
}
