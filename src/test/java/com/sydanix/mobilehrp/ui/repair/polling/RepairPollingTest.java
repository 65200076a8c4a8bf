package com.sydanix.mobilehrp.ui.repair.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.ServerRule;

public class RepairPollingTest extends HrpNatTestBase {

	@Test
	public void pollingRound() throws Exception {
		RepairPollingListActivity list = Robolectric.buildActivity(RepairPollingListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_polling);
		assertTrue(rows(lv, 2));
		clickRow(lv, 1);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("C1", next.getStringExtra("cardGuid"));
		RepairPollingDetailActivity d = Robolectric.buildActivity(RepairPollingDetailActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.tv_repair_polling_detail_page1_id) != null
				&& "ZC0001".equals(text(d, R.id.tv_repair_polling_detail_page1_id))));
		d.findViewById(R.id.btn_repair_polling_detail_next).performClick();
		ServerRule.idleFor(100);
		d.findViewById(R.id.btn_repair_polling_detail_commit).performClick();

		assertTrue(ServerRule.idleUntil(d::isFinishing));
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals(1, server.store().all("nat_polling_records").size());
		JSONObject form = server.store().all("nat_polling_records").get(0);
		assertEquals("C1", form.getString("card_guid"));
		assertEquals("I1,I2", form.getString("baoyang_item"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, server.store().first("nat_polling_cards", "card_guid", "C1").getString("prev_time"));
	}
}
