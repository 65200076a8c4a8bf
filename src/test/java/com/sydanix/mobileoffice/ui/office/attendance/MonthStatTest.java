/*
 * Checks the month statistics page of AttendanceTabActivity opened with type 1: one clock row and
 * one attendanceRecords row for e1, both dated now, are stored first; the page must then show
 * 01/22天 for attendance days and 01 late days, and the stat request must name the current month.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.ServerRule;

public class MonthStatTest extends TabsTestBase {

	/** This month: one day clocked and one late record; the stat page shows them. */
	@Test
	public void monthlyStatistics() throws Exception {
		long now = System.currentTimeMillis();
		server.store().add("clocks", new JSONObject().put("employeeId", "e1").put("createTime", now).put("place", "门诊楼"), "opId");
		server.store().add("attendanceRecords", new JSONObject().put("employeeId", "e1").put("type", 5).put("ymd", now)
				.put("status", 0).put("startTime", now).put("endTime", now), "opId");
		LoginMessage.setMemberAtts(false);
		AttendanceTabActivity tab = Robolectric.buildActivity(AttendanceTabActivity.class, new Intent().putExtra("type", 1)).setup().get();
		// The null check comes first since the view can be absent until the page is in place;
		// text() is read only once it exists.
		assertTrue(ServerRule.idleUntil(() -> tab.findViewById(R.id.attendance_days) != null
				&& text(tab, R.id.attendance_days).equals("01/22天")));
		// ym is the yyyy-MM of the same now used for the stored rows, so the request asks for the
		// month those rows fall in.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date(now)), server.last(AppConfig.NetWork.URI_FETCH_MONTH_ATTENDANCE_STAT).param("ym"));
		assertEquals("01", text(tab, R.id.late_days));
	}
}
