/*
 * Contract a map item meets to be clustered: where it sits and which icon draws it.
 */
package com.sydanix.mobileoffice.ui.office.distribution.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 可聚合的地图标注项
 */
public interface ClusterItem {

	LatLng getPosition();

	BitmapDescriptor getBitmapDescriptor();
}
