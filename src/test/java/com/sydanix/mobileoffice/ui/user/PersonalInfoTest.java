package com.sydanix.mobileoffice.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerRule;

public class PersonalInfoTest extends TabsTestBase {

	/** Rename, choose the sex and change the signature: the server keeps them and the screen shows them. */
	@Test
	public void editNameSexAndSignature() throws Exception {
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		ServerRule.idleFor(200);

		info.findViewById(R.id.ll_personal_info_name).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.value_et)).setText("张三丰");
		pop.findViewById(R.id.btn_ok).performClick();
		assertTrue(ServerRule.idleUntil(() -> "张三丰".equals(text(info, R.id.tv_personal_info_name))));
		assertEquals("张三丰", server.store().first("employees", "opId", "e1").getString("name"));

		info.findViewById(R.id.ll_personal_info_sex).performClick();
		PopupWindow sexPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sexes = sexPop.getContentView().findViewById(R.id.lv_single_choose);
		sexes.performItemClick(sexes.getChildAt(1), 1, 1);
		assertTrue(ServerRule.idleUntil(() -> "女".equals(text(info, R.id.tv_personal_info_sex))));
		assertEquals("2", server.last(AppConfig.NetWork.URI_EMPLOYEE_SAVE_SEX).param("sex"));

		info.findViewById(R.id.ll_personal_info_sign).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.value_et)).setText("好好学习");
		pop.findViewById(R.id.btn_ok).performClick();
		assertTrue(ServerRule.idleUntil(() -> "好好学习".equals(text(info, R.id.tv_personal_info_sign))));
		assertEquals("好好学习", server.store().first("users", "opId", "u1").getString("personalizedSignature"));
	}
}
