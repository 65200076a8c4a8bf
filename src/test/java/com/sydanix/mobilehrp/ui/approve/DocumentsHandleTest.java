package com.sydanix.mobilehrp.ui.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.approve.travel.ReimburseTravelDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerRule;

public class DocumentsHandleTest extends HrpNatTestBase {

	/** each kind in the todo list: {task, opinion field, pass or return view, handle the server keeps} */
	private static final Object[][] KINDS = {
			{"T1", R.id.et_wasting_info_page2_opinions, R.id.btn_wasting_info_pass, "next"},
			{"T2", R.id.et_borrow_info_opinions, R.id.ll_borrow_info_back_to_last, "2"},
			{"T3", R.id.et_contract_info_opinions, R.id.btn_contract_info_pass, "1"},
			{"T5", R.id.approve_opinion_et, R.id.back_to_last_ll, "disagree"},
			{"T6", R.id.approve_opinion_et, R.id.pass_btn, "1"},
			{"T7", R.id.et_reimburse_travel_approve_opinion, R.id.back_to_last_ll, "2"},
			{"T8", R.id.approve_opinion_et, R.id.pass_btn, "1"},
			{"T9", R.id.approve_opinion_et, R.id.back_to_last_ll, "2"},
	};

	@Test
	public void openEachKindAndPassOrReturn() throws Exception {
		for (Object[] k : KINDS) {
			// A new list each round.
			DocumentsListActivity list = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
			ListView todo = (ListView) list.findViewById(R.id.lv_documents_list_todo);
			assertTrue(rows(todo, 1));
			clickRow(todo, 1);
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(k[0], open.getStringExtra("taskId"));

			// The class comes from the intent's component, so each kind opens its own detail
			// screen.
			Activity a = Robolectric.buildActivity(
					Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
			// The detail arrives from the server asynchronously, so the test waits until the
			// opinion field exists.
			assertTrue(ServerRule.idleUntil(() -> a.findViewById((Integer) k[1]) != null));
			((EditText) a.findViewById((Integer) k[1])).setText("同意-" + k[0]);
			// k[2] is the pass or return control of that screen.
			a.findViewById((Integer) k[2]).performClick();
			// The screen finishes once the server has accepted the handling.
			assertTrue(ServerRule.idleUntil(a::isFinishing));

			JSONObject task = server.store().first("doc_tasks", "taskId", (String) k[0]);
			assertEquals("done", task.getString("state"));
			assertEquals("同意-" + k[0], task.getString("opinion"));
			// The stored handle depends on the screen and the button: "1" or "next" for pass, "2"
			// or "disagree" for return.
			assertEquals(k[3], task.getString("handle"));
		}
		// 处理过的单据离开待办，出现在已办
		DocumentsListActivity list = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
		list.findViewById(R.id.rb_documents_list_done).performClick();
		// Expects 1 + KINDS.length = 9 rows, one more than the eight tasks handled above.
		assertTrue(rows((ListView) list.findViewById(R.id.lv_documents_list_done), 1 + KINDS.length));
		assertEquals(0, server.store().where("doc_tasks", "state", "todo").size());
	}

	/** 差旅报销单的关联部门 (glbm "id_name") shows its name; a bill without one opens with the field blank */
	@Test
	public void travelBillShowsItsRelatedDepartment() throws Exception {
		// Each pair is a stored glbm value and the label expected from it: "05_财务科" shows as
		// "财务科", and an empty value stays empty.
		for (String[] g : new String[][]{{"05_财务科", "财务科"}, {"", ""}}) {
			// Edits the stored bill before the screen is built, so the screen loads the changed
			// value.
			server.store().first("doc_tasks", "taskId", "T7").getJSONObject("detail").put("glbm", g[0]);
			Activity a = Robolectric.buildActivity(ReimburseTravelDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ReimburseTravelDetailActivity.class).putExtra("taskId", "T7").putExtra("changeGuid", "C7")).setup().get();
			assertTrue(ServerRule.idleUntil(() -> a.findViewById(R.id.tv_reimburse_travel_approve_deptZN) != null));
			assertEquals(g[1], String.valueOf(((TextView) a.findViewById(R.id.tv_reimburse_travel_approve_deptZN)).getText()));
		}
	}
}
