/*
 * Tests repair processing: opening an order from the pending list or by scanning an asset, adding
 * fittings through a separate add screen, and committing. After a commit, the order's stage in the
 * server store shows where it went. The cost shown on the process page follows the added fittings:
 * above the limit the order goes to approval, below it straight to evaluation. Robolectric never
 * starts the next activity or delivers its result, so the helpers build each launched screen from
 * its intent and hand results back with receiveResult.
 */
package com.sydanix.mobilehrp.ui.repair.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.ServerRule;

public class RepairProcessTest extends HrpNatTestBase {

	/**
	 * Opens row 1 through its inner tv_item_repair_process_list_non view rather than the row
	 * itself. It then waits for the asset name, which the page loads from the server, before
	 * returning.
	 */
	private RepairProcessActivity openFromList() {
		RepairProcessListActivity list = Robolectric.buildActivity(RepairProcessListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_process_list);
		assertTrue(rows(lv, 1));
		row(lv, 1).findViewById(R.id.tv_item_repair_process_list_non).performClick();
		ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		RepairProcessActivity p = Robolectric.buildActivity(RepairProcessActivity.class, next.intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> "心电监护仪".equals(text(p, R.id.et_repair_process_detail_name))));
		return p;
	}

	/** Adds a fitting through RepairProcessAddActivity: search it, pick it, keep count 1, save */
	private void addFitting(RepairProcessActivity p, String name) throws Exception {
		p.findViewById(R.id.btn_repair_process_detail_add).performClick();
		ShadowActivity.IntentForResult next = shadowOf(p).getNextStartedActivityForResult();
		RepairProcessAddActivity add = Robolectric.buildActivity(RepairProcessAddActivity.class, next.intent).setup().get();
		add.findViewById(R.id.tv_repair_process_add_name).performClick();
		// Reads the private fittingWindow field by reflection to reach the popup's views, so
		// renaming that field makes getDeclaredField throw and every caller fail.
		java.lang.reflect.Field f = RepairProcessAddActivity.class.getDeclaredField("fittingWindow");
		f.setAccessible(true);
		View pop = ((PopupWindow) f.get(add)).getContentView();
		ListView lv = (ListView) pop.findViewById(R.id.lv_repair_process_add_fitting);
		// 界面打开时先载入全部配件：等它回来，搜索的结果才不会被它追加
		assertTrue(rows(lv, 1));
		((EditText) pop.findViewById(R.id.et_repair_process_add_fitting_search)).setText(name);
		pop.findViewById(R.id.tv_repair_process_add_fitting_commit).performClick();
		assertTrue(ServerRule.idleUntil(() -> count(lv) >= 1 && name.equals(text(row(lv, 0), R.id.tv_item_repair_process_add_fitting_name))));
		// Picking the first search result fills the add screen's name, which is checked next, and
		// leaves the count at its default.
		clickRow(lv, 0);
		assertEquals(name, text(add, R.id.tv_repair_process_add_name));
		add.findViewById(R.id.btn_repair_process_add_save).performClick();
		// Passes the add screen's result code and intent back to the process page, which then
		// lists the fitting and recalculates the cost.
		shadowOf(p).receiveResult(next.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	@Test
	public void processWithFittingsAndCost() throws Exception {
		RepairProcessActivity p = openFromList();
		addFitting(p, "主板");
		addFitting(p, "电源适配器");
		// After both fittings the cost reads 950.00, above the approval limit, so the reason field
		// must be filled.
		assertEquals("950.00", text(p, R.id.et_repair_process_detail_cost));
		((EditText) p.findViewById(R.id.et_repair_process_detail_appearance)).setText("主板烧毁");
		((EditText) p.findViewById(R.id.et_repair_process_detail_solution)).setText("更换主板和电源");
		// above the 500 that needs no approval: an application for the cost, with its reason
		((EditText) p.findViewById(R.id.et_repair_process_detail_reason)).setText("配件费用超限");
		p.findViewById(R.id.btn_repair_process_detail_commit).performClick();

		assertTrue(ServerRule.idleUntil(() -> "approve".equals(server.store().first("nat_repairs", "repair_guid", "R102").optString("stage"))));
		JSONObject r = server.store().first("nat_repairs", "repair_guid", "R102");
		// The store keeps the price as 950.0 and the detail list as a JSON string with one entry
		// per fitting.
		assertEquals("950.0", r.getString("cailiao_price"));
		assertEquals(2, new JSONArray(r.getString("detailList")).length());
		assertEquals("配件费用超限", r.getString("waixiu_reason"));
	}

	@Test
	public void cheapRepairNeedsNoApproval() throws Exception {
		RepairProcessActivity p = openFromList();
		addFitting(p, "电源适配器");
		((EditText) p.findViewById(R.id.et_repair_process_detail_solution)).setText("更换电源");
		p.findViewById(R.id.btn_repair_process_detail_commit).performClick();
		// With one fitting the cost stays under the limit, so the order skips approval, reaches
		// evaluate, and the no-cost handling endpoint is called.
		assertTrue(ServerRule.idleUntil(() -> "evaluate".equals(server.store().first("nat_repairs", "repair_guid", "R102").optString("stage"))));
		assertTrue(server.last(com.sydanix.mobilehrp.AppConfig.NetWork.URI_REPAIR_PROCESS_NO_COST_HANDLE) != null);
	}

	@Test
	public void returnProcessedRepair() throws Exception {
		RepairProcessListActivity list = Robolectric.buildActivity(RepairProcessListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_process_list);
		assertTrue(rows(lv, 1));
		// 已处理：完成未取回的 WX0104 可退回
		list.findViewById(R.id.ll_repair_process_done).performClick();
		// WX0104 must appear once the done tab has loaded, and its row's back button returns the
		// order to processing.
		assertTrue(ServerRule.idleUntil(() -> position(lv, R.id.tv_item_repair_process_list_id, "WX0104") > 0));
		row(lv, position(lv, R.id.tv_item_repair_process_list_id, "WX0104")).findViewById(R.id.tv_item_repair_process_list_back).performClick();
		assertTrue(ServerRule.idleUntil(() -> "process".equals(server.store().first("nat_repairs", "repair_guid", "R104").optString("stage"))));
		// 列表重新载入，它回到待处理
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 2 && position(lv, R.id.tv_item_repair_process_list_id, "WX0104") < 0));
	}

	@Test
	public void scanToProcessThroughCodeBlocks() throws Exception {
		LoginMessage.setOrgInterfaceType(3);
		RepairProcessListActivity list = Robolectric.buildActivity(RepairProcessListActivity.class).setup().get();
		assertTrue(rows((ListView) list.findViewById(R.id.lv_repair_process_list), 1));
		list.findViewById(R.id.tv_repair_process_list_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(scan.intent, 1, new Intent().putExtra("result", "ZC0001"));
		// 该资产只有一张处理中的单据：直接打开它的处理页
		Intent next = started(RepairProcessActivity.class);
		assertEquals("R102", next.getStringExtra("repairGuid"));
		RepairProcessActivity p = Robolectric.buildActivity(RepairProcessActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> "心电监护仪".equals(text(p, R.id.et_repair_process_detail_name))));
		// The department shows its code and its name separated by a space.
		assertEquals("0101 内科", text(p, R.id.tv_repair_process_detail_dept));
	}
}
