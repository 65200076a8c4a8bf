/*
 * Base class for the HRP screen tests. Before each test it creates the app's working folders and
 * fills the static LoginMessage with a logged-in HRP user using interface type 2. It also gives
 * the subclasses a wait for list rows and a lookup of the last AlertDialog still showing.
 */
package com.sydanix.mobilehrp;

import android.widget.AdapterView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.ScreenTestBase;
import server.ServerRule;

/** Shared setup of the HRP screen tests: the stand-in server and a logged-in HRP user (interface type 2). */
public abstract class HrpNatTestBase extends ScreenTestBase {

	/**
	 * Runs before every subclass test, because the LoginMessage fields are static and must be
	 * filled again each time.
	 */
	@Before
	public void login() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the working folders the app makes at start (InitAppActivity), under both roots the screens use
		for (String root : new String[]{app.getExternalFilesDir(null).getPath(), com.sydanix.mobilehrp.util.FileUtil.getFilesRootUri()}) {
			for (String d : new String[]{"Photos", "RepairUploadPhotos", "RepairUploadedPhotos", "LogisticsStockOutUploadPhotos",
					"AssetUploadPhotos", "AssetUploadedPhotos", "Export"}) {
				// mkdirs also creates any missing parents, so MobileOffice is made together with
				// each folder.
				new java.io.File(root + "/MobileOffice/" + d).mkdirs();
			}
		}
		LoginMessage.setOrgInterfaceType(2);
		LoginMessage.setUserId("hrp01");
		LoginMessage.setUserPwd("123456");
		LoginMessage.setUserUnitId("01");
		LoginMessage.setOrgNo("demo");
		LoginMessage.setUserGuid("U00");
		LoginMessage.setUserName("王建国");
		LoginMessage.setName("王建国");
		LoginMessage.setUserPhone("13900000000");
		LoginMessage.setEmployeeId("E01");
	}

	/** Waits until the list shows at least n data rows (header and footer of an XListView not counted) */
	protected static boolean rows(AdapterView<?> lv, int n) {
		// Polls through ServerRule.idleUntil and returns false if the row count never reaches n.
		return ServerRule.idleUntil(() -> count(lv) >= n);
	}

	/** The last AlertDialog the screen showed (androidx), or null */
	protected static androidx.appcompat.app.AlertDialog alert() {
		// The loop overwrites last on every match, so the latest dialog that is still showing
		// wins.
		androidx.appcompat.app.AlertDialog last = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
				last = (androidx.appcompat.app.AlertDialog) d;
			}
		}
		return last;
	}
}
