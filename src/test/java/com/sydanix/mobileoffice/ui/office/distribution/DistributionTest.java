package com.sydanix.mobileoffice.ui.office.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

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
		assertTrue(ServerRule.idleUntil(() -> text(a, R.id.tv_employee_distribution_province_unclocks).equals("未打卡2人")));
		assertEquals("o1", server.last(AppConfig.NetWork.URI_FETCH_ALL_EMPLOYEE_LOCATIONS_NEW).param("orgId"));
		ExpandableListView provinces = a.findViewById(R.id.lv_employee_distribution_province);
		assertEquals(2, provinces.getExpandableListAdapter().getGroupCount());
		android.view.View zj = provinces.getExpandableListAdapter().getGroupView(0, false, null, provinces);
		assertEquals("浙江省", text(zj, R.id.tv_item_employee_distribution_dept_group_name));
		assertEquals("2", text(zj, R.id.tv_item_employee_distribution_dept_group_persons));
		assertEquals("1", text(zj, R.id.tv_item_employee_distribution_dept_group_unclocks));
	}
}
