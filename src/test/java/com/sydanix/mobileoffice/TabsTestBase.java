/*
 * Base for the office app's screen tests. Before each test it saves a logged-in employee and user,
 * sets LoginMessage's static fields, and starts EaseUI and an IM login whose callbacks are
 * ignored. appStarted adds what start-up and login leave, such as a server token, the org list,
 * interface type 2 and the rights. mainTab calls appStarted and makes sure WorkManager exists
 * before it builds MainTabActivity. After each test the WorkManager threads and singleton are
 * cleared so the next test can set up its own, and host shows one fragment without the tab host.
 */
package com.sydanix.mobileoffice;

import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.InitAppActivity;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.ui.message.FetchUserImInfoListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import server.ScreenTestBase;

/** Shared setup of the office app's screen tests (tabs, office): the stand-in server and 张三 (e1, im_e1) of 示范医院 (o1) logged in. */
public abstract class TabsTestBase extends ScreenTestBase {

	@Before
	public void login() {
		// e1 and o1 are the ids requests carry; the contact tests assert employeeId e1 on the
		// server.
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
		// saveUserInfo persists the user, so screens that call UserInfo.getUserInfo() see this
		// login.
		user.saveUserInfo();
		LoginMessage.setOrgId("o1");
		LoginMessage.setOrgNo("sfyy");
		LoginMessage.setEmployeeId("e1");
		LoginMessage.setUserPhone("13800000001");
		LoginMessage.setSameDevice(true);
		LoginMessage.setIsYYAdmin(false);
		EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new FetchUserImInfoListener(RuntimeEnvironment.getApplication()));
		// The callbacks are empty and nothing waits on them, so tests go on whether or not the IM
		// login succeeds.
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

	/** Robolectric's own TabHost shadow keeps tabs outside the TabWidget; tests of the main screen run the real TabHost */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** What the app's start (InitAppActivity) and login leave for the main screen: 张三's org as start.json has it
	 * (HRP interface 2, contacts and attendance on), his password and token, the rights reset */
	protected void appStarted() throws Exception {
		// Registers token t1 for user u1 on the server and sets the same value as the session id,
		// so requests authenticate without a login call.
		server.store().add("tokens", new JSONObject().put("token", "t1").put("userId", "u1"), null);
		LoginMessage.setSessionId("t1");
		UserInfo user = UserInfo.getUserInfo();
		user.setPwd("Abc@12345");
		Org org = new Org();
		org.setOpId("o1");
		org.setOrgName("示范医院");
		user.setOrgs(new ArrayList<>(Collections.singletonList(org)));
		// Interface type 2 is set both on the saved employee and in LoginMessage, so code reading
		// either sees the same value.
		user.getEmployee().setOrgInterfaceType(2);
		user.getEmployee().setModelContact("1");
		user.getEmployee().setModelAttendance("1");
		user.saveUserInfo();
		LoginMessage.setOrgInterfaceType(2);
		InitAppActivity.initAuthorize();
	}

	/** The main screen as the app starts it after the login */
	protected MainTabActivity mainTab() throws Exception {
		appStarted();
		// On a device androidx.startup's provider (manifest) starts WorkManager; Robolectric creates no provider at start
		try {
			// getInstance throws IllegalStateException when no instance exists; only then is
			// WorkManager set up, with this test's pool as both executors.
			WorkManager.getInstance(RuntimeEnvironment.getApplication());
		} catch (IllegalStateException e) {
			WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(work).setTaskExecutor(work).build());
		}
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** WorkManager's threads in this test (the main screen's ScheduledWorker posts a to-do reminder to the main looper) */
	private final ExecutorService work = Executors.newCachedThreadPool();

	/** WorkManager is a singleton of the process: its threads end with the test, and the next test starts its own */
	@After
	public void endWork() throws Exception {
		// shutdownNow interrupts running workers, and the wait of up to 10 seconds lets them end
		// before the singleton is dropped.
		work.shutdownNow();
		work.awaitTermination(10, TimeUnit.SECONDS);
		// Sets WorkManagerImpl's private static sDefaultInstance to null and clears the delegate,
		// so the next test's getInstance throws again and mainTab sets up a fresh instance.
		Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		WorkManagerImpl.setDelegate(null);
	}

	/** A tab fragment shown in a plain activity, as the tab host shows it */
	protected static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment to the content view at once, so its views exist when host
		// returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

}
