/*
 * Login-side flows against the stub server on the plain screen base. Each test starts with no
 * saved user, the main tab marked closed and the first-install flag off. Helpers build an activity
 * from an optional intent, type into EditTexts, wait for the next started intent and poll the
 * store for the SMS code the server generated. Covered: password, SMS and demo logins, wrong and
 * empty passwords, choosing among orgs, a failed automatic re-login, joining by invite code and
 * resetting the password.
 */
package com.sydanix.mobileoffice.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ScreenTestBase;
import server.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ScreenTestBase {
	@Before
	public void setUp() {
		UserInfo.clearUserInfo();
		LoginMessage.setIsMainTabOpen(false);
		AppPreference.putBoolean("app_first_install", false);
	}

	/**
	 * setup runs the lifecycle through resume, so views can be found and clicked at once.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 等待界面发出下一个 Intent */
	private static Intent next(Activity a) {
		// The wait result is ignored. On timeout this returns null, and the caller fails when it
		// reads that intent.
		ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String smsCode(String phone) throws Exception {
		// The code appears only after the server handles the get-code request, so it is polled
		// rather than read at once.
		assertTrue(ServerRule.idleUntil(() -> server.store().first("smsCodes", "phone", phone) != null));
		return server.store().first("smsCodes", "phone", phone).getString("code");
	}

	/**
	 * Returns right after the click while the request may still be running, so callers do their
	 * own waiting.
	 */
	private UserLoginActivity login(String phone, String pwd) {
		UserLoginActivity a = start(UserLoginActivity.class, null);
		type(a, R.id.phone_et, phone);
		type(a, R.id.password_et, pwd);
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	@Test
	public void loginWithPassword() {
		// This phone has one employee in one org, so login goes straight to the main tab.
		Intent next = next(login("13800000001", "Abc@12345"));
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e1", UserInfo.getUserInfo().getEmployee().getOpId());
		assertEquals("示范医院", UserInfo.getUserInfo().getOrgs().get(0).getOrgName());
		assertNotNull(LoginMessage.getSessionId());
	}

	/** The header keeps its 48dp: the phone field and the login button lie in the window */
	@Test
	public void phoneAndLoginButtonShown() {
		UserLoginActivity a = start(UserLoginActivity.class, null);
		assertInWindow(a.findViewById(R.id.phone_et));
		assertInWindow(a.findViewById(R.id.login_btn));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		UserLoginActivity a = login("13800000001", "Wrong@123");
		assertTrue(ServerRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsRefused() {
		UserLoginActivity a = login("13800000001", "");
		assertEquals(a.getString(R.string.warn_empty_password), ShadowToast.getTextOfLatestToast());
		// Idling 200 ms gives any request time to reach the server, so a missing login record
		// shows the refusal happened locally.
		ServerRule.idleFor(200);
		assertNull(server.last(AppConfig.NetWork.URI_EXP_USER_LOGIN));
	}

	@Test
	public void loginBySmsCode() throws Exception {
		UserLoginActivity a = start(UserLoginActivity.class, null);
		a.findViewById(R.id.tv_login_type_sms).performClick();
		type(a, R.id.phone_et, "13800000001");
		a.findViewById(R.id.tv_login_get_code).performClick();
		type(a, R.id.et_login_code, smsCode("13800000001"));
		a.findViewById(R.id.login_btn).performClick();
		assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
		// 服务器用 3DES 加密返回的密码已解开保存
		assertEquals("Abc@12345", UserInfo.getUserInfo().getPwd());
	}

	@Test
	public void demoLogin() {
		UserLoginActivity a = start(UserLoginActivity.class, null);
		a.findViewById(R.id.exp_login_tv).performClick();
		assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("体验用户", UserInfo.getUserInfo().getName());
	}

	@Test
	public void chooseOrgWhenUserHasSeveral() {
		// The second phone has employees in two orgs, so login stops at the org chooser.
		Intent choose = next(login("13800000002", "Abc@12345"));
		assertEquals(EmployeeOrgChooseActivity.class.getName(), choose.getComponent().getClassName());
		EmployeeOrgChooseActivity a = start(EmployeeOrgChooseActivity.class, choose);
		ListView list = a.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second of the two org rows; the employee saved afterwards must belong
		// to that org.
		shadowOf(list).performItemClick(1);
		assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("示范中心", UserInfo.getUserInfo().getEmployee().getOrgName());
		assertEquals(2, UserInfo.getUserInfo().getOrgs().size());
	}

	/** 会话已过期、密码已在别处改过：岗位企业页自动重新登录失败，显示可点重试的失败态 */
	@Test
	public void orgChooserShowsFailureWhenReloginFails() {
		// setUp cleared the session, so the chooser must log in again with these saved
		// credentials, and the outdated password makes that fail.
		UserInfo.getUserInfo().setPhone("13800000002");
		UserInfo.getUserInfo().setPwd("Old@12345");
		EmployeeOrgChooseActivity a = start(EmployeeOrgChooseActivity.class, null);
		// The list's empty view holds the state text, which must change to the request-failed
		// string.
		TextView state = find(a.findViewById(android.R.id.empty), TextView.class);
		assertTrue(ServerRule.idleUntil(() -> a.getString(R.string.warn_request_fail).equals(state.getText().toString())));
	}

	@Test
	public void joinOrgWithInviteCode() throws Exception {
		InviteValidateActivity v = start(InviteValidateActivity.class, null);
		type(v, R.id.phone_et, "13900000003");
		type(v, R.id.code_et, "668899");
		v.findViewById(R.id.validate_btn).performClick();
		assertTrue(ServerRule.idleUntil(() -> "示范中心".equals(((EditText) v.findViewById(R.id.org_name_et)).getText().toString())));
		assertEquals("王五", ((EditText) v.findViewById(R.id.name_et)).getText().toString());
		// Moves the main looper's clock on six seconds so tasks delayed after validation run
		// before next step is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		v.findViewById(R.id.next_step_btn).performClick();
		Intent setPwd = shadowOf(v).getNextStartedActivity();
		// The invite id comes from the validation response and is passed on to the set-password
		// screen.
		assertEquals("inv1", setPwd.getStringExtra(InviteSetPwdActivity.EXTRA_INVITE_ID));

		InviteSetPwdActivity s = start(InviteSetPwdActivity.class, setPwd);
		type(s, R.id.password_et, "Xyz@12345");
		type(s, R.id.pwd_confirm_et, "Xyz@12345");
		s.findViewById(R.id.finish_btn).performClick();
		assertEquals(MainTabActivity.class.getName(), next(s).getComponent().getClassName());
		// The join request must carry a multipart part named data.
		assertNotNull(server.last(AppConfig.NetWork.URI_EMPLOYEE_JOIN_ON_NOT_EXIST_USER).files.get("data"));
		assertEquals("Xyz@12345", server.store().first("users", "phone", "13900000003").getString("pwd"));
		assertEquals("王五", UserInfo.getUserInfo().getName());
	}

	@Test
	public void resetPasswordBySms() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class, null);
		login.findViewById(R.id.tv_user_login_forget).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		ResetPwdActivity r = start(ResetPwdActivity.class, intent);
		type(r, R.id.et_reset_pwd_phone, "13800000001");
		r.findViewById(R.id.tv_reset_pwd_get_code).performClick();
		type(r, R.id.et_reset_pwd_code, smsCode("13800000001"));
		type(r, R.id.et_reset_pwd_new, "New@12345");
		r.findViewById(R.id.btn_reset_pwd_submit).performClick();
		assertTrue(ServerRule.idleUntil(r::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals("New@12345", server.store().first("users", "phone", "13800000001").getString("pwd"));
		// 登录界面收到新密码
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		// The reset screen's result is handed back to login with the original request intent, as
		// on return, so the login field must now hold the new password.
		assertEquals("New@12345", ((EditText) login.findViewById(R.id.password_et)).getText().toString());
	}
}
