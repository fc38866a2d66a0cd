/*
 * Bounded first-in first-out queue for handing objects between threads: put waits while the list
 * holds limit items, and get waits while it is empty, both under the object's monitor.
 */
package my.yes.devicemanager.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class BlockQueue {
	List queue = new LinkedList();
	private int limit = 10;

	public BlockQueue(int limit) {
		this.limit = limit;
	}

	public synchronized void put(Object o) throws InterruptedException {
		while (queue.size() == limit) {
			Log.d("speedtest", "Queue isFull, waitting customer");
			wait();
		}
		if (queue.size() == 0) {
			Log.d("speedtest", "Queue Empty, notify all");
			// Waking all waiters when the queue leaves empty releases consumers blocked in get,
			// though they take the lock only after this add finishes.
			notifyAll();
		}
		queue.add(o);
	}

	public synchronized Object get() throws InterruptedException {
		while (queue.size() == 0) {
			Log.d("speedtest", "Queue Empty, waitting product");
			wait();
		}
		if (queue.size() == limit) {
			Log.d("speedtest", "Queue isFull, notify all");
			notifyAll();
		}
		return queue.remove(0);
	}
}
