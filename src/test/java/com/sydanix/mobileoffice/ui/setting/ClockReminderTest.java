/*
 * Toggles the first attendance reminder switch on the general settings screen and reads the result
 * from Robolectric's shadow AlarmManager. Alarms are told apart only by the "code" int extra of
 * their PendingIntent's saved intent, so the helper can pick out reminder 0 among any other alarms
 * the screen schedules.
 */
package com.sydanix.mobileoffice.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Switch;

import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.service.AlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class ClockReminderTest extends TabsTestBase {

	/** Switching the first clock reminder on schedules a daily alarm for AlarmService; off cancels it. */
	@Test
	public void setAndCancelClockReminder() {
		GeneralSettingActivity setting = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) setting.getSystemService(Context.ALARM_SERVICE));
		Switch start = setting.findViewById(R.id.sw_general_setting_attendance_notification_starttime);

		// Switching off first gives a known starting point, whatever state the switch had when the
		// screen opened.
		start.setChecked(false);
		assertNull(reminder(alarms, 0));
		start.setChecked(true);
		ShadowAlarmManager.ScheduledAlarm alarm = reminder(alarms, 0);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		start.setChecked(false);
		assertNull(reminder(alarms, 0));
	}

	/** The scheduled alarm of reminder code, or null */
	private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms, int code) {
		// An alarm whose intent has no code extra reads as -1, so it never matches a non-negative
		// code. When two alarms share a code, the first in the list wins.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("code", -1) == code) {
				return a;
			}
		}
		return null;
	}
}
