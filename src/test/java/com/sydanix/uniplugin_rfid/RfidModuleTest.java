/*
 * Tests RfidModule against the tags registered with ReaderHelp. One test connects and reads, then
 * checks the callback payloads by their arrival position. The other only checks that a module
 * whose page closes before init is destroyed without an exception. tearDown clears the static tags
 * after every test, even a failed one.
 */
package com.sydanix.uniplugin_rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rfid.transpacket.ReaderHelp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class RfidModuleTest {

	@After
	public void tearDown() {
		ReaderHelp.clearTags();
	}

	@Test
	public void connectsReadsTheReadersTagsIntoTheCallbackAndStops() throws Exception {
		ReaderHelp.putTag("E20000112233445566778899", "E2801105200074C5", null, null, -48);
		RfidModule module = new RfidModule();
		module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
		final List<JSONObject> got = new ArrayList<>();
		// One callback collects both invoke and keep-alive payloads into got in arrival order, so
		// the indexes asserted below are call order: the assertions expect index 1 from
		// rfidConnect and index 2 from the first scan. A payload that is not a JSONObject throws
		// ClassCastException here.
		UniJSCallback js = new UniJSCallback() {
			@Override
			public void invoke(Object data) {
				got.add((JSONObject) data);
			}

			@Override
			public void invokeAndKeepAlive(Object data) {
				got.add((JSONObject) data);
			}
		};
		module.init(js);
		JSONObject param = new JSONObject();
		param.put("ComPort", "/dev/ttyHSL0");
		param.put("BaudRate", 115200);
		param.put("logswitch", 0);
		module.rfidConnect(param, js);
		module.rfidStartRead(js);
		// Polls at most 100 times at 100 ms (about 10 s), running the main looper each round, and
		// stops early once three payloads have arrived.
		for (int i = 0; i < 100 && got.size() < 3; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		module.rfidStopRead(js);

		assertEquals("连接成功", got.get(1).getString("message"));
		assertEquals("扫描成功", got.get(2).getString("message"));
		// The scan payload's data is JSON text holding an array of tags; the RSSI given to putTag
		// as the int -48 comes back as the string "-48".
		JSONArray tags = JSON.parseArray(got.get(2).getString("data"));
		assertEquals("E20000112233445566778899", tags.getJSONObject(0).getString("tagUii"));
		assertEquals("-48", tags.getJSONObject(0).getString("tagRssi"));
		// The last payload, expected from rfidStopRead, must report success true.
		assertTrue(got.get(got.size() - 1).getBooleanValue("success"));
	}

	/** 页面载入了模块却没用过读写器就关闭：模块随页面销毁，不出错 */
	@Test
	public void pageClosedBeforeInitIsDestroyedQuietly() {
		RfidModule module = new RfidModule();
		module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
		module.onActivityDestroy();
	}
}
