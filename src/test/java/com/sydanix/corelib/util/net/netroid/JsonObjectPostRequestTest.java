package com.sydanix.corelib.util.net.netroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.sun.net.httpserver.HttpServer;
import com.sydanix.corelib.NetTestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectPostRequestTest {
	private HttpServer mServer;
	private String mBase;
	private final List<String> mBodies = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		NetTestUtil.initNet(RuntimeEnvironment.getApplication());
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			mBodies.add(body.toString("UTF-8"));
			String path = exchange.getRequestURI().getPath();
			int status = path.equals("/fail") ? 500 : 200;
			byte[] reply = "{\"success\":true,\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private static class Recorder extends BasicResponseListener<JSONObject> {
		final List<String> calls = new ArrayList<>();
		JSONObject response;
		NetroidError error;
		boolean onMainThread = true;

		private void record(String call) {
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
		params.put("employeeId", "42");
		params.put("name", "张三");
		Recorder listener = new Recorder();
		Netroid.addRequest(new JsonObjectPostRequest(mBase + "/data", params, listener));

		NetTestUtil.waitFor(() -> listener.calls.contains("finish"));

		assertEquals("[pre, success, finish]", listener.calls.toString());
		assertTrue(listener.onMainThread);
		assertEquals("成功", listener.response.getString("msg"));
		assertTrue(mBodies.get(0).contains("employeeId=42"));
		assertTrue(mBodies.get(0).contains("name=%E5%BC%A0%E4%B8%89"));
	}

	@Test
	public void errorStatusReachesOnErrorAsServerError() {
		Recorder listener = new Recorder();
		Netroid.addRequest(new JsonObjectPostRequest(mBase + "/fail", new HashMap<String, Object>(), listener));

		NetTestUtil.waitFor(() -> listener.calls.contains("finish"));

		assertEquals("[pre, error, finish]", listener.calls.toString());
		assertTrue(listener.error instanceof ServerError);
		assertEquals(500, listener.error.networkResponse.statusCode);
	}
}
