package com.sydanix.mobilehrp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.rfid.transpacket.ReaderHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/** The page's RFID calls through the web screen's appMethod bridge, over the serial reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RfidBridgeTest {

	@Before
	public void appStart() {
		// what the Application (MOApp) sets up at start
		com.sydanix.corelib.AppPreference.init(RuntimeEnvironment.getApplication());
		com.sydanix.corelib.util.net.netroid.Netroid.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void clearField() {
		ReaderHelp.clearTags();
	}

	static WebView webView(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static void call(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void pageConnectsReadsTagsStopsAndDisconnects() throws Exception {
		ReaderHelp.putTag("E20000112233445566778899", "E2801105200074C5", null, null, -48);
		Intent intent = new Intent().putExtra("webUrl", "http://127.0.0.1:9/MOPW/html/hrp/rfid/read.html");
		GeneralWithTitleWebActivity a = Robolectric.buildActivity(GeneralWithTitleWebActivity.class, intent).setup().get();
		WebView web = webView(a.getWindow().getDecorView());
		Object bridge = shadowOf(web).getJavascriptInterface("appMethod");

		call(bridge, "rfidConnect", "/dev/ttyHSL0", 57600, 0);
		call(bridge, "rfidStartRead");
		for (int i = 0; i < 20 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("tagUii"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		call(bridge, "rfidStopRead");
		call(bridge, "rfidDisconnect");
		ShadowLooper.idleMainLooper();

		String js = shadowOf(web).getLastEvaluatedJavascript();
		// the tag list goes to the page's rfidCallBack and then to its ecan result callback
		assertTrue(js, js.startsWith("ecan.appMethodResult('true','[{"));
		assertTrue(js, js.contains("\"tagUii\":\"E20000112233445566778899\""));
		assertTrue(js, js.contains("\"tagRssi\":\"-48\""));
		assertEquals(false, new ReaderHelp().isConnect());
	}
}
