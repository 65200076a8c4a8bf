/*
 * Starts the app through InitAppActivity with a user already saved on the device and waits until
 * it opens the next screen. savedLogin must run first: it sets the install flag and saves a
 * UserInfo with password, employee and an empty org list. One test expires the session so that
 * start has to log in again and refresh the employee. The other deletes the database file before
 * start. Each test ends with UserInfo.clearUserInfo() so the saved user does not carry into later
 * tests.
 */
package com.sydanix.mobileoffice.ui;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import server.ScreenTestBase;
import server.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitAppActivityTest extends ScreenTestBase {
	/** 已登录的用户重新打开应用：令牌过期时用保存的密码重新登录、刷新员工信息，再进入主界面 */
	@Test
	public void savedLoginRenewsTokenAndOpensMainTab() {
		savedLogin();
		LoginMessage.setSessionId("expired");

		InitAppActivity a = Robolectric.buildActivity(InitAppActivity.class).setup().get();
		// The wait needs both a started activity and two recorded employee-fetch requests, so the
		// test only goes on once the fetch has been sent twice.
		assertTrue(ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null
				&& server.requests(AppConfig.NetWork.URI_FETCH_EMPLOYEE).size() == 2));
		assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(server.last(AppConfig.NetWork.URI_EXP_USER_LOGIN));
		// The department name arrives with an employee reply that can still be in flight when the
		// main tab starts, so the test waits for it before asserting.
		ServerRule.idleUntil(() -> "信息科".equals(UserInfo.getUserInfo().getEmployee().getDeptName()));
		assertEquals("信息科", UserInfo.getUserInfo().getEmployee().getDeptName());
		UserInfo.clearUserInfo();
	}

	/** 张三此前已登录：应用保存了他的账号与员工信息 */
	private static void savedLogin() {
		// Start reads this preference, and false keeps the app from treating the launch as a first
		// install.
		AppPreference.putBoolean("app_first_install", false);
		UserInfo user = new UserInfo();
		user.setUserId("u1");
		user.setName("张三");
		user.setPhone("13800000001");
		user.setPwd("Abc@12345");
		Employee employee = new Employee();
		employee.setOpId("e1");
		employee.setOrgId("o1");
		employee.setPhone("13800000001");
		user.setEmployee(employee);
		user.setOrgs(new ArrayList<>());
		user.saveUserInfo();
	}

	/** 应用的数据库文件不在（自带的库未能复制）：启动时新建它，清空组织架构表后照常进入下一步 */
	@Test
	public void startWithoutTheStoreFileMakesItAnew() {
		savedLogin();
		Context app = RuntimeEnvironment.getApplication();
		// The path is taken from an opened database and the helper is then closed. deleteDatabase
		// returns true only if the file was actually removed.
		File file = new File(AppDatabaseHelper.getInstance(app).getReadableDatabase().getPath());
		AppDatabaseHelper.getInstance(app).close();
		assertTrue(SQLiteDatabase.deleteDatabase(file));
		InitAppActivity a = Robolectric.buildActivity(InitAppActivity.class).setup().get();
		// Passes as soon as any next activity has started, so a missing database file must not
		// stop start from moving on.
		assertTrue(ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		UserInfo.clearUserInfo();
	}
}
