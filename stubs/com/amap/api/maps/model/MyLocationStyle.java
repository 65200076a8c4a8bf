// Stand-in for the AMap (Gaode) map SDK com.amap.api.maps.model.MyLocationStyle.
package com.amap.api.maps.model;

public class MyLocationStyle {
	private int type;

	public MyLocationStyle myLocationType(int type) {
		this.type = type;
		return this;
	}
}
