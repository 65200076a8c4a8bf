/*
 * Drives the repair cost approval screens against the local test server. A to-do list row opens
 * the approval page for one outside-repair order. Each test then approves the cost, refuses it or
 * edits it, and checks the stored repair record or the form that was sent. openTodo is the shared
 * entry and must run first in each test, because it waits for both the list and the detail page to
 * load before returning.
 */
package com.sydanix.mobilehrp.ui.repair.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class RepairApproveTest extends HrpNatTestBase {

	/**
	 * Waits until the to-do list holds at least one row, clicks position 1, and builds the
	 * launched page from the captured intent, because Robolectric only records the start and never
	 * creates the next activity. It returns only after the page shows WX0103, so callers can click
	 * at once.
	 */
	private RepairApproveActivity openTodo() {
		RepairApproveListActivity list = Robolectric.buildActivity(RepairApproveListActivity.class).setup().get();
		assertTrue(ServerRule.idleUntil(() -> list.findViewById(R.id.lv_repair_approve_todo) != null
				&& count((ListView) list.findViewById(R.id.lv_repair_approve_todo)) >= 1));
		clickRow((ListView) list.findViewById(R.id.lv_repair_approve_todo), 1);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("W103", next.getStringExtra("waixiuGuid"));
		RepairApproveActivity a = Robolectric.buildActivity(RepairApproveActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> a.findViewById(R.id.tv_repair_approve_page1_id) != null
				&& "WX0103".equals(text(a, R.id.tv_repair_approve_page1_id))));
		return a;
	}

	@Test
	public void approveCost() throws Exception {
		RepairApproveActivity a = openTodo();
		// 下一步 to the opinion page
		a.findViewById(R.id.btn_repair_approve_next).performClick();
		// Two next clicks move on to the opinion page, and idleFor lets the page change settle
		// before the advice field is filled.
		a.findViewById(R.id.btn_repair_approve_next).performClick();
		ServerRule.idleFor(200);
		((EditText) a.findViewById(R.id.et_repair_approve_page3_advice)).setText("同意更换");
		a.findViewById(R.id.btn_repair_approve_pass).performClick();
		assertTrue(ServerRule.idleUntil(a::isFinishing));
		// Approval moves R103 to the evaluate stage, and the form sent to the operate endpoint
		// carries the typed advice and a total price of 800.
		JSONObject r = server.store().first("nat_repairs", "repair_guid", "R103");
		assertEquals("evaluate", r.getString("stage"));
		assertEquals("同意", r.getString("verify_state_str"));
		JSONObject form = new JSONObject(server.last(com.sydanix.mobilehrp.AppConfig.NetWork.URI_REPAIR_APPROVE_TODO_OPERATE).param("formData"));
		assertEquals("同意更换", form.getString("verify_result"));
		assertEquals("800", form.getString("repair_totalPrice"));
	}

	@Test
	public void refusedCostGoesBackToProcessing() throws Exception {
		RepairApproveActivity a = openTodo();
		// Stop refuses the cost without any opinion text, and the order goes back to the process
		// stage instead of moving on.
		a.findViewById(R.id.btn_repair_approve_stop).performClick();
		assertTrue(ServerRule.idleUntil(a::isFinishing));
		assertEquals("process", server.store().first("nat_repairs", "repair_guid", "R103").getString("stage"));
	}

	/** 修改材料费时单价只填了一个小数点：不闪退，对话框留着，单价不变 */
	@Test
	public void costEditWithOnlyADecimalPoint() throws Exception {
		RepairApproveActivity a = openTodo();
		a.findViewById(R.id.btn_repair_approve_cost).performClick();
		RepairApproveCostActivity c = Robolectric.buildActivity(RepairApproveCostActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.lv_repair_approve_cost_fitting);
		assertTrue(rows(lv, 1));
		row(lv, 0).findViewById(R.id.tv_item_repair_approve_cost_fitting_edit).performClick();
		// The edit dialog is the latest one shown; after commit it must still be showing and the
		// row must keep 800.00, so a lone decimal point is rejected rather than parsed.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog_repair_approve_cost_price)).setText(".");
		d.findViewById(R.id.btn_dialog_repair_approve_cost_update_commit).performClick();
		assertTrue(d.isShowing());
		assertEquals("800.00", text(row(lv, 0), R.id.tv_item_repair_approve_cost_fitting_price));
	}
}
