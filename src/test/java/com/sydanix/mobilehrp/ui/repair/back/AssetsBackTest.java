/*
 * Covers taking repaired assets back and the statistics views built from the same repair records.
 * Each test opens a list screen fed by the local test server and acts through the dialogs it
 * raises. It then reads the server store to check that order R104 is marked taken back, or that
 * the statement rows and history agree with it. Two tests first switch the login to interface type
 * 3, the setting under which scanning and the statement detail are tested.
 */
package com.sydanix.mobilehrp.ui.repair.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import server.ServerRule;

public class AssetsBackTest extends HrpNatTestBase {

	/**
	 * Collects every EditText under v depth first, in child order, so out lists the fields in
	 * layout order; a view that is neither an EditText nor a ViewGroup adds nothing. The take-back
	 * dialog's fields are reached this way by position, the first taking the name and the second
	 * the phone.
	 */
	private static void editTexts(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				editTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void takeBackRepairedAssetAndSeeStatements() throws Exception {
		AssetsBackListActivity a = Robolectric.buildActivity(AssetsBackListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_assets_back_list);
		assertTrue(rows(lv, 1));
		// Exactly one order waits to be taken back, yet its row is read at position 1, the same
		// index clickRow then uses.
		assertEquals(1, count(lv));
		assertEquals("WX0104", text(row(lv, 1), R.id.tv_item_assets_back_list_id));
		clickRow(lv, 1);
		assertTrue(ServerRule.idleUntil(() -> alert() != null));
		List<EditText> fields = new ArrayList<>();
		editTexts(alert().getWindow().getDecorView(), fields);
		fields.get(0).setText("赵护士");
		fields.get(1).setText("13912345678");
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An is_remind of 2 marks R104 as taken back, and the store is polled because the write
		// happens only after the positive button's request returns.
		assertTrue(ServerRule.idleUntil(() -> "2".equals(server.store().first("nat_repairs", "repair_guid", "R104").optString("is_remind"))));
		assertEquals("赵护士", server.store().first("nat_repairs", "repair_guid", "R104").getString("back_user"));

		// 统计：每张维修单的维修状态与取回状态
		AssetsStatementListActivity s = Robolectric.buildActivity(AssetsStatementListActivity.class).setup().get();
		ListView sl = (ListView) s.findViewById(R.id.lv_assets_statement_list);
		assertTrue(rows(sl, 5));
		// position finds the row by its order number, so the check does not depend on how the five
		// or more orders are sorted.
		View r = row(sl, position(sl, R.id.tv_item_assets_statement_list_id, "WX0104"));
		assertEquals("已完成", text(r, R.id.tv_item_assets_statement_list_repair_state));
		assertEquals("已取回", text(r, R.id.tv_item_assets_statement_list_back_state));
	}

	/** 扫码取回（医院 11，接口类型 3）：先确认扫到的资产，确认后它的维修单记为已取回，取回列表列出它 */
	@Test
	public void takeBackByScan() throws Exception {
		LoginMessage.setOrgInterfaceType(3);
		LoginMessage.setOrgNo("11");
		AssetsBackListActivity a = Robolectric.buildActivity(AssetsBackListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_assets_back_list);
		assertTrue(rows(lv, 1));
		a.findViewById(R.id.tv_assets_back_list_scan).performClick();
		// Hands the scan result straight back, with request code 1 and the asset code in the
		// result extra, instead of running the scan screen.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("result", "ZC0001"));
		assertTrue(ServerRule.idleUntil(() -> alert() != null));
		// The confirm dialog must name the scanned asset before anything is written.
		assertTrue(String.valueOf(((TextView) alert().findViewById(android.R.id.message)).getText()).contains("资产名称：心电监护仪"));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ServerRule.idleUntil(() -> position(lv, R.id.tv_item_assets_back_list_id, "WX0104") >= 0));
		JSONObject r104 = server.store().first("nat_repairs", "repair_guid", "R104");
		assertEquals("2", r104.getString("is_remind"));
		// back_user is filled even though no name was typed in this flow.
		assertEquals("王建国", r104.getString("back_user"));
	}

	/** 统计（接口类型 3）中维修单的详情：历史页列出该资产的维修记录与次数、费用合计 */
	@Test
	public void statementDetailShowsTheAssetHistory() throws Exception {
		LoginMessage.setOrgInterfaceType(3);
		// The price is set in the store before the screens open, so the history total shows it as
		// 150.00 with two decimals.
		server.store().first("nat_repairs", "repair_guid", "R104").put("repair_totalPrice", "150");
		AssetsStatementListActivity s = Robolectric.buildActivity(AssetsStatementListActivity.class).setup().get();
		ListView sl = (ListView) s.findViewById(R.id.lv_assets_statement_list);
		assertTrue(rows(sl, 5));
		row(sl, position(sl, R.id.tv_item_assets_statement_list_id, "WX0104")).findViewById(R.id.ll_item_assets_statement_list_detail).performClick();
		// The detail page is started without a result request, so it is taken from
		// getNextStartedActivity.
		RepairDetailActivity d = Robolectric.buildActivity(RepairDetailActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The history count of 2 and the two rows of the history list must agree.
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.tv_repair_detail_history_amount) != null
				&& "2".equals(text(d, R.id.tv_repair_detail_history_amount))));
		d.findViewById(R.id.rb_repair_detail_history).performClick();
		assertEquals("150.00", text(d, R.id.tv_repair_detail_history_price));
		assertEquals(2, count((ListView) d.findViewById(R.id.lv_repair_detail_history)));
	}
}
