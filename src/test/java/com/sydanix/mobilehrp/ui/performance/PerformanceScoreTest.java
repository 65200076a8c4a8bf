/*
 * Drives the performance scoring screens against stored records. It grades one person from the
 * record page and checks that the personal and department reports reload with the new score. It
 * edits and deletes a grade from the department record page, keeps persons checked across a
 * search, and sends the record filter's period. internalMedicine opens the manage screen and picks
 * the department from its popup; grade builds a grading screen directly.
 */
package com.sydanix.mobilehrp.ui.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.score.PerformanceManageActivity;
import com.sydanix.mobilehrp.ui.performance.score.department.PerformanceDeptGradeActivity;
import com.sydanix.mobilehrp.ui.performance.score.department.PerformanceDeptRecordActivity;
import com.sydanix.mobilehrp.ui.performance.score.record.PerformanceGradeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;

public class PerformanceScoreTest extends HrpNatTestBase {

	@Test
	public void myAndMyDepartmentsScoresAndGradingOne() {
		// Reports are enabled so the personal and department pages exist alongside the record
		// page.
		PerformanceManageActivity a = internalMedicine(true);

		// 记录页：三级指标，对“优秀病历”给王建国加分
		ListView records = (ListView) a.findViewById(R.id.lv_performance_record);
		assertTrue(rows(records, 2));
		// The third-level indicator row used here is at position 2.
		View excellent = row(records, 2);
		assertEquals("优秀病历", text(excellent, R.id.tv_item_performance_record_name));
		// The add control of that row opens the grading screen.
		excellent.findViewById(R.id.ll_item_performance_record_add).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		PerformanceGradeActivity g = Robolectric.buildActivity(PerformanceGradeActivity.class, next).setup().get();
		g.findViewById(R.id.et_performance_grade_person_name).performClick();
		// The person picker popup loads its list first, so the test waits until the popup shows
		// the person list.
		assertTrue(ServerRule.idleUntil(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.lv_performance_grade_persons) != null));
		View persons = popup().getContentView();
		ListView lvPersons = (ListView) persons.findViewById(R.id.lv_performance_grade_persons);
		clickRow(lvPersons, position(lvPersons, R.id.tv_item_performance_grade_persons_name, "王建国"));
		// OK in the picker writes the checked persons back to the grading screen.
		persons.findViewById(R.id.tv_performance_grade_persons_ok).performClick();
		((EditText) g.findViewById(R.id.et_performance_grade_person_score)).setText("3");
		((EditText) g.findViewById(R.id.et_performance_grade_dept_score)).setText("3");
		g.findViewById(R.id.btn_performance_grade_commit).performClick();
		assertTrue(ServerRule.idleUntil(g::isFinishing));
		// The record just added is the second stored record for indicator 112; the first was
		// already seeded.
		JSONObject rec = server.store().where("nat3_perf_records", "zbbh", "112").get(1);
		assertEquals("P01", rec.optString("personId"));

		// 再选一次科室，个人报表重新载入：王建国 2 + 3 分
		ListView personal = (ListView) a.findViewById(R.id.lv_performance_personal);
		// The title's left part reopens the department popup; choosing the department again
		// reloads the personal report.
		a.findViewById(R.id.ll_header_title_left).performClick();
		ListView depts = (ListView) popup().getContentView().findViewById(R.id.lv_performance_manage_sub_title);
		clickRow(depts, position(depts, R.id.tv_item_performance_manage_sub_title, "内科"));
		// The person's score must become 5: the seeded 2 plus the 3 just given.
		assertTrue(ServerRule.idleUntil(() -> count(personal) == 2
				&& "5".equals(text(row(personal, position(personal, R.id.tv_item_performance_personal_name, "王建国")), R.id.tv_item_performance_personal_score))));

