/*
 * Finishes an activity after a set time without calls to onActivity. Each call cancels the pending
 * finish and schedules it again, and shutdown cancels it until onActivity is next called.
 */
package com.sydanix.mobilehrp.widget.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页长时间无操作时关闭页面，默认 5 分钟
 */
public final class InactivityTimer {

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private long delayMillis = 5 * 60 * 1000L;
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void setDelaySeconds(int seconds) {
		// The long multiplication avoids int overflow, and the new delay takes effect at once by
		// restarting the countdown.
		delayMillis = seconds * 1000L;
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, delayMillis);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
