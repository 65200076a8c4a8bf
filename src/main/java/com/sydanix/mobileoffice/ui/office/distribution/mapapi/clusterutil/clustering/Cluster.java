/*
 * Groups nearby map items under one marker position. The position is fixed at construction, and
 * items are appended through the live list that getItems returns, which is how ClusterManager
 * fills it.
 */
package com.sydanix.mobileoffice.ui.office.distribution.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点：位置相近的一组标注项
 */
public class Cluster<T extends ClusterItem> {
	private final LatLng mPosition;
	private final List<T> mItems = new ArrayList<>();

	Cluster(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public List<T> getItems() {
		return mItems;
	}

	public int getSize() {
		return mItems.size();
	}
}
