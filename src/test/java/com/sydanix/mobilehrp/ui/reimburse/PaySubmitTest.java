/*
 * Drives the ordinary reimbursement screens end to end under Robolectric against the test server
 * that HrpNatTestBase provides. The list opens the add form. Each picker screen is either built
 * from the intent the form started, or answered straight away with a hand-made result intent. The
 * submit is then checked through the rows the server store holds. A picker's result reaches the
 * form only through receiveResult with the intent that getNextStartedActivity returned, so each
 * started intent must be taken before the next click starts another screen. The other two tests
 * cover a department tap during a reload and the refusal of an incomplete form.
 */
package com.sydanix.mobilehrp.ui.reimburse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.AffixInfo;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.AddPaySubmitActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.AddPaySubmitDetailActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.PaySubmitActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.SelectDepartmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import server.ServerRule;

public class PaySubmitTest extends HrpNatTestBase {

	@Test
	public void createAndSubmitAReimbursementWithADetailLineAndAnAttachment() throws Exception {
		// The list activity stays in use for the whole test, because the new bill is looked for in
		// its to-do page at the end.
		PaySubmitActivity list = Robolectric.buildActivity(PaySubmitActivity.class).setup().get();
		list.findViewById(R.id.header_right_ib).performClick();
		Intent addIntent = Shadows.shadowOf(list).getNextStartedActivity();
		AddPaySubmitActivity add = Robolectric.buildActivity(AddPaySubmitActivity.class, addIntent).setup().get();
		ShadowActivity sAdd = Shadows.shadowOf(add);
		Spinner payWay = (Spinner) add.findViewById(R.id.sp_pay_way);
		// The pay-way spinner is filled from a server reply, so the selection waits until its
		// adapter reports four entries. Position 2 is what later shows up in the stored bill as
		// payLx "2".
		assertTrue(ServerRule.idleUntil(() -> payWay.getAdapter() != null && payWay.getAdapter().getCount() == 4));
		payWay.setSelection(2);

		// 申报科室：在选择页点“内科”
		add.findViewById(R.id.tv_department).performClick();
		Intent deptIntent = sAdd.getNextStartedActivity();
		SelectDepartmentActivity dept = Robolectric.buildActivity(SelectDepartmentActivity.class, deptIntent).setup().get();
		ListView depts = (ListView) dept.findViewById(R.id.lv_add_pay_dept);
		assertTrue(rows(depts, 4));
		clickRow(depts, 1);
		// The department screen's own result code and intent are handed back, so the name on the
		// form comes from what that screen put in its result after the row click.
		sAdd.receiveResult(deptIntent, Shadows.shadowOf(dept).getResultCode(), Shadows.shadowOf(dept).getResultIntent());
		assertEquals("内科", text(add, R.id.tv_department));
		// 职能科室、经办人：选择页返回的结果
		add.findViewById(R.id.tv_departmentZN).performClick();
		// The functional-department and handler pickers are never built. Their start is answered
		// directly with RESULT_OK and the extra keys the form reads.
		sAdd.receiveResult(sAdd.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("departmentIdZN", "D09").putExtra("departmentNameZN", "财务科"));
		add.findViewById(R.id.tv_admin).performClick();
		sAdd.receiveResult(sAdd.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("HRPID", "hrp02").putExtra("HRPName", "李会计"));

		// 费用明细：一行 128.50 元
		add.findViewById(R.id.tv_fee).performClick();
		Intent feeIntent = sAdd.getNextStartedActivity();
		AddPaySubmitDetailActivity fee = Robolectric.buildActivity(AddPaySubmitDetailActivity.class, feeIntent).setup().get();
		ListView feeLv = (ListView) fee.findViewById(R.id.lv_add_pay_submit_detail);
		// getView(0, null, feeLv) builds a view for the first detail row. The commit must read the
		// fee and remark typed into it, which the finishing check and the form's "128.50" confirm.
		android.view.View line = feeLv.getAdapter().getView(0, null, feeLv);
		((EditText) line.findViewById(R.id.et_item_add_pay_submit_detail_fee)).setText("128.50");
		((EditText) line.findViewById(R.id.et_item_add_pay_submit_detail_remark)).setText("打印纸");
		fee.findViewById(R.id.btn_add_pay_submit_detail_commit).performClick();
		assertTrue(fee.isFinishing());
		sAdd.receiveResult(feeIntent, Shadows.shadowOf(fee).getResultCode(), Shadows.shadowOf(fee).getResultIntent());
		assertEquals("128.50", text(add, R.id.tv_fee));

		// 附件：附件页返回的一组发票照片
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "invoice1.jpg");
		// The photo must exist on disk because the AffixInfo refers to it by File. Later checks
		// look only at its name, not at its bytes.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[]{1, 2, 3, 4});
		}
		AffixInfo affix = new AffixInfo();
		affix.setNumber(1);
		affix.setTypeId("01");
		affix.setTypeName("发票");
		affix.setName(new ArrayList<>(Arrays.asList("invoice1.jpg")));
		affix.setFiles(new File[]{photo});
		add.findViewById(R.id.tv_file).performClick();
		sAdd.receiveResult(sAdd.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("affixList", new ArrayList<>(Arrays.asList(affix))));
		// The single affix entry set up with number 1 is what the form shows as "1" in
		// et_pay_number.
		assertEquals("1", String.valueOf(((EditText) add.findViewById(R.id.et_pay_number)).getText()));

		((EditText) add.findViewById(R.id.et_danwei)).setText("文具店");
		add.findViewById(R.id.confirm).performClick();
		assertTrue(ServerRule.idleUntil(add::isFinishing));
		// The bill is found by the payee unit typed at the step before. Its quantity, department
		// name and pay type must echo the detail fee, the department picked and spinner position
		// 2.
		JSONObject bill = server.store().where("nat3_reimbursements", "skdw", "文具店").get(1);
		assertEquals("128.50", bill.getString("quantity"));
		assertEquals("内科", bill.getString("bm_name"));
		assertEquals("2", bill.getString("payLx"));
		// The attachment row is linked to the bill through sqdId equal to the bill's id.
		assertEquals("invoice1.jpg", server.store().first("nat3_reimburse_affixes", "sqdId", bill.getString("id")).getString("name"));

		// 回到列表：新单在待办中
		Shadows.shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		// Handing RESULT_OK to the list makes it reload, so a second request to the list URI shows
		// that the reload after the result has gone out.
		assertTrue(ServerRule.idleUntil(() -> server.requests(AppConfig.NetWork.URI_GET_PAY_SUBMIT_LIST).size() >= 2));
		ListView todo = (ListView) list.findViewById(R.id.vp_pay_submit).findViewById(android.R.id.list);
		assertTrue(rows(todo, 1));
		// The to-do row must carry the bill number (djh) that the server assigned when storing the
		// bill.
		assertEquals(bill.getString("djh"), text(row(todo, 1), R.id.tv_pay_number));
	}

	@Test
	public void aDepartmentTappedWhileTheListReloadsIsReturned() {
		SelectDepartmentActivity dept = Robolectric.buildActivity(SelectDepartmentActivity.class).setup().get();
		ListView depts = (ListView) dept.findViewById(R.id.lv_add_pay_dept);
		assertTrue(rows(depts, 4));
		// 下拉刷新，回复未到时点“内科”
		dept.onRefresh();
		clickRow(depts, 1);
		assertEquals("内科", Shadows.shadowOf(dept).getResultIntent().getStringExtra("departmentName"));
	}

	@Test
	public void anIncompleteReimbursementIsNotSent() {
		// the logged-in user's own department (seed: hrp01 in D01 内科), which the form starts with
		LoginMessage.setDeptGuid("D01");
		LoginMessage.setDeptName("内科");
		AddPaySubmitActivity add = Robolectric.buildActivity(AddPaySubmitActivity.class).setup().get();
		add.findViewById(R.id.confirm).performClick();
		assertEquals("请选择支付方式", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// idleFor(300) gives any request that did start time to reach the server, before the test
		// checks that nothing went to the supply URI.
		ServerRule.idleFor(300);
		assertTrue(server.requests(AppConfig.NetWork.URI_GET_PAY_SUBMIT_SUPPLY).isEmpty());
	}
}
