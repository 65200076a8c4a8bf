/*
 * Lets the user switch four attendance reminders on or off and pick each one's time, saving every
 * choice in AppPreference and handing it to AlarmNotification. onCreate runs init, which wires
 * four switches and four clickable rows, then initData, which loads the saved times and flags,
 * re-sends or closes each reminder and fills the labels. Slots are numbered 0 start, 1 end, 2 nap
 * start and 3 nap end, and that index is shared by setNotification, closeNotification and the
 * AlarmNotification calls. A row click opens a time picker whose HH:mm result goes to a
 * SetDateListener subclass, which updates that slot's hour, minute, label and stored milliseconds,
 * and re-sends the reminder only while its switch is on.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.util.AlarmNotification;
import com.sydanix.mobileoffice.widget.DatePickerPopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 考勤提醒设置页面
 */
public class GeneralSettingActivity extends BaseActivity {

    /**
     * Hour and minute of each of the four notification times.
     */
    private int startHour, startMinute, endHour, endMinute, napStartHour, napStartMinute, napEndHour, napEndMinute;
    /**
     * Built once in init from the application context; every enable and disable goes through it
     * with a slot index from 0 to 3.
     */
    private AlarmNotification alarmNotification;
    private LinearLayout llAttNotifyStarttime, llAttNotifyNapStarttime, llAttNotifyNapEndtime, llAttNotifyEndtime;
    private Switch switchAttNotifyStarttime, switchAttNotifyNapStarttime, switchAttNotifyNapEndtime, switchAttNotifyEndtime;
    /**
     * In-memory copy of the four saved switch flags. The switch listeners compare against it, so a
     * checked change that matches the saved state does nothing. For example, initData's
     * setChecked(true) on a slot that is already enabled can fire the listener, but the flag is
     * already true, so no second setNotification and no toast follow. These are boxed and stay
     * null until initData loads them, so a listener firing before that would throw on unboxing.
     */
    private Boolean switchNotificationStarttime, switchNotificationNapStarttime, switchNotificationNapEndtime, switchNotificationEndtime;
    /**
     * Chosen times as millisecond values from getMillionSeconds, saved under the notification_*
     * preference keys; 0L when nothing has been saved yet.
     */
    private Long starttime, napStarttime, napEndtime, endtime;
    /**
     * Labels showing each slot's time in HH:mm form.
     */
    private TextView tvAttNotifyStarttime, tvAttNotifyNapStarttime, tvAttNotifyNapEndtime, tvAttNotifyEndtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        setLeftTitle(R.string.attendance_remind);

