/*
 * Drives the main tab screen against the test server. tabsSwitch clicks through the four tabs and
 * checks each tab's title and the fragment in the content container. hrp3OfficeGrid logs in as an
 * HRP 3.0 organisation and checks the office page's HRP menu group, the badge on one app and the
 * web page that app opens. The hrp3 flag changes what appStarted seeds, so hrp3OfficeGrid sets it
 * as its very first step.
 */
package com.sydanix.mobileoffice.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.ui.office.attendance.TodayClockFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import server.ServerRule;

/**
 * Installs the RealTabHost and RealTabSpec shadows from TabsTestBase for every test here, since
 * these tests click the tab widget of MainTabActivity's static mTabHost.
 */
@Config(shadows = {TabsTestBase.RealTabHost.class, TabsTestBase.RealTabSpec.class})
public class MainTabTest extends TabsTestBase {

	/** 主界面（HRP 接口 2 的机构不显示 AI 助手）：点各个 Tab，显示各自的页面；我的页面的设置行在窗口内 */
	@Test
	public void tabsSwitch() throws Exception {
		MainTabActivity main = mainTab();
		// The result of idleUntil is asserted, so if the org-info request never reaches the server
		// the test fails here rather than at a later, less telling check.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_GET_ORG_INFO) != null));
		TabWidget tabs = MainTabActivity.mTabHost.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		// Office is the fragment on show at start, before any tab is clicked.
		assertEquals(OfficeFragment.class, shown(main));
		// fragments and titles are parallel arrays: entry i is what tab i must show after it is
		// clicked.
		Class<?>[] fragments = {ContactFragment.class, TodayClockFragment.class, OfficeFragment.class, MineFragment.class};
		int[] titles = {R.string.tab_main_contact, R.string.title_attendance, R.string.tab_main_office, R.string.tab_main_mine};
		for (int i = 0; i < 4; i++) {
			tabs.getChildTabViewAt(i).performClick();
			// Gives the fragment switch and any requests the new tab starts 100 ms to run before
			// the title and the fragment are read.
			ServerRule.idleFor(100);
			assertEquals(main.getString(titles[i]), text(tabs.getChildTabViewAt(i), R.id.title_tv));
			assertEquals(fragments[i], shown(main));
		}
		// 我的：设置这一行看得见
		assertInWindow(main.findViewById(R.id.ll_mine_setting));
	}

	/** 为真时登录的是赵六（e4）：示范卫生院（o3，HRP 3.0，接口类型 3），HRP 账号 hrp01 已授权 */
	private boolean hrp3;

	@Override
	protected void appStarted() throws Exception {
		// Base startup runs first; the branch below then edits the UserInfo it leaves behind and
		// saves it back, rather than building a new user.
		super.appStarted();
		if (hrp3) {
			UserInfo user = UserInfo.getUserInfo();
			user.setUserId("u3");
			user.setPhone("13800000003");
			Employee e = user.getEmployee();
			e.setOpId("e4");
			e.setOrgId("o3");
			e.setOrgNum("sfwsy");
			e.setOrgName("示范卫生院");
			e.setOrgInterfaceType(3);
			// Only the first org in the user's org list is moved to o3.
			user.getOrgs().get(0).setOpId("o3");
			user.getOrgs().get(0).setOrgName("示范卫生院");
			user.saveUserInfo();
			// The static interface type in LoginMessage is set to 3 as well, so it agrees with the
			// saved employee's value.
			LoginMessage.setOrgInterfaceType(3);
			// HRP 3.0 的授权存密码（123456）的 md5
			server.store().add("hrpAuthorizes", new JSONObject().put("key", "13800000003/o3").put("opId", "13800000003").put("orgId", "o3")
					.put("hrpId", "hrp01").put("hrpPwd", "e10adc3949ba59abbe56e057f20f883e").put("hrpUnitId", "001"), null);
		}
	}

	/** HRP 3.0 的机构：办公页显示 HRP 账号的菜单分组（app_menulist），角标为库中的待办数（app_getBadge），点应用打开它的网页 */
	@Test
	public void hrp3OfficeGrid() throws Exception {
		hrp3 = true;
		// 授权核对后 3 秒 app 问 Environment.isExternalStorageManager()：给 Robolectric 一个外部存储卷
		ShadowEnvironment.addExternalDir("storage");
		MainTabActivity main = mainTab();
		ViewGroup hrp = main.findViewById(R.id.ll_office_hrp);
		// The HRP area is ready once it holds two child views; the first one is the group read
		// below.
		assertTrue(ServerRule.idleUntil(() -> hrp.getChildCount() == 2));
		assertEquals("维修管理", String.valueOf(find(hrp.getChildAt(0), TextView.class).getText()));
		// Inside a group view the GridView of apps is child index 2.
		GridView apps = (GridView) ((ViewGroup) hrp.getChildAt(0)).getChildAt(2);
		int accept = position(apps, R.id.name_tv, "维修受理");
		// 待受理的维修单：R101
		assertTrue(ServerRule.idleUntil(() -> row(apps, accept).findViewById(R.id.tv_assets_apps_tip).getVisibility() == View.VISIBLE));
		// The badge shows the count as text, "1" for the single pending repair order.
		assertEquals("1", text(row(apps, accept), R.id.tv_assets_apps_tip));
		clickRow(apps, accept);
		assertEquals("/MOPW/html/hrp/repair3/accepted/loadinfo.html?type=app", started(GeneralWebActivity.class).getStringExtra("webUrl"));
	}

	// Returns the class of whatever fragment currently fills realtabcontent; this throws if that
	// container is empty, which would also fail the test.
	private static Class<?> shown(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass();
	}
}
