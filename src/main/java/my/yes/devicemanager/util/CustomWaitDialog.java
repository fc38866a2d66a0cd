/*
 * Shows one modal wait dialog with a loading message, optionally closed by a timer. Each show
 * variant first calls close, which cancels any pending timer and dismisses the current dialog, so
 * the instance owns at most one dialog and one timer at a time. The timed variants schedule a task
 * that calls the optional listener. The task then, under the instance lock, closes the timer and
 * dismisses the dialog, but only if it is still the current task.
 */
package my.yes.devicemanager.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import my.yes.devicemanager.R;

public class CustomWaitDialog {
	private Dialog progressDialog;
	private int theme;
	private int layout;
	private Context context;
	private TextView tv = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private TimeoutListener timeoutListerner = null;

	/**
	 * Runs on the Timer's own thread once the timeout has passed.
	 */
	private class TimerTaskCustomer extends TimerTask {

		@Override
		public void run() {
			try {
				if (timeoutListerner != null)
					timeoutListerner.timeoutCallback();
				synchronized (CustomWaitDialog.this) {
					// A task from an earlier show could still be running after close replaced it;
					// this identity check keeps such a stale task from dismissing a newer dialog.
					if (mTimerTask == this) {
						closeTimer();
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public CustomWaitDialog(Context context) {
		this.context = context;
		this.theme = R.style.custom_dialog_theme;
		this.layout = R.layout.wait_dialog;
	}

	public void show() {
		try {
			// Closing first discards any previous dialog and timer, so repeated calls do not stack
			// dialogs.
			close();
			System.out.println("waitdlg custom wait dialog");
			this.progressDialog = new Dialog(context, theme);
			this.progressDialog.setContentView(layout);
			this.progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			tv.setText(R.string.loading);
			this.progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			this.progressDialog.show();
			System.out.println("watidlg1 custom wait dialog");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("e.printStackTrace()",e.toString());
		}
	}

	public void show(String msg) {
		try {
			close();
			System.out.println("waitdlg custom wait dialog");
			this.progressDialog = new Dialog(context, theme);
			this.progressDialog.setContentView(layout);
			this.progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			tv.setText(msg);
			tv.setTypeface(Typeface.DEFAULT);//清掉文本内容等阴影
			// Unlike the other variants, this one lets the back key cancel the dialog, while
			// touches outside it still do not.
			this.progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			this.progressDialog.show();
			System.out.println("watidlg1 custom wait dialog");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("e.printStackTrace()",e.toString());
		}
	}

	/**
	 * Works when nothing is shown: null fields are skipped and any exception is swallowed.
	 */
	public void close() {
		try {
			closeTimer();
			if (progressDialog != null) {
				this.progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示等待框，超时自动关闭
	 * 
	 * @param timeoutLength
	 *            超时时长，单位毫秒
	 */
	public void show(long timeoutLength) {
		try {
			close();
			this.progressDialog = new Dialog(context, theme);
			this.progressDialog.setContentView(layout);
			this.progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			tv.setText(R.string.loading);
			// A timeout of zero or less shows the dialog with no timer, so it stays until close or
			// another show.
			if (timeoutLength > 0) {
				mTimer = new Timer();
				mTimerTask = new TimerTaskCustomer();
				mTimer.schedule(mTimerTask, timeoutLength);
			}
			this.progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("e.printStackTrace()",e.toString());
		}
	}
	
	/**
	 * 显示等待框，超时自动关闭
	 * 
	 * @param timeoutLength
	 *            超时时长，单位毫秒
	 */
	public void show(long timeoutLength, TimeoutListener listener) {
		try {
			close();
			this.progressDialog = new Dialog(context, theme);
			this.progressDialog.setContentView(layout);
			this.progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			tv.setText(R.string.loading);
			// The listener is stored only when a timer is scheduled; with no timeout it is never
			// kept or called.
			if (timeoutLength > 0) {
				//回调函数变量
				this.timeoutListerner = listener;
				mTimer = new Timer();
				mTimerTask = new TimerTaskCustomer();
				mTimer.schedule(mTimerTask, timeoutLength);
			}
			this.progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("e.printStackTrace()",e.toString());
		}
	}

	/**
	 * Synchronized with the task's identity check, so clearing the timer fields cannot interleave
	 * with a task deciding whether it is current. Clearing the listener also stops a later
	 * callback from reaching an old listener.
	 */
	private synchronized void closeTimer() {
		timeoutListerner = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	public interface TimeoutListener {
		public void timeoutCallback();
	}
}
