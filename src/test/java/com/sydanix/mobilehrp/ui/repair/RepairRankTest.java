/*
 * Opens the repair ranking screen against the seeded repairs. It checks that the order-count list
 * puts the repairer with the most repairs first, and that the evaluation list puts the repairer
 * with the best good-rating share first.
 */
package com.sydanix.mobilehrp.ui.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RepairRankTest extends HrpNatTestBase {

	@Test
	public void rankOfRepairersAndTheirEvaluations() {
		RepairDocAndEvaRankActivity a = Robolectric.buildActivity(RepairDocAndEvaRankActivity.class).setup().get();
		ListView doc = (ListView) a.findViewById(R.id.lv_repair_doc_and_eva_rank_doc);
		ListView eva = (ListView) a.findViewById(R.id.lv_repair_doc_and_eva_rank_eva);
		// Both lists fill from server replies, so both must report their rows before any row is
		// read.
		assertTrue(rows(doc, 2));
		assertTrue(rows(eva, 2));
		// 接单数：李维修 4 张，张工程 1 张
		View first = row(doc, 0);
		assertEquals("李维修", text(first, R.id.tv_item_repair_doc_and_eva_rank_doc_name));
		assertEquals("4", text(first, R.id.tv_item_repair_doc_and_eva_rank_doc_amount));
		// 评价：张工程 1 张已评价，好评率 100%
		View best = row(eva, 0);
		assertEquals("张工程", text(best, R.id.tv_item_repair_doc_and_eva_rank_eva_name));
		// The rate text is only checked to start with "100", so whatever suffix the screen adds
		// does not matter.
		assertTrue(text(best, R.id.tv_item_repair_doc_and_eva_rank_eva_rate).startsWith("100"));
	}
}
