/*
 * Walks repaired order R104 from its row in the evaluation list through the evaluation pages. It
 * then checks that the chosen score and the written comment are stored and that the order reaches
 * the done stage.
 */
package com.sydanix.mobilehrp.ui.repair.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class RepairEvaluateTest extends HrpNatTestBase {

	@Test
	public void evaluateRepair() throws Exception {
		RepairEvaluateListActivity list = Robolectric.buildActivity(RepairEvaluateListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_evaluate);
		assertTrue(rows(lv, 1));
		clickRow(lv, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The list may launch the page with or without a result request; falling back to the
		// for-result queue accepts either.
		if (next == null) {
			next = shadowOf(list).getNextStartedActivityForResult().intent;
		}
		assertEquals("R104", next.getStringExtra("repairGuid"));
		RepairEvaluateActivity a = Robolectric.buildActivity(RepairEvaluateActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> a.findViewById(R.id.btn_repair_evaluate_next) != null));
		// Four next clicks go from page 1 to page 5, where the score and comment fields are.
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.btn_repair_evaluate_next).performClick();
		}
		ServerRule.idleFor(200);
		// 综合评价: 满意 / 一般 / 不满意
		((Spinner) a.findViewById(R.id.sp_repair_evaluate_page5_score)).setSelection(1);
		((EditText) a.findViewById(R.id.et_repair_evaluate_page5_evaluate)).setText("修得及时");
		ServerRule.idleFor(100);
		a.findViewById(R.id.btn_repair_evaluate_pass).performClick();

		assertTrue(ServerRule.idleUntil(a::isFinishing));
		JSONObject r = server.store().first("nat_repairs", "repair_guid", "R104");
		assertEquals("done", r.getString("stage"));
		// Spinner position 1 is stored as score 3 in the record.
		assertEquals("3", r.getString("repair_fuwtd_score"));
		assertEquals("修得及时", r.getString("repair_fuwtd_content"));
	}
}
