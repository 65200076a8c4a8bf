/*
 * Covers the performance pay screens. One-off pay lists totals per department, and tapping a row
 * opens a detail. Secondary distribution is gated by a salary password dialog when the switch is
 * on. The department view leads through a person list to one person's items. Text in built-up
 * layouts is read with texts, which joins every TextView's text with a trailing space.
 */
package com.sydanix.mobilehrp.ui.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.once.PerformanceOnceMoneyActivity;
import com.sydanix.mobilehrp.ui.performance.once.PerformanceOnceMoneyDetailActivity;
import com.sydanix.mobilehrp.ui.performance.secondary.PerformanceSecondaryActivity;
import com.sydanix.mobilehrp.ui.performance.secondary.dept.PerformanceSecondaryPersonDetailActivity;
import com.sydanix.mobilehrp.ui.performance.secondary.dept.PerformanceSecondaryPersonListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

public class PerformancePayTest extends HrpNatTestBase {

	@Test
	public void oneOffPayAndItsDetail() {
		PerformanceOnceMoneyActivity a = Robolectric.buildActivity(PerformanceOnceMoneyActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_performance_once_money);
		// Waits for three rows; the first department row is read from position 1.
		assertTrue(rows(lv, 3));
		View first = row(lv, 1);
		assertEquals("内科", text(first, R.id.tv_item_performance_once_money_dept));
		// Totals are shown with two decimals.
		assertEquals("36000.00", text(first, R.id.tv_item_performance_once_money_total));

		clickRow(lv, 1);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		PerformanceOnceMoneyDetailActivity d = Robolectric.buildActivity(PerformanceOnceMoneyDetailActivity.class, next).setup().get();
		LinearLayout ll = (LinearLayout) d.findViewById(R.id.ll_performance_once_money_detail);
		// The detail layout is filled row by row after the reply, so the test waits for at least
		// five children before reading.
		assertTrue(ServerRule.idleUntil(() -> ll.getChildCount() >= 5));
		String shown = texts(ll);
		// Passing shown as the message prints the whole detail text if a label or the count 12 is
		// missing.
		assertTrue(shown, shown.contains("发放人数") && shown.contains("12") && shown.contains("实发奖金"));
	}

	@Test
	public void secondaryDistributionNeedsTheSalaryPassword() {
		// With the switch at 1, the screen asks for the salary password before loading anything.
		LoginMessage.setSalaryPwdSwitch(1);
		LoginMessage.setPerformanceSecondaryPersonal(true);
		LoginMessage.setPerformanceSecondaryDept(false);
		PerformanceSecondaryActivity a = Robolectric.buildActivity(PerformanceSecondaryActivity.class).setup().get();

		password("000000");
		// A wrong password produces a toast, and the personal list is never added.
		assertTrue(ServerRule.idleUntil(() -> "工资查询密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(a.findViewById(R.id.lv_performance_secondary_personal));

		password("888888");
		// The personal list view appears only after a correct password, so its presence is the
		// signal.
		assertTrue(ServerRule.idleUntil(() -> a.findViewById(R.id.lv_performance_secondary_personal) != null));
		ListView lv = (ListView) a.findViewById(R.id.lv_performance_secondary_personal);
		assertTrue(rows(lv, 2));
		assertEquals("门诊工作量", text(row(lv, 1), R.id.tv_item_performance_secondary_personal_name));
		// Amounts carry the 元 suffix after two decimals.
		assertEquals("1200.00元", text(row(lv, 1), R.id.tv_item_performance_secondary_personal_money));
	}

	@Test
	public void secondaryDepartmentListToAPersonsItems() {
		LoginMessage.setPerformanceSecondaryPersonal(false);
		LoginMessage.setPerformanceSecondaryDept(true);
		LoginMessage.setDwbh("W01");
		PerformanceSecondaryActivity a = Robolectric.buildActivity(PerformanceSecondaryActivity.class).setup().get();

		// 本单位的两次分配；门诊工作量的金额是两人之和
		ListView lv = (ListView) a.findViewById(R.id.lv_performance_secondary_dept);
		assertTrue(rows(lv, 2));
		// Rows are found by name instead of by fixed position, so the server's order does not
		// matter.
		int p = position(lv, R.id.tv_item_performance_secondary_dept_name, "门诊工作量");
		assertEquals("已下发", text(row(lv, p), R.id.tv_item_performance_secondary_dept_status));
		assertEquals("2100.00元", text(row(lv, p), R.id.tv_item_performance_secondary_dept_money));

		// 员工列表，点王建国看他的各项
		clickRow(lv, p);
		// started returns the intent that the tap started for the given screen.
		PerformanceSecondaryPersonListActivity l = Robolectric.buildActivity(PerformanceSecondaryPersonListActivity.class,
				started(PerformanceSecondaryPersonListActivity.class)).setup().get();
		ListView persons = (ListView) l.findViewById(R.id.lv_performance_secondary_person_list);
		assertTrue(rows(persons, 2));
		clickRow(persons, position(persons, R.id.tv_item_performance_secondary_person_list_name, "王建国"));
		PerformanceSecondaryPersonDetailActivity d = Robolectric.buildActivity(PerformanceSecondaryPersonDetailActivity.class,
				started(PerformanceSecondaryPersonDetailActivity.class)).setup().get();
		LinearLayout ll = (LinearLayout) d.findViewById(R.id.ll_performance_secondary_person_detail);
		// Exactly two item rows are expected; texts then yields each value before its label, each
		// followed by a space.
		assertTrue(ServerRule.idleUntil(() -> ll.getChildCount() == 2));
		assertEquals("800.00 基础绩效 400.00 工作量绩效 ", texts(ll));
	}

	/** 在当前的工资查询密码对话框中输入密码并确认 */
	private static void password(String pwd) {
		// The password dialog is shown asynchronously, so the test waits until alert finds it.
		assertTrue(ServerRule.idleUntil(() -> alert() != null));
		androidx.appcompat.app.AlertDialog dialog = alert();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(pwd);
		// The positive button submits the typed password.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Depth-first text of a view tree: a TextView, including an EditText, gives its text and one
	 * space, a ViewGroup concatenates its children in order, and any other view gives "". For a
	 * layout with TextViews "800.00" and "基础绩效", the result is "800.00 基础绩效 ".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
