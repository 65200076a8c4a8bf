/*
 * Walks the HRP settings screen through changing the login password and then the salary query
 * password. Each submit has to reach the test server and finish the screen. A wrong original
 * salary password must first be rejected with a toast, and the new values must then be found in
 * the server store's nat3_hrp_users row for hrp01.
 */
package com.sydanix.mobilehrp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

public class HrpAccountTest extends HrpNatTestBase {

	@Test
	public void changeHrpPasswordAndSalaryPassword() {
		// Set before the settings screen is built.
		LoginMessage.setSalaryPwdSwitch(1);
		LoginMessage.setHrpApproveCollect(false);
		HrpSettingActivity setting = Robolectric.buildActivity(HrpSettingActivity.class).setup().get();

		// HRP 登录密码
		setting.findViewById(R.id.ll_hrp_setting_modify_pwd).performClick();
		// The click starts the password screen, which is then built from the very intent it sent.
		Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
		AlterHrpPwdActivity pwd = Robolectric.buildActivity(AlterHrpPwdActivity.class, next).setup().get();
		((EditText) pwd.findViewById(R.id.new_pwd_et)).setText("654321");
		pwd.findViewById(R.id.submit_btn).performClick();
		// The screen finishes only after the server reply, so the test waits for that.
		assertTrue(ServerRule.idleUntil(pwd::isFinishing));
		assertEquals("654321", server.store().first("nat3_hrp_users", "hrpId", "hrp01").optString("pwd"));

		// 工资查询密码：原密码错误被拒，正确后修改
		setting.findViewById(R.id.ll_hrp_setting_modify_salary_pwd).performClick();
		next = Shadows.shadowOf(setting).getNextStartedActivity();
		// Keeps the logged-in password equal to the one just saved on the server.
		LoginMessage.setUserPwd("654321");
		AlterHrpSalaryPwdActivity salary = Robolectric.buildActivity(AlterHrpSalaryPwdActivity.class, next).setup().get();
		((EditText) salary.findViewById(R.id.origin_hrp_pwd_et)).setText("000000");
		((EditText) salary.findViewById(R.id.new_pwd_et)).setText("666666");
		salary.findViewById(R.id.submit_btn).performClick();
		// The rejection arrives as a toast once the server has answered.
		assertTrue(ServerRule.idleUntil(() -> "原工资查询密码错误".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) salary.findViewById(R.id.origin_hrp_pwd_et)).setText("888888");
		// 888888 is accepted as the original salary password, so the change goes through.
		salary.findViewById(R.id.submit_btn).performClick();
		assertTrue(ServerRule.idleUntil(salary::isFinishing));
		assertEquals("666666", server.store().first("nat3_hrp_users", "hrpId", "hrp01").optString("gzPwd"));
	}
}
