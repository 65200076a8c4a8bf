// Stand-in for the Baidu location SDK client com.baidu.location.LocationClient: a device/location service. It reports,
// on the main thread, the location a run has set with setLocation; with none set, or once stopped, it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation location;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public static void setLocation(BDLocation location) {
		LocationClient.location = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Reports once per start and ignores the scan span, whereas Baidu repeats every span of 1000
	 * ms or more.
	 */
	public void start() {
		started = true;
		final BDLocation current = location;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(current);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
