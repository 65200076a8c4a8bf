// Stand-in for the AMap (Gaode) location SDK options com.amap.api.location.AMapLocationClientOption: kept, not used by
// the stand-in client except the interval.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	long interval = 2000;

	/**
	 * Ignored here; in AMap the mode picks GPS, network or both for fixes.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean enable) {
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean enable) {
		return this;
	}
}