        // init registers the switch listeners, so the setChecked calls in initData already reach
        // them; initData loads the flags before those calls to keep the listeners from reading
        // null.
        init();
        initData();
    }

    private void init() {
        alarmNotification = new AlarmNotification(getApplicationContext());
        llAttNotifyStarttime = (LinearLayout) findViewById(R.id.ll_general_setting_attendance_notification_starttime);
        llAttNotifyNapStarttime = (LinearLayout) findViewById(R.id.ll_general_setting_attendance_notification_napStarttime);
        llAttNotifyNapEndtime = (LinearLayout) findViewById(R.id.ll_general_setting_attendance_notification_napEndtime);
        llAttNotifyEndtime = (LinearLayout) findViewById(R.id.ll_general_setting_attendance_notification_endtime);
        switchAttNotifyStarttime = (Switch) findViewById(R.id.sw_general_setting_attendance_notification_starttime);
        switchAttNotifyNapStarttime = (Switch) findViewById(R.id.sw_general_setting_attendance_notification_napStarttime);
        switchAttNotifyNapEndtime = (Switch) findViewById(R.id.sw_general_setting_attendance_notification_napEndtime);
        switchAttNotifyEndtime = (Switch) findViewById(R.id.sw_general_setting_attendance_notification_endtime);
        tvAttNotifyStarttime = (TextView) findViewById(R.id.tv_general_setting_attendance_notification_starttime);
        tvAttNotifyNapStarttime = (TextView) findViewById(R.id.tv_general_setting_attendance_notification_napStarttime);
        tvAttNotifyNapEndtime = (TextView) findViewById(R.id.tv_general_setting_attendance_notification_napEndtime);
        tvAttNotifyEndtime = (TextView) findViewById(R.id.tv_general_setting_attendance_notification_endtime);
        switchAttNotifyStarttime
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Acts only when the new state differs from the cached flag. Enabling
                        // sends slot 0 through setNotification and records true in memory and in
                        // preferences, then toasts. Disabling does the reverse through
                        // closeNotification.
                        if (isChecked && !switchNotificationStarttime) {
                            setNotification(0);
                            switchNotificationStarttime = true;
                            AppPreference.putBoolean("notification_switch_starttime", true);
                            ToastUtil.toast(GeneralSettingActivity.this, "开启第一次提醒");
                        } else if (!isChecked && switchNotificationStarttime) {
                            closeNotification(0);
                            switchNotificationStarttime = false;
                            AppPreference.putBoolean("notification_switch_starttime", false);
                            ToastUtil.toast(GeneralSettingActivity.this, "关闭第一次提醒");
                        }
                    }
                });
        switchAttNotifyEndtime
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Same pattern for slot 1, the end time; its toast names it the fourth
                        // reminder, because slots 2 and 3 are the second and third.
                        if (isChecked && !switchNotificationEndtime) {
                            setNotification(1);
                            switchNotificationEndtime = true;
                            AppPreference.putBoolean("notification_switch_endtime", true);
                            ToastUtil.toast(GeneralSettingActivity.this, "开启第四次提醒");
                        } else if (!isChecked && switchNotificationEndtime) {
                            closeNotification(1);
                            switchNotificationEndtime = false;
                            AppPreference.putBoolean("notification_switch_endtime", false);
                            ToastUtil.toast(GeneralSettingActivity.this, "关闭第四次提醒");
                        }
                    }
                });
        switchAttNotifyNapStarttime
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Slot 2, the nap start time, toasted as the second reminder.
                        if (isChecked && !switchNotificationNapStarttime) {
                            setNotification(2);
                            switchNotificationNapStarttime = true;
                            AppPreference.putBoolean("notification_switch_nap_starttime", true);
                            ToastUtil.toast(GeneralSettingActivity.this, "开启第二次提醒");
                        } else if (!isChecked && switchNotificationNapStarttime) {
                            closeNotification(2);
                            switchNotificationNapStarttime = false;
                            AppPreference.putBoolean("notification_switch_nap_starttime", false);
                            ToastUtil.toast(GeneralSettingActivity.this, "关闭第二次提醒");
                        }
                    }
                });
        switchAttNotifyNapEndtime
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Slot 3, the nap end time, toasted as the third reminder.
                        if (isChecked && !switchNotificationNapEndtime) {
                            setNotification(3);
                            switchNotificationNapEndtime = true;
                            AppPreference.putBoolean("notification_switch_nap_endtime", true);
                            ToastUtil.toast(GeneralSettingActivity.this, "开启第三次提醒");
                        } else if (!isChecked && switchNotificationNapEndtime) {
                            closeNotification(3);
                            switchNotificationNapEndtime = false;
                            AppPreference.putBoolean("notification_switch_nap_endtime", false);
                            ToastUtil.toast(GeneralSettingActivity.this, "关闭第三次提醒");
                        }
                    }
                });

        // Each row gets its own listener instance, so each keeps its own lazily built picker.
        llAttNotifyStarttime.setOnClickListener(new SetStarttimeListener());

        llAttNotifyNapStarttime.setOnClickListener(new SetNapStarttimeListener());

        llAttNotifyNapEndtime.setOnClickListener(new SetNapEndtimeListener());

        llAttNotifyEndtime.setOnClickListener(new SetEndtimeListener());
    }

    private void initData() {
        // 读取保存的提醒设置
        starttime = AppPreference.getLong("notification_starttime", 0L);
        napStarttime = AppPreference.getLong("notification_napStarttime", 0L);
        napEndtime = AppPreference.getLong("notification_napEndtime", 0L);
        endtime = AppPreference.getLong("notification_endtime", 0L);
        // Flags default to true, so on a first run every slot starts enabled, with its time taken
        // from the 0L default.
        switchNotificationStarttime = AppPreference.getBoolean("notification_switch_starttime", true);
        switchNotificationNapStarttime = AppPreference.getBoolean("notification_switch_nap_starttime", true);
        switchNotificationNapEndtime = AppPreference.getBoolean("notification_switch_nap_endtime", true);
        switchNotificationEndtime = AppPreference.getBoolean("notification_switch_endtime", true);
        // Hour and minute are recovered by formatting the saved milliseconds with HH and mm;
        // Integer.valueOf drops a leading zero, so "08" becomes 8.
        startHour = Integer.valueOf(DateUtil.getDateStr(starttime, "HH"));
        startMinute = Integer.valueOf(DateUtil.getDateStr(starttime, "mm"));
        endHour = Integer.valueOf(DateUtil.getDateStr(endtime, "HH"));
        endMinute = Integer.valueOf(DateUtil.getDateStr(endtime, "mm"));
        napStartHour = Integer.valueOf(DateUtil.getDateStr(napStarttime, "HH"));
        napStartMinute = Integer.valueOf(DateUtil.getDateStr(napStarttime, "mm"));
        napEndHour = Integer.valueOf(DateUtil.getDateStr(napEndtime, "HH"));
        napEndMinute = Integer.valueOf(DateUtil.getDateStr(napEndtime, "mm"));

        // 初始化页面
        if (switchNotificationStarttime) {
            switchAttNotifyStarttime.setChecked(true);
            setNotification(0);
        } else {
            switchAttNotifyStarttime.setChecked(false);
            closeNotification(0);
        }
        if (switchNotificationEndtime) {
            switchAttNotifyEndtime.setChecked(true);
            setNotification(1);
        } else {
            switchAttNotifyEndtime.setChecked(false);
            closeNotification(1);
        }
        if (switchNotificationNapStarttime) {
            switchAttNotifyNapStarttime.setChecked(true);
            setNotification(2);
        } else {
            switchAttNotifyNapStarttime.setChecked(false);
            closeNotification(2);
        }
        if (switchNotificationNapEndtime) {
            switchAttNotifyNapEndtime.setChecked(true);
            setNotification(3);
        } else {
            switchAttNotifyNapEndtime.setChecked(false);
            closeNotification(3);
        }
        // Labels are filled from the saved milliseconds, not from the hour and minute fields.
        tvAttNotifyStarttime.setText(DateUtil.getDateStr(starttime, "HH:mm"));
        tvAttNotifyNapStarttime
                .setText(DateUtil.getDateStr(napStarttime, "HH:mm"));
        tvAttNotifyNapEndtime.setText(DateUtil.getDateStr(napEndtime,
                "HH:mm"));
        tvAttNotifyEndtime.setText(DateUtil.getDateStr(endtime, "HH:mm"));
    }

    /**
     * 设置定时提醒
     *
     * @param type 提醒序号 0-3
     */
    private void setNotification(int type) {
        // Picks the hour and minute pair for the slot; a type outside 0 to 3 matches no branch and
        // nothing is sent.
        if (type == 0) {
            alarmNotification.setNotification(0, startHour, startMinute);
        } else if (type == 1) {
            alarmNotification.setNotification(1, endHour, endMinute);
        } else if (type == 2) {
            alarmNotification.setNotification(2, napStartHour, napStartMinute);
        } else if (type == 3) {
            alarmNotification.setNotification(3, napEndHour, napEndMinute);
        }
    }

    /**
     * 关闭定时提醒
     *
     * @param type 提醒序号 0-3
     */
    private void closeNotification(int type) {
        // Passes the slot through with no range check.
        alarmNotification.closeNotification(type);
    }

    /**
     * Parses an HH:mm string in the default time zone. With no date part, the result is that time
     * on 1 January 1970, so only the time of day is kept. For example, "08:30" in a UTC zone gives
     * 8 × 3,600,000 + 30 × 60,000 = 30,600,000. Returns null on a ParseException, which the
     * callers treat as "keep the old value".
     */
    private Long getMillionSeconds(String str) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Date d = format.parse(str);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared click handling for the four time rows: it opens the picker and forwards the picked
     * string to the subclass's setDate.
     */
    private abstract class SetDateListener implements View.OnClickListener {
        private DatePickerPopupWindow mDatePickerPopupWindow;

        @Override
        public void onClick(View v) {
            // The popup and its pick listener are built on the first click only and reused
            // afterwards, so initValues runs once per row.
            if (mDatePickerPopupWindow == null) {
                mDatePickerPopupWindow = new DatePickerPopupWindow(
                        GeneralSettingActivity.this);
                mDatePickerPopupWindow.initValues("时间", "HH:mm");
                mDatePickerPopupWindow.setOnDatePickerListener(new DatePickerPopupWindow.OnDatePickerListener() {

                    @Override
                    public void pick(String value) {
                        logger.debug("value==" + value);
                        mDatePickerPopupWindow.dismiss();
                        // The picked string follows the HH:mm pattern given to initValues, and the
                        // setDate implementations slice it by position.
                        setDate(value);
                    }
                });
            }
            // Anchored to the root layout ll_general_setting, at the bottom, centred horizontally,
            // with no offset.
            mDatePickerPopupWindow.showAtLocation(
                    (View) findViewById(R.id.ll_general_setting), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
        }

        /**
         * Receives the picked HH:mm string; each subclass updates exactly one slot.
         */
        public abstract void setDate(String value);
    }

    private class SetStarttimeListener extends SetDateListener {

        @Override
        public void setDate(String value) {
            // Slices by fixed position: characters 0 and 1 are the hour and everything after the
            // colon is the minute, so "07:45" gives 7 and 45. A value without a two-digit hour
            // makes Integer.valueOf throw NumberFormatException.
            startHour = Integer.valueOf(value.substring(0, 2));
            startMinute = Integer.valueOf(value.substring(3, value.length()));
            tvAttNotifyStarttime.setText(value);
            // A null parse result keeps the previous starttime, so putLong never receives null.
            starttime = getMillionSeconds(value) == null ? starttime
                    : getMillionSeconds(value);
            AppPreference.putLong("notification_starttime", starttime);
            // Checks the switch's current state. A disabled slot only has its new time stored;
            // setNotification reads startHour and startMinute when the switch is next turned on.
            if (switchAttNotifyStarttime.isChecked()) {
                setNotification(0);
            }
            ToastUtil.toast(GeneralSettingActivity.this,"修改成功");
        }

    }

    private class SetNapStarttimeListener extends SetDateListener {

        @Override
        public void setDate(String value) {
            // Same steps as SetStarttimeListener, applied to slot 2, the nap start.
            napStartHour = Integer.valueOf(value.substring(0, 2));
            napStartMinute = Integer.valueOf(value.substring(3, value.length()));
            tvAttNotifyNapStarttime.setText(value);
            napStarttime = getMillionSeconds(value) == null ? napStarttime
                    : getMillionSeconds(value);
            AppPreference.putLong("notification_napStarttime", napStarttime);
            if (switchAttNotifyNapStarttime.isChecked()) {
                setNotification(2);
            }
            ToastUtil.toast(GeneralSettingActivity.this,"修改成功");
        }

    }

    private class SetNapEndtimeListener extends SetDateListener {

        @Override
        public void setDate(String value) {
            // Slot 3, the nap end; same position-based parsing and keep-old-value rule.
            napEndHour = Integer.valueOf(value.substring(0, 2));
            napEndMinute = Integer.valueOf(value.substring(3, value.length()));
            tvAttNotifyNapEndtime.setText(value);
            napEndtime = getMillionSeconds(value) == null ? napEndtime
                    : getMillionSeconds(value);
            AppPreference.putLong("notification_napEndtime", napEndtime);
            if (switchAttNotifyNapEndtime.isChecked())
                setNotification(3);
            ToastUtil.toast(GeneralSettingActivity.this,"修改成功");
        }

    }

    private class SetEndtimeListener extends SetDateListener {

        @Override
        public void setDate(String value) {
            // Slot 1, the end time; the reminder is re-sent with index 1, the same index the end
            // switch uses.
            endHour = Integer.valueOf(value.substring(0, 2));
            endMinute = Integer.valueOf(value.substring(3, value.length()));
            tvAttNotifyEndtime.setText(value);
            endtime = getMillionSeconds(value) == null ? endtime
                    : getMillionSeconds(value);
            AppPreference.putLong("notification_endtime", endtime);
            if (switchAttNotifyEndtime.isChecked())
                setNotification(1);
            ToastUtil.toast(GeneralSettingActivity.this,"修改成功");
        }

    }
}
