package com.sydanix.corelib;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sydanix.corelib.util.net.netroid.Netroid;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Waiting on Netroid callbacks under Robolectric. Netroid runs each request on its own threads and
 * posts onPreExecute/onSuccess/onError/onFinish to the main looper; Robolectric's main looper is
 * paused, so nothing is delivered until the test idles it. {@link #waitFor} idles the main looper
 * in a loop (sleeping a little between rounds so the network thread can answer) until the
 * condition holds, and fails after the timeout.
 */
public final class NetTestUtil {

	private NetTestUtil() {
	}

	/** Sets up what a request needs: the preferences the wrappers read and the request queue. */
	public static void initNet(Context context) {
		AppPreference.init(context);
		Netroid.init(context);
	}

	public static void waitFor(BooleanSupplier done) {
		waitFor(done, 10000);
	}

	public static void waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for the network callback", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
