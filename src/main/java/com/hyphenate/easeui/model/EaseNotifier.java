/*
 * Posts one auto-cancelling notification for an incoming chat message, titled with the sender's ID
 * and using the app icon.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;

/**
 * 新消息通知
 */
public class EaseNotifier {
	private static final String CHANNEL_ID = "ease_message";
	/**
	 * A fixed ID means each new message replaces the previous notification instead of stacking a
	 * new one.
	 */
	private static final int NOTIFY_ID = 341;
	private final Context mContext;

	public EaseNotifier(Context context) {
		// Keeps the application context, so the notifier holds no activity.
		mContext = context.getApplicationContext();
	}

	public void onNewMsg(EMMessage message) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android O onward; creating a channel whose ID already exists
			// only updates it, so repeating this for every message leaves one channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(mContext.getApplicationInfo().icon)
				.setContentTitle(message.getFrom())
				.setContentText("您有一条新消息")
				.setAutoCancel(true);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
