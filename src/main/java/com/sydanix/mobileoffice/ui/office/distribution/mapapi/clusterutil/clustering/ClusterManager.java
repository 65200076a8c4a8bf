/*
 * Buckets the held items into grid cells sized from the current map zoom, draws one marker per
 * cell, and routes marker taps back to that cell's items. addItems and clearItems only change the
 * held list, so nothing is redrawn until cluster runs, either when called directly or from
 * onMapStatusChangeFinish after a zoom change. Each marker stores its index into mClusters in its
 * extra Bundle. mClusters must therefore keep the order of the markers from the last cluster run,
 * or onMarkerClick resolves taps to the wrong cell.
 */
package com.sydanix.mobileoffice.ui.office.distribution.mapapi.clusterutil.clustering;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标注聚合管理：按当前缩放级别把相近的标注项合为一个聚合点，单个项画它自己的图标，多个项画第一项的图标；
 * 同时把地图拖动的开始、结束告知监听者。
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnMapDragListener {
		void onMapDragStart();

		void onMapDrapFinish();
	}

	/**
	 * Bundle key under which each marker stores its position in mClusters.
	 */
	private static final String KEY_CLUSTER = "cluster_index";

	private final BaiduMap mMap;
	private final List<T> mItems = new ArrayList<>();
	private final List<Cluster<T>> mClusters = new ArrayList<>();
	/**
	 * Last zoom handled by onMapStatusChangeFinish; starting at -1 makes the first finished status
	 * change always recluster.
	 */
	private float mZoom = -1;
	private OnClusterClickListener<T> mClusterClickListener;
	private OnClusterItemClickListener<T> mClusterItemClickListener;
	private OnMapDragListener mMapDragListener;

	public ClusterManager(Context context, BaiduMap map) {
		mMap = map;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		mClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		mClusterItemClickListener = listener;
	}

	public void setOnMapDragListener(OnMapDragListener listener) {
		mMapDragListener = listener;
	}

	public void addItems(List<T> items) {
		mItems.addAll(items);
	}

	public void clearItems() {
		mItems.clear();
	}

	/**
	 * 重新聚合并重画标注：格子边长随缩放级别减半（约 60 像素见方）
	 */
	public void cluster() {
		float zoom = mMap.getMapStatus().zoom;
		// Cell side in degrees: 360 degrees span 256 * 2^zoom pixels, so this is the width of 60
		// pixels. At zoom 10 it is 21600 / 262144, about 0.082 degrees, and each zoom step halves
		// it.
		double cell = 60 * 360.0 / (256 * Math.pow(2, zoom));
		// LinkedHashMap keeps cells in the order their first item appeared, which fixes the marker
		// indices assigned below.
		Map<String, Cluster<T>> cells = new LinkedHashMap<>();
		for (T item : mItems) {
			LatLng p = item.getPosition();
			// Floor, not a plain cast, so negative coordinates land in the right cell; for example
			// -0.05 / 0.082 floors to -1, not 0.
			String key = (long) Math.floor(p.latitude / cell) + ":" + (long) Math.floor(p.longitude / cell);
			Cluster<T> cluster = cells.get(key);
			if (cluster == null) {
				// A new cell's cluster is placed at the position of the first item that fell into
				// it.
				cluster = new Cluster<>(p);
				cells.put(key, cluster);
			}
			cluster.getItems().add(item);
		}
		mMap.clear();
		mClusters.clear();
		mClusters.addAll(cells.values());
		for (int i = 0; i < mClusters.size(); i++) {
			Cluster<T> cluster = mClusters.get(i);
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_CLUSTER, i);
			// The marker shows the first item's icon whether the cell holds one item or many.
			mMap.addOverlay(new MarkerOptions().position(cluster.getPosition())
					.icon(cluster.getItems().get(0).getBitmapDescriptor()).extraInfo(bundle));
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		if (mMapDragListener != null) {
			mMapDragListener.onMapDragStart();
		}
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// 缩放级别变化时重新聚合
		if (status.zoom != mZoom) {
			mZoom = status.zoom;
			cluster();
		}
		if (mMapDragListener != null) {
			mMapDragListener.onMapDrapFinish();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle bundle = marker.getExtraInfo();
		// Markers without the index, or with an index beyond the current cluster list, are
		// reported as not handled.
		if (bundle == null || !bundle.containsKey(KEY_CLUSTER) || bundle.getInt(KEY_CLUSTER) >= mClusters.size()) {
			return false;
		}
		Cluster<T> cluster = mClusters.get(bundle.getInt(KEY_CLUSTER));
		// A one-item cell goes to the item listener and larger cells go to the cluster listener; a
		// missing listener yields false.
		if (cluster.getSize() == 1) {
			return mClusterItemClickListener != null && mClusterItemClickListener.onClusterItemClick(cluster.getItems().get(0));
		}
		return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
	}
}
