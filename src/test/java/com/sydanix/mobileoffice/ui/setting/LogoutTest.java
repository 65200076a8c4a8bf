/*
 * Two flows through SetDetailActivity's confirm dialogs, both with two LoginMessage flags cleared
 * first. Confirming logout must start the login screen with the seeded phone as an extra and clear
 * the stored phone. Confirming the HRP 3.0 switch must finish the screen after the server round
 * trip, and a fresh screen must show the switch still on.
 */
package com.sydanix.mobileoffice.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.user.UserLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;

import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends TabsTestBase {

	/** 退出登录：确认后清掉登录信息，回到登录界面并带上手机号 */
	@Test
	public void logoutBackToLogin() {
		LoginMessage.setYJAuthority(false);
		LoginMessage.setHrpApproveCollect(false);
		SetDetailActivity set = Robolectric.buildActivity(SetDetailActivity.class).setup().get();
		set.findViewById(R.id.exit_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work queued by the confirm click runs before the next started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("phone"));
		assertNull(UserInfo.getUserInfo().getPhone());
	}

	/** HRP3.0 开关：确认并解除绑定后记住新状态，再进设置时仍是打开 */
	@Test
	public void hrp3SwitchIsKeptAfterUnbind() throws Exception {
		LoginMessage.setYJAuthority(false);
		LoginMessage.setHrpApproveCollect(false);
		LoginMessage.setOrgNo("11");
		// Seeds an HRP authorization keyed by phone and org, so the switch change has a binding to
		// undo.
		server.store().add("hrpAuthorizes", new JSONObject().put("key", "13800000001/o1"), null);
		SetDetailActivity set = Robolectric.buildActivity(SetDetailActivity.class).setup().get();
		set.findViewById(R.id.sw_setting_detail_hrp_3).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ServerRule.idleUntil(set::isFinishing));
		// A second, separately built screen shows the state was stored and not only held in the
		// first activity's views.
		SetDetailActivity again = Robolectric.buildActivity(SetDetailActivity.class).setup().get();
		assertTrue(((Switch) again.findViewById(R.id.sw_setting_detail_hrp_3)).isChecked());
	}
}
