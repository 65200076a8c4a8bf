/*
 * Runs RfidModule through one whole reader session in the order a page would. It first registers
 * two tags with ReaderHelp and gives the module a UniSDKInstance around a Robolectric activity. It
 * then calls init, connect, the parameter query, start read, about a second of main-looper
 * pumping, stop, disconnect and destroy, each with a callback that prints what it gets.
 */
package com.sydanix.uniplugin_rfid;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.rfid.transpacket.ReaderHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The uni-app host's part for the RFID plug-in: creates the module, hands it its page context and calls its
 * exported methods as the page's JS would, printing what each callback gets. Two tags are in the reader's field.
 * Run: mvn -q test -Dtest=RfidModuleExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RfidModuleExample {

	/**
	 * Each exported method gets its own callback so the printed lines name the call they answer;
	 * keep-alive deliveries are marked so they can be told apart from one-shot answers.
	 */
	static UniJSCallback print(final String method) {
		return new UniJSCallback() {
			@Override
			public void invoke(Object data) {
				System.out.println(method + " -> " + data);
			}

			@Override
			public void invokeAndKeepAlive(Object data) {
				System.out.println(method + " (keep alive) -> " + data);
			}
		};
	}

	@Test
	public void run() throws Exception {
		ReaderHelp.putTag("E20000112233445566778899", "E2801105200074C5", null, null, -48);
		ReaderHelp.putTag("E200001122334455667788AA", "E2801105200074C6", null, null, -61);
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		RfidModule module = new RfidModule();
		module.mUniSDKInstance = new UniSDKInstance(page);

		module.init(print("init"));
		JSONObject param = new JSONObject();
		param.put("ComPort", "/dev/ttyHSL0");
		param.put("BaudRate", 115200);
		param.put("logswitch", 0);
		module.rfidConnect(param, print("rfidConnect"));
		module.rfidGetInventoryPatameter(print("rfidGetInventoryPatameter"));
		module.rfidStartRead(print("rfidStartRead"));
		// Ten rounds of 100 ms real sleep, each followed by running the main looper, so what the
		// reading posts to the main thread in about a second reaches the callbacks before
		// rfidStopRead.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		module.rfidStopRead(print("rfidStopRead"));
		module.rfidDisconnect(print("rfidDisconnect"));
		module.destroy(print("destroy"));
		// The tags live in ReaderHelp statics shared by the whole JVM run; clearing them keeps
		// this run's two tags out of later tests.
		ReaderHelp.clearTags();
	}
}
