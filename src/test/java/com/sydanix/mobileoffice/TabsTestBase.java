package com.sydanix.mobileoffice;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.message.FetchUserImInfoListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerRule;

/** Shared setup of the TABS screen tests: the stand-in server and 张三 (e1, im_e1) of 示范医院 (o1) logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TabsTestBase {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void login() {
		Employee employee = new Employee();
		employee.setOpId("e1");
		employee.setOrgId("o1");
		employee.setOrgNum("sfyy");
		employee.setOrgName("示范医院");
		employee.setName("张三");
		employee.setPhone("13800000001");
		employee.setIm("im_e1");
		employee.setImPwd("im_e1");
		UserInfo user = new UserInfo();
		user.setUserId("u1");
		user.setName("张三");
		user.setPhone("13800000001");
		user.setEmployee(employee);
		user.saveUserInfo();
		LoginMessage.setOrgId("o1");
		LoginMessage.setOrgNo("sfyy");
		LoginMessage.setEmployeeId("e1");
		LoginMessage.setUserPhone("13800000001");
		LoginMessage.setSameDevice(true);
		LoginMessage.setIsYYAdmin(false);
		EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new FetchUserImInfoListener(RuntimeEnvironment.getApplication()));
		EMClient.getInstance().login("im_e1", "im_e1", new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** A tab fragment shown in a plain activity, as the tab host shows it */
	protected static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	protected static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	protected static String text(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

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

	protected static View row(AdapterView<?> lv, int position) {
		return ((ListAdapter) lv.getAdapter()).getView(position, null, lv);
	}

	protected static void clickRow(AdapterView<?> lv, int position) {
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}
}
