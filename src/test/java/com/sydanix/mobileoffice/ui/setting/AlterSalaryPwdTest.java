/*
 * Drives the salary-password screen twice in one activity. A wrong old password must keep the
 * stored MD5 salary password, show the error toast and leave the screen open. The correct old
 * password must store the new hash and finish the screen.
 */
package com.sydanix.mobileoffice.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.util.Encrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AlterSalaryPwdTest extends TabsTestBase {

	/** A wrong old password is refused; the right one sets the new salary password. */
	@Test
	public void changeSalaryPassword() {
		// The seed is stored as a hash, so the screen must hash the old password it is given
		// before it compares.
		LoginMessage.setSalaryPwd(Encrypt.md5("123456"));
		AlterSalaryPwdActivity alter = Robolectric.buildActivity(AlterSalaryPwdActivity.class).setup().get();
		((EditText) alter.findViewById(R.id.origin_pwd_et)).setText("654321");
		((EditText) alter.findViewById(R.id.new_pwd_et)).setText("888888");
		alter.findViewById(R.id.submit_btn).performClick();
		assertEquals("旧密码或登陆密码有误！", ShadowToast.getTextOfLatestToast());
		assertFalse(alter.isFinishing());
		assertEquals(Encrypt.md5("123456"), LoginMessage.getSalaryPwd());

		((EditText) alter.findViewById(R.id.origin_pwd_et)).setText("123456");
		alter.findViewById(R.id.submit_btn).performClick();
		assertTrue(alter.isFinishing());
		assertEquals(Encrypt.md5("888888"), LoginMessage.getSalaryPwd());
	}
}
