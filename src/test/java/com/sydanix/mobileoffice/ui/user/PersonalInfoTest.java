/*
 * Edits the personal-info screen and checks both the stub server's stored record and the text
 * shown. Name and signature use a popup with a text field and OK. Sex uses a single-choice list
 * popup, and birthday uses number-picker popups. The icon goes through a pick result, then a crop
 * result, then an upload. The last test rebuilds the activity between crop and result.
 */
package com.sydanix.mobileoffice.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.data.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.ServerRule;

public class PersonalInfoTest extends TabsTestBase {

	/** Rename, choose the sex, set the birthday and change the signature: the server keeps them and the screen shows them. */
	@Test
	public void editNameSexBirthdayAndSignature() throws Exception {
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// Gives the screen's first requests 200 ms before the edits begin.
		ServerRule.idleFor(200);

		info.findViewById(R.id.ll_personal_info_name).performClick();
		// Each row opens a popup window, and the application's latest one is the one just opened.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.value_et)).setText("张三丰");
		pop.findViewById(R.id.btn_ok).performClick();
		assertTrue(ServerRule.idleUntil(() -> "张三丰".equals(text(info, R.id.tv_personal_info_name))));
		assertEquals("张三丰", server.store().first("employees", "opId", "e1").getString("name"));

		info.findViewById(R.id.ll_personal_info_sex).performClick();
		PopupWindow sexPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sexes = sexPop.getContentView().findViewById(R.id.lv_single_choose);
		// Here position 1 is sent as sex "2", one above the list index.
		sexes.performItemClick(sexes.getChildAt(1), 1, 1);
		assertTrue(ServerRule.idleUntil(() -> "女".equals(text(info, R.id.tv_personal_info_sex))));
		assertEquals("2", server.last(AppConfig.NetWork.URI_EMPLOYEE_SAVE_SEX).param("sex"));

		// 生日：日期选择器停在今天，确定
		info.findViewById(R.id.ll_personal_info_birthday).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(ServerRule.idleUntil(() -> today.equals(text(info, R.id.tv_personal_info_birthday))));
		assertEquals(today, server.store().first("employees", "opId", "e1").getString("birthday"));

		info.findViewById(R.id.ll_personal_info_sign).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.value_et)).setText("好好学习");
		pop.findViewById(R.id.btn_ok).performClick();
		assertTrue(ServerRule.idleUntil(() -> "好好学习".equals(text(info, R.id.tv_personal_info_sign))));
		assertEquals("好好学习", server.store().first("users", "opId", "u1").getString("personalizedSignature"));
	}

	/** Birthday picked on the 31st, then the month scrolled to April: the day follows to the 30th, and OK saves that April date. */
	@Test
	public void birthdayDayFollowsShorterMonth() throws Exception {
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.ll_personal_info_birthday).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Setting month 1 first makes 31 a valid day. Moving the month to April, which has 30
		// days, must then pull the day down to 30.
		scroll(pop.findViewById(R.id.month_np), 1);
		scroll(pop.findViewById(R.id.date_np), 31);
		scroll(pop.findViewById(R.id.month_np), 4);
		pop.findViewById(R.id.btn_ok).performClick();
		String april30 = new SimpleDateFormat("yyyy").format(new Date()) + "-04-30";
		assertTrue(ServerRule.idleUntil(() -> april30.equals(text(info, R.id.tv_personal_info_birthday))));
		assertEquals(april30, server.store().first("employees", "opId", "e1").getString("birthday"));
	}

	/** A picker scrolled by a person to value: it shows the value and tells its listener */
	private static void scroll(NumberPicker np, int value) {
		// The old value is read before setValue, so the listener gets the real pair, for example
		// month 1 to 4.
		int old = np.getValue();
		np.setValue(value);
		// setValue does not notify the listener, so the helper calls it by hand to follow the path
		// a real scroll takes.
		shadowOf(np).getOnValueChangeListener().onValueChange(np, old, value);
	}

	/** 头像：从相册选图、裁剪后上传，服务器记下头像地址，本地用户信息随之更新 */
	@Test
	public void uploadIcon() throws Exception {
		// Both storage permissions are granted before the click, because the pick intent is
		// expected right after it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.ll_personal_info_icon).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result carries only a content URI, and the screen responds by starting the
		// crop step read next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// 裁剪程序把结果写到给定的位置
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The crop intent's output extra names the file the screen reads back. A 150 by 150 PNG is
		// written there, and the crop result carries no data. Parent folders are made first
		// because FileOutputStream does not create them.
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload and the local update run asynchronously, so the test waits until the stored
		// icon URL ends in the uploaded file name.
		assertTrue(ServerRule.idleUntil(() -> UserInfo.getUserInfo().getIconUrl() != null && UserInfo.getUserInfo().getIconUrl().endsWith("/my_photo.png")));
		assertEquals("13800000001", server.last(AppConfig.NetWork.URI_EMPLOYEE_SAVE_ICON).param("phone"));
		assertEquals(UserInfo.getUserInfo().getIconUrl(), server.store().first("employees", "opId", "e1").getString("userIconUrl"));
	}

	/** 裁剪程序开着时界面被重建（进程在后台被回收）：回来的裁剪结果照样上传 */
	@Test
	public void iconCropSurvivesRecreation() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		c.get().findViewById(R.id.ll_personal_info_icon).performClick();
		Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Recreation replaces the activity, and the crop result goes to the new instance, which
		// must still find the cropped file.
		c.recreate();
		shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, null);
		// A request reaching the upload endpoint is enough to show the output path survived
		// recreation.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_EMPLOYEE_SAVE_ICON) != null));
	}
}
