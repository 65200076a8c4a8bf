/*
 * Tests the employee distribution pages against the test server's store. The province and
 * department pages are each checked after one clock for e1 today, with group headers and child
 * rows built straight from their expandable list adapters; the department page is reached through
 * the intent started by the map page's button. The search test picks two departments in quick
 * succession and checks that the later one's head count is shown.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class DistributionTest extends TabsTestBase {

	/** Employee locations by province: 张三 clocked today, 李四 and 体验用户 did not. */
	@Test
	public void employeesByProvince() throws Exception {
		server.store().add("clocks", new JSONObject().put("employeeId", "e1").put("createTime", System.currentTimeMillis()).put("place", "门诊楼"), "opId");
		EmployeeDistributionProvinceActivity a = Robolectric.buildActivity(EmployeeDistributionProvinceActivity.class).setup().get();
		// 未打卡2人 follows from three employees with only e1 holding a clock row today.
		assertTrue(ServerRule.idleUntil(() -> text(a, R.id.tv_employee_distribution_province_unclocks).equals("未打卡2人")));
		assertEquals("o1", server.last(AppConfig.NetWork.URI_FETCH_ALL_EMPLOYEE_LOCATIONS_NEW).param("orgId"));
		ExpandableListView provinces = a.findViewById(R.id.lv_employee_distribution_province);
		// Two province groups; the first holds 2 people with 1 unclocked, so the other unclocked
		// person of the 2 sits in the second group.
		assertEquals(2, provinces.getExpandableListAdapter().getGroupCount());
		// Passing no convertView makes the adapter build a fresh group view, which can be read
		// without expanding the list.
		android.view.View zj = provinces.getExpandableListAdapter().getGroupView(0, false, null, provinces);
		assertEquals("浙江省", text(zj, R.id.tv_item_employee_distribution_dept_group_name));
		assertEquals("2", text(zj, R.id.tv_item_employee_distribution_dept_group_persons));
		assertEquals("1", text(zj, R.id.tv_item_employee_distribution_dept_group_unclocks));
	}

	/** Employee locations by department: the map page's dept button lists 信息科, 财务科, 体验科; 张三 clocked in today. */
	@Test
	public void employeesByDept() throws Exception {
		server.store().add("clocks", new JSONObject().put("employeeId", "e1").put("createTime", System.currentTimeMillis()).put("place", "门诊楼"), "opId");
		EmployeeDistributionWebActivity map = Robolectric.buildActivity(EmployeeDistributionWebActivity.class).setup().get();
		map.findViewById(R.id.imgv_employee_distribution_web_depts).performClick();
		// The button only records a started intent, which is then used to build the department
		// activity.
		Intent it = shadowOf(map).getNextStartedActivity();
		EmployeeDistributionDeptActivity a = Robolectric.buildActivity(EmployeeDistributionDeptActivity.class, it).setup().get();
		assertTrue(ServerRule.idleUntil(() -> text(a, R.id.tv_employee_distribution_dept_unclocks).equals("未打卡2人")));
		// The department page's last request asks for e1's recent locations.
		assertEquals("e1", server.last(AppConfig.NetWork.URI_FETCH_EMPLOYEE_RECENT_LOCATIONS_NEW).param("employeeId"));
		ExpandableListView depts = a.findViewById(R.id.lv_employee_distribution_dept);
		assertEquals(3, depts.getExpandableListAdapter().getGroupCount());
		android.view.View info = depts.getExpandableListAdapter().getGroupView(0, false, null, depts);
		assertEquals("信息科", text(info, R.id.tv_item_employee_distribution_dept_group_name));
		// 0 unclocked in the first department, the one holding the employee who clocked.
		assertEquals("0", text(info, R.id.tv_item_employee_distribution_dept_group_unclocks));
		// Child 0 of group 0 is a view holding a ListView of that department's people.
		ListView people = depts.getExpandableListAdapter().getChildView(0, 0, true, null, depts).findViewById(R.id.lv_item_employee_distribution_dept_child);
		assertEquals("张三", text(row(people, 0), R.id.tv_item_item_employee_distribution_dept_child_name));
	}

	/** Search: 办公室 (two people) picked, then 财务科 before 办公室's markers are drawn: 财务科's one person is counted, and drawing the markers does not crash. */
	@Test
	public void secondDeptPickedBeforeMarkers() throws Exception {
		// Two location rows, for e3 and e11, at the same point give 办公室 its two people.
		for (String e : new String[]{"e3", "e11"}) {
			server.store().add("locations", new JSONObject().put("employeeId", e).put("orgId", "o1").put("lat", 30.26).put("lng", 120.14)
					.put("time", 1765670400000L).put("place", "门诊楼").put("province", "浙江省").put("city", "杭州市").put("district", "西湖区"), "opId");
		}
		EmployeeDistributionSearchActivity a = Robolectric.buildActivity(EmployeeDistributionSearchActivity.class).setup().get();
		assertTrue(ServerRule.idleUntilReplied());
		pickDept(a, "办公室");
		// Picked right after the first with no idling, so this lands while the first department's
		// replies and markers are still pending.
		pickDept(a, "财务科");
		// A fixed wait lets both replies and the marker drawing run.
		ServerRule.idleFor(1000);
		// 1 is 财务科's head count, so the later pick is what the page shows.
		assertEquals("1", text(a, R.id.tv_employee_distribution_number));
	}

	/** Types the department's name, searches and taps its row */
	private static void pickDept(EmployeeDistributionSearchActivity a, String name) {
		EditText search = a.findViewById(R.id.et_employee_distribution_search);
		search.setText(name);
		// The editor action fires the search as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = a.findViewById(R.id.lv_employee_distribution_search);
		// position() finds the row whose name view shows the given text; no idling happens between
		// search and tap, so that row must be listed as soon as the search action returns.
		clickRow(results, position(results, R.id.tv_item_employee_distribution_search_result_name, name));
	}
}
