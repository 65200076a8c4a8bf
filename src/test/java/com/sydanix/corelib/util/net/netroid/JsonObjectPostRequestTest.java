/*
 * Sends JsonObjectPostRequest through Netroid to the test server and records the listener
 * callbacks. A success must run pre, success and finish in that order, all on the main thread,
 * with the parsed data. A missing action must end in a ServerError that carries the 404 response.
 */
package com.sydanix.corelib.util.net.netroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ScreenTestBase;
import server.ServerRule;
import server.StubServer;

/** Netroid requests to the local stand-in server */
public class JsonObjectPostRequestTest extends ScreenTestBase {

	/**
	 * Records each callback's name in order, keeps the last response or error, and notes whether
	 * every callback ran on the main looper.
	 */
	private static class Recorder extends BasicResponseListener<JSONObject> {
		final List<String> calls = new ArrayList<>();
		JSONObject response;
		NetroidError error;
		boolean onMainThread = true;

		private void record(String call) {
			// The &= means a single callback off the main thread leaves the flag false for the
			// rest of the test.
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
			calls.add(call);
		}

		@Override
		public void onPreExecute() {
			record("pre");
		}

		@Override
		public void onSuccess(JSONObject response) {
			this.response = response;
			record("success");
		}

		@Override
		public void onError(NetroidError error) {
			this.error = error;
			record("error");
		}

		@Override
		public void onFinish() {
			record("finish");
		}
	}

	@Test
	public void postsParamsAndDeliversParsedJsonOnMainThread() throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("orgId", "o1");
		params.put("name", "张三");
		Recorder listener = new Recorder();
		Netroid.addRequest(new JsonObjectPostRequest(StubServer.address() + "/MOP/authority!fetchModuleAuthority.action", params, listener));

		// Waits until finish arrives, since delivery is asynchronous; the test fails if finish
		// never comes.
		assertTrue(ServerRule.idleUntil(() -> listener.calls.contains("finish")));

		assertEquals("[pre, success, finish]", listener.calls.toString());
		assertTrue(listener.onMainThread);
		// The reply's data array must hold as many rows as the server store has for orgId o1.
		assertEquals(server.store().where("moduleAuthorities", "orgId", "o1").size(), listener.response.getJSONArray("data").length());
		// The Chinese parameter has to reach the server unchanged.
		assertEquals("张三", server.last("/MOP/authority!fetchModuleAuthority.action").param("name"));
	}

	@Test
	public void errorStatusReachesOnErrorAsServerError() {
		Recorder listener = new Recorder();
		Netroid.addRequest(new JsonObjectPostRequest(StubServer.address() + "/MOP/none.action", new HashMap<String, Object>(), listener));

		assertTrue(ServerRule.idleUntil(() -> listener.calls.contains("finish")));

		assertEquals("[pre, error, finish]", listener.calls.toString());
		assertTrue(listener.error instanceof ServerError);
		// The server answers a path it does not know with 404, and Netroid surfaces that status on
		// the error.
		assertEquals(404, listener.error.networkResponse.statusCode);
	}
}
