package com.sydanix.mobileoffice.ui.office;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerRule;

/** Shared setup of the OFFICE screen tests: the stand-in server and 张三 (e1) of 示范医院 (o1) logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficeTestBase {

	@Rule
	public ServerRule server = new ServerRule();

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

	protected static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	protected static String text(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

	/** Data rows of a list (header and footer views of an XListView not counted) */
	protected static int count(AdapterView<?> lv) {
		ListAdapter ad = (ListAdapter) lv.getAdapter();
		if (ad == null) {
			return 0;
		}
		if (lv instanceof ListView) {
			return ad.getCount() - ((ListView) lv).getHeaderViewsCount() - ((ListView) lv).getFooterViewsCount();
		}
		return ad.getCount();
	}

	/** The row view at list position (as the list hands it to the click listener) */
	protected static View row(AdapterView<?> lv, int position) {
		return ((ListAdapter) lv.getAdapter()).getView(position, null, lv);
	}

	protected static void clickRow(AdapterView<?> lv, int position) {
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}
}
