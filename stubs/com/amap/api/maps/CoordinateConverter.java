// Stand-in for the AMap (Gaode) map SDK com.amap.api.maps.CoordinateConverter: converts a Baidu (BD-09) coordinate to
// the AMap one (GCJ-02) with the usual offset formula; other types pass through.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		BAIDU, GPS
	}

	private CoordType from;
	private LatLng coord;

	public CoordinateConverter(Context context) {
	}

	public CoordinateConverter from(CoordType type) {
		this.from = type;
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		this.coord = latLng;
		return this;
	}

	public LatLng convert() {
		// GPS coordinates come back unchanged here, while AMap shifts them from WGS-84 to GCJ-02.
		if (from != CoordType.BAIDU) {
			return coord;
		}
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = coord.longitude - 0.0065;
		double y = coord.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
