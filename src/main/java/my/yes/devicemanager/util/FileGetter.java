/*
 * Thread that downloads one URL and records the byte count of each read in fileInfo.result for the
 * caller to use. It skips the request when more than 10 seconds have passed since the start time
 * it was given, and stops on an error status. A static exit flag, shared by every instance, stops
 * all running reads.
 */
package my.yes.devicemanager.util;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import my.yes.devicemanager.data.FlieInfo;

public class FileGetter extends Thread {
	public String image;
	public FlieInfo fileInfo;
	public int index;
	public long startTime = 0;

	/**
	 * Static and volatile, so one call to setExitFlag is seen by every running instance at its
	 * next read.
	 */
	public static volatile boolean isExit = false;

	public FileGetter(String image, long startTime, int index) {
		this.image = image;
		this.startTime = startTime;
		this.fileInfo = new FlieInfo(image, null);
		this.index = index;
	}

	public static void setExitFlag(boolean isExitCommand) {
		isExit = isExitCommand;
	}

	@Override
	public void run() {
		// The list is created before any work, so callers find an empty list rather than null
		// after a timeout, an error status or an exception.
		fileInfo.result = new ArrayList<Integer>();
		try {
			Log.d("speedtest", "fileGetter: The " + index + " thread is running");

			long elapsed = getCurrentTime() - startTime;

			// Measured from the caller's startTime, so a thread started 12000 ms after it makes no
			// request at all.
			if (elapsed > 10000) {
				Log.d("speedtest", "timeout(value more than 10)");
			}

			else {

				URL url = new URL(image);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				httpConnection.setRequestMethod("GET");
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(5000);
				httpConnection.connect();
				int code = httpConnection.getResponseCode();
				if (code >= 400) {
					Log.d("speedtest", "timeout");
					httpConnection.disconnect();
					return;
				}

				else {
					InputStream is = httpConnection.getInputStream();
					// Each entry added below is the byte count of one read into this buffer,
					// between 1 and 10240.
					byte[] buffer = new byte[1024*10];
					int len = 0;
					try {
					while ((len = is.read(buffer)) != -1) {
						if (isExit) {
							Log.d("speedtest", "Thread Exit");
							return;
						}
						fileInfo.result.add(len);
					}

					Log.d("speedtest", "read file rescourse finished");
					} finally {
						httpConnection.disconnect();
						is.close();
					}
				}
			}
			Log.d("speedtest", "fileGetter: The " + index + " thread run end");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("speedtest", "fileGetter:" + e.toString());
		}
	}

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
