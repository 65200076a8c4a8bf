// Stand-in for the AMap (Gaode) map SDK coordinate com.amap.api.maps.model.LatLng (GCJ-02).
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
