package com.sydanix.mobileoffice.ui.office;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;

import org.junit.Before;

import server.ScreenTestBase;

/** Shared setup of the OFFICE screen tests: the stand-in server and 张三 (e1) of 示范医院 (o1) logged in. */
public abstract class OfficeTestBase extends ScreenTestBase {

	@Before
	public void login() {
		loginAs("e1", "u1", "张三", "13800000001");
	}

	/** The user and employee as the login screens store them (rows of start.json) */
	protected static void loginAs(String employeeId, String userId, String name, String phone) {
		Employee employee = new Employee();
		employee.setOpId(employeeId);
		employee.setOrgId("o1");
		employee.setOrgNum("sfyy");
		employee.setName(name);
		employee.setPhone(phone);
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setName(name);
		user.setPhone(phone);
		user.setEmployee(employee);
		user.saveUserInfo();
		LoginMessage.setOrgId("o1");
		LoginMessage.setOrgNo("sfyy");
		LoginMessage.setEmployeeId(employeeId);
		LoginMessage.setUserPhone(phone);
	}

}
