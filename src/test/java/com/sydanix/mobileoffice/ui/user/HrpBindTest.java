/*
 * Robolectric tests for binding and unbinding an HRP account from the Mine tab, against the stub
 * server store. Setup starts the app and marks the user as unauthorized. The bind test fills the
 * authorize form and waits for the page to finish. It then checks the server record, the
 * LoginMessage flags, the function_sort table and the HRP info page. The unbind test seeds an
 * authorization, confirms the dialog and waits for the unauthorized label.
 */
package com.sydanix.mobileoffice.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.main.MineFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;

public class HrpBindTest extends TabsTestBase {

	@Before
	public void noHrpAccount() throws Exception {
		appStarted();
		// With the flag at "0", clicking the verify row opens the authorize page; with "1" it
		// shows the unbind dialog instead.
		LoginMessage.setIsHrpAuthorized("0");
	}

	/** 我的 → HRP 授权：账号密码经 HRP 登录、取用户信息和菜单后授权，服务器记下授权，常用功能记下所授的日常巡检，HRP 账户信息页显示该用户 */
	@Test
	public void bindHrpAccount() throws Exception {
		// The user hrp01 must already exist in the store, or first returns null and this line
		// throws. The added menu entry is the one granted during binding.
		server.store().first("hrpUsers", "hrpId", "hrp01").getJSONArray("menus")
				.put(new JSONObject().put("menu_address", HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_1));
		FragmentActivity mine = host(new MineFragment());
		mine.findViewById(R.id.ll_mine_hrp_verify).performClick();
		// The click only queues the intent, so the activity is built from it to receive its
		// extras.
		Intent next = shadowOf(mine).getNextStartedActivity();
		HrpAuthorizeActivity bind = Robolectric.buildActivity(HrpAuthorizeActivity.class, next).setup().get();
		((EditText) bind.findViewById(R.id.et_hrp_authorize_id)).setText("hrp01");
		((EditText) bind.findViewById(R.id.et_hrp_authorize_pwd)).setText("123456");
		((EditText) bind.findViewById(R.id.et_hrp_authorize_unit_id)).setText("001");
		bind.findViewById(R.id.btn_hrp_authorize_commit).performClick();
		// The commit makes several server round trips, and the page finishing marks the end of the
		// flow.
		assertTrue(ServerRule.idleUntil(bind::isFinishing));
		JSONObject auth = server.store().first("hrpAuthorizes", "opId", "13800000001");
		assertEquals("hrp01", auth.optString("hrpId"));
		assertEquals("o1", auth.optString("orgId"));
		assertEquals("1", LoginMessage.getIsHrpAuthorized());
		assertTrue(LoginMessage.getRepairApply());
		Cursor polling = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"select code from function_sort where hrp_id=? and code like 'assets_polling%'", new String[]{"hrp01"});
		// The pattern matches every assets_polling code, so a count of one shows that only the
		// granted item was recorded.
		assertTrue(polling.moveToFirst());
		assertEquals("assets_polling_1", polling.getString(0));
		assertEquals(1, polling.getCount());
		polling.close();

		// The page is built without an intent, so it shows the stored data of the bound user.
		HrpInfoActivity info = Robolectric.buildActivity(HrpInfoActivity.class).setup().get();
		assertEquals("王建国", text(info, R.id.tv_mine_hrp_info_name));
		assertEquals("总库", text(info, R.id.tv_mine_hrp_info_storage));
	}

	/** 我的 → 解除授权：确认后服务器删去授权，页面回到“未授权” */
	@Test
	public void unbindHrpAccount() throws Exception {
		// The key joins the operator id and the org id with a slash.
		server.store().add("hrpAuthorizes", new JSONObject().put("key", "13800000001/o1").put("opId", "13800000001").put("orgId", "o1")
				.put("hrpId", "hrp01").put("hrpPwd", "123456").put("hrpUnitId", "001"), null);
		LoginMessage.setIsHrpAuthorized("1");
		LoginMessage.setUserId("hrp01");
		FragmentActivity mine = host(new MineFragment());
		assertEquals("hrp01", text(mine, R.id.tv_mine_hrp_id));
		mine.findViewById(R.id.ll_mine_hrp_verify).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The unauthorized label becomes visible only after the server reply, so the test polls on
		// it.
		assertTrue(ServerRule.idleUntil(() -> mine.findViewById(R.id.tv_mine_hrp_verify).isShown()));
		assertNull(server.store().first("hrpAuthorizes", "opId", "13800000001"));
		assertEquals("0", LoginMessage.getIsHrpAuthorized());
	}
}
