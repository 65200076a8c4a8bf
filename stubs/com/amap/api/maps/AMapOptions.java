// Stand-in for the AMap (Gaode) map SDK com.amap.api.maps.AMapOptions.
package com.amap.api.maps;

public class AMapOptions {
	public AMapOptions scaleControlsEnabled(boolean enabled) {
		return this;
	}

	public AMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}
}
