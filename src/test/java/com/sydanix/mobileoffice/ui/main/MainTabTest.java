package com.sydanix.mobileoffice.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.ui.office.attendance.TodayClockFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import server.ServerRule;

@Config(shadows = {TabsTestBase.RealTabHost.class, TabsTestBase.RealTabSpec.class})
public class MainTabTest extends TabsTestBase {

	/** 主界面（HRP 接口 2 的机构不显示 AI 助手）：点各个 Tab，显示各自的页面；我的页面的设置行在窗口内 */
	@Test
	public void tabsSwitch() throws Exception {
		MainTabActivity main = mainTab();
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_GET_ORG_INFO) != null));
		TabWidget tabs = MainTabActivity.mTabHost.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		assertEquals(OfficeFragment.class, shown(main));
		Class<?>[] fragments = {ContactFragment.class, TodayClockFragment.class, OfficeFragment.class, MineFragment.class};
		int[] titles = {R.string.tab_main_contact, R.string.title_attendance, R.string.tab_main_office, R.string.tab_main_mine};
		for (int i = 0; i < 4; i++) {
			tabs.getChildTabViewAt(i).performClick();
			ServerRule.idleFor(100);
			assertEquals(main.getString(titles[i]), text(tabs.getChildTabViewAt(i), R.id.title_tv));
			assertEquals(fragments[i], shown(main));
		}
		// 我的：设置这一行看得见
		assertInWindow(main.findViewById(R.id.ll_mine_setting));
	}

	private static Class<?> shown(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass();
	}
}
