/*
 * Schedules and cancels daily repeating alarms that start AlarmService, one per integer id.
 * setNotification turns a wall-clock hour and minute into the next matching moment, converts it to
 * the elapsed-since-boot clock and registers a daily repeat; closeNotification rebuilds a
 * PendingIntent with the same id and service to cancel it.
 */
package com.sydanix.mobileoffice.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sydanix.mobileoffice.service.AlarmService;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmNotification {

    private Context context;

    public AlarmNotification(Context context){
        this.context = context;
    }

    /**
     * 启动闹钟提醒
     *
     * @param id
     *            闹钟编号
     * @param notifyHour
     *            提醒时间的小时
     * @param noticyMin
     *            提醒时间的分钟
     */
    public void setNotification(int id,int notifyHour, int noticyMin) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("code", id);
        // The id serves both as the request code, which keeps alarms with different ids apart, and
        // as the "code" extra the service receives; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing match.
        PendingIntent sender = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 意图启动的是一个服务,跟广播一样，需要发送一个pendingIntent

        long elapsedRealTimePastMis = SystemClock.elapsedRealtime(); // 系统开机至今所经历的时间(包括手机睡眠时间)

        long nowInMillis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowInMillis);
        // The zone is set before hour and minute, so those are read as GMT+8 times whatever the
        // device zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, noticyMin);
        c.set(Calendar.HOUR_OF_DAY, notifyHour);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long noticMillis = c.getTimeInMillis(); // 今天提醒时间的毫秒数

        // If the time has passed today the alarm moves to tomorrow: at 14:00 with a 9:30 target
        // the trigger is 9:30 next day, 19.5 hours ahead. A target equal to now stays today.
        if (nowInMillis > noticMillis) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            noticMillis = c.getTimeInMillis(); // 获取第二天该时间
        }

        // The wall-clock gap is added to the boot clock: 19.5 hours becomes 70,200,000 ms past the
        // current elapsedRealtime.
        elapsedRealTimePastMis = noticMillis - nowInMillis + elapsedRealTimePastMis; // 以开机时间为基准的触发时刻
        // 重复提醒
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 每个一天提醒一次,之所以time用ELAPSED_REALTIME_WAKEUP，是为了在设备睡眠的时候能唤醒一下
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealTimePastMis, AlarmManager.INTERVAL_DAY, sender);
    }

    /**
     * 关闭闹钟提醒
     *
     */
    public void closeNotification(int id) {
        Intent intent = new Intent(context, AlarmService.class);
        // Cancelling matches on service and request code; extras are not compared, so leaving out
        // "code" here still finds the alarm.
        PendingIntent sender = PendingIntent.getService(context, id, intent,PendingIntent.FLAG_UPDATE_CURRENT); // 此处的pendingIntent要和之前创建时的一摸一样，否则不能取消
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender); // 取消指定编号的闹钟

    }
}
