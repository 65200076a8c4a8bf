/*
 * WorkManager worker that posts a GdzcNotificationTask to the main thread and reports success at
 * once, without waiting for the task to run.
 */
package com.sydanix.mobileoffice.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sydanix.mobileoffice.service.GdzcNotificationTask;

/**
 * 轮询任务（每 15 分钟）：在主线程上再跑一次待办提醒 GdzcNotificationTask
 */
public class ScheduledWorker extends Worker {

	public ScheduledWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		Handler handler = new Handler(Looper.getMainLooper());
		// The task receives the same main-thread handler it was posted to.
		handler.post(new GdzcNotificationTask(getApplicationContext(), handler));
		return Result.success();
	}
}
