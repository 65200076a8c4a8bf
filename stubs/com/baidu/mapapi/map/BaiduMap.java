// Stand-in for the Baidu map SDK com.baidu.mapapi.map.BaiduMap: a map service with no tiles here. It keeps the map status,
// tells the status listener of each change, and reports the map loaded once it is shown.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private OnMapLoadedCallback loadedCallback;
	private OnMapStatusChangeListener statusChangeListener;

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		this.loadedCallback = callback;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.status;
		status = new MapStatus(next.target == null ? status.target : next.target, next.zoom < 0 ? status.zoom : next.zoom);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Jumps at once with no animation, so the status listener hears start, change and finish
		// before this returns; Baidu animates over time.
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		return options.create();
	}

	public void clear() {
	}

	void loaded() {
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}
}
