/*
 * Posts an attendance reminder notification each time it is started, then stops itself. The
 * intent's int extra "code" chooses the message text. The same code also offsets the notification
 * id and sets the PendingIntent request code, so reminders of different kinds sit side by side
 * instead of replacing one another. Tapping a notification opens IndexActivity in a new task and
 * dismisses the notification.
 */
package com.sydanix.mobileoffice.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sydanix.mobileoffice.IndexActivity;
import com.sydanix.mobileoffice.R;

/**
 * 考勤打卡提醒：由 AlarmNotification 设置的闹钟按时启动，按提醒编号（code）发出通知，点击打开应用
 */
public class AlarmService extends Service {

	private static final String CHANNEL_ID = "attendance_alarm";

	/**
	 * 提醒编号：0 上班，1 下班，2 午休开始，3 午休结束
	 */
	private static final String[] MESSAGES = { "上班时间快到了，记得打卡哦！", "下班了，记得打卡哦！", "午休开始，记得打卡哦！", "午休结束，记得打卡哦！" };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or an intent without the extra, is treated as code 0.
		int code = intent == null ? 0 : intent.getIntExtra("code", 0);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		// Notification channels exist only from Android 8.0. Creating a channel whose id already
		// exists does not reset its user settings, so doing this on every start is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "打卡提醒", NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId(CHANNEL_ID);
		}
		Intent open = new Intent(this, IndexActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The per-code request code keeps each reminder's PendingIntent separate. Recent Android
		// versions require a mutability flag here.
		PendingIntent contentIntent = PendingIntent.getActivity(this, code, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle("打卡提醒")
				.setContentText(MESSAGES[code >= 0 && code < MESSAGES.length ? code : 0])
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// Example: code 1 posts notification id 1001, so a later code-1 reminder replaces it while
		// the code-0 reminder at id 1000 stays.
		manager.notify(1000 + code, builder.build());
		// Stopping by startId does not stop the service if a newer start request has already
		// arrived.
		stopSelf(startId);
		// If the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}
}
