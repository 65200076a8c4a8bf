/*
 * Calls each UTS module's exported functions once, printing what comes back: device id (async and
 * sync), VPN status, a calendar export, adding and clearing a watermark, the file picker, CA init
 * and check, and the push init. The runtime must have the page activity before the first call; it
 * is taken back afterwards.
 */
package uts.sdk.modules;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;
import uts.sdk.modules.ecanChooseFile.ChooseFileOptionsJSONObject;
import uts.sdk.modules.ecanExporttocalendar.ExportDataToCalOptionsJSONObject;
import uts.sdk.modules.ecanGetdeviceid.GetDeviceIdOptionsJSONObject;
import uts.sdk.modules.ecanVpnDetector.GetVPNStatusOptionsJSONObject;
import uts.sdk.modules.ecanWatermark.AddWatermarkOptionsJSONObject;
import uts.sdk.modules.ecanWatermark.ClearWatermarkOptionsJSONObject;
import uts.sdk.modules.ecanYwxCa.CaCheckOptionsJSONObject;
import uts.sdk.modules.ecanYwxCa.InitOptionsJSONObject;

/**
 * The uni-app host's part for the UTS modules: hands the runtime its page activity, then calls each module's
 * exported functions as the page's JS would, printing what the callbacks get.
 * Run: mvn -q test -Dtest=UtsModulesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UtsModulesExample {

	static UTSCallback print(final String name) {
		return new UTSCallback() {
			@Override
			public Object invoke(Object... args) {
				System.out.println(name + " -> " + args[0]);
				return null;
			}
		};
	}

	@Test
	public void run() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The modules get their context from this activity; it is set back to null at the end so
		// later tests in the same JVM do not get this page.
		UTSAndroid.setUniActivity(page);
		// the device's id, as a real device has one
		android.provider.Settings.Secure.putString(page.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		GetDeviceIdOptionsJSONObject id = new GetDeviceIdOptionsJSONObject();
		id.setSuccess(print("getDeviceIdByJs success"));
		id.setFail(print("getDeviceIdByJs fail"));
		uts.sdk.modules.ecanGetdeviceid.IndexKt.getDeviceIdByJs(id);
		// The sync variant returns the id directly instead of through a callback.
		System.out.println("getDeviceIdSyncByJs -> " + uts.sdk.modules.ecanGetdeviceid.IndexKt.getDeviceIdSyncByJs());

		GetVPNStatusOptionsJSONObject vpn = new GetVPNStatusOptionsJSONObject();
		vpn.setSuccess(print("getVPNStatusByJs success"));
		uts.sdk.modules.ecanVpnDetector.IndexKt.getVPNStatusByJs(vpn);

		ExportDataToCalOptionsJSONObject cal = new ExportDataToCalOptionsJSONObject();
		// exportData is JSON text, not an object: one event with times in epoch milliseconds, and
		// the end lies 3,600,000 ms, one hour, after the start.
		cal.setExportData("[{\"title\":\"科室例会\",\"startTime\":1760000000000,\"endTime\":1760003600000}]");
		cal.setSuccess(print("exportDataToCalByJs success"));
		cal.setFail(print("exportDataToCalByJs fail"));
		uts.sdk.modules.ecanExporttocalendar.IndexKt.exportDataToCalByJs(cal);

		AddWatermarkOptionsJSONObject add = new AddWatermarkOptionsJSONObject();
		// The watermark text is an array, one entry per line; UtsModulesTest shows that an empty
		// array fails.
		UTSArray<String> text = new UTSArray<>();
		text.add("张三 0001");
		add.setText(text);
		add.setSuccess(print("addWatermarkByJs success"));
		add.setFail(print("addWatermarkByJs fail"));
		uts.sdk.modules.ecanWatermark.IndexKt.addWatermarkByJs(add);
		ClearWatermarkOptionsJSONObject clear = new ClearWatermarkOptionsJSONObject();
		clear.setSuccess(print("clearWatermarkByJs success"));
		uts.sdk.modules.ecanWatermark.IndexKt.clearWatermarkByJs(clear);

		ChooseFileOptionsJSONObject choose = new ChooseFileOptionsJSONObject();
		choose.setSuccess(print("chooseFileByJs success"));
		uts.sdk.modules.ecanChooseFile.IndexKt.chooseFileByJs(choose);
		// No picker answer is handed back here, unlike in UtsModulesTest, which passes one through
		// dispatchAppActivityResult. If the module starts no activity,
		// getNextStartedActivityForResult gives null and this line throws NullPointerException.
		System.out.println("chooseFileByJs -> the file picker was started: " + org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent);

		InitOptionsJSONObject init = new InitOptionsJSONObject();
		init.setSuccess(print("initYwxByJs success"));
		uts.sdk.modules.ecanYwxCa.IndexKt.initYwxByJs(init);
		CaCheckOptionsJSONObject check = new CaCheckOptionsJSONObject();
		check.setClientId("client1");
		check.setUserPhone("13800000000");
		check.setSuccess(print("caCheckByJs success"));
		check.setFail(print("caCheckByJs fail"));
		uts.sdk.modules.ecanYwxCa.IndexKt.caCheckByJs(check);

		// The push init takes no options and so has no callback to print.
		uts.sdk.modules.jgJpushUMeizu.IndexKt.initByJs();
		UTSAndroid.setUniActivity(null);
	}
}
