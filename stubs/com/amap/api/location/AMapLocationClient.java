// Stand-in for the AMap (Gaode) location SDK client com.amap.api.location.AMapLocationClient: a device/location
// service. It reports, on the main thread, the location a run has set with setLocation; with none set it reports
// error 12 (no location permission / no fix).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static AMapLocation location;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	/** The location every client reports from now on (null: no fix). */
	public static void setLocation(AMapLocation location) {
		AMapLocationClient.location = location;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	/**
	 * Reports just once per call and ignores the interval, unlike AMap, which by default keeps
	 * reporting at each interval until stopped.
	 */
	public void startLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				AMapLocation current = location;
				if (current == null) {
					current = new AMapLocation(0, 0);
					current.setErrorCode(12);
					current.setErrorInfo("no location");
				}
				listener.onLocationChanged(current);
			}
		});
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
