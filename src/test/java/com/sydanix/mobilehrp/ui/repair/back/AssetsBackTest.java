package com.sydanix.mobilehrp.ui.repair.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import server.ServerRule;

public class AssetsBackTest extends HrpNatTestBase {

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
		assertEquals(1, count(lv));
		assertEquals("WX0104", text(row(lv, 1), R.id.tv_item_assets_back_list_id));
		clickRow(lv, 1);
		assertTrue(ServerRule.idleUntil(() -> alert() != null));
		List<EditText> fields = new ArrayList<>();
		editTexts(alert().getWindow().getDecorView(), fields);
		fields.get(0).setText("赵护士");
		fields.get(1).setText("13912345678");
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ServerRule.idleUntil(() -> "2".equals(server.store().first("nat_repairs", "repair_guid", "R104").optString("is_remind"))));
		assertEquals("赵护士", server.store().first("nat_repairs", "repair_guid", "R104").getString("back_user"));

		// 统计：每张维修单的维修状态与取回状态
		AssetsStatementListActivity s = Robolectric.buildActivity(AssetsStatementListActivity.class).setup().get();
		ListView sl = (ListView) s.findViewById(R.id.lv_assets_statement_list);
		assertTrue(rows(sl, 5));
		View r = row(sl, position(sl, R.id.tv_item_assets_statement_list_id, "WX0104"));
		assertEquals("已完成", text(r, R.id.tv_item_assets_statement_list_repair_state));
		assertEquals("已取回", text(r, R.id.tv_item_assets_statement_list_back_state));
	}
}
