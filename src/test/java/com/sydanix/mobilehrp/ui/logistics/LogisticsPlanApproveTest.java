/*
 * Takes a logistics plan through the storage-save approval step. With only the first approval
 * permission, the list shows one plan, and its detail lists the goods. Committing sends audit type
 * 1, marks the stored plan status 1 and hands result code 1 back to the list.
 */
package com.sydanix.mobilehrp.ui.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.logistics.approve.LogisticsPlanApproveActivity;
import com.sydanix.mobilehrp.ui.logistics.approve.LogisticsPlanApproveDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class LogisticsPlanApproveTest extends HrpNatTestBase {

	@Test
	public void submitPlanOfStorage() {
		// 仓库保存 的权限
		LoginMessage.setLogisticsPlanApprove1(true);
		// Only the first permission is on, so only plans awaiting that step should be listed; the
		// exact count of 1 depends on this.
		LoginMessage.setLogisticsPlanApprove2(false);
		LoginMessage.setLogisticsPlanApprove3(false);
		LoginMessage.setLogisticsPlanApprove4(false);
		LoginMessage.setHbdwbh("H1");
		LogisticsPlanApproveActivity list = Robolectric.buildActivity(LogisticsPlanApproveActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_logistics_plan_approve);
		assertTrue(rows(lv, 1));
		assertEquals(1, count(lv));
		clickRow(lv, 1);
		// The detail is started for a result, which is why its result code is checked at the end.
		Intent go = shadowOf(list).getNextStartedActivityForResult().intent;

		LogisticsPlanApproveDetailActivity d = Robolectric.buildActivity(LogisticsPlanApproveDetailActivity.class, go).setup().get();
		ListView goods = (ListView) d.findViewById(R.id.lv_logistics_plan_approve_detail);
		assertTrue(rows(goods, 1));
		assertEquals("一次性注射器", text(row(goods, 0), R.id.tv_item_logistics_plan_approve_detail_name));
		// The commit is sent and the screen closes only after the server replies.
		d.findViewById(R.id.btn_logistics_plan_approve_detail_commit).performClick();

		assertTrue(ServerRule.idleUntil(d::isFinishing));
		// auditType "1" matches the single permission switched on above.
		assertEquals("1", server.last(AppConfig.NetWork.URI_LOGISTICS_PLAN_APPROVE_HANDLE).param("auditType"));
		// The store row with yshzzb_guid PA1 must reach status 1, proving the server applied the
		// handle.
		assertEquals(1, server.store().first("lg_plan_approve", "yshzzb_guid", "PA1").optInt("status"));
		// Result code 1 is what the list screen receives after a successful commit.
		assertEquals(1, shadowOf(d).getResultCode());
	}
}
