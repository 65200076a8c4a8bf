/*
 * Tests the team side of attendance statistics. teamStatistics stores one regular and one outfield
 * clock, opens AttendanceTabActivity with type 0, checks the counts and list, then follows the
 * clocked figure into AttendanceStatisticsDetailActivity. A second test builds that detail page
 * from a hand-made intent and checks that an empty search keeps its row; the third opens the
 * members' statistics from the month page and checks that choosing the second member triggers a
 * new fetch and shows that member's late days.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.data.DeptStatistics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import server.ServerRule;

public class TeamStatTest extends TabsTestBase {

	/** Today 张三 clocked and 李四 clocked out of office: the team page counts them, the 出勤 detail lists them. */
	@Test
	public void teamStatistics() throws Exception {
		long now = System.currentTimeMillis();
		// One regular clock for e1 and one workout clock for e2, both timestamped now, give the
		// team page its clocked and outfield figures.
		server.store().add("clocks", new JSONObject().put("employeeId", "e1").put("createTime", now).put("type", 1)
				.put("lat", 30.259).put("lon", 120.130).put("place", "门诊楼"), "opId");
		server.store().add("workoutClocks", new JSONObject().put("employeeId", "e2").put("createTime", now).put("type", 2)
				.put("lat", 31.23).put("lon", 121.47).put("place", "人民广场"), "opId");
		LoginMessage.setMemberAtts(true);
		LoginMessage.setWorkStartTime(now);
		LoginMessage.setWorkEndTime(now);
		Activity tab = Robolectric.buildActivity(AttendanceTabActivity.class, new Intent().putExtra("type", 0)).setup().get();
		// 2/3 means two of three members clocked, one through each table; hence 1 unclocked and 1
		// out below.
		assertTrue(ServerRule.idleUntil(() -> tab.findViewById(R.id.tv_frag_attendance_statistics_persons_clock) != null
				&& text(tab, R.id.tv_frag_attendance_statistics_persons_clock).equals("2/3")));
		assertEquals("1", text(tab, R.id.tv_frag_attendance_statistics_persons_unclock));
		assertEquals("1", text(tab, R.id.tv_frag_attendance_statistics_persons_out));
		// Three list rows, matching the three members in the clocked figure.
		assertEquals(3, count((ListView) tab.findViewById(R.id.lv_frag_attendance_statistics)));

		tab.findViewById(R.id.ll_frag_attendance_statistics_persons_clock).performClick();
		// The tap only records a started intent; the detail activity is then built from it by
		// Robolectric, since nothing is launched for real.
		Intent next = shadowOf(tab).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(AttendanceStatisticsDetailActivity.class, next).setup().get();
		ListView lv = detail.findViewById(R.id.lv_attendance_statistics_detail);
		// The detail lists only the two who clocked, and its request goes out with type 0.
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 2));
		assertEquals("0", server.last(AppConfig.NetWork.URI_FETCH_TODAY_STATISTICS_DETAIL).param("type"));
		assertEquals("张三", text(row(lv, 0), R.id.tv_item_attendance_statistics_detail_name));
		assertEquals("财务科", text(row(lv, 1), R.id.tv_item_attendance_statistics_detail_dept));
	}

	/** The detail's search confirmed with no name and 所有部门 keeps every row */
	@Test
	public void detailSearchWithoutConditionKeepsAllRows() throws Exception {
		server.store().add("clocks", new JSONObject().put("employeeId", "e1").put("createTime", System.currentTimeMillis()).put("type", 1)
				.put("lat", 30.259).put("lon", 120.130).put("place", "门诊楼"), "opId");
		// The intent carries what the detail page reads: today's ymd, an empty deptId, type as the
		// String 0 and an empty depts list.
		Intent intent = new Intent().putExtra("ymd", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).putExtra("deptId", "")
				.putExtra("type", "0").putExtra("depts", new ArrayList<DeptStatistics>());
		Activity detail = Robolectric.buildActivity(AttendanceStatisticsDetailActivity.class, intent).setup().get();
		ListView lv = detail.findViewById(R.id.lv_attendance_statistics_detail);
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 1));
		// The header's right button opens the search dialog, whose commit view is then pressed
		// with no name and no department chosen.
		detail.findViewById(R.id.header_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_attendance_statistics_detail_search_commit).performClick();
		// Read without idling, so the commit must leave the single row in place at once.
		assertEquals(1, count(lv));
	}

	/** The month page's 成员 opens the members' statistics: the org's people to choose from; choosing 李四 shows his late day */
	@Test
	public void memberStatistics() throws Exception {
		long now = System.currentTimeMillis();
		server.store().add("attendanceRecords", new JSONObject().put("employeeId", "e2").put("type", 5).put("ymd", now)
				.put("status", 0).put("startTime", now).put("endTime", now), "opId");
		LoginMessage.setMemberAtts(true);
		Activity tab = Robolectric.buildActivity(AttendanceTabActivity.class, new Intent().putExtra("type", 1)).setup().get();
		assertTrue(ServerRule.idleUntil(() -> tab.findViewById(R.id.tv_attendance_stat_member) != null));
		tab.findViewById(R.id.tv_attendance_stat_member).performClick();
		// started() gives the intent the tap recorded, used to build MemberAttendanceStatActivity.
		Activity members = Robolectric.buildActivity(MemberAttendanceStatActivity.class, started(MemberAttendanceStatActivity.class)).setup().get();
		RadioGroup rg = members.findViewById(R.id.rg_member_attendance_stat_members);
		// Three radio buttons are expected, one per member of the org.
		assertTrue(ServerRule.idleUntil(() -> rg.getChildCount() == 3));
		// 成员列表先选中张三并查他的统计：等这两个回复交给界面后再选李四
		assertTrue(ServerRule.idleUntilReplied());
		assertEquals("张三", ((RadioButton) rg.getChildAt(0)).getText().toString());
		assertEquals("李四", ((RadioButton) rg.getChildAt(1)).getText().toString());
		rg.getChildAt(1).performClick();
		assertTrue(ServerRule.idleUntil(() -> text(members, R.id.late_days).equals("01")));
		// The last month-stat request names e2, so the choice drove a new fetch for that member.
		assertEquals("e2", server.last(AppConfig.NetWork.URI_FETCH_MONTH_ATTENDANCE_STAT).param("employeeId"));
	}
}
