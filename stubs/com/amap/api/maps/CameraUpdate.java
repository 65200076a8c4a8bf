// Stand-in for the AMap (Gaode) map SDK com.amap.api.maps.CameraUpdate: the target of a camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
