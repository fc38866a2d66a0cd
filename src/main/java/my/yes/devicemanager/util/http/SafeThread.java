/*
 * Thread with a stop flag for run loops; safeStop sets it and interrupts.
 */
package my.yes.devicemanager.util.http;

public class SafeThread extends Thread {
	public boolean needStop = false;
	
	public void safeStop(){
		synchronized (this) {
			needStop = true;
			this.interrupt();
		}
	}
}