		// 部门报表：内科 2 + 3 分
		((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp_performance_manage)).setCurrentItem(2, false);
		// The department report page builds its view only when shown, so it is looked up after
		// switching pages.
		assertTrue(ServerRule.idleUntil(() -> a.findViewById(R.id.lv_performance_dept) != null));
		ListView dept = (ListView) a.findViewById(R.id.lv_performance_dept);
		assertTrue(rows(dept, 2));
		// The department's score is likewise 2 + 3 = 5.
		assertEquals("5", text(row(dept, position(dept, R.id.tv_item_performance_dept_name, "内科")), R.id.tv_item_performance_dept_score));
	}

	@Test
	public void aGradeShowsInTheRecordsToEditAndDelete() {
		// 记录页对内科的“病历缺陷”扣分（记录页给评分页的 intent）
		PerformanceGradeActivity g = grade("111", "1");
		// The grade is committed with only the defaults the intent supplies.
		g.findViewById(R.id.btn_performance_grade_commit).performClick();
		assertTrue(ServerRule.idleUntil(g::isFinishing));

		// 部门报表点内科：记录有原来的“优秀病历”和刚记的“病历缺陷”
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformanceDeptRecordActivity.class).putExtra("id", "D01");
		// The department record page is built with the intent the report would send for department
		// D01.
		PerformanceDeptRecordActivity a = Robolectric.buildActivity(PerformanceDeptRecordActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_performance_dept_record);
		// Both the seeded record and the new one must be listed.
		assertTrue(rows(lv, 2));
		int p = position(lv, R.id.tv_item_performance_dept_record_name, "病历缺陷");

		// 编辑：科室扣分改为 4，回到记录页重新载入，详情显示 -4.0
		row(lv, p).findViewById(R.id.ll_item_performance_dept_record_edit).performClick();
		// Edit opens the department grading screen; its intent is needed again to route the result
		// back.
		Intent edit = started(PerformanceDeptGradeActivity.class);
		PerformanceDeptGradeActivity e = Robolectric.buildActivity(PerformanceDeptGradeActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.et_performance_dept_grade_dept_score)).setText("4");
		e.findViewById(R.id.btn_performance_dept_grade_commit).performClick();
		assertTrue(ServerRule.idleUntil(e::isFinishing));
		// The old adapter is kept so a reload can be detected as a new adapter rather than a
		// changed count.
		android.widget.ListAdapter before = lv.getAdapter();
		// Result code 1 from the edit screen is delivered by hand, since the two activities are
		// built separately.
		shadowOf(a).receiveResult(edit, 1, null);
		assertTrue(ServerRule.idleUntil(() -> lv.getAdapter() != before && count(lv) == 2));
		// The position is looked up again because the reload may reorder rows.
		p = position(lv, R.id.tv_item_performance_dept_record_name, "病历缺陷");
		row(lv, p).findViewById(R.id.ll_item_performance_dept_record_detail).performClick();
		// The deduction of 4 shows as -4.0 in the detail popup.
		assertEquals("-4.0", text(popup().getContentView(), R.id.tv_performance_dept_record_detail_index_score));
		// The popup is dismissed before deleting, so the confirm step does not interact with it.
		popup().dismiss();

		// 删除并确认：只剩“优秀病历”
		row(lv, p).findViewById(R.id.ll_item_performance_dept_record_delete).performClick();
		// Deletion waits for the confirm dialog; only its positive button sends the delete.
		alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 1));
		// After deletion the remaining record sits at position 1.
		assertEquals("优秀病历", text(row(lv, 1), R.id.tv_item_performance_dept_record_name));
	}

	@Test
	public void personsCheckedBeforeASearchStayChosen() {
		// 评分页选人：先勾王建国，再搜“刘”勾刘医生，确定后两人都在
		PerformanceGradeActivity g = grade("112", "2");
		g.findViewById(R.id.et_performance_grade_person_name).performClick();
		assertTrue(ServerRule.idleUntil(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.lv_performance_grade_persons) != null));
		View persons = popup().getContentView();
		ListView lvPersons = (ListView) persons.findViewById(R.id.lv_performance_grade_persons);
		// Both persons must be listed before the search filters the list.
		assertTrue(rows(lvPersons, 2));
		clickRow(lvPersons, position(lvPersons, R.id.tv_item_performance_grade_persons_name, "王建国"));
		((EditText) persons.findViewById(R.id.et_performance_grade_persons_search)).setText("刘");
		// After the filter, the second person is checked; the first stays checked although
		// filtered out.
		clickRow(lvPersons, position(lvPersons, R.id.tv_item_performance_grade_persons_name, "刘医生"));
		persons.findViewById(R.id.tv_performance_grade_persons_ok).performClick();
		// Checked persons are joined with a comma, first the one checked before the search.
		assertEquals("王建国,刘医生", text(g, R.id.et_performance_grade_person_name));
	}

	@Test
	public void theRecordFilterSendsTheChosenPeriod() {
		// Only the record page is enabled here.
		PerformanceManageActivity a = internalMedicine(false);
		assertTrue(rows((ListView) a.findViewById(R.id.lv_performance_record), 2));

		// 筛选选“季度”并确定：按季度的期间送到服务端
		a.findViewById(R.id.tv_header_right).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.rb_performance_record_search_season).performClick();
		search.findViewById(R.id.tv_performance_record_search_commit).performClick();
		String chooseType = AppConfig.NetWork.URI_PERFORMANCE_RECORD_TYPE_HANDLE;
		// The season choice must reach the server as type "2".
		assertTrue(ServerRule.idleUntil(() -> "2".equals(server.last(chooseType).param("type"))));
	}

	/** The performance screen with its record page (and, with reports, the personal and department reports): the department list pops up once loaded, and 内科 is chosen */
	/** 记录页给评分页的 intent：内科的指标 zbbh，科室、个人默认与记录类型都为 type */
	private static PerformanceGradeActivity grade(String zbbh, String type) {
		// The intent carries department D01, the indicator code and the same type for the
		// department default, the personal default and the record type.
		Intent grade = new Intent(RuntimeEnvironment.getApplication(), PerformanceGradeActivity.class).putExtra("deptId", "D01")
				.putExtra("deptName", "内科").putExtra("zbbh", zbbh).putExtra("ksmr", type).putExtra("grmr", type).putExtra("recordType", type);
		return Robolectric.buildActivity(PerformanceGradeActivity.class, grade).setup().get();
	}

	/**
	 * Sets the record permission and, if reports is true, the personal and department report
	 * permissions. It builds the screen, waits for the department popup and picks the department
	 * by name.
	 */
	private static PerformanceManageActivity internalMedicine(boolean reports) {
		LoginMessage.setPerformanceRecord(true);
		LoginMessage.setPerformancePersonal(reports);
		LoginMessage.setPerformanceDept(reports);
		PerformanceManageActivity a = Robolectric.buildActivity(PerformanceManageActivity.class).setup().get();
		assertTrue(ServerRule.idleUntil(() -> popup() != null && popup().isShowing()));
		ListView depts = (ListView) popup().getContentView().findViewById(R.id.lv_performance_manage_sub_title);
		clickRow(depts, position(depts, R.id.tv_item_performance_manage_sub_title, "内科"));
		return a;
	}

	/**
	 * Latest popup shown in the application; callers check it for null before a popup has
	 * appeared.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
