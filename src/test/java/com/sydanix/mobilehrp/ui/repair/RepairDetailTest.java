package com.sydanix.mobilehrp.ui.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class RepairDetailTest extends HrpNatTestBase {

	@Test
	public void applicantSeesRepairDetail() {
		RepairApplyListActivity list = Robolectric.buildActivity(RepairApplyListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_apply_list);
		assertTrue(rows(lv, 5));
		// WX0104 (已完成) opens its detail
		for (int i = 1; i <= count(lv); i++) {
			android.view.View row = row(lv, i);
			if ("WX0104".equals(text(row, R.id.tv_item_repair_apply_list_id))) {
				row.findViewById(R.id.ll_item_repair_apply_list_detail).performClick();
			}
		}
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("R104", next.getStringExtra("repairGuid"));
		RepairDetailActivity d = Robolectric.buildActivity(RepairDetailActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.tv_repair_detail_apply_id) != null
				&& "WX0104".equals(text(d, R.id.tv_repair_detail_apply_id))));
		assertEquals("心电监护仪", text(d, R.id.tv_repair_detail_apply_name));
	}
}
