/*
 * Runs the approval screens against the stub server's store, where applications live in
 * "approvals" with a numeric status and a list of flows. The status values the tests show are 1 on
 * submit or resubmit, 2 with "已审批", 3 with "已驳回", 4 after a withdraw and 5 with "已退回". The helpers
 * open the list screen (my applications or items to approve), start a new form from a template, or
 * read a form field by its container index. Each test then builds the next screen from the intent
 * the previous one started. The org-11 helpers first swap the saved user and LoginMessage to
 * another org, so that the apply and approve lists are fetched for that employee.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.data.Approver;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.ServerRule;

public class ApprovalTest extends TabsTestBase {

	/**
	 * Returns the first stored approval with that opId.
	 */
	private JSONObject approval(String opId) {
		return server.store().first("approvals", "opId", opId);
	}

	/** My applications (or, with approve, the items to approve) as ApprovalActivity lists them */
	private ListView list(ApprovalActivity a, boolean approve, int rows) {
		// Clicking the approve radio button switches the list to items awaiting the user. Without
		// it the list shows the user's own applications.
		if (approve) {
			a.findViewById(R.id.rb_approval_approve).performClick();
		}
		ListView lv = a.findViewById(android.R.id.list);
		// Waits until count reaches exactly the given number. The tests click items from position
		// 1, so a list counted as 2 is clicked at 1 and 2.
		assertTrue(ServerRule.idleUntil(() -> count(lv) == rows));
		return lv;
	}

	/** The form opened by choosing a template in the new-application dialog of the approval screen */
	private ApplyInputNewActivity newApplication(String title) {
		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		approval.findViewById(R.id.new_ib).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView forms = dialog.findViewById(android.R.id.list);
		// The template dialog must show its two templates before one is chosen by the text of its
		// title_tv.
		assertTrue(ServerRule.idleUntil(() -> count(forms) == 2));
		clickRow(forms, position(forms, R.id.title_tv, title));
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApplyInputNewActivity.class.getName(), intent.getComponent().getClassName());
		ApplyInputNewActivity form = Robolectric.buildActivity(ApplyInputNewActivity.class, intent).setup().get();
		// The form's field container only exists once the template has loaded, hence the wait.
		assertTrue(ServerRule.idleUntil(() -> form.findViewById(R.id.container) != null));
		return form;
	}

	private static View field(Activity form, int index) {
		// Returns the child at that index in the form's field container.
		return ((LinearLayout) form.findViewById(R.id.container)).getChildAt(index);
	}

	@Test
	public void newApplicationFilledAndSubmittedWithApprover() {
		ApplyInputNewActivity form = newApplication("请假");
		// 必填的请假类型没选：表单自己的检查拒绝
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写请假类型", ShadowToast.getTextOfLatestToast());

		// The field at index 1 is the required type. Its click opens a single-choice dialog, and
		// the test waits for its three options before choosing row 1.
		field(form, 1).findViewById(R.id.input_et).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView items = choices.findViewById(R.id.lv_single_choice_items);
		assertTrue(ServerRule.idleUntil(() -> count(items) == 3));
		clickRow(items, 1); // 病假
		((EditText) field(form, 2).findViewById(R.id.input_et)).setText("发烧");
		form.findViewById(R.id.btn_next).performClick();
		Intent flowIntent = shadowOf(form).getNextStartedActivity();

		ApprovalChooseFlowActivity flow = Robolectric.buildActivity(ApprovalChooseFlowActivity.class, flowIntent).setup().get();
		flow.findViewById(R.id.approver_chooser).performClick();
		Intent bookIntent = shadowOf(flow).getNextStartedActivityForResult().intent;
		ApproverAddressBookActivity book = Robolectric.buildActivity(ApproverAddressBookActivity.class, bookIntent).setup().get();
		// 通讯录加载完才换上列表布局
		assertTrue(ServerRule.idleUntil(() -> book.findViewById(android.R.id.list) != null));
		ListView people = book.findViewById(android.R.id.list);
		assertTrue(ServerRule.idleUntil(() -> people.getAdapter() != null && count(people) >= 2));
		clickRow(people, position(people, R.id.name_tv, "李四"));
		book.findViewById(R.id.btn_confirm).performClick();
		// The flow screen receives the book's result as though the chooser had returned OK.
		shadowOf(flow).receiveResult(bookIntent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
		flow.findViewById(R.id.btn_submit).performClick();
		started(ApprovalSubmitSuccessActivity.class);

		JSONObject stored = null;
		// Scans the first employee's applications and keeps the one whose items mention the reason
		// typed in. If several match, the last one wins.
		for (JSONObject a : server.store().where("approvals", "proposerEmployeeId", "e1")) {
			if (a.optString("items").contains("发烧")) {
				stored = a;
			}
		}
		assertNotNull(stored);
		assertEquals(1, stored.optInt("status"));
		assertTrue(stored.optString("items").contains("病假"));
		// The first flow's checker is e2, the person chosen in the address book.
		assertEquals("e2", stored.optJSONArray("flows").optJSONObject(0).optString("checkerEmployeeId"));
	}

	@Test
	public void saveDraftAndReopenIt() {
		ApplyInputNewActivity form = newApplication("公出");
		((EditText) field(form, 1).findViewById(R.id.input_et)).setText("医保局对账");
		form.findViewById(R.id.btn_save_draft).performClick();
		assertTrue(ServerRule.idleUntil(() -> "保存草稿成功！".equals(ShadowToast.getTextOfLatestToast())));

		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		ListView lv = list(approval, false, 3);
		clickRow(lv, 1); // 最新的在前：刚存的草稿
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApplyInputLoadDraftWithdrawActivity.class.getName(), intent.getComponent().getClassName());
		ApplyInputLoadDraftWithdrawActivity draft = Robolectric.buildActivity(ApplyInputLoadDraftWithdrawActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> draft.findViewById(R.id.container) != null));
		assertEquals("医保局对账", text(field(draft, 1), R.id.input_et));
	}

	@Test
	public void withdrawSubmittedApplication() {
		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		ListView lv = list(approval, false, 2);
		clickRow(lv, 2); // ap2 审批中
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApplyInputLoadSubmitedActivity.class.getName(), intent.getComponent().getClassName());
		ApplyInputLoadSubmitedActivity submitted = Robolectric.buildActivity(ApplyInputLoadSubmitedActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> submitted.findViewById(R.id.btn_withdraw) != null));
		submitted.findViewById(R.id.btn_withdraw).performClick();
		started(ApprovalSubmitSuccessActivity.class);
		// Withdrawing a submitted application sets its stored status to 4.
		assertEquals(4, approval("ap2").optInt("status"));
	}

	@Test
	public void withdrawRefusedOnceApproved() throws Exception {
		// With status 2 and the first flow's checkResult set to 1, the application counts as
		// already acted on.
		approval("ap2").put("status", 2);
		approval("ap2").getJSONArray("flows").getJSONObject(0).put("checkResult", 1);
		Intent intent = new Intent().putExtra("title", "请假").putExtra("detail_id", "ap2").putExtra("status", 2);
		ApplyInputLoadSubmitedActivity submitted = Robolectric.buildActivity(ApplyInputLoadSubmitedActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> submitted.findViewById(R.id.btn_withdraw) != null));
		submitted.findViewById(R.id.btn_withdraw).performClick();
		assertTrue(ServerRule.idleUntil(() -> "该申请已在审批中，不能撤回".equals(ShadowToast.getTextOfLatestToast())));
		// The refused withdraw leaves status 2 unchanged.
		assertEquals(2, approval("ap2").optInt("status"));
	}

	@Test
	public void resubmitReturnedApplication() {
		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		ListView lv = list(approval, false, 2);
		clickRow(lv, 1); // ap3 退回
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApplyInputReturnAlterActivity.class.getName(), intent.getComponent().getClassName());
		ApplyInputReturnAlterActivity returned = Robolectric.buildActivity(ApplyInputReturnAlterActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> returned.findViewById(R.id.btn_resubmit) != null));
		((EditText) field(returned, 1).findViewById(R.id.input_et)).setText("市卫健委开会，12月20日上午");
		returned.findViewById(R.id.btn_resubmit).performClick();
		// Resubmitting returns ap3 to status 1, stores the edited reason and clears the first
		// flow's checkResult back to null.
		assertTrue(ServerRule.idleUntil(() -> approval("ap3").optInt("status") == 1));
		assertTrue(approval("ap3").optString("items").contains("12月20日上午"));
		assertTrue(approval("ap3").optJSONArray("flows").optJSONObject(0).isNull("checkResult"));
	}

	/** qzrmyy: the returned ap3 has a required photo wall; with the photo 张三 added it goes back to the approver */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo wall shows the picture file
	public void returnedApplicationWithRequiredPhotoResubmits() throws Exception {
		LoginMessage.setOrgNo("qzrmyy");
		// Appends a required, shown element titled 照片 to template tpl2, so that resubmitting ap3
		// needs a photo.
		server.store().first("formTpls", "opId", "tpl2").getJSONArray("eles").put(new JSONObject().put("opId", "9b3d851d79594288ab5bfb05213ce158")
				.put("title", "照片").put("hint", "").put("labelIcon", "003").put("data01", "").put("data02", "").put("data03", "")
				.put("category", 1).put("type", 8).put("sort", 2).put("cut", 0).put("required", true).put("show", true));
		// A 4 × 4 JPEG is written into the approval photo folder before the screen opens. With
		// that file in place the required photo is present and the resubmit goes through.
		File photo = new File(FileUtil.getFilesRootUri() + "/MobileOffice/ApprovalPhotos", "p1.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent().putExtra(ApplyInputReturnAlterActivity.EXTRA_TITLE, "公出").putExtra(ApplyInputReturnAlterActivity.EXTRA_DETAIL_ID, "ap3");
		ApplyInputReturnAlterActivity returned = Robolectric.buildActivity(ApplyInputReturnAlterActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> returned.findViewById(R.id.btn_resubmit) != null));
		returned.findViewById(R.id.btn_resubmit).performClick();
		assertTrue(ServerRule.idleUntil(() -> approval("ap3").optInt("status") == 1));
	}

	/** 张三 opens ap1 of 李四 that he has approved: the flow shows 李四's application, then 张三 with his opinion */
	@Test
	public void approvedFormShowsApproverOpinion() throws Exception {
		// Marks ap1 as approved, status 2, and gives its first flow a result, an opinion and a
		// check time.
		approval("ap1").put("status", 2);
		approval("ap1").getJSONArray("flows").getJSONObject(0).put("checkResult", 1).put("checkSuggest", "同意请假").put("checkTime", 1796000005000L);
		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		clickRow(list(approval, true, 1), 1);
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApprovalInputCatActivity.class.getName(), intent.getComponent().getClassName());
		ApprovalInputCatActivity view = Robolectric.buildActivity(ApprovalInputCatActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> view.findViewById(R.id.flow_record_list) != null));
		ListView flow = view.findViewById(R.id.flow_record_list);
		// The flow list shows two rows: the application itself, with "发起申请", and then the
		// approver, whose opinion carries the "审批意见：" prefix.
		assertEquals(2, count(flow));
		assertEquals("李四", text(row(flow, 0), R.id.tv_checker));
		assertEquals("发起申请", text(row(flow, 0), R.id.tv_suggest));
		assertEquals("张三", text(row(flow, 1), R.id.tv_checker));
		assertEquals("审批意见：同意请假", text(row(flow, 1), R.id.tv_suggest));
	}

	/** Opens the approve list's first row, which waits for the user (待处理), once its form is shown */
	private ApprovalInputLoadActivity openPending(ApprovalActivity approval) {
		ListView lv = list(approval, true, 1);
		// The only item to approve must show "待处理" before it is opened.
		assertEquals("待处理", text(row(lv, 1), R.id.status_tv));
		clickRow(lv, 1);
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApprovalInputLoadActivity.class.getName(), intent.getComponent().getClassName());
		ApprovalInputLoadActivity load = Robolectric.buildActivity(ApprovalInputLoadActivity.class, intent).setup().get();
		// The suggestion box appears only once the form has loaded.
		assertTrue(ServerRule.idleUntil(() -> load.findViewById(R.id.suggest_et) != null));
		return load;
	}

	/** 张三 handles ap1 of 李四 with the given button; the approve list then shows its result */
	private void check(int button, String suggest, int status, String shown) {
		ApprovalInputLoadActivity load = openPending(Robolectric.buildActivity(ApprovalActivity.class).setup().get());
		((EditText) load.findViewById(R.id.suggest_et)).setText(suggest);
		load.findViewById(button).performClick();
		// Each button leads to its own stored status, which the test waits for. The opinion typed
		// in becomes the first flow's checkSuggest.
		assertTrue(ServerRule.idleUntil(() -> approval("ap1").optInt("status") == status));
		assertEquals(suggest, approval("ap1").optJSONArray("flows").optJSONObject(0).optString("checkSuggest"));

		// A new list screen is opened so the shown status comes from a fresh fetch.
		ApprovalActivity after = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		ListView done = list(after, true, 1);
		assertEquals(shown, text(row(done, 1), R.id.status_tv));
		// 下一轮先重置服务器：这一轮各界面的请求都回来了才重置
		assertTrue(ServerRule.idleUntilReplied());
	}

	@Test
	public void approveRejectAndReturnAsApprover() throws Exception {
		check(R.id.btn_pass, "同意请假", 2, "已审批");
		// Resetting the server between rounds lets the next check find ap1 pending again, which
		// openPending asserts.
		server.server.reset();
		check(R.id.btn_reject, "理由不充分", 3, "已驳回");
		server.server.reset();
		check(R.id.btn_return, "请补充时间", 5, "已退回");
	}

	/** A template element without its hint: the pending form leaves out the approve buttons, which would act on a form half built */
	@Test
	public void pendingFormOfIncompleteTemplateOffersNoButtons() throws Exception {
		// Removing "hint" from the first element of tpl1 leaves the template incomplete.
		server.store().first("formTpls", "opId", "tpl1").getJSONArray("eles").getJSONObject(0).remove("hint");
		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		clickRow(list(approval, true, 1), 1);
		ApprovalInputLoadActivity load = Robolectric.buildActivity(ApprovalInputLoadActivity.class, started(ApprovalInputLoadActivity.class)).setup().get();
		assertTrue(ServerRule.idleUntil(() -> load.findViewById(R.id.approve_btns) != null));
		// The button bar exists but is hidden (GONE).
		assertEquals(View.GONE, load.findViewById(R.id.approve_btns).getVisibility());
	}

	/** Chain 李四, 体验用户, 李四: tapping the third chip removes that one, the chain keeps its order */
	@Test
	public void removingRepeatedApproverChipKeepsOrder() {
		ApproverAddressBookActivity book = Robolectric.buildActivity(ApproverAddressBookActivity.class).setup().get();
		assertTrue(ServerRule.idleUntil(() -> book.findViewById(android.R.id.list) != null));
		ListView people = book.findViewById(android.R.id.list);
		// Choosing the same person twice adds a second chip for that person.
		for (String name : new String[]{"李四", "体验用户", "李四"}) {
			clickRow(people, position(people, R.id.name_tv, name));
		}
		((LinearLayout) book.findViewById(R.id.approver_path_ll)).getChildAt(4).performClick(); // chips 0, 2, 4 between arrows
		book.findViewById(R.id.btn_confirm).performClick();
		ArrayList<Approver> chain = shadowOf(book).getResultIntent().getParcelableArrayListExtra("data");
		assertEquals(2, chain.size());
		assertEquals("e2", chain.get(0).getEmployeeId());
		// Only the third chip is removed: the chain is e2 then e9, in the original order.
		assertEquals("e9", chain.get(1).getEmployeeId());
	}

	/** 王芳 (e11) of 示范分院 (o11, org number 11) logged in, as the app's start leaves her (start.json) */
	private void orgEleven() {
		// Changes the saved user's employee and saves it, then sets the matching LoginMessage org
		// and employee statics, so later screens act for employee e11 of org o11.
		UserInfo user = UserInfo.getUserInfo();
		Employee e = user.getEmployee();
		e.setOpId("e11");
		e.setOrgId("o11");
		e.setOrgNum("11");
		e.setOrgName("示范分院");
		e.setName("王芳");
		e.setPhone("13800000011");
		e.setDeptName("办公室");
		e.setJobNum("1101");
		e.setSex(2);
		user.setUserId("u11");
		user.setName("王芳");
		user.setPhone("13800000011");
		user.saveUserInfo();
		LoginMessage.setOrgId("o11");
		LoginMessage.setOrgNo("11");
		LoginMessage.setEmployeeId("e11");
	}

	/** A 公出 application of org 11 submitted today, as submitApproval stores it, waiting for the checker */
	private JSONObject oaApplication(String proposer, String proposerId, String checker, String checkerId, String reason) throws Exception {
		// Two items, applicant and reason, plus one flow whose checker has not acted yet. Status 1
		// marks it as submitted, and createTime is the current time.
		JSONArray items = new JSONArray().put(new JSONObject().put("formElementId", "ke1").put("value", proposer).put("title", "申请人"))
				.put(new JSONObject().put("formElementId", "ke2").put("value", reason).put("title", "外出事由"));
		JSONArray flows = new JSONArray().put(new JSONObject().put("checker", checker).put("checkerEmployeeId", checkerId)
				.put("checkResult", JSONObject.NULL).put("checkTime", JSONObject.NULL).put("checkSuggest", JSONObject.NULL));
		return server.store().add("approvals", new JSONObject().put("orgId", "o11").put("title", "公出").put("formTemplateId", "tpl11")
				.put("formCode", "0002").put("formType", 0).put("proposer", proposer).put("proposerEmployeeId", proposerId)
				.put("createTime", System.currentTimeMillis()).put("status", 1).put("items", items).put("flows", flows), "opId");
	}

	/** Org 11: 王芳's own application is in her OA apply list, and it opens with what she wrote */
	@Test
	public void orgElevenApplyListAndDetail() throws Exception {
		orgEleven();
		oaApplication("王芳", "e11", "赵强", "e12", "市医保局对账");
		ApprovalActivity approval = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
		clickRow(list(approval, false, 1), 1);
		Intent intent = shadowOf(approval).getNextStartedActivity();
		assertEquals(ApplyInputLoadSubmitedActivity.class.getName(), intent.getComponent().getClassName());
		ApplyInputLoadSubmitedActivity submitted = Robolectric.buildActivity(ApplyInputLoadSubmitedActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> submitted.findViewById(R.id.container) != null));
		assertEquals("市医保局对账", text(field(submitted, 2), R.id.input_et));
		// The apply-list request has to carry the org-11 employee id e11.
		assertEquals("e11", server.last("/MOP/oaDoc!getApplyList.action").param("employeeId"));
	}

	/** Org 11: 赵强's application waits in 王芳's OA approve list; she opens it and agrees through the OA task form */
	@Test
	public void orgElevenApproveThroughOaTask() throws Exception {
		orgEleven();
		String id = oaApplication("赵强", "e12", "王芳", "e11", "院外会诊").getString("opId");
		ApprovalInputLoadActivity load = openPending(Robolectric.buildActivity(ApprovalActivity.class).setup().get());
		// The form's field at index 2 shows the reason given to oaApplication.
		assertEquals("院外会诊", text(field(load, 2), R.id.input_et));
		((EditText) load.findViewById(R.id.suggest_et)).setText("同意会诊");
		load.findViewById(R.id.btn_pass).performClick();
		started(ApprovalSubmitSuccessActivity.class);
		// Passing through the task form stores status 2 and the typed opinion on the first flow.
		assertEquals(2, approval(id).optInt("status"));
		assertEquals("同意会诊", approval(id).optJSONArray("flows").optJSONObject(0).optString("checkSuggest"));
	}
}
