// Stand-in for the AMap (Gaode) map SDK com.amap.api.maps.AMap: a map service with no tiles here; it keeps the camera target.
package com.amap.api.maps;

import android.view.MotionEvent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private LatLng target;
	private float zoom = 10;
	OnMapTouchListener touchListener;

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		this.touchListener = listener;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	/**
	 * Draws no location dot and starts no locating, unlike AMap, where it does both.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		if (update.zoom >= 0) {
			zoom = update.zoom;
		}
	}
}
