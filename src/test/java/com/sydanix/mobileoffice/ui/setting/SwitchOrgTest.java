/*
 * Switches organization against the stub server. A session token and a second employee in another
 * org are seeded, and the saved user lists only the current org. The screen must then show two
 * orgs fetched from the server. Picking the other org and confirming must start InitAppActivity,
 * fetch the employee for that org, replace the stored employee and finish the page.
 */
package com.sydanix.mobileoffice.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.InitAppActivity;
import com.sydanix.mobileoffice.ui.MainTabActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;

public class SwitchOrgTest extends TabsTestBase {

	/** 切换企业：列表取自服务器，选另一企业确认后换成该企业的员工身份并经 InitAppActivity 重新初始化 */
	@Test
	public void switchOrg() throws Exception {
		server.store().add("tokens", new JSONObject().put("token", "t1").put("userId", "u1"), null);
		LoginMessage.setSessionId("t1");
		// The new employee is e1's JSON parsed again from its string, so the stored original stays
		// unchanged. Only id, org and department differ.
		server.store().add("employees", new JSONObject(server.store().first("employees", "opId", "e1").toString())
				.put("opId", "e4").put("orgId", "o2").put("deptName", "办公室"), "opId");
		Org current = new Org();
		current.setOpId("o1");
		current.setOrgName("示范医院");
		UserInfo.getUserInfo().setOrgs(new java.util.ArrayList<>(java.util.Collections.singletonList(current)));
		UserInfo.getUserInfo().saveUserInfo();
		MainTabActivity.instance = Robolectric.buildActivity(MainTabActivity.class).get();
		NewPageOrgActivity page = Robolectric.buildActivity(NewPageOrgActivity.class).setup().get();
		LinearLayout orgs = page.findViewById(R.id.my_orgs_container);
		assertTrue(ServerRule.idleUntil(() -> orgs.getChildCount() == 2));
		View other = orgs.getChildAt(0);
		// Row order is not relied on: the loop takes the row whose tag Org has id o2 and falls
		// back to the first child.
		for (int i = 0; i < orgs.getChildCount(); i++) {
			if ("o2".equals(((Org) orgs.getChildAt(i).getTag()).getOpId())) {
				other = orgs.getChildAt(i);
			}
		}
		assertEquals("示范中心", text(other, R.id.name_tv));
		other.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(InitAppActivity.class);
		assertEquals("o2", server.last("/MOP/user!fetchEmployee.action").param("orgId"));
		assertEquals("e4", UserInfo.getUserInfo().getEmployee().getOpId());
		assertTrue(page.isFinishing());
	}
}
